/*
 * Turns subscription-situation HTTP routes into RabbitMQ RPC calls, following the same steps as
 * the subscription handlers. The caller is read from the headers, and a missing caller gets a 403
 * with no body. Otherwise a payload is built and sent with a MaterielRouting key, and the reply is
 * written through ResponseUtil.getStatusResponse. Payloads differ by route: path ids are parsed to
 * integers, bodies are either nested or forwarded as raw text, and getByEvent passes the station
 * type through HandlerUtil. The shared object comes from getInstance.
 */
package fr.belrabex.apigateway.materiel.handler;

import fr.belrabex.apigateway.ResponseUtil;
import fr.belrabex.apigateway.rabbitmq.RabbitmqUtil;
import fr.belrabex.apigateway.security.Authorized;
import fr.belrabex.apigateway.util.HandlerUtil;
import fr.belrabex.rabbitmq.api.constant.MaterielRouting;

import io.netty.handler.codec.http.HttpResponseStatus;
import io.vertx.core.Handler;
import io.vertx.core.Vertx;
import io.vertx.core.json.JsonObject;
import io.vertx.ext.web.RoutingContext;

public class SubscriptionSituationHandler {

    /**
     * Stays null until getInstance first runs, then holds the single object that getInstance
     * returns.
     */
    private static SubscriptionSituationHandler instance;

    public Handler<RoutingContext> getAll(Vertx vertx) {
        return r -> {
            String user = Authorized.getUser(r.request().headers());
            if(user != null) {
                JsonObject object = new JsonObject();
                // The id path parameter is sent as idSubscription. A missing or non-numeric id
                // throws NumberFormatException before anything is published.
                object.put("idSubscription", Integer.valueOf(r.request().getParam("id")));
                RabbitmqUtil.sendRPC(r.request().absoluteURI(), user, r.request().headers(), MaterielRouting.MATERIEL_SUBSCRIPTION_SITUATION_ALL_READ(), object.encode(),
                        (routingKey, body) -> { ResponseUtil.getStatusResponse(r.response(), body); });
            } else {
                ResponseUtil.getResponse(r.response(), HttpResponseStatus.FORBIDDEN.code()).end();
            }
        };
    }

    public Handler<RoutingContext> getAllLastSituation(Vertx vertx) {
        return r -> {
            String user = Authorized.getUser(r.request().headers());
            if(user != null) {
                JsonObject object = new JsonObject();
                object.put("user", user);
                // The payload carries only the user, with no id, so the reply depends only on the
                // caller.
                RabbitmqUtil.sendRPC(r.request().absoluteURI(), user, r.request().headers(), MaterielRouting.MATERIEL_SUBSCRIPTION_LAST_SITUATION_ALL_READ(), object.encode(),
                        (routingKey, body) -> { ResponseUtil.getStatusResponse(r.response(), body); });
            } else {
                ResponseUtil.getResponse(r.response(), HttpResponseStatus.FORBIDDEN.code()).end();
            }
        };
    }

    public Handler<RoutingContext> createSubscriptionSituation(Vertx vertx) {
        return r -> {
            String user = Authorized.getUser(r.request().headers());
            if(user != null) {
                // The raw body text is forwarded unchanged as the payload. It is not parsed and no
                // user field is added, so whatever the client sends is exactly what the consumer
                // receives.
                RabbitmqUtil.sendRPC(r.request().absoluteURI(), user, r.request().headers(), MaterielRouting.MATERIEL_SUBSCRIPTION_SITUATION_CREATE(),
                        r.getBodyAsString(), (routingKey, body) -> { ResponseUtil.getStatusResponse(r.response(), body); });
            } else {
                ResponseUtil.getResponse(r.response(), HttpResponseStatus.FORBIDDEN.code()).end();
            }
        };
    }

    public Handler<RoutingContext> updateSubscriptionSituation(Vertx vertx) {
        return r -> {
            String user = Authorized.getUser(r.request().headers());
            if(user != null) {
                JsonObject object = new JsonObject();
                // The path id and the parsed body go as two fields, idSubscriptionSituation and
                // the nested subscriptionSituation object. A body that is not valid JSON throws in
                // getBodyAsJson before sending.
                object.put("idSubscriptionSituation", Integer.valueOf(r.request().getParam("id")));
                object.put("subscriptionSituation", r.getBodyAsJson());
                RabbitmqUtil.sendRPC(r.request().absoluteURI(), user, r.request().headers(), MaterielRouting.MATERIEL_SUBSCRIPTION_SITUATION_UPDATE(),
                        object.encode(), (routingKey, body) -> { ResponseUtil.getStatusResponse(r.response(), body); });
            } else {
                ResponseUtil.getResponse(r.response(), HttpResponseStatus.FORBIDDEN.code()).end();
            }
        };
    }

    public Handler<RoutingContext> deleteSubscriptionSituation(Vertx vertx) {
        return r -> {
            String user = Authorized.getUser(r.request().headers());
            if(user != null) {
                JsonObject object = new JsonObject();
                // This key is spelled all in lower case, unlike the camel-case
                // idSubscriptionSituation used by update. Changing its case changes the field name
                // the consumer receives.
                object.put("idsubscriptionsituation", Integer.valueOf(r.request().getParam("id")));
                RabbitmqUtil.sendRPC(r.request().absoluteURI(), user, r.request().headers(), MaterielRouting.MATERIEL_SUBSCRIPTION_SITUATION_DELETE(),
                        object.encode(), (routingKey, body) -> { ResponseUtil.getStatusResponse(r.response(), body); });
            } else {
                ResponseUtil.getResponse(r.response(), HttpResponseStatus.FORBIDDEN.code()).end();
            }
        };
    }

    public Handler<RoutingContext> getByEvent(Vertx vertx) {
        return r -> {
            String user = Authorized.getUser(r.request().headers());
            if(user != null) {
                JsonObject object = new JsonObject();
                // eventId and stationId are each parsed from their own path parameter. If either
                // fails, the exception is thrown before HandlerUtil or sendRPC is reached.
                object.put("eventId", Integer.valueOf(r.request().getParam("eventId")));
                object.put("stationId", Integer.valueOf(r.request().getParam("stationId")));
                // The stationType path parameter is passed through HandlerUtil.getStationType, and
                // its result is stored as given.
                object.put("stationType", HandlerUtil.getStationType(r.request().getParam("stationType")));
                RabbitmqUtil.sendRPC(r.request().absoluteURI(), user, r.request().headers(), MaterielRouting.MATERIEL_SUBSCRIPTION_SITUATION_EVENT_READ(), object.encode(),
                        (routingKey, body) -> { ResponseUtil.getStatusResponse(r.response(), body); });
            } else {
                ResponseUtil.getResponse(r.response(), HttpResponseStatus.FORBIDDEN.code()).end();
            }
        };
    }

    /**
     * Creates the instance on the first call and returns that same object on every later call.
     */
    public static SubscriptionSituationHandler getInstance() {
        if (instance == null) {
            instance = new SubscriptionSituationHandler();
        }
        return instance;
    }

}
