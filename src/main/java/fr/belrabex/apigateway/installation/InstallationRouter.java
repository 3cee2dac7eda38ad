/*
 * Registers the installation endpoints on the SwaggerRouter, grouped by method: reads first, then
 * POST creates and queries, then updates, then deletes. Each route takes its handler from the
 * InstallationHandler instance, built with the Vertx held by IRouter. Sub-resources such as
 * borehole, capture, lifting, pumping, treatment and network are read through /:id/<part> GETs.
 * They are written through PUTs whose id, where present, comes last, as in /borehole/casings/:id.
 */
package fr.belrabex.apigateway.installation;

import fr.belrabex.apigateway.IRouter;
import fr.belrabex.apigateway.installation.handler.InstallationHandler;
import fr.belrabex.swagger.SwaggerRouter;

import io.vertx.core.Vertx;

public class InstallationRouter extends IRouter {

    /**
     * Hands vertx to IRouter, which keeps it in the vertx field that every handler factory below
     * receives.
     */
    public InstallationRouter(Vertx vertx) {
        super(vertx);
    }

    @Override
    protected void implementRoutes(SwaggerRouter router) {
        // Paths are relative to the /installation prefix returned by getRoute. The one-segment
        // literal GETs come before /:id, which would take them for an id.
        router.get("/ping").handler(InstallationHandler.getInstance().ping(vertx));
        // limit, search, position and lightMode are optional query params.
        router.get("/").handler(InstallationHandler.getInstance().getAll(vertx));
        // Were /:id registered above them, each of these literals would land there as an id value;
        // for example, GET /installation/types would call get with the id types.
        router.get("/types").handler(InstallationHandler.getInstance().getInstallationTypes(vertx));
        router.get("/specific").handler(InstallationHandler.getInstance().getListSpecific(vertx));
        router.get("/geo").handler(InstallationHandler.getInstance().getAllWithGeo(vertx));
        // Two-segment literals such as /geo/output and /events/toClose cannot match /:id. None of
        // their second segments is one of the /:id/<part> literals, so they do not collide with
        // those routes either.
        router.get("/geo/output").handler(InstallationHandler.getInstance().getAllWithGeoOutput(vertx));
        router.get("/bssCode").handler(InstallationHandler.getInstance().getAllBssCode(vertx));
        router.get("/aac").handler(InstallationHandler.getInstance().getAllAAC(vertx));
        router.get("/boreholes").handler(InstallationHandler.getInstance().getAllBoreholes(vertx));
        router.get("/contributorLinks").handler(InstallationHandler.getInstance().getContrbutorLink(vertx));
        router.get("/events").handler(InstallationHandler.getInstance().getAllEvents(vertx));
        router.get("/events/toClose").handler(InstallationHandler.getInstance().getEventsToClose(vertx));
        // These three-segment literals start with events or geo and never have event in second
        // place, so /:id/event/:eventId does not catch them.
        router.get("/events/associated/:code").handler(InstallationHandler.getInstance().getInstallationsAssociatedEvents(vertx));
        router.get("/events/campaign/:id").handler(InstallationHandler.getInstance().getEventsByCampaign(vertx));
        router.get("/geo/exploitation/:id").handler(InstallationHandler.getInstance().getExploitationInstallationWithGeo(vertx));
        // Registered after every one-segment literal GET, so it only receives paths that none of
        // those literals matched.
        router.get("/:id").handler(InstallationHandler.getInstance().get(vertx));
        router.get("/:id/borehole").handler(InstallationHandler.getInstance().getBorehole(vertx));
        router.get("/:id/capture").handler(InstallationHandler.getInstance().getCapture(vertx));
        router.get("/:id/lifting").handler(InstallationHandler.getInstance().getLifting(vertx));
        router.get("/:id/pumping").handler(InstallationHandler.getInstance().getPumping(vertx));
        router.get("/:id/treatment").handler(InstallationHandler.getInstance().getTreatment(vertx));
        router.get("/:id/network").handler(InstallationHandler.getInstance().getNetwork(vertx));
        router.get("/:id/events").handler(InstallationHandler.getInstance().getEvents(vertx));
        router.get("/:id/event/:eventId").handler(InstallationHandler.getInstance().getEvent(vertx));
        router.get("/:id/associated").handler(InstallationHandler.getInstance().getAssociated(vertx));
        // lightMode, startDate, endDate and forceLoad are optional query params.
        router.get("/:id/analysis").handler(InstallationHandler.getInstance().getAnalysis(vertx));
        // The stats path is one segment longer than /:id/analysis, so the two routes never
        // compete.
        router.get("/:id/analysis/stats").handler(InstallationHandler.getInstance().getInstallationAnalysisStats(vertx));

        router.post("/").handler(InstallationHandler.getInstance().create(vertx));
        router.post("/infoterre/:department").handler(InstallationHandler.getInstance().infoTerreImport(vertx));
        router.post("/testRabbit").handler(InstallationHandler.getInstance().testRabbit(vertx));
        router.post("/table").handler(InstallationHandler.getInstance().getInstallationTable(vertx));
        router.post("/ids").handler(InstallationHandler.getInstance().getAllByIds(vertx));
        router.post("/materiels").handler(InstallationHandler.getInstance().getMaterielsByInstallations(vertx));
        router.post("/situation").handler(InstallationHandler.getInstance().getInstallationsSituation(vertx));
        router.post("/event").handler(InstallationHandler.getInstance().createEvent(vertx));
        // This route names the installation segment stationId instead of id, so a handler reading
        // the param must use that name.
        router.post("/:stationId/event/:eventId/mail").handler(InstallationHandler.getInstance().sendEvent(vertx));
        router.post("/analysis").handler(InstallationHandler.getInstance().createAnalysis(vertx));
        router.post("/analysis/type").handler(InstallationHandler.getInstance().getAnalysisByType(vertx));
        router.post("/analysis/ids").handler(InstallationHandler.getInstance().getAnalysisByIds(vertx));
        router.post("/analysis/parameters").handler(InstallationHandler.getInstance().getInstallationAnalysisParameters(vertx));
        // Criterias hangs under a single installation through /:id, while the other analysis POSTs
        // are literal paths under /analysis.
        router.post("/:id/analysis/criterias").handler(InstallationHandler.getInstance().getAnalysisCriterias(vertx));
        router.post("/borehole/table").handler(InstallationHandler.getInstance().getBoreholeTable(vertx));
        router.post("/import/description").handler(InstallationHandler.getInstance().importInstallationDescription(vertx));

        router.put("/").handler(InstallationHandler.getInstance().update(vertx));
        router.put("/links").handler(InstallationHandler.getInstance().updateLinks(vertx));
        router.put("/types").handler(InstallationHandler.getInstance().updateInstallationTypes(vertx));
        router.put("/bss").handler(InstallationHandler.getInstance().changeBssCode(vertx));
        // Both ids come from the path, in the order fromInstallationId and then toInstallationId.
        router.put("/merge/:fromInstallationId/:toInstallationId").handler(InstallationHandler.getInstance().mergeInstallation(vertx));
        router.put("/event").handler(InstallationHandler.getInstance().updateEvent(vertx));
        // From here on the id follows the literal, the reverse of the /:id/<part> GETs: the path
        // is /contact/5, not /5/contact.
        router.put("/contact/:id").handler(InstallationHandler.getInstance().updateContact(vertx));
        router.put("/localisation/:id").handler(InstallationHandler.getInstance().updateLocalisation(vertx));
        router.put("/usages/:id").handler(InstallationHandler.getInstance().updateInstallationUsages(vertx));
        router.put("/contributors/:id").handler(InstallationHandler.getInstance().updateInstallationContributorLinks(vertx));
        router.put("/arrangements/:id").handler(InstallationHandler.getInstance().updateInstallationArrangements(vertx));
        router.put("/cartography/:id").handler(InstallationHandler.getInstance().updateInstallationCartographyData(vertx));
        // PUT /borehole and its /links variant carry no id; the per-part borehole routes that
        // follow take the id last.
        router.put("/borehole").handler(InstallationHandler.getInstance().updateBorehole(vertx));
        router.put("/borehole/links").handler(InstallationHandler.getInstance().updateBoreholeLinks(vertx));
        router.put("/borehole/casings/:id").handler(InstallationHandler.getInstance().updateBoreholeCasings(vertx));
        router.put("/borehole/lithologies/:id").handler(InstallationHandler.getInstance().updateBoreholeLithologies(vertx));
        router.put("/borehole/aquifers/:id").handler(InstallationHandler.getInstance().updateBoreholeAquifers(vertx));
        router.put("/borehole/comments/:id").handler(InstallationHandler.getInstance().updateBoreholeComments(vertx));
        router.put("/borehole/drillings/:id").handler(InstallationHandler.getInstance().updateBoreholeDrillings(vertx));
        // Capture, lifting, pumping and treatment each pair a body-only PUT with a /links PUT;
        // network has only the body-only PUT.
        router.put("/capture").handler(InstallationHandler.getInstance().updateCapture(vertx));
        router.put("/capture/links").handler(InstallationHandler.getInstance().updateCaptureLinks(vertx));
        router.put("/lifting").handler(InstallationHandler.getInstance().updateLifting(vertx));
        router.put("/lifting/links").handler(InstallationHandler.getInstance().updateLiftingLinks(vertx));
        router.put("/pumping").handler(InstallationHandler.getInstance().updatePumping(vertx));
        router.put("/pumping/links").handler(InstallationHandler.getInstance().updatePumpingLinks(vertx));
        router.put("/treatment").handler(InstallationHandler.getInstance().updateTreatment(vertx));
        router.put("/treatment/links").handler(InstallationHandler.getInstance().updateTreatmentLinks(vertx));
        router.put("/network").handler(InstallationHandler.getInstance().updateNetwork(vertx));

        // The installation to delete is described by the body, not by the path.
        router.delete("/").handler(InstallationHandler.getInstance().delete(vertx));
        // Uses the same /:id/event/:eventId shape as the event GET, so the two routes differ only
        // by method.
        router.delete("/:id/event/:eventId").handler(InstallationHandler.getInstance().deleteEvent(vertx));
        // Each id-last DELETE here mirrors a PUT on the same path registered above, and the method
        // picks update or delete.
        router.delete("/usages/:id").handler(InstallationHandler.getInstance().deleteInstallationUsages(vertx));
        router.delete("/contributors/:id").handler(InstallationHandler.getInstance().deleteInstallationContributorLinks(vertx));
        router.delete("/arrangements/:id").handler(InstallationHandler.getInstance().deleteInstallationArrangements(vertx));
        router.delete("/cartography/:id").handler(InstallationHandler.getInstance().deleteInstallationCartographyData(vertx));
        router.delete("/borehole/casings/:id").handler(InstallationHandler.getInstance().deleteBoreholeCasings(vertx));
        router.delete("/borehole/lithologies/:id").handler(InstallationHandler.getInstance().deleteBoreholeLithologies(vertx));
        router.delete("/borehole/aquifers/:id").handler(InstallationHandler.getInstance().deleteBoreholeAquifers(vertx));
        router.delete("/borehole/comments/:id").handler(InstallationHandler.getInstance().deleteBoreholeComments(vertx));
        router.delete("/borehole/drillings/:id").handler(InstallationHandler.getInstance().deleteBoreholeDrillings(vertx));
    }

    @Override
    public String getRoute() {
        // The prefix for every path registered in implementRoutes.
        return "/installation";
    }
}
