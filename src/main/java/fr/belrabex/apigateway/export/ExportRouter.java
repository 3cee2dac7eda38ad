/*
 * Registers the export endpoints on a SwaggerRouter and reports /export as its route, wiring each
 * path to a handler factory of ExportHandler, ModelFileHandler or AepFileHandler. Every factory is
 * called once while routes are built, with the shared Vertx instance, and the handler it returns
 * serves all matching requests. GET routes carry their inputs as path parameters such as :id or
 * :typeFile, while POST routes can also read a request body. Several editions are registered
 * twice, with and without a trailing :modelName, so both path shapes reach the same kind of
 * handler.
 */
package fr.belrabex.apigateway.export;

import fr.belrabex.apigateway.IRouter;
import fr.belrabex.apigateway.export.handler.ExportHandler;
import fr.belrabex.apigateway.files.handler.AepFileHandler;
import fr.belrabex.apigateway.files.handler.ModelFileHandler;
import fr.belrabex.swagger.SwaggerRouter;

import io.vertx.core.Vertx;

public class ExportRouter extends IRouter {

    public ExportRouter(Vertx vertx) {
        super(vertx);
    }

    @Override
    protected void implementRoutes(SwaggerRouter router) {

        router.get("/ping").handler(ExportHandler.getInstance().ping(vertx));
        router.post("/data").handler(ExportHandler.getInstance().exportData(vertx));
        router.post("/zip/data").handler(ExportHandler.getInstance().exportZIPData(vertx));
        router.post("/zip/job/files").handler(ExportHandler.getInstance().exportZIPJobFiles(vertx));
        // The model-file routes come from ModelFileHandler; /environmentModels and
        // /environmentModels/:stationType differ in segment count, so a request matches only one
        // of them.
        router.get("/environmentModels").handler(ModelFileHandler.getInstance().getModelFiles(vertx));
        router.get("/environmentModels/:stationType").handler(ModelFileHandler.getInstance().getModelFilesByType(vertx));
        router.post("/model").handler(ModelFileHandler.getInstance().getModelExport(vertx));
        router.post("/model/research").handler(ModelFileHandler.getInstance().getModelResearchExport(vertx));
        router.post("/qualitySearch/csv").handler(ModelFileHandler.getInstance().exportQualitySearchCSV(vertx));
        // The only route served by AepFileHandler.
        router.post("/aep").handler(AepFileHandler.getInstance().getAepExport(vertx));
        router.post("/edilabo/planning").handler(ExportHandler.getInstance().exportEdilaboPlanning(vertx));
        // Both declaration routes call the same handler factory; a request on the shorter path
        // reaches its handler with no modelName path parameter at all.
        router.get("/edition/declaration/:id").handler(ExportHandler.getInstance().getDeclarationEdition(vertx));
        router.get("/edition/declaration/:id/:modelName").handler(ExportHandler.getInstance().getDeclarationEdition(vertx));
        router.get("/edition/synthesis/:id").handler(ExportHandler.getInstance().getSynthesisEdition(vertx));
        router.get("/edition/synthesis/:id/:modelName").handler(ExportHandler.getInstance().getSynthesisEdition(vertx));
        // Notification editions are keyed by exploitation id and year rather than a single :id,
        // again with an optional model name as a third segment.
        router.get("/edition/notification/:idExploitation/:year").handler(ExportHandler.getInstance().getNotificationEdition(vertx));
        router.get("/edition/notification/:idExploitation/:year/:modelName").handler(ExportHandler.getInstance().getNotificationEdition(vertx));
        // The JSON editions use separate handlers: the declaration path calls exportEditionJson
        // and the synthesis path exportEditionFullJson.
        router.get("/edition/json/declaration/:id").handler(ExportHandler.getInstance().exportEditionJson(vertx));
        router.get("/edition/json/synthesis/:id").handler(ExportHandler.getInstance().exportEditionFullJson(vertx));
        router.get("/edition/installation/:campaignCode/:idInstallation").handler(ExportHandler.getInstance().getInstallationEdition(vertx));
        router.post("/edition/declarations/oasis").handler(ExportHandler.getInstance().exportDeclarationsOasis(vertx));
        router.post("/edition/survey/oasis").handler(ExportHandler.getInstance().exportOasis(vertx));
        // These five referential exports take no parameters; each path maps to its own
        // ExportHandler method.
        router.get("/referencial/culture").handler(ExportHandler.getInstance().exportCulturesExcel(vertx));
        router.get("/referencial/conduite").handler(ExportHandler.getInstance().exportModesConduitesExcel(vertx));
        router.get("/referencial/zone").handler(ExportHandler.getInstance().exportZonesExcel(vertx));
        router.get("/referencial/reglesRotation").handler(ExportHandler.getInstance().exportReglesRotationExcel(vertx));
        router.get("/referencial/indicateurs").handler(ExportHandler.getInstance().exportIndicateursExcel(vertx));
        router.get("/scenario/results/:id").handler(ExportHandler.getInstance().exportScenarioResultsExcel(vertx));
        router.post("/scenarios/comparison").handler(ExportHandler.getInstance().exportScenariosComparison(vertx));
        // Survey exports take the survey :id first and the output format second, named :exportType
        // here and :typeFile on the routes that follow.
        router.get("/agency/survey/:id/:exportType").handler(ExportHandler.getInstance().getExportAgencySurvey(vertx));
        router.post("/contacts/survey/:id").handler(ExportHandler.getInstance().getExportContactsSurvey(vertx));
        // Historical volumes are selected by a start and end year pair rather than by an id.
        router.get("/volumes/histo/:startYear/:endYear/:typeFile").handler(ExportHandler.getInstance().getExportVolumesHisto(vertx));
        router.post("/consos/survey/:id/:typeFile").handler(ExportHandler.getInstance().getExportConsosSurvey(vertx));
        router.post("/usages/survey/:id/:typeFile").handler(ExportHandler.getInstance().getExportUsagesRealSurvey(vertx));
        router.post("/noUses/survey/:id/:typeFile").handler(ExportHandler.getInstance().getExportSurveyNoUses(vertx));
        router.post("/consosAll/survey/:id/:typeFile").handler(ExportHandler.getInstance().getExportConsosAllSurvey(vertx));
        router.get("/par/full/:id/:typeFile").handler(ExportHandler.getInstance().getExportPARFull(vertx));
        router.post("/exploitations/services").handler(ExportHandler.getInstance().getExportExploitationsServices(vertx));
        // Unlike /exploitations/services, this consumption export also needs a :typeFile segment
        // for its format.
        router.post("/exploitations/consos/:typeFile").handler(ExportHandler.getInstance().getExportExploitationsConsos(vertx));
        router.post("/edilabo/rai").handler(ExportHandler.getInstance().exportEdilaboRAI(vertx));
        router.post("/installations/full").handler(ExportHandler.getInstance().exportInstallationsFull(vertx));
        router.get("/step/basins/:id").handler(ExportHandler.getInstance().exportSTEPBasins(vertx));
        // The hydro observation export takes a campaign :id and the same :typeFile format segment
        // as the survey routes.
        router.get("/hydro/obs/campaign/:id/:typeFile").handler(ExportHandler.getInstance().getExportHydroObsCampaign(vertx));
        router.post("/station/jasper").handler(ExportHandler.getInstance().exportStationJasper(vertx));
        router.post("/catchment/evolution").handler(ExportHandler.getInstance().exportCatchmentEvolutions(vertx));
    }

    @Override
    public String getRoute() {
        return "/export";
    }
}
