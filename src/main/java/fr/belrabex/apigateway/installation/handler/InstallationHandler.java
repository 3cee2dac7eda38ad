/*
 * Turns HTTP requests on installation routes into calls to RabbitmqUtil.sendRPC and relays each
 * reply back through the same HTTP response. Most handlers first read the caller with
 * Authorized.getUser from the request headers. When that yields null they pass 403 to
 * ResponseUtil.getResponse and end the response without sending anything. Otherwise they build a
 * JSON payload from path or query parameters, the request body, the user and often the module,
 * then send it with the absolute URI, the headers and one routing key. The reply callback hands
 * the HTTP response and the reply to ResponseUtil.getStatusResponse. The other handlers delegate
 * the whole sequence to GenericHandler helpers, given vertx, the context, a routing key and
 * sometimes a body key or key list.
 */
package fr.belrabex.apigateway.installation.handler;

import fr.belrabex.apigateway.GenericHandler;
import fr.belrabex.apigateway.ResponseUtil;
import fr.belrabex.apigateway.rabbitmq.RabbitmqUtil;
import fr.belrabex.apigateway.security.Authorized;
import fr.belrabex.rabbitmq.api.constant.InstallationRouting;
import fr.belrabex.rabbitmq.api.constant.MaterielRouting;

import io.vertx.core.Handler;
import io.vertx.core.Vertx;
import io.vertx.core.json.Json;
import io.vertx.core.json.JsonArray;
import io.vertx.core.json.JsonObject;
import io.vertx.ext.web.RoutingContext;

import java.util.Arrays;

/**
 * Each instance method returns a new Vert.x Handler lambda that reads everything it needs from the
 * RoutingContext it receives, so the one shared instance from getInstance can be registered on
 * many routes without the handlers sharing request data.
 */
public class InstallationHandler {
    /**
     * Holds the shared instance; it stays null until the first getInstance call creates it, and
     * nothing else assigns it.
     */
    private static InstallationHandler instance;

    /**
     * Runs without the Authorized check: it sends the fixed user name ping-user, the request
     * headers and an empty string payload on the ping routing key. The callback ignores the
     * reply's routing key and passes only the reply and the response to
     * ResponseUtil.getStatusResponse. Every direct sendRPC call below uses this same callback.
     */
    public Handler<RoutingContext> ping(Vertx vertx){
        return r -> RabbitmqUtil.sendRPC(r.request().absoluteURI(),"ping-user",r.request().headers(), InstallationRouting.INSTALLATION_PING(), "",
                (routingKey, rep) -> ResponseUtil.getStatusResponse(r.response(),rep));
    }

    /**
     * Reads one installation by the id parameter, sending user, id and module together so the
     * receiver gets the caller, the target and the module in one object.
     */
    public Handler<RoutingContext> get(Vertx vertx){
        return r -> {
            // The user must be resolved before anything else. A null user takes the else branch,
            // which passes 403 to ResponseUtil.getResponse and ends the response with no body and
            // no message sent.
            String user = Authorized.getUser(r.request().headers());
            if(user != null){
                JsonObject object = new JsonObject();
                object.put("user", user);
                // Long.valueOf throws NumberFormatException when id is missing or not a decimal
                // number, as with id=12a. The lambda then stops before sendRPC, so no reply
                // callback is ever registered for that request.
                object.put("id", Long.valueOf(r.request().getParam("id")));
                // The module is read from the same headers as the user. It may differ per caller,
                // so it is re-read on every request rather than cached.
                object.put("module", Authorized.getModule(r.request().headers()));
                RabbitmqUtil.sendRPC(r.request().absoluteURI(), user, r.request().headers(), InstallationRouting.INSTALLATION_READ(), object.encode(),
                        (routingKey, rep) -> ResponseUtil.getStatusResponse(r.response(),rep));
            } else ResponseUtil.getResponse(r.response(),403).end();
        };
    }

    /**
     * Reads every installation type and takes no parameters.
     */
    public Handler<RoutingContext> getInstallationTypes(Vertx vertx){
        return r -> {
            String user = Authorized.getUser(r.request().headers());
            if(user != null){
                // The payload is an empty string, not the encoded empty object {} that
                // getListSpecific and the geo reads send.
                RabbitmqUtil.sendRPC(r.request().absoluteURI(), user, r.request().headers(), InstallationRouting.INSTALLATION_TYPE_ALL_READ(), "",
                        (routingKey, rep) -> ResponseUtil.getStatusResponse(r.response(),rep));
            } else ResponseUtil.getResponse(r.response(),403).end();
        };
    }

    /**
     * Replaces the installation types with the list given in the body.
     */
    public Handler<RoutingContext> updateInstallationTypes(Vertx vertx){
        return r -> {
            String user = Authorized.getUser(r.request().headers());
            if(user != null){
                // The body must parse as a JSON array. It is forwarded unchanged with no user
                // field added, so the user travels only as the second sendRPC argument.
                JsonArray array = r.getBodyAsJsonArray();
                RabbitmqUtil.sendRPC(r.request().absoluteURI(), user, r.request().headers(), InstallationRouting.INSTALLATION_TYPES_UPDATE(), array.encode(),
                        (routingKey, rep) -> ResponseUtil.getStatusResponse(r.response(),rep));
            } else ResponseUtil.getResponse(r.response(),403).end();
        };
    }

    /**
     * Starts an import for one department given as a parameter.
     */
    public Handler<RoutingContext> infoTerreImport(Vertx vertx){
        return r -> {
            String user = Authorized.getUser(r.request().headers());
            if(user != null){
                JsonObject object = new JsonObject();
                // department is parsed as an Integer. A value such as 33 is sent as the JSON
                // number 33, while text such as abc or a missing parameter throws
                // NumberFormatException and nothing is sent.
                object.put("department", Integer.valueOf(r.request().getParam("department")));
                RabbitmqUtil.sendRPC(r.request().absoluteURI(), user, r.request().headers(), InstallationRouting.INSTALLATION_INFOTERRE_IMPORT(), object.encode(),
                        (routingKey, rep) -> ResponseUtil.getStatusResponse(r.response(),rep));
            } else ResponseUtil.getResponse(r.response(),403).end();
        };
    }

    /**
     * Merges one installation into another, identified by two parameters.
     */
    public Handler<RoutingContext> mergeInstallation(Vertx vertx){
        return r -> {
            String user = Authorized.getUser(r.request().headers());
            if(user != null){
                JsonObject object = new JsonObject();
                // Both ids are parsed as Long. For example fromInstallationId=5 and
                // toInstallationId=9 produce {fromInstallationId:5,toInstallationId:9,user:u}. If
                // either is missing, Long.valueOf throws before sendRPC.
                object.put("fromInstallationId", Long.valueOf(r.request().getParam("fromInstallationId")));
                object.put("toInstallationId", Long.valueOf(r.request().getParam("toInstallationId")));
                object.put("user", user);
                RabbitmqUtil.sendRPC(r.request().absoluteURI(), user, r.request().headers(), InstallationRouting.INSTALLATION_MERGE(), object.encode(),
                        (routingKey, rep) -> ResponseUtil.getStatusResponse(r.response(),rep));
            } else ResponseUtil.getResponse(r.response(),403).end();
        };
    }

    /**
     * Forwards a BSS code change taken from the body.
     */
    public Handler<RoutingContext> changeBssCode(Vertx vertx){
        return r -> {
            String user = Authorized.getUser(r.request().headers());
            if(user != null){
                JsonObject object =  r.getBodyAsJson();
                // JsonObject.put replaces any user field the client placed in the body, so the
                // header-derived user is what the receiver sees under that key.
                object.put("user", user);
                RabbitmqUtil.sendRPC(r.request().absoluteURI(), user, r.request().headers(), InstallationRouting.INSTALLATION_BSS_UPDATE(), object.encode(),
                        (routingKey, rep) -> ResponseUtil.getStatusResponse(r.response(),rep));
            } else ResponseUtil.getResponse(r.response(),403).end();
        };
    }

    /**
     * Forwards the parsed body as is on the test routing key, with no user or module added.
     */
    public Handler<RoutingContext> testRabbit(Vertx vertx){
        return r -> {
            String user = Authorized.getUser(r.request().headers());
            if(user != null){
                JsonObject object =  r.getBodyAsJson();
                RabbitmqUtil.sendRPC(r.request().absoluteURI(), user, r.request().headers(), InstallationRouting.INSTALLATION_TEST_RABBITMQ(), object.encode(),
                        (routingKey, rep) -> ResponseUtil.getStatusResponse(r.response(),rep));
            } else ResponseUtil.getResponse(r.response(),403).end();
        };
    }

    /**
     * Reads the installation list, with optional filters gathered from query parameters.
     */
    public Handler<RoutingContext> getAll(Vertx vertx){
        return r -> {
            String user = Authorized.getUser(r.request().headers());
            if(user != null){
                JsonObject object = new JsonObject();
                object.put("user", user);
                object.put("module", Authorized.getModule(r.request().headers()));
                // The filters are collected in a separate object and attached under queryParams
                // only when at least one was supplied. A request with no filters sends just
                // {user,module}.
                JsonObject queryParams = new JsonObject();
                boolean hasQueryParams = false;
                if (r.request().getParam("limit") != null) {
                    // limit is parsed as an Integer. A non-numeric value, or one beyond int range,
                    // throws NumberFormatException and nothing is sent.
                    queryParams.put("limit", Integer.valueOf(r.request().getParam("limit")));
                    hasQueryParams = true;
                }
                if (r.request().getParam("search") != null) {
                    // The null case is excluded by the check above, so String.valueOf passes the
                    // search text through unchanged.
                    queryParams.put("search", String.valueOf(r.request().getParam("search")));
                    hasQueryParams = true;
                }
                if (r.request().getParam("position") != null) {
                    // position is read as x,y: position=4,7 gives positionX 4 and positionY 7.
                    // Without a comma the split has one element and index 1 throws
                    // ArrayIndexOutOfBoundsException. A space, as in 4, 7, makes Integer.valueOf
                    // throw on the second part.
                    queryParams.put("positionX", Integer.valueOf(r.request().getParam("position").split(",")[0]));
                    queryParams.put("positionY", Integer.valueOf(r.request().getParam("position").split(",")[1]));
                    hasQueryParams = true;
                }
                if (r.request().getParam("lightMode") != null) {
                    // Boolean.valueOf yields true only for the text true in any letter case. Any
                    // other text, such as 1 or yes, gives false rather than an error.
                    queryParams.put("lightMode", Boolean.valueOf(r.request().getParam("lightMode")));
                    hasQueryParams = true;
                }
                // hasQueryParams is set by each branch above, so queryParams is added only when at
                // least one filter was present.
                if (hasQueryParams) {
                    object.put("queryParams", queryParams);
                }
                RabbitmqUtil.sendRPC(r.request().absoluteURI(), user, r.request().headers(), InstallationRouting.INSTALLATION_ALL_READ(), object.encode(),
                        (routingKey, rep) -> ResponseUtil.getStatusResponse(r.response(),rep));
            } else ResponseUtil.getResponse(r.response(),403).end();
        };
    }

    /**
     * Reads a specific installation list. It sends an encoded empty object {} with no user or
     * module, so the caller reaches the receiver only through the sendRPC arguments.
     */
    public Handler<RoutingContext> getListSpecific(Vertx vertx){
        return r -> {
            String user = Authorized.getUser(r.request().headers());
            if(user != null){
                JsonObject object = new JsonObject();
                RabbitmqUtil.sendRPC(r.request().absoluteURI(), user, r.request().headers(), InstallationRouting.INSTALLATION_LIST_SPECIFIC(), object.encode(),
                        (routingKey, rep) -> ResponseUtil.getStatusResponse(r.response(),rep));
            } else ResponseUtil.getResponse(r.response(),403).end();
        };
    }

    /**
     * Requests table data described by the body, scoped to the caller and module.
     */
    public Handler<RoutingContext> getInstallationTable(Vertx vertx){
        return r -> {
            String user = Authorized.getUser(r.request().headers());
            if(user != null){
                JsonObject object = new JsonObject();
                // The body must parse as a JSON object. The user is written inside this object,
                // not at the top level.
                JsonObject installationTableInput = r.getBodyAsJson();
                installationTableInput.put("user", user);
                // The result nests the body beside module, for example
                // {installationTableInput:{...,user:u},module:m}. The receiver must look for the
                // user inside the nested object.
                object.put("installationTableInput", installationTableInput);
                object.put("module", Authorized.getModule(r.request().headers()));

                RabbitmqUtil.sendRPC(r.request().absoluteURI(), user, r.request().headers(), InstallationRouting.INSTALLATION_TABLE(), object.encode(),
                        (routingKey, rep) -> ResponseUtil.getStatusResponse(r.response(),rep));
            } else ResponseUtil.getResponse(r.response(),403).end();
        };
    }

    /**
     * Reads installations with geographic data. The payload is an empty object with no user or
     * module.
     */
    public Handler<RoutingContext> getAllWithGeo(Vertx vertx){
        return r -> {
            String user = Authorized.getUser(r.request().headers());
            if(user != null){
                JsonObject object = new JsonObject();
                RabbitmqUtil.sendRPC(r.request().absoluteURI(), user, r.request().headers(), InstallationRouting.INSTALLATION_ALL_READ_GEO(), object.encode(),
                        (routingKey, rep) -> ResponseUtil.getStatusResponse(r.response(),rep));
            } else ResponseUtil.getResponse(r.response(),403).end();
        };
    }

    /**
     * Reads all BSS codes. Like getAllWithGeo, the payload is an empty object.
     */
    public Handler<RoutingContext> getAllBssCode(Vertx vertx){
        return r -> {
            String user = Authorized.getUser(r.request().headers());
            if(user != null){
                JsonObject object = new JsonObject();
                RabbitmqUtil.sendRPC(r.request().absoluteURI(), user, r.request().headers(), InstallationRouting.INSTALLATION_ALL_READ_BSS_CODE(), object.encode(),
                        (routingKey, rep) -> ResponseUtil.getStatusResponse(r.response(),rep));
            } else ResponseUtil.getResponse(r.response(),403).end();
        };
    }

    /**
     * Reads geo output data with a user and module payload, on a STATION_ prefixed routing key
     * instead of an INSTALLATION_ one.
     */
    public Handler<RoutingContext> getAllWithGeoOutput(Vertx vertx){
        return r -> {
            String user = Authorized.getUser(r.request().headers());
            if(user != null){
                JsonObject object = new JsonObject();
                object.put("user", user);
                object.put("module", Authorized.getModule(r.request().headers()));

                RabbitmqUtil.sendRPC(r.request().absoluteURI(), user, r.request().headers(), InstallationRouting.STATION_INSTALLATION_GEO_OUTPUT(), object.encode(),
                        (routingKey, rep) -> ResponseUtil.getStatusResponse(r.response(),rep));
            } else ResponseUtil.getResponse(r.response(),403).end();
        };
    }

    /**
     * Reads one exploitation's installations with geo data, identified by id.
     */
    public Handler<RoutingContext> getExploitationInstallationWithGeo(Vertx vertx){
        return r -> {
            String user = Authorized.getUser(r.request().headers());
            if(user != null){
                JsonObject object = new JsonObject();
                // Only the id goes into the payload, with no user or module as get adds. A missing
                // or non-numeric id throws NumberFormatException.
                object.put("id", Long.valueOf(r.request().getParam("id")));

                RabbitmqUtil.sendRPC(r.request().absoluteURI(), user, r.request().headers(), InstallationRouting.INSTALLATION_EXPLOITATION_READ_GEO(), object.encode(),
                        (routingKey, rep) -> ResponseUtil.getStatusResponse(r.response(),rep));
            } else ResponseUtil.getResponse(r.response(),403).end();
        };
    }

    /**
     * Reads all AAC installations, sending an empty object as the payload.
     */
    public Handler<RoutingContext> getAllAAC(Vertx vertx){
        return r -> {
            String user = Authorized.getUser(r.request().headers());
            if(user != null){
                JsonObject object = new JsonObject();

                RabbitmqUtil.sendRPC(r.request().absoluteURI(), user, r.request().headers(), InstallationRouting.INSTALLATION_AAC_ALL_READ(), object.encode(),
                        (routingKey, rep) -> ResponseUtil.getStatusResponse(r.response(),rep));
            } else ResponseUtil.getResponse(r.response(),403).end();
        };
    }

    /**
     * Reads installations whose ids are given in the body.
     */
    public Handler<RoutingContext> getAllByIds(Vertx vertx){
        return r -> {
            String user = Authorized.getUser(r.request().headers());
            if(user != null){
                JsonObject json = r.getBodyAsJson();
                // The parsed body is extended in place. user and module overwrite any same-named
                // fields the client sent, then the whole object is forwarded.
                json.put("user", user);
                json.put("module", Authorized.getModule(r.request().headers()));

                RabbitmqUtil.sendRPC(r.request().absoluteURI(), user, r.request().headers(), InstallationRouting.STATION_INSTALLATION_BY_IDS_READ(), json.encode(),
                        (routingKey, rep) -> ResponseUtil.getStatusResponse(r.response(),rep));
            } else ResponseUtil.getResponse(r.response(),403).end();
        };
    }

    /**
     * Reads materiel for the installations given in the body.
     */
    public Handler<RoutingContext> getMaterielsByInstallations(Vertx vertx){
        return r -> {
            String user = Authorized.getUser(r.request().headers());
            if(user != null){
                JsonObject json = r.getBodyAsJson();
                json.put("user", user);

                // This is the only handler in the class that sends on a MaterielRouting key. The
                // user check, payload handling and reply callback match the installation handlers.
                RabbitmqUtil.sendRPC(r.request().absoluteURI(), user, r.request().headers(), MaterielRouting.MATERIEL_BY_INSTALLATIONS_READ(), json.encode(),
                        (routingKey, rep) -> ResponseUtil.getStatusResponse(r.response(),rep));
            } else ResponseUtil.getResponse(r.response(),403).end();
        };
    }

    /**
     * Reads all boreholes, sending only the user in the payload.
     */
    public Handler<RoutingContext> getAllBoreholes(Vertx vertx){
        return r -> {
            String user = Authorized.getUser(r.request().headers());
            if(user != null){
                JsonObject object = new JsonObject();
                object.put("user", user);

                RabbitmqUtil.sendRPC(r.request().absoluteURI(), user, r.request().headers(), InstallationRouting.INSTALLATION_BOREHOLE_ALL_READ(), object.encode(),
                        (routingKey, rep) -> ResponseUtil.getStatusResponse(r.response(),rep));
            } else ResponseUtil.getResponse(r.response(),403).end();
        };
    }

    /**
     * Reads the events of one installation.
     */
    public Handler<RoutingContext> getEvents(Vertx vertx){
        return r -> {
            String user = Authorized.getUser(r.request().headers());
            if(user != null){
                JsonObject object = new JsonObject();
                object.put("user", user);
                // The id parameter is sent under the key code as a Long, so id=42 produces
                // {user:u,code:42}.
                object.put("code", Long.valueOf(r.request().getParam("id")));

                RabbitmqUtil.sendRPC(r.request().absoluteURI(), user, r.request().headers(), InstallationRouting.INSTALLATION_EVENT_ALL_READ(), object.encode(),
                        (routingKey, rep) -> ResponseUtil.getStatusResponse(r.response(),rep));
            } else ResponseUtil.getResponse(r.response(),403).end();
        };
    }

    /**
     * Reads the installations associated with events for a code.
     */
    public Handler<RoutingContext> getInstallationsAssociatedEvents(Vertx vertx){
        return r -> {
            String user = Authorized.getUser(r.request().headers());
            if(user != null){
                JsonObject object = new JsonObject();
                // code is sent as text. String.valueOf turns a missing parameter into the
                // four-letter text null instead of throwing, unlike the Long and Integer parses
                // elsewhere.
                object.put("code", String.valueOf(r.request().getParam("code")));

                RabbitmqUtil.sendRPC(r.request().absoluteURI(), user, r.request().headers(), InstallationRouting.INSTALLATION_EVENTS_ASSOCIATED_ALL_READ(), object.encode(),
                        (routingKey, rep) -> ResponseUtil.getStatusResponse(r.response(),rep));
            } else ResponseUtil.getResponse(r.response(),403).end();
        };
    }

    /**
     * Reads installation situations described by the body.
     */
    public Handler<RoutingContext> getInstallationsSituation(Vertx vertx){
        return r -> {
            String user = Authorized.getUser(r.request().headers());
            if(user != null){
                // The body is forwarded without user or module.
                JsonObject object = r.getBodyAsJson();

                RabbitmqUtil.sendRPC(r.request().absoluteURI(), user, r.request().headers(), InstallationRouting.INSTALLATION_SITUATION_READ(), object.encode(),
                        (routingKey, rep) -> ResponseUtil.getStatusResponse(r.response(),rep));
            } else ResponseUtil.getResponse(r.response(),403).end();
        };
    }

    /**
     * Reads every installation event, sending only the user.
     */
    public Handler<RoutingContext> getAllEvents(Vertx vertx){
        return r -> {
            String user = Authorized.getUser(r.request().headers());
            if(user != null){
                JsonObject object = new JsonObject();
                object.put("user", user);

                RabbitmqUtil.sendRPC(r.request().absoluteURI(), user, r.request().headers(), InstallationRouting.INSTALLATION_EVENTS_ALL_READ(), object.encode(),
                        (routingKey, rep) -> ResponseUtil.getStatusResponse(r.response(),rep));
            } else ResponseUtil.getResponse(r.response(),403).end();
        };
    }

    /**
     * Reads events to close, with the same user-only payload as getAllEvents and a different
     * routing key.
     */
    public Handler<RoutingContext> getEventsToClose(Vertx vertx){
        return r -> {
            String user = Authorized.getUser(r.request().headers());
            if(user != null){
                JsonObject object = new JsonObject();
                object.put("user", user);

                RabbitmqUtil.sendRPC(r.request().absoluteURI(), user, r.request().headers(), InstallationRouting.INSTALLATION_EVENT_TO_CLOSE(), object.encode(),
                        (routingKey, rep) -> ResponseUtil.getStatusResponse(r.response(),rep));
            } else ResponseUtil.getResponse(r.response(),403).end();
        };
    }

    /**
     * Reads one event of one installation.
     */
    public Handler<RoutingContext> getEvent(Vertx vertx){
        return r -> {
            String user = Authorized.getUser(r.request().headers());
            if(user != null){
                JsonObject object = new JsonObject();
                object.put("user", user);
                // installationId is parsed as a Long but eventId as an Integer. An eventId above
                // 2147483647 throws NumberFormatException even though the same digits would be
                // accepted as id.
                object.put("installationId", Long.valueOf(r.request().getParam("id")));
                object.put("eventId", Integer.valueOf(r.request().getParam("eventId")));

                RabbitmqUtil.sendRPC(r.request().absoluteURI(), user, r.request().headers(), InstallationRouting.INSTALLATION_EVENT_READ(), object.encode(),
                        (routingKey, rep) -> ResponseUtil.getStatusResponse(r.response(),rep));
            } else ResponseUtil.getResponse(r.response(),403).end();
        };
    }

    /**
     * Deletes one event. It builds the same installationId and eventId payload as getEvent, so
     * only the routing key selects deletion.
     */
    public Handler<RoutingContext> deleteEvent(Vertx vertx){
        return r -> {
            String user = Authorized.getUser(r.request().headers());
            if(user != null){
                JsonObject object = new JsonObject();
                object.put("user", user);
                object.put("installationId", Long.valueOf(r.request().getParam("id")));
                // The same Integer parse applies here, so a malformed eventId stops the delete
                // before any message is sent.
                object.put("eventId", Integer.valueOf(r.request().getParam("eventId")));

                RabbitmqUtil.sendRPC(r.request().absoluteURI(), user, r.request().headers(), InstallationRouting.INSTALLATION_EVENT_DELETE(), object.encode(),
                        (routingKey, rep) -> ResponseUtil.getStatusResponse(r.response(),rep));
            } else ResponseUtil.getResponse(r.response(),403).end();
        };
    }

    /**
     * Delegates the whole update to GenericHandler.sendWithBody with the body key event, passing
     * vertx on.
     */
    public Handler<RoutingContext> updateEvent(Vertx vertx){
        return r -> {
            GenericHandler.sendWithBody(vertx, r, InstallationRouting.INSTALLATION_EVENT_UPDATE(), "event");
        };
    }

    public Handler<RoutingContext> createEvent(Vertx vertx){
        // Same delegation and body key as updateEvent; only the routing key differs.
        return r -> GenericHandler.sendWithBody(vertx, r, InstallationRouting.INSTALLATION_EVENT_CREATE(), "event");
    }

    /**
     * Sends an event by mail to the addresses given in the body.
     */
    public Handler<RoutingContext> sendEvent(Vertx vertx){
        return r -> {
            String user = Authorized.getUser(r.request().headers());
            if(user != null){
                JsonObject object = new JsonObject();
                // eventId is parsed as an Integer and stationId as a Long. Both come from
                // parameters and either one missing throws.
                object.put("eventId", Integer.valueOf(r.request().getParam("eventId")));
                object.put("stationId", Long.valueOf(r.request().getParam("stationId")));
                // The body must parse as a JSON array and is placed under email. For example, a
                // body of two addresses becomes email:[a,b].
                object.put("email", r.getBodyAsJsonArray());

                RabbitmqUtil.sendRPC(r.request().absoluteURI(), user, r.request().headers(), InstallationRouting.INSTALLATION_EVENT_SEND_BY_MAIL(), object.encode(),
                        (routingKey, rep) -> ResponseUtil.getStatusResponse(r.response(),rep));
            } else ResponseUtil.getResponse(r.response(),403).end();
        };
    }

    /**
     * Reads the analyses of one installation, with optional flags and a date range from query
     * parameters.
     */
    public Handler<RoutingContext> getAnalysis(Vertx vertx){
        return r -> {
            String user = Authorized.getUser(r.request().headers());
            if(user != null){
                JsonObject object = new JsonObject();
                object.put("user", user);
                // id is required and parsed first. A bad id throws before the optional parameters
                // are read.
                object.put("id", Long.valueOf(r.request().getParam("id")));
                // Each optional parameter is added only when present, so absent keys stay absent
                // rather than null. For example lightMode=TRUE gives true and forceLoad=1 gives
                // false.
                if (r.request().getParam("lightMode") != null) {
                    object.put("lightMode", Boolean.valueOf(r.request().getParam("lightMode")));
                }
                if (r.request().getParam("startDate") != null) {
                    // startDate and endDate are parsed as Long. A value such as 1.5 or any
                    // formatted date text throws NumberFormatException.
                    object.put("startDate", Long.valueOf(r.request().getParam("startDate")));
                }
                if (r.request().getParam("endDate") != null) {
                    object.put("endDate", Long.valueOf(r.request().getParam("endDate")));
                }
                if (r.request().getParam("forceLoad") != null) {
                    object.put("forceLoad", Boolean.valueOf(r.request().getParam("forceLoad")));
                }

                RabbitmqUtil.sendRPC(r.request().absoluteURI(), user, r.request().headers(), InstallationRouting.INSTALLATION_ANALYSIS_READ(), object.encode(),
                        (routingKey, rep) -> ResponseUtil.getStatusResponse(r.response(),rep));
            } else ResponseUtil.getResponse(r.response(),403).end();
        };
    }

    /**
     * Reads analysis criteria, with the body extended by the user and the path id.
     */
    public Handler<RoutingContext> getAnalysisCriterias(Vertx vertx){
        return r -> {
            String user = Authorized.getUser(r.request().headers());
            if(user != null){
                JsonObject object = r.getBodyAsJson();
                object.put("user", user);
                // Any id field already in the body is replaced by the parsed path id.
                object.put("id", Long.valueOf(r.request().getParam("id")));

                RabbitmqUtil.sendRPC(r.request().absoluteURI(), user, r.request().headers(), InstallationRouting.INSTALLATION_ANALYSIS_READ_CRITERIAS(), object.encode(),
                        (routingKey, rep) -> ResponseUtil.getStatusResponse(r.response(),rep));
            } else ResponseUtil.getResponse(r.response(),403).end();
        };
    }

    /**
     * Reads analyses by type.
     */
    public Handler<RoutingContext> getAnalysisByType(Vertx vertx){
        return r -> {
            String user = Authorized.getUser(r.request().headers());
            if(user != null){
                // The body is parsed and re-encoded inline with no fields added. A body that is
                // not a JSON object stops here.
                RabbitmqUtil.sendRPC(r.request().absoluteURI(), user, r.request().headers(), InstallationRouting.INSTALLATION_ANALYSIS_TYPE_READ(), r.getBodyAsJson().encode(),
                        (routingKey, rep) -> ResponseUtil.getStatusResponse(r.response(),rep));
            } else ResponseUtil.getResponse(r.response(),403).end();
        };
    }

    /**
     * Reads analyses for ids in the body. user and module overwrite any same-named body fields
     * before forwarding.
     */
    public Handler<RoutingContext> getAnalysisByIds(Vertx vertx){
        return r -> {
            String user = Authorized.getUser(r.request().headers());
            if(user != null){
                JsonObject object = r.getBodyAsJson();
                object.put("user", user);
                object.put("module", Authorized.getModule(r.request().headers()));

                RabbitmqUtil.sendRPC(r.request().absoluteURI(), user, r.request().headers(), InstallationRouting.INSTALLATION_ANALYSIS_READ_BY_IDS(), object.encode(),
                        (routingKey, rep) -> ResponseUtil.getStatusResponse(r.response(),rep));
            } else ResponseUtil.getResponse(r.response(),403).end();
        };
    }

    /**
     * Reads analysis statistics for one installation from id, user and module.
     */
    public Handler<RoutingContext> getInstallationAnalysisStats(Vertx vertx){
        return r -> {
            String user = Authorized.getUser(r.request().headers());
            if(user != null){
                JsonObject object = new JsonObject();
                object.put("id", Long.valueOf(r.request().getParam("id")));
                object.put("user", user);
                object.put("module", Authorized.getModule(r.request().headers()));

                RabbitmqUtil.sendRPC(r.request().absoluteURI(), user, r.request().headers(), InstallationRouting.INSTALLATION_ANALYSIS_READ_STATS(), object.encode(),
                        (routingKey, rep) -> ResponseUtil.getStatusResponse(r.response(),rep));
            } else ResponseUtil.getResponse(r.response(),403).end();
        };
    }

    /**
     * Reads analysis parameters for several installations.
     */
    public Handler<RoutingContext> getInstallationAnalysisParameters(Vertx vertx){
        return r -> {
            String user = Authorized.getUser(r.request().headers());
            if(user != null){
                JsonObject object = new JsonObject();
                object.put("user", user);
                // The body must be a JSON array of ids. A body [3,8] produces
                // {user:u,ids:[3,8],module:m}.
                object.put("ids", r.getBodyAsJsonArray());
                object.put("module", Authorized.getModule(r.request().headers()));

                RabbitmqUtil.sendRPC(r.request().absoluteURI(), user, r.request().headers(), InstallationRouting.INSTALLATION_ANALYSIS_READ_PARAMETERS(), object.encode(),
                        (routingKey, rep) -> ResponseUtil.getStatusResponse(r.response(),rep));
            } else ResponseUtil.getResponse(r.response(),403).end();
        };
    }

    /**
     * Creates analyses from the body.
     */
    public Handler<RoutingContext> createAnalysis(Vertx vertx){
        return r -> {
            String user = Authorized.getUser(r.request().headers());
            if(user != null){
                JsonObject object = new JsonObject();
                object.put("user", user);
                // The body must be a JSON array, placed under installationAnalysis with the user
                // beside it.
                object.put("installationAnalysis", r.getBodyAsJsonArray());

                RabbitmqUtil.sendRPC(r.request().absoluteURI(), user, r.request().headers(), InstallationRouting.INSTALLATION_ANALYSIS_CREATE(), object.encode(),
                        (routingKey, rep) -> ResponseUtil.getStatusResponse(r.response(),rep));
            } else ResponseUtil.getResponse(r.response(),403).end();
        };
    }

    /**
     * Creates an installation from the body.
     */
    public Handler<RoutingContext> create(Vertx vertx){
        return r -> {
            // Unlike the read handlers, the 403 branch ends with a body. Json.encode is applied to
            // the text of a JsonObject, so the client receives that text as a quoted JSON string,
            // not as an object.
            String user = Authorized.getUser(r.request().headers());
            if(user != null){
                JsonObject object = r.getBodyAsJson();
                // The caller is recorded under updateLogin rather than user. Any updateLogin value
                // sent in the body is overwritten.
                object.put("updateLogin", user);
                RabbitmqUtil.sendRPC(r.request().absoluteURI(), user, r.request().headers(), InstallationRouting.INSTALLATION_CREATE(), object.encode(),
                        (routingKey, rep) -> ResponseUtil.getStatusResponse(r.response(),rep));
            } else ResponseUtil.getResponse(r.response(),403).end(Json.encode(new JsonObject().put("","").toString()));
        };
    }

    /**
     * Updates an installation. It is identical to create apart from the routing key, including the
     * updateLogin overwrite and the 403 body.
     */
    public Handler<RoutingContext> update(Vertx vertx){
        return r -> {
            String user = Authorized.getUser(r.request().headers());
            if(user != null){
                JsonObject object = r.getBodyAsJson();
                object.put("updateLogin", user);
                RabbitmqUtil.sendRPC(r.request().absoluteURI(), user, r.request().headers(), InstallationRouting.INSTALLATION_UPDATE(), object.encode(),
                        (routingKey, rep) -> ResponseUtil.getStatusResponse(r.response(),rep));
            } else ResponseUtil.getResponse(r.response(),403).end(Json.encode(new JsonObject().put("","").toString()));
        };
    }

    /**
     * Updates installation links.
     */
    public Handler<RoutingContext> updateLinks(Vertx vertx){
        return r -> {
            String user = Authorized.getUser(r.request().headers());
            if(user != null){
                JsonObject object = new JsonObject();
                // The whole body is nested under links with user beside it, so body fields cannot
                // overwrite the user key.
                object.put("links", r.getBodyAsJson());
                object.put("user", user);

                RabbitmqUtil.sendRPC(r.request().absoluteURI(), user, r.request().headers(), InstallationRouting.INSTALLATION_LINKS_UPDATE(), object.encode(),
                        (routingKey, rep) -> ResponseUtil.getStatusResponse(r.response(),rep));
            } else ResponseUtil.getResponse(r.response(),403).end(Json.encode(new JsonObject().put("","").toString()));
        };
    }

    /**
     * Deletes installations described by the body.
     */
    public Handler<RoutingContext> delete(Vertx vertx){
        return r -> {
            String user = Authorized.getUser(r.request().headers());
            if(user != null){
                // The body is forwarded untouched. Unlike create and update, no user or
                // updateLogin field is added.
                JsonObject object = r.getBodyAsJson();
                RabbitmqUtil.sendRPC(r.request().absoluteURI(), user, r.request().headers(), InstallationRouting.INSTALLATION_DELETE(), object.encode(),
                        (routingKey, rep) -> ResponseUtil.getStatusResponse(r.response(),rep));
            } else ResponseUtil.getResponse(r.response(),403).end(Json.encode(new JsonObject().put("","").toString()));
        };
    }

    /**
     * Reads the sites associated with one installation, from user and a Long id.
     */
    public Handler<RoutingContext> getAssociated(Vertx vertx){
        return r -> {
            String user = Authorized.getUser(r.request().headers());
            if(user != null){
                JsonObject object = new JsonObject();
                object.put("user", user);
                object.put("id", Long.valueOf(r.request().getParam("id")));

                RabbitmqUtil.sendRPC(r.request().absoluteURI(), user, r.request().headers(), InstallationRouting.INSTALLATION_ASSOCIATED_SITE_ALL_READ(), object.encode(),
                        (routingKey, rep) -> ResponseUtil.getStatusResponse(r.response(),rep));
            } else ResponseUtil.getResponse(r.response(),403).end();
        };
    }

    /**
     * Reads events for one campaign.
     */
    public Handler<RoutingContext> getEventsByCampaign(Vertx vertx){
        return r -> {
            String user = Authorized.getUser(r.request().headers());
            if(user != null){
                JsonObject object = new JsonObject();
                // id here is an Integer, unlike the Long ids of most handlers, so values beyond
                // int range throw NumberFormatException.
                object.put("id", Integer.valueOf(r.request().getParam("id")));
                object.put("user", user);

                RabbitmqUtil.sendRPC(r.request().absoluteURI(), user, r.request().headers(), InstallationRouting.INSTALLATION_EVENT_BY_CAMPAIGN_ALL_READ(), object.encode(),
                        (routingKey, rep) -> ResponseUtil.getStatusResponse(r.response(),rep));
            } else ResponseUtil.getResponse(r.response(),403).end();
        };
    }

    /**
     * Reads one borehole through GenericHandler.sendWithId, which receives only vertx, the context
     * and the routing key.
     */
    public Handler<RoutingContext> getBorehole(Vertx vertx){
        return r -> GenericHandler.sendWithId(vertx, r, InstallationRouting.INSTALLATION_BOREHOLE_READ());
    }

    /**
     * Requests borehole table data. The payload is shaped like getInstallationTable, with the user
     * inside boreholeTableInput and the module beside it.
     */
    public Handler<RoutingContext> getBoreholeTable(Vertx vertx){
        return r -> {
            String user = Authorized.getUser(r.request().headers());
            if(user != null){
                JsonObject object = new JsonObject();
                JsonObject boreholeTableInput = r.getBodyAsJson();
                boreholeTableInput.put("user", user);
                object.put("boreholeTableInput", boreholeTableInput);
                object.put("module", Authorized.getModule(r.request().headers()));

                RabbitmqUtil.sendRPC(r.request().absoluteURI(), user, r.request().headers(), InstallationRouting.INSTALLATION_BOREHOLE_TABLE(), object.encode(),
                        (routingKey, rep) -> ResponseUtil.getStatusResponse(r.response(),rep));
            } else ResponseUtil.getResponse(r.response(),403).end();
        };
    }

    /**
     * Updates a borehole.
     */
    public Handler<RoutingContext> updateBorehole(Vertx vertx){
        return r -> {
            String user = Authorized.getUser(r.request().headers());
            if(user != null){
                JsonObject object = new JsonObject();
                // The body is wrapped under data with user beside it. Client fields therefore stay
                // inside data and cannot replace the user key.
                object.put("data", r.getBodyAsJson());
                object.put("user", user);
                RabbitmqUtil.sendRPC(r.request().absoluteURI(), user, r.request().headers(), InstallationRouting.INSTALLATION_BOREHOLE_UPDATE(), object.encode(),
                        (routingKey, rep) -> ResponseUtil.getStatusResponse(r.response(),rep));
            } else ResponseUtil.getResponse(r.response(),403).end();
        };
    }

    /**
     * Updates borehole links with the links plus user layout of updateLinks, and the same 403 body
     * as the write handlers.
     */
    public Handler<RoutingContext> updateBoreholeLinks(Vertx vertx){
        return r -> {
            String user = Authorized.getUser(r.request().headers());
            if(user != null){
                JsonObject object = new JsonObject();
                object.put("links", r.getBodyAsJson());
                object.put("user", user);
                RabbitmqUtil.sendRPC(r.request().absoluteURI(), user, r.request().headers(), InstallationRouting.INSTALLATION_BOREHOLE_LINKS_UPDATE(), object.encode(),
                        (routingKey, rep) -> ResponseUtil.getStatusResponse(r.response(),rep));
            } else ResponseUtil.getResponse(r.response(),403).end(Json.encode(new JsonObject().put("","").toString()));
        };
    }

    /**
     * Reads a capture through GenericHandler.sendWithId.
     */
    public Handler<RoutingContext> getCapture(Vertx vertx){
        return r -> GenericHandler.sendWithId(vertx, r, InstallationRouting.INSTALLATION_CAPTURE_READ());
    }

    /**
     * Updates a capture, wrapping the body under data with the user beside it.
     */
    public Handler<RoutingContext> updateCapture(Vertx vertx){
        return r -> {
            String user = Authorized.getUser(r.request().headers());
            if(user != null){
                JsonObject object = new JsonObject();
                object.put("data", r.getBodyAsJson());
                object.put("user", user);

                RabbitmqUtil.sendRPC(r.request().absoluteURI(), user, r.request().headers(), InstallationRouting.INSTALLATION_CAPTURE_UPDATE(), object.encode(),
                        (routingKey, rep) -> ResponseUtil.getStatusResponse(r.response(),rep));
            } else ResponseUtil.getResponse(r.response(),403).end();
        };
    }

    /**
     * Updates capture links. The body goes under links, and the 403 branch ends with the encoded
     * body.
     */
    public Handler<RoutingContext> updateCaptureLinks(Vertx vertx){
        return r -> {
            String user = Authorized.getUser(r.request().headers());
            if(user != null){
                JsonObject object = new JsonObject();
                object.put("links", r.getBodyAsJson());
                object.put("user", user);

                RabbitmqUtil.sendRPC(r.request().absoluteURI(), user, r.request().headers(), InstallationRouting.INSTALLATION_CAPTURE_LINKS_UPDATE(), object.encode(),
                        (routingKey, rep) -> ResponseUtil.getStatusResponse(r.response(),rep));
            } else ResponseUtil.getResponse(r.response(),403).end(Json.encode(new JsonObject().put("","").toString()));
        };
    }

    /**
     * Reads a lifting through GenericHandler.sendWithId.
     */
    public Handler<RoutingContext> getLifting(Vertx vertx){
        return r -> GenericHandler.sendWithId(vertx, r, InstallationRouting.INSTALLATION_LIFTING_READ());
    }

    /**
     * Updates a lifting using the data plus user layout. Its 403 branch ends with no body, unlike
     * the links handlers.
     */
    public Handler<RoutingContext> updateLifting(Vertx vertx){
        return r -> {
            String user = Authorized.getUser(r.request().headers());
            if(user != null){
                JsonObject object = new JsonObject();
                object.put("data", r.getBodyAsJson());
                object.put("user", user);
                RabbitmqUtil.sendRPC(r.request().absoluteURI(), user, r.request().headers(), InstallationRouting.INSTALLATION_LIFTING_UPDATE(), object.encode(),
                        (routingKey, rep) -> ResponseUtil.getStatusResponse(r.response(),rep));
            } else ResponseUtil.getResponse(r.response(),403).end();
        };
    }

    /**
     * Updates lifting links, nesting the body under links with the user beside it.
     */
    public Handler<RoutingContext> updateLiftingLinks(Vertx vertx){
        return r -> {
            String user = Authorized.getUser(r.request().headers());
            if(user != null){
                JsonObject object = new JsonObject();
                object.put("links", r.getBodyAsJson());
                object.put("user", user);
                RabbitmqUtil.sendRPC(r.request().absoluteURI(), user, r.request().headers(), InstallationRouting.INSTALLATION_LIFTING_LINKS_UPDATE(), object.encode(),
                        (routingKey, rep) -> ResponseUtil.getStatusResponse(r.response(),rep));
            } else ResponseUtil.getResponse(r.response(),403).end(Json.encode(new JsonObject().put("","").toString()));
        };
    }

    /**
     * Reads a pumping through GenericHandler.sendWithId.
     */
    public Handler<RoutingContext> getPumping(Vertx vertx){
        return r -> GenericHandler.sendWithId(vertx, r, InstallationRouting.INSTALLATION_PUMPING_READ());
    }

    /**
     * Updates a pumping, wrapping the body under data with the user beside it.
     */
    public Handler<RoutingContext> updatePumping(Vertx vertx){
        return r -> {
            String user = Authorized.getUser(r.request().headers());
            if(user != null){
                JsonObject object = new JsonObject();
                object.put("data", r.getBodyAsJson());
                object.put("user", user);
                RabbitmqUtil.sendRPC(r.request().absoluteURI(), user, r.request().headers(), InstallationRouting.INSTALLATION_PUMPING_UPDATE(), object.encode(),
                        (routingKey, rep) -> ResponseUtil.getStatusResponse(r.response(),rep));
            } else ResponseUtil.getResponse(r.response(),403).end();
        };
    }

    /**
     * Updates pumping links using the links plus user layout.
     */
    public Handler<RoutingContext> updatePumpingLinks(Vertx vertx){
        return r -> {
            String user = Authorized.getUser(r.request().headers());
            if(user != null){
                JsonObject object = new JsonObject();
                object.put("links", r.getBodyAsJson());
                object.put("user", user);
                RabbitmqUtil.sendRPC(r.request().absoluteURI(), user, r.request().headers(), InstallationRouting.INSTALLATION_PUMPING_LINKS_UPDATE(), object.encode(),
                        (routingKey, rep) -> ResponseUtil.getStatusResponse(r.response(),rep));
            } else ResponseUtil.getResponse(r.response(),403).end(Json.encode(new JsonObject().put("","").toString()));
        };
    }

    /**
     * Reads treatments through GenericHandler.sendWithId.
     */
    public Handler<RoutingContext> getTreatment(Vertx vertx){
        return r -> GenericHandler.sendWithId(vertx, r, InstallationRouting.INSTALLATION_TREATMENTS_READ());
    }

    /**
     * Updates treatments, wrapping the body under data with the user beside it.
     */
    public Handler<RoutingContext> updateTreatment(Vertx vertx){
        return r -> {
            String user = Authorized.getUser(r.request().headers());
            if(user != null){
                JsonObject object = new JsonObject();
                object.put("data", r.getBodyAsJson());
                object.put("user", user);
                RabbitmqUtil.sendRPC(r.request().absoluteURI(), user, r.request().headers(), InstallationRouting.INSTALLATION_TREATMENTS_UPDATE(), object.encode(),
                        (routingKey, rep) -> ResponseUtil.getStatusResponse(r.response(),rep));
            } else ResponseUtil.getResponse(r.response(),403).end();
        };
    }

    /**
     * Updates treatment links. The body goes under links, and the 403 branch ends with the encoded
     * body.
     */
    public Handler<RoutingContext> updateTreatmentLinks(Vertx vertx){
        return r -> {
            String user = Authorized.getUser(r.request().headers());
            if(user != null){
                JsonObject object = new JsonObject();
                object.put("links", r.getBodyAsJson());
                object.put("user", user);
                RabbitmqUtil.sendRPC(r.request().absoluteURI(), user, r.request().headers(), InstallationRouting.INSTALLATION_TREATMENTS_LINKS_UPDATE(), object.encode(),
                        (routingKey, rep) -> ResponseUtil.getStatusResponse(r.response(),rep));
            } else ResponseUtil.getResponse(r.response(),403).end(Json.encode(new JsonObject().put("","").toString()));
        };
    }

    /**
     * Reads a network through GenericHandler.sendWithId.
     */
    public Handler<RoutingContext> getNetwork(Vertx vertx){
        return r -> GenericHandler.sendWithId(vertx, r, InstallationRouting.INSTALLATION_NETWORK_READ());
    }

    /**
     * Updates a network using the data plus user layout. There is no matching links handler for
     * networks here.
     */
    public Handler<RoutingContext> updateNetwork(Vertx vertx){
        return r -> {
            String user = Authorized.getUser(r.request().headers());
            if(user != null){
                JsonObject object = new JsonObject();
                object.put("data", r.getBodyAsJson());
                object.put("user", user);
                RabbitmqUtil.sendRPC(r.request().absoluteURI(), user, r.request().headers(), InstallationRouting.INSTALLATION_NETWORK_UPDATE(), object.encode(),
                        (routingKey, rep) -> ResponseUtil.getStatusResponse(r.response(),rep));
            } else ResponseUtil.getResponse(r.response(),403).end();
        };
    }

    /**
     * The update handlers from here to the borehole drillings pass the routing key and a body key
     * to GenericHandler.sendWithIdAndBody. Each one is paired with a delete handler that uses
     * sendWithId on the matching DELETE key. This one uses the body key usages.
     */
    public Handler<RoutingContext> updateInstallationUsages(Vertx vertx){
        return r -> GenericHandler.sendWithIdAndBody(vertx, r, InstallationRouting.INSTALLATION_USAGES_UPDATE(), "usages");
    }

    public Handler<RoutingContext> deleteInstallationUsages(Vertx vertx){
        // The delete half of the usages pair, with no body key.
        return r -> GenericHandler.sendWithId(vertx, r, InstallationRouting.INSTALLATION_USAGES_DELETE());
    }

    public Handler<RoutingContext> updateInstallationContributorLinks(Vertx vertx){
        // Sends contributor links with the body key contributorLinks.
        return r -> GenericHandler.sendWithIdAndBody(vertx, r, InstallationRouting.INSTALLATION_CONTRIBUTORS_UPDATE(), "contributorLinks");
    }

    public Handler<RoutingContext> deleteInstallationContributorLinks(Vertx vertx){
        // Deletes contributor links through sendWithId.
        return r -> GenericHandler.sendWithId(vertx, r, InstallationRouting.INSTALLATION_CONTRIBUTORS_DELETE());
    }

    public Handler<RoutingContext> updateInstallationArrangements(Vertx vertx){
        // Sends arrangements with the body key arrangements.
        return r -> GenericHandler.sendWithIdAndBody(vertx, r, InstallationRouting.INSTALLATION_ARRANGEMENTS_UPDATE(), "arrangements");
    }

    public Handler<RoutingContext> deleteInstallationArrangements(Vertx vertx){
        // Deletes arrangements through sendWithId.
        return r -> GenericHandler.sendWithId(vertx, r, InstallationRouting.INSTALLATION_ARRANGEMENTS_DELETE());
    }

    public Handler<RoutingContext> updateInstallationCartographyData(Vertx vertx){
        // Sends cartography data with the body key cartographyData.
        return r -> GenericHandler.sendWithIdAndBody(vertx, r, InstallationRouting.INSTALLATION_CARTOGRAPHY_DATA_UPDATE(), "cartographyData");
    }

    public Handler<RoutingContext> deleteInstallationCartographyData(Vertx vertx){
        // Deletes cartography data through sendWithId.
        return r -> GenericHandler.sendWithId(vertx, r, InstallationRouting.INSTALLATION_CARTOGRAPHY_DATA_DELETE());
    }

    public Handler<RoutingContext> updateBoreholeCasings(Vertx vertx){
        // Sends borehole casings with the body key casings.
        return r -> GenericHandler.sendWithIdAndBody(vertx, r, InstallationRouting.INSTALLATION_BOREHOLE_CASINGS_UPDATE(), "casings");
    }

    public Handler<RoutingContext> deleteBoreholeCasings(Vertx vertx){
        // Deletes borehole casings through sendWithId.
        return r -> GenericHandler.sendWithId(vertx, r, InstallationRouting.INSTALLATION_BOREHOLE_CASINGS_DELETE());
    }

    public Handler<RoutingContext> updateBoreholeLithologies(Vertx vertx){
        // Sends borehole lithologies with the body key lithologies, on the LITHOLOGY routing key.
        return r -> GenericHandler.sendWithIdAndBody(vertx, r, InstallationRouting.INSTALLATION_BOREHOLE_LITHOLOGY_UPDATE(), "lithologies");
    }

    public Handler<RoutingContext> deleteBoreholeLithologies(Vertx vertx){
        // Deletes borehole lithologies through sendWithId.
        return r -> GenericHandler.sendWithId(vertx, r, InstallationRouting.INSTALLATION_BOREHOLE_LITHOLOGY_DELETE());
    }

    public Handler<RoutingContext> updateBoreholeAquifers(Vertx vertx){
        // Sends borehole aquifers with the body key aquifers.
        return r -> GenericHandler.sendWithIdAndBody(vertx, r, InstallationRouting.INSTALLATION_BOREHOLE_AQUIFERS_UPDATE(), "aquifers");
    }

    public Handler<RoutingContext> deleteBoreholeAquifers(Vertx vertx){
        // Deletes borehole aquifers through sendWithId.
        return r -> GenericHandler.sendWithId(vertx, r, InstallationRouting.INSTALLATION_BOREHOLE_AQUIFERS_DELETE());
    }

    public Handler<RoutingContext> updateBoreholeComments(Vertx vertx){
        // Sends borehole comments with the body key boreholeComments, not comments.
        return r -> GenericHandler.sendWithIdAndBody(vertx, r, InstallationRouting.INSTALLATION_BOREHOLE_COMMENTS_UPDATE(), "boreholeComments");
    }

    public Handler<RoutingContext> deleteBoreholeComments(Vertx vertx){
        // Deletes borehole comments through sendWithId.
        return r -> GenericHandler.sendWithId(vertx, r, InstallationRouting.INSTALLATION_BOREHOLE_COMMENTS_DELETE());
    }

    public Handler<RoutingContext> updateBoreholeDrillings(Vertx vertx){
        // Sends borehole drillings with the body key drillings, on the DRILLING routing key.
        return r -> GenericHandler.sendWithIdAndBody(vertx, r, InstallationRouting.INSTALLATION_BOREHOLE_DRILLING_UPDATE(), "drillings");
    }

    public Handler<RoutingContext> deleteBoreholeDrillings(Vertx vertx){
        // Deletes borehole drillings through sendWithId.
        return r -> GenericHandler.sendWithId(vertx, r, InstallationRouting.INSTALLATION_BOREHOLE_DRILLING_DELETE());
    }

    public Handler<RoutingContext> updateContact(Vertx vertx){
        // Passes GenericHandler.sendBodyWithKeys a one-element key list holding id. Arrays.asList
        // returns a fixed-size list, so the helper cannot add to or remove from it.
        return r -> GenericHandler.sendBodyWithKeys(vertx, r, InstallationRouting.INSTALLATION_CONTACT_UPDATE(), Arrays.asList("id"));
    }

    public Handler<RoutingContext> updateLocalisation(Vertx vertx){
        // Uses the same one-key list as updateContact, on the localisation routing key.
        return r -> GenericHandler.sendBodyWithKeys(vertx, r, InstallationRouting.INSTALLATION_LOCALISATION_UPDATE(), Arrays.asList("id"));
    }

    /**
     * Reads all contributor links. It sends an empty string payload like getInstallationTypes, but
     * its 403 branch ends with the encoded body of the write handlers.
     */
    public Handler<RoutingContext> getContrbutorLink(Vertx vertx){
        return r -> {
            String user = Authorized.getUser(r.request().headers());
            if(user != null){
                RabbitmqUtil.sendRPC(r.request().absoluteURI(), user, r.request().headers(), InstallationRouting.INSTALLATION_CONTRIBUTOR_LINK_ALL_READ(), "",
                        (routingKey, rep) -> ResponseUtil.getStatusResponse(r.response(),rep));
            } else ResponseUtil.getResponse(r.response(),403).end(Json.encode(new JsonObject().put("","").toString()));
        };
    }

    /**
     * Imports an installation description from the body.
     */
    public Handler<RoutingContext> importInstallationDescription(Vertx vertx){
        return r -> {
            String user = Authorized.getUser(r.request().headers());
            if(user != null){
                // The body must parse as a JSON object and is forwarded without user or module
                // fields.
                JsonObject object = r.getBodyAsJson();
                RabbitmqUtil.sendRPC(r.request().absoluteURI(), user, r.request().headers(), InstallationRouting.INSTALLATION_IMPORT_DESCRIPTION(), object.encode(),
                        (routingKey, rep) -> ResponseUtil.getStatusResponse(r.response(),rep));
            } else ResponseUtil.getResponse(r.response(),403).end(Json.encode(new JsonObject().put("","").toString()));
        };
    }

    /**
     * Creates the instance on the first call and returns that same object on every later call.
     * Callers should obtain handlers through it rather than construct new instances.
     */
    public static InstallationHandler getInstance(){
        if(instance == null){
            instance = new InstallationHandler();
        }
        return instance;
    }
}
