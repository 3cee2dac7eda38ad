package fr.belrabex.apigateway.cms;

import fr.belrabex.apigateway.TestGateway;
import fr.belrabex.rabbitmq.api.constant.CmsRouting;

import io.vertx.core.json.JsonObject;

import org.junit.jupiter.api.Test;

import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;

import static org.junit.jupiter.api.Assertions.assertEquals;

class CmsRouterTest {

    @Test
    void readAndWriteGoThroughTheBackend() throws Exception {
        JsonObject five = (JsonObject) TestGateway.payload("GET", "/cms/5", "alice", null, CmsRouting.CMS_READ());
        assertEquals(new JsonObject().put("user", "alice").put("id", 5), five);
        JsonObject six = (JsonObject) TestGateway.payload("GET", "/cms/6", "alice", null, CmsRouting.CMS_READ());
        assertEquals(new JsonObject().put("user", "alice").put("id", 6), six);

        JsonObject updated = (JsonObject) TestGateway.payload("PUT", "/cms/5", "alice", "{\"title\":\"Alert\"}", CmsRouting.CMS_UPDATE());
        assertEquals(new JsonObject().put("id", 5).put("cms", new JsonObject().put("title", "Alert")), updated);

        TestGateway.assertForbiddenWithoutToken("DELETE", "/cms/5", null, CmsRouting.CMS_DELETE());
    }

    @Test
    void listsSendTheModuleAndTheLangHeader() throws Exception {
        JsonObject defaults = (JsonObject) TestGateway.payload("GET", "/cms", "alice", null, CmsRouting.CMS_ALL_READ());
        assertEquals(new JsonObject().put("login", "alice").put("module", "WEB").put("lang", "fr-FR"), defaults);

        HttpRequest request = HttpRequest.newBuilder(URI.create("http://localhost:" + TestGateway.port() + "/cms"))
                .header("Authorization", "Bearer " + TestGateway.token("alice"))
                .header("Lang", "en-GB")
                .header("module", "MOBILE")
                .build();
        HttpResponse<String> response = HttpClient.newHttpClient().send(request, HttpResponse.BodyHandlers.ofString());
        assertEquals(200, response.statusCode(), response.body());
        JsonObject payload = new JsonObject(response.body()).getJsonObject("payload");
        assertEquals(new JsonObject().put("login", "alice").put("module", "MOBILE").put("lang", "en-GB"), payload);
    }
}
