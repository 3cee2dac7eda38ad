/*
 * Starts the HTTP gateway. One root router reads each request's body and then hands the request to
 * the sub-router of the module whose prefix fits it. It also serves a Swagger 2.0 document built
 * from the routes that each module describes while it is mounted. Everything is wired once, before
 * listen, so the routes and the document stay fixed while the server runs.
 */
package fr.belrabex.apigateway;

import com.typesafe.config.ConfigFactory;
import fr.belrabex.apigateway.agri.AgriRouter;
import fr.belrabex.apigateway.cms.CmsRouter;
import fr.belrabex.apigateway.distributionUnit.model.DistributionUnit;
import fr.belrabex.apigateway.environmentalCondition.EnvironmentalConditionRouter;
import fr.belrabex.apigateway.export.ExportRouter;
import fr.belrabex.apigateway.files.FilesRouter;
import fr.belrabex.apigateway.hydrologicalStation.HydrologicalStationRouter;
import fr.belrabex.apigateway.installation.InstallationRouter;
import fr.belrabex.apigateway.materiel.MaterielRouter;
import fr.belrabex.apigateway.piezometer.PiezometerRouter;
import fr.belrabex.apigateway.qualitometer.QualitometerRouter;
import fr.belrabex.apigateway.user.UserRouter;
import fr.belrabex.swagger.SwaggerRouter;

import io.vertx.core.Future;
import io.vertx.core.Vertx;
import io.vertx.core.http.HttpServer;
import io.vertx.core.json.JsonObject;
import io.vertx.ext.web.Router;
import io.vertx.ext.web.handler.BodyHandler;

import java.util.Arrays;
import java.util.List;

/**
 * The start: mounts every module's router under its route and listens on http.port.
 */
public class ApiGateway {

    public static void main(String[] args) {
        // Uses a fresh Vertx instance and reports only success. actualPort gives the port actually
        // bound, which differs from the configured one when that value is 0.
        start(Vertx.vertx()).onSuccess(server -> System.out.println("API gateway listening on port " + server.actualPort()));
    }

    public static Future<HttpServer> start(Vertx vertx) {
        Router router = Router.router(vertx);
        List<IRouter> modules = Arrays.asList(
                new EnvironmentalConditionRouter(vertx),
                new ExportRouter(vertx),
                new FilesRouter(vertx),
                new AgriRouter(vertx),
                new MaterielRouter(vertx),
                new HydrologicalStationRouter(vertx),
                new QualitometerRouter(vertx),
                new InstallationRouter(vertx),
                new PiezometerRouter(vertx),
                new UserRouter(vertx),
                new CmsRouter(vertx));
        // Registered before any module is mounted, so it runs first on every path and module
        // handlers can read the body.
        router.route().handler(BodyHandler.create());
        JsonObject paths = new JsonObject();
        // Modules are mounted in list order, and Vert.x tries routes in that order, so an earlier
        // module whose prefix also fits a path gets that path first.
        for (IRouter module : modules) {
            SwaggerRouter moduleRouter = module.createRouter();
            // Without the slash before *, the module's root path "/" also answers without one.
            router.route(module.getRoute() + "*").subRouter(moduleRouter.getRouter());
            // Each module adds its own paths, under its prefix, to the shared paths object that
            // the Swagger document publishes.
            moduleRouter.describe(module.getRoute(), paths);
        }
        // Built after the loop so that paths holds every module's routes. It is built once but
        // encoded again on each request to /swagger.json.
        JsonObject swagger = new JsonObject()
                .put("swagger", "2.0")
                .put("info", new JsonObject().put("title", "API gateway").put("version", "1.0"))
                .put("paths", paths)
                .put("definitions", new JsonObject().put("DistributionUnit", new DistributionUnit().toSwagger()));
        router.get("/swagger.json").handler(context -> ResponseUtil.getResponse(context.response()).end(swagger.encode()));

        // Reads http.port through Typesafe Config. A missing key throws here, so the server is
        // never created.
        int port = ConfigFactory.load().getInt("http.port");
        return vertx.createHttpServer().requestHandler(router).listen(port);
    }
}
