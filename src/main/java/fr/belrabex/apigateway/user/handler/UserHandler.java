/*
 * Turns HTTP requests on user-related routes into RPC messages over RabbitMQ and writes each reply
 * back into the HTTP response. Each public method returns a Vert.x Handler<RoutingContext>. Most
 * handlers resolve the caller through Authorized.getUser from the request headers, answer 403 when
 * that gives null, and otherwise build a JSON payload from path parameters, the body and the
 * caller. That payload goes to RabbitmqUtil.sendRPC with a routing key from UserRouting,
 * ApplicationHabilitationRouting or ApplicationStatisticRouting, and the reply callback passes the
 * body to a ResponseUtil helper. One instance is shared through getInstance, and no request state
 * is kept in fields.
 */
package fr.belrabex.apigateway.user.handler;

import fr.belrabex.apigateway.ResponseUtil;
import fr.belrabex.apigateway.rabbitmq.RabbitmqUtil;
import fr.belrabex.apigateway.security.Authorized;
import fr.belrabex.rabbitmq.api.constant.ApplicationHabilitationRouting;
import fr.belrabex.rabbitmq.api.constant.ApplicationStatisticRouting;
import fr.belrabex.rabbitmq.api.constant.UserRouting;

import io.vertx.core.Handler;
import io.vertx.core.Vertx;
import io.vertx.core.json.JsonArray;
import io.vertx.core.json.JsonObject;
import io.vertx.ext.web.RoutingContext;

import org.apache.commons.lang3.StringUtils;

public class UserHandler   {

    /**
     * Shared instance returned by getInstance. It stays null until the first call creates it and
     * is never reassigned after that.
     */
    private static UserHandler instance;

    /**************************************************************************************************************************************/
    // PING

    public Handler<RoutingContext> ping(Vertx vertx) {

        // Runs with no caller check. The fixed label "ping-user" takes the place of a resolved
        // user, the payload is an empty string, and the reply body goes to getStatusResponse
        // instead of being written directly, as most read handlers here do.
        return query -> {
            RabbitmqUtil.sendRPC(query.request().absoluteURI(), "ping-user",
                    query.request().headers(), UserRouting.USER_PING(), "",
                    (routingKey, body) -> ResponseUtil.getStatusResponse(query.response(), body));
        };
    }

    /**************************************************************************************************************************************/
    //Plays

    public Handler<RoutingContext> getPlayEvolution(Vertx vertx) {

        // Gated by checkAquaparcToken on the headers rather than getUser, so no caller login is
        // resolved. The fixed label "user" is passed where the other handlers pass the resolved
        // login.
        return query -> {
            if (Authorized.checkAquaparcToken(query.request().headers())) {
                // The read sends an empty string as payload. When sendRPC calls back, the body is
                // written unchanged through getResponse(...).end(body).
                RabbitmqUtil.sendRPC(query.request().absoluteURI(), "user", query.request().headers(), UserRouting.USER_AQUAPARC_PLAYEVOLUTION_READ(), "",
                        (routingKey, body) -> ResponseUtil.getResponse(query.response()).end(body));
            } else {
                // A failed token check ends the response with 403 and no body, and no message is
                // sent.
                ResponseUtil.getResponse(query.response(), 403).end();
            }
        };
    }

    public Handler<RoutingContext> updatePlayEvolution(Vertx vertx) {

        return query -> {
            if (Authorized.checkAquaparcToken(query.request().headers())) {
                JsonObject object = new JsonObject();
                // Integer.valueOf parses the id parameter, so a missing or non-numeric id throws
                // NumberFormatException inside the handler before sendRPC runs. For example, id
                // "42" becomes {"id":42}, a JSON number rather than a string.
                object.put("id", Integer.valueOf(query.request().getParam("id")));

                RabbitmqUtil.sendRPC(query.request().absoluteURI(), "user", query.request().headers(),
                        UserRouting.USER_AQUAPARC_PLAYEVOLUTION_UPDATE(), object.encode(),
                        (routingKey, body) -> ResponseUtil.getResponse(query.response()).end(body));
            } else {
                ResponseUtil.getResponse(query.response(), 403).end();
            }
        };
    }

    public Handler<RoutingContext> deletePlayEvolution(Vertx vertx) {

        return query -> {
            if (Authorized.checkAquaparcToken(query.request().headers())) {
                JsonObject object = new JsonObject();
                // Same id parsing as the update handler. The delete payload carries only the id,
                // for example id "7" gives {"id":7}, and the same exception stops the request when
                // the id is absent or not an integer.
                object.put("id", Integer.valueOf(query.request().getParam("id")));

                RabbitmqUtil.sendRPC(query.request().absoluteURI(), "user", query.request().headers(), UserRouting.USER_AQUAPARC_PLAYEVOLUTION_DELETE(), object.encode(),
                        (routingKey, body) -> ResponseUtil.getResponse(query.response()).end(body));
            } else {
                ResponseUtil.getResponse(query.response(), 403).end();
            }
        };
    }

    /**************************************************************************************************************************************/
    // User

    public Handler<RoutingContext> get(Vertx vertx) {

        return query -> {
            // getUser reads the caller from the request headers, and a null result is the only
            // case that is rejected. From here on, every handler that calls getUser passes the
            // value it returns as the second argument of sendRPC.
            String user = Authorized.getUser(query.request().headers());

            if (user != null) {
                JsonObject object = new JsonObject();
                // The login asked for is the path parameter, not the caller. String.valueOf turns
                // an absent parameter into the text "null" rather than a JSON null, giving
                // {"login":"null"}.
                object.put("login", String.valueOf(query.request().getParam("login")));

                RabbitmqUtil.sendRPC(query.request().absoluteURI(), user, query.request().headers(), UserRouting.USER_READ(), object.encode(),
                        (routingKey, body) -> ResponseUtil.getResponse(query.response()).end(body));
            } else {
                // The rejection ends the response with 403 and no body. Every handler below that
                // calls getUser closes with this same branch.
                ResponseUtil.getResponse(query.response(), 403).end();
            }
        };
    }

    public Handler<RoutingContext> delete(Vertx vertx) {

        return query -> {
            String user = Authorized.getUser(query.request().headers());

            if (user != null) {
                JsonObject object = new JsonObject();
                // The target login comes from the path and the acting caller is sent beside it.
                // For example, caller "a" deleting "b" sends {"login":"b","user":"a"}.
                object.put("login", String.valueOf(query.request().getParam("login")));
                object.put("user", user);

                RabbitmqUtil.sendRPC(query.request().absoluteURI(), user, query.request().headers(), UserRouting.USER_DELETE(), object.encode(),
                        (routingKey, body) -> ResponseUtil.getResponse(query.response()).end(body));
            } else {
                ResponseUtil.getResponse(query.response(), 403).end();
            }
        };
    }

    public Handler<RoutingContext> create(Vertx vertx) {

        return query -> {
            String user = Authorized.getUser(query.request().headers());

            if (user != null) {
                // The client body is forwarded whole. getBodyAsJson parses the body read earlier
                // on the route, and a body that is not a JSON object fails to parse before
                // anything is sent.
                JsonObject object = query.getBodyAsJson();
                // JsonObject.put replaces an existing key, so any updateLogin the client sent is
                // overwritten with the caller.
                object.put("updateLogin", user);

                RabbitmqUtil.sendRPC(query.request().absoluteURI(), user, query.request().headers(), UserRouting.USER_CREATED(),
                        object.encode(), (routingKey, body) -> ResponseUtil.getResponse(query.response()).end(body));
            } else {
                ResponseUtil.getResponse(query.response(), 403).end();
            }
        };
    }

    public Handler<RoutingContext> duplicate(Vertx vertx) {

        return query -> {
            String user = Authorized.getUser(query.request().headers());

            if (user != null) {
                JsonObject bodyObject = query.getBodyAsJson();
                // Both keys are added on top of the client body and override any same-named fields
                // in it. For example, caller "a" duplicating "b" adds "user":"a" and
                // "loginToDuplicate":"b".
                bodyObject.put("user", user);
                bodyObject.put("loginToDuplicate", String.valueOf(query.request().getParam("login")));

                // The reply goes to getStatusResponse rather than being written as is.
                RabbitmqUtil.sendRPC(query.request().absoluteURI(), user, query.request().headers(),
                        UserRouting.USER_DUPLICATE(), bodyObject.encode(),
                        (routingKey, body) -> ResponseUtil.getStatusResponse(query.response(), body));
            } else {
                ResponseUtil.getResponse(query.response(), 403).end();
            }
        };
    }

    public Handler<RoutingContext> put(Vertx vertx) {

        return query -> {
            String user = Authorized.getUser(query.request().headers());

            if (user != null) {
                JsonObject object = new JsonObject();
                object.put("updateLogin", user);
                // Unlike create, the body is nested under "user" instead of being merged. For
                // example, body {"name":"x"} from caller "a" becomes
                // {"updateLogin":"a","user":{"name":"x"}}.
                object.put("user", query.getBodyAsJson());

                RabbitmqUtil.sendRPC(query.request().absoluteURI(), user, query.request().headers(),
                        UserRouting.USER_UPDATED(), object.encode(), (routingKey, body) -> {
                            ResponseUtil.getResponse(query.response()).end(body);
                        });
            } else {
                ResponseUtil.getResponse(query.response(), 403).end();
            }
        };
    }

    /**************************************************************************************************************************************/
    // Users

    public Handler<RoutingContext> getAll(Vertx vertx) {

        return query -> {
            String user = Authorized.getUser(query.request().headers());

            if (user != null) {
                // The list read sends an empty payload. The consumer sees the caller only through
                // sendRPC's user argument and the forwarded headers.
                RabbitmqUtil.sendRPC(query.request().absoluteURI(), user, query.request().headers(), UserRouting.USER_ALL_READ(), "",
                        (routingKey, body) -> ResponseUtil.getResponse(query.response()).end(body));
            } else {
                ResponseUtil.getResponse(query.response(), 403).end();
            }
        };
    }

    public Handler<RoutingContext> getAllLight(Vertx vertx) {

        return query -> {
            String user = Authorized.getUser(query.request().headers());

            if (user != null) {
                // Same shape as getAll. Only the routing key differs, and the payload stays empty.
                RabbitmqUtil.sendRPC(query.request().absoluteURI(), user, query.request().headers(), UserRouting.USER_LIGHT_ALL_READ(), "",
                        (routingKey, body) -> ResponseUtil.getResponse(query.response()).end(body));
            } else {
                ResponseUtil.getResponse(query.response(), 403).end();
            }
        };
    }

    public Handler<RoutingContext> getApplicativeUsers(Vertx vertx) {

        return query -> {
            String user = Authorized.getUser(query.request().headers());

            if (user != null) {
                // Same empty-payload read as the two list handlers above, on the applicative-users
                // routing key.
                RabbitmqUtil.sendRPC(query.request().absoluteURI(), user, query.request().headers(),
                        UserRouting.USER_APPLICATIVE_ALL_READ(), "",
                        (routingKey, body) -> ResponseUtil.getResponse(query.response()).end(body));
            } else {
                ResponseUtil.getResponse(query.response(), 403).end();
            }
        };
    }

    /**************************************************************************************************************************************/
    // Bookmarks

    public Handler<RoutingContext> getBookmarks(Vertx vertx) {

        return query -> {
            String user = Authorized.getUser(query.request().headers());

            if (user != null) {
                JsonObject bodyObject = new JsonObject();
                // The payload login is always the caller and never a request parameter, for
                // example {"login":"a"} for caller "a".
                bodyObject.put("login", user);

                RabbitmqUtil.sendRPC(query.request().absoluteURI(), user, query.request().headers(),
                        UserRouting.USER_BOOKMARKS_READ(), bodyObject.encode(),
                        (routingKey, body) -> ResponseUtil.getResponse(query.response()).end(body));
            } else {
                ResponseUtil.getResponse(query.response(), 403).end();
            }
        };
    }

    public Handler<RoutingContext> getLayers(Vertx vertx) {

        return query -> {
            String user = Authorized.getUser(query.request().headers());

            if (user != null) {
                JsonObject object = new JsonObject();
                // The login is the caller, with the same payload shape as getBookmarks, sent on
                // the all-layers routing key.
                object.put("login", user);

                RabbitmqUtil.sendRPC(query.request().absoluteURI(), user, query.request().headers(),
                        UserRouting.USER_LAYER_ALL_READ(), object.encode(),
                        (routingKey, body) -> ResponseUtil.getResponse(query.response()).end(body));
            } else {
                ResponseUtil.getResponse(query.response(), 403).end();
            }
        };
    }

    public Handler<RoutingContext> getLayersByLogin(Vertx vertx) {

        return query -> {
            String user = Authorized.getUser(query.request().headers());

            if (user != null) {
                JsonObject object = new JsonObject();
                // The payload login is the caller here too, exactly as in getLayers. The two
                // differ only in routing key (USER_LAYER_READ here).
                object.put("login", user);

                RabbitmqUtil.sendRPC(query.request().absoluteURI(), user, query.request().headers(),
                        UserRouting.USER_LAYER_READ(), object.encode(),
                        (routingKey, body) -> ResponseUtil.getResponse(query.response()).end(body));
            } else {
                ResponseUtil.getResponse(query.response(), 403).end();
            }
        };
    }

    /**************************************************************************************************************************************/
    //Users Themes

    public Handler<RoutingContext> assignThemes(Vertx vertx) {

        return query -> {
            String user = Authorized.getUser(query.request().headers());

            if (user != null) {
                JsonObject object = query.getBodyAsJson();
                // The caller's login overwrites any "login" the client put in the theme body, so
                // themes are sent for the caller.
                object.put("login", user);

                RabbitmqUtil.sendRPC(query.request().absoluteURI(), user, query.request().headers(),
                        UserRouting.USER_THEME_ASSIGN(), object.encode(),
                        (routingKey, body) -> ResponseUtil.getResponse(query.response()).end(body));
            } else {
                ResponseUtil.getResponse(query.response(), 403).end();
            }
        };
    }

    /**************************************************************************************************************************************/
    //PARAMETERS

    public Handler<RoutingContext> getParameters(Vertx vertx) {

        return query -> {
            String user = Authorized.getUser(query.request().headers());

            if (user != null) {
                JsonObject object = new JsonObject();
                // The login is the caller. This uses the same routing key as getParametersByLogin,
                // and only the source of the login differs.
                object.put("login", user);

                RabbitmqUtil.sendRPC(query.request().absoluteURI(), user, query.request().headers(),
                        UserRouting.USER_PARAMETERS_READ(), object.encode(),
                        (routingKey, body) -> ResponseUtil.getResponse(query.response()).end(body));
            } else {
                ResponseUtil.getResponse(query.response(), 403).end();
            }
        };
    }

    public Handler<RoutingContext> getParametersByLogin(Vertx vertx) {

        return query -> {
            String user = Authorized.getUser(query.request().headers());

            if (user != null) {
                JsonObject object = new JsonObject();
                // The login comes from the path, and an absent parameter becomes the text "null".
                // The routing key is shared with getParameters.
                object.put("login", String.valueOf(query.request().getParam("login")));

                RabbitmqUtil.sendRPC(query.request().absoluteURI(), user, query.request().headers(),
                        UserRouting.USER_PARAMETERS_READ(), object.encode(),
                        (routingKey, body) -> ResponseUtil.getResponse(query.response()).end(body));
            } else {
                ResponseUtil.getResponse(query.response(), 403).end();
            }
        };
    }

    public Handler<RoutingContext> updateParameters(Vertx vertx) {

        return query -> {
            String user = Authorized.getUser(query.request().headers());

            if (user != null) {
                JsonObject object = new JsonObject();
                object.put("login", String.valueOf(query.request().getParam("login")));
                // getBodyAsJsonArray requires the body to be a JSON array, which is wrapped under
                // "data" next to the path login. For example, [{"k":1}] for login "b" becomes
                // {"login":"b","data":[{"k":1}]}.
                object.put("data", query.getBodyAsJsonArray());

                RabbitmqUtil.sendRPC(query.request().absoluteURI(), user, query.request().headers(),
                        UserRouting.USER_PARAMETER_ALL_UPDATE(), object.encode(),
                        (routingKey, body) -> ResponseUtil.getResponse(query.response()).end(body));
            } else {
                ResponseUtil.getResponse(query.response(), 403).end();
            }
        };
    }

    /**************************************************************************************************************************************/
    // Filters

    public Handler<RoutingContext> getFilters(Vertx vertx) {

        return query -> {
            String user = Authorized.getUser(query.request().headers());

            if (user != null) {
                JsonObject object = new JsonObject();
                // The login is the caller, so the payload only ever names the requester's own
                // filters.
                object.put("login", user);

                RabbitmqUtil.sendRPC(query.request().absoluteURI(), user, query.request().headers(),
                        UserRouting.USER_FILTERS_ALL_READ(), object.encode(),
                        (routingKey, body) -> ResponseUtil.getResponse(query.response()).end(body));
            } else {
                ResponseUtil.getResponse(query.response(), 403).end();
            }
        };
    }

    public Handler<RoutingContext> createFilter(Vertx vertx) {

        return query -> {
            String user = Authorized.getUser(query.request().headers());

            if (user != null) {
                JsonObject object = new JsonObject();
                object.put("user", user);
                // The body is nested under "filter" with the caller as "user". updateFilter builds
                // the identical shape, and only the routing key tells the two apart.
                object.put("filter", query.getBodyAsJson());

                RabbitmqUtil.sendRPC(query.request().absoluteURI(), user, query.request().headers(),
                        UserRouting.USER_FILTERS_CREATE(), object.encode(),
                        (routingKey, body) -> ResponseUtil.getResponse(query.response()).end(body));
            } else {
                ResponseUtil.getResponse(query.response(), 403).end();
            }
        };
    }

    public Handler<RoutingContext> updateFilter(Vertx vertx) {

        return query -> {
            String user = Authorized.getUser(query.request().headers());

            if (user != null) {
                JsonObject object = new JsonObject();
                object.put("user", user);
                // Same payload shape as createFilter, for example {"user":"a","filter":{...}},
                // sent on the update routing key.
                object.put("filter", query.getBodyAsJson());

                RabbitmqUtil.sendRPC(query.request().absoluteURI(), user, query.request().headers(),
                        UserRouting.USER_FILTERS_UPDATE(), object.encode(),
                        (routingKey, body) -> ResponseUtil.getResponse(query.response()).end(body));
            } else {
                ResponseUtil.getResponse(query.response(), 403).end();
            }
        };
    }

    public Handler<RoutingContext> deleteFilter(Vertx vertx) {

        return query -> {
            String user = Authorized.getUser(query.request().headers());

            if (user != null) {
                // The body is forwarded unchanged. Unlike the create and update filter handlers,
                // no caller field is added to the payload.
                JsonObject object = query.getBodyAsJson();

                RabbitmqUtil.sendRPC(query.request().absoluteURI(), user, query.request().headers(),
                        UserRouting.USER_FILTERS_DELETE(), object.encode(),
                        (routingKey, body) -> ResponseUtil.getResponse(query.response()).end(body));
            } else {
                ResponseUtil.getResponse(query.response(), 403).end();
            }
        };
    }

    /**************************************************************************************************************************************/
    // Applications Habilitation

    public Handler<RoutingContext> getApplicationHabilitations(Vertx vertx) {

        return query -> {
            String user = Authorized.getUser(query.request().headers());

            if (user != null) {
                // The routing key comes from ApplicationHabilitationRouting instead of
                // UserRouting, and the payload is empty.
                RabbitmqUtil.sendRPC(query.request().absoluteURI(), user, query.request().headers(),
                        ApplicationHabilitationRouting.HABILITATION_ALL_READ(), "",
                        (routingKey, body) -> ResponseUtil.getResponse(query.response()).end(body));
            } else {
                ResponseUtil.getResponse(query.response(), 403).end();
            }
        };
    }

    /**************************************************************************************************************************************/
    // Mobile users

    public Handler<RoutingContext> setNewDevice(Vertx vertx) {

        return query -> {
            String user = Authorized.getUser(query.request().headers());

            if (user != null) {
                JsonObject object = new JsonObject();
                object.put("login", user);
                // Only registrationId and platform are copied, renamed to mobileId and plateforme,
                // and all other body fields are dropped. getValue returns null for a missing key,
                // and put stores it as a JSON null. The body is parsed once for each field.
                object.put("mobileId", query.getBodyAsJson().getValue("registrationId"));
                object.put("plateforme", query.getBodyAsJson().getValue("platform"));

                RabbitmqUtil.sendRPC(query.request().absoluteURI(), user, query.request().headers(), UserRouting.USER_SET_DEVICE(), object.encode(),
                        (routingKey, body) -> ResponseUtil.getStatusResponse(query.response(), body));
            } else {
                ResponseUtil.getResponse(query.response(), 403).end();
            }
        };
    }

    public Handler<RoutingContext> sendNotif(Vertx vertx) {

        return query -> {
            String user = Authorized.getUser(query.request().headers());

            if (user != null) {
                // The body is re-encoded and sent without adding the caller, and the reply goes to
                // getStatusResponse.
                RabbitmqUtil.sendRPC(query.request().absoluteURI(), user, query.request().headers(),
                        UserRouting.USER_SEND_NOTIF(), query.getBodyAsJson().encode(),
                        (routingKey, body) -> ResponseUtil.getStatusResponse(query.response(), body));
            } else {
                ResponseUtil.getResponse(query.response(), 403).end();
            }
        };
    }

    public Handler<RoutingContext> getAllMobileNotifications(Vertx vertx) {

        return query -> {
            String user = Authorized.getUser(query.request().headers());

            if (user != null) {
                // Empty payload. As with the other list reads, the caller travels only as
                // sendRPC's user argument.
                RabbitmqUtil.sendRPC(query.request().absoluteURI(), user, query.request().headers(),
                        UserRouting.USER_NOTIFICATIONS_ALL_READ(), "",
                        (routingKey, body) -> ResponseUtil.getResponse(query.response()).end(body));
            } else {
                ResponseUtil.getResponse(query.response(), 403).end();
            }
        };
    }

    /**************************************************************************************************************************************/
    // Habilitations

    public Handler<RoutingContext> getHabilitations(Vertx vertx) {

        return query -> {
            String user = Authorized.getUser(query.request().headers());

            if (user != null) {
                JsonObject object = new JsonObject();
                // isNotEmpty treats null and "" alike, so a missing or empty login parameter falls
                // back to the caller. For example, ?login=b asks for "b", while no parameter asks
                // for the caller's own habilitations.
                if (StringUtils.isNotEmpty(query.request().getParam("login"))) {
                    object.put("login", String.valueOf(query.request().getParam("login")));
                } else {
                    object.put("login", user);
                }

                RabbitmqUtil.sendRPC(query.request().absoluteURI(), user, query.request().headers(),
                        UserRouting.USER_HABILITATION_READ(), object.encode(),
                        (routingKey, body) -> ResponseUtil.getResponse(query.response()).end(body));
            } else {
                ResponseUtil.getResponse(query.response(), 403).end();
            }
        };
    }

    public Handler<RoutingContext> getObservatoryHabilitations(Vertx vertx) {

        return query -> {
            String user = Authorized.getUser(query.request().headers());

            if (user != null) {
                JsonObject body = new JsonObject();
                // Same login fallback as getHabilitations, sent on the observatory routing key.
                if (StringUtils.isNotEmpty(query.request().getParam("login"))) {
                    body.put("login", String.valueOf(query.request().getParam("login")));
                } else {
                    body.put("login", user);
                }

                RabbitmqUtil.sendRPC(query.request().absoluteURI(), user, query.request().headers(),
                        UserRouting.USER_OBSERVATORY_HABILITATION_READ(), body.encode(),
                        (routingKey, response) -> ResponseUtil.getResponse(query.response()).end(response));
            } else {
                ResponseUtil.getResponse(query.response(), 403).end();
            }
        };
    }

    public Handler<RoutingContext> updateHabilitations(Vertx vertx) {

        return query -> {
            String user = Authorized.getUser(query.request().headers());

            if (user != null) {
                JsonObject bodyObject = new JsonObject();
                bodyObject.put("login", String.valueOf(query.request().getParam("login")));
                // The body must be a JSON array and is sent under "data" for the path login, for
                // example {"login":"b","data":[...]}.
                bodyObject.put("data", query.getBodyAsJsonArray());

                RabbitmqUtil.sendRPC(query.request().absoluteURI(), user, query.request().headers(),
                        UserRouting.USER_HABILITATION_UPDATE(), bodyObject.encode(),
                        (routingKey, body) -> ResponseUtil.getResponse(query.response()).end(body));
            } else {
                ResponseUtil.getResponse(query.response(), 403).end();
            }
        };
    }

    /**************************************************************************************************************************************/
    // Passwords

    public Handler<RoutingContext> changePassword(Vertx vertx) {

        return query -> {
            String user = Authorized.getUser(query.request().headers());

            if (user != null) {
                JsonObject object = query.getBodyAsJson();
                // The login is forced to the caller, overriding any login in the body, so this
                // path only targets the requester's own password.
                object.put("login", user);

                RabbitmqUtil.sendRPC(query.request().absoluteURI(), user, query.request().headers(),
                        UserRouting.USER_CHANGE_PASSWORD(), object.encode(),
                        (routingKey, body) -> ResponseUtil.getStatusResponse(query.response(), body));
            } else {
                ResponseUtil.getResponse(query.response(), 403).end();
            }
        };
    }

    public Handler<RoutingContext> updatePassword(Vertx vertx) {

        return query -> {
            String user = Authorized.getUser(query.request().headers());

            if (user != null) {
                JsonObject object = query.getBodyAsJson();
                // Unlike changePassword, the target login comes from the path and the caller is
                // sent as loginMaj. For example, caller "a" resetting "b" adds
                // "login":"b","loginMaj":"a" to the body.
                object.put("login", String.valueOf(query.request().getParam("login")));
                object.put("loginMaj", user);

                RabbitmqUtil.sendRPC(query.request().absoluteURI(), user, query.request().headers(),
                        UserRouting.USER_UPDATE_PASSWORD(), object.encode(),
                        (routingKey, body) -> ResponseUtil.getStatusResponse(query.response(), body));
            } else {
                ResponseUtil.getResponse(query.response(), 403).end();
            }
        };
    }

    /**************************************************************************************************************************************/
    // FILTERS

    public Handler<RoutingContext> executeFilter(Vertx vertx) {
        return query -> {
            String user = Authorized.getUser(query.request().headers());

            if (user != null) {
                JsonObject object = query.getBodyAsJson();
                // The filter body is forwarded with the caller's login added, and a login sent by
                // the client is overwritten.
                object.put("login", user);

                RabbitmqUtil.sendRPC(query.request().absoluteURI(), user, query.request().headers(),
                        UserRouting.USER_FILTER_EXECUTE_READ(), object.encode(),
                        (routingKey, body) -> ResponseUtil.getResponse(query.response()).end(body));
            } else {
                ResponseUtil.getResponse(query.response(), 403).end();
            }
        };
    }

    public Handler<RoutingContext> executeTmpFilter(Vertx vertx) {

        return query -> {
            String user = Authorized.getUser(query.request().headers());
            if (user != null) {
                JsonObject object = query.getBodyAsJson();
                // Same shape as executeFilter, routed to the temporary-filter read.
                object.put("login", user);

                RabbitmqUtil.sendRPC(query.request().absoluteURI(), user, query.request().headers(),
                        UserRouting.USER_FILTER_TMP_READ(), object.encode(),
                        (routingKey, body) -> ResponseUtil.getResponse(query.response()).end(body));
            } else {
                ResponseUtil.getResponse(query.response(), 403).end();
            }
        };
    }

    public Handler<RoutingContext> getFilterParamList(Vertx vertx) {

        return query -> {
            String user = Authorized.getUser(query.request().headers());

            if (user != null) {
                JsonObject bodyObject = query.getBodyAsJson();
                // The caller's login is added to the body, and the reply goes through
                // getStatusResponse rather than a plain write.
                bodyObject.put("login", user);

                RabbitmqUtil.sendRPC(query.request().absoluteURI(), user, query.request().headers(),
                        UserRouting.USER_FILTER_LIST_READ(), bodyObject.encode(),
                        (routingKey, body) -> ResponseUtil.getStatusResponse(query.response(), body));
            } else {
                ResponseUtil.getResponse(query.response(), 403).end();
            }
        };
    }

    /**************************************************************************************************************************************/
    //BOOKMARKS

    public Handler<RoutingContext> postBookmark(Vertx vertx) {
        return query -> {
            String user = Authorized.getUser(query.request().headers());
            if (user != null) {
                // The body is forwarded unchanged, without the caller login that deleteBookmark
                // adds.
                JsonObject object = query.getBodyAsJson();

                RabbitmqUtil.sendRPC(query.request().absoluteURI(), user, query.request().headers(),
                        UserRouting.USER_BOOKMARK_CREATE(), object.encode(),
                        (routingKey, body) -> ResponseUtil.defaultConsumer(routingKey, body, query));
            } else {
                ResponseUtil.getResponse(query.response(), 403).end();
            }
        };
    }

    public Handler<RoutingContext> postParameter(Vertx vertx) {
        return query -> {
            String user = Authorized.getUser(query.request().headers());
            if (user != null) {
                JsonObject object = query.getBodyAsJson();
                // The caller login overwrites any login in the body. putParameter and
                // deleteParameter build the same payload and differ only in routing key.
                object.put("login", user);

                RabbitmqUtil.sendRPC(query.request().absoluteURI(), user, query.request().headers(),
                        UserRouting.USER_PARAMETER_CREATE(), object.encode(),
                        (routingKey, body) -> ResponseUtil.defaultConsumer(routingKey, body, query));
            } else {
                ResponseUtil.getResponse(query.response(), 403).end();
            }
        };
    }

    public Handler<RoutingContext> putParameter(Vertx vertx) {
        return query -> {
            String user = Authorized.getUser(query.request().headers());
            if (user != null) {
                JsonObject object = query.getBodyAsJson();
                // Same payload as postParameter, sent on the update routing key.
                object.put("login", user);

                RabbitmqUtil.sendRPC(query.request().absoluteURI(), user, query.request().headers(),
                        UserRouting.USER_PARAMETER_UPDATE(), object.encode(),
                        (routingKey, body) -> ResponseUtil.defaultConsumer(routingKey, body, query));
            } else {
                ResponseUtil.getResponse(query.response(), 403).end();
            }
        };
    }

    public Handler<RoutingContext> deleteParameter(Vertx vertx) {
        return query -> {
            String user = Authorized.getUser(query.request().headers());
            if (user != null) {
                JsonObject object = query.getBodyAsJson();
                // Same payload as postParameter, sent on the delete routing key. The body is
                // parsed as a JSON object here as well.
                object.put("login", user);

                RabbitmqUtil.sendRPC(query.request().absoluteURI(), user, query.request().headers(),
                        UserRouting.USER_PARAMETER_DELETE(), object.encode(),
                        (routingKey, body) -> ResponseUtil.defaultConsumer(routingKey, body, query));
            } else {
                ResponseUtil.getResponse(query.response(), 403).end();
            }
        };
    }

    public Handler<RoutingContext> deleteBookmark(Vertx vertx) {
        return query -> {
            String user = Authorized.getUser(query.request().headers());
            if (user != null) {
                JsonObject bodyObject = query.getBodyAsJson();
                // Here the caller login is added, which postBookmark does not do.
                bodyObject.put("login", user);

                RabbitmqUtil.sendRPC(query.request().absoluteURI(), user, query.request().headers(),
                        UserRouting.USER_BOOKMARK_DELETE(), bodyObject.encode(),
                        (routingKey, body) -> ResponseUtil.defaultConsumer(routingKey, body, query));
            } else {
                ResponseUtil.getResponse(query.response(), 403).end();
            }
        };
    }

    /**************************************************************************************************************************************/
    //SIE'AU

    public Handler<RoutingContext> getAllSieauParameters(Vertx vertx) {
        return query -> {
            // No caller check. The label "public-user" is passed as the user, and an empty
            // JsonObject encodes as "{}", not the empty string that other reads send.
            JsonObject object = new JsonObject();
            RabbitmqUtil.sendRPC(query.request().absoluteURI(), "public-user", query.request().headers(),
                    UserRouting.SIEAU_PARAMETER_ALL_READ(), object.encode(),
                    (routingKey, body) -> ResponseUtil.getResponse(query.response()).end(body));
        };
    }

    public Handler<RoutingContext> getSieauParameter(Vertx vertx) {
        return query -> {
            JsonObject object = new JsonObject();
            // Also unauthenticated. The module is fixed to "SIEAU", and the parameter name comes
            // from the path, becoming the text "null" when absent.
            object.put("module", "SIEAU");
            object.put("parameter", String.valueOf(query.request().getParam("parameter")));

            RabbitmqUtil.sendRPC(query.request().absoluteURI(), "public-user", query.request().headers(),
                    UserRouting.SIEAU_PARAMETER_READ(), object.encode(),
                    (routingKey, body) -> ResponseUtil.defaultConsumer(routingKey, body, query));
        };
    }

    public Handler<RoutingContext> updateSieauParameter(Vertx vertx) {
        return query -> {
            String user = Authorized.getUser(query.request().headers());
            if (user != null) {
                JsonObject object = new JsonObject();
                // The new value is read from the body's "parameter" key, while the payload's
                // "parameter" holds the path name. For example, PUT .../foo with
                // {"parameter":"on"} sends {"value":"on","module":"SIEAU","parameter":"foo"}.
                object.put("value", query.getBodyAsJson().getString("parameter"));
                object.put("module", "SIEAU");
                object.put("parameter", String.valueOf(query.request().getParam("parameter")));

                RabbitmqUtil.sendRPC(query.request().absoluteURI(), user, query.request().headers(),
                        UserRouting.SIEAU_PARAMETER_UPDATE(), object.encode(),
                        (routingKey, body) -> ResponseUtil.defaultConsumer(routingKey, body, query));
            } else {
                ResponseUtil.getResponse(query.response(), 403).end();
            }
        };
    }

    public Handler<RoutingContext> updateSieauParameters(Vertx vertx) {
        return query -> {
            String user = Authorized.getUser(query.request().headers());
            if (user != null) {
                // The array is sent as the top-level payload with no wrapper object, unlike the
                // other array handlers, which nest it under "data".
                JsonArray array = query.getBodyAsJsonArray();

                RabbitmqUtil.sendRPC(query.request().absoluteURI(), user, query.request().headers(),
                        UserRouting.SIEAU_PARAMETERS_UPDATE(), array.encode(),
                        (routingKey, body) -> ResponseUtil.getStatusResponse(query.response(), body));
            } else {
                ResponseUtil.getResponse(query.response(), 403).end();
            }
        };
    }

    /**************************************************************************************************************************************/
    // STATISTICS

    public Handler<RoutingContext> getStatistics(Vertx vertx) {

        // The lambda parameter is the RoutingContext even though it is named request, so
        // request.request() is the HTTP request. The routing key comes from
        // ApplicationStatisticRouting.
        return request -> {
            String user = Authorized.getUser(request.request().headers());
            if (user != null) {
                JsonObject object = new JsonObject();
                // The login comes from the path, and an absent login becomes the text "null".
                object.put("login", String.valueOf(request.request().getParam("login")));

                RabbitmqUtil.sendRPC(request.request().absoluteURI(), user, request.request().headers(),
                        ApplicationStatisticRouting.STATISTIC_USER_READ(), object.encode(),
                        (routingKey, body) -> ResponseUtil.getResponse(request.response()).end(body));
            } else {
                ResponseUtil.getResponse(request.response(), 403).end();
            }
        };
    }

    public Handler<RoutingContext> getAllStatistics(Vertx vertx) {

        return request -> {
            String user = Authorized.getUser(request.request().headers());
            if (user != null) {
                // The all-users read sends "{}" from an empty object, with no login.
                JsonObject object = new JsonObject();

                RabbitmqUtil.sendRPC(request.request().absoluteURI(), user, request.request().headers(),
                        ApplicationStatisticRouting.STATISTIC_USER_ALL_READ(), object.encode(),
                        (routingKey, body) -> ResponseUtil.getResponse(request.response()).end(body));
            } else {
                ResponseUtil.getResponse(request.response(), 403).end();
            }
        };
    }

    public Handler<RoutingContext> getStationStatistics(Vertx vertx) {

        return query -> {
            String user = Authorized.getUser(query.request().headers());

            if (user != null) {
                JsonObject object = new JsonObject();
                // Per-login station statistics, paired with getAllStationStatistics, which drops
                // the login.
                object.put("login", String.valueOf(query.request().getParam("login")));

                RabbitmqUtil.sendRPC(query.request().absoluteURI(), user, query.request().headers(),
                        ApplicationStatisticRouting.STATISTIC_STATION_READ(), object.encode(),
                        (routingKey, body) -> ResponseUtil.getResponse(query.response()).end(body));
            } else {
                ResponseUtil.getResponse(query.response(), 403).end();
            }
        };
    }

    public Handler<RoutingContext> getAllStationStatistics(Vertx vertx) {

        return query -> {
            String user = Authorized.getUser(query.request().headers());

            if (user != null) {
                // Empty object payload, encoded as "{}".
                JsonObject object = new JsonObject();

                RabbitmqUtil.sendRPC(query.request().absoluteURI(), user, query.request().headers(),
                        ApplicationStatisticRouting.STATISTIC_STATION_ALL_READ(), object.encode(),
                        (routingKey, body) -> ResponseUtil.getResponse(query.response()).end(body));
            } else {
                ResponseUtil.getResponse(query.response(), 403).end();
            }
        };
    }

    public Handler<RoutingContext> getUsageStatistics(Vertx vertx) {

        return query -> {
            String user = Authorized.getUser(query.request().headers());

            if (user != null) {
                JsonObject object = new JsonObject();
                // Per-login usage statistics with the same path-login shape as getStatistics.
                object.put("login", String.valueOf(query.request().getParam("login")));

                RabbitmqUtil.sendRPC(query.request().absoluteURI(), user, query.request().headers(),
                        ApplicationStatisticRouting.STATISTIC_USAGE_READ(), object.encode(),
                        (routingKey, body) -> ResponseUtil.getResponse(query.response()).end(body));
            } else {
                ResponseUtil.getResponse(query.response(), 403).end();
            }
        };
    }

    public Handler<RoutingContext> getAllUsageStatistics(Vertx vertx) {

        return query -> {
            String user = Authorized.getUser(query.request().headers());

            if (user != null) {
                // "{}" payload for the all-users usage read.
                JsonObject object = new JsonObject();

                RabbitmqUtil.sendRPC(query.request().absoluteURI(), user, query.request().headers(),
                        ApplicationStatisticRouting.STATISTIC_USAGE_ALL_READ(), object.encode(),
                        (routingKey, body) -> ResponseUtil.getResponse(query.response()).end(body));
            } else {
                ResponseUtil.getResponse(query.response(), 403).end();
            }
        };
    }

    public Handler<RoutingContext> getCmsStatistics(Vertx vertx) {

        return query -> {
            String user = Authorized.getUser(query.request().headers());

            if (user != null) {
                JsonObject object = new JsonObject();
                // Per-login statistics read on the CMS routing key.
                object.put("login", String.valueOf(query.request().getParam("login")));

                RabbitmqUtil.sendRPC(query.request().absoluteURI(), user, query.request().headers(),
                        ApplicationStatisticRouting.STATISTIC_CMS_READ(), object.encode(),
                        (routingKey, body) -> ResponseUtil.getResponse(query.response()).end(body));
            } else {
                ResponseUtil.getResponse(query.response(), 403).end();
            }
        };
    }

    public Handler<RoutingContext> getAllCmsStatistics(Vertx vertx) {

        return query -> {
            String user = Authorized.getUser(query.request().headers());
            if (user != null) {
                // "{}" payload for the all-users CMS read.
                JsonObject object = new JsonObject();

                RabbitmqUtil.sendRPC(query.request().absoluteURI(), user, query.request().headers(),
                        ApplicationStatisticRouting.STATISTIC_CMS_ALL_READ(), object.encode(),
                        (routingKey, body) -> ResponseUtil.getResponse(query.response()).end(body));
            } else {
                ResponseUtil.getResponse(query.response(), 403).end();
            }
        };
    }

    /**************************************************************************************************************************************/
    // ACCESSES

    public Handler<RoutingContext> getAllUsersOfFilter(Vertx vertx) {

        return request -> {
            String user = Authorized.getUser(request.request().headers());
            if (user != null) {
                JsonObject jsonObject = new JsonObject();
                // module and code are put without String.valueOf, so an absent parameter is stored
                // as a JSON null rather than the text "null" that other handlers send.
                jsonObject.put("module", request.request().getParam("module"));
                jsonObject.put("code", request.request().getParam("code"));

                RabbitmqUtil.sendRPC(request.request().absoluteURI(), user, request.request().headers(),
                        UserRouting.USER_FILTER_RIGHT_ALL_READ(), jsonObject.encode(),
                        (routingKey, body) -> ResponseUtil.getResponse(request.response()).end(body));
            } else {
                ResponseUtil.getResponse(request.response(), 403).end();
            }
        };
    }

    /**************************************************************************************************************************************/
    // KEYFIGURES

    public Handler<RoutingContext> getKeyFigures(Vertx vertx) {

        return request -> {
            String user = Authorized.getUser(request.request().headers());
            if (user != null) {
                JsonObject jsonObject = new JsonObject();
                // The login comes from the path, not the caller, so any login can be named in the
                // request.
                jsonObject.put("login", String.valueOf(request.request().getParam("login")));

                RabbitmqUtil.sendRPC(request.request().absoluteURI(), user, request.request().headers(), UserRouting.USER_KEYFIGURES(), jsonObject.encode(),
                        (routingKey, body) -> ResponseUtil.getResponse(request.response()).end(body));
            } else {
                ResponseUtil.getResponse(request.response(), 403).end();
            }
        };
    }

    /**************************************************************************************************************************************/
    // CGU_DATE

    public Handler<RoutingContext> getCGUDate(Vertx vertx) {

        return request -> {
            String user = Authorized.getUser(request.request().headers());
            if (user != null) {
                JsonObject jsonObject = new JsonObject();
                // Same path-login payload, sent on the read routing key for the user's
                // terms-acceptance date.
                jsonObject.put("login", String.valueOf(request.request().getParam("login")));

                RabbitmqUtil.sendRPC(request.request().absoluteURI(), user, request.request().headers(), UserRouting.USER_CGU_DATE_READ(), jsonObject.encode(),
                        (routingKey, body) -> ResponseUtil.getResponse(request.response()).end(body));
            } else {
                ResponseUtil.getResponse(request.response(), 403).end();
            }
        };
    }

    /**************************************************************************************************************************************/
    // STATION USERS

    public Handler<RoutingContext> getStations(Vertx vertx) {

        return request -> {
            String user = Authorized.getUser(request.request().headers());
            if (user != null) {
                JsonObject jsonObject = new JsonObject();
                // Path-login read of a user's stations. updateUserStation below writes to the same
                // login.
                jsonObject.put("login", String.valueOf(request.request().getParam("login")));

                RabbitmqUtil.sendRPC(request.request().absoluteURI(), user, request.request().headers(), UserRouting.USER_STATION_READ(), jsonObject.encode(),
                        (routingKey, body) -> ResponseUtil.getResponse(request.response()).end(body));
            } else {
                ResponseUtil.getResponse(request.response(), 403).end();
            }
        };
    }

    public Handler<RoutingContext> updateUserStation(Vertx vertx) {

        return request -> {
            String user = Authorized.getUser(request.request().headers());
            if (user != null) {
                JsonObject jsonObject = new JsonObject();
                jsonObject.put("login", String.valueOf(request.request().getParam("login")));
                // The body must be a JSON array and is sent under "data" with the path login.
                jsonObject.put("data", request.getBodyAsJsonArray());

                RabbitmqUtil.sendRPC(request.request().absoluteURI(), user, request.request().headers(), UserRouting.USER_STATION_UPDATE(), jsonObject.encode(),
                        (routingKey, body) -> ResponseUtil.getResponse(request.response()).end(body));
            } else {
                ResponseUtil.getResponse(request.response(), 403).end();
            }
        };
    }

    /**************************************************************************************************************************************/
    // CHECK RIGHTS SITES

    public Handler<RoutingContext> checkAllowSites(Vertx vertx) {

        return request -> {
            String user = Authorized.getUser(request.request().headers());
            if (user != null) {
                JsonObject jsonObject = new JsonObject();
                // Path-login payload. The reply body is written back as received.
                jsonObject.put("login", String.valueOf(request.request().getParam("login")));

                RabbitmqUtil.sendRPC(request.request().absoluteURI(), user, request.request().headers(), UserRouting.USER_CHECK_ALLOW_SITES(), jsonObject.encode(),
                        (routingKey, body) -> ResponseUtil.getResponse(request.response()).end(body));
            } else {
                ResponseUtil.getResponse(request.response(), 403).end();
            }
        };
    }

    /**************************************************************************************************************************************/

    public static UserHandler getInstance() {
        // Lazy creation: the first call builds the handler, and every later call returns that
        // stored object.
        if (instance == null) {
            instance = new UserHandler();
        }
        return instance;
    }

    /**************************************************************************************************************************************/

    //DynamicViews

    public Handler<RoutingContext> getUserViews(Vertx vertx) {
        return query -> {
            String user = Authorized.getUser(query.request().headers());
            if (user != null) {
                JsonObject object = new JsonObject();
                // The payload key is "user", not "login", and the reply goes to getStatusResponse.
                object.put("user", user);

                RabbitmqUtil.sendRPC(query.request().absoluteURI(), user, query.request().headers(),
                        UserRouting.USER_VIEW_READ(), object.encode(),
                        (routingKey, body) -> ResponseUtil.getStatusResponse(query.response(), body));
            } else {
                ResponseUtil.getResponse(query.response(), 403).end();
            }
        };
    }

    public Handler<RoutingContext> postUserViews(Vertx vertx) {
        return query -> {
            String user = Authorized.getUser(query.request().headers());
            if (user != null) {
                JsonObject object = new JsonObject();
                // Views are written under "login" while getUserViews reads under "user". The body
                // must be a JSON array, nested under "data".
                object.put("login", user);
                object.put("data", query.getBodyAsJsonArray());

                RabbitmqUtil.sendRPC(query.request().absoluteURI(), user, query.request().headers(),
                        UserRouting.USER_VIEW_UPDATE(), object.encode(),
                        (routingKey, body) -> ResponseUtil.defaultConsumer(routingKey, body, query));
            } else {
                ResponseUtil.getResponse(query.response(), 403).end();
            }
        };
    }

    public Handler<RoutingContext> getGenericViews(Vertx vertx) {
        return query -> {
            String user = Authorized.getUser(query.request().headers());
            if (user != null) {
                JsonObject object = new JsonObject();
                // Same "user" payload as getUserViews, sent on the generic-views routing key.
                object.put("user", user);

                RabbitmqUtil.sendRPC(query.request().absoluteURI(), user, query.request().headers(),
                        UserRouting.USER_VIEW_GENERIC_READ(), object.encode(),
                        (routingKey, body) -> ResponseUtil.getStatusResponse(query.response(), body));
            } else {
                ResponseUtil.getResponse(query.response(), 403).end();
            }
        };
    }

    public Handler<RoutingContext> postGenericViews(Vertx vertx) {
        return query -> {
            String user = Authorized.getUser(query.request().headers());
            if (user != null) {
                JsonObject object = new JsonObject();
                // The payload holds only the array under "data", and the caller travels as
                // sendRPC's user argument.
                object.put("data", query.getBodyAsJsonArray());

                RabbitmqUtil.sendRPC(query.request().absoluteURI(), user, query.request().headers(),
                        UserRouting.USER_VIEW_GENERIC_UPDATE(), object.encode(),
                        (routingKey, body) -> ResponseUtil.defaultConsumer(routingKey, body, query));
            } else {
                ResponseUtil.getResponse(query.response(), 403).end();
            }
        };
    }

    public Handler<RoutingContext> userHasStationRights(Vertx vertx) {
        return query -> {
            String user = Authorized.getUser(query.request().headers());
            if (user != null) {
                JsonObject object = new JsonObject();
                object.put("user", user);
                // stationType and code come from the path as text, and "null" is sent when either
                // one is absent.
                object.put("stationType", String.valueOf(query.request().getParam("stationType")));
                object.put("code", String.valueOf(query.request().getParam("code")));
                // The module is read by a second lookup on the same headers. For example, caller
                // "a" checking code "X" for type "T" sends
                // {"user":"a","stationType":"T","code":"X","module":...}.
                object.put("module", Authorized.getModule(query.request().headers()));

                RabbitmqUtil.sendRPC(query.request().absoluteURI(), user, query.request().headers(),
                        UserRouting.USER_SITE_HAS_RIGHTS(), object.encode(),
                        (routingKey, body) -> ResponseUtil.defaultConsumer(routingKey, body, query));
            } else {
                ResponseUtil.getResponse(query.response(), 403).end();
            }
        };
    }
}
