/*
 * Checks Authorized against tokens built here. getUser must return the login claim only for a
 * Bearer token that is signed with security.jwt.secret and has not expired. checkAquaparcToken
 * must refuse every header while security.aquaparc.token is absent from the configuration.
 */
package fr.belrabex.apigateway.security;

import com.auth0.jwt.JWT;
import com.auth0.jwt.algorithms.Algorithm;
import com.typesafe.config.ConfigFactory;

import io.vertx.core.MultiMap;

import org.junit.jupiter.api.Test;

import java.time.Instant;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;

class AuthorizedTest {

    private static MultiMap bearer(String token) {
        return MultiMap.caseInsensitiveMultiMap().add("Authorization", "Bearer " + token);
    }

    private static String token(String secret, Instant expiresAt) {
        return JWT.create().withClaim("login", "alice").withExpiresAt(expiresAt).sign(Algorithm.HMAC256(secret));
    }

    @Test
    void getUserRefusesMissingForgedAndExpiredTokens() {
        // The valid token differs from the forged one only in its signing key, and from the
        // expired one only in its expiry (sixty seconds ahead versus sixty seconds behind).
        String secret = ConfigFactory.load().getString("security.jwt.secret");
        assertEquals("alice", Authorized.getUser(bearer(token(secret, Instant.now().plusSeconds(60)))));
        assertNull(Authorized.getUser(MultiMap.caseInsensitiveMultiMap()));
        assertNull(Authorized.getUser(bearer(token(secret + "-other", Instant.now().plusSeconds(60)))));
        assertNull(Authorized.getUser(bearer(token(secret, Instant.now().minusSeconds(60)))));
    }

    @Test
    void checkAquaparcTokenRefusesWhenNoTokenIsConfigured() {
        // This is a precondition: if an aquaparc token were configured, the refusals below would
        // prove nothing.
        assertFalse(ConfigFactory.load().hasPath("security.aquaparc.token"));
        assertFalse(Authorized.checkAquaparcToken(bearer("anything")));
        assertFalse(Authorized.checkAquaparcToken(MultiMap.caseInsensitiveMultiMap()));
    }
}
