/*
 * Registers the agricultural module's routes. Each route is bound to a handler that the shared
 * AgriHandler instance builds once, at registration, for this router's Vertx. The gateway mounts
 * these routes under /agri, and the SwaggerRouter records each method and path for the published
 * document. Vert.x tries the routes in the order written and passes each :name segment to the
 * handler as a path param.
 */
package fr.belrabex.apigateway.agri;

import fr.belrabex.apigateway.IRouter;
import fr.belrabex.apigateway.agri.handler.AgriHandler;
import fr.belrabex.swagger.SwaggerRouter;

import io.vertx.core.Vertx;

/**
 * Holds no state of its own. The Vertx given to the constructor is kept by the base class and
 * passed to every handler factory below.
 */
public class AgriRouter extends IRouter {

    public AgriRouter(Vertx vertx) {
        super(vertx);
    }

    /**
     * Called by the base class's createRouter on a fresh Vert.x Router, once per gateway start.
     */
    @Override
    protected void implementRoutes(SwaggerRouter router) {
        // Paths are relative to the /agri prefix returned by getRoute. Lists and actions on many
        // items use the plural segment, single items the singular one, so no literal segment can
        // be taken for an id.
        // Answers without a token.
        router.get("/ping").handler(AgriHandler.getInstance().ping(vertx));
        router.get("/operator").handler(AgriHandler.getInstance().getOperator(vertx));

        router.get("/exploitations").handler(AgriHandler.getInstance().getExploitations(vertx));
        router.get("/exploitations/available").handler(AgriHandler.getInstance().getExploitationsAvailable(vertx));
        router.get("/exploitations/matsRep").handler(AgriHandler.getInstance().getExploitationsMatsRep(vertx));
        router.get("/exploitations/user").handler(AgriHandler.getInstance().getExploitationFromUser(vertx));
        router.get("/exploitations/light").handler(AgriHandler.getInstance().getExploitationsLight(vertx));
        router.get("/exploitations/export/full").handler(AgriHandler.getInstance().getDataExportFullExploitations(vertx));
        // GET and POST share this path, one to read events and one to insert them; Vert.x picks
        // the route by method as well as by path.
        router.get("/exploitations/events").handler(AgriHandler.getInstance().getExploitationsAllEvents(vertx));
        router.post("/exploitations/events").handler(AgriHandler.getInstance().insertExploitationsEvents(vertx));
        // The ids to delete come in the body with their parameters.
        router.delete("/exploitations").handler(AgriHandler.getInstance().deleteMultipleExploitations(vertx));
        // Create and update both take the exploitation, id included, from the body.
        router.post("/exploitation").handler(AgriHandler.getInstance().createExploitation(vertx));
        router.put("/exploitation").handler(AgriHandler.getInstance().updateExploitation(vertx));
        // The :id segment matches a single segment only, so the longer /exploitation/:id/... paths
        // below are separate routes whatever their order.
        router.get("/exploitation/:id").handler(AgriHandler.getInstance().getExploitationById(vertx));
        router.delete("/exploitation/:id").handler(AgriHandler.getInstance().deleteExploitation(vertx));
        router.put("/exploitation/:id/dossier").handler(AgriHandler.getInstance().updateDossier(vertx));
        router.get("/exploitation/:id/events").handler(AgriHandler.getInstance().getExploitationEvents(vertx));
        router.get("/exploitation/:id/volumes").handler(AgriHandler.getInstance().getExploitationVolumes(vertx));
        router.put("/exploitation/:id/volumes").handler(AgriHandler.getInstance().updateExploitationVolumes(vertx));
        // PUT and DELETE on the same path change or remove the admin of one exploitation.
        router.put("/exploitation/:id/admin").handler(AgriHandler.getInstance().changeAdminExploitation(vertx));
        router.delete("/exploitation/:id/admin").handler(AgriHandler.getInstance().deleteAdminExploitation(vertx));
        router.get("/exploitation/:id/declaration").handler(AgriHandler.getInstance().getDeclarationByIdExploitation(vertx));
        // A deeper path than /exploitation/:id/declaration, so both can coexist, and the plural
        // declarations is a distinct literal third segment.
        router.get("/exploitation/:id/declaration/last").handler(AgriHandler.getInstance().getLastDeclarationByIdExploitation(vertx));
        router.get("/exploitation/:id/declarations").handler(AgriHandler.getInstance().getDeclarationsByIdExploitation(vertx));
        // startDate and endDate come as query params.
        router.get("/exploitation/:idExploitation/point/:id/volume").handler(AgriHandler.getInstance().calcVolumeRealPoint(vertx));

        router.get("/declarations/user").handler(AgriHandler.getInstance().getDeclarationFromUser(vertx));
        router.post("/declarations/validate").handler(AgriHandler.getInstance().validateDeclarations(vertx));
        router.put("/declaration").handler(AgriHandler.getInstance().updateDeclaration(vertx));
        // PUT /declaration/contributor and /declaration/contributors stay apart from
        // /declaration/:id only because that route has GET alone. A PUT /declaration/:id
        // registered before them would take contributor as an id.
        router.put("/declaration/contributor").handler(AgriHandler.getInstance().updateUpdatedContributor(vertx));
        router.put("/declaration/contributors").handler(AgriHandler.getInstance().updateUpdatedContributors(vertx));
        router.get("/declaration/:id").handler(AgriHandler.getInstance().getDeclarationById(vertx));
        router.get("/declaration/:id/contributors").handler(AgriHandler.getInstance().getUpdatedContributors(vertx));
        // A one-segment literal with no sibling :id route, so its position is free.
        router.get("/modesIrrigations").handler(AgriHandler.getInstance().getModesIrrigations(vertx));
        router.post("/volume/estimated").handler(AgriHandler.getInstance().getCalculatedVolume(vertx));

        router.get("/surveys").handler(AgriHandler.getInstance().getSurveys(vertx));
        router.get("/surveys/summary").handler(AgriHandler.getInstance().getSummarySurveys(vertx));
        router.get("/surveys/stats").handler(AgriHandler.getInstance().getSurveysWithStats(vertx));
        // GET reads and POST inserts survey events on the same path.
        router.get("/surveys/events").handler(AgriHandler.getInstance().getSurveysAllEvents(vertx));
        router.post("/surveys/events").handler(AgriHandler.getInstance().insertSurveysEvents(vertx));
        // date and endDate come as query params.
        router.get("/surveys/volumes/:type").handler(AgriHandler.getInstance().getSubManagementUnitVolumesByYear(vertx));
        router.post("/survey").handler(AgriHandler.getInstance().createSurvey(vertx));
        // POST /survey/duplicate, /survey/forecast and /survey/declarations/control sit beside
        // /survey/:id, which has no POST. A POST /survey/:id registered before them would take
        // duplicate and forecast as ids.
        router.post("/survey/duplicate").handler(AgriHandler.getInstance().duplicateSurvey(vertx));
        // Criteria travel as a JSON body, so these reads are POSTs.
        router.post("/survey/forecast").handler(AgriHandler.getInstance().getForecastSurveyDemandBySamplingPoint(vertx));
        router.post("/survey/declarations/control").handler(AgriHandler.getInstance().controlSurveyDeclarations(vertx));
        router.get("/survey/:id").handler(AgriHandler.getInstance().getSurvey(vertx));
        // GET, PUT and DELETE on one survey share this path.
        router.put("/survey/:id").handler(AgriHandler.getInstance().updateSurvey(vertx));
        router.delete("/survey/:id").handler(AgriHandler.getInstance().deleteSurvey(vertx));
        router.put("/survey/:id/params").handler(AgriHandler.getInstance().updateSurveyParams(vertx));
        router.put("/survey/:id/recalculate").handler(AgriHandler.getInstance().recalculateVolumes(vertx));
        // The validation date comes as the query param date.
        router.put("/survey/:id/validate").handler(AgriHandler.getInstance().validateAuthorizedVolumesSurvey(vertx));
        router.get("/survey/:id/events").handler(AgriHandler.getInstance().getSurveyEvents(vertx));
        router.get("/survey/:id/breakdown").handler(AgriHandler.getInstance().getBreakdownRequirementsSubManagementUnit(vertx));
        router.get("/survey/:id/export/full").handler(AgriHandler.getInstance().getSurveyExportFullData(vertx));
        router.get("/survey/:id/actualUse").handler(AgriHandler.getInstance().getActualUseOnSamplePointSurveys(vertx));
        router.get("/survey/:id/actualConsumption").handler(AgriHandler.getInstance().getActualConsumptionDuringSurveyPhasesSamplingPoint(vertx));
        // Both ids have their own names, idSurvey and idExploitation, so the handler receives them
        // as two distinct path params and neither is called id.
        router.get("/survey/:idSurvey/exploitation/:idExploitation/consumption").handler(AgriHandler.getInstance().calcSurveyExploitationConsumption(vertx));

        // date and endDate come as query params, the parameters in the body.
        router.post("/uge/:id/volumes").handler(AgriHandler.getInstance().getUgeAllVolumesByDate(vertx));
        // Here the year is a path segment, unlike the date query params of the uge volumes route
        // above.
        router.get("/uge/:idUge/forecast/:year").handler(AgriHandler.getInstance().getUgeForecast(vertx));

        router.get("/droughtSectors/restrictions").handler(AgriHandler.getInstance().getAllDroughtSectorsRestrictions(vertx));
        // GET reads and PUT replaces drought-sector restrictions on the same path.
        router.put("/droughtSectors/restrictions").handler(AgriHandler.getInstance().updateDroughtSectorsRestrictions(vertx));

        router.get("/services").handler(AgriHandler.getInstance().getServices(vertx));
        router.post("/services/situation").handler(AgriHandler.getInstance().getSituationServices(vertx));
        // Both situation routes are POSTs, and the deeper calculate path is a separate route
        // because Vert.x matches the whole path.
        router.post("/services/situation/calculate").handler(AgriHandler.getInstance().calculateSituationServices(vertx));
        router.put("/service/:id").handler(AgriHandler.getInstance().updateService(vertx));
        router.delete("/service/:id").handler(AgriHandler.getInstance().deleteService(vertx));

        // The read takes its criteria from the body, so it is a POST beside the create.
        router.post("/waterTurns/search").handler(AgriHandler.getInstance().getWaterTurns(vertx));
        // POST creates here, while the POST to /waterTurns/search reads; the two differ by path
        // only.
        router.post("/waterTurns").handler(AgriHandler.getInstance().addWaterTurns(vertx));
        router.put("/waterTurns").handler(AgriHandler.getInstance().updateWaterTurns(vertx));
        // The ids to delete come in the body.
        router.delete("/waterTurns").handler(AgriHandler.getInstance().deleteWaterTurns(vertx));
        // restrictions and slots are literal segments, and no /waterTurns/:id route exists, so
        // their order among these routes is free.
        router.get("/waterTurns/restrictions").handler(AgriHandler.getInstance().getWaterTurnsRestrictions(vertx));
        router.put("/waterTurns/restrictions").handler(AgriHandler.getInstance().updateWaterTurnsRestrictions(vertx));
        router.get("/waterTurns/slots").handler(AgriHandler.getInstance().getWaterTurnsSlots(vertx));

        router.get("/pars").handler(AgriHandler.getInstance().getPARs(vertx));
        // GET reads and POST inserts PAR events on the same path.
        router.get("/pars/events").handler(AgriHandler.getInstance().getPARsAllEvents(vertx));
        router.post("/pars/events").handler(AgriHandler.getInstance().insertPAREvents(vertx));
        router.post("/par").handler(AgriHandler.getInstance().createPAR(vertx));
        router.get("/par/:id").handler(AgriHandler.getInstance().getPAR(vertx));
        router.put("/par/:id").handler(AgriHandler.getInstance().updatePAR(vertx));
        router.delete("/par/:id").handler(AgriHandler.getInstance().deletePAR(vertx));
        // attributionDate comes as a query param.
        router.put("/par/:id/validate").handler(AgriHandler.getInstance().validatePAR(vertx));
        router.get("/par/:id/events").handler(AgriHandler.getInstance().getPAREvents(vertx));

        // The third segment keeps these apart: rules is read, rule is created, and rule/:id is
        // updated or deleted.
        router.post("/scenarios").handler(AgriHandler.getInstance().createMultipleScenarios(vertx));
        router.get("/scenarios/rules").handler(AgriHandler.getInstance().getRulesScenarios(vertx));
        router.post("/scenarios/rule").handler(AgriHandler.getInstance().createRuleScenarios(vertx));
        router.put("/scenarios/rule/:id").handler(AgriHandler.getInstance().updateRuleScenarios(vertx));
        router.delete("/scenarios/rule/:id").handler(AgriHandler.getInstance().deleteRuleScenarios(vertx));
        router.get("/scenario/:id").handler(AgriHandler.getInstance().getScenario(vertx));
        router.put("/scenario/:id").handler(AgriHandler.getInstance().updateScenario(vertx));
        router.delete("/scenario/:id").handler(AgriHandler.getInstance().deleteScenario(vertx));
        // The only POST under /scenario/:id, so it cannot clash with the GET, PUT and DELETE on
        // /scenario/:id.
        router.post("/scenario/:id/execute").handler(AgriHandler.getInstance().executeScenario(vertx));
    }

    /**
     * The prefix the gateway mounts this router under and passes to describe for the Swagger
     * paths. Changing it moves every route above.
     */
    @Override
    public String getRoute() {
        return "/agri";
    }
}
