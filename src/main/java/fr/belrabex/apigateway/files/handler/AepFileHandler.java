/*
 * Builds the Vert.x handler for the AEP export. getAepExport returns a lambda that passes each
 * request to GenericHandler.sendBodyWithKeys with the AEP export routing key and an empty key
 * list.
 */
package fr.belrabex.apigateway.files.handler;

import fr.belrabex.apigateway.GenericHandler;
import fr.belrabex.rabbitmq.api.constant.FilesRouting;

import io.vertx.core.Handler;
import io.vertx.core.Vertx;
import io.vertx.ext.web.RoutingContext;

import java.util.Arrays;

/**
 * AEP export, mounted under /export.
 */
public class AepFileHandler {

    private static AepFileHandler instance;

    /**
     * The handler object is created on the first call, and every later call returns that same
     * object.
     */
    public static AepFileHandler getInstance() {
        if (instance == null) {
            instance = new AepFileHandler();
        }
        return instance;
    }

    public Handler<RoutingContext> getAepExport(Vertx vertx) {
        return r -> GenericHandler.sendBodyWithKeys(vertx, r, FilesRouting.FILES_AEP_EXPORT(), Arrays.asList());
    }
}
