/*
 * Exposes HTTP routes as handlers that forward each request through RabbitmqUtil.sendRPC under a
 * routing key from AgriRouting, and write the reply back to the same HTTP response. Each public
 * factory method returns a Handler<RoutingContext> lambda. Most of these read the caller with
 * Authorized.getUser from the request headers and answer 403 when that yields null. Otherwise they
 * build a JSON payload from request parameters and the body, then pass it with the absolute URI,
 * the caller and the headers to sendRPC. The reply body goes to ResponseUtil.getStatusResponse for
 * the captured response. Some routes hand the whole exchange to GenericHandler.sendWithId,
 * sendWithUser or sendWithBody, and one shared instance comes from getInstance.
 */
package fr.belrabex.apigateway.agri.handler;

import fr.belrabex.apigateway.GenericHandler;
import fr.belrabex.apigateway.ResponseUtil;
import fr.belrabex.apigateway.rabbitmq.RabbitmqUtil;
import fr.belrabex.apigateway.security.Authorized;
import fr.belrabex.rabbitmq.api.constant.AgriRouting;

import io.vertx.core.Handler;
import io.vertx.core.Vertx;
import io.vertx.core.json.JsonArray;
import io.vertx.core.json.JsonObject;
import io.vertx.ext.web.RoutingContext;

/**
 * Holds no per-request data, so one object can serve every route. The vertx argument of each
 * factory method is read only by the routes that call GenericHandler; the others build everything
 * from the RoutingContext captured by their lambda.
 */
public class AgriHandler {

    /**
     * Written only by getInstance, on its first call, and returned by every later call.
     */
    private static AgriHandler instance;

    /**
     * The only route here that sends without reading the caller first. The user argument is the
     * fixed text ping-user, and the payload is an empty string rather than an encoded JSON object.
     * Nothing from the request except its URI and headers goes along.
     */
    public Handler<RoutingContext> ping(Vertx vertx) {
        return r -> RabbitmqUtil.sendRPC(
                r.request().absoluteURI(), "ping-user", r.request().headers(),
                AgriRouting.AGRI_PING(), "", (routingKey, body) -> {
                    // Only the reply body from the callback is used. It is written with the
                    // response object of the request this lambda was created for, so each reply
                    // lands on the request that caused it.
                    ResponseUtil.getStatusResponse(r.response(), body);
        });
    }

    /**
     * The caller is the only input, sent as {"user":u}. No path or query parameter is read, so two
     * callers hitting the same URL produce different payloads only through this field.
     */
    public Handler<RoutingContext> getOperator(Vertx vertx) {
        return r -> {
            // A null result from Authorized.getUser leads to the else branch. That branch sets 403
            // through ResponseUtil.getResponse and ends the response with no body, without calling
            // sendRPC.
            String user = Authorized.getUser(r.request().headers());
            if (user != null) {
                JsonObject object = new JsonObject();
                object.put("user", user);
                RabbitmqUtil.sendRPC(
                        r.request().absoluteURI(), user,
                        r.request().headers(),
                        AgriRouting.AGRI_OPERATOR_READ(),
                        object.encode(),
                        (routingKey, body) -> {
                            // Runs when the reply arrives, after the lambda has returned. The
                            // response stays open until then, because this handler does not end it
                            // on the success path.
                            ResponseUtil.getStatusResponse(r.response(), body);
                        });
            } else ResponseUtil.getResponse(r.response(), 403).end();
        };
    }

    /**
     * Leaves the whole exchange to GenericHandler.sendWithId, passing the exploitation read key.
     * How the id is taken from the request is decided in that helper, so a change to id parsing
     * belongs there, not here.
     */
    public Handler<RoutingContext> getExploitationById(Vertx vertx) {
        return r -> GenericHandler.sendWithId(vertx, r, AgriRouting.AGRI_EXPLOITATION_READ());
    }

    /**
     * Delegates to GenericHandler.sendWithUser, which gets no id from this class. Only the routing
     * key distinguishes it from getExploitationsMatsRep and getExploitationsLight.
     */
    public Handler<RoutingContext> getExploitationsAvailable(Vertx vertx) {
        return r -> GenericHandler.sendWithUser(vertx, r, AgriRouting.AGRI_EXPLOITATIONS_AVAILABLE_DATA_READ());
    }

    /**
     * Same sendWithUser delegation as getExploitationsAvailable, with the mats rep key.
     */
    public Handler<RoutingContext> getExploitationsMatsRep(Vertx vertx) {
        return r -> GenericHandler.sendWithUser(vertx, r, AgriRouting.AGRI_EXPLOITATIONS_MATS_REP_ALL_READ());
    }

    /**
     * Parses four request parameters before sending: id and idExploitation as Integer, startDate
     * and endDate as Long. With id=12, idExploitation=3, startDate=1000 and endDate=2000 the
     * payload is {"user":u,"id":12,"idExploitation":3,"startDate":1000,"endDate":2000}.
     */
    public Handler<RoutingContext> calcVolumeRealPoint(Vertx vertx) {
        return r -> {
            String user = Authorized.getUser(r.request().headers());
            if (user != null) {
                JsonObject object = new JsonObject();
                object.put("user", user);
                // Integer.valueOf throws NumberFormatException when the parameter is absent, is
                // not a whole number (such as 3.5) or exceeds the int range (such as 2147483648).
                // The lambda then stops before sendRPC, and this code writes no reply.
                object.put("id", Integer.valueOf(r.request().getParam("id")));
                object.put("idExploitation", Integer.valueOf(r.request().getParam("idExploitation")));
                // Long.valueOf accepts values up to 9223372036854775807. Both bounds are sent as
                // plain numbers, and nothing here checks that startDate comes before endDate.
                object.put("startDate", Long.valueOf(r.request().getParam("startDate")));
                object.put("endDate", Long.valueOf(r.request().getParam("endDate")));
                RabbitmqUtil.sendRPC(
                        r.request().absoluteURI(), user,
                        r.request().headers(),
                        AgriRouting.AGRI_POINT_CALC_VOLUME_REAL_READ(),
                        object.encode(),
                        (routingKey, body) -> {
                            ResponseUtil.getStatusResponse(r.response(), body);
                        });
            } else ResponseUtil.getResponse(r.response(), 403).end();
        };
    }

    /**
     * Sends the same caller-only payload as getOperator, {"user":u}, to the exploitation-by-user
     * key. No parameter or body is read.
     */
    public Handler<RoutingContext> getExploitationFromUser(Vertx vertx) {
        return r -> {
            String user = Authorized.getUser(r.request().headers());
            if (user != null) {
                JsonObject object = new JsonObject();
                object.put("user", user);
                RabbitmqUtil.sendRPC(
                        r.request().absoluteURI(),
                        user, r.request().headers(),
                        AgriRouting.AGRI_EXPLOITATION_USER_READ(),
                        object.encode(),
                        (routingKey, body) -> {
                            ResponseUtil.getStatusResponse(r.response(), body);
                        }
                );
            } else ResponseUtil.getResponse(r.response(), 403).end();
        };
    }

    /**
     * Delegates to GenericHandler.sendWithBody with the update key and the name exploitation.
     * createExploitation passes the same name with the create key, so body handling for both lives
     * in that helper.
     */
    public Handler<RoutingContext> updateExploitation(Vertx vertx) {
        return r -> GenericHandler.sendWithBody(vertx, r, AgriRouting.AGRI_EXPLOITATION_UPDATE(), "exploitation");
    }

    /**
     * Same body delegation as updateExploitation, only with the create routing key.
     */
    public Handler<RoutingContext> createExploitation(Vertx vertx) {
        return r -> GenericHandler.sendWithBody(vertx, r, AgriRouting.AGRI_EXPLOITATION_CREATE(), "exploitation");
    }

    /**
     * The payload is {"id":n,"params":body}, with the path id parsed as Integer and the whole JSON
     * body nested under params. Unlike most write routes here, the caller is not copied into it
     * and reaches sendRPC only as its user argument.
     */
    public Handler<RoutingContext> deleteExploitation(Vertx vertx) {
        return r -> {
            String user = Authorized.getUser(r.request().headers());
            if (user != null) {
                JsonObject object = new JsonObject();
                object.put("id", Integer.valueOf(r.request().getParam("id")));
                // The body is read as a JSON object and nested exactly as sent. Nothing here
                // checks its keys.
                object.put("params", r.getBodyAsJson());
                RabbitmqUtil.sendRPC(
                        r.request().absoluteURI(),
                        user, r.request().headers(),
                        AgriRouting.AGRI_EXPLOITATION_DELETE(),
                        object.encode(),
                        (routingKey, body) -> {
                            ResponseUtil.getStatusResponse(r.response(), body);
                        }
                );
            } else ResponseUtil.getResponse(r.response(), 403).end();
        };
    }

    /**
     * Reads no id from the path. Whatever the body holds is nested whole under paramsAndIds next
     * to the caller, e.g. {"user":u,"paramsAndIds":{...}}.
     */
    public Handler<RoutingContext> deleteMultipleExploitations(Vertx vertx) {

        return r -> {
            String user = Authorized.getUser(r.request().headers());

            if (user != null) {
                JsonObject object = new JsonObject();
                object.put("user", user);
                // getBodyAsJson expects the body to be a JSON object. A client that sends a
                // top-level array needs a route that reads getBodyAsJsonArray instead.
                object.put("paramsAndIds", r.getBodyAsJson());
                RabbitmqUtil.sendRPC(
                        r.request().absoluteURI(),
                        user, r.request().headers(),
                        AgriRouting.AGRI_EXPLOITATION_DELETE_MULTIPLE(),
                        object.encode(),
                        (routingKey, body) -> {
                            ResponseUtil.getStatusResponse(r.response(), body);
                        }
                );
            } else ResponseUtil.getResponse(r.response(), 403).end();
        };
    }

    /**
     * Combines three sources: the caller, the path id parsed as Integer and the JSON body under
     * dossier. For id 7 and body {"a":1} the payload is {"user":u,"id":7,"dossier":{"a":1}}.
     */
    public Handler<RoutingContext> updateDossier(Vertx vertx) {
        return r -> {
            String user = Authorized.getUser(r.request().headers());
            if (user != null) {
                JsonObject object = new JsonObject();
                object.put("user", user);
                object.put("id", Integer.valueOf(r.request().getParam("id")));
                // The body is wrapped rather than merged, so a client key named id or user inside
                // it cannot clash with the two fields set above.
                object.put("dossier", r.getBodyAsJson());
                RabbitmqUtil.sendRPC(
                        r.request().absoluteURI(),
                        user, r.request().headers(),
                        AgriRouting.AGRI_EXPLOITATION_DOSSIER_UPDATE(),
                        object.encode(),
                        (routingKey, body) -> {
                            ResponseUtil.getStatusResponse(r.response(), body);
                        }
                );
            } else ResponseUtil.getResponse(r.response(), 403).end();
        };
    }

    /**
     * Same {"user":u} payload shape as getExploitationFromUser, sent to the declaration-by-user
     * key.
     */
    public Handler<RoutingContext> getDeclarationFromUser(Vertx vertx) {
        return r -> {
            String user = Authorized.getUser(r.request().headers());
            if (user != null) {
                JsonObject object = new JsonObject();
                object.put("user", user);
                RabbitmqUtil.sendRPC(
                        r.request().absoluteURI(),
                        user, r.request().headers(),
                        AgriRouting.AGRI_DECLARATION_USER_READ(),
                        object.encode(),
                        (routingKey, body) -> {
                            ResponseUtil.getStatusResponse(r.response(), body);
                        }
                );
            } else ResponseUtil.getResponse(r.response(), 403).end();
        };
    }

    /**
     * This read and the three below differ only in the routing key given to
     * GenericHandler.sendWithId. Any change to how the id is read belongs in that helper.
     */
    public Handler<RoutingContext> getDeclarationById(Vertx vertx) {
        return r -> GenericHandler.sendWithId(vertx, r, AgriRouting.AGRI_DECLARATION_READ());
    }

    /**
     * Same sendWithId delegation, with the key for declarations by exploitation.
     */
    public Handler<RoutingContext> getDeclarationByIdExploitation(Vertx vertx) {
        return r -> GenericHandler.sendWithId(vertx, r, AgriRouting.AGRI_DECLARATION_EXPLOITATION_READ());
    }

    /**
     * Uses the latest-declaration key rather than the list key of getDeclarationsByIdExploitation.
     * Both pass the same request to sendWithId, so they read the id the same way.
     */
    public Handler<RoutingContext> getLastDeclarationByIdExploitation(Vertx vertx) {
        return r -> GenericHandler.sendWithId(vertx, r, AgriRouting.AGRI_LAST_DECLARATION_EXPLOITATION_READ());
    }

    /**
     * Plural counterpart of getLastDeclarationByIdExploitation, using the
     * declarations-by-exploitation key.
     */
    public Handler<RoutingContext> getDeclarationsByIdExploitation(Vertx vertx) {
        return r -> GenericHandler.sendWithId(vertx, r, AgriRouting.AGRI_DECLARATIONS_EXPLOITATION_READ());
    }

    /**
     * Body delegation under the name declaration, the same shape as updateExploitation.
     */
    public Handler<RoutingContext> updateDeclaration(Vertx vertx) {
        return r -> GenericHandler.sendWithBody(vertx, r, AgriRouting.AGRI_DECLARATION_UPDATE(), "declaration");
    }

    /**
     * Needs a known caller but sends an empty object, encoded as {}. The URI and headers still go
     * along as separate sendRPC arguments, while the payload carries no parameter.
     */
    public Handler<RoutingContext> getModesIrrigations(Vertx vertx) {
        return r -> {
            String user = Authorized.getUser(r.request().headers());
            if (user != null) {
                RabbitmqUtil.sendRPC(
                        r.request().absoluteURI(),
                        user, r.request().headers(),
                        AgriRouting.AGRI_MODES_IRRIGATION(),
                        new JsonObject().encode(),
                        (routingKey, body) -> {
                            ResponseUtil.getStatusResponse(r.response(), body);
                        }
                );
            } else ResponseUtil.getResponse(r.response(), 403).end();
        };
    }

    /**
     * Forwards the client's JSON body unchanged as the payload, adding neither the caller nor any
     * path value. The caller reaches sendRPC only as its user argument.
     */
    public Handler<RoutingContext> getCalculatedVolume(Vertx vertx) {
        return r -> {
            String user = Authorized.getUser(r.request().headers());
            if (user != null) {
                // Every key the client sets reaches the receiver as sent, including one named
                // user, because nothing is put into or removed from this object.
                JsonObject object = r.getBodyAsJson();
                RabbitmqUtil.sendRPC(
                        r.request().absoluteURI(),
                        user, r.request().headers(),
                        AgriRouting.AGRI_ESTIMATED_VOLUME_CALCULATION(),
                        object.encode(),
                        (routingKey, body) -> {
                            ResponseUtil.getStatusResponse(r.response(), body);
                        }
                );
            } else ResponseUtil.getResponse(r.response(), 403).end();
        };
    }

    /**
     * Read by id through GenericHandler.sendWithId, using the key for all intervenants of a
     * declaration.
     */
    public Handler<RoutingContext> getUpdatedContributors(Vertx vertx) {
        return r -> GenericHandler.sendWithId(vertx, r, AgriRouting.AGRI_DECLARATION_INTERVENANT_ALL_READ());
    }

    /**
     * Passes the body through untouched to the singular intervenant update key.
     * updateUpdatedContributors does the same with the plural key, so the route choice alone
     * decides which one the receiver gets.
     */
    public Handler<RoutingContext> updateUpdatedContributor(Vertx vertx) {
        return r -> {
            String user = Authorized.getUser(r.request().headers());
            if (user != null) {
                JsonObject object = r.getBodyAsJson();
                RabbitmqUtil.sendRPC(
                        r.request().absoluteURI(),
                        user, r.request().headers(),
                        AgriRouting.AGRI_DECLARATION_INTERVENANT_UPDATE(),
                        object.encode(),
                        (routingKey, body) -> {
                            ResponseUtil.getStatusResponse(r.response(), body);
                        }
                );
            } else ResponseUtil.getResponse(r.response(), 403).end();
        };
    }

    /**
     * Plural counterpart of updateUpdatedContributor. The body is sent as is, with no caller or id
     * added.
     */
    public Handler<RoutingContext> updateUpdatedContributors(Vertx vertx) {
        return r -> {
            String user = Authorized.getUser(r.request().headers());
            if (user != null) {
                JsonObject object = r.getBodyAsJson();
                RabbitmqUtil.sendRPC(
                        r.request().absoluteURI(),
                        user, r.request().headers(),
                        AgriRouting.AGRI_DECLARATION_INTERVENANTS_UPDATE(),
                        object.encode(),
                        (routingKey, body) -> {
                            ResponseUtil.getStatusResponse(r.response(), body);
                        }
                );
            } else ResponseUtil.getResponse(r.response(), 403).end();
        };
    }

    /**
     * Sends only {"id":n}, parsed from the id parameter. The caller is not copied into the
     * payload.
     */
    public Handler<RoutingContext> getSurvey(Vertx vertx) {
        return r -> {
            String user = Authorized.getUser(r.request().headers());
            if (user != null) {
                JsonObject object = new JsonObject();
                object.put("id", Integer.valueOf(r.request().getParam("id")));
                RabbitmqUtil.sendRPC(
                        r.request().absoluteURI(),
                        user, r.request().headers(),
                        AgriRouting.AGRI_SURVEY_READ(),
                        object.encode(),
                        (routingKey, body) -> {
                            ResponseUtil.getStatusResponse(r.response(), body);
                        }
                );
            } else ResponseUtil.getResponse(r.response(), 403).end();
        };
    }

    /**
     * Starts from the client's body and writes user and id into it, so these two keys always carry
     * the server's values. Body {"id":9,"name":"x"} on path id 4 becomes
     * {"id":4,"name":"x","user":u}.
     */
    public Handler<RoutingContext> updateSurvey(Vertx vertx) {
        return r -> {
            String user = Authorized.getUser(r.request().headers());
            if (user != null) {
                // The object from getBodyAsJson is modified in place by the two puts before it is
                // encoded.
                JsonObject object = r.getBodyAsJson();
                object.put("user", user);
                object.put("id", Integer.valueOf(r.request().getParam("id")));
                RabbitmqUtil.sendRPC(
                        r.request().absoluteURI(),
                        user, r.request().headers(),
                        AgriRouting.AGRI_SURVEY_UPDATE(),
                        object.encode(),
                        (routingKey, body) -> {
                            ResponseUtil.getStatusResponse(r.response(), body);
                        }
                );
            } else ResponseUtil.getResponse(r.response(), 403).end();
        };
    }

    /**
     * Expects a JSON array body, read with getBodyAsJsonArray, and nests it under params. For path
     * id 5 and body [1,2] the payload is {"user":u,"params":[1,2],"id":5}.
     */
    public Handler<RoutingContext> updateSurveyParams(Vertx vertx) {
        return r -> {
            String user = Authorized.getUser(r.request().headers());
            if (user != null) {
                JsonObject object = new JsonObject();
                object.put("user", user);
                object.put("params", r.getBodyAsJsonArray());
                object.put("id", Integer.valueOf(r.request().getParam("id")));
                RabbitmqUtil.sendRPC(
                        r.request().absoluteURI(),
                        user, r.request().headers(),
                        AgriRouting.AGRI_SURVEY_PARAMS_UPDATE(),
                        object.encode(),
                        (routingKey, body) -> {
                            ResponseUtil.getStatusResponse(r.response(), body);
                        }
                );
            } else ResponseUtil.getResponse(r.response(), 403).end();
        };
    }

    /**
     * Sends only {"id":n}. getSurvey and deleteSurvey use the same shape, so the routing key alone
     * tells these three apart.
     */
    public Handler<RoutingContext> recalculateVolumes(Vertx vertx) {
        return r -> {
            String user = Authorized.getUser(r.request().headers());
            if (user != null) {
                JsonObject object = new JsonObject();
                object.put("id", Integer.valueOf(r.request().getParam("id")));
                RabbitmqUtil.sendRPC(
                        r.request().absoluteURI(),
                        user, r.request().headers(),
                        AgriRouting.AGRI_SURVEY_RECALCULATE_VOLUMES(),
                        object.encode(),
                        (routingKey, body) -> {
                            ResponseUtil.getStatusResponse(r.response(), body);
                        }
                );
            } else ResponseUtil.getResponse(r.response(), 403).end();
        };
    }

    /**
     * Needs two parameters, id parsed as Integer and date as Long. With id 2 and date 1000 the
     * payload is {"id":2,"date":1000,"user":u}. A missing date throws before anything is sent,
     * just as a missing id does.
     */
    public Handler<RoutingContext> validateAuthorizedVolumesSurvey(Vertx vertx) {
        return r -> {
            String user = Authorized.getUser(r.request().headers());
            if (user != null) {
                JsonObject object = new JsonObject();
                object.put("id", Integer.valueOf(r.request().getParam("id")));
                object.put("date", Long.valueOf(r.request().getParam("date")));
                object.put("user", user);
                RabbitmqUtil.sendRPC(
                        r.request().absoluteURI(),
                        user, r.request().headers(),
                        AgriRouting.AGRI_SURVEY_VALIDATE_VOLUMES(),
                        object.encode(),
                        (routingKey, body) -> {
                            ResponseUtil.getStatusResponse(r.response(), body);
                        }
                );
            } else ResponseUtil.getResponse(r.response(), 403).end();
        };
    }

    /**
     * The body becomes the payload with user set to the caller, replacing any user key the client
     * put in the body. No path parameter is read.
     */
    public Handler<RoutingContext> createSurvey(Vertx vertx) {
        return r -> {
            String user = Authorized.getUser(r.request().headers());
            if (user != null) {
                JsonObject object = r.getBodyAsJson();
                object.put("user", user);
                RabbitmqUtil.sendRPC(
                        r.request().absoluteURI(),
                        user, r.request().headers(),
                        AgriRouting.AGRI_SURVEY_CREATE(),
                        object.encode(),
                        (routingKey, body) -> {
                            ResponseUtil.getStatusResponse(r.response(), body);
                        }
                );
            } else ResponseUtil.getResponse(r.response(), 403).end();
        };
    }

    /**
     * Sends only the parsed id, {"id":n}, with no caller field in the payload.
     */
    public Handler<RoutingContext> deleteSurvey(Vertx vertx) {
        return r -> {
            String user = Authorized.getUser(r.request().headers());
            if (user != null) {
                JsonObject object = new JsonObject();
                object.put("id", Integer.valueOf(r.request().getParam("id")));
                RabbitmqUtil.sendRPC(
                        r.request().absoluteURI(),
                        user, r.request().headers(),
                        AgriRouting.AGRI_SURVEY_DELETE(),
                        object.encode(),
                        (routingKey, body) -> {
                            ResponseUtil.getStatusResponse(r.response(), body);
                        }
                );
            } else ResponseUtil.getResponse(r.response(), 403).end();
        };
    }

    /**
     * Same body-plus-user shape as createSurvey. Any identifier the receiver needs has to be
     * inside the body, since no path parameter is read.
     */
    public Handler<RoutingContext> duplicateSurvey(Vertx vertx) {
        return r -> {
            String user = Authorized.getUser(r.request().headers());
            if (user != null) {
                JsonObject object = r.getBodyAsJson();
                object.put("user", user);
                RabbitmqUtil.sendRPC(
                        r.request().absoluteURI(),
                        user, r.request().headers(),
                        AgriRouting.AGRI_SURVEY_DUPLICATE(),
                        object.encode(),
                        (routingKey, body) -> {
                            ResponseUtil.getStatusResponse(r.response(), body);
                        }
                );
            } else ResponseUtil.getResponse(r.response(), 403).end();
        };
    }

    /**
     * First of three survey reads that send an empty object. It and getSummarySurveys and
     * getSurveysWithStats differ only in routing key: all, summary, and all with stats.
     */
    public Handler<RoutingContext> getSurveys(Vertx vertx) {
        return r -> {
            String user = Authorized.getUser(r.request().headers());
            if (user != null) {
                JsonObject object = new JsonObject();
                RabbitmqUtil.sendRPC(
                        r.request().absoluteURI(),
                        user, r.request().headers(),
                        AgriRouting.AGRI_SURVEY_ALL_READ(),
                        object.encode(),
                        (routingKey, body) -> {
                            ResponseUtil.getStatusResponse(r.response(), body);
                        }
                );
            } else ResponseUtil.getResponse(r.response(), 403).end();
        };
    }

    /**
     * Empty-object survey read with the summary key.
     */
    public Handler<RoutingContext> getSummarySurveys(Vertx vertx) {
        return r -> {
            String user = Authorized.getUser(r.request().headers());
            if (user != null) {
                JsonObject object = new JsonObject();
                RabbitmqUtil.sendRPC(
                        r.request().absoluteURI(),
                        user, r.request().headers(),
                        AgriRouting.AGRI_SURVEY_SUMMARY(),
                        object.encode(),
                        (routingKey, body) -> {
                            ResponseUtil.getStatusResponse(r.response(), body);
                        }
                );
            } else ResponseUtil.getResponse(r.response(), 403).end();
        };
    }

    /**
     * Empty-object survey read with the key for all surveys with stats.
     */
    public Handler<RoutingContext> getSurveysWithStats(Vertx vertx) {
        return r -> {
            String user = Authorized.getUser(r.request().headers());
            if (user != null) {
                JsonObject object = new JsonObject();
                RabbitmqUtil.sendRPC(
                        r.request().absoluteURI(),
                        user, r.request().headers(),
                        AgriRouting.AGRI_SURVEY_ALL_READ_STATS(),
                        object.encode(),
                        (routingKey, body) -> {
                            ResponseUtil.getStatusResponse(r.response(), body);
                        }
                );
            } else ResponseUtil.getResponse(r.response(), 403).end();
        };
    }

    /**
     * Empty-object read of all exploitations. The list is chosen by the receiver from the caller
     * and headers passed alongside, not from the payload.
     */
    public Handler<RoutingContext> getExploitations(Vertx vertx) {
        return r -> {
            String user = Authorized.getUser(r.request().headers());
            if (user != null) {
                JsonObject object = new JsonObject();
                RabbitmqUtil.sendRPC(
                        r.request().absoluteURI(),
                        user, r.request().headers(),
                        AgriRouting.AGRI_EXPLOITATION_ALL_READ(),
                        object.encode(),
                        (routingKey, body) -> {
                            ResponseUtil.getStatusResponse(r.response(), body);
                        }
                );
            } else ResponseUtil.getResponse(r.response(), 403).end();
        };
    }

    /**
     * Empty-object read with the key for all exploitation events.
     */
    public Handler<RoutingContext> getExploitationsAllEvents(Vertx vertx) {
        return r -> {
            String user = Authorized.getUser(r.request().headers());
            if (user != null) {
                JsonObject object = new JsonObject();
                RabbitmqUtil.sendRPC(
                        r.request().absoluteURI(),
                        user, r.request().headers(),
                        AgriRouting.AGRI_EVENTS_EXPLOITATIONS_ALL_READ(),
                        object.encode(),
                        (routingKey, body) -> {
                            ResponseUtil.getStatusResponse(r.response(), body);
                        }
                );
            } else ResponseUtil.getResponse(r.response(), 403).end();
        };
    }

    /**
     * Read by id through sendWithId, with the key for one exploitation's events.
     */
    public Handler<RoutingContext> getExploitationEvents(Vertx vertx) {
        return r -> GenericHandler.sendWithId(vertx, r, AgriRouting.AGRI_EVENTS_EXPLOITATION_READ());
    }

    /**
     * The body must be a JSON array. It is encoded and sent as the top-level payload, so the
     * receiver gets an array instead of an object, with no caller field added.
     */
    public Handler<RoutingContext> insertExploitationsEvents(Vertx vertx) {
        return r -> {
            String user = Authorized.getUser(r.request().headers());
            if (user != null) {
                // getBodyAsJsonArray expects a top-level array. A client sending a single object
                // here needs to wrap it in one.
                JsonArray array = r.getBodyAsJsonArray();
                RabbitmqUtil.sendRPC(
                        r.request().absoluteURI(),
                        user, r.request().headers(),
                        AgriRouting.AGRI_EVENTS_EXPLOITATION_CREATE(),
                        array.encode(),
                        (routingKey, body) -> {
                            ResponseUtil.getStatusResponse(r.response(), body);
                        }
                );
            } else ResponseUtil.getResponse(r.response(), 403).end();
        };
    }

    /**
     * The survey, exploitation and PAR event routes follow one scheme: an all-events read with an
     * empty object, a read by id through sendWithId, and a create that forwards a JSON array body.
     */
    public Handler<RoutingContext> getSurveysAllEvents(Vertx vertx) {
        return r -> {
            String user = Authorized.getUser(r.request().headers());
            if (user != null) {
                JsonObject object = new JsonObject();
                RabbitmqUtil.sendRPC(
                        r.request().absoluteURI(),
                        user, r.request().headers(),
                        AgriRouting.AGRI_EVENTS_SURVEYS_ALL_READ(),
                        object.encode(),
                        (routingKey, body) -> {
                            ResponseUtil.getStatusResponse(r.response(), body);
                        }
                );
            } else ResponseUtil.getResponse(r.response(), 403).end();
        };
    }

    /**
     * By-id event read for one survey, through sendWithId.
     */
    public Handler<RoutingContext> getSurveyEvents(Vertx vertx) {
        return r -> GenericHandler.sendWithId(vertx, r, AgriRouting.AGRI_EVENTS_SURVEY_READ());
    }

    /**
     * Forwards the array body as the top-level payload, as insertExploitationsEvents does, under
     * the survey events create key.
     */
    public Handler<RoutingContext> insertSurveysEvents(Vertx vertx) {
        return r -> {
            String user = Authorized.getUser(r.request().headers());
            if (user != null) {
                JsonArray array = r.getBodyAsJsonArray();
                RabbitmqUtil.sendRPC(
                        r.request().absoluteURI(),
                        user, r.request().headers(),
                        AgriRouting.AGRI_EVENTS_SURVEY_CREATE(),
                        array.encode(),
                        (routingKey, body) -> {
                            ResponseUtil.getStatusResponse(r.response(), body);
                        }
                );
            } else ResponseUtil.getResponse(r.response(), 403).end();
        };
    }

    /**
     * Empty-object read of events for all PARs.
     */
    public Handler<RoutingContext> getPARsAllEvents(Vertx vertx) {
        return r -> {
            String user = Authorized.getUser(r.request().headers());
            if (user != null) {
                JsonObject object = new JsonObject();
                RabbitmqUtil.sendRPC(
                        r.request().absoluteURI(),
                        user, r.request().headers(),
                        AgriRouting.AGRI_EVENTS_PARS_ALL_READ(),
                        object.encode(),
                        (routingKey, body) -> {
                            ResponseUtil.getStatusResponse(r.response(), body);
                        }
                );
            } else ResponseUtil.getResponse(r.response(), 403).end();
        };
    }

    /**
     * By-id event read for one PAR, through sendWithId.
     */
    public Handler<RoutingContext> getPAREvents(Vertx vertx) {
        return r -> GenericHandler.sendWithId(vertx, r, AgriRouting.AGRI_EVENTS_PAR_READ());
    }

    /**
     * Forwards the array body unchanged under the PAR events create key.
     */
    public Handler<RoutingContext> insertPAREvents(Vertx vertx) {
        return r -> {
            String user = Authorized.getUser(r.request().headers());
            if (user != null) {
                JsonArray array = r.getBodyAsJsonArray();
                RabbitmqUtil.sendRPC(
                        r.request().absoluteURI(),
                        user, r.request().headers(),
                        AgriRouting.AGRI_EVENTS_PAR_CREATE(),
                        array.encode(),
                        (routingKey, body) -> {
                            ResponseUtil.getStatusResponse(r.response(), body);
                        }
                );
            } else ResponseUtil.getResponse(r.response(), 403).end();
        };
    }

    /**
     * Sends {"user":u,"id":n}, the same shape as deleteAdminExploitation. The two differ only in
     * the connect versus connect-delete routing key.
     */
    public Handler<RoutingContext> changeAdminExploitation(Vertx vertx) {
        return r -> {
            String user = Authorized.getUser(r.request().headers());
            if (user != null) {
                JsonObject object = new JsonObject();
                object.put("user", user);
                object.put("id", Integer.valueOf(r.request().getParam("id")));
                RabbitmqUtil.sendRPC(
                        r.request().absoluteURI(),
                        user, r.request().headers(),
                        AgriRouting.AGRI_ADMIN_CONNECT_EXPLOITATION(),
                        object.encode(),
                        (routingKey, body) -> {
                            ResponseUtil.getStatusResponse(r.response(), body);
                        }
                );
            } else ResponseUtil.getResponse(r.response(), 403).end();
        };
    }

    /**
     * Same payload as changeAdminExploitation, under the connect-delete key.
     */
    public Handler<RoutingContext> deleteAdminExploitation(Vertx vertx) {
        return r -> {
            String user = Authorized.getUser(r.request().headers());
            if (user != null) {
                JsonObject object = new JsonObject();
                object.put("user", user);
                object.put("id", Integer.valueOf(r.request().getParam("id")));
                RabbitmqUtil.sendRPC(
                        r.request().absoluteURI(),
                        user, r.request().headers(),
                        AgriRouting.AGRI_ADMIN_CONNECT_EXPLOITATION_DELETE(),
                        object.encode(),
                        (routingKey, body) -> {
                            ResponseUtil.getStatusResponse(r.response(), body);
                        }
                );
            } else ResponseUtil.getResponse(r.response(), 403).end();
        };
    }

    /**
     * Sends the caller and the parsed id, {"user":u,"id":n}, to the survey breakdown key.
     */
    public Handler<RoutingContext> getBreakdownRequirementsSubManagementUnit(Vertx vertx) {
        return r -> {
            String user = Authorized.getUser(r.request().headers());

            if (user != null) {
                JsonObject object = new JsonObject();
                object.put("user", user);
                object.put("id", Integer.valueOf(r.request().getParam("id")));
                RabbitmqUtil.sendRPC(
                        r.request().absoluteURI(), user,
                        r.request().headers(), AgriRouting.AGRI_SURVEY_BREAKDOWN_READ(),
                        object.encode(), (routingKey, body) -> {
                            ResponseUtil.getStatusResponse(r.response(), body);
                        }
                );
            } else ResponseUtil.getResponse(r.response(), 403).end();
        };
    }

    /**
     * The payload holds the caller, type as text, and date and endDate as Long. An absent type is
     * sent as the text null, because String.valueOf of a null reference returns that string. An
     * absent date or endDate throws NumberFormatException instead.
     */
    public Handler<RoutingContext> getSubManagementUnitVolumesByYear(Vertx vertx) {
        return r -> {
            String user = Authorized.getUser(r.request().headers());
            if (user != null) {
                JsonObject object = new JsonObject();
                object.put("user", user);
                // With type=a, date=1000 and endDate=2000 this method sends
                // {"user":u,"type":"a","date":1000,"endDate":2000}.
                object.put("type", String.valueOf(r.request().getParam("type")));
                object.put("date", Long.valueOf(r.request().getParam("date")));
                object.put("endDate", Long.valueOf(r.request().getParam("endDate")));
                RabbitmqUtil.sendRPC(
                        r.request().absoluteURI(), user,
                        r.request().headers(), AgriRouting.AGRI_SURVEYS_VOLUMES_YEAR_READ(),
                        object.encode(), (routingKey, body) -> {
                            ResponseUtil.getStatusResponse(r.response(), body);
                        }
                );
            } else ResponseUtil.getResponse(r.response(), 403).end();
        };
    }

    /**
     * Mixes the body and parameters: the JSON body under params, the caller, date and endDate as
     * Long, and id also parsed as Long rather than Integer, so ids above 2147483647 parse here.
     * Body {} with date 1000, endDate 2000 and id 8 gives
     * {"params":{},"user":u,"date":1000,"endDate":2000,"id":8}.
     */
    public Handler<RoutingContext> getUgeAllVolumesByDate(Vertx vertx) {
        return r -> {
            String user = Authorized.getUser(r.request().headers());

            if (user != null) {
                JsonObject object = new JsonObject();
                object.put("params", r.getBodyAsJson());
                object.put("user", user);
                object.put("date", Long.valueOf(r.request().getParam("date")));
                object.put("endDate", Long.valueOf(r.request().getParam("endDate")));
                object.put("id", Long.valueOf(r.request().getParam("id")));
                RabbitmqUtil.sendRPC(
                        r.request().absoluteURI(), user,
                        r.request().headers(), AgriRouting.AGRI_UGE_VOLUMES_YEAR_ALL_READ(),
                        object.encode(), (routingKey, body) -> {
                            ResponseUtil.getStatusResponse(r.response(), body);
                        }
                );
            } else ResponseUtil.getResponse(r.response(), 403).end();
        };
    }

    /**
     * Sends {"user":u,"id":n} to the full survey export key. The id comes from the id parameter.
     */
    public Handler<RoutingContext> getSurveyExportFullData(Vertx vertx) {
        return r -> {
            String user = Authorized.getUser(r.request().headers());

            if (user != null) {
                JsonObject object = new JsonObject();
                object.put("user", user);
                object.put("id", Integer.valueOf(r.request().getParam("id")));
                RabbitmqUtil.sendRPC(
                        r.request().absoluteURI(), user,
                        r.request().headers(), AgriRouting.AGRI_SURVEY_EXPORT_FULL_ALL_READ(),
                        object.encode(), (routingKey, body) -> {
                            ResponseUtil.getStatusResponse(r.response(), body);
                        }
                );
            } else ResponseUtil.getResponse(r.response(), 403).end();
        };
    }

    /**
     * Reads idSurvey and idExploitation rather than id, so the request must supply parameters with
     * exactly these names. The payload, e.g. {"idSurvey":4,"idExploitation":9}, has no user field.
     */
    public Handler<RoutingContext> calcSurveyExploitationConsumption(Vertx vertx) {
        return r -> {
            String user = Authorized.getUser(r.request().headers());

            if (user != null) {
                JsonObject object = new JsonObject();
                object.put("idSurvey", Integer.valueOf(r.request().getParam("idSurvey")));
                object.put("idExploitation", Integer.valueOf(r.request().getParam("idExploitation")));
                RabbitmqUtil.sendRPC(
                        r.request().absoluteURI(), user,
                        r.request().headers(), AgriRouting.AGRI_SURVEY_EXPLOITATION_CALC_VOLUMES(),
                        object.encode(), (routingKey, body) -> {
                            ResponseUtil.getStatusResponse(r.response(), body);
                        }
                );
            } else ResponseUtil.getResponse(r.response(), 403).end();
        };
    }

    /**
     * The client's body is sent untouched as the payload for the forecast read. No parameter or
     * caller field is added.
     */
    public Handler<RoutingContext> getForecastSurveyDemandBySamplingPoint(Vertx vertx) {
        return r -> {
            String user = Authorized.getUser(r.request().headers());

            if (user != null) {
                JsonObject object = r.getBodyAsJson();
                RabbitmqUtil.sendRPC(
                        r.request().absoluteURI(), user,
                        r.request().headers(), AgriRouting.AGRI_SURVEY_FORECAST_READ(),
                        object.encode(), (routingKey, body) -> {
                            ResponseUtil.getStatusResponse(r.response(), body);
                        }
                );
            } else ResponseUtil.getResponse(r.response(), 403).end();
        };
    }

    /**
     * Parses idUge and year, both as Integer, into a payload such as {"idUge":3,"year":n}. Either
     * one missing or non-numeric throws before sending.
     */
    public Handler<RoutingContext> getUgeForecast(Vertx vertx) {
        return r -> {
            String user = Authorized.getUser(r.request().headers());

            if (user != null) {
                JsonObject object = new JsonObject();
                object.put("idUge", Integer.valueOf(r.request().getParam("idUge")));
                object.put("year", Integer.valueOf(r.request().getParam("year")));
                RabbitmqUtil.sendRPC(
                        r.request().absoluteURI(), user,
                        r.request().headers(), AgriRouting.AGRI_UGE_FORECAST_READ(),
                        object.encode(), (routingKey, body) -> {
                            ResponseUtil.getStatusResponse(r.response(), body);
                        }
                );
            } else ResponseUtil.getResponse(r.response(), 403).end();
        };
    }

    /**
     * Sends {"user":u,"id":n}. getActualConsumptionDuringSurveyPhasesSamplingPoint builds the
     * identical shape, so only the routing key separates them.
     */
    public Handler<RoutingContext> getActualUseOnSamplePointSurveys(Vertx vertx) {
        return r -> {
            String user = Authorized.getUser(r.request().headers());

            if (user != null) {
                JsonObject object = new JsonObject();
                object.put("user", user);
                object.put("id", Integer.valueOf(r.request().getParam("id")));
                RabbitmqUtil.sendRPC(
                        r.request().absoluteURI(), user,
                        r.request().headers(), AgriRouting.AGRI_SURVEY_ACTUALUSE_READ(),
                        object.encode(), (routingKey, body) -> {
                            ResponseUtil.getStatusResponse(r.response(), body);
                        }
                );
            } else ResponseUtil.getResponse(r.response(), 403).end();
        };
    }

    /**
     * Same caller-and-id payload as getActualUseOnSamplePointSurveys, under the actual consumption
     * key.
     */
    public Handler<RoutingContext> getActualConsumptionDuringSurveyPhasesSamplingPoint(Vertx vertx) {
        return r -> {
            String user = Authorized.getUser(r.request().headers());

            if (user != null) {
                JsonObject object = new JsonObject();
                object.put("user", user);
                object.put("id", Integer.valueOf(r.request().getParam("id")));
                RabbitmqUtil.sendRPC(
                        r.request().absoluteURI(), user,
                        r.request().headers(), AgriRouting.AGRI_SURVEY_ACTUALCONSUMPTION_READ(),
                        object.encode(), (routingKey, body) -> {
                            ResponseUtil.getStatusResponse(r.response(), body);
                        }
                );
            } else ResponseUtil.getResponse(r.response(), 403).end();
        };
    }

    /**
     * Caller-only payload {"user":u} for the read of all drought sector restrictions.
     */
    public Handler<RoutingContext> getAllDroughtSectorsRestrictions(Vertx vertx) {
        return r -> {
            String user = Authorized.getUser(r.request().headers());

            if (user != null) {
                JsonObject object = new JsonObject();
                object.put("user", user);
                RabbitmqUtil.sendRPC(r.request().absoluteURI(), user,
                        r.request().headers(), AgriRouting.AGRI_DROUGHT_SECTORS_RESTRICTIONS_ALL_READ(),
                        object.encode(), (routingKey, body) -> {
                            ResponseUtil.getStatusResponse(r.response(), body);
                        }
                );
            } else ResponseUtil.getResponse(r.response(), 403).end();
        };
    }

    /**
     * Forwards the array body as the top-level payload for the restrictions update, adding no
     * caller.
     */
    public Handler<RoutingContext> updateDroughtSectorsRestrictions(Vertx vertx) {
        return r -> {
            String user = Authorized.getUser(r.request().headers());

            if (user != null) {
                JsonArray array = r.getBodyAsJsonArray();
                RabbitmqUtil.sendRPC(
                        r.request().absoluteURI(), user,
                        r.request().headers(), AgriRouting.AGRI_DROUGHT_SECTORS_RESTRICTIONS_UPDATE(),
                        array.encode(), (routingKey, body) -> {
                            ResponseUtil.getStatusResponse(r.response(), body);
                        }
                );
            } else ResponseUtil.getResponse(r.response(), 403).end();
        };
    }

    /**
     * Copies exactly five keys from the body into a fresh object, so any other key the client
     * sends is dropped. An absent key reads as null through getValue and still appears as null.
     * Body {"declarationIds":[1,2],"idSurvey":6,"extra":true} yields
     * {"declarationIds":[1,2],"declarationVolumes":null,"idSurvey":6,"ignoreVolumes":null,"contactsOnly":null}.
     */
    public Handler<RoutingContext> validateDeclarations(Vertx vertx) {
        return r -> {
            String user = Authorized.getUser(r.request().headers());

            if (user != null) {
                JsonObject object = new JsonObject();
                // getValue keeps each value's JSON type, so arrays, numbers and booleans pass
                // through without conversion. No user field is added to this payload.
                object.put("declarationIds", r.getBodyAsJson().getValue("declarationIds"));
                object.put("declarationVolumes", r.getBodyAsJson().getValue("declarationVolumes"));
                object.put("idSurvey", r.getBodyAsJson().getValue("idSurvey"));
                object.put("ignoreVolumes", r.getBodyAsJson().getValue("ignoreVolumes"));
                object.put("contactsOnly", r.getBodyAsJson().getValue("contactsOnly"));
                RabbitmqUtil.sendRPC(
                        r.request().absoluteURI(), user,
                        r.request().headers(), AgriRouting.AGRI_DECLARATIONS_VALIDATE(),
                        object.encode(), (routingKey, body) -> {
                            ResponseUtil.getStatusResponse(r.response(), body);
                        }
                );
            } else ResponseUtil.getResponse(r.response(), 403).end();
        };
    }

    /**
     * Combines the path id, parsed as Integer, with an array body under volumes. For id 3 and body
     * [10,20] the payload is {"id":3,"volumes":[10,20]}.
     */
    public Handler<RoutingContext> updateExploitationVolumes(Vertx vertx) {
        return r -> {
            String user = Authorized.getUser(r.request().headers());

            if (user != null) {
                JsonObject object = new JsonObject();
                object.put("id", Integer.valueOf(r.request().getParam("id")));
                object.put("volumes", r.getBodyAsJsonArray());
                RabbitmqUtil.sendRPC(
                        r.request().absoluteURI(), user,
                        r.request().headers(), AgriRouting.AGRI_EXPLOITATION_VOLUMES_UPDATE(),
                        object.encode(), (routingKey, body) -> {
                            ResponseUtil.getStatusResponse(r.response(), body);
                        }
                );
            } else ResponseUtil.getResponse(r.response(), 403).end();
        };
    }

    /**
     * Sends only {"id":n} to the key that reads all volumes of one exploitation.
     */
    public Handler<RoutingContext> getExploitationVolumes(Vertx vertx) {
        return r -> {
            String user = Authorized.getUser(r.request().headers());

            if (user != null) {
                JsonObject object = new JsonObject();
                object.put("id", Integer.valueOf(r.request().getParam("id")));
                RabbitmqUtil.sendRPC(
                        r.request().absoluteURI(), user,
                        r.request().headers(), AgriRouting.AGRI_EXPLOITATION_VOLUMES_ALL_READ(),
                        object.encode(), (routingKey, body) -> {
                            ResponseUtil.getStatusResponse(r.response(), body);
                        }
                );
            } else ResponseUtil.getResponse(r.response(), 403).end();
        };
    }

    /**
     * sendWithUser delegation with the light read key for all exploitations.
     */
    public Handler<RoutingContext> getExploitationsLight(Vertx vertx) {
        return r -> GenericHandler.sendWithUser(vertx, r, AgriRouting.AGRI_EXPLOITATION_LIGHT_ALL_READ());
    }

    /**
     * Sends an empty object to the full exploitations export key. Only the caller and headers
     * passed as separate arguments vary between calls.
     */
    public Handler<RoutingContext> getDataExportFullExploitations(Vertx vertx) {
        return r -> {
            String user = Authorized.getUser(r.request().headers());

            if (user != null) {
                RabbitmqUtil.sendRPC(
                        r.request().absoluteURI(), user,
                        r.request().headers(), AgriRouting.AGRI_EXPLOITATIONS_EXPORT_FULL_ALL_READ(),
                        new JsonObject().encode(), (routingKey, body) -> {
                            ResponseUtil.getStatusResponse(r.response(), body);
                        }
                );
            } else ResponseUtil.getResponse(r.response(), 403).end();
        };
    }

    /**
     * Empty-object read of all services.
     */
    public Handler<RoutingContext> getServices(Vertx vertx) {
        return r -> {
            String user = Authorized.getUser(r.request().headers());

            if (user != null) {
                RabbitmqUtil.sendRPC(
                        r.request().absoluteURI(), user,
                        r.request().headers(), AgriRouting.AGRI_SERVICES_ALL_READ(),
                        new JsonObject().encode(), (routingKey, body) -> {
                            ResponseUtil.getStatusResponse(r.response(), body);
                        }
                );
            } else ResponseUtil.getResponse(r.response(), 403).end();
        };
    }

    /**
     * Wraps the body under service and adds the parsed id and the caller. Body {"n":1} on id 2
     * gives {"service":{"n":1},"id":2,"user":u}.
     */
    public Handler<RoutingContext> updateService(Vertx vertx) {
        return r -> {
            String user = Authorized.getUser(r.request().headers());

            if (user != null) {
                JsonObject object = new JsonObject();
                object.put("service", r.getBodyAsJson());
                object.put("id", Integer.valueOf(r.request().getParam("id")));
                object.put("user", user);
                RabbitmqUtil.sendRPC(
                        r.request().absoluteURI(), user,
                        r.request().headers(), AgriRouting.AGRI_SERVICE_UPDATE(),
                        object.encode(), (routingKey, body) -> {
                            ResponseUtil.getStatusResponse(r.response(), body);
                        }
                );
            } else ResponseUtil.getResponse(r.response(), 403).end();
        };
    }

    /**
     * Sends only {"id":n} for a service delete. The caller is not in the payload.
     */
    public Handler<RoutingContext> deleteService(Vertx vertx) {
        return r -> {
            String user = Authorized.getUser(r.request().headers());

            if (user != null) {
                JsonObject object = new JsonObject();
                object.put("id", Integer.valueOf(r.request().getParam("id")));
                RabbitmqUtil.sendRPC(
                        r.request().absoluteURI(), user,
                        r.request().headers(), AgriRouting.AGRI_SERVICE_DELETE(),
                        object.encode(), (routingKey, body) -> {
                            ResponseUtil.getStatusResponse(r.response(), body);
                        }
                );
            } else ResponseUtil.getResponse(r.response(), 403).end();
        };
    }

    /**
     * A read that takes its filters from the JSON body, which is forwarded unchanged. A request
     * without a JSON object body cannot be served by this route.
     */
    public Handler<RoutingContext> getWaterTurns(Vertx vertx) {
        return r -> {
            String user = Authorized.getUser(r.request().headers());

            if (user != null) {
                JsonObject object = r.getBodyAsJson();
                RabbitmqUtil.sendRPC(
                        r.request().absoluteURI(), user,
                        r.request().headers(), AgriRouting.AGRI_WATER_TURNS_READ(),
                        object.encode(), (routingKey, body) -> {
                            ResponseUtil.getStatusResponse(r.response(), body);
                        }
                );
            } else ResponseUtil.getResponse(r.response(), 403).end();
        };
    }

    /**
     * Wraps the array body under waterTurns, giving for example {"waterTurns":[...]}. No id or
     * caller is added.
     */
    public Handler<RoutingContext> updateWaterTurns(Vertx vertx) {
        return r -> {
            String user = Authorized.getUser(r.request().headers());

            if (user != null) {
                JsonObject object = new JsonObject();
                object.put("waterTurns", r.getBodyAsJsonArray());
                RabbitmqUtil.sendRPC(
                        r.request().absoluteURI(), user,
                        r.request().headers(), AgriRouting.AGRI_WATER_TURNS_UPDATE(),
                        object.encode(), (routingKey, body) -> {
                            ResponseUtil.getStatusResponse(r.response(), body);
                        }
                );
            } else ResponseUtil.getResponse(r.response(), 403).end();
        };
    }

    /**
     * Wraps the array body under ids, e.g. body [4,5] becomes {"ids":[4,5]}. No path parameter is
     * read.
     */
    public Handler<RoutingContext> deleteWaterTurns(Vertx vertx) {
        return r -> {
            String user = Authorized.getUser(r.request().headers());

            if (user != null) {
                JsonObject object = new JsonObject();
                object.put("ids", r.getBodyAsJsonArray());
                RabbitmqUtil.sendRPC(
                        r.request().absoluteURI(), user,
                        r.request().headers(), AgriRouting.AGRI_WATER_TURNS_DELETE(),
                        object.encode(), (routingKey, body) -> {
                            ResponseUtil.getStatusResponse(r.response(), body);
                        }
                );
            } else ResponseUtil.getResponse(r.response(), 403).end();
        };
    }

    /**
     * Forwards the body object unchanged to the add key, unlike updateWaterTurns, which expects an
     * array and wraps it.
     */
    public Handler<RoutingContext> addWaterTurns(Vertx vertx) {
        return r -> {
            String user = Authorized.getUser(r.request().headers());

            if (user != null) {
                JsonObject object = r.getBodyAsJson();
                RabbitmqUtil.sendRPC(
                        r.request().absoluteURI(), user,
                        r.request().headers(), AgriRouting.AGRI_WATER_TURNS_ADD(),
                        object.encode(), (routingKey, body) -> {
                            ResponseUtil.getStatusResponse(r.response(), body);
                        }
                );
            } else ResponseUtil.getResponse(r.response(), 403).end();
        };
    }

    /**
     * Empty-object read of water turn restrictions.
     */
    public Handler<RoutingContext> getWaterTurnsRestrictions(Vertx vertx) {
        return r -> {
            String user = Authorized.getUser(r.request().headers());

            if (user != null) {
                JsonObject object = new JsonObject();
                RabbitmqUtil.sendRPC(
                        r.request().absoluteURI(), user,
                        r.request().headers(), AgriRouting.AGRI_WATER_TURNS_RESTRICTIONS_READ(),
                        object.encode(), (routingKey, body) -> {
                            ResponseUtil.getStatusResponse(r.response(), body);
                        }
                );
            } else ResponseUtil.getResponse(r.response(), 403).end();
        };
    }

    /**
     * Empty-object read of water turn slots.
     */
    public Handler<RoutingContext> getWaterTurnsSlots(Vertx vertx) {
        return r -> {
            String user = Authorized.getUser(r.request().headers());

            if (user != null) {
                JsonObject object = new JsonObject();
                RabbitmqUtil.sendRPC(
                        r.request().absoluteURI(), user,
                        r.request().headers(), AgriRouting.AGRI_WATER_TURNS_SLOTS_READ(),
                        object.encode(), (routingKey, body) -> {
                            ResponseUtil.getStatusResponse(r.response(), body);
                        }
                );
            } else ResponseUtil.getResponse(r.response(), 403).end();
        };
    }

    /**
     * Wraps the array body under restrictions, the same pattern as updateWaterTurns with a
     * different key name.
     */
    public Handler<RoutingContext> updateWaterTurnsRestrictions(Vertx vertx) {
        return r -> {
            String user = Authorized.getUser(r.request().headers());

            if (user != null) {
                JsonObject object = new JsonObject();
                object.put("restrictions", r.getBodyAsJsonArray());
                RabbitmqUtil.sendRPC(
                        r.request().absoluteURI(), user,
                        r.request().headers(), AgriRouting.AGRI_WATER_TURNS_RESTRICTIONS_UPDATE(),
                        object.encode(), (routingKey, body) -> {
                            ResponseUtil.getStatusResponse(r.response(), body);
                        }
                );
            } else ResponseUtil.getResponse(r.response(), 403).end();
        };
    }

    /**
     * Forwards the body unchanged to the survey declarations control key.
     */
    public Handler<RoutingContext> controlSurveyDeclarations(Vertx vertx) {
        return r -> {
            String user = Authorized.getUser(r.request().headers());

            if (user != null) {
                JsonObject object = r.getBodyAsJson();
                RabbitmqUtil.sendRPC(
                        r.request().absoluteURI(), user,
                        r.request().headers(), AgriRouting.AGRI_SURVEY_DECLARATIONS_CONTROL(),
                        object.encode(), (routingKey, body) -> {
                            ResponseUtil.getStatusResponse(r.response(), body);
                        }
                );
            } else ResponseUtil.getResponse(r.response(), 403).end();
        };
    }

    /**
     * Forwards the body unchanged. calculateSituationServices sends the same payload, differing
     * only in the read versus calculate key.
     */
    public Handler<RoutingContext> getSituationServices(Vertx vertx) {
        return r -> {
            String user = Authorized.getUser(r.request().headers());

            if (user != null) {
                JsonObject object = r.getBodyAsJson();
                RabbitmqUtil.sendRPC(
                        r.request().absoluteURI(), user,
                        r.request().headers(), AgriRouting.AGRI_SERVICE_SITUATION_READ(),
                        object.encode(), (routingKey, body) -> {
                            ResponseUtil.getStatusResponse(r.response(), body);
                        }
                );
            } else ResponseUtil.getResponse(r.response(), 403).end();
        };
    }

    /**
     * Same body pass-through as getSituationServices, under the calculate key.
     */
    public Handler<RoutingContext> calculateSituationServices(Vertx vertx) {
        return r -> {
            String user = Authorized.getUser(r.request().headers());

            if (user != null) {
                JsonObject object = r.getBodyAsJson();
                RabbitmqUtil.sendRPC(
                        r.request().absoluteURI(), user,
                        r.request().headers(), AgriRouting.AGRI_SERVICE_SITUATION_CALCULATE(),
                        object.encode(), (routingKey, body) -> {
                            ResponseUtil.getStatusResponse(r.response(), body);
                        }
                );
            } else ResponseUtil.getResponse(r.response(), 403).end();
        };
    }

    /**
     * Empty-object read of all PARs.
     */
    public Handler<RoutingContext> getPARs(Vertx vertx) {
        return r -> {
            String user = Authorized.getUser(r.request().headers());

            if (user != null) {
                RabbitmqUtil.sendRPC(
                        r.request().absoluteURI(), user,
                        r.request().headers(), AgriRouting.AGRI_PAR_ALL_READ(),
                        new JsonObject().encode(), (routingKey, body) -> {
                            ResponseUtil.getStatusResponse(r.response(), body);
                        }
                );
            } else ResponseUtil.getResponse(r.response(), 403).end();
        };
    }

    /**
     * Sends only {"id":n} for a single PAR read.
     */
    public Handler<RoutingContext> getPAR(Vertx vertx) {
        return r -> {
            String user = Authorized.getUser(r.request().headers());

            if (user != null) {
                JsonObject object = new JsonObject();
                object.put("id", Integer.valueOf(r.request().getParam("id")));
                RabbitmqUtil.sendRPC(
                        r.request().absoluteURI(), user,
                        r.request().headers(), AgriRouting.AGRI_PAR_READ(),
                        object.encode(), (routingKey, body) -> {
                            ResponseUtil.getStatusResponse(r.response(), body);
                        }
                );
            } else ResponseUtil.getResponse(r.response(), 403).end();
        };
    }

    /**
     * Forwards the body as the payload without adding the caller, unlike createSurvey, which
     * writes user into its body.
     */
    public Handler<RoutingContext> createPAR(Vertx vertx) {
        return r -> {
            String user = Authorized.getUser(r.request().headers());

            if (user != null) {
                JsonObject object = r.getBodyAsJson();
                RabbitmqUtil.sendRPC(
                        r.request().absoluteURI(), user,
                        r.request().headers(), AgriRouting.AGRI_PAR_CREATE(),
                        object.encode(), (routingKey, body) -> {
                            ResponseUtil.getStatusResponse(r.response(), body);
                        }
                );
            } else ResponseUtil.getResponse(r.response(), 403).end();
        };
    }

    /**
     * Writes id as Integer and attributionDate as Long into the client's body, replacing keys of
     * the same name. Body {"id":1} with id 6 and attributionDate 1000 becomes
     * {"id":6,"attributionDate":1000}.
     */
    public Handler<RoutingContext> validatePAR(Vertx vertx) {
        return r -> {
            String user = Authorized.getUser(r.request().headers());

            if (user != null) {
                JsonObject object = r.getBodyAsJson();
                object.put("id", Integer.valueOf(r.request().getParam("id")));
                object.put("attributionDate", Long.valueOf(r.request().getParam("attributionDate")));
                RabbitmqUtil.sendRPC(
                        r.request().absoluteURI(),
                        user, r.request().headers(),
                        AgriRouting.AGRI_PAR_VALIDATE(), object.encode(),
                        (routingKey, body) -> {
                            ResponseUtil.getStatusResponse(r.response(), body);
                        }
                );
            } else ResponseUtil.getResponse(r.response(), 403).end();
        };
    }

    /**
     * Wraps the body under par next to the parsed id, giving {"par":{...},"id":n}, so body keys
     * cannot override the id.
     */
    public Handler<RoutingContext> updatePAR(Vertx vertx) {
        return r -> {
            String user = Authorized.getUser(r.request().headers());

            if (user != null) {
                JsonObject object = new JsonObject();
                object.put("par", r.getBodyAsJson());
                object.put("id", Integer.valueOf(r.request().getParam("id")));
                RabbitmqUtil.sendRPC(
                        r.request().absoluteURI(), user,
                        r.request().headers(), AgriRouting.AGRI_PAR_UPDATE(),
                        object.encode(), (routingKey, body) -> {
                            ResponseUtil.getStatusResponse(r.response(), body);
                        }
                );
            } else ResponseUtil.getResponse(r.response(), 403).end();
        };
    }

    /**
     * Sends only {"id":n} for a PAR delete.
     */
    public Handler<RoutingContext> deletePAR(Vertx vertx) {
        return r -> {
            String user = Authorized.getUser(r.request().headers());

            if (user != null) {
                JsonObject object = new JsonObject();
                object.put("id", Integer.valueOf(r.request().getParam("id")));
                RabbitmqUtil.sendRPC(
                        r.request().absoluteURI(), user,
                        r.request().headers(), AgriRouting.AGRI_PAR_DELETE(),
                        object.encode(), (routingKey, body) -> {
                            ResponseUtil.getStatusResponse(r.response(), body);
                        }
                );
            } else ResponseUtil.getResponse(r.response(), 403).end();
        };
    }

    /**
     * Sends only {"id":n} for a scenario read.
     */
    public Handler<RoutingContext> getScenario(Vertx vertx) {
        return r -> {
            String user = Authorized.getUser(r.request().headers());

            if (user != null) {
                JsonObject object = new JsonObject();
                object.put("id", Integer.valueOf(r.request().getParam("id")));
                RabbitmqUtil.sendRPC(
                        r.request().absoluteURI(), user,
                        r.request().headers(), AgriRouting.AGRI_PAR_SCENARIO_READ(),
                        object.encode(), (routingKey, body) -> {
                            ResponseUtil.getStatusResponse(r.response(), body);
                        }
                );
            } else ResponseUtil.getResponse(r.response(), 403).end();
        };
    }

    /**
     * Forwards the array body as the top-level payload to create several scenarios in one call.
     */
    public Handler<RoutingContext> createMultipleScenarios(Vertx vertx) {
        return r -> {
            String user = Authorized.getUser(r.request().headers());

            if (user != null) {
                RabbitmqUtil.sendRPC(
                        r.request().absoluteURI(), user,
                        r.request().headers(), AgriRouting.AGRI_PAR_SCENARIO_CREATE_MULTIPLE(),
                        r.getBodyAsJsonArray().encode(), (routingKey, body) -> {
                            ResponseUtil.getStatusResponse(r.response(), body);
                        }
                );
            } else ResponseUtil.getResponse(r.response(), 403).end();
        };
    }

    /**
     * Wraps the body under scenario with the parsed id. updateScenario builds the identical
     * {"scenario":{...},"id":n} shape, told apart by the execute versus update key.
     */
    public Handler<RoutingContext> executeScenario(Vertx vertx) {
        return r -> {
            String user = Authorized.getUser(r.request().headers());

            if (user != null) {
                JsonObject object = new JsonObject();
                object.put("scenario", r.getBodyAsJson());
                object.put("id", Integer.valueOf(r.request().getParam("id")));
                RabbitmqUtil.sendRPC(
                        r.request().absoluteURI(), user,
                        r.request().headers(), AgriRouting.AGRI_PAR_SCENARIO_EXECUTE(),
                        object.encode(), (routingKey, body) -> {
                            ResponseUtil.getStatusResponse(r.response(), body);
                        }
                );
            } else ResponseUtil.getResponse(r.response(), 403).end();
        };
    }

    /**
     * Same scenario-plus-id payload as executeScenario, under the update key.
     */
    public Handler<RoutingContext> updateScenario(Vertx vertx) {
        return r -> {
            String user = Authorized.getUser(r.request().headers());

            if (user != null) {
                JsonObject object = new JsonObject();
                object.put("scenario", r.getBodyAsJson());
                object.put("id", Integer.valueOf(r.request().getParam("id")));
                RabbitmqUtil.sendRPC(
                        r.request().absoluteURI(), user,
                        r.request().headers(), AgriRouting.AGRI_PAR_SCENARIO_UPDATE(),
                        object.encode(), (routingKey, body) -> {
                            ResponseUtil.getStatusResponse(r.response(), body);
                        }
                );
            } else ResponseUtil.getResponse(r.response(), 403).end();
        };
    }

    /**
     * Sends only {"id":n} for a scenario delete.
     */
    public Handler<RoutingContext> deleteScenario(Vertx vertx) {
        return r -> {
            String user = Authorized.getUser(r.request().headers());

            if (user != null) {
                JsonObject object = new JsonObject();
                object.put("id", Integer.valueOf(r.request().getParam("id")));
                RabbitmqUtil.sendRPC(
                        r.request().absoluteURI(), user,
                        r.request().headers(), AgriRouting.AGRI_PAR_SCENARIO_DELETE(),
                        object.encode(), (routingKey, body) -> {
                            ResponseUtil.getStatusResponse(r.response(), body);
                        }
                );
            } else ResponseUtil.getResponse(r.response(), 403).end();
        };
    }

    /**
     * Empty-object read of all scenario rules.
     */
    public Handler<RoutingContext> getRulesScenarios(Vertx vertx) {
        return r -> {
            String user = Authorized.getUser(r.request().headers());

            if (user != null) {
                RabbitmqUtil.sendRPC(
                        r.request().absoluteURI(), user,
                        r.request().headers(), AgriRouting.AGRI_RULES_SCENARIOS_ALL_READ(),
                        new JsonObject().encode(), (routingKey, body) -> {
                            ResponseUtil.getStatusResponse(r.response(), body);
                        }
                );
            } else ResponseUtil.getResponse(r.response(), 403).end();
        };
    }

    /**
     * Wraps the body under rule next to the parsed id, e.g. {"id":2,"rule":{...}}.
     */
    public Handler<RoutingContext> updateRuleScenarios(Vertx vertx) {
        return r -> {
            String user = Authorized.getUser(r.request().headers());

            if (user != null) {
                JsonObject object = new JsonObject();
                object.put("id", Integer.valueOf(r.request().getParam("id")));
                object.put("rule", r.getBodyAsJson());
                RabbitmqUtil.sendRPC(
                        r.request().absoluteURI(), user,
                        r.request().headers(), AgriRouting.AGRI_RULES_SCENARIOS_UPDATE(),
                        object.encode(), (routingKey, body) -> {
                            ResponseUtil.getStatusResponse(r.response(), body);
                        }
                );
            } else ResponseUtil.getResponse(r.response(), 403).end();
        };
    }

    /**
     * Sends only {"id":n} for a rule delete.
     */
    public Handler<RoutingContext> deleteRuleScenarios(Vertx vertx) {
        return r -> {
            String user = Authorized.getUser(r.request().headers());

            if (user != null) {
                JsonObject object = new JsonObject();
                object.put("id", Integer.valueOf(r.request().getParam("id")));
                RabbitmqUtil.sendRPC(
                        r.request().absoluteURI(), user,
                        r.request().headers(), AgriRouting.AGRI_RULES_SCENARIOS_DELETE(),
                        object.encode(), (routingKey, body) -> {
                            ResponseUtil.getStatusResponse(r.response(), body);
                        }
                );
            } else ResponseUtil.getResponse(r.response(), 403).end();
        };
    }

    /**
     * Forwards the body unchanged to the rule create key, with no caller or id added.
     */
    public Handler<RoutingContext> createRuleScenarios(Vertx vertx) {
        return r -> {
            String user = Authorized.getUser(r.request().headers());

            if (user != null) {
                JsonObject object = r.getBodyAsJson();
                RabbitmqUtil.sendRPC(
                        r.request().absoluteURI(), user,
                        r.request().headers(), AgriRouting.AGRI_RULES_SCENARIOS_CREATE(),
                        object.encode(), (routingKey, body) -> {
                            ResponseUtil.getStatusResponse(r.response(), body);
                        }
                );
            } else ResponseUtil.getResponse(r.response(), 403).end();
        };
    }

    /**
     * Creates the handler on the first call and returns that same object afterwards. Since the
     * class holds no per-request data, one object serves all routes.
     */
    public static AgriHandler getInstance() {
        if (instance == null) instance = new AgriHandler();
        return instance;
    }
}
