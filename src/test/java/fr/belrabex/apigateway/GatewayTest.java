package fr.belrabex.apigateway;

import com.rabbitmq.client.Channel;
import fr.belrabex.rabbitmq.api.constant.ExportRouting;
import fr.belrabex.rabbitmq.api.constant.FilesRouting;
import fr.belrabex.rabbitmq.api.constant.QualityRouting;

import io.vertx.core.json.JsonObject;

import org.junit.jupiter.api.Test;

import java.net.http.HttpResponse;

import static org.junit.jupiter.api.Assertions.assertEquals;

class GatewayTest {

    @Test
    void environmentalConditionSearchSendsTheCriteria() throws Exception {
        String criteria = "{\"stationId\":3,\"parameter\":\"1340\"}";
        Object payload = TestGateway.payload("POST", "/environmentalCondition", "alice", criteria,
                QualityRouting.ENVIRONMENTAL_CONDITION_ALL_READ());
        assertEquals(new JsonObject(criteria), payload);
        TestGateway.assertForbiddenWithoutToken("POST", "/environmentalCondition", criteria,
                QualityRouting.ENVIRONMENTAL_CONDITION_ALL_READ());
    }

    @Test
    void exportEditionCarriesItsPathParams() throws Exception {
        JsonObject withModel = (JsonObject) TestGateway.payload("GET", "/export/edition/declaration/12/myModel", "alice", null,
                ExportRouting.EXPORT_DECLARATION_EDITION());
        assertEquals(new JsonObject().put("id", 12).put("modelName", "myModel").put("user", "alice"), withModel);
        JsonObject withoutModel = (JsonObject) TestGateway.payload("GET", "/export/edition/declaration/13", "alice", null,
                ExportRouting.EXPORT_DECLARATION_EDITION());
        assertEquals(new JsonObject().put("id", 13).put("user", "alice"), withoutModel);
        TestGateway.assertForbiddenWithoutToken("POST", "/export/data", "{}", ExportRouting.EXPORT_DATA());
    }

    @Test
    void filesPicturesCarryTheirPathParams() throws Exception {
        JsonObject payload = (JsonObject) TestGateway.payload("GET", "/files/picture/BSS001/piezometer", "alice", null,
                FilesRouting.FILES_STATION_PICTURES());
        assertEquals(new JsonObject().put("code", "BSS001").put("stationType", "piezometer").put("user", "alice"), payload);
        TestGateway.assertForbiddenWithoutToken("GET", "/files/last", null, FilesRouting.FILES_LAST());
    }

    @Test
    void anErrorReplyGivesItsStatusAndOtherRepliesGive200() throws Exception {
        try (Channel backend = TestGateway.backend("files-rpc", body -> body.contains("BAD") ? "{\"error\":409}" : "{\"error\":\"none\"}")) {
            HttpResponse<String> error = TestGateway.send("GET", "/files/publicPicture/BAD", TestGateway.token("alice"), null);
            assertEquals(409, error.statusCode());
            assertEquals("{\"error\":409}", error.body());
            HttpResponse<String> other = TestGateway.send("GET", "/files/publicPicture/good", TestGateway.token("alice"), null);
            assertEquals(200, other.statusCode());
            assertEquals("{\"error\":\"none\"}", other.body());
        }
    }

    @Test
    void pingsAnswerWithoutAToken() throws Exception {
        for (String module : new String[]{"export", "files", "agri", "hydrologicalStation", "qualitometer", "installation",
                "piezometer", "user", "cms"}) {
            HttpResponse<String> ping = TestGateway.send("GET", "/" + module + "/ping", null, null);
            assertEquals(200, ping.statusCode(), module);
            JsonObject reply = new JsonObject(ping.body());
            assertEquals("ping-user", reply.getString("user"), module);
            assertEquals("", reply.getValue("payload"), module);
        }
    }
}
