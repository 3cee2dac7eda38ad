/*
 * Registers the CMS module's routes for the gateway to mount under /cms. Each route is bound to a
 * handler built once, at registration, by the shared CmsHandler instance. Vert.x tries the routes
 * in the order written and passes each :name segment as a path param. That order matters here
 * because the catch-all /:id routes share the root with many one-segment literal paths.
 */
package fr.belrabex.apigateway.cms;

import fr.belrabex.apigateway.IRouter;
import fr.belrabex.apigateway.cms.handler.CmsHandler;
import fr.belrabex.swagger.SwaggerRouter;

import io.vertx.core.Vertx;

public class CmsRouter extends IRouter {

    public CmsRouter(Vertx vertx) {
        super(vertx);
    }

    /**
     * Called once by the base class's createRouter on a fresh Vert.x Router.
     */
    @Override
    protected void implementRoutes(SwaggerRouter router) {
        // Paths are relative to the /cms prefix returned by getRoute.
        router.get("/ping").handler(CmsHandler.getInstance().ping(vertx));
        router.post("/sms/test").handler(CmsHandler.getInstance().testSms(vertx));
        // The lists read the language from the Lang header (fr-FR when absent), not from the path.
        router.get("/").handler(CmsHandler.getInstance().getAll(vertx));
        router.get("/withoutWP").handler(CmsHandler.getInstance().getAllWithoutWP(vertx));
        // GET lists and POST creates on the same root path.
        router.post("/").handler(CmsHandler.getInstance().postCms(vertx));
        // Two path params, id then lang. This route and the other multi-segment paths are never
        // taken by the one-segment /:id routes at the end, whatever their order.
        router.get("/lang/:id/:lang").handler(CmsHandler.getInstance().getByLang(vertx));
        router.post("/facebook/:id").handler(CmsHandler.getInstance().facebookPostCms(vertx));
        router.post("/mail/:id").handler(CmsHandler.getInstance().mailPostCms(vertx));
        router.post("/send/:id").handler(CmsHandler.getInstance().sendCMS(vertx));
        router.post("/duplicate/:id").handler(CmsHandler.getInstance().duplicateCMS(vertx));
        router.post("/regenerate").handler(CmsHandler.getInstance().regenerateCms(vertx));
        router.get("/categories").handler(CmsHandler.getInstance().getAllCategory(vertx));
        // /categories carries GET, POST, PUT and DELETE. Its PUT and DELETE are why the /:id
        // routes must stay last, since those routes have PUT and DELETE too. POST-only literals
        // such as /regenerate would not collide with them.
        router.post("/categories").handler(CmsHandler.getInstance().postCmsCategory(vertx));
        router.put("/categories").handler(CmsHandler.getInstance().putCmsCategory(vertx));
        router.delete("/categories").handler(CmsHandler.getInstance().deleteCmsCategory(vertx));
        router.get("/categories/:id").handler(CmsHandler.getInstance().getCmsCategory(vertx));
        // The param here is named idCategory, not id.
        router.get("/categories/:idCategory/cms").handler(CmsHandler.getInstance().getByCategory(vertx));
        router.get("/scheduler").handler(CmsHandler.getInstance().getAllCmsScheduler(vertx));
        router.get("/scheduler/:id").handler(CmsHandler.getInstance().getCmsScheduler(vertx));
        router.get("/scheduler/:id/last").handler(CmsHandler.getInstance().getLastCmsScheduler(vertx));
        // The bookmark read takes a JSON body, so it is a POST search.
        router.post("/bookmarks/search").handler(CmsHandler.getInstance().getAllCmsBookmark(vertx));
        router.post("/bookmarks").handler(CmsHandler.getInstance().postCmsBookmark(vertx));
        // DELETE /bookmarks would also be taken by DELETE /:id if that route came first.
        router.delete("/bookmarks").handler(CmsHandler.getInstance().deleteCmsBookmark(vertx));
        router.get("/model").handler(CmsHandler.getInstance().getAllCMSModel(vertx));
        router.post("/model").handler(CmsHandler.getInstance().createCMSModel(vertx));
        router.put("/model").handler(CmsHandler.getInstance().updateCMSModel(vertx));
        router.post("/model/stations").handler(CmsHandler.getInstance().createCMSModelStations(vertx));
        // The stations, obstacles and tideGauges PUTs and POSTs do not clash with /model/:id,
        // which has only GET and DELETE. A PUT /model/:id added before them would catch
        // /model/stations.
        router.put("/model/stations").handler(CmsHandler.getInstance().updateCMSModelStations(vertx));
        router.post("/model/obstacles").handler(CmsHandler.getInstance().createCMSModelObstacles(vertx));
        router.put("/model/obstacles").handler(CmsHandler.getInstance().updateCMSModelObstacles(vertx));
        router.post("/model/tideGauges").handler(CmsHandler.getInstance().createCMSModelTideGauges(vertx));
        router.put("/model/tideGauges").handler(CmsHandler.getInstance().updateCMSModelTideGauges(vertx));
        router.get("/model/:id").handler(CmsHandler.getInstance().getCMSModel(vertx));
        router.delete("/model/:id").handler(CmsHandler.getInstance().deleteCMSModel(vertx));
        router.get("/model/:id/json").handler(CmsHandler.getInstance().getJSONCMSModel(vertx));
        router.get("/model/:id/stations").handler(CmsHandler.getInstance().getCMSModelStations(vertx));
        router.get("/model/:id/obstacles").handler(CmsHandler.getInstance().getCMSModelObstacles(vertx));
        router.get("/model/:id/tideGauges").handler(CmsHandler.getInstance().getCMSModelTideGauges(vertx));
        router.post("/model/:id/play").handler(CmsHandler.getInstance().playCMSModel(vertx));
        router.post("/model/:id/send").handler(CmsHandler.getInstance().sendCmsByModel(vertx));
        // The station, obstacle and tide-gauge reads take a cms id, sent to the backend as id.
        router.get("/stations/:cmsId").handler(CmsHandler.getInstance().getCmsStations(vertx));
        router.put("/stations").handler(CmsHandler.getInstance().updateCmsStations(vertx));
        router.get("/obstacles/:cmsId").handler(CmsHandler.getInstance().getCmsObstacles(vertx));
        router.put("/obstacles").handler(CmsHandler.getInstance().updateCmsObstacles(vertx));
        router.get("/tideGauges/:cmsId").handler(CmsHandler.getInstance().getCmsTideGauges(vertx));
        router.put("/tideGauges").handler(CmsHandler.getInstance().updateCmsTideGauges(vertx));
        router.get("/followers/:id").handler(CmsHandler.getInstance().getCMSFollowers(vertx));
        // POST and DELETE on the same two-param path add or remove one follower.
        router.post("/followers/:id/:login").handler(CmsHandler.getInstance().addCMSFollower(vertx));
        router.delete("/followers/:id/:login").handler(CmsHandler.getInstance().deleteCMSFollower(vertx));
        router.get("/messages/:id").handler(CmsHandler.getInstance().getCMSMessages(vertx));
        router.post("/messages").handler(CmsHandler.getInstance().addCMSMessage(vertx));
        // A three-segment path, so it is safe from both /messages/:id and the root /:id routes.
        router.put("/messages/:id/archive").handler(CmsHandler.getInstance().archiveCMSMessage(vertx));
        router.get("/descriptions/:cmsId").handler(CmsHandler.getInstance().getAllDescriptionsByCmsId(vertx));
        router.post("/descriptions").handler(CmsHandler.getInstance().addCmsDescriptions(vertx));
        router.delete("/descriptions").handler(CmsHandler.getInstance().deleteCmsDescriptions(vertx));
        // Keep these last: /:id would also take /ping, /withoutWP, /categories and the other
        // one-segment literal paths above.
        router.get("/:id").handler(CmsHandler.getInstance().get(vertx));
        router.put("/:id").handler(CmsHandler.getInstance().putCms(vertx));
        router.delete("/:id").handler(CmsHandler.getInstance().deleteCms(vertx));
    }

    /**
     * The prefix the gateway mounts this router under and uses for the Swagger paths.
     */
    @Override
    public String getRoute() {
        return "/cms";
    }
}
