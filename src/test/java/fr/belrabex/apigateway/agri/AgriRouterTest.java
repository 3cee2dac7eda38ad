package fr.belrabex.apigateway.agri;

import fr.belrabex.apigateway.TestGateway;
import fr.belrabex.rabbitmq.api.constant.AgriRouting;

import io.vertx.core.json.JsonObject;
import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertEquals;

class AgriRouterTest {

    @Test
    void readAndWriteGoThroughTheBackend() throws Exception {
        JsonObject first = (JsonObject) TestGateway.payload("GET", "/agri/exploitation/12", "alice", null, AgriRouting.AGRI_EXPLOITATION_READ());
        JsonObject second = (JsonObject) TestGateway.payload("GET", "/agri/exploitation/13", "alice", null, AgriRouting.AGRI_EXPLOITATION_READ());
        assertEquals(new JsonObject().put("id", 12).put("user", "alice"), first);
        assertEquals(new JsonObject().put("id", 13).put("user", "alice"), second);

        JsonObject validated = (JsonObject) TestGateway.payload("PUT", "/agri/par/4/validate?attributionDate=1700000000000", "bob",
                "{\"comment\":\"ok\",\"id\":99}", AgriRouting.AGRI_PAR_VALIDATE());
        assertEquals(new JsonObject().put("comment", "ok").put("id", 4).put("attributionDate", 1700000000000L), validated);

        TestGateway.assertForbiddenWithoutToken("DELETE", "/agri/exploitation/12", "{}", AgriRouting.AGRI_EXPLOITATION_DELETE());
    }
}
