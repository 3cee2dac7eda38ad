/*
 * Sends qualitometer requests through TestGateway and checks the JSON it gets back for each
 * routing key. Reads must carry the path id and the caller's login. The networks update must carry
 * both path ids and the body array. A list call with a parameters query must go to its own key.
 */
package fr.belrabex.apigateway.qualitometer;

import fr.belrabex.apigateway.TestGateway;
import fr.belrabex.rabbitmq.api.constant.QualityRouting;

import io.vertx.core.json.JsonArray;
import io.vertx.core.json.JsonObject;

import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertEquals;

class QualitometerRouterTest {

    @Test
    void readAndWriteGoThroughTheBackend() throws Exception {
        // Two different ids are read, so a reply that ignored the path would fail one of the id
        // checks.
        JsonObject first = (JsonObject) TestGateway.payload("GET", "/qualitometer/12", "alice", null, QualityRouting.QUALITOMETER_ID_READ());
        JsonObject second = (JsonObject) TestGateway.payload("GET", "/qualitometer/13", "alice", null, QualityRouting.QUALITOMETER_ID_READ());
        assertEquals(12, first.getInteger("id"));
        assertEquals(13, second.getInteger("id"));
        assertEquals("alice", first.getString("user"));

        // The same text is sent as the body and is parsed into the JsonArray that the networks
        // field must equal.
        String networks = "[\"N1\",\"N2\"]";
        JsonObject set = (JsonObject) TestGateway.payload("PUT", "/qualitometer/4/operation/9/networks", "bob", networks,
                QualityRouting.STATION_QUALITOMETER_OPERATION_NETWORKS_UPDATE());
        assertEquals(4, set.getInteger("qualitoId"));
        assertEquals(9, set.getInteger("operationId"));
        assertEquals(new JsonArray(networks), set.getJsonArray("networks"));

        TestGateway.assertForbiddenWithoutToken("PUT", "/qualitometer/4/operation/9/networks", networks,
                QualityRouting.STATION_QUALITOMETER_OPERATION_NETWORKS_UPDATE());
    }

    @Test
    void listWithParametersGoesToItsOwnKey() throws Exception {
        // The comma-separated parameters value must come back as an array of strings ("1340",
        // "1301"). limit=5 must come back under queryParams as a number, because getInteger would
        // throw a ClassCastException on the string "5".
        JsonObject list = (JsonObject) TestGateway.payload("GET", "/qualitometer?parameters=1340,1301&limit=5", "alice", null,
                QualityRouting.STATION_QUALITOMETER_BY_PARAMETER());
        assertEquals(new JsonArray().add("1340").add("1301"), list.getJsonArray("parameters"));
        assertEquals(5, list.getJsonObject("queryParams").getInteger("limit"));
    }
}
