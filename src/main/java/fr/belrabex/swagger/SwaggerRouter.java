package fr.belrabex.swagger;

import io.vertx.core.http.HttpMethod;
import io.vertx.core.json.JsonObject;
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
     * Adds each route to the "paths" of a Swagger 2.0 document, under its full path (the module's
     * prefix, then the route's path with :param written {param}).
     */
    public void describe(String prefix, JsonObject paths) {
        for (String[] route : routes) {
            String path = (prefix + route[1].replaceAll(":(\\w+)", "{$1}")).replaceAll("(.)/$", "$1");
            JsonObject operations = paths.getJsonObject(path, new JsonObject());
            operations.put(route[0].toLowerCase(), new JsonObject()
                    .put("responses", new JsonObject().put("200", new JsonObject().put("description", "the backend's reply"))));
            paths.put(path, operations);
        }
    }
}
