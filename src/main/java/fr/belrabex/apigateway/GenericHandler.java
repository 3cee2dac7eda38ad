package fr.belrabex.apigateway;

import fr.belrabex.apigateway.rabbitmq.RabbitmqUtil;
import fr.belrabex.apigateway.security.Authorized;

import io.vertx.core.Vertx;
import io.vertx.core.json.Json;
import io.vertx.core.json.JsonObject;
import io.vertx.ext.web.RoutingContext;

import java.util.Arrays;
import java.util.List;
import java.util.function.Function;
import java.util.function.Supplier;

/**
 * The handler shapes that many routes share. Each answers 403 and sends nothing when the caller
 * is unknown; otherwise it sends its payload, with "user" added, and replies through
 * getStatusResponse. The path or query params named in a list are added when present, parsed as
 * the list says.
 */
public class GenericHandler {

    /**
     * Payload {"id", "user"}.
     */
    public static void sendWithId(Vertx vertx, RoutingContext r, String routingKey) {
        send(r, routingKey, () -> new JsonObject().put("id", Integer.valueOf(r.request().getParam("id"))));
    }

    /**
     * Payload {"user"}.
     */
    public static void sendWithUser(Vertx vertx, RoutingContext r, String routingKey) {
        send(r, routingKey, JsonObject::new);
    }

    /**
     * Payload {name: body, "user"}.
     */
    public static void sendWithBody(Vertx vertx, RoutingContext r, String routingKey, String name) {
        send(r, routingKey, () -> new JsonObject().put(name, getBody(r)));
    }

    /**
     * Payload {"id", name: body, "user"}.
     */
    public static void sendWithIdAndBody(Vertx vertx, RoutingContext r, String routingKey, String name) {
        send(r, routingKey, () -> new JsonObject()
                .put("id", Integer.valueOf(r.request().getParam("id")))
                .put(name, getBody(r)));
    }

    /**
     * Payload: the JSON body with the int params and "user" added.
     */
    public static void sendBodyWithKeys(Vertx vertx, RoutingContext r, String routingKey, List<String> intKeys) {
        sendBodyWithKeys(vertx, r, routingKey, Arrays.asList(), Arrays.asList(), intKeys);
    }

    /**
     * Payload: the JSON body with the string, double and int params and "user" added.
     */
    public static void sendBodyWithKeys(Vertx vertx, RoutingContext r, String routingKey, List<String> stringKeys,
                                        List<String> doubleKeys, List<String> intKeys) {
        send(r, routingKey, () -> {
            Object body = getBody(r);
            JsonObject object = body != null ? (JsonObject) body : new JsonObject();
            return addParams(addParams(addParams(object, r, stringKeys, value -> value), r, doubleKeys, Double::valueOf),
                    r, intKeys, Integer::valueOf);
        });
    }

    /**
     * Payload {name: body, the int and string params, "user"}.
     */
    public static void sendWithBodyAndKeys(Vertx vertx, RoutingContext r, String routingKey, String name,
                                           List<String> intKeys, List<String> stringKeys) {
        send(r, routingKey, () -> addParams(addParams(new JsonObject().put(name, getBody(r)), r, intKeys, Integer::valueOf),
                r, stringKeys, value -> value));
    }

    private static void send(RoutingContext r, String routingKey, Supplier<JsonObject> payload) {
        String user = Authorized.getUser(r.request().headers());
        if (user != null) {
            JsonObject object = payload.get().put("user", user);
            RabbitmqUtil.sendRPC(r.request().absoluteURI(), user, r.request().headers(), routingKey, object.encode(),
                    (key, body) -> ResponseUtil.getStatusResponse(r.response(), body));
        } else {
            ResponseUtil.getResponse(r.response(), 403).end();
        }
    }

    /**
     * The parsed JSON body, an object or an array; null when there is none.
     */
    private static Object getBody(RoutingContext r) {
        String body = r.getBodyAsString();
        return body == null || body.isBlank() ? null : Json.decodeValue(body);
    }

    private static JsonObject addParams(JsonObject object, RoutingContext r, List<String> keys, Function<String, Object> parse) {
        for (String key : keys) {
            String value = r.request().getParam(key);
            if (value != null) {
                object.put(key, parse.apply(value));
            }
        }
        return object;
    }
}
