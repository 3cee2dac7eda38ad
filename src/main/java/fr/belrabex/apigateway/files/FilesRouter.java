/*
 * Registers the file and picture endpoints on a SwaggerRouter and reports /files as its route, all
 * served by handler factories of the shared FilesHandler instance. Each factory runs once while
 * routes are built, with the shared Vertx, and its returned handler serves every matching request.
 * Routes mix GET, POST, PUT and DELETE, and several share a prefix, so path shape and registration
 * order decide which handler a request reaches.
 */
package fr.belrabex.apigateway.files;

import fr.belrabex.apigateway.IRouter;
import fr.belrabex.apigateway.files.handler.FilesHandler;
import fr.belrabex.swagger.SwaggerRouter;

import io.vertx.core.Vertx;

public class FilesRouter extends IRouter {

    public FilesRouter(Vertx vertx) {
        super(vertx);
    }

    @Override
    protected void implementRoutes(SwaggerRouter router) {
        router.get("/ping").handler(FilesHandler.getInstance().ping(vertx));
        router.get("/last").handler(FilesHandler.getInstance().getLast(vertx));
        router.get("/picto").handler(FilesHandler.getInstance().getPicto(vertx));
        // The literal /picture/piezometer has two segments, while /picture/:code/:stationType has
        // three, so the two never match the same path.
        router.get("/picture/piezometer").handler(FilesHandler.getInstance().getAllPicture(vertx));
        router.get("/picture/:code/:stationType").handler(FilesHandler.getInstance().getStationPictures(vertx));
        router.get("/publicPicture/:name").handler(FilesHandler.getInstance().getPublicPictures(vertx));
        // GET /profilePicture/:name goes to getProfilePicture, while the POST /profilePicture
        // route below goes to getAllProfilePictures.
        router.get("/profilePicture/:name").handler(FilesHandler.getInstance().getProfilePicture(vertx));
        router.post("/search").handler(FilesHandler.getInstance().searchFiles(vertx));
        // Both this route and /document/:code/:stationType match /document/<value>/operation; this
        // one is registered first, so if the router keeps registration order a station type
        // literally named operation lands here.
        router.get("/document/:idStation/operation").handler(FilesHandler.getInstance().getAllOperationDocuments(vertx));
        router.get("/document/:idStation/operation/:idOperation").handler(FilesHandler.getInstance().getOperationDocuments(vertx));
        router.get("/document/:code/:stationType").handler(FilesHandler.getInstance().getStationDocuments(vertx));
        router.get("/pictureftp").handler(FilesHandler.getInstance().getPictureFtp(vertx));
        router.get("/modelsftp/:stationType").handler(FilesHandler.getInstance().getModelsFtp(vertx));
        router.post("/profilePicture").handler(FilesHandler.getInstance().getAllProfilePictures(vertx));
        router.post("/uploadPictureFtp").handler(FilesHandler.getInstance().uploadPictureFtp(vertx));
        router.post("/uploadPicturePublicFtp").handler(FilesHandler.getInstance().uploadPicturePublicFtp(vertx));
        router.post("/uploadProfilePictureFtp").handler(FilesHandler.getInstance().uploadProfilePictureFtp(vertx));
        router.post("/uploadModelsFtp").handler(FilesHandler.getInstance().uploadModelsFtp(vertx));
        router.post("/uploadDocumentFtp").handler(FilesHandler.getInstance().uploadDocumentFtp(vertx));
        router.post("/uploadCartoFtp").handler(FilesHandler.getInstance().uploadCartoFtp(vertx));
        router.post("/upload").handler(FilesHandler.getInstance().uploadDocument(vertx));
        router.post("/delete").handler(FilesHandler.getInstance().deleteDocument(vertx));
        router.post("/uploadFtp").handler(FilesHandler.getInstance().uploadFtp(vertx));
        router.post("/readFTP").handler(FilesHandler.getInstance().readFtp(vertx));
        // The only PUT route, going to updateFileFtp.
        router.put("/updateFileFtp").handler(FilesHandler.getInstance().updateFileFtp(vertx));
        // Both compression GETs take :name and :tx around a literal taux segment; the Url variant
        // goes to a separate handler from the plain one.
        router.get("/compressPictureUrl/:name/taux/:tx").handler(FilesHandler.getInstance().getCompressPictureUrl(vertx));
        router.get("/compressPicture/:name/taux/:tx").handler(FilesHandler.getInstance().getCompressPicture(vertx));
        router.post("/compressPicture/:tx").handler(FilesHandler.getInstance().postCompressPicture(vertx));
        router.post("/system/fileTree").handler(FilesHandler.getInstance().getFileComponentTree(vertx));
        router.post("/system/createDir").handler(FilesHandler.getInstance().systemCreateDir(vertx));
        // Deletions under /system use the DELETE verb, while the other /system routes use POST.
        router.delete("/system/deleteFile").handler(FilesHandler.getInstance().systemDeleteFile(vertx));
        router.delete("/system/deleteDir").handler(FilesHandler.getInstance().systemDeleteDir(vertx));
        router.post("/system/uploadFile").handler(FilesHandler.getInstance().systemUploadFile(vertx));
    }

    @Override
    public String getRoute() {
        return "/files";
    }
}
