package fr.belrabex.apigateway.installation;

import fr.belrabex.apigateway.TestGateway;
import fr.belrabex.rabbitmq.api.constant.InstallationRouting;

import io.vertx.core.json.JsonArray;
import io.vertx.core.json.JsonObject;

import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertEquals;

class InstallationRouterTest {

    @Test
    void readAndWriteGoThroughTheBackend() throws Exception {
        JsonObject read = (JsonObject) TestGateway.payload("GET", "/installation/12", "alice", null, InstallationRouting.INSTALLATION_READ());
        assertEquals(new JsonObject().put("user", "alice").put("id", 12).put("module", "WEB"), read);
        JsonObject other = (JsonObject) TestGateway.payload("GET", "/installation/34", "alice", null, InstallationRouting.INSTALLATION_READ());
        assertEquals(34, other.getInteger("id"));

        JsonObject all = (JsonObject) TestGateway.payload("GET", "/installation?limit=5&position=7,8", "alice", null, InstallationRouting.INSTALLATION_ALL_READ());
        assertEquals(new JsonObject().put("limit", 5).put("positionX", 7).put("positionY", 8), all.getJsonObject("queryParams"));

        String casings = "[{\"depth\":3.5}]";
        JsonObject write = (JsonObject) TestGateway.payload("PUT", "/installation/borehole/casings/7", "bob", casings,
                InstallationRouting.INSTALLATION_BOREHOLE_CASINGS_UPDATE());
        assertEquals(new JsonObject().put("id", 7).put("casings", new JsonArray(casings)).put("user", "bob"), write);

        TestGateway.assertForbiddenWithoutToken("PUT", "/installation/borehole/casings/7", casings,
                InstallationRouting.INSTALLATION_BOREHOLE_CASINGS_UPDATE());
    }
}
