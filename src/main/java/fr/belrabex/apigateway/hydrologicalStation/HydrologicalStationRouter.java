/*
 * Registers every hydrological station endpoint on the SwaggerRouter passed to implementRoutes.
 * Each method and path is bound to a handler built by the HydrologicalStationHandler instance from
 * getInstance, using the vertx field inherited from IRouter. getRoute supplies the prefix under
 * which the paths are mounted. Where a literal path and a parameter path could match the same
 * request, the literal one is registered first.
 */
package fr.belrabex.apigateway.hydrologicalStation;

import fr.belrabex.apigateway.IRouter;
import fr.belrabex.apigateway.hydrologicalStation.handler.HydrologicalStationHandler;
import fr.belrabex.swagger.SwaggerRouter;

import io.vertx.core.Vertx;

public class HydrologicalStationRouter extends IRouter {

    /**
     * Hands vertx to IRouter; implementRoutes reads it back through the inherited vertx field to
     * build each handler.
     */
    public HydrologicalStationRouter(Vertx vertx) {
        super(vertx);
    }

    @Override
    protected void implementRoutes(SwaggerRouter router) {
        // Paths are relative to the /hydrologicalStation prefix returned by getRoute.
        // Ping is the one route that answers without a token.
        router.get("/ping").handler(HydrologicalStationHandler.getInstance().ping(vertx));
        // limit, search and position ("x,y") are optional query params.
        router.get("/").handler(HydrologicalStationHandler.getInstance().getAll(vertx));
        // The one-segment literals stay above /:code, which would otherwise take them for a code.
        router.get("/dataTypes").handler(HydrologicalStationHandler.getInstance().getHydrometryDataTypes(vertx));
        router.get("/geo").handler(HydrologicalStationHandler.getInstance().getAllWithGeoOutput(vertx));
        router.get("/thresholds").handler(HydrologicalStationHandler.getInstance().getHydrologicalThresholds(vertx));
        router.get("/contributorLinks").handler(HydrologicalStationHandler.getInstance().getAllContributorLinks(vertx));
        router.get("/keyFigures").handler(HydrologicalStationHandler.getInstance().getKeyFigures(vertx));
        router.get("/networkLinks").handler(HydrologicalStationHandler.getInstance().getAllNetworkLink(vertx));
        // These two-segment paths cannot reach /:code, which matches one segment only. Their
        // second segment is not observations, so /:id/observations does not take them either.
        router.get("/observations/last").handler(HydrologicalStationHandler.getInstance().getAllLastObservations(vertx));
        router.get("/observations/count").handler(HydrologicalStationHandler.getInstance().getCountObservations(vertx));
        // Both code and id name the first segment; get reads it as code, while the nested routes
        // below read it as id.
        router.get("/:code").handler(HydrologicalStationHandler.getInstance().get(vertx));
        router.get("/:id/observations").handler(HydrologicalStationHandler.getInstance().getObservationsByStation(vertx));
        router.get("/:id/thresholds").handler(HydrologicalStationHandler.getInstance().getHydrologicalThreshold(vertx));
        router.get("/:id/chartOptions").handler(HydrologicalStationHandler.getInstance().getHydrometerChartOptions(vertx));
        router.get("/:id/models").handler(HydrologicalStationHandler.getInstance().getModels(vertx));
        router.get("/:id/predictions/stats").handler(HydrologicalStationHandler.getInstance().getPredStats(vertx));
        // occurence and nbOccurence are path params, so a request must carry all three segments
        // after the id for this route to match.
        router.get("/:id/measures/linked/:occurence/:nbOccurence").handler(HydrologicalStationHandler.getInstance().getHydroLinkedMeasures(vertx));
        // The station itself travels in the body for create, update and delete.
        router.post("/").handler(HydrologicalStationHandler.getInstance().create(vertx));
        router.put("/").handler(HydrologicalStationHandler.getInstance().update(vertx));
        router.delete("/").handler(HydrologicalStationHandler.getInstance().delete(vertx));
        router.put("/links").handler(HydrologicalStationHandler.getInstance().updateLinks(vertx));
        router.post("/ids").handler(HydrologicalStationHandler.getInstance().getAllByIds(vertx));
        router.post("/materiels").handler(HydrologicalStationHandler.getInstance().getMaterielsByHydrologicalStation(vertx));
        router.post("/tideGauges").handler(HydrologicalStationHandler.getInstance().getTideGaugesDataByStation(vertx));
        router.post("/observatoryFollow").handler(HydrologicalStationHandler.getInstance().getObservatoryFollow(vertx));
        router.post("/observation").handler(HydrologicalStationHandler.getInstance().createObservation(vertx));
        router.put("/observation").handler(HydrologicalStationHandler.getInstance().updateObservation(vertx));
        router.delete("/observation").handler(HydrologicalStationHandler.getInstance().deleteObservation(vertx));
        router.put("/:id/contact").handler(HydrologicalStationHandler.getInstance().updateContact(vertx));
        router.put("/:id/localisation").handler(HydrologicalStationHandler.getInstance().updateLocalisation(vertx));
        router.put("/:id/thresholds").handler(HydrologicalStationHandler.getInstance().updateHydrologicalThresholds(vertx));
        router.put("/:id/thresholds/:dataType").handler(HydrologicalStationHandler.getInstance().updateDataTypeHydrologicalThresholds(vertx));
        router.put("/:id/chartOptions").handler(HydrologicalStationHandler.getInstance().updateHydrometerChartOptions(vertx));
        // Names the station segment code, unlike the other /:x/... write routes here, which name
        // it id; a handler reading the param must use code.
        router.post("/:code/checkDataType").handler(HydrologicalStationHandler.getInstance().getCheckDataType(vertx));
        // Measure searches send their criteria as a JSON body, so they are POSTs.
        router.post("/measures/chronic").handler(HydrologicalStationHandler.getInstance().getChronicMeasures(vertx));
        // Shares its path with the POST above, so the HTTP method alone decides between the search
        // and the add-or-update.
        router.put("/measures/chronic").handler(HydrologicalStationHandler.getInstance().addOrUpdateChronicMeasures(vertx));
        router.post("/measures/chronics").handler(HydrologicalStationHandler.getInstance().getChronicsMeasures(vertx));
        router.post("/measures/chronic/stats").handler(HydrologicalStationHandler.getInstance().getChronicStats(vertx));
        router.post("/measures/chronic/bookmarkStats").handler(HydrologicalStationHandler.getInstance().getChronicBookmarkStats(vertx));
        router.post("/measures/chronic/last").handler(HydrologicalStationHandler.getInstance().lastMeasure(vertx));
        router.delete("/measures/raw").handler(HydrologicalStationHandler.getInstance().deleteRawMeasures(vertx));
        // Raw measures are deleted either through the body-only /measures/raw or per station under
        // /:id/measures/purge. The two paths differ in segment count, so neither matches the
        // other.
        router.delete("/:id/measures/purge").handler(HydrologicalStationHandler.getInstance().purgeRawMeasures(vertx));
        router.put("/:id/measures/reset").handler(HydrologicalStationHandler.getInstance().resetRawMeasures(vertx));
        router.post("/situation").handler(HydrologicalStationHandler.getInstance().getHydrometersSituation(vertx));
        // POST /situation and its sub-paths are separate routes. A plain path without a wildcard
        // matches only itself, so /situation/days never reaches getHydrometersSituation.
        router.post("/situation/stations").handler(HydrologicalStationHandler.getInstance().situation(vertx));
        router.post("/situation/days").handler(HydrologicalStationHandler.getInstance().situationDays(vertx));
        router.post("/situation/lastMeasures").handler(HydrologicalStationHandler.getInstance().getSituationLastMeasure(vertx));
        // The plural /:id/models and the singular /:id/model are different literals, so a PUT on
        // each reaches setModels and updateModel respectively.
        router.put("/:id/models").handler(HydrologicalStationHandler.getInstance().setModels(vertx));
        router.post("/:id/model").handler(HydrologicalStationHandler.getInstance().createModel(vertx));
        router.put("/:id/model").handler(HydrologicalStationHandler.getInstance().updateModel(vertx));
        router.delete("/:id/model").handler(HydrologicalStationHandler.getInstance().deleteModel(vertx));
        router.post("/:id/model/launch").handler(HydrologicalStationHandler.getInstance().launchModel(vertx));
        router.post("/:id/model/resultDates").handler(HydrologicalStationHandler.getInstance().getModelResultDates(vertx));
        // Starts with the literal models and has only two segments, so no /:id/model route takes
        // it; /predictions/measures is kept apart in the same way.
        router.post("/models/measures").handler(HydrologicalStationHandler.getInstance().getModelMeasures(vertx));
        router.post("/predictions/measures").handler(HydrologicalStationHandler.getInstance().getPredMeasuresWithHorizon(vertx));
    }

    @Override
    public String getRoute() {
        // The prefix for every relative path above; changing it moves all of these routes at once.
        return "/hydrologicalStation";
    }
}
