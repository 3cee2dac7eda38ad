package fr.belrabex.swagger;

import io.vertx.core.http.HttpMethod;
import io.vertx.ext.web.Route;
import io.vertx.ext.web.Router;

import java.util.ArrayList;
import java.util.List;

/**
 * Wraps a Vert.x Router and keeps the method and path of each route for the API description.
 */
public class SwaggerRouter {

    private final Router router;
    private final List<String[]> routes = new ArrayList<>();

    public SwaggerRouter(Router router) {
        this.router = router;
    }

    public Route get(String path) {
        return route(HttpMethod.GET, path);
    }

    public Route post(String path) {
        return route(HttpMethod.POST, path);
    }

    public Route put(String path) {
        return route(HttpMethod.PUT, path);
    }

    public Route delete(String path) {
        return route(HttpMethod.DELETE, path);
    }

    private Route route(HttpMethod method, String path) {
        routes.add(new String[]{method.name(), path});
        return router.route(method, path);
    }

    public Router getRouter() {
        return router;
    }

    /**
     * Each route as {method, path}, in the order they were registered.
     */
    public List<String[]> getRoutes() {
        return routes;
    }
}
