/*
 * Binds each HTTP method and path under /user to a handler built, at registration time, by a
 * factory method of the UserHandler singleton with the inherited vertx. The paths cover the
 * caller's own resources, per-user resources addressed by a :login segment, the SIE'AU parameters,
 * statistics, views and mobile notifications. Two factories, getHabilitations and
 * getObservatoryHabilitations, are each bound to two paths: one with :login and one without.
 */
package fr.belrabex.apigateway.user;

import fr.belrabex.apigateway.IRouter;
import fr.belrabex.apigateway.user.handler.UserHandler;
import fr.belrabex.swagger.SwaggerRouter;

import io.vertx.core.Vertx;

public class UserRouter extends IRouter {

    public UserRouter(Vertx vertx) {
        super(vertx);
    }

    /**
     * Each factory is called once for each path it is bound to, so a factory bound to two paths is
     * called twice.
     */
    @Override
    protected void implementRoutes(SwaggerRouter router) {
        // Paths are relative to the /user prefix returned by getRoute.
        router.get("/ping").handler(UserHandler.getInstance().ping(vertx));
        // Gated by the aquaparc token instead of a user's token.
        router.get("/playEvolution").handler(UserHandler.getInstance().getPlayEvolution(vertx));
        // PUT and DELETE take the id from the path, while GET /playEvolution above takes no id.
        router.put("/playEvolution/:id").handler(UserHandler.getInstance().updatePlayEvolution(vertx));
        router.delete("/playEvolution/:id").handler(UserHandler.getInstance().deletePlayEvolution(vertx));
        router.get("/").handler(UserHandler.getInstance().getAll(vertx));
        router.post("/").handler(UserHandler.getInstance().create(vertx));
        router.put("/").handler(UserHandler.getInstance().put(vertx));
        router.post("/duplicate/:login").handler(UserHandler.getInstance().duplicate(vertx));
        router.get("/light").handler(UserHandler.getInstance().getAllLight(vertx));
        router.get("/applicative").handler(UserHandler.getInstance().getApplicativeUsers(vertx));
        router.get("/bookmarks").handler(UserHandler.getInstance().getBookmarks(vertx));
        router.post("/bookmarks").handler(UserHandler.getInstance().postBookmark(vertx));
        router.delete("/bookmarks").handler(UserHandler.getInstance().deleteBookmark(vertx));
        router.get("/layers").handler(UserHandler.getInstance().getLayers(vertx));
        // The handler reads no login param: it keys the layers by the caller, like /layers.
        router.get("/layers/login").handler(UserHandler.getInstance().getLayersByLogin(vertx));
        router.put("/themes").handler(UserHandler.getInstance().assignThemes(vertx));
        router.get("/parameters").handler(UserHandler.getInstance().getParameters(vertx));
        router.post("/parameters").handler(UserHandler.getInstance().postParameter(vertx));
        router.put("/parameters").handler(UserHandler.getInstance().putParameter(vertx));
        router.delete("/parameters").handler(UserHandler.getInstance().deleteParameter(vertx));
        // These two-segment routes never meet POST, PUT or DELETE /parameters, which have one
        // segment.
        router.get("/parameters/:login").handler(UserHandler.getInstance().getParametersByLogin(vertx));
        router.put("/parameters/:login").handler(UserHandler.getInstance().updateParameters(vertx));
        router.get("/filters").handler(UserHandler.getInstance().getFilters(vertx));
        router.post("/filters").handler(UserHandler.getInstance().createFilter(vertx));
        router.put("/filters").handler(UserHandler.getInstance().updateFilter(vertx));
        router.delete("/filters").handler(UserHandler.getInstance().deleteFilter(vertx));
        router.post("/filters/execute").handler(UserHandler.getInstance().executeFilter(vertx));
        router.post("/filters/execute/tmp").handler(UserHandler.getInstance().executeTmpFilter(vertx));
        router.post("/filters/params").handler(UserHandler.getInstance().getFilterParamList(vertx));
        // This route has two path params before the literal users: /filters/WEB/12/users gives
        // module "WEB" and code "12". Here the module comes from the path, not from the module
        // header.
        router.get("/filters/:module/:code/users").handler(UserHandler.getInstance().getAllUsersOfFilter(vertx));
        router.get("/applications/habilitations").handler(UserHandler.getInstance().getApplicationHabilitations(vertx));
        // Registered with and without login: without it, the caller's own habilitations are read.
        router.get("/habilitations").handler(UserHandler.getInstance().getHabilitations(vertx));
        router.get("/habilitations/:login").handler(UserHandler.getInstance().getHabilitations(vertx));
        router.put("/habilitations/:login").handler(UserHandler.getInstance().updateHabilitations(vertx));
        router.get("/observatory/habilitations").handler(UserHandler.getInstance().getObservatoryHabilitations(vertx));
        // These two routes follow the same pairing, with and without :login, as the habilitation
        // routes above.
        router.get("/observatory/habilitations/:login").handler(UserHandler.getInstance().getObservatoryHabilitations(vertx));
        router.post("/mobile/device").handler(UserHandler.getInstance().setNewDevice(vertx));
        router.post("/mobile/notifications").handler(UserHandler.getInstance().sendNotif(vertx));
        router.get("/mobile/notifications").handler(UserHandler.getInstance().getAllMobileNotifications(vertx));
        router.put("/password").handler(UserHandler.getInstance().changePassword(vertx));
        router.put("/password/:login").handler(UserHandler.getInstance().updatePassword(vertx));
        // The SIE'AU parameter reads need no token.
        router.get("/sieau/parameters").handler(UserHandler.getInstance().getAllSieauParameters(vertx));
        router.put("/sieau/parameters").handler(UserHandler.getInstance().updateSieauParameters(vertx));
        router.get("/sieau/parameters/:parameter").handler(UserHandler.getInstance().getSieauParameter(vertx));
        router.put("/sieau/parameters/:parameter").handler(UserHandler.getInstance().updateSieauParameter(vertx));
        // Each statistics family has a path without :login and a path with it, and the two are
        // bound to different handlers: getAll... and get....
        router.get("/statistics/user").handler(UserHandler.getInstance().getAllStatistics(vertx));
        router.get("/statistics/user/:login").handler(UserHandler.getInstance().getStatistics(vertx));
        router.get("/statistics/station").handler(UserHandler.getInstance().getAllStationStatistics(vertx));
        router.get("/statistics/station/:login").handler(UserHandler.getInstance().getStationStatistics(vertx));
        router.get("/statistics/usage").handler(UserHandler.getInstance().getAllUsageStatistics(vertx));
        router.get("/statistics/usage/:login").handler(UserHandler.getInstance().getUsageStatistics(vertx));
        router.get("/statistics/cms").handler(UserHandler.getInstance().getAllCmsStatistics(vertx));
        router.get("/statistics/cms/:login").handler(UserHandler.getInstance().getCmsStatistics(vertx));
        router.get("/keyfigures/:login").handler(UserHandler.getInstance().getKeyFigures(vertx));
        router.get("/cgu/:login").handler(UserHandler.getInstance().getCGUDate(vertx));
        router.get("/stations/:login").handler(UserHandler.getInstance().getStations(vertx));
        router.put("/stations/:login").handler(UserHandler.getInstance().updateUserStation(vertx));
        router.get("/allowSites/:login").handler(UserHandler.getInstance().checkAllowSites(vertx));
        // The module is read from the module header, not from the path.
        router.get("/rights/:stationType/:code").handler(UserHandler.getInstance().userHasStationRights(vertx));
        router.get("/views").handler(UserHandler.getInstance().getUserViews(vertx));
        // A PUT here reaches the postUserViews handler, so clients must send PUT, whatever the
        // handler's name says.
        router.put("/views").handler(UserHandler.getInstance().postUserViews(vertx));
        router.get("/views/generic").handler(UserHandler.getInstance().getGenericViews(vertx));
        // Same as /views: the method that matches this route is PUT.
        router.put("/views/generic").handler(UserHandler.getInstance().postGenericViews(vertx));
        // Keep these last: /:login would also take /ping, /light, /bookmarks and the other
        // one-segment literal paths above.
        router.get("/:login").handler(UserHandler.getInstance().get(vertx));
        // DELETE /bookmarks, /parameters and /filters are registered above, so those paths never
        // reach delete as a login.
        router.delete("/:login").handler(UserHandler.getInstance().delete(vertx));
    }

    /**
     * Every relative path above is appended to this prefix; for example, /light is served as
     * /user/light.
     */
    @Override
    public String getRoute() {
        return "/user";
    }
}
