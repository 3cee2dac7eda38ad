/*
 * Drives the user routes through TestGateway: reads by login, a create whose body tries to set
 * updateLogin, and a delete sent without a token. The playEvolution routes are checked with an
 * aquaparc token that is set as a system property for a single test only.
 */
package fr.belrabex.apigateway.user;

import com.typesafe.config.ConfigFactory;
import fr.belrabex.apigateway.TestGateway;
import fr.belrabex.rabbitmq.api.constant.UserRouting;

import io.vertx.core.json.JsonObject;

import org.junit.jupiter.api.Test;

import java.net.http.HttpResponse;

import static org.junit.jupiter.api.Assertions.assertEquals;

class UserRouterTest {

    @Test
    void readAndWriteGoThroughTheBackend() throws Exception {
        // Two logins are read, so a reply that ignored the path would fail one of the checks.
        JsonObject bob = (JsonObject) TestGateway.payload("GET", "/user/bob", "alice", null, UserRouting.USER_READ());
        assertEquals(new JsonObject().put("login", "bob"), bob);
        JsonObject carol = (JsonObject) TestGateway.payload("GET", "/user/carol", "alice", null, UserRouting.USER_READ());
        assertEquals(new JsonObject().put("login", "carol"), carol);

        // The body claims updateLogin "mallory", but the test expects the payload to carry the
        // caller "alice" instead.
        JsonObject created = (JsonObject) TestGateway.payload("POST", "/user", "alice",
                "{\"login\":\"dave\",\"updateLogin\":\"mallory\"}", UserRouting.USER_CREATED());
        assertEquals("dave", created.getString("login"));
        assertEquals("alice", created.getString("updateLogin"));

        TestGateway.assertForbiddenWithoutToken("DELETE", "/user/bob", null, UserRouting.USER_DELETE());
    }

    @Test
    void playEvolutionAnswersOnlyTheAquaparcToken() throws Exception {
        // ConfigFactory caches the loaded configuration, so the caches are dropped after the
        // property is set so the token becomes visible. They are dropped again in finally so that
        // later tests load the configuration without it.
        System.setProperty("security.aquaparc.token", "aquaparc-test-token");
        ConfigFactory.invalidateCaches();
        try {
            // The aquaparc token is sent in place of a user token. The reply's user is the literal
            // "user", and the path id 42 arrives as the number in the payload.
            HttpResponse<String> updated = TestGateway.send("PUT", "/user/playEvolution/42", "aquaparc-test-token", null);
            assertEquals(200, updated.statusCode(), updated.body());
            JsonObject reply = new JsonObject(updated.body());
            assertEquals(UserRouting.USER_AQUAPARC_PLAYEVOLUTION_UPDATE(), reply.getString("routingKey"));
            assertEquals("user", reply.getString("user"));
            assertEquals(new JsonObject().put("id", 42), reply.getJsonObject("payload"));

            // An ordinary user token on a playEvolution route must get 403.
            assertEquals(403, TestGateway.send("GET", "/user/playEvolution", TestGateway.token("alice"), null).statusCode());
        } finally {
            System.clearProperty("security.aquaparc.token");
            ConfigFactory.invalidateCaches();
        }
    }
}
