/*
 * Registers the environmental-condition search on a SwaggerRouter and reports
 * /environmentalCondition as its route, with a single POST route on its root.
 */
package fr.belrabex.apigateway.environmentalCondition;

import fr.belrabex.apigateway.IRouter;
import fr.belrabex.apigateway.environmentalCondition.handler.EnvironmentalConditionHandler;
import fr.belrabex.swagger.SwaggerRouter;

import io.vertx.core.Vertx;

public class EnvironmentalConditionRouter extends IRouter {

    public EnvironmentalConditionRouter(Vertx vertx) {
        super(vertx);
    }

    @Override
    protected void implementRoutes(SwaggerRouter router) {
        // search runs once here while routes are built; the lambda it returns serves every
        // request.
        router.post("/")
            .handler(EnvironmentalConditionHandler.getInstance().search(vertx));
    }

    @Override
    public String getRoute() {
        return "/environmentalCondition";
    }
}
