package fr.belrabex.stubs;

import com.auth0.jwt.JWT;
import com.auth0.jwt.algorithms.Algorithm;
import com.typesafe.config.ConfigFactory;

import java.time.Instant;
import java.time.temporal.ChronoUnit;

/**
 * Stand-in for the sign-in service, which is not part of this project: prints a token for the
 * login it is given (the first argument), signed HS256 with security.jwt.secret and valid one hour.
 */
public class SignInStandIn {

    public static void main(String[] args) {
        System.out.println(token(args.length > 0 ? args[0] : "demo"));
    }

    public static String token(String login) {
        return JWT.create()
                .withClaim("login", login)
                .withExpiresAt(Instant.now().plus(1, ChronoUnit.HOURS))
                .sign(Algorithm.HMAC256(ConfigFactory.load().getString("security.jwt.secret")));
    }
}
