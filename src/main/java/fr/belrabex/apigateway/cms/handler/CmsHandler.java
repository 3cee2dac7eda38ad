/*
 * Turns CMS-related HTTP requests into RabbitMQ RPC calls and writes each reply back as the HTTP
 * response. Every public method except getInstance is a factory that returns a Vert.x
 * Handler<RoutingContext>. At request time the handler resolves the caller with Authorized.getUser
 * from the request headers. If there is no caller it ends the response with 403 and an empty body.
 * Otherwise it builds a JSON payload from path parameters, headers or the request body and passes
 * it to RabbitmqUtil.sendRPC, together with the absolute URI, the caller, the headers and a
 * CmsRouting key; the reply callback then ends the HTTP response.
 */
package fr.belrabex.apigateway.cms.handler;

import fr.belrabex.apigateway.ResponseUtil;
import fr.belrabex.apigateway.rabbitmq.RabbitmqUtil;
import fr.belrabex.apigateway.security.Authorized;
import fr.belrabex.rabbitmq.api.constant.CmsRouting;

import io.vertx.core.Handler;
import io.vertx.core.Vertx;
import io.vertx.core.json.JsonObject;
import io.vertx.ext.web.RoutingContext;

/**
 * Holds no per-request state, so one shared instance, obtained through getInstance, can serve
 * every route; all request data lives in the RoutingContext captured by each lambda.
 */
public class CmsHandler {
    /**
     * Lazily created by getInstance and reused for every later call.
     */
    private static CmsHandler instance;

    /**
     * Unlike every other handler here, ping does not consult Authorized, so a request with no
     * recognised user still reaches the CMS_PING route.
     */
    public Handler<RoutingContext> ping(Vertx vertx) {
        // Sends the literal "ping-user" in the user slot and an empty string as payload; the reply
        // body goes to ResponseUtil.getStatusResponse rather than being written out directly.
        return r -> RabbitmqUtil.sendRPC(r.request().absoluteURI(), "ping-user", r.request().headers(),
            CmsRouting.CMS_PING(), "", ((routingKey, body) -> ResponseUtil.getStatusResponse(r.response(), body)));
    }

    /**
     * Forwards the request body to the CMS_TEST_SMS route unchanged, with nothing added to it, so
     * the caller's identity reaches the backend only through the user argument and the headers.
     */
    public Handler<RoutingContext> testSms(Vertx vertx) {
        return r -> {
            // A null result means the headers did not identify a caller, and the else branch
            // answers 403 without contacting the broker.
            String user = Authorized.getUser(r.request().headers());
            if (user != null) {
                // body().asJsonObject() needs the request body to have been collected earlier on
                // the route, as Vert.x Web does with a body handler; without that step there is no
                // JSON object to re-encode.
                RabbitmqUtil.sendRPC(r.request().absoluteURI(), user, r.request().headers(),
                    CmsRouting.CMS_TEST_SMS(), r.body().asJsonObject().encode(), ((routingKey, body) -> {
                        // The RPC reply is written out verbatim through the response from
                        // getResponse, so its status and content type are whatever that helper
                        // sets by default.
                        ResponseUtil.getResponse(r.response()).end(body);
                    }));
            } else {
                // The 403 response is ended with no body, so clients see only the status code.
                ResponseUtil.getResponse(r.response(), 403).end();
            }
        };
    }

    /**
     * Reads one CMS entry: the payload carries the caller under "user" and the numeric path id,
     * for example path id "42" gives {"user":"u1","id":42}.
     */
    public Handler<RoutingContext> get(Vertx vertx) {
        return r -> {
            String user = Authorized.getUser(r.request().headers());
            if (user != null) {
                JsonObject object = new JsonObject();
                object.put("user", user);
                // Integer.parseInt throws NumberFormatException when the id is missing or not a
                // decimal int, such as "abc" or "3000000000", which ends the handler before any
                // RPC is sent.
                object.put("id", Integer.parseInt(r.request().getParam("id")));
                RabbitmqUtil.sendRPC(r.request().absoluteURI(), user, r.request().headers(),
                    CmsRouting.CMS_READ(), object.encode(), ((routingKey, body) -> {
                        // The reply callback runs later, when the broker answers, and ends the
                        // same response that the lambda captured from this request.
                        ResponseUtil.getResponse(r.response()).end(body);
                    }));
            } else {
                ResponseUtil.getResponse(r.response(), 403).end();
            }
        };
    }

    /**
     * Like get, but adds the raw "lang" path parameter so the backend can choose the language
     * variant; a missing lang parameter is stored as JSON null.
     */
    public Handler<RoutingContext> getByLang(Vertx vertx) {
        return r -> {
            String user = Authorized.getUser(r.request().headers());
            if (user != null) {
                JsonObject object = new JsonObject();
                object.put("user", user);
                // Parsed before "lang" is read, so a bad id aborts the request even when lang is
                // present.
                object.put("id", Integer.parseInt(r.request().getParam("id")));
                object.put("lang", r.request().getParam("lang"));
                RabbitmqUtil.sendRPC(r.request().absoluteURI(), user, r.request().headers(),
                    CmsRouting.CMS_LANG_READ(), object.encode(), ((routingKey, body) -> {
                        ResponseUtil.getResponse(r.response()).end(body);
                    }));
            } else {
                ResponseUtil.getResponse(r.response(), 403).end();
            }
        };
    }

    /**
     * Lists the entries of one category; this payload identifies the caller under "login" rather
     * than "user", and its module and lang come from headers, not the URL.
     */
    public Handler<RoutingContext> getByCategory(Vertx vertx) {
        return r -> {
            String user = Authorized.getUser(r.request().headers());
            if (user != null) {
                JsonObject object = new JsonObject();
                // The backend for this route receives the caller under the key "login"; the
                // neighbouring get handlers use "user", so the key depends on the route.
                object.put("login", user);
                // The path parameter here is named idCategory, not id, and it is parsed to an int
                // with the same NumberFormatException behaviour.
                object.put("idCategory", Integer.parseInt(r.request().getParam("idCategory")));
                // The module comes from the request headers through Authorized, so two callers on
                // the same URL can get different results.
                object.put("module", Authorized.getModule(r.request().headers()));
                // The language is read from the "Lang" header through Authorized, with "fr-FR"
                // passed as the third argument.
                object.put("lang", Authorized.getFromHeader("Lang", r.request().headers(), "fr-FR"));
                RabbitmqUtil.sendRPC(r.request().absoluteURI(), user, r.request().headers(),
                    CmsRouting.CMS_IDCATEGORY_READ(), object.encode(), ((routingKey, body) -> {
                        ResponseUtil.getResponse(r.response()).end(body);
                    }));
            } else {
                ResponseUtil.getResponse(r.response(), 403).end();
            }
        };
    }

    /**
     * Builds the same login/module/lang payload as getAll but targets CMS_WITHOUT_WP_ALL_READ; the
     * two handlers differ only in routing key.
     */
    public Handler<RoutingContext> getAllWithoutWP(Vertx vertx) {
        return r -> {
            String user = Authorized.getUser(r.request().headers());
            if (user != null) {
                JsonObject object = new JsonObject();
                object.put("login", user);
                object.put("module", Authorized.getModule(r.request().headers()));
                object.put("lang", Authorized.getFromHeader("Lang", r.request().headers(), "fr-FR"));
                RabbitmqUtil.sendRPC(r.request().absoluteURI(), user, r.request().headers(),
                    CmsRouting.CMS_WITHOUT_WP_ALL_READ(), object.encode(), ((routingKey, body) -> {
                        ResponseUtil.getResponse(r.response()).end(body);
                    }));
            } else {
                ResponseUtil.getResponse(r.response(), 403).end();
            }
        };
    }

    /**
     * Lists all entries for the caller; the payload has no id, so the result depends only on
     * login, module and lang.
     */
    public Handler<RoutingContext> getAll(Vertx vertx) {
        return r -> {
            String user = Authorized.getUser(r.request().headers());
            if (user != null) {
                JsonObject object = new JsonObject();
                object.put("login", user);
                object.put("module", Authorized.getModule(r.request().headers()));
                object.put("lang", Authorized.getFromHeader("Lang", r.request().headers(), "fr-FR"));
                RabbitmqUtil.sendRPC(r.request().absoluteURI(), user, r.request().headers(),
                    CmsRouting.CMS_ALL_READ(), object.encode(), ((routingKey, body) -> {
                        ResponseUtil.getResponse(r.response()).end(body);
                    }));
            } else {
                ResponseUtil.getResponse(r.response(), 403).end();
            }
        };
    }

    /**
     * Creates an entry from the request body, stamped with the caller's login.
     */
    public Handler<RoutingContext> postCms(Vertx vertx) {
        return r -> {
            String user = Authorized.getUser(r.request().headers());
            if (user != null) {
                // getBodyAsJson parses the collected body as a JSON object; the fields the client
                // sent are forwarded as they are, with only "login" added or replaced.
                JsonObject object = r.getBodyAsJson();
                // JsonObject.put replaces an existing key, so a client-supplied "login" is
                // overwritten by the authenticated user: body {"login":"x","title":"t"} from
                // caller u1 is sent as {"login":"u1","title":"t"}.
                object.put("login", user);
                RabbitmqUtil.sendRPC(r.request().absoluteURI(), user, r.request().headers(),
                    CmsRouting.CMS_CREATE(), object.encode(), ((routingKey, body) -> ResponseUtil.getStatusResponse(r.response(), body)));
            } else {
                ResponseUtil.getResponse(r.response(), 403).end();
            }
        };
    }

    /**
     * Asks the backend to publish one entry, identified by the path id, to the CMS_FACEBOOK_POST
     * route; the body is not read.
     */
    public Handler<RoutingContext> facebookPostCms(Vertx vertx) {
        return r -> {
            String user = Authorized.getUser(r.request().headers());
            if (user != null) {
                JsonObject object = new JsonObject();
                object.put("user", user);
                object.put("id", Integer.parseInt(r.request().getParam("id")));
                RabbitmqUtil.sendRPC(r.request().absoluteURI(), user, r.request().headers(),
                    CmsRouting.CMS_FACEBOOK_POST(), object.encode(), ((routingKey, body) -> ResponseUtil.getStatusResponse(r.response(), body)));
            } else {
                ResponseUtil.getResponse(r.response(), 403).end();
            }
        };
    }

    /**
     * Sends one entry by mail: the path id chooses the entry and the body supplies the recipients.
     */
    public Handler<RoutingContext> mailPostCms(Vertx vertx) {
        return r -> {
            String user = Authorized.getUser(r.request().headers());
            if (user != null) {
                JsonObject object = new JsonObject();
                object.put("user", user);
                object.put("id", Integer.parseInt(r.request().getParam("id")));
                // The body must be a JSON array, not an object; it is nested whole under "mails",
                // for example {"user":"u1","id":7,"mails":["a@x","b@y"]}.
                object.put("mails", r.getBodyAsJsonArray());
                RabbitmqUtil.sendRPC(r.request().absoluteURI(), user, r.request().headers(),
                    CmsRouting.CMS_MAIL_POST(), object.encode(), ((routingKey, body) -> ResponseUtil.getStatusResponse(r.response(), body)));
            } else {
                ResponseUtil.getResponse(r.response(), 403).end();
            }
        };
    }

    /**
     * Updates an entry: the path id and the body travel side by side, and no caller field is added
     * to the payload.
     */
    public Handler<RoutingContext> putCms(Vertx vertx) {
        return r -> {
            String user = Authorized.getUser(r.request().headers());
            if (user != null) {
                JsonObject object = new JsonObject();
                object.put("id", Integer.parseInt(r.request().getParam("id")));
                // The body object is nested under "cms", so an id field inside the body does not
                // replace the top-level id taken from the path.
                object.put("cms", r.getBodyAsJson());
                RabbitmqUtil.sendRPC(r.request().absoluteURI(), user, r.request().headers(),
                    CmsRouting.CMS_UPDATE(), object.encode(), ((routingKey, body) -> ResponseUtil.getStatusResponse(r.response(), body)));
            } else {
                ResponseUtil.getResponse(r.response(), 403).end();
            }
        };
    }

    /**
     * Deletes the entry named by the path id; the caller's login is added so the backend can tie
     * the deletion to a user.
     */
    public Handler<RoutingContext> deleteCms(Vertx vertx) {
        return r -> {
            String user = Authorized.getUser(r.request().headers());
            if (user != null) {
                JsonObject object = new JsonObject();
                object.put("id", Integer.parseInt(r.request().getParam("id")));
                object.put("login", user);
                RabbitmqUtil.sendRPC(r.request().absoluteURI(), user, r.request().headers(),
                    CmsRouting.CMS_DELETE(), object.encode(), ((routingKey, body) -> ResponseUtil.getStatusResponse(r.response(), body)));
            } else {
                ResponseUtil.getResponse(r.response(), 403).end();
            }
        };
    }

    /**
     * Forwards the body for a new category unchanged, with no login or id added.
     */
    public Handler<RoutingContext> postCmsCategory(Vertx vertx) {
        return r -> {
            String user = Authorized.getUser(r.request().headers());
            if (user != null) {
                JsonObject object = r.getBodyAsJson();
                RabbitmqUtil.sendRPC(r.request().absoluteURI(), user, r.request().headers(),
                    CmsRouting.CMS_CATEGORY_CREATE(), object.encode(), ((routingKey, body) -> ResponseUtil.getStatusResponse(r.response(), body)));
            } else {
                ResponseUtil.getResponse(r.response(), 403).end();
            }
        };
    }

    /**
     * Same shape as postCmsCategory, so the category to update must be identified inside the body
     * itself; no path parameter is read.
     */
    public Handler<RoutingContext> putCmsCategory(Vertx vertx) {
        return r -> {
            String user = Authorized.getUser(r.request().headers());
            if (user != null) {
                JsonObject object = r.getBodyAsJson();
                RabbitmqUtil.sendRPC(r.request().absoluteURI(), user, r.request().headers(),
                    CmsRouting.CMS_CATEGORY_UPDATE(), object.encode(), ((routingKey, body) -> ResponseUtil.getStatusResponse(r.response(), body)));
            } else {
                ResponseUtil.getResponse(r.response(), 403).end();
            }
        };
    }

    /**
     * The category to delete is named inside the body, not the URL; "login" is added or
     * overwritten on that body before sending.
     */
    public Handler<RoutingContext> deleteCmsCategory(Vertx vertx) {
        return r -> {
            String user = Authorized.getUser(r.request().headers());
            if (user != null) {
                JsonObject object = r.getBodyAsJson();
                // Overwrites any "login" field in the body with the authenticated user.
                object.put("login", user);
                RabbitmqUtil.sendRPC(r.request().absoluteURI(), user, r.request().headers(),
                    CmsRouting.CMS_CATEGORY_DELETE(), object.encode(), ((routingKey, body) -> ResponseUtil.getStatusResponse(r.response(), body)));
            } else {
                ResponseUtil.getResponse(r.response(), 403).end();
            }
        };
    }

    /**
     * Lists all categories; the payload holds only the caller's login, and the reply is written
     * verbatim.
     */
    public Handler<RoutingContext> getAllCategory(Vertx vertx) {
        return r -> {
            String user = Authorized.getUser(r.request().headers());
            if (user != null) {
                JsonObject object = new JsonObject();
                object.put("login", user);
                RabbitmqUtil.sendRPC(r.request().absoluteURI(), user, r.request().headers(),
                    CmsRouting.CMS_CATEGORY_ALL_READ(), object.encode(), ((routingKey, body) -> {
                        ResponseUtil.getResponse(r.response()).end(body);
                    }));
            } else {
                ResponseUtil.getResponse(r.response(), 403).end();
            }
        };
    }

    /**
     * Reads one category by path id; unlike most readers here the payload carries no caller field,
     * only {"id":n}.
     */
    public Handler<RoutingContext> getCmsCategory(Vertx vertx) {
        return r -> {
            String user = Authorized.getUser(r.request().headers());
            if (user != null) {
                JsonObject object = new JsonObject();
                object.put("id", Integer.parseInt(r.request().getParam("id")));
                RabbitmqUtil.sendRPC(r.request().absoluteURI(), user, r.request().headers(),
                    CmsRouting.CMS_CATEGORY_READ(), object.encode(), ((routingKey, body) -> {
                        ResponseUtil.getResponse(r.response()).end(body);
                    }));
            } else {
                ResponseUtil.getResponse(r.response(), 403).end();
            }
        };
    }

    /**
     * Lists scheduler entries for the caller; the reply is written verbatim rather than through
     * getStatusResponse.
     */
    public Handler<RoutingContext> getAllCmsScheduler(Vertx vertx) {
        return r -> {
            String user = Authorized.getUser(r.request().headers());
            if (user != null) {
                JsonObject object = new JsonObject();
                object.put("login", user);
                RabbitmqUtil.sendRPC(r.request().absoluteURI(), user, r.request().headers(),
                    CmsRouting.CMS_SCHEDULER_ALL_READ(), object.encode(), ((routingKey, body) -> {
                        ResponseUtil.getResponse(r.response()).end(body);
                    }));
            } else {
                ResponseUtil.getResponse(r.response(), 403).end();
            }
        };
    }

    /**
     * Reads one scheduler entry by path id together with the caller's login.
     */
    public Handler<RoutingContext> getCmsScheduler(Vertx vertx) {
        return r -> {
            String user = Authorized.getUser(r.request().headers());
            if (user != null) {
                JsonObject object = new JsonObject();
                object.put("login", user);
                // Because toString is called on the parameter, a missing id raises
                // NullPointerException here instead of the NumberFormatException raised by the
                // other parsers; either way no RPC is sent.
                object.put("id", Integer.parseInt(r.request().getParam("id").toString()));
                RabbitmqUtil.sendRPC(r.request().absoluteURI(), user, r.request().headers(),
                    CmsRouting.CMS_SCHEDULER_READ(), object.encode(), ((routingKey, body) -> {
                        ResponseUtil.getResponse(r.response()).end(body);
                    }));
            } else {
                ResponseUtil.getResponse(r.response(), 403).end();
            }
        };
    }

    /**
     * Same payload as getCmsScheduler, login plus the numeric path id, but routed to
     * CMS_SCHEDULER_LAST_READ.
     */
    public Handler<RoutingContext> getLastCmsScheduler(Vertx vertx) {
        return r -> {
            String user = Authorized.getUser(r.request().headers());
            if (user != null) {
                JsonObject object = new JsonObject();
                object.put("login", user);
                object.put("id", Integer.parseInt(r.request().getParam("id").toString()));
                RabbitmqUtil.sendRPC(r.request().absoluteURI(), user, r.request().headers(),
                    CmsRouting.CMS_SCHEDULER_LAST_READ(), object.encode(), ((routingKey, body) -> {
                        ResponseUtil.getResponse(r.response()).end(body);
                    }));
            } else {
                ResponseUtil.getResponse(r.response(), 403).end();
            }
        };
    }

    /**
     * Reads bookmarks using filters sent in the request body, so it needs a JSON object body;
     * "login" is added to it.
     */
    public Handler<RoutingContext> getAllCmsBookmark(Vertx vertx) {
        return r -> {
            String user = Authorized.getUser(r.request().headers());
            if (user != null) {
                // Reusing the parsed body means every filter the client sends reaches the backend
                // alongside the injected login.
                JsonObject object = r.getBodyAsJson();
                object.put("login", user);
                RabbitmqUtil.sendRPC(r.request().absoluteURI(), user, r.request().headers(),
                    CmsRouting.CMS_BOOKMARK_READ(), object.encode(), ((routingKey, body) -> ResponseUtil.getStatusResponse(r.response(), body)));
            } else {
                ResponseUtil.getResponse(r.response(), 403).end();
            }
        };
    }

    /**
     * Deletes a bookmark described in the body; "login" is overwritten with the caller before
     * sending.
     */
    public Handler<RoutingContext> deleteCmsBookmark(Vertx vertx) {
        return r -> {
            String user = Authorized.getUser(r.request().headers());
            if (user != null) {
                JsonObject object = r.getBodyAsJson();
                object.put("login", user);
                RabbitmqUtil.sendRPC(r.request().absoluteURI(), user, r.request().headers(),
                    CmsRouting.CMS_BOOKMARK_DELETE(), object.encode(), ((routingKey, body) -> {
                        ResponseUtil.getStatusResponse(r.response(), body);
                    }));
            } else {
                ResponseUtil.getResponse(r.response(), 403).end();
            }
        };
    }

    /**
     * Creates a bookmark from the body stamped with the caller's login, sharing its payload shape
     * with getAllCmsBookmark and deleteCmsBookmark.
     */
    public Handler<RoutingContext> postCmsBookmark(Vertx vertx) {
        return r -> {
            String user = Authorized.getUser(r.request().headers());
            if (user != null) {
                JsonObject object = r.getBodyAsJson();
                object.put("login", user);
                RabbitmqUtil.sendRPC(r.request().absoluteURI(), user, r.request().headers(),
                    CmsRouting.CMS_BOOKMARK_CREATE(), object.encode(), ((routingKey, body) -> ResponseUtil.getStatusResponse(r.response(), body)));
            } else {
                ResponseUtil.getResponse(r.response(), 403).end();
            }
        };
    }

    /**
     * Lists every model; the payload is an empty JSON object, so the backend learns the caller
     * only from the user argument and headers.
     */
    public Handler<RoutingContext> getAllCMSModel(Vertx vertx) {
        return r -> {
            String user = Authorized.getUser(r.request().headers());
            if (user != null) {
                // Encodes as "{}" because nothing is put into it.
                JsonObject object = new JsonObject();
                RabbitmqUtil.sendRPC(r.request().absoluteURI(), user, r.request().headers(),
                    CmsRouting.CMS_MODEL_ALL_READ(), object.encode(), ((routingKey, body) -> ResponseUtil.getStatusResponse(r.response(), body)));
            } else {
                ResponseUtil.getResponse(r.response(), 403).end();
            }
        };
    }

    /**
     * Reads one model by path id; the payload holds only the id.
     */
    public Handler<RoutingContext> getCMSModel(Vertx vertx) {
        return r -> {
            String user = Authorized.getUser(r.request().headers());
            if (user != null) {
                JsonObject object = new JsonObject();
                object.put("id", Integer.parseInt(r.request().getParam("id")));
                RabbitmqUtil.sendRPC(r.request().absoluteURI(), user, r.request().headers(),
                    CmsRouting.CMS_MODEL_READ(), object.encode(), ((routingKey, body) -> ResponseUtil.getStatusResponse(r.response(), body)));
            } else {
                ResponseUtil.getResponse(r.response(), 403).end();
            }
        };
    }

    /**
     * Sends only the path id to CMS_MODEL_PLAY; everything else about the run is left to the
     * backend.
     */
    public Handler<RoutingContext> playCMSModel(Vertx vertx) {
        return r -> {
            String user = Authorized.getUser(r.request().headers());
            if (user != null) {
                JsonObject object = new JsonObject();
                object.put("id", Integer.parseInt(r.request().getParam("id")));
                RabbitmqUtil.sendRPC(r.request().absoluteURI(), user, r.request().headers(),
                    CmsRouting.CMS_MODEL_PLAY(), object.encode(), ((routingKey, body) -> ResponseUtil.getStatusResponse(r.response(), body)));
            } else {
                ResponseUtil.getResponse(r.response(), 403).end();
            }
        };
    }

    /**
     * Exports a model as JSON through CMS_MODEL_JSON_EXPORT; the reply goes through
     * getStatusResponse like the other model routes.
     */
    public Handler<RoutingContext> getJSONCMSModel(Vertx vertx) {
        return r -> {
            String user = Authorized.getUser(r.request().headers());
            if (user != null) {
                JsonObject object = new JsonObject();
                object.put("id", Integer.parseInt(r.request().getParam("id")));
                RabbitmqUtil.sendRPC(r.request().absoluteURI(), user, r.request().headers(),
                    CmsRouting.CMS_MODEL_JSON_EXPORT(), object.encode(), ((routingKey, body) -> ResponseUtil.getStatusResponse(r.response(), body)));
            } else {
                ResponseUtil.getResponse(r.response(), 403).end();
            }
        };
    }

    /**
     * Forwards the body directly to CMS_REGENERATE without a local variable or any added field.
     */
    public Handler<RoutingContext> regenerateCms(Vertx vertx) {
        return r -> {
            String user = Authorized.getUser(r.request().headers());
            if (user != null) {
                // The body is parsed and re-encoded, so its formatting may change but its fields
                // do not.
                RabbitmqUtil.sendRPC(r.request().absoluteURI(), user, r.request().headers(),
                    CmsRouting.CMS_REGENERATE(), r.getBodyAsJson().encode(), ((routingKey, body) -> ResponseUtil.getStatusResponse(r.response(), body)));
            } else {
                ResponseUtil.getResponse(r.response(), 403).end();
            }
        };
    }

    /**
     * Sends content built from one model, named by the path id, through CMS_MODEL_SEND.
     */
    public Handler<RoutingContext> sendCmsByModel(Vertx vertx) {
        return r -> {
            String user = Authorized.getUser(r.request().headers());
            if (user != null) {
                JsonObject object = new JsonObject();
                object.put("id", Integer.parseInt(r.request().getParam("id")));
                RabbitmqUtil.sendRPC(r.request().absoluteURI(), user, r.request().headers(),
                    CmsRouting.CMS_MODEL_SEND(), object.encode(), ((routingKey, body) -> ResponseUtil.getStatusResponse(r.response(), body)));
            } else {
                ResponseUtil.getResponse(r.response(), 403).end();
            }
        };
    }

    /**
     * Deletes the model named by the path id; no caller field is included in the payload.
     */
    public Handler<RoutingContext> deleteCMSModel(Vertx vertx) {
        return r -> {
            String user = Authorized.getUser(r.request().headers());
            if (user != null) {
                JsonObject object = new JsonObject();
                object.put("id", Integer.parseInt(r.request().getParam("id")));
                RabbitmqUtil.sendRPC(r.request().absoluteURI(), user, r.request().headers(),
                    CmsRouting.CMS_MODEL_DELETE(), object.encode(), ((routingKey, body) -> ResponseUtil.getStatusResponse(r.response(), body)));
            } else {
                ResponseUtil.getResponse(r.response(), 403).end();
            }
        };
    }

    /**
     * Reads the stations linked to one model, keyed by the path id.
     */
    public Handler<RoutingContext> getCMSModelStations(Vertx vertx) {
        return r -> {
            String user = Authorized.getUser(r.request().headers());
            if (user != null) {
                JsonObject object = new JsonObject();
                object.put("id", Integer.parseInt(r.request().getParam("id")));
                RabbitmqUtil.sendRPC(r.request().absoluteURI(), user, r.request().headers(),
                    CmsRouting.CMS_MODEL_STATIONS_READ(), object.encode(), ((routingKey, body) -> ResponseUtil.getStatusResponse(r.response(), body)));
            } else {
                ResponseUtil.getResponse(r.response(), 403).end();
            }
        };
    }

    /**
     * Reads the stations of one entry; the path parameter is named cmsId, but its value is sent
     * under the key "id".
     */
    public Handler<RoutingContext> getCmsStations(Vertx vertx) {
        return r -> {
            String user = Authorized.getUser(r.request().headers());
            if (user != null) {
                JsonObject object = new JsonObject();
                // For a path cmsId "15" the payload is {"id":15}; a non-numeric value throws
                // before sending.
                object.put("id", Integer.parseInt(r.request().getParam("cmsId")));
                RabbitmqUtil.sendRPC(r.request().absoluteURI(), user, r.request().headers(),
                    CmsRouting.CMS_STATIONS_READ(), object.encode(), ((routingKey, body) -> ResponseUtil.getStatusResponse(r.response(), body)));
            } else {
                ResponseUtil.getResponse(r.response(), 403).end();
            }
        };
    }

    /**
     * Same cmsId-to-"id" mapping as getCmsStations, routed to CMS_OBSTACLES_READ.
     */
    public Handler<RoutingContext> getCmsObstacles(Vertx vertx) {
        return r -> {
            String user = Authorized.getUser(r.request().headers());
            if (user != null) {
                JsonObject object = new JsonObject();
                object.put("id", Integer.parseInt(r.request().getParam("cmsId")));
                RabbitmqUtil.sendRPC(r.request().absoluteURI(), user, r.request().headers(),
                    CmsRouting.CMS_OBSTACLES_READ(), object.encode(), ((routingKey, body) -> ResponseUtil.getStatusResponse(r.response(), body)));
            } else {
                ResponseUtil.getResponse(r.response(), 403).end();
            }
        };
    }

    /**
     * Same cmsId-to-"id" mapping as getCmsStations, routed to CMS_TIDE_GAUGES_READ.
     */
    public Handler<RoutingContext> getCmsTideGauges(Vertx vertx) {
        return r -> {
            String user = Authorized.getUser(r.request().headers());
            if (user != null) {
                JsonObject object = new JsonObject();
                object.put("id", Integer.parseInt(r.request().getParam("cmsId")));
                RabbitmqUtil.sendRPC(r.request().absoluteURI(), user, r.request().headers(),
                    CmsRouting.CMS_TIDE_GAUGES_READ(), object.encode(), ((routingKey, body) -> ResponseUtil.getStatusResponse(r.response(), body)));
            } else {
                ResponseUtil.getResponse(r.response(), 403).end();
            }
        };
    }

    /**
     * Reads the obstacles of one model, keyed by the path parameter id rather than cmsId.
     */
    public Handler<RoutingContext> getCMSModelObstacles(Vertx vertx) {
        return r -> {
            String user = Authorized.getUser(r.request().headers());
            if (user != null) {
                JsonObject object = new JsonObject();
                object.put("id", Integer.parseInt(r.request().getParam("id")));
                RabbitmqUtil.sendRPC(r.request().absoluteURI(), user, r.request().headers(),
                    CmsRouting.CMS_MODEL_OBSTACLES_READ(), object.encode(), ((routingKey, body) -> ResponseUtil.getStatusResponse(r.response(), body)));
            } else {
                ResponseUtil.getResponse(r.response(), 403).end();
            }
        };
    }

    /**
     * Creates a model: the caller goes under "user" and the whole body is nested under
     * "modelInput".
     */
    public Handler<RoutingContext> createCMSModel(Vertx vertx) {
        return r -> {
            String user = Authorized.getUser(r.request().headers());
            if (user != null) {
                JsonObject object = new JsonObject();
                object.put("user", user);
                // Nesting keeps body fields from colliding with "user": body {"name":"m"} becomes
                // {"user":"u1","modelInput":{"name":"m"}}.
                object.put("modelInput", r.getBodyAsJson());
                RabbitmqUtil.sendRPC(r.request().absoluteURI(), user, r.request().headers(),
                    CmsRouting.CMS_MODEL_CREATE(), object.encode(), ((routingKey, body) -> ResponseUtil.getStatusResponse(r.response(), body)));
            } else {
                ResponseUtil.getResponse(r.response(), 403).end();
            }
        };
    }

    /**
     * Updates a model: the body is nested under "model", which must therefore carry the model's
     * own id since the path is not read.
     */
    public Handler<RoutingContext> updateCMSModel(Vertx vertx) {
        return r -> {
            String user = Authorized.getUser(r.request().headers());
            if (user != null) {
                JsonObject object = new JsonObject();
                object.put("user", user);
                // Uses the key "model" here, while createCMSModel uses "modelInput"; the backend
                // route decides which key it expects.
                object.put("model", r.getBodyAsJson());
                RabbitmqUtil.sendRPC(r.request().absoluteURI(), user, r.request().headers(),
                    CmsRouting.CMS_MODEL_UPDATE(), object.encode(), ((routingKey, body) -> ResponseUtil.getStatusResponse(r.response(), body)));
            } else {
                ResponseUtil.getResponse(r.response(), 403).end();
            }
        };
    }

    /**
     * Reads the tide gauges of one model by path id.
     */
    public Handler<RoutingContext> getCMSModelTideGauges(Vertx vertx) {
        return r -> {
            String user = Authorized.getUser(r.request().headers());
            if (user != null) {
                JsonObject object = new JsonObject();
                object.put("id", Integer.parseInt(r.request().getParam("id")));
                RabbitmqUtil.sendRPC(r.request().absoluteURI(), user, r.request().headers(),
                    CmsRouting.CMS_MODEL_TIDE_GAUGES_READ(), object.encode(), ((routingKey, body) -> ResponseUtil.getStatusResponse(r.response(), body)));
            } else {
                ResponseUtil.getResponse(r.response(), 403).end();
            }
        };
    }

    /**
     * Forwards the body unchanged to create model stations; the model they belong to must be named
     * inside the body.
     */
    public Handler<RoutingContext> createCMSModelStations(Vertx vertx) {
        return r -> {
            String user = Authorized.getUser(r.request().headers());
            if (user != null) {
                JsonObject object = r.getBodyAsJson();
                RabbitmqUtil.sendRPC(r.request().absoluteURI(), user, r.request().headers(),
                    CmsRouting.CMS_MODEL_STATIONS_CREATE(), object.encode(), ((routingKey, body) -> ResponseUtil.getStatusResponse(r.response(), body)));
            } else {
                ResponseUtil.getResponse(r.response(), 403).end();
            }
        };
    }

    /**
     * Forwards the body unchanged to update model stations; like the other body-only forwarders it
     * adds no login or id.
     */
    public Handler<RoutingContext> updateCMSModelStations(Vertx vertx) {
        return r -> {
            String user = Authorized.getUser(r.request().headers());
            if (user != null) {
                JsonObject object = r.getBodyAsJson();
                RabbitmqUtil.sendRPC(r.request().absoluteURI(), user, r.request().headers(),
                    CmsRouting.CMS_MODEL_STATIONS_UPDATE(), object.encode(), ((routingKey, body) -> ResponseUtil.getStatusResponse(r.response(), body)));
            } else {
                ResponseUtil.getResponse(r.response(), 403).end();
            }
        };
    }

    /**
     * Forwards the body unchanged to create model obstacles.
     */
    public Handler<RoutingContext> createCMSModelObstacles(Vertx vertx) {
        return r -> {
            String user = Authorized.getUser(r.request().headers());
            if (user != null) {
                JsonObject object = r.getBodyAsJson();
                RabbitmqUtil.sendRPC(r.request().absoluteURI(), user, r.request().headers(),
                    CmsRouting.CMS_MODEL_OBSTACLES_CREATE(), object.encode(), ((routingKey, body) -> ResponseUtil.getStatusResponse(r.response(), body)));
            } else {
                ResponseUtil.getResponse(r.response(), 403).end();
            }
        };
    }

    /**
     * Forwards the body unchanged to update model obstacles.
     */
    public Handler<RoutingContext> updateCMSModelObstacles(Vertx vertx) {
        return r -> {
            String user = Authorized.getUser(r.request().headers());
            if (user != null) {
                JsonObject object = r.getBodyAsJson();
                RabbitmqUtil.sendRPC(r.request().absoluteURI(), user, r.request().headers(),
                    CmsRouting.CMS_MODEL_OBSTACLES_UPDATE(), object.encode(), ((routingKey, body) -> ResponseUtil.getStatusResponse(r.response(), body)));
            } else {
                ResponseUtil.getResponse(r.response(), 403).end();
            }
        };
    }

    /**
     * Forwards the body unchanged to create model tide gauges.
     */
    public Handler<RoutingContext> createCMSModelTideGauges(Vertx vertx) {
        return r -> {
            String user = Authorized.getUser(r.request().headers());
            if (user != null) {
                JsonObject object = r.getBodyAsJson();
                RabbitmqUtil.sendRPC(r.request().absoluteURI(), user, r.request().headers(),
                    CmsRouting.CMS_MODEL_TIDE_GAUGES_CREATE(), object.encode(), ((routingKey, body) -> ResponseUtil.getStatusResponse(r.response(), body)));
            } else {
                ResponseUtil.getResponse(r.response(), 403).end();
            }
        };
    }

    /**
     * Forwards the body unchanged to update the stations of an entry, in contrast to the
     * model-level variant routed to CMS_MODEL_STATIONS_UPDATE.
     */
    public Handler<RoutingContext> updateCmsStations(Vertx vertx) {
        return r -> {
            String user = Authorized.getUser(r.request().headers());
            if (user != null) {
                JsonObject object = r.getBodyAsJson();
                RabbitmqUtil.sendRPC(r.request().absoluteURI(), user, r.request().headers(),
                    CmsRouting.CMS_STATIONS_UPDATE(), object.encode(), ((routingKey, body) -> ResponseUtil.getStatusResponse(r.response(), body)));
            } else {
                ResponseUtil.getResponse(r.response(), 403).end();
            }
        };
    }

    /**
     * Forwards the body unchanged to update the obstacles of an entry.
     */
    public Handler<RoutingContext> updateCmsObstacles(Vertx vertx) {
        return r -> {
            String user = Authorized.getUser(r.request().headers());
            if (user != null) {
                JsonObject object = r.getBodyAsJson();
                RabbitmqUtil.sendRPC(r.request().absoluteURI(), user, r.request().headers(),
                    CmsRouting.CMS_OBSTACLES_UPDATE(), object.encode(), ((routingKey, body) -> ResponseUtil.getStatusResponse(r.response(), body)));
            } else {
                ResponseUtil.getResponse(r.response(), 403).end();
            }
        };
    }

    /**
     * Forwards the body unchanged to update the tide gauges of an entry.
     */
    public Handler<RoutingContext> updateCmsTideGauges(Vertx vertx) {
        return r -> {
            String user = Authorized.getUser(r.request().headers());
            if (user != null) {
                JsonObject object = r.getBodyAsJson();
                RabbitmqUtil.sendRPC(r.request().absoluteURI(), user, r.request().headers(),
                    CmsRouting.CMS_TIDE_GAUGES_UPDATE(), object.encode(), ((routingKey, body) -> ResponseUtil.getStatusResponse(r.response(), body)));
            } else {
                ResponseUtil.getResponse(r.response(), 403).end();
            }
        };
    }

    /**
     * Forwards the body unchanged to update the tide gauges of a model, the model-level
     * counterpart of updateCmsTideGauges.
     */
    public Handler<RoutingContext> updateCMSModelTideGauges(Vertx vertx) {
        return r -> {
            String user = Authorized.getUser(r.request().headers());
            if (user != null) {
                JsonObject object = r.getBodyAsJson();
                RabbitmqUtil.sendRPC(r.request().absoluteURI(), user, r.request().headers(),
                    CmsRouting.CMS_MODEL_TIDE_GAUGES_UPDATE(), object.encode(), ((routingKey, body) -> ResponseUtil.getStatusResponse(r.response(), body)));
            } else {
                ResponseUtil.getResponse(r.response(), 403).end();
            }
        };
    }

    /**
     * Reads the followers of the entry named by the path id.
     */
    public Handler<RoutingContext> getCMSFollowers(Vertx vertx) {
        return r -> {
            String user = Authorized.getUser(r.request().headers());
            if (user != null) {
                JsonObject object = new JsonObject();
                object.put("id", Integer.parseInt(r.request().getParam("id")));
                RabbitmqUtil.sendRPC(r.request().absoluteURI(), user, r.request().headers(),
                    CmsRouting.CMS_FOLLOWERS_READ(), object.encode(), ((routingKey, body) -> ResponseUtil.getStatusResponse(r.response(), body)));
            } else {
                ResponseUtil.getResponse(r.response(), 403).end();
            }
        };
    }

    /**
     * Adds a follower: the entry comes from the path id and the follower from the login parameter,
     * which may differ from the authenticated caller.
     */
    public Handler<RoutingContext> addCMSFollower(Vertx vertx) {
        return r -> {
            String user = Authorized.getUser(r.request().headers());
            if (user != null) {
                JsonObject object = new JsonObject();
                object.put("cmsId", Integer.parseInt(r.request().getParam("id")));
                // The login is taken from the request parameters, not from Authorized; when it is
                // absent the payload carries "login":null.
                object.put("login", r.request().getParam("login"));
                RabbitmqUtil.sendRPC(r.request().absoluteURI(), user, r.request().headers(),
                    CmsRouting.CMS_FOLLOWER_ADD(), object.encode(), ((routingKey, body) -> ResponseUtil.getStatusResponse(r.response(), body)));
            } else {
                ResponseUtil.getResponse(r.response(), 403).end();
            }
        };
    }

    /**
     * Mirrors addCMSFollower with the same cmsId/login payload, routed to CMS_FOLLOWER_DELETE.
     */
    public Handler<RoutingContext> deleteCMSFollower(Vertx vertx) {
        return r -> {
            String user = Authorized.getUser(r.request().headers());
            if (user != null) {
                JsonObject object = new JsonObject();
                object.put("cmsId", Integer.parseInt(r.request().getParam("id")));
                object.put("login", r.request().getParam("login"));
                RabbitmqUtil.sendRPC(r.request().absoluteURI(), user, r.request().headers(),
                    CmsRouting.CMS_FOLLOWER_DELETE(), object.encode(), ((routingKey, body) -> ResponseUtil.getStatusResponse(r.response(), body)));
            } else {
                ResponseUtil.getResponse(r.response(), 403).end();
            }
        };
    }

    /**
     * Reads the messages of the entry named by the path id.
     */
    public Handler<RoutingContext> getCMSMessages(Vertx vertx) {
        return r -> {
            String user = Authorized.getUser(r.request().headers());
            if (user != null) {
                JsonObject object = new JsonObject();
                object.put("id", Integer.parseInt(r.request().getParam("id")));
                RabbitmqUtil.sendRPC(r.request().absoluteURI(), user, r.request().headers(),
                    CmsRouting.CMS_MESSAGES_READ(), object.encode(), ((routingKey, body) -> ResponseUtil.getStatusResponse(r.response(), body)));
            } else {
                ResponseUtil.getResponse(r.response(), 403).end();
            }
        };
    }

    /**
     * Reads all descriptions of an entry; this is the only handler that parses its id as a long.
     */
    public Handler<RoutingContext> getAllDescriptionsByCmsId(Vertx vertx) {
        return r -> {
            String user = Authorized.getUser(r.request().headers());
            if (user != null) {
                JsonObject object = new JsonObject();
                // Long.parseLong accepts values beyond the int range, so cmsId "3000000000" is
                // sent as 3000000000, whereas Integer.parseInt would throw for it.
                object.put("cmsId", Long.parseLong(r.request().getParam("cmsId")));
                RabbitmqUtil.sendRPC(r.request().absoluteURI(), user, r.request().headers(),
                    CmsRouting.CMS_DESCRIPTIONS_ALL_READ(), object.encode(), ((routingKey, body) -> ResponseUtil.getStatusResponse(r.response(), body)));
            } else {
                ResponseUtil.getResponse(r.response(), 403).end();
            }
        };
    }

    /**
     * Forwards the body unchanged to add descriptions.
     */
    public Handler<RoutingContext> addCmsDescriptions(Vertx vertx) {
        return r -> {
            String user = Authorized.getUser(r.request().headers());
            if (user != null) {
                JsonObject object = r.getBodyAsJson();
                RabbitmqUtil.sendRPC(r.request().absoluteURI(), user, r.request().headers(),
                    CmsRouting.CMS_DESCRIPTIONS_ADD(), object.encode(), ((routingKey, body) -> ResponseUtil.getStatusResponse(r.response(), body)));
            } else {
                ResponseUtil.getResponse(r.response(), 403).end();
            }
        };
    }

    /**
     * Forwards the body unchanged to delete descriptions, so the targets must be listed in the
     * body.
     */
    public Handler<RoutingContext> deleteCmsDescriptions(Vertx vertx) {
        return r -> {
            String user = Authorized.getUser(r.request().headers());
            if (user != null) {
                JsonObject object = r.getBodyAsJson();
                RabbitmqUtil.sendRPC(r.request().absoluteURI(), user, r.request().headers(),
                    CmsRouting.CMS_DESCRIPTIONS_DELETE(), object.encode(), ((routingKey, body) -> ResponseUtil.getStatusResponse(r.response(), body)));
            } else {
                ResponseUtil.getResponse(r.response(), 403).end();
            }
        };
    }

    /**
     * Forwards the body unchanged to add a message, with no author field added.
     */
    public Handler<RoutingContext> addCMSMessage(Vertx vertx) {
        return r -> {
            String user = Authorized.getUser(r.request().headers());
            if (user != null) {
                JsonObject object = r.getBodyAsJson();
                RabbitmqUtil.sendRPC(r.request().absoluteURI(), user, r.request().headers(),
                    CmsRouting.CMS_MESSAGE_ADD(), object.encode(), ((routingKey, body) -> ResponseUtil.getStatusResponse(r.response(), body)));
            } else {
                ResponseUtil.getResponse(r.response(), 403).end();
            }
        };
    }

    /**
     * Archives the message named by the path id; here id refers to a message, not an entry.
     */
    public Handler<RoutingContext> archiveCMSMessage(Vertx vertx) {
        return r -> {
            String user = Authorized.getUser(r.request().headers());
            if (user != null) {
                JsonObject object = new JsonObject();
                object.put("id", Integer.parseInt(r.request().getParam("id")));
                RabbitmqUtil.sendRPC(r.request().absoluteURI(), user, r.request().headers(),
                    CmsRouting.CMS_MESSAGE_ARCHIVE(), object.encode(), ((routingKey, body) -> ResponseUtil.getStatusResponse(r.response(), body)));
            } else {
                ResponseUtil.getResponse(r.response(), 403).end();
            }
        };
    }

    /**
     * Sends an entry through several channels: the body carries the options and the path id is
     * added as "cmsId".
     */
    public Handler<RoutingContext> sendCMS(Vertx vertx) {
        return r -> {
            String user = Authorized.getUser(r.request().headers());
            if (user != null) {
                JsonObject object = r.getBodyAsJson();
                // Overwrites any "cmsId" in the body with the path value, so the URL decides which
                // entry is sent.
                object.put("cmsId", Integer.parseInt(r.request().getParam("id")));
                RabbitmqUtil.sendRPC(r.request().absoluteURI(), user, r.request().headers(),
                    CmsRouting.CMS_MULTI_SEND(), object.encode(), ((routingKey, body) -> ResponseUtil.getStatusResponse(r.response(), body)));
            } else {
                ResponseUtil.getResponse(r.response(), 403).end();
            }
        };
    }

    /**
     * Duplicates the entry named by the path id; the reply, presumably describing the copy, goes
     * through getStatusResponse.
     */
    public Handler<RoutingContext> duplicateCMS(Vertx vertx) {
        return r -> {
            String user = Authorized.getUser(r.request().headers());
            if (user != null) {
                JsonObject object = new JsonObject();
                object.put("id", Integer.parseInt(r.request().getParam("id")));
                RabbitmqUtil.sendRPC(r.request().absoluteURI(), user, r.request().headers(),
                    CmsRouting.CMS_DUPLICATE(), object.encode(), ((routingKey, body) -> ResponseUtil.getStatusResponse(r.response(), body)));
            } else {
                ResponseUtil.getResponse(r.response(), 403).end();
            }
        };
    }

    /**
     * Creates the shared instance on first call and returns that same instance on every later
     * call.
     */
    public static CmsHandler getInstance() {
        if (instance == null) {
            instance = new CmsHandler();
        }
        return instance;
    }
}
