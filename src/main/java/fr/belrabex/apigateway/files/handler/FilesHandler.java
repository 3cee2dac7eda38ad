/*
 * Produces one Vert.x handler per files route. Each handler is a lambda that captures the Vertx
 * instance and delegates to a shared helper with a FilesRouting key. Most handlers go through
 * GenericHandler: sendWithUser takes only the context and routing key, while sendBodyWithKeys also
 * takes key-name lists, either one list or three. Only ping bypasses GenericHandler and calls
 * RabbitmqUtil.sendRPC directly. The handlers hold no state; the single field is the instance that
 * getInstance creates on demand.
 */
package fr.belrabex.apigateway.files.handler;

import fr.belrabex.apigateway.GenericHandler;
import fr.belrabex.apigateway.ResponseUtil;
import fr.belrabex.apigateway.rabbitmq.RabbitmqUtil;
import fr.belrabex.rabbitmq.api.constant.FilesRouting;

import io.vertx.core.Handler;
import io.vertx.core.Vertx;
import io.vertx.ext.web.RoutingContext;

import java.util.Arrays;

/**
 * File, picture and document routes. Each one forwards the path params and the JSON body to the
 * files service and writes its reply.
 */
public class FilesHandler {

    /**
     * Stays null until getInstance is first called.
     */
    private static FilesHandler instance;

    /**
     * Builds the handler object on the first call and returns that same object on every later
     * call.
     */
    public static FilesHandler getInstance() {
        if (instance == null) {
            instance = new FilesHandler();
        }
        return instance;
    }

    /**
     * Makes an RPC on the FILES_PING key with an empty string body, forwarding the request's
     * absolute URI, its headers and the fixed label ping-user. The reply callback ignores the
     * routing key it receives and passes only the body to ResponseUtil.getStatusResponse, which
     * writes the response.
     */
    public Handler<RoutingContext> ping(Vertx vertx) {
        return r -> RabbitmqUtil.sendRPC(r.request().absoluteURI(), "ping-user", r.request().headers(), FilesRouting.FILES_PING(), "",
                (routingKey, body) -> ResponseUtil.getStatusResponse(r.response(), body));
    }

    /**
     * sendWithUser gets only the context and the routing key, with no key names; the picto,
     * all-pictures and picture-FTP routes take the same form.
     */
    public Handler<RoutingContext> getLast(Vertx vertx) {
        return r -> GenericHandler.sendWithUser(vertx, r, FilesRouting.FILES_LAST());
    }

    public Handler<RoutingContext> getPicto(Vertx vertx) {
        return r -> GenericHandler.sendWithUser(vertx, r, FilesRouting.FILES_PICTO());
    }

    public Handler<RoutingContext> getAllPicture(Vertx vertx) {
        return r -> GenericHandler.sendWithUser(vertx, r, FilesRouting.FILES_ALL_PICTURE());
    }

    public Handler<RoutingContext> getStationPictures(Vertx vertx) {
        // Uses the three-list overload with code and stationType in the first list and the other
        // two lists empty; getStationDocuments passes exactly the same lists under its own routing
        // key.
        return r -> GenericHandler.sendBodyWithKeys(vertx, r, FilesRouting.FILES_STATION_PICTURES(), Arrays.asList("code", "stationType"), Arrays.asList(), Arrays.asList());
    }

    public Handler<RoutingContext> getPublicPictures(Vertx vertx) {
        return r -> GenericHandler.sendBodyWithKeys(vertx, r, FilesRouting.FILES_PUBLIC_PICTURES(), Arrays.asList("name"), Arrays.asList(), Arrays.asList());
    }

    public Handler<RoutingContext> getProfilePicture(Vertx vertx) {
        return r -> GenericHandler.sendBodyWithKeys(vertx, r, FilesRouting.FILES_PROFILE_PICTURE(), Arrays.asList("name"), Arrays.asList(), Arrays.asList());
    }

    public Handler<RoutingContext> searchFiles(Vertx vertx) {
        // A single empty list names no keys. The upload, delete, read, update and system routes
        // below all take this same form and differ only in their routing key.
        return r -> GenericHandler.sendBodyWithKeys(vertx, r, FilesRouting.FILES_SEARCH_FILES(), Arrays.asList());
    }

    public Handler<RoutingContext> getAllOperationDocuments(Vertx vertx) {
        // Names idStation as its only key; getOperationDocuments passes that same key followed by
        // idOperation.
        return r -> GenericHandler.sendBodyWithKeys(vertx, r, FilesRouting.FILES_ALL_OPERATION_DOCUMENTS(), Arrays.asList("idStation"));
    }

    public Handler<RoutingContext> getOperationDocuments(Vertx vertx) {
        return r -> GenericHandler.sendBodyWithKeys(vertx, r, FilesRouting.FILES_OPERATION_DOCUMENTS(), Arrays.asList("idStation", "idOperation"));
    }

    public Handler<RoutingContext> getStationDocuments(Vertx vertx) {
        return r -> GenericHandler.sendBodyWithKeys(vertx, r, FilesRouting.FILES_STATION_DOCUMENTS(), Arrays.asList("code", "stationType"), Arrays.asList(), Arrays.asList());
    }

    public Handler<RoutingContext> getPictureFtp(Vertx vertx) {
        return r -> GenericHandler.sendWithUser(vertx, r, FilesRouting.FILES_PICTURE_FTP());
    }

    public Handler<RoutingContext> getModelsFtp(Vertx vertx) {
        // Names only stationType, the key it shares with the station routes above that also list
        // code.
        return r -> GenericHandler.sendBodyWithKeys(vertx, r, FilesRouting.FILES_MODELS_FTP(), Arrays.asList("stationType"), Arrays.asList(), Arrays.asList());
    }

    public Handler<RoutingContext> getAllProfilePictures(Vertx vertx) {
        return r -> GenericHandler.sendBodyWithKeys(vertx, r, FilesRouting.FILES_ALL_PROFILE_PICTURES(), Arrays.asList());
    }

    public Handler<RoutingContext> uploadPictureFtp(Vertx vertx) {
        return r -> GenericHandler.sendBodyWithKeys(vertx, r, FilesRouting.FILES_UPLOAD_PICTURE_FTP(), Arrays.asList());
    }

    public Handler<RoutingContext> uploadPicturePublicFtp(Vertx vertx) {
        return r -> GenericHandler.sendBodyWithKeys(vertx, r, FilesRouting.FILES_UPLOAD_PICTURE_PUBLIC_FTP(), Arrays.asList());
    }

    public Handler<RoutingContext> uploadProfilePictureFtp(Vertx vertx) {
        return r -> GenericHandler.sendBodyWithKeys(vertx, r, FilesRouting.FILES_UPLOAD_PROFILE_PICTURE_FTP(), Arrays.asList());
    }

    public Handler<RoutingContext> uploadModelsFtp(Vertx vertx) {
        return r -> GenericHandler.sendBodyWithKeys(vertx, r, FilesRouting.FILES_UPLOAD_MODELS_FTP(), Arrays.asList());
    }

    public Handler<RoutingContext> uploadDocumentFtp(Vertx vertx) {
        return r -> GenericHandler.sendBodyWithKeys(vertx, r, FilesRouting.FILES_UPLOAD_DOCUMENT_FTP(), Arrays.asList());
    }

    public Handler<RoutingContext> uploadCartoFtp(Vertx vertx) {
        return r -> GenericHandler.sendBodyWithKeys(vertx, r, FilesRouting.FILES_UPLOAD_CARTO_FTP(), Arrays.asList());
    }

    public Handler<RoutingContext> uploadDocument(Vertx vertx) {
        return r -> GenericHandler.sendBodyWithKeys(vertx, r, FilesRouting.FILES_UPLOAD_DOCUMENT(), Arrays.asList());
    }

    public Handler<RoutingContext> deleteDocument(Vertx vertx) {
        return r -> GenericHandler.sendBodyWithKeys(vertx, r, FilesRouting.FILES_DELETE_DOCUMENT(), Arrays.asList());
    }

    public Handler<RoutingContext> uploadFtp(Vertx vertx) {
        return r -> GenericHandler.sendBodyWithKeys(vertx, r, FilesRouting.FILES_UPLOAD_FTP(), Arrays.asList());
    }

    public Handler<RoutingContext> readFtp(Vertx vertx) {
        return r -> GenericHandler.sendBodyWithKeys(vertx, r, FilesRouting.FILES_READ_FTP(), Arrays.asList());
    }

    public Handler<RoutingContext> updateFileFtp(Vertx vertx) {
        return r -> GenericHandler.sendBodyWithKeys(vertx, r, FilesRouting.FILES_UPDATE_FILE_FTP(), Arrays.asList());
    }

    public Handler<RoutingContext> getCompressPictureUrl(Vertx vertx) {
        // Here the second list is not empty: it carries tx, while name stays in the first list.
        // getCompressPicture passes the same three lists under its own routing key.
        return r -> GenericHandler.sendBodyWithKeys(vertx, r, FilesRouting.FILES_COMPRESS_PICTURE_URL(), Arrays.asList("name"), Arrays.asList("tx"), Arrays.asList());
    }

    public Handler<RoutingContext> getCompressPicture(Vertx vertx) {
        return r -> GenericHandler.sendBodyWithKeys(vertx, r, FilesRouting.FILES_COMPRESS_PICTURE(), Arrays.asList("name"), Arrays.asList("tx"), Arrays.asList());
    }

    public Handler<RoutingContext> postCompressPicture(Vertx vertx) {
        // The POST variant keeps tx in the second list but leaves the first list empty, so no name
        // key is listed.
        return r -> GenericHandler.sendBodyWithKeys(vertx, r, FilesRouting.FILES_POST_COMPRESS_PICTURE(), Arrays.asList(), Arrays.asList("tx"), Arrays.asList());
    }

    public Handler<RoutingContext> getFileComponentTree(Vertx vertx) {
        return r -> GenericHandler.sendBodyWithKeys(vertx, r, FilesRouting.FILES_FILE_COMPONENT_TREE(), Arrays.asList());
    }

    public Handler<RoutingContext> systemCreateDir(Vertx vertx) {
        return r -> GenericHandler.sendBodyWithKeys(vertx, r, FilesRouting.FILES_SYSTEM_CREATE_DIR(), Arrays.asList());
    }

    public Handler<RoutingContext> systemDeleteFile(Vertx vertx) {
        // The system create, delete and upload handlers are identical apart from their routing
        // key.
        return r -> GenericHandler.sendBodyWithKeys(vertx, r, FilesRouting.FILES_SYSTEM_DELETE_FILE(), Arrays.asList());
    }

    public Handler<RoutingContext> systemDeleteDir(Vertx vertx) {
        return r -> GenericHandler.sendBodyWithKeys(vertx, r, FilesRouting.FILES_SYSTEM_DELETE_DIR(), Arrays.asList());
    }

    public Handler<RoutingContext> systemUploadFile(Vertx vertx) {
        return r -> GenericHandler.sendBodyWithKeys(vertx, r, FilesRouting.FILES_SYSTEM_UPLOAD_FILE(), Arrays.asList());
    }
}
