/*
 * Turns quality-station HTTP requests into RabbitMQ RPC calls and writes each reply back as the
 * HTTP response. Each public method is a factory that returns a Vert.x lambda. All but ping and
 * updateLocalisation first read the user from the request headers and answer 403 when none is
 * found. Otherwise they build a payload from path or query parameters, the request body, or both,
 * and pass it to RabbitmqUtil.sendRPC along with the absolute URI, the user, the original headers
 * and a routing key chosen for the operation. The reply callback either ends the response with the
 * raw reply body through ResponseUtil.getResponse, or hands the body to
 * ResponseUtil.getStatusResponse; the handlers keep no per-request state between calls.
 */
package fr.belrabex.apigateway.qualitometer.handler;

import fr.belrabex.apigateway.GenericHandler;
import fr.belrabex.apigateway.ResponseUtil;
import fr.belrabex.apigateway.rabbitmq.RabbitmqUtil;
import fr.belrabex.apigateway.security.Authorized;
import fr.belrabex.rabbitmq.api.constant.IntegrationEngineRouting;
import fr.belrabex.rabbitmq.api.constant.MaterielRouting;
import fr.belrabex.rabbitmq.api.constant.QualityRouting;
import fr.belrabex.rabbitmq.api.constant.ReferencialRouting;
import fr.belrabex.rabbitmq.api.constant.StationRouting;

import io.vertx.core.Handler;
import io.vertx.core.Vertx;
import io.vertx.core.json.Json;
import io.vertx.core.json.JsonArray;
import io.vertx.core.json.JsonObject;
import io.vertx.ext.web.RoutingContext;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Objects;
import java.util.stream.Collectors;

/**
 * Holds no fields besides the shared instance, so one object can serve every route, and the
 * lambdas it returns capture only their own request context.
 */
public class QualitometerHandler {
    /**
     * Filled lazily by getInstance on its first call and returned unchanged on every later call.
     */
    private static QualitometerHandler instance;

    /**
     * Check if the service is up.
     */
    public Handler<RoutingContext> ping(Vertx vertx) {
        // No user check happens here: the RPC goes out under the fixed user name "ping-user" with
        // a blank payload, and the reply is passed to getStatusResponse instead of being written
        // straight out.
        return r ->
                RabbitmqUtil.sendRPC(r.request().absoluteURI(), "ping-user",
                        r.request().headers(), QualityRouting.QUALITY_PING(), "",
                        (routingKey, body) -> ResponseUtil.getStatusResponse(r.response(), body));
    }

    /**
     * Reads one station by its id path parameter, sending the caller's name and module along so
     * the receiver can scope the answer.
     */
    public Handler<RoutingContext> get(Vertx vertx) {
        return r -> {
            // A null user from the headers sends the request to the 403 branch, and in that case
            // no RPC is made at all.
            String user = Authorized.getUser(r.request().headers());
            if(user != null) {
                JsonObject object = new JsonObject();
                object.put("user", user);
                // Integer.valueOf needs the id to be present and a whole number: "42" becomes 42,
                // while "42.5" or a missing id throws before anything is sent.
                object.put("id", Integer.valueOf(r.request().getParam("id")));
                // The module value is stored under "platform" here, while the list handlers below
                // store the same value under "module"; renaming either key changes what the
                // receiver gets.
                object.put("platform", Authorized.getModule(r.request().headers()));

                // The reply body is ended on the response as it arrives, without going through
                // getStatusResponse, so the status is whatever getResponse sets up.
                RabbitmqUtil.sendRPC(r.request().absoluteURI(), user, r.request().headers(),
                                QualityRouting.QUALITOMETER_ID_READ(), object.encode(),
                        (routingKey, body) -> ResponseUtil.getResponse(r.response()).end(body));
            } else {
                // This 403 ends with a JSON-encoded body, whereas most handlers further down end
                // their 403 with no body at all.
                ResponseUtil.getResponse(r.response(), 403)
                        .end(Json.encode(new JsonObject().put("", "").toString()));
            }
        };
    }
    /**
     * Lists the stations tied to the caller's module; the payload holds only the user and module,
     * with no filters or paging.
     */
    public Handler<RoutingContext> getListSpecific(Vertx vertx) {
        return r -> {
            String user = Authorized.getUser(r.request().headers());
            if(user != null) {
                JsonObject object = new JsonObject();
                object.put("user", user);
                object.put("module", Authorized.getModule(r.request().headers()));

                // The reply goes through getStatusResponse rather than being ended directly, as in
                // get.
                RabbitmqUtil.sendRPC(r.request().absoluteURI(), user, r.request().headers(),
                        QualityRouting.QUALITOMETER_LIST_SPECIFIC_READ(), object.encode(),
                        (routingKey, body) -> ResponseUtil.getStatusResponse(r.response(), body));
            } else {
                ResponseUtil.getResponse(r.response(), 403).end();
            }
        };
    }


    /**
     * Creates a station from the JSON object in the request body and records the caller as its
     * editor.
     */
    public Handler<RoutingContext> create(Vertx vertx) {
        return r -> {
            String user = Authorized.getUser(r.request().headers());
            if(user != null) {
                // The body must parse as a JSON object. Its fields are sent on as they are, so the
                // client supplies the whole record.
                JsonObject object = r.getBodyAsJson();
                // JsonObject.put replaces any "updateLogin" the client sent, so the stored editor
                // is always the user taken from the headers.
                object.put("updateLogin", user);
                RabbitmqUtil.sendRPC(r.request().absoluteURI(), user, r.request().headers(),
                        QualityRouting.QUALITOMETER_CREATE(), object.encode(),
                        (routingKey, body) -> ResponseUtil.getResponse(r.response()).end(body));
            } else {
                ResponseUtil.getResponse(r.response(), 403)
                        .end(Json.encode(new JsonObject().put("", "").toString()));
            }
        };
    }

    /**
     * Same flow as create but on the update routing key; no id is read from the path, so the body
     * itself must carry whatever identifies the station.
     */
    public Handler<RoutingContext> update(Vertx vertx) {
        return r -> {
            String user = Authorized.getUser(r.request().headers());
            if(user != null) {
                JsonObject object = r.getBodyAsJson();
                // As in create, this overwrites a client-supplied "updateLogin" with the
                // authenticated user.
                object.put("updateLogin", user);
                RabbitmqUtil.sendRPC(r.request().absoluteURI(), user, r.request().headers(),
                        QualityRouting.QUALITOMETER_UPDATE(), object.encode(),
                        (routingKey, body) -> ResponseUtil.getResponse(r.response()).end(body));
            } else {
                ResponseUtil.getResponse(r.response(), 403)
                        .end(Json.encode(new JsonObject().put("", "").toString()));
            }
        };
    }

    /**
     * Replaces a station's links. The whole body is nested under "links" rather than merged, so
     * the caller's fields cannot collide with "user".
     */
    public Handler<RoutingContext> updateLinks(Vertx vertx) {
        return r -> {
            String user = Authorized.getUser(r.request().headers());
            if(user != null) {
                JsonObject object = new JsonObject();
                object.put("links", r.getBodyAsJson());
                object.put("user", user);
                // The reply is handed to getStatusResponse, unlike create and update, which end
                // the response with the raw body.
                RabbitmqUtil.sendRPC(r.request().absoluteURI(), user, r.request().headers(),
                        QualityRouting.QUALITOMETER_LINKS_UPDATE(), object.encode(),
                        (routingKey, body) -> ResponseUtil.getStatusResponse(r.response(), body));
            } else {
                ResponseUtil.getResponse(r.response(), 403)
                        .end(Json.encode(new JsonObject().put("", "").toString()));
            }
        };
    }

    /**
     * Forwards the body unchanged. Unlike create and update, no user is written into the payload;
     * the user reaches the receiver only as the sendRPC argument and in the headers.
     */
    public Handler<RoutingContext> delete(Vertx vertx) {
        return r -> {
            String user = Authorized.getUser(r.request().headers());
            if(user != null) {
                JsonObject object = r.getBodyAsJson();
                RabbitmqUtil.sendRPC(r.request().absoluteURI(), user, r.request().headers(),
                        QualityRouting.QUALITOMETER_DELETE(), object.encode(),
                        (routingKey, body) -> ResponseUtil.getResponse(r.response()).end(body));
            } else {
                ResponseUtil.getResponse(r.response(), 403)
                        .end(Json.encode(new JsonObject().put("", "").toString()));
            }
        };
    }

    /**
     * Reads every station, or only those linked to the listed parameters, with optional limit,
     * search, map position and light-mode filters taken from the query string.
     */
    public Handler<RoutingContext> getAll(Vertx vertx) {
        return r -> {
            String user = Authorized.getUser(r.request().headers());
            // Read before the user check but only used once a user is known.
            String parameters = r.request().getParam("parameters");

            if (user != null) {
                JsonObject object = new JsonObject();
                object.put("user", user);
                object.put("module", Authorized.getModule(r.request().headers()));

                // Filters are collected in their own object, and the flag ensures it is attached
                // only if at least one filter was given, so a bare request sends no "queryParams"
                // key.
                JsonObject queryParams = new JsonObject();
                boolean hasQueryParams = false;
                if (r.request().getParam("limit") != null) {
                    // limit must be an integer: "?limit=50" adds {"limit":50}.
                    queryParams.put("limit", Integer.valueOf(r.request().getParam("limit")));
                    hasQueryParams = true;
                }
                if (r.request().getParam("search") != null) {
                    // Guarded by the null check above, so String.valueOf only passes the search
                    // text through as typed.
                    queryParams.put("search", String.valueOf(r.request().getParam("search")));
                    hasQueryParams = true;
                }
                if (r.request().getParam("position") != null) {
                    // position must be two integers joined by a comma: "120,45" gives positionX
                    // 120 and positionY 45. The string is split again for each coordinate.
                    queryParams.put("positionX", Integer.valueOf(r.request().getParam("position").split(",")[0]));
                    queryParams.put("positionY", Integer.valueOf(r.request().getParam("position").split(",")[1]));
                    hasQueryParams = true;
                }
                if (r.request().getParam("lightMode") != null) {
                    // Boolean.valueOf gives true only for "true" in any letter case; any other
                    // value, such as "1" or "yes", becomes false.
                    queryParams.put("lightMode", Boolean.valueOf(r.request().getParam("lightMode")));
                    hasQueryParams = true;
                }

                if (hasQueryParams) {
                    object.put("queryParams", queryParams);
                }

                // When parameters is present it changes the routing key as well as the payload.
                // "p1,p2" becomes ["p1","p2"]; inner empty entries are kept, so "p1,,p2" gives
                // ["p1","","p2"]. Any queryParams still travel with it.
                if (parameters != null) {
                    object.put("parameters", new JsonArray(Arrays.asList(parameters.split(","))));
                    RabbitmqUtil.sendRPC(r.request().absoluteURI(), user, r.request().headers(),
                            QualityRouting.STATION_QUALITOMETER_BY_PARAMETER(), object.encode(),
                            (routingKey, body) -> ResponseUtil.getResponse(r.response()).end(body));
                } else {
                    // Without parameters the same user, module and filter payload goes to the
                    // read-all routing key instead.
                    RabbitmqUtil.sendRPC(r.request().absoluteURI(), user, r.request().headers(),
                                    QualityRouting.QUALITOMETER_ALL_READ(), object.encode(),
                            (routingKey, body) -> ResponseUtil.getResponse(r.response()).end(body));
                }
            } else {
                // This 403 ends with an empty body, unlike the one in get.
                ResponseUtil.getResponse(r.response(), 403).end();
            }
        };
    }

    /*
     * Fetch quality stations with geoOutput only
     */
    public Handler<RoutingContext> getAllWithGeoOutput(Vertx vertx) {
        // Reads stations with their geo output. The payload holds only the user and module, so the
        // routing key alone selects this variant.
        return r -> {
            String user = Authorized.getUser(r.request().headers());
            if(user != null) {
                JsonObject object = new JsonObject();
                object.put("user", user);
                object.put("module", Authorized.getModule(r.request().headers()));

                RabbitmqUtil.sendRPC(r.request().absoluteURI(), user, r.request().headers(),
                        QualityRouting.STATION_QUALITOMETER_GEO_OUTPUT(), object.encode(),
                        (routingKey, body) -> ResponseUtil.getStatusResponse(r.response(), body));
            } else {
                ResponseUtil.getResponse(r.response(), 403).end();
            }
        };
    }

    /**
     * Sends the client's JSON body with user and module added; put overwrites same-named fields,
     * so those two always come from the headers.
     */
    public Handler<RoutingContext> getObservatoryFollow(Vertx vertx) {
        return r -> {
            String user = Authorized.getUser(r.request().headers());
            if(user != null) {
                JsonObject object = r.getBodyAsJson();
                object.put("user", user);
                object.put("module", Authorized.getModule(r.request().headers()));

                RabbitmqUtil.sendRPC(r.request().absoluteURI(), user, r.request().headers(),
                        QualityRouting.QUALITY_OBSERVATORY_FOLLOW(), object.encode(),
                        (routingKey, body) -> ResponseUtil.getStatusResponse(r.response(), body));
            } else {
                ResponseUtil.getResponse(r.response(), 403).end();
            }
        };
    }

    /**
     * Reads several stations whose ids travel inside the client's JSON body; this handler adds
     * user and module but leaves the ids as the client sent them.
     */
    public Handler<RoutingContext> getAllByIds(Vertx vertx) {
        return r -> {
            String user = Authorized.getUser(r.request().headers());
            if(user != null) {
                JsonObject json = r.getBodyAsJson();
                json.put("user", user);
                json.put("module", Authorized.getModule(r.request().headers()));

                RabbitmqUtil.sendRPC(r.request().absoluteURI(), user, r.request().headers(),
                        QualityRouting.STATION_QUALITOMETER_BY_IDS_READ(), json.encode(),
                        (routingKey, body) -> ResponseUtil.getStatusResponse(r.response(), body));
            } else {
                ResponseUtil.getResponse(r.response(), 403).end();
            }
        };
    }

    /**
     * Goes to the materiel routing set rather than the quality one. Only the user is added to the
     * body; unlike the station list reads, no module is added.
     */
    public Handler<RoutingContext> getMaterielsByQualitometers(Vertx vertx) {
        return r -> {
            String user = Authorized.getUser(r.request().headers());
            if(user != null) {
                JsonObject json = r.getBodyAsJson();
                json.put("user", user);

                RabbitmqUtil.sendRPC(r.request().absoluteURI(), user, r.request().headers(),
                        MaterielRouting.MATERIEL_BY_QUALITOMETERS_READ(), json.encode(),
                        (routingKey, body) -> ResponseUtil.getStatusResponse(r.response(), body));
            } else {
                ResponseUtil.getResponse(r.response(), 403).end();
            }
        };
    }

    /**
     * Reads a station's dashboard using an integer id, so a decimal or missing id throws before
     * sending.
     */
    public Handler<RoutingContext> getDashboard(Vertx vertx) {
        return r -> {
            String user = Authorized.getUser(r.request().headers());
            if(user != null) {
                JsonObject object = new JsonObject();
                object.put("user", user);
                object.put("id", Integer.valueOf(r.request().getParam("id")));
                RabbitmqUtil.sendRPC(r.request().absoluteURI(), user, r.request().headers(),
                        QualityRouting.QUALITOMETER_DASHBOARD(), object.encode(),
                        (routingKey, body) -> ResponseUtil.getResponse(r.response()).end(body));
            } else {
                ResponseUtil.getResponse(r.response(), 403).end();
            }
        };
    }
    /**
     * Double.valueOf accepts "12" and "12.5" alike, and "12" is sent as 12.0, so this id is a
     * different JSON number type from the Integer ids in get and getDashboard.
     */
    public Handler<RoutingContext> getWaterMass(Vertx vertx) {
        return r -> {
            String user = Authorized.getUser(r.request().headers());
            if(user != null) {
                JsonObject object = new JsonObject();
                object.put("user", user);
                object.put("id", Double.valueOf(r.request().getParam("id")));
                RabbitmqUtil.sendRPC(r.request().absoluteURI(), user, r.request().headers(),
                        QualityRouting.QUALITOMETER_WATERMASS_READ(), object.encode(),
                        (routingKey, body) -> ResponseUtil.getResponse(r.response()).end(body));
            } else {
                ResponseUtil.getResponse(r.response(), 403).end();
            }
        };
    }

    /**
     * Reads the list of station types; the payload carries only the user.
     */
    public Handler<RoutingContext> getTypes(Vertx vertx) {
        return r -> {
            String user = Authorized.getUser(r.request().headers());
            if(user != null) {
                JsonObject object = new JsonObject();
                object.put("user", user);
                RabbitmqUtil.sendRPC(r.request().absoluteURI(), user, r.request().headers(),
                        QualityRouting.QUALITOMETER_TYPES_READ(), object.encode(),
                        (routingKey, body) -> ResponseUtil.getResponse(r.response()).end(body));
            } else {
                ResponseUtil.getResponse(r.response(), 403).end();
            }
        };
    }

    /**
     * Reads every station link through the station routing set; the payload carries only the user.
     */
    public Handler<RoutingContext> getStationLinks(Vertx vertx) {
        return r -> {
            String user = Authorized.getUser(r.request().headers());
            if(user != null) {
                JsonObject object = new JsonObject();
                object.put("user", user);
                RabbitmqUtil.sendRPC(r.request().absoluteURI(), user, r.request().headers(),
                        StationRouting.STATION_QUALITOMETER_LINK_ALL_READ(), object.encode(),
                        (routingKey, body) -> ResponseUtil.getResponse(r.response()).end(body));
            } else {
                ResponseUtil.getResponse(r.response(), 403).end();
            }
        };
    }
    /**
     * Reads the link of one station, with the id taken from the path.
     */
    public Handler<RoutingContext> getStationLinkOnly(Vertx vertx) {
        return r -> {
            String user = Authorized.getUser(r.request().headers());
            if(user != null) {
                JsonObject object = new JsonObject();
                object.put("user", user);
                // The id is copied as a string and not parsed, unlike the numeric ids elsewhere,
                // so any text reaches the receiver.
                object.put("id", r.request().getParam("id"));
                RabbitmqUtil.sendRPC(r.request().absoluteURI(), user, r.request().headers(),
                        StationRouting.STATION_QUALITOMETER_LINK_STATION_READ(), object.encode(),
                        (routingKey, body) -> ResponseUtil.getResponse(r.response()).end(body));
            } else {
                ResponseUtil.getResponse(r.response(), 403).end();
            }
        };
    }
    /**
     * Reads one campaign entry for a station id parsed as a Double.
     */
    public Handler<RoutingContext> getQualitometerCampaign(Vertx vertx) {
        return r -> {
            String user = Authorized.getUser(r.request().headers());
            if(user != null) {
                JsonObject object = new JsonObject();
                object.put("user", user);
                object.put("id", Double.valueOf(r.request().getParam("id")));
                RabbitmqUtil.sendRPC(r.request().absoluteURI(), user, r.request().headers(),
                        QualityRouting.QUALITOMETER_CAMPAIGN_READ(), object.encode(),
                        (routingKey, body) -> ResponseUtil.getResponse(r.response()).end(body));
            } else {
                ResponseUtil.getResponse(r.response(), 403).end();
            }
        };
    }

    /**
     * Same payload as getQualitometerCampaign; only the routing key differs, asking for every
     * campaign of that station.
     */
    public Handler<RoutingContext> getQualitometerCampaigns(Vertx vertx) {
        return r -> {
            String user = Authorized.getUser(r.request().headers());
            if(user != null) {
                JsonObject object = new JsonObject();
                object.put("user", user);
                object.put("id", Double.valueOf(r.request().getParam("id")));
                RabbitmqUtil.sendRPC(r.request().absoluteURI(), user, r.request().headers(),
                        QualityRouting.QUALITOMETER_CAMPAIGN_ID_ALL_READ(), object.encode(),
                        (routingKey, body) -> ResponseUtil.getResponse(r.response()).end(body));
            } else {
                ResponseUtil.getResponse(r.response(), 403).end();
            }
        };
    }

    /**
     * Reads every campaign with no station filter, so only the user is sent.
     */
    public Handler<RoutingContext> getCampaigns(Vertx vertx) {
        return r -> {
            String user = Authorized.getUser(r.request().headers());
            if(user != null) {
                JsonObject object = new JsonObject();
                object.put("user", user);
                RabbitmqUtil.sendRPC(r.request().absoluteURI(), user, r.request().headers(),
                        QualityRouting.QUALITOMETER_CAMPAIGN_ALL_READ(), object.encode(),
                        (routingKey, body) -> ResponseUtil.getResponse(r.response()).end(body));
            } else {
                ResponseUtil.getResponse(r.response(), 403).end();
            }
        };
    }

    /**
     * Sends the client's JSON body with the user added and lets getStatusResponse handle the
     * reply.
     */
    public Handler<RoutingContext> integrationOverview(Vertx vertx) {
        return r -> {
            String user = Authorized.getUser(r.request().headers());
            if(user != null) {
                JsonObject object = r.getBodyAsJson();
                object.put("user", user);
                RabbitmqUtil.sendRPC(r.request().absoluteURI(), user, r.request().headers(),
                        QualityRouting.QUALITY_INTEGRATION_OVERVIEW(), object.encode(),
                        (routingKey, body) -> ResponseUtil.getStatusResponse(r.response(), body));
            } else {
                ResponseUtil.getResponse(r.response(), 403).end();
            }
        };
    }

    /**
     * Reads the states of one station. Only the integer id goes into the payload; the user travels
     * solely as the sendRPC argument.
     */
    public Handler<RoutingContext> getStates(Vertx vertx) {
        return r -> {
            String user = Authorized.getUser(r.request().headers());
            if (user != null) {
                JsonObject object = new JsonObject();
                object.put("id", Integer.valueOf(r.request().getParam("id")));
                RabbitmqUtil.sendRPC(r.request().absoluteURI(), user, r.request().headers(),
                        QualityRouting.QUALITOMETER_STATES_READ(), object.encode(),
                        (routingKey, body) -> ResponseUtil.getStatusResponse(r.response(), body));
            } else {
                ResponseUtil.getResponse(r.response(), 403).end();
            }
        };
    }
    /**
     * Searches states with criteria from the JSON body; the user is added to it, overwriting any
     * "user" field the client sent.
     */
    public Handler<RoutingContext> searchStates(Vertx vertx) {
        return r -> {
            String user = Authorized.getUser(r.request().headers());
            if (user != null) {
                JsonObject object = r.getBodyAsJson();
                object.put("user", user);
                RabbitmqUtil.sendRPC(r.request().absoluteURI(), user, r.request().headers(),
                        QualityRouting.SEARCH_STATES(), object.encode(),
                        (routingKey, body) -> ResponseUtil.getStatusResponse(r.response(), body));
            } else {
                ResponseUtil.getResponse(r.response(), 403).end();
            }
        };
    }

    /**
     * Builds exactly the same payload as getStates; only the routing key makes this an update of
     * all states for that id, and no body is read.
     */
    public Handler<RoutingContext> updateStates(Vertx vertx) {
        return r -> {
            String user = Authorized.getUser(r.request().headers());
            if (user != null) {
                JsonObject object = new JsonObject();
                object.put("id", Integer.valueOf(r.request().getParam("id")));
                RabbitmqUtil.sendRPC(r.request().absoluteURI(), user, r.request().headers(),
                        QualityRouting.QUALITOMETER_STATES_ALL_UPDATE(), object.encode(),
                        (routingKey, body) -> ResponseUtil.getStatusResponse(r.response(), body));
            } else {
                ResponseUtil.getResponse(r.response(), 403).end();
            }
        };
    }
    /**
     * Reads all quality states; the payload is an empty JSON object, so the request carries no
     * filter.
     */
    public Handler<RoutingContext> getAllQualityStates(Vertx vertx) {
        return r -> {
            String user = Authorized.getUser(r.request().headers());
            if (user != null) {
                JsonObject object = new JsonObject();
                RabbitmqUtil.sendRPC(r.request().absoluteURI(), user, r.request().headers(),
                        QualityRouting.QUALITY_STATES_ALL_READ(), object.encode(),
                        (routingKey, body) -> ResponseUtil.getStatusResponse(r.response(), body));
            } else {
                ResponseUtil.getResponse(r.response(), 403).end();
            }
        };
    }
    /**
     * Updates one state from the JSON body, forwarded unchanged with no user field added.
     */
    public Handler<RoutingContext> updateQualitometerState(Vertx vertx) {
        return r -> {
            String user = Authorized.getUser(r.request().headers());
            if (user != null) {
                JsonObject object = r.getBodyAsJson();
                RabbitmqUtil.sendRPC(r.request().absoluteURI(), user, r.request().headers(),
                        QualityRouting.QUALITOMETER_STATES_UPDATE(), object.encode(),
                        (routingKey, body) -> ResponseUtil.getStatusResponse(r.response(), body));
            } else {
                ResponseUtil.getResponse(r.response(), 403).end();
            }
        };
    }
    /**
     * Creates a state from the JSON body, forwarded unchanged like the update.
     */
    public Handler<RoutingContext> createQualitometerState(Vertx vertx) {
        return r -> {
            String user = Authorized.getUser(r.request().headers());
            if (user != null) {
                JsonObject object = r.getBodyAsJson();
                RabbitmqUtil.sendRPC(r.request().absoluteURI(), user, r.request().headers(),
                        QualityRouting.QUALITOMETER_STATES_CREATE(), object.encode(),
                        (routingKey, body) -> ResponseUtil.getStatusResponse(r.response(), body));
            } else {
                ResponseUtil.getResponse(r.response(), 403).end();
            }
        };
    }
    /**
     * Deletes a state described by the JSON body; the body is forwarded as is.
     */
    public Handler<RoutingContext> deleteQualitometerState(Vertx vertx) {
        return r -> {
            String user = Authorized.getUser(r.request().headers());
            if (user != null) {
                JsonObject object = r.getBodyAsJson();
                RabbitmqUtil.sendRPC(r.request().absoluteURI(), user, r.request().headers(),
                        QualityRouting.QUALITOMETER_STATES_DELETE(), object.encode(),
                        (routingKey, body) -> ResponseUtil.getStatusResponse(r.response(), body));
            } else {
                ResponseUtil.getResponse(r.response(), 403).end();
            }
        };
    }

    /**
     * Reads every network link. A blank string is sent instead of an encoded object, so the
     * receiver gets no fields.
     */
    public Handler<RoutingContext> getAllNetworkLinks(Vertx vertx) {
        return r -> {
            String user = Authorized.getUser(r.request().headers());
            if(user != null) {
                RabbitmqUtil.sendRPC(r.request().absoluteURI(), user, r.request().headers(),
                        QualityRouting.QUALITOMETER_NETWORK_LINK_ALL_READ(), "",
                        (routingKey, body) -> ResponseUtil.getResponse(r.response()).end(body));
            } else {
                ResponseUtil.getResponse(r.response(), 403).end();
            }
        };
    }
    /**
     * Reads a station's networks through the station routing set, with a Double id and the user.
     */
    public Handler<RoutingContext> getNetworks(Vertx vertx) {
        return r -> {
            String user = Authorized.getUser(r.request().headers());
            if(user != null) {
                JsonObject object = new JsonObject();
                object.put("user", user);
                object.put("id", Double.valueOf(r.request().getParam("id")));
                RabbitmqUtil.sendRPC(r.request().absoluteURI(), user, r.request().headers(),
                        StationRouting.STATION_QUALITOMETER_NETWORK_ALL_READ(), object.encode(),
                        (routingKey, body) -> ResponseUtil.getResponse(r.response()).end(body));
            } else {
                ResponseUtil.getResponse(r.response(), 403).end();
            }
        };
    }

    /**
     * Same payload as getNetworks, but it goes to the quality routing set and reads network links
     * instead.
     */
    public Handler<RoutingContext> getNetworksLinks(Vertx vertx) {
        return r -> {
            String user = Authorized.getUser(r.request().headers());
            if(user != null) {
                JsonObject object = new JsonObject();
                object.put("user", user);
                object.put("id", Double.valueOf(r.request().getParam("id")));
                RabbitmqUtil.sendRPC(r.request().absoluteURI(), user, r.request().headers(),
                        QualityRouting.QUALITOMETER_NETWORK_LINK_READ(), object.encode(),
                        (routingKey, body) -> ResponseUtil.getResponse(r.response()).end(body));
            } else {
                ResponseUtil.getResponse(r.response(), 403).end();
            }
        };
    }

    /**
     * Inserts network links for a station.
     */
    public Handler<RoutingContext> insertNetworksLinks(Vertx vertx) {
        return r -> {
            String user = Authorized.getUser(r.request().headers());
            if(user != null) {
                JsonObject object = new JsonObject();
                object.put("user", user);
                object.put("id", Double.valueOf(r.request().getParam("id")));
                // The body must be a JSON array here, not an object; it is nested under
                // "networkLink" beside the Double id and the user.
                object.put("networkLink", r.getBodyAsJsonArray());
                RabbitmqUtil.sendRPC(r.request().absoluteURI(), user, r.request().headers(),
                        QualityRouting.QUALITOMETER_NETWORK_LINK_INSERT(), object.encode(),
                        (routingKey, body) -> ResponseUtil.getResponse(r.response()).end(body));
            } else {
                ResponseUtil.getResponse(r.response(), 403).end();
            }
        };
    }

    /**
     * Reads the station's contributors through the referencial routing set; only the integer id is
     * sent, with no user field.
     */
    public Handler<RoutingContext> getContributors(Vertx vertx) {
        return r -> {
            String user = Authorized.getUser(r.request().headers());
            if(user != null) {
                JsonObject object = new JsonObject();
                object.put("id", Integer.valueOf(r.request().getParam("id")));
                RabbitmqUtil.sendRPC(r.request().absoluteURI(), user, r.request().headers(),
                        ReferencialRouting.CONTRIBUTOR_QUALITOMETER_ALL_READ(), object.encode(),
                        (routingKey, body) -> ResponseUtil.getResponse(r.response()).end(body));
            } else {
                ResponseUtil.getResponse(r.response(), 403).end();
            }
        };
    }

    /**
     * Reads the station's locations by integer id; the reply is ended as received.
     */
    public Handler<RoutingContext> getLocations(Vertx vertx) {
        return r -> {
            String user = Authorized.getUser(r.request().headers());
            if(user != null) {
                JsonObject object = new JsonObject();
                object.put("id", Integer.valueOf(r.request().getParam("id")));
                RabbitmqUtil.sendRPC(r.request().absoluteURI(), user, r.request().headers(),
                        QualityRouting.QUALITOMETER_LOCATION_ALL_READ(), object.encode(),
                        (routingKey, body) -> ResponseUtil.getResponse(r.response()).end(body));
            } else {
                ResponseUtil.getResponse(r.response(), 403).end();
            }
        };
    }

    /**
     * Reads the station's operations by integer id; unlike the locations read, the reply goes
     * through getStatusResponse.
     */
    public Handler<RoutingContext> getOperations(Vertx vertx) {
        return r -> {
            String user = Authorized.getUser(r.request().headers());
            if(user != null) {
                JsonObject object = new JsonObject();
                object.put("id", Integer.valueOf(r.request().getParam("id")));
                RabbitmqUtil.sendRPC(r.request().absoluteURI(), user, r.request().headers(),
                        QualityRouting.STATION_QUALITOMETER_OPERATION_ALL_READ(), object.encode(),
                        (routingKey, body) -> ResponseUtil.getStatusResponse(r.response(), body));
            } else {
                ResponseUtil.getResponse(r.response(), 403).end();
            }
        };
    }

    /**
     * Both qualitoId and numSample must be whole numbers, or Integer.valueOf throws before
     * sending; "7" and "3" give {"qualitoId":7,"numSample":3}.
     */
    public Handler<RoutingContext> getOperationSamplings(Vertx vertx) {
        return r -> {
            String user = Authorized.getUser(r.request().headers());
            if(user != null) {
                JsonObject object = new JsonObject();
                object.put("qualitoId", Integer.valueOf(r.request().getParam("qualitoId")));
                object.put("numSample", Integer.valueOf(r.request().getParam("numSample")));
                RabbitmqUtil.sendRPC(r.request().absoluteURI(), user, r.request().headers(),
                        QualityRouting.OPERATION_SAMPLING_READ(), object.encode(),
                        (routingKey, body) -> ResponseUtil.getStatusResponse(r.response(), body));
            } else {
                ResponseUtil.getResponse(r.response(), 403).end();
            }
        };
    }

    /**
     * Same two integer path parameters as the read, with the body, which must be a JSON array,
     * placed under "samplings".
     */
    public Handler<RoutingContext> setOperationSamplings(Vertx vertx) {
        return r -> {
            String user = Authorized.getUser(r.request().headers());
            if(user != null) {
                JsonObject object = new JsonObject();
                object.put("qualitoId", Integer.valueOf(r.request().getParam("qualitoId")));
                object.put("numSample", Integer.valueOf(r.request().getParam("numSample")));
                object.put("samplings", r.getBodyAsJsonArray());
                RabbitmqUtil.sendRPC(r.request().absoluteURI(), user, r.request().headers(),
                        QualityRouting.OPERATION_SAMPLING_UPDATE(), object.encode(),
                        (routingKey, body) -> ResponseUtil.getStatusResponse(r.response(), body));
            } else {
                ResponseUtil.getResponse(r.response(), 403).end();
            }
        };
    }

    /**
     * Reads an operation's networks, keyed by the integer station id and operation id.
     */
    public Handler<RoutingContext> getOperationNetworks(Vertx vertx) {
        return r -> {
            String user = Authorized.getUser(r.request().headers());
            if(user != null) {
                JsonObject object = new JsonObject();
                object.put("qualitoId", Integer.valueOf(r.request().getParam("qualitoId")));
                object.put("operationId", Integer.valueOf(r.request().getParam("operationId")));
                RabbitmqUtil.sendRPC(r.request().absoluteURI(), user, r.request().headers(),
                        QualityRouting.STATION_QUALITOMETER_OPERATION_NETWORKS_READ(), object.encode(),
                        (routingKey, body) -> ResponseUtil.getStatusResponse(r.response(), body));
            } else {
                ResponseUtil.getResponse(r.response(), 403).end();
            }
        };
    }

    /**
     * Writes an operation's networks from a JSON-array body stored under "networks", keyed as in
     * the read.
     */
    public Handler<RoutingContext> setOperationNetworks(Vertx vertx) {
        return r -> {
            String user = Authorized.getUser(r.request().headers());
            if(user != null) {
                JsonObject object = new JsonObject();
                object.put("qualitoId", Integer.valueOf(r.request().getParam("qualitoId")));
                object.put("operationId", Integer.valueOf(r.request().getParam("operationId")));
                object.put("networks", r.getBodyAsJsonArray());
                RabbitmqUtil.sendRPC(r.request().absoluteURI(), user, r.request().headers(),
                        QualityRouting.STATION_QUALITOMETER_OPERATION_NETWORKS_UPDATE(), object.encode(),
                        (routingKey, body) -> ResponseUtil.getStatusResponse(r.response(), body));
            } else {
                ResponseUtil.getResponse(r.response(), 403).end();
            }
        };
    }

    /**
     * Reads one sample. Both qualitometerId and sampleId come from the path and must parse as
     * integers.
     */
    public Handler<RoutingContext> getSample(Vertx vertx) {
        return r -> {
            String user = Authorized.getUser(r.request().headers());
            if(user != null) {
                JsonObject object = new JsonObject();
                object.put("qualitometerId", Integer.valueOf(r.request().getParam("qualitometerId")));
                object.put("sampleId", Integer.valueOf(r.request().getParam("sampleId")));
                RabbitmqUtil.sendRPC(r.request().absoluteURI(), user, r.request().headers(),
                        QualityRouting.QUALITOMETER_SAMPLE_READ(), object.encode(),
                        (routingKey, body) -> ResponseUtil.getResponse(r.response()).end(body));
            } else {
                ResponseUtil.getResponse(r.response(), 403).end();
            }
        };
    }

    /**
     * Reads the sample of an operation, keyed by the integer station id and operation id.
     */
    public Handler<RoutingContext> getSampleByOperationId(Vertx vertx) {
        return r -> {
            String user = Authorized.getUser(r.request().headers());
            if(user != null) {
                JsonObject object = new JsonObject();
                object.put("qualitometerId", Integer.valueOf(r.request().getParam("qualitometerId")));
                object.put("operationId", Integer.valueOf(r.request().getParam("operationId")));
                RabbitmqUtil.sendRPC(r.request().absoluteURI(), user, r.request().headers(),
                        QualityRouting.QUALITOMETER_SAMPLE_BY_OPERATION_ID_READ(), object.encode(),
                        (routingKey, body) -> ResponseUtil.getResponse(r.response()).end(body));
            } else {
                ResponseUtil.getResponse(r.response(), 403).end();
            }
        };
    }
    /**
     * Reads every sample of a station given by an integer id.
     */
    public Handler<RoutingContext> getAllSampleByStation(Vertx vertx) {
        return r -> {
            String user = Authorized.getUser(r.request().headers());
            if(user != null) {
                JsonObject object = new JsonObject();
                object.put("id", Integer.valueOf(r.request().getParam("id")));
                RabbitmqUtil.sendRPC(r.request().absoluteURI(), user, r.request().headers(),
                        QualityRouting.SAMPLE_BY_STATION_ALL_READ(), object.encode(),
                        (routingKey, body) -> ResponseUtil.getResponse(r.response()).end(body));
            } else {
                ResponseUtil.getResponse(r.response(), 403).end();
            }
        };
    }

    /**
     * Reads the unique points. As in getAllNetworkLinks, a blank string is sent rather than an
     * encoded object.
     */
    public Handler<RoutingContext> getUniqPoints(Vertx vertx) {
        return r -> {
            String user = Authorized.getUser(r.request().headers());
            if(user != null) {
                RabbitmqUtil.sendRPC(r.request().absoluteURI(), user, r.request().headers(),
                        QualityRouting.QUALITOMETER_UNIQ_POINT_ALL_READ(), "",
                        (routingKey, body) -> ResponseUtil.getResponse(r.response()).end(body));
            } else {
                ResponseUtil.getResponse(r.response(), 403).end();
            }
        };
    }

    /**
     * Reads a station's points using a Double id; no user is put in the payload.
     */
    public Handler<RoutingContext> getPoints(Vertx vertx) {
        return r -> {
            String user = Authorized.getUser(r.request().headers());
            if(user != null) {
                JsonObject object = new JsonObject();
                object.put("id", Double.valueOf(r.request().getParam("id")));
                RabbitmqUtil.sendRPC(r.request().absoluteURI(), user, r.request().headers(),
                        QualityRouting.QUALITOMETER_POINT_ALL_READ(), object.encode(),
                        (routingKey, body) -> ResponseUtil.getResponse(r.response()).end(body));
            } else {
                ResponseUtil.getResponse(r.response(), 403).end();
            }
        };
    }

    /**
     * The id is put after the body is read, so it replaces any "id" in the body; the user replaces
     * any "user" field in the same way.
     */
    public Handler<RoutingContext> updateContact(Vertx vertx) {
        return r -> {
            String user = Authorized.getUser(r.request().headers());
            if(user != null) {
                JsonObject object = r.getBodyAsJson();
                object.put("user", user);
                object.put("id", Double.valueOf(r.request().getParam("id")));
                RabbitmqUtil.sendRPC(r.request().absoluteURI(), user, r.request().headers(),
                        QualityRouting.QUALITOMETER_CONTACT_UPDATE(), object.encode(),
                        (routingKey, body) -> ResponseUtil.getResponse(r.response()).end(body));
            } else {
                ResponseUtil.getResponse(r.response(), 403).end();
            }
        };
    }
    /**
     * No user check happens in this class. The request, the routing key and three key lists, the
     * last holding only "id", are handed to GenericHandler.sendBodyWithKeys, the only place the
     * vertx argument is passed on.
     */
    public Handler<RoutingContext> updateLocalisation(Vertx vertx) {
        return r -> GenericHandler.sendBodyWithKeys(vertx, r,
                QualityRouting.QUALITOMETER_LOCALISATION_UPDATE(),
                Arrays.asList(),
                Arrays.asList(),
                Arrays.asList("id"));
    }

    /**
     * Asks for a parameter calculation on one station, optionally limited to listed operations.
     */
    public Handler<RoutingContext> executeCalculateParameter(Vertx vertx) {
        return r -> {
            String user = Authorized.getUser(r.request().headers());
            if(user != null) {
                JsonObject object = new JsonObject();
                object.put("id", Integer.valueOf(r.request().getParam("id")));
                object.put("user", user);
                if (r.request().getParam("idOperations") != null) {
                    // The list is copied into an ArrayList because the list from Arrays.asList is
                    // fixed-size, and removeAll would throw on it when it has something to remove.
                    List<String> splitId = new ArrayList<>(Arrays.asList(r.request().getParam("idOperations").split(",")));
                    // Drops empty entries: "3,,5" splits to ["3","","5"] and becomes ["3","5"].
                    // Trailing commas are already dropped by split.
                    splitId.removeAll(Collections.singletonList(""));

                    // "," alone splits to nothing, so no "idOperations" key is added and the
                    // receiver gets only id and user.
                    if (!splitId.isEmpty()) {
                        // Each remaining entry must be an integer; parseInt rejects " 4" with a
                        // space or "4.0", and throws before anything is sent.
                        JsonArray operations = new JsonArray(splitId.stream().map(Integer::parseInt).collect(Collectors.toList()));
                        object.put("idOperations", operations);
                    }
                }
                RabbitmqUtil.sendRPC(r.request().absoluteURI(), user, r.request().headers(),
                        QualityRouting.QUALITY_PARAMETER_CALCULATE(), object.encode(),
                        (routingKey, body) -> ResponseUtil.getResponse(r.response()).end(body));
            } else {
                ResponseUtil.getResponse(r.response(), 403).end();
            }
        };
    }
    /**
     * Asks the integration engine, not the quality service, for a manual SEEE calculation on one
     * station.
     */
    public Handler<RoutingContext> executeCalculateSEEE(Vertx vertx) {
        return r -> {
            String user = Authorized.getUser(r.request().headers());
            if(user != null) {
                JsonObject object = new JsonObject();
                // The path id is stored as "idQualitometer" here, not "id" as in
                // executeCalculateParameter.
                object.put("idQualitometer", Integer.valueOf(r.request().getParam("id")));
                object.put("user", user);
                if (r.request().getParam("idOperations") != null) {
                    List<String> splitId = new ArrayList<>(Arrays.asList(r.request().getParam("idOperations").split(",")));
                    splitId.removeAll(Collections.singletonList(""));

                    if (!splitId.isEmpty()) {
                        JsonArray operations = new JsonArray(splitId.stream().map(Integer::parseInt).collect(Collectors.toList()));
                        object.put("idOperations", operations);
                    }
                }
                 // Cleaned the same way as idOperations but kept as strings: "a,,b" gives
                 // ["a","b"], and an all-empty list adds no key.
                 if (r.request().getParam("listIndexes") != null) {
                        List<String> splitIndexes = new ArrayList<>(Arrays.asList(r.request().getParam("listIndexes").split(",")));
                        splitIndexes.removeAll(Collections.singletonList(""));

                        if (!splitIndexes.isEmpty()) {
                            JsonArray listIndexes = new JsonArray(splitIndexes);
                            object.put("listIndexes", listIndexes);
                        }
                }

                RabbitmqUtil.sendRPC(r.request().absoluteURI(), user, r.request().headers(),
                        IntegrationEngineRouting.INTEGRATION_MANUAL_CALCUL_SEEE(), object.encode(),
                        (routingKey, body) -> ResponseUtil.getResponse(r.response()).end(body));
            } else {
                ResponseUtil.getResponse(r.response(), 403).end();
            }
        };
    }

    /**
     * Reads stations linked to a taxon, optionally limited to a list of station codes.
     */
    public Handler<RoutingContext> getByTaxon(Vertx vertx) {
        return r -> {
            String user = Authorized.getUser(r.request().headers());
            if(user != null) {
                JsonObject object = new JsonObject();
                String codeQualito = r.request().getParam("codeQualito");
                if (codeQualito != null) {
                    // "101,,205" splits to three parts; the empty one is skipped below, giving
                    // [101.0, 205.0].
                    String[] list = codeQualito.split(",");
                    ArrayList<Double> codes = new ArrayList<>();
                    for (String s : list) {
                        if (!Objects.equals(s, "")) {
                            // parseDouble accepts integer text too, so "101" is sent as 101.0; any
                            // other non-empty text throws before sending.
                            codes.add(Double.parseDouble(s));
                        }
                    }
                    object.put("codeQualito", new JsonArray(codes));
                }
                // The taxon code is taken from the "code" parameter and copied without parsing.
                object.put("codeTaxon", r.request().getParam("code"));
                RabbitmqUtil.sendRPC(r.request().absoluteURI(), user, r.request().headers(),
                        QualityRouting.QUALITOMETER_BY_TAXON_READ(), object.encode(),
                        (routingKey, body) -> ResponseUtil.getResponse(r.response()).end(body));
            } else {
                ResponseUtil.getResponse(r.response(), 403).end();
            }
        };
    }

    /**
     * Forwards the JSON body unchanged to read the stations tied to a job; no user field is added.
     */
    public Handler<RoutingContext> getByJob(Vertx vertx) {
        return r -> {
            String user = Authorized.getUser(r.request().headers());
            if(user != null) {
                JsonObject object = r.getBodyAsJson();
                RabbitmqUtil.sendRPC(r.request().absoluteURI(), user, r.request().headers(),
                        QualityRouting.QUALITOMETER_BY_JOB_READ(), object.encode(),
                        (routingKey, body) -> ResponseUtil.getResponse(r.response()).end(body));
            } else {
                ResponseUtil.getResponse(r.response(), 403).end();
            }
        };
    }

    /**
     * Reads a station's producers by Double id together with a code from the "bss" parameter.
     */
    public Handler<RoutingContext> getStationProducers(Vertx vertx) {
        return r -> {
            String user = Authorized.getUser(r.request().headers());
            if(user != null) {
                JsonObject object = new JsonObject();
                object.put("id", Double.valueOf(r.request().getParam("id")));
                // String.valueOf on a missing bss gives the text "null", not JSON null, so the
                // receiver gets that string as the code.
                object.put("code", String.valueOf(r.request().getParam("bss")));
                RabbitmqUtil.sendRPC(r.request().absoluteURI(), user, r.request().headers(),
                        QualityRouting.STATION_QUALITOMETER_PRODUCERS_READ(), object.encode(),
                        (routingKey, body) -> ResponseUtil.getResponse(r.response()).end(body));
            } else {
                ResponseUtil.getResponse(r.response(), 403).end();
            }
        };
    }

    /**
     * Synchronizes one station; the JSON body is nested under "synchronizeOption" beside the
     * Double id.
     */
    public Handler<RoutingContext> synchronize(Vertx vertx) {
        return r -> {
            String user = Authorized.getUser(r.request().headers());
            if(user != null) {
                JsonObject object = new JsonObject();
                object.put("id", Double.valueOf(r.request().getParam("id")));
                object.put("synchronizeOption", r.getBodyAsJson());
                RabbitmqUtil.sendRPC(r.request().absoluteURI(), user, r.request().headers(),
                        QualityRouting.QUALITOMETER_SYNCHRONIZE(), object.encode(),
                        (routingKey, body) -> ResponseUtil.getResponse(r.response()).end(body));
            } else {
                ResponseUtil.getResponse(r.response(), 403).end();
            }
        };
    }

    /**
     * Reads the last analysis operations for the listed stations, relative to a date given in the
     * query string.
     */
    public Handler<RoutingContext> getLastOperationAnalysis(Vertx vertx) {
        return r -> {
            String user = Authorized.getUser(r.request().headers());
            if (user != null) {
                JsonObject object = new JsonObject();
                object.put("user", user);
                // date is required and must parse as a long; a missing or decimal value throws
                // before sending.
                object.put("date", Long.valueOf(r.request().getParam("date")));
                String stringIds = r.request().getParam("ids");
                if (stringIds != null) {
                    // Parsed like codeQualito in getByTaxon: "4,,9" gives [4.0, 9.0], and without
                    // the parameter no "ids" key is added.
                    String[] list = stringIds.split(",");
                    ArrayList<Double> ids = new ArrayList<>();
                    for (String s : list) {
                        if (!Objects.equals(s, "")) {
                            ids.add(Double.parseDouble(s));
                        }
                    }
                    object.put("ids", new JsonArray(ids));
                }
                RabbitmqUtil.sendRPC(r.request().absoluteURI(), user, r.request().headers(),
                        QualityRouting.LAST_OPERATION_ANALYSIS_ALL_READ(), object.encode(),
                        (routingKey, body) -> ResponseUtil.getStatusResponse(r.response(), body));
            } else {
                ResponseUtil.getResponse(r.response(), 403).end();
            }
        };
    }

    /**
     * Forwards the JSON body unchanged to read the last year's indices and lets getStatusResponse
     * handle the reply.
     */
    public Handler<RoutingContext> getLastYearIndices(Vertx vertx) {
        return r -> {
            String user = Authorized.getUser(r.request().headers());
            if (user != null) {
                JsonObject object = r.getBodyAsJson();
                RabbitmqUtil.sendRPC(r.request().absoluteURI(), user, r.request().headers(),
                        QualityRouting.LAST_YEAR_INDICES(), object.encode(),
                        (routingKey, body) -> ResponseUtil.getStatusResponse(r.response(), body));
            } else {
                ResponseUtil.getResponse(r.response(), 403).end();
            }
        };
    }

    /**
     * Creates the handler on the first call and returns that same object on every later call, so
     * all routes share one instance.
     */
    public static QualitometerHandler getInstance() {
        if (instance == null) {
            instance = new QualitometerHandler();
        }
        return instance;
    }

}
