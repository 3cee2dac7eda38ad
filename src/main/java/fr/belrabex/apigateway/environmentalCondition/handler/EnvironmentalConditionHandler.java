/*
 * Turns an authorized POST body into a RabbitMQ RPC call and relays the reply to the HTTP client,
 * through one lazily created shared handler instance.
 */
package fr.belrabex.apigateway.environmentalCondition.handler;

import fr.belrabex.apigateway.ResponseUtil;
import fr.belrabex.apigateway.rabbitmq.RabbitmqUtil;
import fr.belrabex.apigateway.security.Authorized;
import fr.belrabex.rabbitmq.api.constant.QualityRouting;

import io.vertx.core.Handler;
import io.vertx.core.Vertx;
import io.vertx.core.json.JsonObject;
import io.vertx.ext.web.RoutingContext;

public class EnvironmentalConditionHandler {

    private static EnvironmentalConditionHandler instance;

    public static EnvironmentalConditionHandler getInstance() {
        if (instance == null) {
            instance = new EnvironmentalConditionHandler();
        }
        return instance;
    }

    public Handler<RoutingContext> search(Vertx vertx) {
        return r -> {
            String user = Authorized.getUser(r.request().headers());
            // A null user from the headers ends the request with status 403, and no RPC is sent.
            if (user != null) {
                JsonObject object = r.getBodyAsJson();
                // The JSON body is re-encoded as the RPC payload; the reply callback ignores the
                // routing key and writes the reply body through getStatusResponse.
                RabbitmqUtil.sendRPC(r.request().absoluteURI(), user, r.request().headers(), QualityRouting.ENVIRONMENTAL_CONDITION_ALL_READ(), object.encode(),
                        (routingKey, body) -> ResponseUtil.getStatusResponse(r.response(), body));
            } else {
                ResponseUtil.getResponse(r.response(), 403).end();
            }
        };
    }
}
