/*
 * Turns each HTTP request for piezometer data into a RabbitMQ RPC call and writes the RPC reply
 * back as the HTTP response. Each public factory method returns a Vert.x handler lambda that, per
 * request, reads the user from the headers with Authorized.getUser, answers 403 when there is
 * none, and otherwise builds a JSON payload from path or query parameters, the request body, or
 * both. That payload is sent with RabbitmqUtil.sendRPC under a routing key taken from the shared
 * routing constant classes, and the reply callback passes the RPC body to ResponseUtil. A few
 * methods hand the whole request to GenericHandler instead. No handler reads or writes the static
 * fields, so nothing is shared between requests apart from the instance kept by getInstance.
 */
package fr.belrabex.apigateway.piezometer.handler;

import fr.belrabex.apigateway.GenericHandler;
import fr.belrabex.apigateway.ResponseUtil;
import fr.belrabex.apigateway.rabbitmq.RabbitmqUtil;
import fr.belrabex.apigateway.security.Authorized;
import fr.belrabex.rabbitmq.api.constant.MaterielRouting;
import fr.belrabex.rabbitmq.api.constant.PiezometryRouting;
import fr.belrabex.rabbitmq.api.constant.QualityRouting;
import fr.belrabex.rabbitmq.api.constant.ReferencialRouting;
import fr.belrabex.rabbitmq.api.constant.StationRouting;

import io.vertx.core.Handler;
import io.vertx.core.Vertx;
import io.vertx.core.json.Json;
import io.vertx.core.json.JsonObject;
import io.vertx.ext.web.RoutingContext;

import java.util.Arrays;

public class PiezometerHandler {

    /**
     * Set by getInstance on its first call and returned by it on every later call; none of the
     * handler methods read it.
     */
    private static PiezometerHandler instance;
    private static String STATISTIC_CONSTANT = "type";

    /**
     * No header lookup happens here, so every request is forwarded, with the fixed user argument
     * "ping-user" and an empty-string payload. The reply body goes to
     * ResponseUtil.getStatusResponse, the same as in most handlers below.
     */
    public Handler<RoutingContext> ping(Vertx vertx) {
        return r -> RabbitmqUtil.sendRPC(r.request().absoluteURI(), "ping-user", r.request().headers(), PiezometryRouting.PIEZOMETER_PING(), "",
                (routingKey, body) -> ResponseUtil.getStatusResponse(r.response(), body)
        );
    }

    /**
     * Reads a single station, identified by the "id" request parameter. The module value from the
     * headers is sent under the key "platform", while the list readers below send the same
     * Authorized.getModule result under "module".
     */
    public Handler<RoutingContext> get(Vertx vertx) {
        return r -> {
            // Each inline handler in this class starts with this lookup. A null user skips the
            // payload build and the RPC and ends the response with status 403.
            String user = Authorized.getUser(r.request().headers());
            if(user != null) {
                JsonObject object = new JsonObject();
                object.put("user", user);

                // Integer.valueOf needs "id" to be a whole decimal number. "12" gives 12, but a
                // missing id, "12.5" or "abc" throws NumberFormatException, so the handler leaves
                // before sendRPC and writes no reply itself.
                object.put("id", Integer.valueOf(r.request().getParam("id")));
                object.put("platform", Authorized.getModule(r.request().headers()));

                // For id 12 the encoded payload has the keys user, id (12) and platform. The
                // second argument repeats the user name outside the payload, and the callback
                // ignores the routing key it is given.
                RabbitmqUtil.sendRPC(r.request().absoluteURI(), user, r.request().headers(), StationRouting.STATION_PIEZOMETER_ID_READ(), object.encode(),
                        (routingKey, body) -> ResponseUtil.getStatusResponse(r.response(), body));
            } else {
                ResponseUtil.getResponse(r.response(), 403).end();
            }
        };
    }

    /**
     * Lists stations. Optional query parameters become filters, gathered into a nested
     * "queryParams" object instead of being placed at the top level.
     */
    public Handler<RoutingContext> getAll(Vertx vertx) {
        return r-> {
            String user = Authorized.getUser(r.request().headers());

            if(user != null) {
                JsonObject object = new JsonObject();
                object.put("user", user);
                object.put("module", Authorized.getModule(r.request().headers()));

                JsonObject queryParams = new JsonObject();
                // Becomes true once any filter is read, so that queryParams is attached only when
                // it has at least one entry. A request with no filter sends user and module alone.
                boolean hasQueryParams = false;
                if(r.request().getParam("limit") != null) {
                    // "50" becomes the number 50. A non-numeric limit throws NumberFormatException
                    // before the RPC is sent.
                    queryParams.put("limit", Integer.valueOf(r.request().getParam("limit")));

                    hasQueryParams = true;
                }

                if(r.request().getParam("search") != null) {
                    // The parameter was already checked for null, so String.valueOf returns the
                    // same text.
                    queryParams.put("search", String.valueOf(r.request().getParam("search")));

                    hasQueryParams = true;
                }

                if(r.request().getParam("lightMode") != null) {
                    // Boolean.valueOf gives true only for "true" in any letter case. "1" or "yes"
                    // are sent as false, and the key is still added.
                    queryParams.put("lightMode", Boolean.valueOf(r.request().getParam("lightMode")));

                    hasQueryParams = true;
                }

                if(r.request().getParam("position") != null) {
                    // The position parameter is read as "x,y": "3,7" gives positionX 3 and
                    // positionY 7. "3" alone has no element at index 1 and throws
                    // ArrayIndexOutOfBoundsException on the next line. "3, 7" throws
                    // NumberFormatException, because Integer.valueOf does not trim " 7".
                    queryParams.put("positionX", Integer.valueOf(r.request().getParam("position").split(",")[0]));
                    queryParams.put("positionY", Integer.valueOf(r.request().getParam("position").split(",")[1]));

                    hasQueryParams = true;
                }

                // Example: ?limit=10&lightMode=true adds queryParams {"limit":10,"lightMode":true}
                // beside user and module.
                if(hasQueryParams) object.put("queryParams", queryParams);

                RabbitmqUtil.sendRPC(r.request().absoluteURI(), user, r.request().headers(), StationRouting.STATION_PIEZOMETER_ALL_READ(), object.encode(),
                        (routingKey, body) -> ResponseUtil.getStatusResponse(r.response(), body));
            } else {
                ResponseUtil.getResponse(r.response(), 403).end();
            }
        };
    }

    /**
     * Sends only user and module. No request parameter or body is read.
     */
    public Handler<RoutingContext> getListSpecific(Vertx vertx) {
        return r-> {
            String user = Authorized.getUser(r.request().headers());

            if(user != null) {
                JsonObject object = new JsonObject();
                object.put("user", user);

                object.put("module", Authorized.getModule(r.request().headers()));

                RabbitmqUtil.sendRPC(r.request().absoluteURI(), user, r.request().headers(), StationRouting.STATION_PIEZOMETER_LIST_SPECIFIC_READ(), object.encode(),
                        (routingKey, body) -> ResponseUtil.getStatusResponse(r.response(), body));
            } else {
                ResponseUtil.getResponse(r.response(), 403).end();
            }
        };
    }

    /**
     * Same payload as getListSpecific, with user and module only. Only the routing key differs.
     */
    public Handler<RoutingContext> getAllWithGeoOutput(Vertx vertx) {
        return r -> {
            String user = Authorized.getUser(r.request().headers());
            if(user!=null){
                JsonObject object = new JsonObject();
                object.put("user",user);
                object.put("module", Authorized.getModule(r.request().headers()));

                RabbitmqUtil.sendRPC(r.request().absoluteURI(), user, r.request().headers(), StationRouting.STATION_PIEZOMETER_GEO_OUTPUT(), object.encode(),
                        (routingKey, body) -> ResponseUtil.getStatusResponse(r.response(), body));
            } else {
                ResponseUtil.getResponse(r.response(), 403).end();
            }
        };
    }

    /**
     * The parsed body, which must be a JSON object, is the payload. JsonObject.put replaces any
     * "user" or "module" key the client sent, so both values always come from the headers.
     */
    public Handler<RoutingContext> getAllByIds(Vertx vertx) {
        return r -> {
            String user = Authorized.getUser(r.request().headers());
            if(user != null) {
                JsonObject json = r.getBodyAsJson();
                json.put("user", user);
                json.put("module", Authorized.getModule(r.request().headers()));

                RabbitmqUtil.sendRPC(r.request().absoluteURI(), user, r.request().headers(), StationRouting.STATION_PIEZOMETER_BY_IDS_READ(), json.encode(),
                        (routingKey, body) -> ResponseUtil.getStatusResponse(r.response(), body));
            } else {
                ResponseUtil.getResponse(r.response(), 403).end();
            }
        };
    }

    /**
     * Like getAllByIds, but adds only the user (no module) and targets a MaterielRouting key.
     */
    public Handler<RoutingContext> getMaterielsByPiezometers(Vertx vertx) {
        return  r -> {
            String user = Authorized.getUser(r.request().headers());
            if(user != null) {
                JsonObject json = r.getBodyAsJson();
                json.put("user", user);

                RabbitmqUtil.sendRPC(r.request().absoluteURI(), user, r.request().headers(), MaterielRouting.MATERIEL_BY_PIEZOMETERS_READ(), json.encode(),
                        (routingKey, body) -> ResponseUtil.getStatusResponse(r.response(), body));
            } else {
                ResponseUtil.getResponse(r.response(), 403).end();
            }
        };
    }

    /**
     * Nests the whole body under "campaign" rather than merging into it, so client keys cannot
     * collide with "user". Unlike the other handlers, this one inspects the RPC reply before
     * answering.
     */
    public Handler<RoutingContext> createPiezometerCampaign(Vertx vertx) {
        return r -> {
            String user = Authorized.getUser(r.request().headers());
            if(user != null) {
                JsonObject object = new JsonObject();
                object.put("campaign", r.getBodyAsJson());
                object.put("user", user);

                RabbitmqUtil.sendRPC(r.request().absoluteURI(), user, r.request().headers(), PiezometryRouting.PIEZOMETER_CAMPAIGN_CREATE(), object.encode(),
                        (routingKey, body) -> {
                            try {
                                // If the reply is not a JSON object, for example a JSON array or
                                // plain text, this constructor throws and the catch below answers
                                // 400.
                                JsonObject bodyResponse = new JsonObject(body);
                                // Only a reply with a top-level "error" key takes this branch.
                                if (bodyResponse.containsKey("error")) {
                                    // In this branch the "error" field becomes the HTTP status, so
                                    // it must be an integer. For example, {"error":409} sets
                                    // status 409. If "error" is null, getInteger returns null
                                    // and unboxing it throws. If "error" holds text, the cast
                                    // throws. Either way control reaches the catch and the answer
                                    // is 400.
                                    r.response().setStatusCode(bodyResponse.getInteger("error"));
                                    // Both branches make the same call. The error branch differs
                                    // only by the status code it sets just before it.
                                    ResponseUtil.getStatusResponse(r.response(), body);
                                } else {
                                    // Without an "error" key, no status is set here and the reply
                                    // goes to getStatusResponse as in the other handlers.
                                    ResponseUtil.getStatusResponse(r.response(), body);
                                }
                            } catch (Exception e) {
                                // Every failure while reading the reply or setting its status ends
                                // here, with a 400 answer that carries the RPC body.
                                ResponseUtil.getResponse(r.response(), 400).end(body);
                            }
                        });
            } else {
                ResponseUtil.getResponse(r.response(), 403).end();
            }
        };
    }

    /**
     * Forwards the parsed body with the header user set as "updateLogin" rather than "user". Any
     * updateLogin value sent by the client is replaced.
     */
    public Handler<RoutingContext> create(Vertx vertx) {
        return r -> {
            String user = Authorized.getUser(r.request().headers());
            if(user != null) {
                JsonObject object = r.getBodyAsJson();
                object.put("updateLogin", user);

                RabbitmqUtil.sendRPC(r.request().absoluteURI(), user, r.request().headers(), StationRouting.STATION_PIEZOMETER_CREATE(), object.encode(),
                        (routingKey, body) -> ResponseUtil.getStatusResponse(r.response(), body));
            } else {
                // Json.encode turns the object's text form into a quoted JSON string. This 403
                // therefore carries a body, unlike the bare 403 of the read handlers.
                ResponseUtil.getResponse(r.response(), 403).end(Json.encode(new JsonObject().put("", "").toString()));
            }
        };
    }

    /**
     * Same payload shape as create, the body plus updateLogin, under the update routing key.
     */
    public Handler<RoutingContext> update(Vertx vertx) {
        return r -> {
            String user = Authorized.getUser(r.request().headers());

            if(user != null) {
                JsonObject object = r.getBodyAsJson();
                object.put("updateLogin", user);

                RabbitmqUtil.sendRPC(r.request().absoluteURI(), user, r.request().headers(), StationRouting.STATION_PIEZOMETER_UPDATE(), object.encode(),
                        (routingKey, body) -> ResponseUtil.getStatusResponse(r.response(), body)
                );
            }
            else {
                // Same 403 body as in create.
                ResponseUtil.getResponse(r.response(), 403).end(Json.encode(new JsonObject().put("", "").toString()));
            }
        };
    }

    /**
     * Nests the body under "links" beside the user, instead of merging the user into the client's
     * object.
     */
    public Handler<RoutingContext> updateLinks(Vertx vertx) {
        return r -> {
            String user = Authorized.getUser(r.request().headers());

            if(user != null) {
                JsonObject object = new JsonObject();
                object.put("links", r.getBodyAsJson());
                object.put("user", user);

                RabbitmqUtil.sendRPC(r.request().absoluteURI(), user, r.request().headers(), StationRouting.STATION_PIEZOMETER_LINKS_UPDATE(), object.encode(),
                        (routingKey, body) -> ResponseUtil.getStatusResponse(r.response(), body));
            }
            else {
                // Same 403 body as in create.
                ResponseUtil.getResponse(r.response(), 403).end(Json.encode(new JsonObject().put("", "").toString()));
            }
        };
    }

    /**
     * Forwards the body unchanged. The user name reaches sendRPC only as its second argument, not
     * inside the payload.
     */
    public Handler<RoutingContext> delete(Vertx vertx){
        return r -> {
            String user = Authorized.getUser(r.request().headers());

            if(user != null) {
                JsonObject object = r.getBodyAsJson();

                RabbitmqUtil.sendRPC(r.request().absoluteURI(), user, r.request().headers(), StationRouting.STATION_PIEZOMETER_DELETE(), object.encode(),
                        (routingKey, body) -> ResponseUtil.getStatusResponse(r.response(), body));
            }
            else {
                // Same 403 body as in create.
                ResponseUtil.getResponse(r.response(), 403).end(Json.encode(new JsonObject().put("", "").toString()));
            }
        };
    }

    /**
     * Sends the id through a QualityRouting key. The payload holds the user and the id.
     */
    public Handler<RoutingContext> getWaterMass(Vertx vertx){
        return r-> {
            String user = Authorized.getUser(r.request().headers());
            if(user != null) {
                JsonObject object = new JsonObject();
                object.put("user", user);
                // Double.valueOf makes "12" travel as 12.0 in the JSON. A missing id makes
                // Double.valueOf throw NullPointerException, where the Integer-based handlers
                // throw NumberFormatException.
                object.put("id", Double.valueOf(r.request().getParam("id")));
                RabbitmqUtil.sendRPC(r.request().absoluteURI(), user, r.request().headers(), QualityRouting.QUALITOMETER_WATERMASS_READ(), object.encode(),
                        (routingKey, body) -> ResponseUtil.getStatusResponse(r.response(), body));
            } else {
                ResponseUtil.getResponse(r.response(), 403).end();
            }
        };
    }

    /**
     * Same payload as getWaterMass, user plus id as a double, sent to the campaign read key.
     */
    public Handler<RoutingContext> getCampaignsById(Vertx vertx) {
        return r-> {
            String user = Authorized.getUser(r.request().headers());
            if(user != null) {
                JsonObject object = new JsonObject();
                object.put("user", user);
                object.put("id", Double.valueOf(r.request().getParam("id")));
                RabbitmqUtil.sendRPC(r.request().absoluteURI(), user, r.request().headers(), PiezometryRouting.PIEZOMETER_CAMPAIGN_READ(), object.encode(),
                        (routingKey, body) -> ResponseUtil.getStatusResponse(r.response(), body));
            } else {
                ResponseUtil.getResponse(r.response(), 403).end();
            }
        };
    }

    /**
     * Sends only the user. No parameter or body is read.
     */
    public Handler<RoutingContext> getAllCampaignProgress(Vertx vertx) {
        return r -> {
            String user = Authorized.getUser(r.request().headers());
            if(user != null) {
                JsonObject object = new JsonObject();
                object.put("user", user);
                RabbitmqUtil.sendRPC(r.request().absoluteURI(), user, r.request().headers(), PiezometryRouting.PIEZOMETER_CAMPAIGN_ALL_PROGRESS(), object.encode(),
                        (routingKey, body) -> ResponseUtil.getStatusResponse(r.response(), body));
            } else {
                ResponseUtil.getResponse(r.response(), 403).end();
            }
        };
    }

    /**
     * User plus id parsed as a double, so "4" is sent as 4.0.
     */
    public Handler<RoutingContext> getCampaignProgress(Vertx vertx) {
        return r-> {
            String user = Authorized.getUser(r.request().headers());
            if(user != null) {
                JsonObject object = new JsonObject();
                object.put("user", user);
                object.put("id", Double.valueOf(r.request().getParam("id")));
                RabbitmqUtil.sendRPC(r.request().absoluteURI(), user, r.request().headers(), PiezometryRouting.PIEZOMETER_CAMPAIGN_PROGRESS(), object.encode(),
                        (routingKey, body) -> ResponseUtil.getStatusResponse(r.response(), body));
            } else {
                ResponseUtil.getResponse(r.response(), 403).end();
            }
        };
    }

    /**
     * The payload is the empty-string literal rather than encoded JSON. getPiezometryDataTypes, by
     * contrast, sends an encoded empty object.
     */
    public Handler<RoutingContext> getCurrentPiezometerCampaigns(Vertx vertx) {

        return r->{
            String user = Authorized.getUser(r.request().headers());
            if(user != null) {
                RabbitmqUtil.sendRPC(r.request().absoluteURI(), user, r.request().headers(), PiezometryRouting.PIEZOMETER_CURRENT_CAMPAIGN_ALL_READ(), "",
                        (routingKey, body) -> ResponseUtil.getStatusResponse(r.response(), body));
            } else {
                ResponseUtil.getResponse(r.response(), 403).end();
            }
        };
    }

    /**
     * Same request shape as getCurrentPiezometerCampaigns, an empty-string payload, with the
     * completed-campaign routing key.
     */
    public Handler<RoutingContext> getCompletedPiezometerCampaigns(Vertx vertx) {

        return r->{
            String user = Authorized.getUser(r.request().headers());
            if(user != null) {
                RabbitmqUtil.sendRPC(r.request().absoluteURI(), user, r.request().headers(), PiezometryRouting.PIEZOMETER_COMPLETED_CAMPAIGN_ALL_READ(), "",
                        (routingKey, body) -> ResponseUtil.getStatusResponse(r.response(), body));
            } else {
                ResponseUtil.getResponse(r.response(), 403).end();
            }
        };
    }

    /**
     * Same empty-string payload as the two handlers above, sent to the key that reads every
     * campaign.
     */
    public Handler<RoutingContext> getPiezometerCampaigns(Vertx vertx) {

        return r -> {
            String user = Authorized.getUser(r.request().headers());
            if(user != null) {
                RabbitmqUtil.sendRPC(r.request().absoluteURI(), user, r.request().headers(), PiezometryRouting.PIEZOMETER_CAMPAIGN_ALL_READ(), "",
                        (routingKey, body) -> ResponseUtil.getStatusResponse(r.response(), body));
            } else {
                ResponseUtil.getResponse(r.response(), 403).end();
            }
        };
    }

    /**
     * The payload holds only the id, as a double. The user is passed to sendRPC but is not put in
     * the JSON.
     */
    public Handler<RoutingContext> getPiezometerCampaign(Vertx vertx) {
        return r -> {
            String user = Authorized.getUser(r.request().headers());
            if(user != null) {
                JsonObject object = new JsonObject();
                object.put("id", Double.valueOf(r.request().getParam("id")));

                RabbitmqUtil.sendRPC(r.request().absoluteURI(), user, r.request().headers(), PiezometryRouting.PIEZOMETER_SINGLE_CAMPAIGN_READ(), object.encode(),
                        (routingKey, body) -> ResponseUtil.getStatusResponse(r.response(), body));
            } else {
                ResponseUtil.getResponse(r.response(), 403).end();
            }
        };
    }

    /**
     * Sends user and module only, like getListSpecific, to a piezometry routing key.
     */
    public Handler<RoutingContext> getAllNetworkLink(Vertx vertx) {
        return r -> {
            String user = Authorized.getUser(r.request().headers());
            if(user != null) {
                JsonObject object = new JsonObject();
                object.put("user",user);
                object.put("module", Authorized.getModule(r.request().headers()));
                RabbitmqUtil.sendRPC(r.request().absoluteURI(), user, r.request().headers(), PiezometryRouting.PIEZOMETER_NETWORK_LINK_ALL_READ(), object.encode(),
                        (routingKey, body) -> ResponseUtil.getStatusResponse(r.response(), body));
            } else {
                ResponseUtil.getResponse(r.response(), 403).end();
            }
        };
    }

    /**
     * User plus id as a double, sent under a StationRouting key whose name refers to qualitometer
     * networks.
     */
    public Handler<RoutingContext> getNetworks(Vertx vertx) {
        return r->{
            String user = Authorized.getUser(r.request().headers());

            if(user != null) {
                JsonObject object = new JsonObject();
                object.put("user",user);
                object.put("id", Double.valueOf(r.request().getParam("id")));
                RabbitmqUtil.sendRPC(r.request().absoluteURI(), user, r.request().headers(), StationRouting.STATION_QUALITOMETER_NETWORK_ALL_READ(), object.encode(),
                        (routingKey, body) -> ResponseUtil.getStatusResponse(r.response(), body));
            } else {
                ResponseUtil.getResponse(r.response(), 403).end();
            }
        };
    }


    /**
     * The id is parsed as an integer and is the only payload field. No user is put in the JSON.
     */
    public Handler<RoutingContext> getContributors(Vertx vertx) {
        return r->{
            String user = Authorized.getUser(r.request().headers());

            if(user != null) {
                JsonObject object = new JsonObject();
                object.put("id", Integer.valueOf(r.request().getParam("id")));
                RabbitmqUtil.sendRPC(r.request().absoluteURI(), user, r.request().headers(), ReferencialRouting.CONTRIBUTOR_QUALITOMETER_ALL_READ(), object.encode(),
                        (routingKey, body) -> ResponseUtil.getStatusResponse(r.response(), body));
            } else {
                ResponseUtil.getResponse(r.response(), 403).end();
            }
        };
    }

    /**
     * Same id-only payload as getContributors, sent under a QualityRouting location key.
     */
    public Handler<RoutingContext> getLocations(Vertx vertx) {
        return r->{
            String user = Authorized.getUser(r.request().headers());

            if(user != null) {
                JsonObject object = new JsonObject();
                object.put("id", Integer.valueOf(r.request().getParam("id")));
                RabbitmqUtil.sendRPC(r.request().absoluteURI(), user, r.request().headers(), QualityRouting.QUALITOMETER_LOCATION_ALL_READ(), object.encode(),
                        (routingKey, body) -> ResponseUtil.getStatusResponse(r.response(), body));
            } else {
                ResponseUtil.getResponse(r.response(), 403).end();
            }
        };
    }

    /**
     * Builds id and user from the request alone. getAllMeasureWithDates sends to the same routing
     * key but starts from the request body.
     */
    public Handler<RoutingContext> getAllMeasure(Vertx vertx) {
        return r -> {
            String user = Authorized.getUser(r.request().headers());
            if(user != null) {
                JsonObject object = new JsonObject();
                object.put("id", Integer.valueOf(r.request().getParam("id")));
                object.put("user", user);
                RabbitmqUtil.sendRPC(r.request().absoluteURI(), user, r.request().headers(), PiezometryRouting.PIEZOMETER_MEASURE_ALL_READ(), object.encode(),
                        (routingKey, body) -> ResponseUtil.getStatusResponse(r.response(), body));
            } else {
                ResponseUtil.getResponse(r.response(), 403).end();
            }
        };
    }

    /**
     * Sends only the integer id to the general statistics key.
     */
    public Handler<RoutingContext> getMeasuresStats(Vertx vertx) {
        return r -> {
            String user = Authorized.getUser(r.request().headers());
            if(user != null) {
                JsonObject object = new JsonObject();
                object.put("id", Integer.valueOf(r.request().getParam("id")));
                RabbitmqUtil.sendRPC(r.request().absoluteURI(), user, r.request().headers(), PiezometryRouting.PIEZOMETER_MEASURE_STATISTICS_GENERAL_READ(), object.encode(),
                        (routingKey, body) -> ResponseUtil.getStatusResponse(r.response(), body));
            } else {
                ResponseUtil.getResponse(r.response(), 403).end();
            }
        };
    }

    /**
     * Forwards the body with the header user added under "user", replacing any client value for
     * that key.
     */
    public Handler<RoutingContext> resetMeasures(Vertx vertx) {
        return r -> {
            String user = Authorized.getUser(r.request().headers());
            if(user != null) {
                JsonObject object = r.getBodyAsJson();
                object.put("user", user);

                RabbitmqUtil.sendRPC(r.request().absoluteURI(), user, r.request().headers(), PiezometryRouting.PIEZOMETER_MEASURES_TYPE_RESET(), object.encode(),
                        (routingKey, body) -> ResponseUtil.getStatusResponse(r.response(), body));
            } else {
                ResponseUtil.getResponse(r.response(), 403).end();
            }
        };
    }

    /**
     * Merges id and user into the client's body. A body {"id":5} with request id 9 is sent with id
     * 9, because put replaces the body's value.
     */
    public Handler<RoutingContext> getAllMeasureWithDates(Vertx vertx) {
        return r-> {
            String user = Authorized.getUser(r.request().headers());
            if(user != null) {
                JsonObject object = r.getBodyAsJson();
                object.put("id", Integer.valueOf(r.request().getParam("id")));
                object.put("user", user);
                RabbitmqUtil.sendRPC(r.request().absoluteURI(), user, r.request().headers(), PiezometryRouting.PIEZOMETER_MEASURE_ALL_READ(), object.encode(),
                        (routingKey, body) -> ResponseUtil.getStatusResponse(r.response(), body));
            } else {
                ResponseUtil.getResponse(r.response(), 403).end();
            }
        };
    }

    /**
     * Same payload shape as getAllMeasure, id and user, sent to the minimum-measure key.
     */
    public Handler<RoutingContext> getAllMinMeasure(Vertx vertx) {
        return r-> {
            String user = Authorized.getUser(r.request().headers());
            if(user != null) {
                JsonObject object = new JsonObject();
                object.put("id", Integer.valueOf(r.request().getParam("id")));
                object.put("user", user);
                RabbitmqUtil.sendRPC(r.request().absoluteURI(), user, r.request().headers(), PiezometryRouting.PIEZOMETER_MEASURE_MIN_READ(), object.encode(),
                        (routingKey, body) -> ResponseUtil.getStatusResponse(r.response(), body));
            } else {
                ResponseUtil.getResponse(r.response(), 403).end();
            }
        };
    }

    /**
     * Body-based variant of getAllMinMeasure. The request id and the header user replace
     * same-named body keys.
     */
    public Handler<RoutingContext> getAllMinMeasureWithDates(Vertx vertx) {
        return r-> {
            String user = Authorized.getUser(r.request().headers());
            if(user != null) {
                JsonObject object = r.getBodyAsJson();
                object.put("id", Integer.valueOf(r.request().getParam("id")));
                object.put("user", user);
                RabbitmqUtil.sendRPC(r.request().absoluteURI(), user, r.request().headers(), PiezometryRouting.PIEZOMETER_MEASURE_MIN_READ(), object.encode(),
                        (routingKey, body) -> ResponseUtil.getStatusResponse(r.response(), body));
            } else {
                ResponseUtil.getResponse(r.response(), 403).end();
            }
        };
    }

    /**
     * Same id-and-user payload as getAllMeasure, sent to the raw-measure key.
     */
    public Handler<RoutingContext> getAllBruteMeasure(Vertx vertx)
    {
        return r-> {
            String user = Authorized.getUser(r.request().headers());

            if(user != null) {
                JsonObject object = new JsonObject();
                object.put("id", Integer.valueOf(r.request().getParam("id")));
                object.put("user", user);
                RabbitmqUtil.sendRPC(r.request().absoluteURI(), user, r.request().headers(), PiezometryRouting.PIEZOMETER_MEASURE_BRUTE_READ(), object.encode(),
                        (routingKey, body) -> ResponseUtil.getStatusResponse(r.response(), body));
            } else {
                ResponseUtil.getResponse(r.response(), 403).end();
            }
        };
    }

    /**
     * Body-based variant of getAllBruteMeasure, merged the same way as getAllMeasureWithDates.
     */
    public Handler<RoutingContext> getAllBruteMeasureWithDates(Vertx vertx) {
        return r -> {
            String user = Authorized.getUser(r.request().headers());

            if(user != null) {
                JsonObject object = r.getBodyAsJson();
                object.put("id", Integer.valueOf(r.request().getParam("id")));
                object.put("user", user);
                RabbitmqUtil.sendRPC(r.request().absoluteURI(), user, r.request().headers(), PiezometryRouting.PIEZOMETER_MEASURE_BRUTE_READ(), object.encode(),
                        (routingKey, body) -> ResponseUtil.getStatusResponse(r.response(), body));
            } else {
                ResponseUtil.getResponse(r.response(), 403).end();
            }
        };
    }


    /**
     * Forwards the parsed body unchanged, with neither user nor module added. The handlers from
     * here to getLinkedStationsIndicatorThreshold follow the same pattern with different routing
     * keys.
     */
    public Handler<RoutingContext> getAllStationsSPIMeasures(Vertx vertx) {
        return r-> {
            String user = Authorized.getUser(r.request().headers());

            if(user != null) {
                JsonObject object = r.getBodyAsJson();
                RabbitmqUtil.sendRPC(r.request().absoluteURI(), user, r.request().headers(), PiezometryRouting.PIEZOMETER_SPI_MEASURE_ALL_READ(), object.encode(),
                        (routingKey, body) -> ResponseUtil.getStatusResponse(r.response(), body));
            } else {
                ResponseUtil.getResponse(r.response(), 403).end();
            }
        };
    }

    /**
     * Body forwarded unchanged to the SPI linked-stations key.
     */
    public Handler<RoutingContext> getLinkedStationsSPIMeasures(Vertx vertx) {
        return r-> {
            String user = Authorized.getUser(r.request().headers());

            if(user != null) {
                JsonObject object = r.getBodyAsJson();
                RabbitmqUtil.sendRPC(r.request().absoluteURI(), user, r.request().headers(), PiezometryRouting.PIEZOMETER_SPI_LINKED_STATIONS_READ(), object.encode(),
                        (routingKey, body) -> ResponseUtil.getStatusResponse(r.response(), body));
            } else {
                ResponseUtil.getResponse(r.response(), 403).end();
            }
        };
    }

    /**
     * Body forwarded unchanged to the indicator threshold key.
     */
    public Handler<RoutingContext> getPiezoIndicatorThreshold(Vertx vertx) {
        return r-> {
            String user = Authorized.getUser(r.request().headers());

            if(user != null) {
                JsonObject object = r.getBodyAsJson();
                RabbitmqUtil.sendRPC(r.request().absoluteURI(), user, r.request().headers(), PiezometryRouting.PIEZOMETER_INDICATOR_THRESHOLD_READ(), object.encode(),
                        (routingKey, body) -> ResponseUtil.getStatusResponse(r.response(), body));
            } else {
                ResponseUtil.getResponse(r.response(), 403).end();
            }
        };
    }

    /**
     * Body forwarded unchanged to the key that reads every indicator.
     */
    public Handler<RoutingContext> getPiezosIndicators(Vertx vertx) {

        return r-> {
            String user = Authorized.getUser(r.request().headers());

            if(user != null) {
                JsonObject object = r.getBodyAsJson();
                RabbitmqUtil.sendRPC(r.request().absoluteURI(), user, r.request().headers(), PiezometryRouting.PIEZOMETER_INDICATOR_ALL_READ(), object.encode(),
                        (routingKey, body) -> ResponseUtil.getStatusResponse(r.response(), body));
            } else {
                ResponseUtil.getResponse(r.response(), 403).end();
            }
        };
    }

    /**
     * Body forwarded unchanged to the chart measures key.
     */
    public Handler<RoutingContext> getChartMeasures(Vertx vertx) {

        return r-> {
            String user = Authorized.getUser(r.request().headers());

            if(user != null) {
                JsonObject object = r.getBodyAsJson();
                RabbitmqUtil.sendRPC(r.request().absoluteURI(), user, r.request().headers(), PiezometryRouting.PIEZOMETER_CHART_MEASURES_READ(), object.encode(),
                        (routingKey, body) -> ResponseUtil.getStatusResponse(r.response(), body));
            } else {
                ResponseUtil.getResponse(r.response(), 403).end();
            }
        };
    }

    /**
     * Body forwarded unchanged. The reply is passed back as received and is not read here.
     */
    public Handler<RoutingContext> hasSeveralDataPerDay(Vertx vertx) {

        return r-> {
            String user = Authorized.getUser(r.request().headers());

            if(user != null) {
                JsonObject object = r.getBodyAsJson();
                RabbitmqUtil.sendRPC(r.request().absoluteURI(), user, r.request().headers(), PiezometryRouting.PIEZOMETER_HAS_SEVERAL_DATA_READ(), object.encode(),
                        (routingKey, body) -> ResponseUtil.getStatusResponse(r.response(), body));
            } else {
                ResponseUtil.getResponse(r.response(), 403).end();
            }
        };
    }

    /**
     * Body forwarded unchanged to the linked-stations threshold key.
     */
    public Handler<RoutingContext> getLinkedStationsIndicatorThreshold(Vertx vertx) {
        return r-> {
            String user = Authorized.getUser(r.request().headers());

            if(user != null) {
                JsonObject object = r.getBodyAsJson();
                RabbitmqUtil.sendRPC(r.request().absoluteURI(), user, r.request().headers(), PiezometryRouting.PIEZOMETER_INDICATOR_THRESHOLD_LINKED_STATIONS_READ(), object.encode(),
                        (routingKey, body) -> ResponseUtil.getStatusResponse(r.response(), body));
            } else {
                ResponseUtil.getResponse(r.response(), 403).end();
            }
        };
    }

    /**
     * Same id-and-user payload as getAllMeasure, sent to the sample-measure key.
     */
    public Handler<RoutingContext> getSampleMeasure(Vertx vertx) {
        return r -> {
            String user = Authorized.getUser(r.request().headers());
            if(user != null) {
                JsonObject object = new JsonObject();
                object.put("id", Integer.valueOf(r.request().getParam("id")));
                object.put("user", user);
                RabbitmqUtil.sendRPC(r.request().absoluteURI(), user, r.request().headers(), PiezometryRouting.PIEZOMETER_SAMPLE_MEASURE_READ(), object.encode(),
                        (routingKey, body) -> ResponseUtil.getStatusResponse(r.response(), body));
            } else {
                ResponseUtil.getResponse(r.response(), 403).end();
            }
        };
    }

    /**
     * Body-based variant of getSampleMeasure. The request id and the header user replace
     * same-named body keys.
     */
    public Handler<RoutingContext> getSampleMeasuresWithDates(Vertx vertx) {
        return r -> {
            String user = Authorized.getUser(r.request().headers());
            if(user != null) {
                JsonObject object = r.getBodyAsJson();
                object.put("id", Integer.valueOf(r.request().getParam("id")));
                object.put("user", user);
                RabbitmqUtil.sendRPC(r.request().absoluteURI(), user, r.request().headers(), PiezometryRouting.PIEZOMETER_SAMPLE_MEASURE_READ(), object.encode(),
                        (routingKey, body) -> ResponseUtil.getStatusResponse(r.response(), body));
            } else {
                ResponseUtil.getResponse(r.response(), 403).end();
            }
        };
    }

    /**
     * Merges the request id and the header user into the body before it is sent to the contact
     * update key.
     */
    public Handler<RoutingContext> updateContact(Vertx vertx) {
        return r -> {
            String user = Authorized.getUser(r.request().headers());
            if(user != null) {
                JsonObject object = r.getBodyAsJson();
                object.put("id", Integer.valueOf(r.request().getParam("id")));
                object.put("user", user);
                RabbitmqUtil.sendRPC(r.request().absoluteURI(), user, r.request().headers(), StationRouting.STATION_PIEZOMETER_CONTACT_UPDATE(), object.encode(),
                        (routingKey, body) -> ResponseUtil.getStatusResponse(r.response(), body));
            } else {
                ResponseUtil.getResponse(r.response(), 403).end();
            }
        };
    }

    /**
     * Sends user and integer id to the model read key.
     */
    public Handler<RoutingContext> getModels(Vertx vertx) {
        return r->{
            String user = Authorized.getUser(r.request().headers());
            if(user != null) {
                JsonObject object = new JsonObject();
                object.put("user", user);
                object.put("id", Integer.valueOf(r.request().getParam("id")));
                RabbitmqUtil.sendRPC(r.request().absoluteURI(), user, r.request().headers(), PiezometryRouting.PIEZOMETER_MODEL_READ(), object.encode(),
                        (routingKey, body) -> ResponseUtil.getStatusResponse(r.response(), body));
            } else {
                ResponseUtil.getResponse(r.response(), 403).end();
            }
        };
    }

    /**
     * Same user-and-id payload as getModels, sent to a different model key.
     */
    public Handler<RoutingContext> getMeteoNappesModelId(Vertx vertx) {
        return r->{
            String user = Authorized.getUser(r.request().headers());
            if(user != null) {
                JsonObject object = new JsonObject();
                object.put("user", user);
                object.put("id", Integer.valueOf(r.request().getParam("id")));
                RabbitmqUtil.sendRPC(r.request().absoluteURI(), user, r.request().headers(), PiezometryRouting.PIEZOMETER_MODEL_METEO_NAPPES_ID_READ(), object.encode(),
                        (routingKey, body) -> ResponseUtil.getStatusResponse(r.response(), body));
            } else {
                ResponseUtil.getResponse(r.response(), 403).end();
            }
        };
    }

    /**
     * The body must be a JSON array and is nested under "models", beside the integer id and the
     * user.
     */
    public Handler<RoutingContext> setModels(Vertx vertx) {
        return r->{
            String user = Authorized.getUser(r.request().headers());
            if(user != null) {
                JsonObject object = new JsonObject();
                object.put("models", r.getBodyAsJsonArray());
                object.put("id", Integer.valueOf(r.request().getParam("id")));
                object.put("user", user);
                RabbitmqUtil.sendRPC(r.request().absoluteURI(), user, r.request().headers(), PiezometryRouting.PIEZOMETER_MODEL_SET(), object.encode(),
                        (routingKey, body) -> ResponseUtil.getStatusResponse(r.response(), body));
            } else {
                ResponseUtil.getResponse(r.response(), 403).end();
            }
        };
    }

    /**
     * The body object goes under "model" and the request id under "stationId", not "id".
     * createModel, deleteModel and launchModel build the same shape.
     */
    public Handler<RoutingContext> updateModel(Vertx vertx) {
        return r->{
            String user = Authorized.getUser(r.request().headers());
            if(user != null) {
                JsonObject object = new JsonObject();
                object.put("model", r.getBodyAsJson());
                object.put("stationId", Integer.valueOf(r.request().getParam("id")));
                object.put("user", user);
                RabbitmqUtil.sendRPC(r.request().absoluteURI(), user, r.request().headers(), PiezometryRouting.PIEZOMETER_MODEL_UPDATE(), object.encode(),
                        (routingKey, body) -> ResponseUtil.getStatusResponse(r.response(), body));
            } else {
                ResponseUtil.getResponse(r.response(), 403).end();
            }
        };
    }

    /**
     * Same payload as updateModel, with model, stationId and user, sent to the insert key.
     */
    public Handler<RoutingContext> createModel(Vertx vertx) {
        return r->{
            String user = Authorized.getUser(r.request().headers());
            if(user != null) {
                JsonObject object = new JsonObject();
                object.put("model", r.getBodyAsJson());
                object.put("stationId", Integer.valueOf(r.request().getParam("id")));
                object.put("user", user);
                RabbitmqUtil.sendRPC(r.request().absoluteURI(), user, r.request().headers(), PiezometryRouting.PIEZOMETER_MODEL_INSERT(), object.encode(),
                        (routingKey, body) -> ResponseUtil.getStatusResponse(r.response(), body));
            } else {
                ResponseUtil.getResponse(r.response(), 403).end();
            }
        };
    }

    /**
     * Same model, stationId and user payload as updateModel, sent to the delete key. The model to
     * remove travels in the request body.
     */
    public Handler<RoutingContext> deleteModel(Vertx vertx) {
        return r->{
            String user = Authorized.getUser(r.request().headers());
            if(user != null) {
                JsonObject object = new JsonObject();
                object.put("model", r.getBodyAsJson());
                object.put("stationId", Integer.valueOf(r.request().getParam("id")));
                object.put("user", user);
                RabbitmqUtil.sendRPC(r.request().absoluteURI(), user, r.request().headers(), PiezometryRouting.PIEZOMETER_MODEL_DELETE(), object.encode(),
                        (routingKey, body) -> ResponseUtil.getStatusResponse(r.response(), body));
            } else {
                ResponseUtil.getResponse(r.response(), 403).end();
            }
        };
    }

    /**
     * The request id is merged into the body under "piezoId", a third name for the station id in
     * this class, together with the user.
     */
    public Handler<RoutingContext> getModelResultDates(Vertx vertx) {
        return r->{
            String user = Authorized.getUser(r.request().headers());
            if(user != null) {
                JsonObject object = r.getBodyAsJson();
                object.put("piezoId", Integer.valueOf(r.request().getParam("id")));
                object.put("user", user);
                RabbitmqUtil.sendRPC(r.request().absoluteURI(), user, r.request().headers(), PiezometryRouting.PIEZOMETER_MODEL_RESULTS_DATES(), object.encode(),
                        (routingKey, body) -> ResponseUtil.getStatusResponse(r.response(), body));
            } else {
                ResponseUtil.getResponse(r.response(), 403).end();
            }
        };
    }

    /**
     * Sends integer id and user to the prediction statistics key.
     */
    public Handler<RoutingContext> getPredStats(Vertx vertx) {
        return r->{
            String user = Authorized.getUser(r.request().headers());
            if(user != null) {
                JsonObject object = new JsonObject();
                object.put("id", Integer.valueOf(r.request().getParam("id")));
                object.put("user", user);
                RabbitmqUtil.sendRPC(r.request().absoluteURI(), user, r.request().headers(), PiezometryRouting.PIEZOMETER_PRED_STATS_READ(), object.encode(),
                        (routingKey, body) -> ResponseUtil.getStatusResponse(r.response(), body));
            } else {
                ResponseUtil.getResponse(r.response(), 403).end();
            }
        };
    }

    /**
     * Forwards the body unchanged. Any id or horizon must already be in the client's JSON, since
     * no parameter is read.
     */
    public Handler<RoutingContext> getPredMeasuresWithHorizon(Vertx vertx) {
        return r->{
            String user = Authorized.getUser(r.request().headers());
            if(user != null) {
                JsonObject object = r.getBodyAsJson();
                RabbitmqUtil.sendRPC(r.request().absoluteURI(), user, r.request().headers(), PiezometryRouting.PIEZOMETER_PRED_MEASURES_WITHHORIZON_READ(), object.encode(),
                        (routingKey, body) -> ResponseUtil.getStatusResponse(r.response(), body));
            } else {
                ResponseUtil.getResponse(r.response(), 403).end();
            }
        };
    }

    /**
     * Same model, stationId and user payload as updateModel, sent to the launch key.
     */
    public Handler<RoutingContext> launchModel(Vertx vertx) {
        return r->{
            String user = Authorized.getUser(r.request().headers());
            if(user != null) {
                JsonObject object = new JsonObject();
                object.put("model", r.getBodyAsJson());
                object.put("stationId", Integer.valueOf(r.request().getParam("id")));
                object.put("user", user);
                RabbitmqUtil.sendRPC(r.request().absoluteURI(), user, r.request().headers(), PiezometryRouting.PIEZOMETER_MODEL_LAUNCH(), object.encode(),
                        (routingKey, body) -> ResponseUtil.getStatusResponse(r.response(), body));
            } else {
                ResponseUtil.getResponse(r.response(), 403).end();
            }
        };
    }

    /**
     * Forwards the body unchanged, with no user or id added.
     */
    public Handler<RoutingContext> getModelMeasures(Vertx vertx) {
        return r->{
            String user = Authorized.getUser(r.request().headers());
            if(user != null) {
                JsonObject object = r.getBodyAsJson();
                RabbitmqUtil.sendRPC(r.request().absoluteURI(), user, r.request().headers(), PiezometryRouting.PIEZOMETER_MODEL_MEASURES_READ(), object.encode(),
                        (routingKey, body) -> ResponseUtil.getStatusResponse(r.response(), body));
            } else {
                ResponseUtil.getResponse(r.response(), 403).end();
            }

        };
    }

    /**
     * The body must be a JSON array, nested under "contributorLinks". The id is parsed as a
     * double, so "3" is sent as 3.0.
     */
    public Handler<RoutingContext> createContributorLinks(Vertx vertx) {
        return r -> {
            String user = Authorized.getUser(r.request().headers());
            if(user != null) {
                JsonObject object = new JsonObject();
                object.put("user", user);
                object.put("id", Double.valueOf(r.request().getParam("id")));
                object.put("contributorLinks", r.getBodyAsJsonArray());

                RabbitmqUtil.sendRPC(r.request().absoluteURI(), user, r.request().headers(), StationRouting.STATION_PIEZOMETER_CONTRIBUTOR_CREATE(), object.encode(),
                        (routingKey, body) -> ResponseUtil.getResponse(r.response()).end(body)
                );
            } else {
                ResponseUtil.getResponse(r.response(), 403).end();
            }
        };
    }

    /**
     * No user lookup happens in this method. The whole request goes to
     * GenericHandler.sendWithIdAndBody with the routing key and the key name "contributorLinks".
     */
    public Handler<RoutingContext> updateContributorLinks(Vertx vertx) {
        return r -> GenericHandler.sendWithIdAndBody(vertx, r, StationRouting.STATION_PIEZOMETER_CONTRIBUTOR_UPDATE(), "contributorLinks");
    }

    /**
     * Delegates entirely to GenericHandler.sendBodyWithKeys, passing a one-element list holding
     * "id". No user check happens in this method.
     */
    public Handler<RoutingContext> updateLocalisation(Vertx vertx) {
        return r -> GenericHandler.sendBodyWithKeys(vertx, r, StationRouting.STATION_PIEZOMETER_LOCALISATION_UPDATE(), Arrays.asList("id"));
    }

    /**
     * Forwards the body with the header user added. The four situation readers that follow, for
     * raw, last measure, station list, type and days, build the same payload and differ only in
     * routing key.
     */
    public Handler<RoutingContext> getPiezometerSampleSituation(Vertx vertx) {
        return r->{
            String user = Authorized.getUser(r.request().headers());
            if(user != null) {
                JsonObject json = r.getBodyAsJson();
                json.put("user", user);

                RabbitmqUtil.sendRPC(r.request().absoluteURI(), user, r.request().headers(), PiezometryRouting.PIEZOMETER_SITUATION_SAMPLE_READ(), json.encode(),
                        (routingKey, body) -> ResponseUtil.getStatusResponse(r.response(), body));
            } else {
                ResponseUtil.getResponse(r.response(), 403).end();
            }
        };
    }

    /**
     * Same body-plus-user payload as getPiezometerSampleSituation, sent to the raw situation key.
     */
    public Handler<RoutingContext> getPiezometerRawSituation(Vertx vertx) {
        return r -> {
            String user = Authorized.getUser(r.request().headers());
            if(user != null) {
                JsonObject json = r.getBodyAsJson();
                json.put("user", user);

                RabbitmqUtil.sendRPC(r.request().absoluteURI(), user, r.request().headers(), PiezometryRouting.PIEZOMETER_SITUATION_RAW_READ(), json.encode(),
                        (routingKey, body) -> ResponseUtil.getStatusResponse(r.response(), body));
            } else {
                ResponseUtil.getResponse(r.response(), 403).end();
            }
        };
    }

    /**
     * Body plus user, sent to the last-measures key.
     */
    public Handler<RoutingContext> getSituationLastMeasure(Vertx vertx) {
        return r -> {
            String user = Authorized.getUser(r.request().headers());
            if(user != null) {
                JsonObject json = r.getBodyAsJson();
                json.put("user", user);

                RabbitmqUtil.sendRPC(r.request().absoluteURI(), user, r.request().headers(), PiezometryRouting.PIEZOMETER_LAST_MEASURES_READ(), json.encode(),
                        (routingKey, body) -> ResponseUtil.getStatusResponse(r.response(), body));
            } else {
                ResponseUtil.getResponse(r.response(), 403).end();
            }
        };
    }

    /**
     * Body plus user, sent to the general situation key.
     */
    public Handler<RoutingContext> getPiezometersSituation(Vertx vertx) {
        return r -> {
            String user = Authorized.getUser(r.request().headers());
            if(user != null) {
                JsonObject json = r.getBodyAsJson();
                json.put("user", user);

                RabbitmqUtil.sendRPC(r.request().absoluteURI(), user, r.request().headers(), PiezometryRouting.PIEZOMETER_SITUATION_READ(), json.encode(),
                        (routingKey, body) -> ResponseUtil.getStatusResponse(r.response(), body));
            } else {
                ResponseUtil.getResponse(r.response(), 403).end();
            }
        };
    }

    /**
     * Body plus user, sent to the situation-by-type key.
     */
    public Handler<RoutingContext> getPiezometerTypeSituation(Vertx vertx) {
        return r -> {
            String user = Authorized.getUser(r.request().headers());
            if(user != null) {
                JsonObject json = r.getBodyAsJson();
                json.put("user", user);

                RabbitmqUtil.sendRPC(r.request().absoluteURI(), user, r.request().headers(), PiezometryRouting.PIEZOMETER_SITUATION_TYPE_READ(), json.encode(),
                        (routingKey, body) -> ResponseUtil.getStatusResponse(r.response(), body));
            } else {
                ResponseUtil.getResponse(r.response(), 403).end();
            }
        };
    }

    /**
     * Body plus user, sent to the situation-by-days key.
     */
    public Handler<RoutingContext> getPiezometerDaysSituation(Vertx vertx) {
        return r -> {
            String user = Authorized.getUser(r.request().headers());
            if(user != null) {
                JsonObject json = r.getBodyAsJson();
                json.put("user", user);

                RabbitmqUtil.sendRPC(r.request().absoluteURI(), user, r.request().headers(), PiezometryRouting.PIEZOMETER_SITUATION_DAYS_READ(), json.encode(),
                        (routingKey, body) -> ResponseUtil.getStatusResponse(r.response(), body));
            } else {
                ResponseUtil.getResponse(r.response(), 403).end();
            }
        };
    }

    /**
     * Adds both user and module to the body, unlike the situation readers above, which add only
     * the user.
     */
    public Handler<RoutingContext> getObservatoryFollow(Vertx vertx) {
        return r -> {
            String user = Authorized.getUser(r.request().headers());
            if(user != null) {
                JsonObject json = r.getBodyAsJson();
                json.put("user", user);
                json.put("module", Authorized.getModule(r.request().headers()));

                RabbitmqUtil.sendRPC(r.request().absoluteURI(), user, r.request().headers(), PiezometryRouting.PIEZOMETER_OBSERVATORY_FOLLOW(), json.encode(),
                        (routingKey, body) -> ResponseUtil.getStatusResponse(r.response(), body));
            } else {
                ResponseUtil.getResponse(r.response(), 403).end();
            }
        };
    }

    /**
     * Sends an encoded empty JSON object ("{}") even though nothing is read from the request. The
     * user travels only as the sendRPC argument.
     */
    public Handler<RoutingContext> getPiezometryDataTypes(Vertx vertx) {
        return r -> {
            String user = Authorized.getUser(r.request().headers());
            if(user != null) {
                JsonObject json = new JsonObject();

                RabbitmqUtil.sendRPC(r.request().absoluteURI(), user, r.request().headers(), PiezometryRouting.PIEZOMETER_DATA_TYPES_ALL_READ(), json.encode(),
                        (routingKey, body) -> ResponseUtil.getStatusResponse(r.response(), body));
            } else {
                ResponseUtil.getResponse(r.response(), 403).end();
            }
        };
    }

    /**
     * Body plus user, sent to the data-type correction key.
     */
    public Handler<RoutingContext> correctV6(Vertx vertx) {
        return r -> {
            String user = Authorized.getUser(r.request().headers());
            if(user != null) {
                JsonObject json = r.getBodyAsJson();
                json.put("user", user);

                RabbitmqUtil.sendRPC(r.request().absoluteURI(), user, r.request().headers(), PiezometryRouting.PIEZOMETER_DATATYPE_CORRECT_V6(), json.encode(),
                        (routingKey, body) -> ResponseUtil.getStatusResponse(r.response(), body));
            } else {
                ResponseUtil.getResponse(r.response(), 403).end();
            }
        };
    }

    /**
     * Body plus user, sent to the NGF recalculation key.
     */
    public Handler<RoutingContext> dataTypeRecalculateNGF(Vertx vertx) {
        return r -> {
            String user = Authorized.getUser(r.request().headers());
            if(user != null) {
                JsonObject json = r.getBodyAsJson();
                json.put("user", user);

                RabbitmqUtil.sendRPC(r.request().absoluteURI(), user, r.request().headers(), PiezometryRouting.PIEZOMETER_DATATYPE_RECALCULATE_NGF(), json.encode(),
                        (routingKey, body) -> ResponseUtil.getStatusResponse(r.response(), body));
            } else {
                ResponseUtil.getResponse(r.response(), 403).end();
            }
        };
    }

    /**
     * Body plus user, sent to the volume recalculation key.
     */
    public Handler<RoutingContext> dataTypeRecalculateVolumes(Vertx vertx) {
        return r -> {
            String user = Authorized.getUser(r.request().headers());
            if(user != null) {
                JsonObject json = r.getBodyAsJson();
                json.put("user", user);

                RabbitmqUtil.sendRPC(r.request().absoluteURI(), user, r.request().headers(), PiezometryRouting.PIEZOMETER_DATATYPE_RECALCULATE_VOLUMES(), json.encode(),
                        (routingKey, body) -> ResponseUtil.getStatusResponse(r.response(), body));
            } else {
                ResponseUtil.getResponse(r.response(), 403).end();
            }
        };
    }

    /**
     * Both "id" and "dataType" are required integers. Either one missing or non-numeric throws
     * NumberFormatException before the RPC is sent.
     */
    public Handler<RoutingContext> getPiezometryMeasuresWithType(Vertx vertx) {

        return r-> {
            String user = Authorized.getUser(r.request().headers());

            if(user != null) {
                JsonObject json = new JsonObject();

                json.put("id", Integer.valueOf(r.request().getParam("id")));
                json.put("dataType", Integer.valueOf(r.request().getParam("dataType")));

                RabbitmqUtil.sendRPC(r.request().absoluteURI(), user, r.request().headers(), PiezometryRouting.PIEZOMETER_MEASURE_TYPE_ALL_READ(), json.encode(),
                        (routingKey, body) -> ResponseUtil.getStatusResponse(r.response(), body));
            } else {
                ResponseUtil.getResponse(r.response(), 403).end();
            }
        };
    }

    /**
     * Merges the integer id and dataType into the body and shares its routing key with
     * getPiezometryMeasuresWithType. The parameters replace same-named body keys.
     */
    public Handler<RoutingContext> getPiezometryMeasuresWithTypeAndDates(Vertx vertx) {

        return r-> {
            String user = Authorized.getUser(r.request().headers());

            if(user != null) {
                JsonObject json = r.getBodyAsJson();

                json.put("id", Integer.valueOf(r.request().getParam("id")));
                json.put("dataType", Integer.valueOf(r.request().getParam("dataType")));

                RabbitmqUtil.sendRPC(r.request().absoluteURI(), user, r.request().headers(), PiezometryRouting.PIEZOMETER_MEASURE_TYPE_ALL_READ(), json.encode(),
                        (routingKey, body) -> ResponseUtil.getStatusResponse(r.response(), body));
            } else {
                ResponseUtil.getResponse(r.response(), 403).end();
            }
        };
    }

    /**
     * "displayCote" is optional. Without it the payload is the encoded empty object "{}", and no
     * user is put in the JSON.
     */
    public Handler<RoutingContext> getPiezometerThresholds(Vertx vertx) {
        return r -> {
            String user = Authorized.getUser(r.request().headers());
            if(user != null) {
                JsonObject object = new JsonObject();
                // The key is added only when the parameter exists, so "displayCote=1" sends 1,
                // while a non-numeric value throws NumberFormatException.
                if (r.request().getParam("displayCote") != null) {
                    object.put("displayCote", Integer.valueOf(r.request().getParam("displayCote")));
                }
                RabbitmqUtil.sendRPC(r.request().absoluteURI(), user, r.request().headers(), PiezometryRouting.PIEZOMETER_THRESHOLD_ALL_READ(), object.encode(),
                        (routingKey, body) -> ResponseUtil.getStatusResponse(r.response(), body));
            } else {
                ResponseUtil.getResponse(r.response(), 403).end();
            }
        };
    }

    /**
     * Sends integer id and user, plus displayCote when that parameter is present.
     */
    public Handler<RoutingContext> getPiezometerThreshold(Vertx vertx) {
        return r-> {
            String user = Authorized.getUser(r.request().headers());
            if(user != null) {
                JsonObject object = new JsonObject();
                object.put("id", Integer.valueOf(r.request().getParam("id")));
                object.put("user", user);
                if (r.request().getParam("displayCote") != null) {
                    object.put("displayCote", Integer.valueOf(r.request().getParam("displayCote")));
                }
                RabbitmqUtil.sendRPC(r.request().absoluteURI(), user, r.request().headers(), PiezometryRouting.PIEZOMETER_THRESHOLD_READ(), object.encode(),
                        (routingKey, body) -> ResponseUtil.getStatusResponse(r.response(), body));
            } else {
                ResponseUtil.getResponse(r.response(), 403).end();
            }
        };
    }

    /**
     * Merges the id, and displayCote when present, into the body. Unlike getPiezometerThreshold,
     * no user is added to the payload.
     */
    public Handler<RoutingContext> updatePiezometerThresholds(Vertx vertx) {
        return r-> {
            String user = Authorized.getUser(r.request().headers());
            if(user != null) {
                JsonObject object = r.getBodyAsJson();
                object.put("id", Integer.valueOf(r.request().getParam("id")));
                if (r.request().getParam("displayCote") != null) {
                    object.put("displayCote", Integer.valueOf(r.request().getParam("displayCote")));
                }
                RabbitmqUtil.sendRPC(r.request().absoluteURI(), user, r.request().headers(), PiezometryRouting.PIEZOMETER_THRESHOLD_UPDATE(), object.encode(),
                        (routingKey, body) -> ResponseUtil.getStatusResponse(r.response(), body));
            } else {
                ResponseUtil.getResponse(r.response(), 403).end();
            }
        };
    }

    /**
     * Sends integer id and user to the options read key.
     */
    public Handler<RoutingContext> getPiezometerChartOptions(Vertx vertx) {
        return r -> {
            String user = Authorized.getUser(r.request().headers());
            if(user != null) {
                JsonObject object = new JsonObject();
                object.put("id", Integer.valueOf(r.request().getParam("id")));
                object.put("user", user);
                RabbitmqUtil.sendRPC(r.request().absoluteURI(), user, r.request().headers(), PiezometryRouting.PIEZOMETER_OPTIONS_READ(), object.encode(),
                        (routingKey, body) -> ResponseUtil.getStatusResponse(r.response(), body));
            } else {
                ResponseUtil.getResponse(r.response(), 403).end();
            }
        };
    }

    /**
     * The body must be a JSON array, nested under "options" beside the integer id. No user is put
     * in the payload.
     */
    public Handler<RoutingContext> updatePiezometerChartOptions(Vertx vertx) {
        return r-> {
            String user = Authorized.getUser(r.request().headers());
            if(user != null) {
                JsonObject object = new JsonObject();
                object.put("id", Integer.valueOf(r.request().getParam("id")));
                object.put("options", r.getBodyAsJsonArray());
                RabbitmqUtil.sendRPC(r.request().absoluteURI(), user, r.request().headers(), PiezometryRouting.PIEZOMETER_OPTIONS_UPDATE(), object.encode(),
                        (routingKey, body) -> ResponseUtil.getStatusResponse(r.response(), body));
            } else {
                ResponseUtil.getResponse(r.response(), 403).end();
            }
        };
    }

    /**
     * Delegates entirely to GenericHandler.sendWithIdAndBody with the key name "measures". No user
     * check happens in this method.
     */
    public Handler<RoutingContext> updateMeasures(Vertx vertx) {
        return r -> GenericHandler.sendWithIdAndBody(vertx, r, PiezometryRouting.PIEZOMETER_MEASURES_UPDATE(), "measures");
    }

    /**
     * Same delegation as updateMeasures, with the measures delete key.
     */
    public Handler<RoutingContext> deleteMeasures(Vertx vertx) {
        return r -> GenericHandler.sendWithIdAndBody(vertx, r, PiezometryRouting.PIEZOMETER_MEASURES_DELETE(), "measures");
    }

    /**
     * Same delegation with "measures", under the sample update key.
     */
    public Handler<RoutingContext> updateSampleMeasures(Vertx vertx) {
        return r -> GenericHandler.sendWithIdAndBody(vertx, r, PiezometryRouting.PIEZOMETER_MEASURES_SAMPLE_UPDATE(), "measures");
    }

    /**
     * Same delegation with "measures", under the sample delete key.
     */
    public Handler<RoutingContext> deleteSampleMeasures(Vertx vertx) {
        return r -> GenericHandler.sendWithIdAndBody(vertx, r, PiezometryRouting.PIEZOMETER_MEASURES_SAMPLE_DELETE(), "measures");
    }

    /**
     * Delegates to GenericHandler.sendWithBodyAndKeys with two one-element lists, "id" and
     * "dataType", besides the key name "measures".
     */
    public Handler<RoutingContext> updateTypeMeasures(Vertx vertx) {
        return r -> GenericHandler.sendWithBodyAndKeys(vertx, r, PiezometryRouting.PIEZOMETER_MEASURES_TYPE_UPDATE(), "measures", Arrays.asList("id"), Arrays.asList("dataType"));
    }

    /**
     * Same arguments as updateTypeMeasures, with the type delete key.
     */
    public Handler<RoutingContext> deleteTypeMeasures(Vertx vertx) {
        return r -> GenericHandler.sendWithBodyAndKeys(vertx, r, PiezometryRouting.PIEZOMETER_MEASURES_TYPE_DELETE(), "measures", Arrays.asList("id"), Arrays.asList("dataType"));
    }

    /**
     * Same delegation as updateMeasures, with the raw update key.
     */
    public Handler<RoutingContext> updateRawMeasures(Vertx vertx) {
        return r -> GenericHandler.sendWithIdAndBody(vertx, r, PiezometryRouting.PIEZOMETER_MEASURES_RAW_UPDATE(), "measures");
    }

    /**
     * Forwards the body unchanged. Unlike deleteRawMeasures, no id is taken from the request
     * parameters.
     */
    public Handler<RoutingContext> replaceRawMeasures(Vertx vertx) {
        return r -> {
            String user = Authorized.getUser(r.request().headers());
            if(user != null) {
                JsonObject object = r.getBodyAsJson();
                RabbitmqUtil.sendRPC(r.request().absoluteURI(), user, r.request().headers(), PiezometryRouting.PIEZOMETER_MEASURES_RAW_REPLACE(), object.encode(),
                        (routingKey, body) -> ResponseUtil.getStatusResponse(r.response(), body));
            }
            else {
                ResponseUtil.getResponse(r.response(), 403).end();
            }
        };
    }

    /**
     * Merges the integer request id into the body. No user is added to the payload.
     */
    public Handler<RoutingContext> deleteRawMeasures(Vertx vertx) {
        return r -> {
            String user = Authorized.getUser(r.request().headers());
            if(user != null) {
                JsonObject object = r.getBodyAsJson();
                object.put("id", Integer.valueOf(r.request().getParam("id")));
                RabbitmqUtil.sendRPC(r.request().absoluteURI(), user, r.request().headers(), PiezometryRouting.PIEZOMETER_MEASURES_RAW_DELETE(), object.encode(),
                        (routingKey, body) -> ResponseUtil.getStatusResponse(r.response(), body));
            }
            else {
                ResponseUtil.getResponse(r.response(), 403).end();
            }
        };
    }

    /**
     * Sends the empty-string payload, the same as the campaign list readers. No parameter is read.
     */
    public Handler<RoutingContext> getAllAccessibilities(Vertx vertx) {
        return r -> {
            String user = Authorized.getUser(r.request().headers());
            if(user != null) {

                RabbitmqUtil.sendRPC(r.request().absoluteURI(), user, r.request().headers(), StationRouting.STATION_PIEZOMETER_ACCESSIBILITIES_ALL_READ(), "",
                        (routingKey, body) -> ResponseUtil.getStatusResponse(r.response(), body));
            }
            else {
                ResponseUtil.getResponse(r.response(), 403).end();
            }
        };
    }

    /**
     * The station id goes under "idPiezo" and the body, which must be a JSON array, under
     * "accessibilities", together with the user.
     */
    public Handler<RoutingContext> updateAccessibilities(Vertx vertx) {
        return r -> {
            String user = Authorized.getUser(r.request().headers());
            if(user != null) {
                JsonObject object = new JsonObject();
                object.put("idPiezo", Integer.valueOf(r.request().getParam("id")));
                object.put("accessibilities", r.getBodyAsJsonArray());
                object.put("user", user);

                RabbitmqUtil.sendRPC(r.request().absoluteURI(), user, r.request().headers(), StationRouting.STATION_PIEZOMETER_ACCESSIBILITIES_UPDATE(), object.encode(),
                        (routingKey, body) -> ResponseUtil.getStatusResponse(r.response(), body));
            }
            else {
                ResponseUtil.getResponse(r.response(), 403).end();
            }
        };
    }

    /**
     * Same payload as updateAccessibilities. Only the routing key differs.
     */
    public Handler<RoutingContext> createAccessibilities(Vertx vertx) {
        return r -> {
            String user = Authorized.getUser(r.request().headers());
            if(user != null) {
                JsonObject object = new JsonObject();
                object.put("idPiezo", Integer.valueOf(r.request().getParam("id")));
                object.put("accessibilities", r.getBodyAsJsonArray());
                object.put("user", user);

                RabbitmqUtil.sendRPC(r.request().absoluteURI(), user, r.request().headers(), StationRouting.STATION_PIEZOMETER_ACCESSIBILITIES_CREATE(), object.encode(),
                        (routingKey, body) -> ResponseUtil.getStatusResponse(r.response(), body));
            }
            else {
                ResponseUtil.getResponse(r.response(), 403).end();
            }
        };
    }

    /**
     * Sends user and module only, like getAllNetworkLink.
     */
    public Handler<RoutingContext> getAllMeasureModes(Vertx vertx) {
        return r -> {
            String user = Authorized.getUser(r.request().headers());
            if(user != null) {
                JsonObject object = new JsonObject();
                object.put("user",user);
                object.put("module", Authorized.getModule(r.request().headers()));

                RabbitmqUtil.sendRPC(r.request().absoluteURI(), user, r.request().headers(), PiezometryRouting.PIEZOMETER_MEASUREMODE_ALL_READ(), object.encode(),
                        (routingKey, body) -> ResponseUtil.getStatusResponse(r.response(), body));
            } else {
                ResponseUtil.getResponse(r.response(), 403).end();
            }
        };
    }

    /**
     * Needs the integer parameters "id" and "nbOccurence". A missing value for either throws
     * NumberFormatException before the RPC is sent.
     */
    public Handler<RoutingContext> getPiezoLinkedMeasures(Vertx vertx) {
        return r-> {
            String user = Authorized.getUser(r.request().headers());

            if(user != null) {
                JsonObject object = new JsonObject();
                object.put("id", Integer.valueOf(r.request().getParam("id")));
                // getParam returns a String, so String.valueOf resolves to its Object overload. A
                // missing "occurence" is sent as the four-letter text "null" instead of failing.
                object.put("occurence", String.valueOf(r.request().getParam("occurence")));
                object.put("nbOccurence", Integer.valueOf(r.request().getParam("nbOccurence")));
                RabbitmqUtil.sendRPC(r.request().absoluteURI(), user, r.request().headers(), PiezometryRouting.PIEZOMETER_LINKED_MEASURES_READ(), object.encode(),
                        (routingKey, body) -> ResponseUtil.getStatusResponse(r.response(), body));
            } else {
                ResponseUtil.getResponse(r.response(), 403).end();
            }
        };
    }

    /**
     * Forwards the body unchanged to the single-station linked-withdrawal key.
     */
    public Handler<RoutingContext> getPiezoLinkedPrel(Vertx vertx) {

        return r-> {
            String user = Authorized.getUser(r.request().headers());
            if(user != null) {
                JsonObject object = r.getBodyAsJson();
                RabbitmqUtil.sendRPC(r.request().absoluteURI(), user, r.request().headers(), PiezometryRouting.PIEZOMETER_LINKED_PREL_READ(), object.encode(),
                        (routingKey, body) -> ResponseUtil.getStatusResponse(r.response(), body));
            } else {
                ResponseUtil.getResponse(r.response(), 403).end();
            }
        };
    }

    /**
     * The body must be a JSON array and is nested under "ids". No user is put in the payload.
     */
    public Handler<RoutingContext> getPiezosLinkedPrel(Vertx vertx) {

        return r-> {
            String user = Authorized.getUser(r.request().headers());

            if(user != null) {
                JsonObject object = new JsonObject();
                object.put("ids", r.getBodyAsJsonArray());
                RabbitmqUtil.sendRPC(r.request().absoluteURI(), user, r.request().headers(), PiezometryRouting.PIEZOMETERS_LINKED_PREL_READ(), object.encode(),
                        (routingKey, body) -> ResponseUtil.getStatusResponse(r.response(), body));
            } else {
                ResponseUtil.getResponse(r.response(), 403).end();
            }
        };
    }


    /**
     * The first call creates the object and stores it in the static field, and later calls return
     * that same object. The class has no declared constructor, so its implicit public constructor
     * can still be called directly.
     */
    public static PiezometerHandler getInstance() {
        if (instance == null) {
            instance = new PiezometerHandler();
        }
        return instance;
    }


}
