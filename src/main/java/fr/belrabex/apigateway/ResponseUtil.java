package fr.belrabex.apigateway;

import io.vertx.core.http.HttpServerResponse;
import io.vertx.core.json.DecodeException;
import io.vertx.core.json.Json;
import io.vertx.core.json.JsonObject;
import io.vertx.ext.web.RoutingContext;

public class ResponseUtil {

    public static HttpServerResponse getResponse(HttpServerResponse response) {
        return response.putHeader("Content-Type", "application/json");
    }

    public static HttpServerResponse getResponse(HttpServerResponse response, int status) {
        return getResponse(response).setStatusCode(status);
    }

    /**
     * Ends the response with an RPC reply. A reply such as {"error":400} gives its integer as the
     * HTTP status; any other body is sent as it is.
     */
    public static void getStatusResponse(HttpServerResponse response, String body) {
        getResponse(response, errorStatus(body)).end(body);
    }

    public static void defaultConsumer(String routingKey, String body, RoutingContext context) {
        getStatusResponse(context.response(), body);
    }

    private static int errorStatus(String body) {
        try {
            Object reply = Json.decodeValue(body);
            if (reply instanceof JsonObject && ((JsonObject) reply).getValue("error") instanceof Integer) {
                return ((JsonObject) reply).getInteger("error");
            }
        } catch (DecodeException e) {
            // Not JSON: sent as it is.
        }
        return 200;
    }
}
