/*
 * Binds each HTTP method and path under /piezometer to a handler that one of the PiezometerHandler
 * singleton's factory methods builds from the inherited vertx field. implementRoutes registers
 * every route in one fixed order, and getRoute supplies the prefix that the relative paths hang
 * from. Literal collection paths come first, then the POST and PUT routes that carry their input
 * in the body, and last the paths whose first segment is a piezometer :id. Because of this order,
 * any literal path that has the same method and the same number of segments as an :id path is
 * registered before it.
 */
package fr.belrabex.apigateway.piezometer;

import fr.belrabex.apigateway.IRouter;
import fr.belrabex.apigateway.piezometer.handler.PiezometerHandler;
import fr.belrabex.swagger.SwaggerRouter;

import io.vertx.core.Vertx;

public class PiezometerRouter extends IRouter {

    /**
     * Passes vertx to the IRouter constructor; implementRoutes later reads the inherited vertx
     * field when it builds each handler.
     */
    public PiezometerRouter(Vertx vertx) {
        super(vertx);
    }

    /**
     * Each line calls getInstance() and a factory method once, when the route is registered, not
     * on each request. The handler returned at that point is the one that runs for every matching
     * request.
     */
    @Override
    protected void implementRoutes(SwaggerRouter router) {
        // Paths are relative to the /piezometer prefix returned by getRoute. The literal routes
        // come before the /:id routes, so that no literal segment is read as an id.
        router.get("/ping").handler(PiezometerHandler.getInstance().ping(vertx));
        // limit, search, lightMode and position are optional query params.
        router.get("/").handler(PiezometerHandler.getInstance().getAll(vertx));
        router.get("/listSpecific").handler(PiezometerHandler.getInstance().getListSpecific(vertx));
        router.get("/geoOutput").handler(PiezometerHandler.getInstance().getAllWithGeoOutput(vertx));
        router.get("/networkLinks").handler(PiezometerHandler.getInstance().getAllNetworkLink(vertx));
        router.get("/accessibilities").handler(PiezometerHandler.getInstance().getAllAccessibilities(vertx));
        router.get("/measureModes").handler(PiezometerHandler.getInstance().getAllMeasureModes(vertx));
        router.get("/dataTypes").handler(PiezometerHandler.getInstance().getPiezometryDataTypes(vertx));
        // displayCote is an optional query param here and on /:id/thresholds.
        router.get("/thresholds").handler(PiezometerHandler.getInstance().getPiezometerThresholds(vertx));
        // GET /campaigns, /campaigns/:id and /:id/campaigns are three different routes. For
        // example, /campaigns/5 reaches getPiezometerCampaign with id "5", while /5/campaigns
        // reaches getCampaignsById.
        router.get("/campaigns").handler(PiezometerHandler.getInstance().getPiezometerCampaigns(vertx));
        // Keep these above /campaigns/:id, which would read progress, current or completed as an id.
        router.get("/campaigns/progress").handler(PiezometerHandler.getInstance().getAllCampaignProgress(vertx));
        router.get("/campaigns/current").handler(PiezometerHandler.getInstance().getCurrentPiezometerCampaigns(vertx));
        router.get("/campaigns/completed").handler(PiezometerHandler.getInstance().getCompletedPiezometerCampaigns(vertx));
        router.get("/campaigns/:id").handler(PiezometerHandler.getInstance().getPiezometerCampaign(vertx));
        // This path has three segments, so /campaigns/progress can never match it, and its
        // position next to the literals does not matter.
        router.get("/campaigns/:id/progress").handler(PiezometerHandler.getInstance().getCampaignProgress(vertx));
        // No POST route starts with :id and has a single segment, so this route can sit anywhere
        // in the list.
        router.post("/campaigns").handler(PiezometerHandler.getInstance().createPiezometerCampaign(vertx));

        // Create, update and delete carry the piezometer in the body, not in the path.
        router.post("/").handler(PiezometerHandler.getInstance().create(vertx));
        router.put("/").handler(PiezometerHandler.getInstance().update(vertx));
        router.delete("/").handler(PiezometerHandler.getInstance().delete(vertx));
        router.put("/links").handler(PiezometerHandler.getInstance().updateLinks(vertx));
        router.post("/ids").handler(PiezometerHandler.getInstance().getAllByIds(vertx));
        router.post("/materiels").handler(PiezometerHandler.getInstance().getMaterielsByPiezometers(vertx));

        router.post("/measures/reset").handler(PiezometerHandler.getInstance().resetMeasures(vertx));
        router.post("/measures/spi").handler(PiezometerHandler.getInstance().getAllStationsSPIMeasures(vertx));
        router.post("/measures/spi/linked").handler(PiezometerHandler.getInstance().getLinkedStationsSPIMeasures(vertx));
        router.post("/measures/chart").handler(PiezometerHandler.getInstance().getChartMeasures(vertx));
        router.post("/measures/severalPerDay").handler(PiezometerHandler.getInstance().hasSeveralDataPerDay(vertx));
        // This route must stay above POST /:id/model further down. The path /measures/model also
        // matches /:id/model with id "measures", and routes are tried in the order they are
        // registered, so moving this line below would send the request to createModel.
        router.post("/measures/model").handler(PiezometerHandler.getInstance().getModelMeasures(vertx));
        router.post("/measures/predictions").handler(PiezometerHandler.getInstance().getPredMeasuresWithHorizon(vertx));
        // This path has two segments and PUT /:id/measures/raw has three, so the two never
        // compete; this one carries no piezometer id in its path.
        router.put("/measures/raw").handler(PiezometerHandler.getInstance().replaceRawMeasures(vertx));
        router.post("/indicators").handler(PiezometerHandler.getInstance().getPiezosIndicators(vertx));
        router.post("/indicators/threshold").handler(PiezometerHandler.getInstance().getPiezoIndicatorThreshold(vertx));
        router.post("/indicators/threshold/linked").handler(PiezometerHandler.getInstance().getLinkedStationsIndicatorThreshold(vertx));
        router.post("/situation").handler(PiezometerHandler.getInstance().getPiezometersSituation(vertx));
        router.post("/situation/sample").handler(PiezometerHandler.getInstance().getPiezometerSampleSituation(vertx));
        router.post("/situation/raw").handler(PiezometerHandler.getInstance().getPiezometerRawSituation(vertx));
        router.post("/situation/lastMeasures").handler(PiezometerHandler.getInstance().getSituationLastMeasure(vertx));
        router.post("/situation/type").handler(PiezometerHandler.getInstance().getPiezometerTypeSituation(vertx));
        router.post("/situation/days").handler(PiezometerHandler.getInstance().getPiezometerDaysSituation(vertx));
        router.post("/observatory/follow").handler(PiezometerHandler.getInstance().getObservatoryFollow(vertx));
        router.post("/dataTypes/correctV6").handler(PiezometerHandler.getInstance().correctV6(vertx));
        router.post("/dataTypes/recalculate/ngf").handler(PiezometerHandler.getInstance().dataTypeRecalculateNGF(vertx));
        router.post("/dataTypes/recalculate/volumes").handler(PiezometerHandler.getInstance().dataTypeRecalculateVolumes(vertx));
        router.post("/linkedPrel").handler(PiezometerHandler.getInstance().getPiezoLinkedPrel(vertx));
        router.post("/linkedPrel/ids").handler(PiezometerHandler.getInstance().getPiezosLinkedPrel(vertx));

        // The id is not checked to be numeric at this level: GET /abc reaches get with path param
        // id "abc".
        router.get("/:id").handler(PiezometerHandler.getInstance().get(vertx));
        router.get("/:id/waterMass").handler(PiezometerHandler.getInstance().getWaterMass(vertx));
        router.get("/:id/campaigns").handler(PiezometerHandler.getInstance().getCampaignsById(vertx));
        router.get("/:id/networks").handler(PiezometerHandler.getInstance().getNetworks(vertx));
        router.get("/:id/locations").handler(PiezometerHandler.getInstance().getLocations(vertx));
        router.get("/:id/contributors").handler(PiezometerHandler.getInstance().getContributors(vertx));
        router.post("/:id/contributors").handler(PiezometerHandler.getInstance().createContributorLinks(vertx));
        router.put("/:id/contributors").handler(PiezometerHandler.getInstance().updateContributorLinks(vertx));
        router.put("/:id/contact").handler(PiezometerHandler.getInstance().updateContact(vertx));
        router.put("/:id/localisation").handler(PiezometerHandler.getInstance().updateLocalisation(vertx));
        router.post("/:id/accessibilities").handler(PiezometerHandler.getInstance().createAccessibilities(vertx));
        router.put("/:id/accessibilities").handler(PiezometerHandler.getInstance().updateAccessibilities(vertx));
        router.get("/:id/thresholds").handler(PiezometerHandler.getInstance().getPiezometerThreshold(vertx));
        router.put("/:id/thresholds").handler(PiezometerHandler.getInstance().updatePiezometerThresholds(vertx));
        router.get("/:id/chartOptions").handler(PiezometerHandler.getInstance().getPiezometerChartOptions(vertx));
        router.put("/:id/chartOptions").handler(PiezometerHandler.getInstance().updatePiezometerChartOptions(vertx));
        // occurence and nbOccurence are query params.
        router.get("/:id/linkedMeasures").handler(PiezometerHandler.getInstance().getPiezoLinkedMeasures(vertx));

        // The GET reads all measures; the POST takes the dates (or other criteria) in its body.
        router.get("/:id/measures").handler(PiezometerHandler.getInstance().getAllMeasure(vertx));
        router.post("/:id/measures").handler(PiezometerHandler.getInstance().getAllMeasureWithDates(vertx));
        router.put("/:id/measures").handler(PiezometerHandler.getInstance().updateMeasures(vertx));
        router.delete("/:id/measures").handler(PiezometerHandler.getInstance().deleteMeasures(vertx));
        // The /min, /brute and /sample paths follow the same split as /:id/measures: GET reads
        // everything, and POST takes its criteria in the body.
        router.get("/:id/measures/stats").handler(PiezometerHandler.getInstance().getMeasuresStats(vertx));
        router.get("/:id/measures/min").handler(PiezometerHandler.getInstance().getAllMinMeasure(vertx));
        router.post("/:id/measures/min").handler(PiezometerHandler.getInstance().getAllMinMeasureWithDates(vertx));
        router.get("/:id/measures/brute").handler(PiezometerHandler.getInstance().getAllBruteMeasure(vertx));
        router.post("/:id/measures/brute").handler(PiezometerHandler.getInstance().getAllBruteMeasureWithDates(vertx));
        router.put("/:id/measures/raw").handler(PiezometerHandler.getInstance().updateRawMeasures(vertx));
        router.delete("/:id/measures/raw").handler(PiezometerHandler.getInstance().deleteRawMeasures(vertx));
        router.get("/:id/measures/sample").handler(PiezometerHandler.getInstance().getSampleMeasure(vertx));
        router.post("/:id/measures/sample").handler(PiezometerHandler.getInstance().getSampleMeasuresWithDates(vertx));
        router.put("/:id/measures/sample").handler(PiezometerHandler.getInstance().updateSampleMeasures(vertx));
        router.delete("/:id/measures/sample").handler(PiezometerHandler.getInstance().deleteSampleMeasures(vertx));
        // This route has two path params: /12/measures/dataType/4 gives id "12" and dataType "4"
        // to each of the four methods registered on this path.
        router.get("/:id/measures/dataType/:dataType").handler(PiezometerHandler.getInstance().getPiezometryMeasuresWithType(vertx));
        router.post("/:id/measures/dataType/:dataType").handler(PiezometerHandler.getInstance().getPiezometryMeasuresWithTypeAndDates(vertx));
        router.put("/:id/measures/dataType/:dataType").handler(PiezometerHandler.getInstance().updateTypeMeasures(vertx));
        router.delete("/:id/measures/dataType/:dataType").handler(PiezometerHandler.getInstance().deleteTypeMeasures(vertx));

        // The plural /models and the singular /model are different literal segments, so a request
        // for one never reaches the handlers of the other.
        router.get("/:id/models").handler(PiezometerHandler.getInstance().getModels(vertx));
        router.put("/:id/models").handler(PiezometerHandler.getInstance().setModels(vertx));
        router.get("/:id/models/meteoNappes").handler(PiezometerHandler.getInstance().getMeteoNappesModelId(vertx));
        router.post("/:id/model").handler(PiezometerHandler.getInstance().createModel(vertx));
        router.put("/:id/model").handler(PiezometerHandler.getInstance().updateModel(vertx));
        router.delete("/:id/model").handler(PiezometerHandler.getInstance().deleteModel(vertx));
        // POST /:id/model/launch and /:id/model/resultDates match exactly on their three segments,
        // so POST /:id/model, which has only two, never takes them.
        router.post("/:id/model/launch").handler(PiezometerHandler.getInstance().launchModel(vertx));
        router.post("/:id/model/resultDates").handler(PiezometerHandler.getInstance().getModelResultDates(vertx));
        router.get("/:id/predictions/stats").handler(PiezometerHandler.getInstance().getPredStats(vertx));
    }

    /**
     * Every path above is appended to this prefix, so changing it moves all routes of this router;
     * /ping, for example, is served as /piezometer/ping.
     */
    @Override
    public String getRoute() {
        return "/piezometer";
    }
}
