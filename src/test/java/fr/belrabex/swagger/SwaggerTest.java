package fr.belrabex.swagger;

import fr.belrabex.apigateway.TestGateway;

import io.vertx.core.json.JsonObject;

import org.junit.jupiter.api.Test;

import java.net.http.HttpResponse;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

class SwaggerTest {

    @Test
    void theDocumentListsEachRouterAndTheDistributionUnit() throws Exception {
        HttpResponse<String> response = TestGateway.send("GET", "/swagger.json", null, null);
        assertEquals(200, response.statusCode());
        JsonObject document = new JsonObject(response.body());
        assertEquals("2.0", document.getString("swagger"));
        JsonObject paths = document.getJsonObject("paths");
        assertTrue(paths.getJsonObject("/environmentalCondition").containsKey("post"));
        assertTrue(paths.getJsonObject("/export/edition/declaration/{id}/{modelName}").containsKey("get"));
        assertTrue(paths.getJsonObject("/files/system/deleteFile").containsKey("delete"));
        assertTrue(paths.getJsonObject("/files/updateFileFtp").containsKey("put"));

        JsonObject properties = document.getJsonObject("definitions").getJsonObject("DistributionUnit").getJsonObject("properties");
        assertEquals(10, properties.size());
        assertEquals("integer", properties.getJsonObject("id").getString("type"));
        assertEquals("string", properties.getJsonObject("code").getString("type"));
        assertEquals("number", properties.getJsonObject("subscriberNumber").getString("type"));
    }
}
