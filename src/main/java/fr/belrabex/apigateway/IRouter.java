package fr.belrabex.apigateway;

import fr.belrabex.swagger.SwaggerRouter;

import io.vertx.core.Vertx;
import io.vertx.ext.web.Router;

/**
 * One module of the gateway: its routes, mounted by the start class under getRoute().
 */
public abstract class IRouter {

    protected Vertx vertx;

    public IRouter(Vertx vertx) {
        this.vertx = vertx;
    }

    protected abstract void implementRoutes(SwaggerRouter router);

    public abstract String getRoute();

    /**
     * Builds the module's Vert.x Router, wrapped with the method and path of each of its routes.
     */
    public SwaggerRouter createRouter() {
        SwaggerRouter router = new SwaggerRouter(Router.router(vertx));
        implementRoutes(router);
        return router;
    }
}
