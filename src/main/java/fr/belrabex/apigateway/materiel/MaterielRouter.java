/*
 * Registers the subscription and subscription-situation endpoints under one prefix. Handlers come
 * from two classes, each reached through getInstance: SubscriptionHandler for /subscription paths
 * and SubscriptionSituationHandler for /subscriptionSituation paths. Both sets of handler
 * factories receive the Vertx stored by IRouter. Each path is bound through the SwaggerRouter that
 * implementRoutes receives.
 */
package fr.belrabex.apigateway.materiel;

import fr.belrabex.apigateway.IRouter;
import fr.belrabex.apigateway.materiel.handler.SubscriptionHandler;
import fr.belrabex.apigateway.materiel.handler.SubscriptionSituationHandler;
import fr.belrabex.swagger.SwaggerRouter;

import io.vertx.core.Vertx;

public class MaterielRouter extends IRouter {

    public MaterielRouter(Vertx vertx) {
        super(vertx);
    }

    @Override
    protected void implementRoutes(SwaggerRouter router) {
        // Paths are relative to the /materiel prefix returned by getRoute.
        router.get("/subscription").handler(SubscriptionHandler.getInstance().getAll(vertx));
        // Keep this above /subscription/:id, which would take types for an id.
        router.get("/subscription/types").handler(SubscriptionHandler.getInstance().getAllType(vertx));
        // GET, PUT and DELETE share this path and are told apart by method alone.
        router.get("/subscription/:id").handler(SubscriptionHandler.getInstance().get(vertx));
        router.post("/subscription").handler(SubscriptionHandler.getInstance().createSubscription(vertx));
        router.put("/subscription/:id").handler(SubscriptionHandler.getInstance().updateSubscription(vertx));
        router.delete("/subscription/:id").handler(SubscriptionHandler.getInstance().deleteSubscription(vertx));
        // Has three segments, so /subscription/:id never catches it; here the id comes after sim.
        router.get("/subscription/sim/:id").handler(SubscriptionHandler.getInstance().getAllSim(vertx));
        router.post("/subscription/sim").handler(SubscriptionHandler.getInstance().createSimSubscription(vertx));
        // close is a fixed last segment. The four-segment DELETE below uses a different method, so
        // the two never meet.
        router.put("/subscription/sim/:id/close").handler(SubscriptionHandler.getInstance().closeLastSimSubscription(vertx));
        // Takes two ids from the path: the SIM first, then the subscription.
        router.delete("/subscription/sim/:idSim/:idSubscription").handler(SubscriptionHandler.getInstance().deleteSimSubscription(vertx));
        // Each assignment route fixes the station kind in the third segment and takes the station
        // id last; the five routes differ only in that segment.
        router.get("/subscription/assignment/hydrometry/:id").handler(SubscriptionHandler.getInstance().getAssignmentHydrometrySubscriptions(vertx));
        router.get("/subscription/assignment/piezometer/:id").handler(SubscriptionHandler.getInstance().getAssignmentPiezometerSubscriptions(vertx));
        router.get("/subscription/assignment/pluviometer/:id").handler(SubscriptionHandler.getInstance().getAssignmentPluviometerSubscriptions(vertx));
        router.get("/subscription/assignment/qualitometer/:id").handler(SubscriptionHandler.getInstance().getAssignmentQualitometerSubscriptions(vertx));
        router.get("/subscription/assignment/installation/:id").handler(SubscriptionHandler.getInstance().getAssignmentInstallationSubscriptions(vertx));

        // No GET is bound to /subscriptionSituation/:id, so last can never be read as an id.
        router.get("/subscriptionSituation/last").handler(SubscriptionSituationHandler.getInstance().getAllLastSituation(vertx));
        // The id here is the subscription's; update and delete take the situation's.
        router.get("/subscriptionSituation/subscription/:id").handler(SubscriptionSituationHandler.getInstance().getAll(vertx));
        router.post("/subscriptionSituation").handler(SubscriptionSituationHandler.getInstance().createSubscriptionSituation(vertx));
        router.put("/subscriptionSituation/:id").handler(SubscriptionSituationHandler.getInstance().updateSubscriptionSituation(vertx));
        router.delete("/subscriptionSituation/:id").handler(SubscriptionSituationHandler.getInstance().deleteSubscriptionSituation(vertx));
        // Three path params, in the order eventId, stationType, stationId.
        router.get("/subscriptionSituation/event/:eventId/:stationType/:stationId").handler(SubscriptionSituationHandler.getInstance().getByEvent(vertx));
    }

    @Override
    public String getRoute() {
        // The prefix shared by both the subscription and the subscription-situation paths.
        return "/materiel";
    }
}
