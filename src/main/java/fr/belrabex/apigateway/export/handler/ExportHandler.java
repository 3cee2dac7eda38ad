/*
 * Builds the handlers of the export routes. Each handler, when a request arrives, sends one RPC to
 * the export service under its routing key and ends the response with the reply. All handlers
 * except ping go through GenericHandler: they answer 403 when there is no known user and otherwise
 * send their payload with "user" added. Their payload shapes differ: the JSON body plus some named
 * params, just the id param, or just the user. The single instance holds no state, so each handler
 * depends only on its request.
 */
package fr.belrabex.apigateway.export.handler;

import fr.belrabex.apigateway.GenericHandler;
import fr.belrabex.apigateway.ResponseUtil;
import fr.belrabex.apigateway.rabbitmq.RabbitmqUtil;
import fr.belrabex.rabbitmq.api.constant.ExportRouting;

import io.vertx.core.Handler;
import io.vertx.core.Vertx;
import io.vertx.ext.web.RoutingContext;

import java.util.Arrays;

/**
 * Export routes. Each one forwards the path params and the JSON body to the export service and
 * writes its reply.
 */
public class ExportHandler {

    /**
     * Created by the first getInstance call and reused after that; the class has no other fields.
     */
    private static ExportHandler instance;

    public static ExportHandler getInstance() {
        if (instance == null) {
            instance = new ExportHandler();
        }
        return instance;
    }

    /**
     * Skips the user check entirely and sends an empty body with a fixed user string. The reply
     * goes through getStatusResponse, so a reply such as {"error":503} becomes that HTTP status
     * and any other reply returns 200.
     */
    public Handler<RoutingContext> ping(Vertx vertx) {
        return r -> RabbitmqUtil.sendRPC(r.request().absoluteURI(), "ping-user", r.request().headers(), ExportRouting.EXPORT_PING(), "",
                (routingKey, body) -> ResponseUtil.getStatusResponse(r.response(), body));
    }

    public Handler<RoutingContext> exportData(Vertx vertx) {
        // The key list is empty, so the payload is the request body plus "user". The body must be
        // a JSON object or absent, and with no body the payload is just {"user":...}.
        return r -> GenericHandler.sendBodyWithKeys(vertx, r, ExportRouting.EXPORT_DATA(), Arrays.asList());
    }

    public Handler<RoutingContext> exportZIPData(Vertx vertx) {
        return r -> GenericHandler.sendBodyWithKeys(vertx, r, ExportRouting.EXPORT_ZIP_DATA(), Arrays.asList());
    }

    public Handler<RoutingContext> exportZIPJobFiles(Vertx vertx) {
        return r -> GenericHandler.sendBodyWithKeys(vertx, r, ExportRouting.EXPORT_ZIP_JOB_FILES(), Arrays.asList());
    }

    public Handler<RoutingContext> exportEdilaboPlanning(Vertx vertx) {
        return r -> GenericHandler.sendBodyWithKeys(vertx, r, ExportRouting.EXPORT_EDILABO_PLANNING(), Arrays.asList());
    }

    public Handler<RoutingContext> getDeclarationEdition(Vertx vertx) {
        // Params are put in this order: strings, then doubles, then ints, then "user", each
        // overwriting a body key of the same name. With id=12, modelName=a and body
        // {"id":1,"x":2}, the payload is {"id":12,"x":2,"modelName":"a","user":...}.
        return r -> GenericHandler.sendBodyWithKeys(vertx, r, ExportRouting.EXPORT_DECLARATION_EDITION(), Arrays.asList("modelName"), Arrays.asList(), Arrays.asList("id"));
    }

    public Handler<RoutingContext> getSynthesisEdition(Vertx vertx) {
        return r -> GenericHandler.sendBodyWithKeys(vertx, r, ExportRouting.EXPORT_SYNTHESIS_EDITION(), Arrays.asList("modelName"), Arrays.asList(), Arrays.asList("id"));
    }

    public Handler<RoutingContext> getNotificationEdition(Vertx vertx) {
        // Two int params, idExploitation and year. An absent param is left out, but a value that
        // is not an integer makes Integer.valueOf throw before anything is sent.
        return r -> GenericHandler.sendBodyWithKeys(vertx, r, ExportRouting.EXPORT_NOTIFICATION_EDITION(), Arrays.asList("modelName"), Arrays.asList(), Arrays.asList("idExploitation", "year"));
    }

    public Handler<RoutingContext> exportEditionJson(Vertx vertx) {
        // The payload is {"id","user"} only, and the body is ignored. The id is parsed only after
        // the user check, so an unknown caller gets 403 even when id is missing or not a number.
        return r -> GenericHandler.sendWithId(vertx, r, ExportRouting.EXPORT_EDITION_JSON());
    }

    public Handler<RoutingContext> exportEditionFullJson(Vertx vertx) {
        return r -> GenericHandler.sendWithId(vertx, r, ExportRouting.EXPORT_EDITION_FULL_JSON());
    }

    public Handler<RoutingContext> getInstallationEdition(Vertx vertx) {
        return r -> GenericHandler.sendBodyWithKeys(vertx, r, ExportRouting.EXPORT_INSTALLATION_EDITION(), Arrays.asList("campaignCode"), Arrays.asList(), Arrays.asList("idInstallation"));
    }

    public Handler<RoutingContext> exportDeclarationsOasis(Vertx vertx) {
        return r -> GenericHandler.sendBodyWithKeys(vertx, r, ExportRouting.EXPORT_DECLARATIONS_OASIS(), Arrays.asList());
    }

    public Handler<RoutingContext> exportOasis(Vertx vertx) {
        return r -> GenericHandler.sendBodyWithKeys(vertx, r, ExportRouting.EXPORT_OASIS(), Arrays.asList());
    }

    public Handler<RoutingContext> exportCulturesExcel(Vertx vertx) {
        // Sends {"user"} alone, so no param or body reaches the service.
        return r -> GenericHandler.sendWithUser(vertx, r, ExportRouting.EXPORT_CULTURES_EXCEL());
    }

    public Handler<RoutingContext> exportModesConduitesExcel(Vertx vertx) {
        return r -> GenericHandler.sendWithUser(vertx, r, ExportRouting.EXPORT_MODES_CONDUITES_EXCEL());
    }

    public Handler<RoutingContext> exportZonesExcel(Vertx vertx) {
        return r -> GenericHandler.sendWithUser(vertx, r, ExportRouting.EXPORT_ZONES_EXCEL());
    }

    public Handler<RoutingContext> exportReglesRotationExcel(Vertx vertx) {
        return r -> GenericHandler.sendWithUser(vertx, r, ExportRouting.EXPORT_REGLES_ROTATION_EXCEL());
    }

    public Handler<RoutingContext> exportIndicateursExcel(Vertx vertx) {
        return r -> GenericHandler.sendWithUser(vertx, r, ExportRouting.EXPORT_INDICATEURS_EXCEL());
    }

    public Handler<RoutingContext> exportScenarioResultsExcel(Vertx vertx) {
        return r -> GenericHandler.sendWithId(vertx, r, ExportRouting.EXPORT_SCENARIO_RESULTS_EXCEL());
    }

    public Handler<RoutingContext> exportScenariosComparison(Vertx vertx) {
        return r -> GenericHandler.sendBodyWithKeys(vertx, r, ExportRouting.EXPORT_SCENARIOS_COMPARISON(), Arrays.asList());
    }

    public Handler<RoutingContext> getExportAgencySurvey(Vertx vertx) {
        return r -> GenericHandler.sendBodyWithKeys(vertx, r, ExportRouting.EXPORT_AGENCY_SURVEY(), Arrays.asList("exportType"), Arrays.asList(), Arrays.asList("id"));
    }

    public Handler<RoutingContext> getExportContactsSurvey(Vertx vertx) {
        // This overload takes its one list as int keys, so id is sent as an integer alongside the
        // body.
        return r -> GenericHandler.sendBodyWithKeys(vertx, r, ExportRouting.EXPORT_CONTACTS_SURVEY(), Arrays.asList("id"));
    }

    public Handler<RoutingContext> getExportVolumesHisto(Vertx vertx) {
        // startYear and endYear are sent as integers and typeFile as a string, all added to the
        // body.
        return r -> GenericHandler.sendBodyWithKeys(vertx, r, ExportRouting.EXPORT_VOLUMES_HISTO(), Arrays.asList("typeFile"), Arrays.asList(), Arrays.asList("startYear", "endYear"));
    }

    public Handler<RoutingContext> getExportConsosSurvey(Vertx vertx) {
        return r -> GenericHandler.sendBodyWithKeys(vertx, r, ExportRouting.EXPORT_CONSOS_SURVEY(), Arrays.asList("typeFile"), Arrays.asList(), Arrays.asList("id"));
    }

    public Handler<RoutingContext> getExportUsagesRealSurvey(Vertx vertx) {
        return r -> GenericHandler.sendBodyWithKeys(vertx, r, ExportRouting.EXPORT_USAGES_REAL_SURVEY(), Arrays.asList("typeFile"), Arrays.asList(), Arrays.asList("id"));
    }

    public Handler<RoutingContext> getExportSurveyNoUses(Vertx vertx) {
        return r -> GenericHandler.sendBodyWithKeys(vertx, r, ExportRouting.EXPORT_SURVEY_NO_USES(), Arrays.asList("typeFile"), Arrays.asList(), Arrays.asList("id"));
    }

    public Handler<RoutingContext> getExportConsosAllSurvey(Vertx vertx) {
        return r -> GenericHandler.sendBodyWithKeys(vertx, r, ExportRouting.EXPORT_CONSOS_ALL_SURVEY(), Arrays.asList("typeFile"), Arrays.asList(), Arrays.asList("id"));
    }

    public Handler<RoutingContext> getExportPARFull(Vertx vertx) {
        return r -> GenericHandler.sendBodyWithKeys(vertx, r, ExportRouting.EXPORT_PAR_FULL(), Arrays.asList("typeFile"), Arrays.asList(), Arrays.asList("id"));
    }

    public Handler<RoutingContext> getExportExploitationsServices(Vertx vertx) {
        return r -> GenericHandler.sendBodyWithKeys(vertx, r, ExportRouting.EXPORT_EXPLOITATIONS_SERVICES(), Arrays.asList());
    }

    public Handler<RoutingContext> getExportExploitationsConsos(Vertx vertx) {
        // Adds typeFile as a string and no int param.
        return r -> GenericHandler.sendBodyWithKeys(vertx, r, ExportRouting.EXPORT_EXPLOITATIONS_CONSOS(), Arrays.asList("typeFile"), Arrays.asList(), Arrays.asList());
    }

    public Handler<RoutingContext> exportEdilaboRAI(Vertx vertx) {
        return r -> GenericHandler.sendBodyWithKeys(vertx, r, ExportRouting.EXPORT_EDILABO_RAI(), Arrays.asList());
    }

    public Handler<RoutingContext> exportInstallationsFull(Vertx vertx) {
        return r -> GenericHandler.sendBodyWithKeys(vertx, r, ExportRouting.EXPORT_INSTALLATIONS_FULL(), Arrays.asList());
    }

    public Handler<RoutingContext> exportSTEPBasins(Vertx vertx) {
        // Same shape as the other id-only exports: {"id","user"}, with the id taken from the path
        // or query.
        return r -> GenericHandler.sendWithId(vertx, r, ExportRouting.EXPORT_STEP_BASINS());
    }

    public Handler<RoutingContext> getExportHydroObsCampaign(Vertx vertx) {
        return r -> GenericHandler.sendBodyWithKeys(vertx, r, ExportRouting.EXPORT_HYDRO_OBS_CAMPAIGN(), Arrays.asList("typeFile"), Arrays.asList(), Arrays.asList("id"));
    }

    public Handler<RoutingContext> exportStationJasper(Vertx vertx) {
        return r -> GenericHandler.sendBodyWithKeys(vertx, r, ExportRouting.EXPORT_STATION_JASPER(), Arrays.asList());
    }

    public Handler<RoutingContext> exportCatchmentEvolutions(Vertx vertx) {
        // The key list is empty, so the payload is the body plus "user", as in the other body-only
        // exports.
        return r -> GenericHandler.sendBodyWithKeys(vertx, r, ExportRouting.EXPORT_CATCHMENT_EVOLUTIONS(), Arrays.asList());
    }
}
