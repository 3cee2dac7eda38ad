package fr.belrabex.apigateway.materiel;

import com.rabbitmq.client.Channel;
import fr.belrabex.apigateway.TestGateway;
import fr.belrabex.rabbitmq.api.constant.MaterielRouting;

import io.vertx.core.json.JsonObject;
import org.junit.jupiter.api.Test;

import java.net.http.HttpResponse;

import static org.junit.jupiter.api.Assertions.assertEquals;

class MaterielRouterTest {

    @Test
    void readAndWriteGoThroughTheBackend() throws Exception {
        JsonObject first = (JsonObject) TestGateway.payload("GET", "/materiel/subscriptionSituation/event/7/piezometer/21", "alice", null,
                MaterielRouting.MATERIEL_SUBSCRIPTION_SITUATION_EVENT_READ());
        JsonObject second = (JsonObject) TestGateway.payload("GET", "/materiel/subscriptionSituation/event/8/qualitometer/22", "alice", null,
                MaterielRouting.MATERIEL_SUBSCRIPTION_SITUATION_EVENT_READ());
        assertEquals(new JsonObject().put("eventId", 7).put("stationId", 21).put("stationType", "piezometry"), first);
        assertEquals(new JsonObject().put("eventId", 8).put("stationId", 22).put("stationType", "quality"), second);

        JsonObject updated = (JsonObject) TestGateway.payload("PUT", "/materiel/subscription/5", "bob", "{\"label\":\"4G\"}",
                MaterielRouting.MATERIEL_SUBSCRIPTION_UPDATE());
        assertEquals(new JsonObject().put("id", 5).put("user", "bob").put("subscription", new JsonObject().put("label", "4G")), updated);

        TestGateway.assertForbiddenWithoutToken("DELETE", "/materiel/subscription/5", null, MaterielRouting.MATERIEL_SUBSCRIPTION_DELETE());
    }

    @Test
    void assignmentReadsPassAnErrorReplyOnWithStatus200() throws Exception {
        try (Channel ignored = TestGateway.backend(MaterielRouting.MATERIEL_RPC(), body -> "{\"error\":409}")) {
            HttpResponse<String> assignment = TestGateway.send("GET", "/materiel/subscription/assignment/piezometer/3", TestGateway.token("alice"), null);
            assertEquals(200, assignment.statusCode());
            assertEquals("{\"error\":409}", assignment.body());
            assertEquals(409, TestGateway.send("GET", "/materiel/subscription/3", TestGateway.token("alice"), null).statusCode());
        }
    }
}
