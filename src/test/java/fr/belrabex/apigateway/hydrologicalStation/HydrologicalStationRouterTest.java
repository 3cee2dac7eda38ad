package fr.belrabex.apigateway.hydrologicalStation;

import fr.belrabex.apigateway.TestGateway;
import fr.belrabex.rabbitmq.api.constant.HydrologicalRouting;

import io.vertx.core.json.JsonObject;

import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertEquals;

class HydrologicalStationRouterTest {

    @Test
    void readAndWriteGoThroughTheBackend() throws Exception {
        JsonObject first = (JsonObject) TestGateway.payload("GET", "/hydrologicalStation/12", "alice", null, HydrologicalRouting.HYDROLOGICAL_STATION_READ());
        JsonObject second = (JsonObject) TestGateway.payload("GET", "/hydrologicalStation/13", "alice", null, HydrologicalRouting.HYDROLOGICAL_STATION_READ());
        assertEquals(12, first.getInteger("codestation"));
        assertEquals(13, second.getInteger("codestation"));
        assertEquals("alice", first.getString("user"));

        String model = "{\"name\":\"flood\"}";
        JsonObject created = (JsonObject) TestGateway.payload("POST", "/hydrologicalStation/7/model", "bob", model, HydrologicalRouting.HYDRO_MODEL_INSERT());
        assertEquals(7, created.getInteger("stationId"));
        assertEquals("flood", created.getJsonObject("model").getString("name"));
        assertEquals("bob", created.getString("user"));

        TestGateway.assertForbiddenWithoutToken("POST", "/hydrologicalStation/7/model", model, HydrologicalRouting.HYDRO_MODEL_INSERT());
    }
}
