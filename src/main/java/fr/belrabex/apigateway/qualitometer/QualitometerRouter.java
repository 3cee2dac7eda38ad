/*
 * Binds each HTTP method and path under /qualitometer to a handler built by a factory method of
 * the QualitometerHandler singleton with the inherited vertx. The GET routes come first, with
 * literal paths placed before those led by :id, :qualitoId or :qualitometerId. The POST, PUT and
 * DELETE routes follow, with the collection paths that carry a body placed ahead of the
 * per-station ones. getRoute gives the prefix.
 */
package fr.belrabex.apigateway.qualitometer;

import fr.belrabex.apigateway.IRouter;
import fr.belrabex.apigateway.qualitometer.handler.QualitometerHandler;
import fr.belrabex.swagger.SwaggerRouter;

import io.vertx.core.Vertx;

public class QualitometerRouter extends IRouter {

    public QualitometerRouter(Vertx vertx) {
        super(vertx);
    }

    /**
     * Every handler is created once, here, by passing vertx to its factory method; requests then
     * reuse that handler.
     */
    @Override
    protected void implementRoutes(SwaggerRouter router) {
        // Paths are relative to the /qualitometer prefix returned by getRoute.
        // Ping is the one route that answers without a token.
        router.get("/ping").handler(QualitometerHandler.getInstance().ping(vertx));
        // limit, search, position ("x,y"), lightMode and parameters ("a,b") are optional query
        // params; with parameters the list goes to its own routing key.
        router.get("/").handler(QualitometerHandler.getInstance().getAll(vertx));
        // The literals stay above /:id and /:id/..., which would otherwise take them for an id.
        router.get("/specific").handler(QualitometerHandler.getInstance().getListSpecific(vertx));
        router.get("/geo").handler(QualitometerHandler.getInstance().getAllWithGeoOutput(vertx));
        router.get("/types").handler(QualitometerHandler.getInstance().getTypes(vertx));
        router.get("/links").handler(QualitometerHandler.getInstance().getStationLinks(vertx));
        router.get("/campaigns").handler(QualitometerHandler.getInstance().getCampaigns(vertx));
        router.get("/states").handler(QualitometerHandler.getInstance().getAllQualityStates(vertx));
        router.get("/networkLinks").handler(QualitometerHandler.getInstance().getAllNetworkLinks(vertx));
        router.get("/uniqPoints").handler(QualitometerHandler.getInstance().getUniqPoints(vertx));
        // date and the optional ids ("1,2") are query params.
        router.get("/operations/lastAnalysis").handler(QualitometerHandler.getInstance().getLastOperationAnalysis(vertx));
        // The singular segment campaign reads one campaign, and GET /:id/campaigns below reads a
        // station's campaigns. Because this route is registered first, /campaign/networks reaches
        // getQualitometerCampaign with id "networks".
        router.get("/campaign/:id").handler(QualitometerHandler.getInstance().getQualitometerCampaign(vertx));
        // codeQualito ("1,2") is an optional query param.
        router.get("/taxon/:code").handler(QualitometerHandler.getInstance().getByTaxon(vertx));
        // This route is reached only after every literal route above has failed to match. For
        // example, GET /taxon/states is already taken by /taxon/:code, so getStates never sees an
        // id of "taxon".
        router.get("/:id").handler(QualitometerHandler.getInstance().get(vertx));
        router.get("/:id/dashboard").handler(QualitometerHandler.getInstance().getDashboard(vertx));
        router.get("/:id/waterMass").handler(QualitometerHandler.getInstance().getWaterMass(vertx));
        router.get("/:id/links").handler(QualitometerHandler.getInstance().getStationLinkOnly(vertx));
        router.get("/:id/campaigns").handler(QualitometerHandler.getInstance().getQualitometerCampaigns(vertx));
        router.get("/:id/states").handler(QualitometerHandler.getInstance().getStates(vertx));
        router.get("/:id/networks").handler(QualitometerHandler.getInstance().getNetworks(vertx));
        router.get("/:id/networkLinks").handler(QualitometerHandler.getInstance().getNetworksLinks(vertx));
        router.get("/:id/contributors").handler(QualitometerHandler.getInstance().getContributors(vertx));
        router.get("/:id/locations").handler(QualitometerHandler.getInstance().getLocations(vertx));
        router.get("/:id/operations").handler(QualitometerHandler.getInstance().getOperations(vertx));
        router.get("/:id/samples").handler(QualitometerHandler.getInstance().getAllSampleByStation(vertx));
        router.get("/:id/points").handler(QualitometerHandler.getInstance().getPoints(vertx));
        // This route has two path params: /7/producers/X hands id "7" and bss "X" to
        // getStationProducers.
        router.get("/:id/producers/:bss").handler(QualitometerHandler.getInstance().getStationProducers(vertx));
        // The station param is named qualitoId here and qualitometerId in the two routes after
        // these four, not id. Vert.x exposes a path value only under the name written in the path,
        // so renaming one changes the key that the handler must read.
        router.get("/:qualitoId/samplings/:numSample").handler(QualitometerHandler.getInstance().getOperationSamplings(vertx));
        router.put("/:qualitoId/samplings/:numSample").handler(QualitometerHandler.getInstance().setOperationSamplings(vertx));
        // This path and /:qualitometerId/operation/:operationId/sample both have four segments but
        // differ in their last literal, so their relative order does not matter.
        router.get("/:qualitoId/operation/:operationId/networks").handler(QualitometerHandler.getInstance().getOperationNetworks(vertx));
        router.put("/:qualitoId/operation/:operationId/networks").handler(QualitometerHandler.getInstance().setOperationNetworks(vertx));
        router.get("/:qualitometerId/operation/:operationId/sample").handler(QualitometerHandler.getInstance().getSampleByOperationId(vertx));
        router.get("/:qualitometerId/sample/:sampleId").handler(QualitometerHandler.getInstance().getSample(vertx));
        // The qualitometer itself travels in the body for create, update and delete.
        router.post("/").handler(QualitometerHandler.getInstance().create(vertx));
        router.put("/").handler(QualitometerHandler.getInstance().update(vertx));
        router.delete("/").handler(QualitometerHandler.getInstance().delete(vertx));
        // PUT /links has one segment, while every PUT led by :id has two, so it cannot be read as
        // a station id. It shares its path, but not its method, with GET /links.
        router.put("/links").handler(QualitometerHandler.getInstance().updateLinks(vertx));
        router.post("/ids").handler(QualitometerHandler.getInstance().getAllByIds(vertx));
        router.post("/materiels").handler(QualitometerHandler.getInstance().getMaterielsByQualitometers(vertx));
        router.post("/observatoryFollow").handler(QualitometerHandler.getInstance().getObservatoryFollow(vertx));
        router.post("/job").handler(QualitometerHandler.getInstance().getByJob(vertx));
        router.post("/integration/overview").handler(QualitometerHandler.getInstance().integrationOverview(vertx));
        router.post("/indices/lastYear").handler(QualitometerHandler.getInstance().getLastYearIndices(vertx));
        router.post("/states/search").handler(QualitometerHandler.getInstance().searchStates(vertx));
        // The singular /state takes its target in the body for POST, PUT and DELETE. PUT
        // /:id/states below takes the station id from the path instead.
        router.post("/state").handler(QualitometerHandler.getInstance().createQualitometerState(vertx));
        router.put("/state").handler(QualitometerHandler.getInstance().updateQualitometerState(vertx));
        router.delete("/state").handler(QualitometerHandler.getInstance().deleteQualitometerState(vertx));
        router.put("/:id/states").handler(QualitometerHandler.getInstance().updateStates(vertx));
        router.post("/:id/networkLinks").handler(QualitometerHandler.getInstance().insertNetworksLinks(vertx));
        router.put("/:id/contact").handler(QualitometerHandler.getInstance().updateContact(vertx));
        router.put("/:id/localisation").handler(QualitometerHandler.getInstance().updateLocalisation(vertx));
        router.put("/:id/synchronize").handler(QualitometerHandler.getInstance().synchronize(vertx));
        // idOperations ("1,2") and, for SEEE, listIndexes ("a,b") are optional query params.
        router.post("/:id/calculate/parameter").handler(QualitometerHandler.getInstance().executeCalculateParameter(vertx));
        router.post("/:id/calculate/seee").handler(QualitometerHandler.getInstance().executeCalculateSEEE(vertx));
    }

    /**
     * Every relative path above is appended to this prefix; for example, /geo is served as
     * /qualitometer/geo.
     */
    @Override
    public String getRoute() {
        return "/qualitometer";
    }
}
