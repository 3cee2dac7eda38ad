/*
 * Turns each subscription HTTP route into a RabbitMQ RPC call and relays the reply to the caller.
 * Every handler first reads the caller from the request headers with Authorized.getUser. When no
 * user is found it answers 403 with an empty body. Otherwise it builds a JSON payload from path
 * parameters, the caller and the request body, and passes it to RabbitmqUtil.sendRPC with a
 * MaterielRouting key, whose callback writes the reply to the same response. Callers get the
 * shared object from getInstance and must mount each returned handler on a route that defines the
 * path parameters it reads.
 */
package fr.belrabex.apigateway.materiel.handler;

import fr.belrabex.apigateway.ResponseUtil;
import fr.belrabex.apigateway.rabbitmq.RabbitmqUtil;
import fr.belrabex.apigateway.security.Authorized;
import fr.belrabex.rabbitmq.api.constant.MaterielRouting;

import io.netty.handler.codec.http.HttpResponseStatus;
import io.vertx.core.Handler;
import io.vertx.core.Vertx;
import io.vertx.core.json.JsonObject;
import io.vertx.ext.web.RoutingContext;

public class SubscriptionHandler {

    /**
     * Stays null until the first getInstance call, which creates it; each later call returns that
     * same object.
     */
    private static SubscriptionHandler instance;

    /**
     * Lists subscriptions for the caller. The payload holds only the user, for example
     * {"user":"<name>"}. The absolute URI, the user and the original headers are passed to sendRPC
     * alongside the routing key.
     */
    public Handler<RoutingContext> getAll(Vertx vertx) {
        return r -> {
            String user = Authorized.getUser(r.request().headers());
            // A null user skips the RPC entirely and falls through to the 403 branch, so no
            // message is published for an unidentified caller.
            if(user != null) {
                JsonObject object = new JsonObject();
                object.put("user", user);
                // The callback runs only once the RPC reply arrives, so the handler returns with
                // nothing yet written to the response; the response is filled only inside this
                // callback.
                RabbitmqUtil.sendRPC(r.request().absoluteURI(), user, r.request().headers(), MaterielRouting.MATERIEL_SUBSCRIPTION_ALL_READ(), object.encode(),
                        (routingKey, body) -> { ResponseUtil.getStatusResponse(r.response(), body); });
            } else {
                // FORBIDDEN is code 403, and end() with no argument sends it with an empty body.
                ResponseUtil.getResponse(r.response(), HttpResponseStatus.FORBIDDEN.code()).end();
            }
        };
    }

    public Handler<RoutingContext> get(Vertx vertx) {
        return r -> {
            String user = Authorized.getUser(r.request().headers());
            if(user != null) {
                JsonObject object = new JsonObject();
                // Integer.valueOf throws NumberFormatException when the id path parameter is
                // missing or not a decimal integer, such as "abc", so no RPC is sent. An id of
                // "42" becomes the JSON number 42.
                object.put("id", Integer.valueOf(r.request().getParam("id")));
                object.put("user", user);
                RabbitmqUtil.sendRPC(r.request().absoluteURI(), user, r.request().headers(), MaterielRouting.MATERIEL_SUBSCRIPTION_READ(), object.encode(),
                        (routingKey, body) -> { ResponseUtil.getStatusResponse(r.response(), body); });
            } else {
                ResponseUtil.getResponse(r.response(), HttpResponseStatus.FORBIDDEN.code()).end();
            }
        };

    }

    public Handler<RoutingContext> getAllSim(Vertx vertx) {
        return r -> {
            String user = Authorized.getUser(r.request().headers());
            if(user != null) {
                JsonObject object = new JsonObject();
                // Unlike get, this payload holds only the SIM id and no user field, although the
                // user is still passed to sendRPC as its own argument.
                object.put("id", Integer.valueOf(r.request().getParam("id")));
                RabbitmqUtil.sendRPC(r.request().absoluteURI(), user, r.request().headers(), MaterielRouting.MATERIEL_SIM_SUBSCRIPTION_READ(),
                        object.encode(), (routingKey, body) -> { ResponseUtil.getStatusResponse(r.response(), body); });
            } else {
                ResponseUtil.getResponse(r.response(), HttpResponseStatus.FORBIDDEN.code()).end();
            }
        };
    }

    public Handler<RoutingContext> deleteSimSubscription(Vertx vertx) {
        return r -> {
            String user = Authorized.getUser(r.request().headers());
            if(user != null) {
                JsonObject object = new JsonObject();
                // Both ids come from separate path parameters, idSim and idSubscription. If either
                // fails to parse, the exception is thrown before sendRPC, so a delete is never
                // sent with only one id.
                object.put("idSim", Integer.valueOf(r.request().getParam("idSim")));
                object.put("idSubscription", Integer.valueOf(r.request().getParam("idSubscription")));
                RabbitmqUtil.sendRPC(r.request().absoluteURI(), user, r.request().headers(), MaterielRouting.MATERIEL_SUBSCRIPTION_SIM_DELETE(), object.encode(),
                        (routingKey, body) -> { ResponseUtil.getStatusResponse(r.response(), body); });
            } else {
                ResponseUtil.getResponse(r.response(), HttpResponseStatus.FORBIDDEN.code()).end();
            }
        };
    }

    public Handler<RoutingContext> createSubscription(Vertx vertx) {
        return r -> {
            String user = Authorized.getUser(r.request().headers());
            if(user != null) {
                JsonObject object = new JsonObject();
                object.put("user", user);
                // getBodyAsJson parses the request body as a JSON object and nests it under
                // "subscription". A body that is not valid JSON makes this call throw before any
                // message goes out.
                object.put("subscription", r.getBodyAsJson());
                RabbitmqUtil.sendRPC(r.request().absoluteURI(), user, r.request().headers(), MaterielRouting.MATERIEL_SUBSCRIPTION_CREATE(),
                        object.encode(), (routingKey, body) -> { ResponseUtil.getStatusResponse(r.response(), body); });
            } else {
                ResponseUtil.getResponse(r.response(), HttpResponseStatus.FORBIDDEN.code()).end();
            }
        };
    }

    public Handler<RoutingContext> updateSubscription(Vertx vertx) {
        return r -> {
            String user = Authorized.getUser(r.request().headers());
            if(user != null) {
                JsonObject object = new JsonObject();
                // The path id stays a top-level field, separate from the nested subscription
                // object built from the body.
                object.put("id", Integer.valueOf(r.request().getParam("id")));
                object.put("user", user);
                object.put("subscription", r.getBodyAsJson());
                RabbitmqUtil.sendRPC(r.request().absoluteURI(), user, r.request().headers(), MaterielRouting.MATERIEL_SUBSCRIPTION_UPDATE(),
                        object.encode(), (routingKey, body) -> { ResponseUtil.getStatusResponse(r.response(), body); });
            } else {
                ResponseUtil.getResponse(r.response(), HttpResponseStatus.FORBIDDEN.code()).end();
            }
        };
    }

    public Handler<RoutingContext> deleteSubscription(Vertx vertx) {
        return r -> {
            String user = Authorized.getUser(r.request().headers());
            if(user != null) {
                JsonObject object = new JsonObject();
                // The id path parameter is renamed to idSubscription here, and no user field is
                // added, unlike createSubscription and updateSubscription.
                object.put("idSubscription", Integer.valueOf(r.request().getParam("id")));
                RabbitmqUtil.sendRPC(r.request().absoluteURI(), user, r.request().headers(), MaterielRouting.MATERIEL_SUBSCRIPTION_DELETE(),
                        object.encode(), (routingKey, body) -> { ResponseUtil.getStatusResponse(r.response(), body); });
            } else {
                ResponseUtil.getResponse(r.response(), HttpResponseStatus.FORBIDDEN.code()).end();
            }
        };
    }

    public Handler<RoutingContext> createSimSubscription(Vertx vertx) {
        return r -> {
            String user = Authorized.getUser(r.request().headers());
            if(user != null) {
                JsonObject object = new JsonObject();
                // The body is nested under "input" here, not under "subscription" as in
                // createSubscription, so the consumer of this routing key reads a different field
                // name.
                object.put("input", r.getBodyAsJson());
                object.put("user", user);
                RabbitmqUtil.sendRPC(r.request().absoluteURI(), user, r.request().headers(), MaterielRouting.MATERIEL_SIM_SUBSCRIPTION_CREATE(),
                        object.encode(), (routingKey, body) -> { ResponseUtil.getStatusResponse(r.response(), body); });
            } else {
                ResponseUtil.getResponse(r.response(), HttpResponseStatus.FORBIDDEN.code()).end();
            }
        };
    }

    public Handler<RoutingContext> closeLastSimSubscription(Vertx vertx) {
        return r -> {
            String user = Authorized.getUser(r.request().headers());
            if(user != null) {
                JsonObject object = new JsonObject();
                // The id path parameter goes as id together with the user, matching the shape used
                // by get.
                object.put("id", Integer.valueOf(r.request().getParam("id")));
                object.put("user", user);
                RabbitmqUtil.sendRPC(r.request().absoluteURI(), user, r.request().headers(), MaterielRouting.MATERIEL_SIM_SUBSCRIPTION_CLOSE_LAST(),
                        object.encode(), (routingKey, body) -> { ResponseUtil.getStatusResponse(r.response(), body); });
            } else {
                ResponseUtil.getResponse(r.response(), HttpResponseStatus.FORBIDDEN.code()).end();
            }
        };
    }

    public Handler<RoutingContext> getAssignmentHydrometrySubscriptions(Vertx vertx) {
        return r -> {
            String user = Authorized.getUser(r.request().headers());
            if(user != null) {
                JsonObject object = new JsonObject();
                // Only the id is in the payload; the caller reaches sendRPC only as its user
                // argument.
                object.put("id", Integer.valueOf(r.request().getParam("id")));
                // The reply text is written as the body through getResponse(...).end(body). This
                // differs from the getStatusResponse used by the routes above.
                RabbitmqUtil.sendRPC(r.request().absoluteURI(), user, r.request().headers(), MaterielRouting.MATERIEL_SUBSCRIPTION_ASSIGNMENT_HYDROMETRY_ID_READ(), object.encode(),
                        (routingKey, body) -> { ResponseUtil.getResponse(r.response()).end(body); });
            } else {
                ResponseUtil.getResponse(r.response(), HttpResponseStatus.FORBIDDEN.code()).end();
            }
        };
    }

    public Handler<RoutingContext> getAssignmentPiezometerSubscriptions(Vertx vertx) {
        return r -> {
            String user = Authorized.getUser(r.request().headers());
            if(user != null) {
                JsonObject object = new JsonObject();
                object.put("id", Integer.valueOf(r.request().getParam("id")));
                // This handler differs from the hydrometry lookup only in its routing key. The
                // reply body is passed straight to end(), not through getStatusResponse.
                RabbitmqUtil.sendRPC(r.request().absoluteURI(), user, r.request().headers(), MaterielRouting.MATERIEL_SUBSCRIPTION_ASSIGNMENT_PIEZOMETER_ID_READ(), object.encode(),
                        (routingKey, body) -> { ResponseUtil.getResponse(r.response()).end(body); });
            } else {
                ResponseUtil.getResponse(r.response(), HttpResponseStatus.FORBIDDEN.code()).end();
            }
        };
    }

    public Handler<RoutingContext> getAssignmentPluviometerSubscriptions(Vertx vertx) {
        return r -> {
            String user = Authorized.getUser(r.request().headers());
            if(user != null) {
                JsonObject object = new JsonObject();
                object.put("id", Integer.valueOf(r.request().getParam("id")));
                // This handler also has the same id-only payload and the same direct end(body)
                // reply, with the pluviometer routing key.
                RabbitmqUtil.sendRPC(r.request().absoluteURI(), user, r.request().headers(), MaterielRouting.MATERIEL_SUBSCRIPTION_ASSIGNMENT_PLUVIOMETER_ID_READ(), object.encode(),
                        (routingKey, body) -> { ResponseUtil.getResponse(r.response()).end(body); });
            } else {
                ResponseUtil.getResponse(r.response(), HttpResponseStatus.FORBIDDEN.code()).end();
            }
        };
    }

    public Handler<RoutingContext> getAssignmentQualitometerSubscriptions(Vertx vertx) {
        return r -> {
            String user = Authorized.getUser(r.request().headers());
            if(user != null) {
                JsonObject object = new JsonObject();
                object.put("id", Integer.valueOf(r.request().getParam("id")));
                // This handler has the same shape again, with only the qualitometer routing key
                // changed.
                RabbitmqUtil.sendRPC(r.request().absoluteURI(), user, r.request().headers(), MaterielRouting.MATERIEL_SUBSCRIPTION_ASSIGNMENT_QUALITOMETER_ID_READ(), object.encode(),
                        (routingKey, body) -> { ResponseUtil.getResponse(r.response()).end(body); });
            } else {
                ResponseUtil.getResponse(r.response(), HttpResponseStatus.FORBIDDEN.code()).end();
            }
        };
    }

    public Handler<RoutingContext> getAssignmentInstallationSubscriptions(Vertx vertx) {
        return r -> {
            String user = Authorized.getUser(r.request().headers());
            if(user != null) {
                JsonObject object = new JsonObject();
                object.put("id", Integer.valueOf(r.request().getParam("id")));
                // This handler has the same shape again, with only the installation routing key
                // changed.
                RabbitmqUtil.sendRPC(r.request().absoluteURI(), user, r.request().headers(), MaterielRouting.MATERIEL_SUBSCRIPTION_ASSIGNMENT_INSTALLATION_ID_READ(), object.encode(),
                        (routingKey, body) -> { ResponseUtil.getResponse(r.response()).end(body); });
            } else {
                ResponseUtil.getResponse(r.response(), HttpResponseStatus.FORBIDDEN.code()).end();
            }
        };
    }

    public Handler<RoutingContext> getAllType(Vertx vertx) {
        return r -> {
            String user = Authorized.getUser(r.request().headers());
            if(user != null) {
                // No path parameter is read and no JSON object is built. An empty string is passed
                // as the payload, so this route works without an id.
                RabbitmqUtil.sendRPC(r.request().absoluteURI(), user, r.request().headers(), MaterielRouting.MATERIEL_SUBSCRIPTION_TYPE_ALL_READ(), "",
                        (routingKey, body) -> { ResponseUtil.getResponse(r.response()).end(body); });
            } else {
                ResponseUtil.getResponse(r.response(), HttpResponseStatus.FORBIDDEN.code()).end();
            }
        };
    }

    /**
     * Creates the instance on the first call and returns that same object on each later call.
     * Handlers are built by calling the methods above on the returned object.
     */
    public static SubscriptionHandler getInstance() {
        if (instance == null) {
            instance = new SubscriptionHandler();
        }
        return instance;
    }

}
