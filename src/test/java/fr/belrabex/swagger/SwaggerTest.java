/*
 * Fetches /swagger.json through TestGateway without a token and checks that it is a Swagger 2.0
 * document. It must list a sample path and method for each route group, and a DistributionUnit
 * definition whose ten properties include three with set JSON types.
 */
package fr.belrabex.swagger;

import fr.belrabex.apigateway.TestGateway;

import io.vertx.core.json.JsonObject;

import org.junit.jupiter.api.Test;

import java.net.http.HttpResponse;
import java.util.Map;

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
        // Each path template, with its parameters in braces, maps to the lower-case method key
        // that must appear under it. Map.ofEntries rejects duplicate keys, so each path is listed
        // only once.
        Map<String, String> routes = Map.ofEntries(
                Map.entry("/environmentalCondition", "post"),
                Map.entry("/export/edition/declaration/{id}/{modelName}", "get"),
                Map.entry("/files/system/deleteFile", "delete"),
                Map.entry("/agri/exploitations", "delete"),
                Map.entry("/materiel/subscription/{id}", "put"),
                Map.entry("/hydrologicalStation/{code}", "get"),
                Map.entry("/qualitometer/{id}", "get"),
                Map.entry("/installation/types", "put"),
                Map.entry("/piezometer/{id}", "get"),
                Map.entry("/user/playEvolution/{id}", "delete"),
                Map.entry("/cms/lang/{id}/{lang}", "get"));
        // getJsonObject returns null for a missing path, so an absent path fails with a
        // NullPointerException. The "method path" message only appears when the path exists but
        // lacks the method.
        routes.forEach((path, method) -> assertTrue(paths.getJsonObject(path).containsKey(method), method + " " + path));

        JsonObject properties = document.getJsonObject("definitions").getJsonObject("DistributionUnit").getJsonObject("properties");
        // The count pins the definition to exactly ten fields, so adding or removing one fails
        // here even though only id (integer), code (string) and subscriberNumber (number) are
        // type-checked.
        assertEquals(10, properties.size());
        assertEquals("integer", properties.getJsonObject("id").getString("type"));
        assertEquals("string", properties.getJsonObject("code").getString("type"));
        assertEquals("number", properties.getJsonObject("subscriberNumber").getString("type"));
    }
}
