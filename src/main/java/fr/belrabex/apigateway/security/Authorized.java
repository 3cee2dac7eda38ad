package fr.belrabex.apigateway.security;

import com.auth0.jwt.JWT;
import com.auth0.jwt.algorithms.Algorithm;
import com.auth0.jwt.exceptions.JWTVerificationException;
import com.typesafe.config.Config;
import com.typesafe.config.ConfigFactory;

import io.vertx.core.MultiMap;

/**
 * Finds the caller of a request in its headers.
 */
public class Authorized {

    /**
     * The login claim of the bearer token, a JWT signed HS256 with security.jwt.secret; null when
     * the header is missing, or the token is badly signed or expired.
     */
    public static String getUser(MultiMap headers) {
        String token = getBearer(headers);
        if (token == null) {
            return null;
        }
        try {
            Algorithm algorithm = Algorithm.HMAC256(ConfigFactory.load().getString("security.jwt.secret"));
            return JWT.require(algorithm).build().verify(token).getClaim("login").asString();
        } catch (JWTVerificationException e) {
            return null;
        }
    }

    public static String getModule(MultiMap headers) {
        return getFromHeader("module", headers, "WEB");
    }

    public static String getFromHeader(String name, MultiMap headers, String defaultValue) {
        String value = headers.get(name);
        return value != null ? value : defaultValue;
    }

    /**
     * True only when security.aquaparc.token is set and is the bearer of the request.
     */
    public static boolean checkAquaparcToken(MultiMap headers) {
        Config config = ConfigFactory.load();
        return config.hasPath("security.aquaparc.token")
                && config.getString("security.aquaparc.token").equals(getBearer(headers));
    }

    private static String getBearer(MultiMap headers) {
        String authorization = headers.get("Authorization");
        if (authorization == null || !authorization.startsWith("Bearer ")) {
            return null;
        }
        return authorization.substring("Bearer ".length()).trim();
    }
}
