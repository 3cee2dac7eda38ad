/*
 * Supplies Vert.x handlers for listing model files and for model-based exports. Each handler is a
 * lambda that passes the request and a FilesRouting key to GenericHandler. Listing all model files
 * uses sendWithUser with no key names. Listing by type names stationType in the three-list form.
 * The three exports each pass an empty single list.
 */
package fr.belrabex.apigateway.files.handler;

import fr.belrabex.apigateway.GenericHandler;
import fr.belrabex.rabbitmq.api.constant.FilesRouting;

import io.vertx.core.Handler;
import io.vertx.core.Vertx;
import io.vertx.ext.web.RoutingContext;

import java.util.Arrays;

/**
 * Environment model files and model-based exports, mounted under /export.
 */
public class ModelFileHandler {

    private static ModelFileHandler instance;

    /**
     * Builds the object on the first call and returns that same object afterwards.
     */
    public static ModelFileHandler getInstance() {
        if (instance == null) {
            instance = new ModelFileHandler();
        }
        return instance;
    }

    public Handler<RoutingContext> getModelFiles(Vertx vertx) {
        return r -> GenericHandler.sendWithUser(vertx, r, FilesRouting.FILES_MODEL_FILES());
    }

    public Handler<RoutingContext> getModelFilesByType(Vertx vertx) {
        return r -> GenericHandler.sendBodyWithKeys(vertx, r, FilesRouting.FILES_MODEL_FILES_BY_TYPE(), Arrays.asList("stationType"), Arrays.asList(), Arrays.asList());
    }

    public Handler<RoutingContext> getModelExport(Vertx vertx) {
        return r -> GenericHandler.sendBodyWithKeys(vertx, r, FilesRouting.FILES_MODEL_EXPORT(), Arrays.asList());
    }

    public Handler<RoutingContext> getModelResearchExport(Vertx vertx) {
        return r -> GenericHandler.sendBodyWithKeys(vertx, r, FilesRouting.FILES_MODEL_RESEARCH_EXPORT(), Arrays.asList());
    }

    public Handler<RoutingContext> exportQualitySearchCSV(Vertx vertx) {
        return r -> GenericHandler.sendBodyWithKeys(vertx, r, FilesRouting.FILES_EXPORT_QUALITY_SEARCH_CSV(), Arrays.asList());
    }
}
