package fr.belrabex.apigateway.piezometer;

import com.rabbitmq.client.Channel;
import fr.belrabex.apigateway.TestGateway;
import fr.belrabex.rabbitmq.api.constant.PiezometryRouting;
import fr.belrabex.rabbitmq.api.constant.StationRouting;

import io.vertx.core.json.JsonArray;
import io.vertx.core.json.JsonObject;

import org.junit.jupiter.api.Test;

import java.net.http.HttpResponse;

import static org.junit.jupiter.api.Assertions.assertEquals;

class PiezometerRouterTest {

    @Test
    void readAndWriteGoThroughTheBackend() throws Exception {
        JsonObject read = (JsonObject) TestGateway.payload("GET", "/piezometer/12", "alice", null, StationRouting.STATION_PIEZOMETER_ID_READ());
        assertEquals(new JsonObject().put("user", "alice").put("id", 12).put("platform", "WEB"), read);
        JsonObject other = (JsonObject) TestGateway.payload("GET", "/piezometer/34", "alice", null, StationRouting.STATION_PIEZOMETER_ID_READ());
        assertEquals(34, other.getInteger("id"));

        JsonObject all = (JsonObject) TestGateway.payload("GET", "/piezometer?limit=5&position=7,8", "alice", null, StationRouting.STATION_PIEZOMETER_ALL_READ());
        assertEquals(new JsonObject().put("limit", 5).put("positionX", 7).put("positionY", 8), all.getJsonObject("queryParams"));

        JsonObject measures = (JsonObject) TestGateway.payload("POST", "/piezometer/12/measures", "alice",
                "{\"startDate\":1000,\"endDate\":2000}", PiezometryRouting.PIEZOMETER_MEASURE_ALL_READ());
        assertEquals(new JsonObject().put("startDate", 1000).put("endDate", 2000).put("id", 12).put("user", "alice"), measures);

        JsonObject created = (JsonObject) TestGateway.payload("POST", "/piezometer", "bob", "{\"code\":\"BSS001\"}",
                StationRouting.STATION_PIEZOMETER_CREATE());
        assertEquals(new JsonObject().put("code", "BSS001").put("updateLogin", "bob"), created);

        String typeMeasures = "[{\"value\":3.5}]";
        JsonObject write = (JsonObject) TestGateway.payload("PUT", "/piezometer/7/measures/dataType/3", "bob", typeMeasures,
                PiezometryRouting.PIEZOMETER_MEASURES_TYPE_UPDATE());
        assertEquals(new JsonObject().put("measures", new JsonArray(typeMeasures)).put("id", 7).put("dataType", "3").put("user", "bob"), write);

        TestGateway.assertForbiddenWithoutToken("PUT", "/piezometer/7/measures/dataType/3", typeMeasures,
                PiezometryRouting.PIEZOMETER_MEASURES_TYPE_UPDATE());
    }

    @Test
    void campaignCreationAnswersWithTheErrorOfTheReply() throws Exception {
        try (Channel backend = TestGateway.backend(PiezometryRouting.PIEZOMETRY_RPC(), body -> "{\"error\":409}")) {
            HttpResponse<String> response = TestGateway.send("POST", "/piezometer/campaigns", TestGateway.token("alice"), "{\"name\":\"C1\"}");
            assertEquals(409, response.statusCode());
            assertEquals("{\"error\":409}", response.body());
        }
        JsonObject created = (JsonObject) TestGateway.payload("POST", "/piezometer/campaigns", "alice", "{\"name\":\"error check\"}",
                PiezometryRouting.PIEZOMETER_CAMPAIGN_CREATE());
        assertEquals(new JsonObject().put("campaign", new JsonObject().put("name", "error check")).put("user", "alice"), created);
    }
}
