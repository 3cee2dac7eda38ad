/*
 * Exposes the gateway's hydrological-station HTTP endpoints by turning each Vert.x request into a
 * RabbitMQ RPC call and relaying the reply. Each factory method returns a RoutingContext handler,
 * and most of them first resolve the caller with Authorized.getUser from the request headers and
 * answer 403 when it is null. ping and the two methods that delegate to GenericHandler skip that
 * check. Otherwise the handler builds a JSON payload from path or query parameters and the request
 * body, adding user, module or similar fields where a call needs them. It then calls
 * RabbitmqUtil.sendRPC with the request URI, the user, the headers and a routing key from
 * HydrologicalRouting or MaterielRouting, and its callback writes the reply body to the same
 * response, mostly through ResponseUtil.getStatusResponse. The only shared state is the single
 * instance created lazily by getInstance.
 */
package fr.belrabex.apigateway.hydrologicalStation.handler;

import fr.belrabex.apigateway.GenericHandler;
import fr.belrabex.apigateway.ResponseUtil;
import fr.belrabex.apigateway.rabbitmq.RabbitmqUtil;
import fr.belrabex.apigateway.security.Authorized;
import fr.belrabex.rabbitmq.api.constant.HydrologicalRouting;
import fr.belrabex.rabbitmq.api.constant.MaterielRouting;

import io.vertx.core.Handler;
import io.vertx.core.Vertx;
import io.vertx.core.json.Json;
import io.vertx.core.json.JsonArray;
import io.vertx.core.json.JsonObject;
import io.vertx.ext.web.RoutingContext;

import java.util.Arrays;

public class HydrologicalStationHandler {
	/**
	 * Shared instance handed out by getInstance. It stays null until the first getInstance call
	 * creates it, and later calls return that same object.
	 */
	private static HydrologicalStationHandler instance;

	/**
	 * Ping to test service
	 *
	 * @param vertx
	 *            Vertx
	 * @return http status
	 */
	public Handler<RoutingContext> ping(Vertx vertx) {
		// Skips the header check: the RPC goes out under the fixed user name ping-user with an
		// empty string as payload. Its reply is relayed through getStatusResponse, so the response
		// reflects whatever the hydrological service sends back.
		return r -> RabbitmqUtil.sendRPC(r.request().absoluteURI(),
				"ping-user", r.request().headers(),
				HydrologicalRouting.HYDROLOGICAL_PING(), "",
				(routingKey, body) -> ResponseUtil.getStatusResponse(r.response(), body));
	}

	public Handler<RoutingContext> getHydrometryDataTypes(Vertx vertx) {
		return r -> {
			// Authorized.getUser derives the caller from the request headers. A null result sends
			// the request to the 403 branch, and no message reaches the queue.
			String user = Authorized.getUser(r.request().headers());

			if(user != null){
				// The data-type listing takes no filter, so the payload is an empty JSON object.
				// The caller still reaches the service as the sendRPC user argument and through
				// the forwarded headers.
				JsonObject json = new JsonObject();

				RabbitmqUtil.sendRPC(r.request().absoluteURI(), user, r.request().headers(),
						HydrologicalRouting.HYDROLOGICAL_STATION_DATA_TYPES_ALL_READ(), json.encode(),
						(routingKey, body) -> ResponseUtil.getStatusResponse(r.response(), body));
			}
			else{
				// Ends the response with status 403 and no body. Nothing is published, so only
				// callers identified from the headers ever produce RPC traffic.
				ResponseUtil.getResponse(r.response(), 403).end();
			}
		};
	}

	public Handler<RoutingContext> getAll(Vertx vertx) {
		return r -> {
			String user = Authorized.getUser(r.request().headers());

			if(user != null) {
				JsonObject object = new JsonObject();
				// The base payload names the caller and the module that Authorized.getModule reads
				// from the same headers. The service receives these fields on every listing, with
				// or without query parameters.
				object.put("user", user);
				object.put("module", Authorized.getModule(r.request().headers()));

				JsonObject queryParams = new JsonObject();
				// Records whether any optional parameter was seen, so queryParams is attached only
				// when it has content. A bare request sends just user and module.
				boolean hasQueryParams = false;

				if(r.request().getParam("limit") != null){
					// limit must be an integer string: limit=20 is forwarded as the number 20. A
					// non-numeric value makes Integer.valueOf throw NumberFormatException before
					// the RPC is sent.
					queryParams.put("limit", Integer.valueOf(r.request().getParam("limit")));
					hasQueryParams = true;
				}

				if(r.request().getParam("search") != null){
					// The null check above guarantees a string here, so String.valueOf returns the
					// search text unchanged.
					queryParams.put("search", String.valueOf(r.request().getParam("search")));
					hasQueryParams = true;
				}

				if(r.request().getParam("position") != null){
					// position is read as two comma-separated integers, and the string is split
					// once for each coordinate. For example, position=3,7 gives positionX 3 and
					// positionY 7. A value without a comma fails on index 1, and non-integer parts
					// fail in Integer.valueOf, both before any RPC.
					queryParams.put("positionX", Integer.valueOf(r.request().getParam("position").split(",")[0]));
					queryParams.put("positionY", Integer.valueOf(r.request().getParam("position").split(",")[1]));
					hasQueryParams = true;
				}

				if(hasQueryParams){
					// Query parameters stay nested under queryParams rather than merged at the top
					// level, so they cannot overwrite user or module.
					object.put("queryParams", queryParams);
				}

				// The encoded payload goes to the station-listing routing key, and the reply is
				// written through getStatusResponse on this request's response.
				RabbitmqUtil.sendRPC(r.request().absoluteURI(), user, r.request().headers(),
						HydrologicalRouting.HYDROLOGICAL_STATION_ALL_READ(), object.encode(),
						(routingKey, body) -> ResponseUtil.getStatusResponse(r.response(), body));
			}else {
				ResponseUtil.getResponse(r.response(), 403).end();
			}
		};
	}

	/**
	 * Uses the same user-and-module payload as getAll but reads no query parameters, and sends it
	 * to the geo-output routing key instead.
	 */
	public Handler<RoutingContext> getAllWithGeoOutput(Vertx vertx) {
		return r -> {
			String user = Authorized.getUser(r.request().headers());

			if(user != null) {
				JsonObject object = new JsonObject();
				object.put("user", user);
				object.put("module", Authorized.getModule(r.request().headers()));

				RabbitmqUtil.sendRPC(r.request().absoluteURI(), user, r.request().headers(),
						HydrologicalRouting.HYDROLOGICAL_STATION_GEO_OUTPUT(), object.encode(),
						(routingKey, body) -> ResponseUtil.getStatusResponse(r.response(), body));
			}else {
				ResponseUtil.getResponse(r.response(), 403).end();
			}
		};
	}

	public Handler<RoutingContext> getAllByIds(Vertx vertx) {
		return r -> {
			String user = Authorized.getUser(r.request().headers());
			if(user != null) {
				// The request body must be a JSON object. Putting user and module into it replaces
				// any fields of those names sent by the client before the object goes to the
				// by-ids read.
				JsonObject json = r.getBodyAsJson();
				json.put("user", user);
				json.put("module", Authorized.getModule(r.request().headers()));

				RabbitmqUtil.sendRPC(r.request().absoluteURI(), user, r.request().headers(),
						HydrologicalRouting.HYDROLOGICAL_STATION_BY_IDS_READ(), json.encode(), (routingKey, body) -> {
							ResponseUtil.getStatusResponse(r.response(), body);
						});
			}else {
				ResponseUtil.getResponse(r.response(), 403).end();
			}
		};
	}

	public Handler<RoutingContext> getMaterielsByHydrologicalStation(Vertx vertx) {
		return r -> {
			String user = Authorized.getUser(r.request().headers());
			if(user != null) {
				// Shaped like getAllByIds but adds only user, not module. It uses a routing key
				// from MaterielRouting, so the reply comes from the materiel side rather than the
				// hydrological one.
				JsonObject json = r.getBodyAsJson();
				json.put("user", user);

				RabbitmqUtil.sendRPC(r.request().absoluteURI(), user, r.request().headers(),
						MaterielRouting.MATERIEL_BY_HYDROLOGICALS_READ(), json.encode(), (routingKey, body) -> {
							ResponseUtil.getStatusResponse(r.response(), body);
						});
			}else {
				ResponseUtil.getResponse(r.response(), 403).end();
			}
		};
	}

	public Handler<RoutingContext> get(Vertx vertx) {
		return r -> {
			String user = Authorized.getUser(r.request().headers());

			if(user != null) {
				JsonObject object = new JsonObject();
				// The code path parameter is parsed with Integer.parseInt and sent as codestation,
				// so code=42 becomes 42. A missing or non-numeric code throws
				// NumberFormatException before the RPC.
				object.put("codestation", Integer.parseInt(r.request().getParam("code")));
				object.put("user", user);
				// This handler stores the module value under the key platform, whereas the listing
				// handlers use module.
				object.put("platform", Authorized.getModule(r.request().headers()));

				// The reply body is written directly with getResponse(...).end(body) instead of
				// going through getStatusResponse like most handlers here.
				RabbitmqUtil.sendRPC(r.request().absoluteURI(), user, r.request().headers(),
						HydrologicalRouting.HYDROLOGICAL_STATION_READ(), object.encode(),
						(routingKey, body) -> ResponseUtil.getResponse(r.response()).end(body));
			}else {
				ResponseUtil.getResponse(r.response(), 403).end();
			}
		};
	}

	public Handler<RoutingContext> create(Vertx vertx) {
		return r -> {
			String user = Authorized.getUser(r.request().headers());
			if(user != null) {
				// create forwards the client body and sets updateLogin to the caller, replacing
				// any client-supplied value. The acting user therefore appears under updateLogin
				// rather than user.
				JsonObject object = r.getBodyAsJson();
				object.put("updateLogin", user);

				RabbitmqUtil.sendRPC(r.request().absoluteURI(), user, r.request().headers(),
						HydrologicalRouting.HYDROLOGICAL_STATION_CREATE(), object.encode(),
						(routingKey, body) -> ResponseUtil.getStatusResponse(r.response(), body));
			}else {
				// Forbidden answers in the write handlers carry a body, unlike the read handlers.
				// Json.encode applied to a String produces a quoted JSON string literal, not a
				// JSON object.
				ResponseUtil.getResponse(r.response(), 403).end(Json.encode(new JsonObject().put(
						"", "").toString()));
			}
		};
	}

	public Handler<RoutingContext> update(Vertx vertx) {
		return r -> {
			String user = Authorized.getUser(r.request().headers());
			if(user != null) {
				// update builds the same payload as create and differs only in routing key. The
				// station to change is identified by the body alone, since no path parameter is
				// read.
				JsonObject object = r.getBodyAsJson();
				object.put("updateLogin", user);

				RabbitmqUtil.sendRPC(r.request().absoluteURI(), user, r.request().headers(),
						HydrologicalRouting.HYDROLOGICAL_STATION_UPDATE(), object.encode(),
						(routingKey, body) -> ResponseUtil.getStatusResponse(r.response(), body));
			}else {
				ResponseUtil.getResponse(r.response(), 403).end(Json.encode(new JsonObject().put(
						"", "").toString()));
			}
		};
	}

	public Handler<RoutingContext> updateLinks(Vertx vertx) {
		return r -> {
			String user = Authorized.getUser(r.request().headers());
			if(user != null) {
				JsonObject object = new JsonObject();
				// The whole body is wrapped under links instead of merged, so client fields cannot
				// collide with the user key added next.
				object.put("links", r.getBodyAsJson());
				object.put("user", user);

				RabbitmqUtil.sendRPC(r.request().absoluteURI(), user, r.request().headers(),
						HydrologicalRouting.HYDROLOGICAL_STATION_LINKS_UPDATE(), object.encode(),
						(routingKey, body) -> ResponseUtil.getStatusResponse(r.response(), body));
			}else {
				ResponseUtil.getResponse(r.response(), 403).end(Json.encode(new JsonObject().put(
						"", "").toString()));
			}
		};
	}

	public Handler<RoutingContext> delete(Vertx vertx) {
		return r -> {
			String user = Authorized.getUser(r.request().headers());
			if(user != null) {
				// delete forwards the body untouched, adding neither user nor updateLogin. The
				// caller reaches the service only as the sendRPC user argument and in the headers.
				JsonObject object = r.getBodyAsJson();

				RabbitmqUtil.sendRPC(r.request().absoluteURI(), user, r.request().headers(),
						HydrologicalRouting.HYDROLOGICAL_STATION_DELETE(), object.encode(),
						(routingKey, body) -> ResponseUtil.getStatusResponse(r.response(), body));
			}else {
				ResponseUtil.getResponse(r.response(), 403).end(Json.encode(new JsonObject().put(
						"", "").toString()));
			}
		};
	}

	public Handler<RoutingContext> getObservationsByStation(Vertx vertx) {
		return r -> {
			String user = Authorized.getUser(r.request().headers());
			if(user != null) {
				JsonObject object = new JsonObject();
				// id is parsed with Double.valueOf, so id=12 is encoded as 12.0 in the payload. A
				// missing id throws NullPointerException and a non-numeric one throws
				// NumberFormatException, both before any RPC.
				object.put("id", Double.valueOf(r.request().getParam("id")));

				RabbitmqUtil.sendRPC(r.request().absoluteURI(), user, r.request().headers(),
						HydrologicalRouting.HYDROLOGICAL_STATION_OBSERVATIONS_READ(), object.encode(),
						(routingKey, body) -> ResponseUtil.getStatusResponse(r.response(), body));
			}else {
				ResponseUtil.getResponse(r.response(), 403).end();
			}
		};
	}

	public Handler<RoutingContext> getTideGaugesDataByStation(Vertx vertx) {
		return r -> {
			String user = Authorized.getUser(r.request().headers());
			if(user != null) {
				// The tide-gauge query is whatever JSON object the client posts, and no user field
				// is added to it.
				JsonObject object = r.getBodyAsJson();

				RabbitmqUtil.sendRPC(r.request().absoluteURI(), user, r.request().headers(),
						HydrologicalRouting.HYDROLOGICAL_STATION_TIDEGAUGE_READ(), object.encode(),
						(routingKey, body) -> ResponseUtil.getStatusResponse(r.response(), body));
			}else {
				ResponseUtil.getResponse(r.response(), 403).end();
			}
		};
	}

	public Handler<RoutingContext> getAllLastObservations(Vertx vertx) {
		return r -> {
			String user = Authorized.getUser(r.request().headers());
			if(user != null) {
				JsonObject object = new JsonObject();
				// The last-observations listing sends only the caller's name, with no station
				// filter from the path or body.
				object.put("user", user);

				RabbitmqUtil.sendRPC(r.request().absoluteURI(), user, r.request().headers(),
						HydrologicalRouting.HYDROLOGICAL_STATION_LAST_OBSERVATIONS_ALL_READ(), object.encode(),
						(routingKey, body) -> ResponseUtil.getStatusResponse(r.response(), body));
			}else {
				ResponseUtil.getResponse(r.response(), 403).end();
			}
		};
	}

	public Handler<RoutingContext> createObservation(Vertx vertx) {
		return r -> {
			String user = Authorized.getUser(r.request().headers());
			if(user != null) {
				JsonObject object = new JsonObject();
				// createObservation nests the posted object under observation and adds user beside
				// it. The reply is written with end(body) rather than getStatusResponse.
				object.put("observation", r.getBodyAsJson());
				object.put("user", user);

				RabbitmqUtil.sendRPC(r.request().absoluteURI(), user, r.request().headers(),
						HydrologicalRouting.HYDROLOGICAL_STATION_OBSERVATION_CREATE(), object.encode(),
						(routingKey, body) -> ResponseUtil.getResponse(r.response()).end(body));
			}else {
				ResponseUtil.getResponse(r.response(), 403).end(Json.encode(new JsonObject().put(
						"", "").toString()));
			}
		};
	}

	public Handler<RoutingContext> updateObservation(Vertx vertx) {
		return r -> {
			String user = Authorized.getUser(r.request().headers());
			if(user != null) {
				JsonObject object = new JsonObject();
				// Unlike createObservation, the update payload carries only observation and no
				// user field. The reply is again written directly with end(body).
				object.put("observation", r.getBodyAsJson());

				RabbitmqUtil.sendRPC(r.request().absoluteURI(), user, r.request().headers(),
						HydrologicalRouting.HYDROLOGICAL_STATION_OBSERVATION_UPDATE(), object.encode(),
						(routingKey, body) -> ResponseUtil.getResponse(r.response()).end(body));
			}else {
				ResponseUtil.getResponse(r.response(), 403).end(Json.encode(new JsonObject().put(
						"", "").toString()));
			}
		};
	}

	public Handler<RoutingContext> deleteObservation(Vertx vertx) {
		return r -> {
			String user = Authorized.getUser(r.request().headers());
			if(user != null) {
				JsonObject object = new JsonObject();
				// Same wrapping as updateObservation, sent to the observation-delete routing key.
				object.put("observation", r.getBodyAsJson());

				RabbitmqUtil.sendRPC(r.request().absoluteURI(), user, r.request().headers(),
						HydrologicalRouting.HYDROLOGICAL_STATION_OBSERVATION_DELETE(), object.encode(),
						(routingKey, body) -> ResponseUtil.getResponse(r.response()).end(body));
			}else {
				ResponseUtil.getResponse(r.response(), 403).end(Json.encode(new JsonObject().put(
						"", "").toString()));
			}
		};
	}

	public Handler<RoutingContext> getObservatoryFollow(Vertx vertx) {
		return r -> {
			String user = Authorized.getUser(r.request().headers());
			if(user != null) {
				// The follow request merges user and module into the client body, overwriting
				// fields of the same names, before sending it.
				JsonObject object = r.getBodyAsJson();
				object.put("user", user);
				object.put("module", Authorized.getModule(r.request().headers()));

				RabbitmqUtil.sendRPC(r.request().absoluteURI(), user, r.request().headers(),
						HydrologicalRouting.HYDROLOGICAL_OBSERVATORY_FOLLOW(), object.encode(),
						(routingKey, body) -> ResponseUtil.getStatusResponse(r.response(), body));
			}else {
				ResponseUtil.getResponse(r.response(), 403).end();
			}
		};
	}

	public Handler<RoutingContext> updateContact(Vertx vertx) {
		// Hands the whole request to GenericHandler.sendBodyWithKeys together with the
		// contact-update routing key, two empty lists and a list holding id. No getUser check
		// appears in this method, so the 403 path, if any, lives in that helper.
		return r -> GenericHandler.sendBodyWithKeys(vertx, r,
				HydrologicalRouting.HYDROLOGICAL_STATION_CONTACT_UPDATE(), Arrays.asList(new String[0]),
				Arrays.asList(new String[0]), Arrays.asList("id"));
	}

	public Handler<RoutingContext> updateLocalisation(Vertx vertx) {
		// Identical delegation to GenericHandler.sendBodyWithKeys, differing only in the
		// localisation-update routing key.
		return r -> GenericHandler.sendBodyWithKeys(vertx, r,
				HydrologicalRouting.HYDROLOGICAL_STATION_LOCALISATION_UPDATE(), Arrays.asList(new String[0]),
				Arrays.asList(new String[0]), Arrays.asList("id"));
	}

	public Handler<RoutingContext> getHydrologicalThresholds(Vertx vertx) {
		return r -> {
			String user = Authorized.getUser(r.request().headers());
			if (user != null) {
				// The thresholds listing needs no parameters, so an empty string is sent as
				// payload, as in ping.
				RabbitmqUtil.sendRPC(r.request().absoluteURI(), user, r.request().headers(),
						HydrologicalRouting.HYDROLOGICAL_STATION_THRESHOLD_ALL_READ(), "",
						(routingKey, body) -> ResponseUtil.getStatusResponse(r.response(), body));

			}else {
				ResponseUtil.getResponse(r.response(), 403).end();
			}
		};
	}

	public Handler<RoutingContext> getHydrologicalThreshold(Vertx vertx) {
		return r -> {
			String user = Authorized.getUser(r.request().headers());
			if(user != null) {
				JsonObject object = new JsonObject();
				// The threshold read takes id from the path as a Double, so id=5 is sent as 5.0,
				// and adds the caller as user.
				object.put("id", Double.valueOf(r.request().getParam("id")));
				object.put("user",user);

				RabbitmqUtil.sendRPC(r.request().absoluteURI(), user, r.request().headers(),
						HydrologicalRouting.HYDROLOGICAL_STATION_THRESHOLD_READ(), object.encode(),
						(routingKey, body) -> ResponseUtil.getStatusResponse(r.response(), body));
			}else {
				ResponseUtil.getResponse(r.response(), 403).end();
			}
		};
	}

	public Handler<RoutingContext> updateHydrologicalThresholds(Vertx vertx) {
		return r -> {
			String user = Authorized.getUser(r.request().headers());
			if(user != null) {
				JsonObject object = new JsonObject();
				object.put("id", Double.valueOf(r.request().getParam("id")));
				// The body must be a JSON array of thresholds, nested under thresholds next to the
				// station id. No user field is added.
				object.put("thresholds", r.getBodyAsJsonArray());

				RabbitmqUtil.sendRPC(r.request().absoluteURI(), user, r.request().headers(),
						HydrologicalRouting.HYDROLOGICAL_STATION_THRESHOLD_UPDATE(), object.encode(),
						(routingKey, body) -> ResponseUtil.getStatusResponse(r.response(), body));
			}else {
				ResponseUtil.getResponse(r.response(), 403).end();
			}
		};
	}

	public Handler<RoutingContext> updateDataTypeHydrologicalThresholds(Vertx vertx) {
		return r -> {
			String user = Authorized.getUser(r.request().headers());
			if(user != null) {
				JsonObject object = new JsonObject();
				object.put("id", Double.valueOf(r.request().getParam("id")));
				// dataType is parsed like id with Double.valueOf, so dataType=3 becomes 3.0. A
				// missing dataType throws NullPointerException before the RPC.
				object.put("dataType", Double.valueOf(r.request().getParam("dataType")));
				object.put("thresholds", r.getBodyAsJsonArray());

				RabbitmqUtil.sendRPC(r.request().absoluteURI(), user, r.request().headers(),
						HydrologicalRouting.HYDROLOGICAL_STATION_THRESHOLD_DATATYPE_UPDATE(), object.encode(),
						(routingKey, body) -> ResponseUtil.getStatusResponse(r.response(), body));
			}else {
				ResponseUtil.getResponse(r.response(), 403).end();
			}
		};
	}

	public Handler<RoutingContext> getHydrometerChartOptions(Vertx vertx){
		return r -> {
			String user = Authorized.getUser(r.request().headers());
			if (user != null){
				JsonObject object =  new JsonObject();
				// Here id is parsed with Integer.valueOf rather than Double.valueOf, so id=12 is
				// sent as 12. A decimal such as 12.5 throws NumberFormatException.
				object.put("id", Integer.valueOf(r.request().getParam("id")));
				object.put("user", user);

				RabbitmqUtil.sendRPC(r.request().absoluteURI(), user, r.request().headers(),
						HydrologicalRouting.HYDROLOGICAL_OPTIONS_READ(), object.encode(),
						(routingKey, body) -> ResponseUtil.getStatusResponse(r.response(), body));
			}
			else {
				ResponseUtil.getResponse(r.response(), 403).end();
			}
		};
	}

	public Handler<RoutingContext> updateHydrometerChartOptions(Vertx vertx){
		return r -> {
			String user = Authorized.getUser(r.request().headers());
			if (user != null){
				JsonObject object =  new JsonObject();
				object.put("id", Integer.valueOf(r.request().getParam("id")));
				// The chart options must be posted as a JSON array, which is nested under options.
				// The caller is not added to the payload.
				object.put("options", r.getBodyAsJsonArray());

				RabbitmqUtil.sendRPC(r.request().absoluteURI(), user, r.request().headers(),
						HydrologicalRouting.HYDROLOGICAL_OPTIONS_UPDATE(), object.encode(),
						(routingKey, body) -> ResponseUtil.getStatusResponse(r.response(), body));
			}
			else {
				ResponseUtil.getResponse(r.response(), 403).end();
			}
		};
	}

	public Handler<RoutingContext> getAllContributorLinks(Vertx vertx){
		return r -> {
			String user = Authorized.getUser(r.request().headers());
			if (user != null){
				JsonObject object =  new JsonObject();
				// The contributor-link listing sends only the caller's name.
				object.put("user", user);

				RabbitmqUtil.sendRPC(r.request().absoluteURI(), user, r.request().headers(),
						HydrologicalRouting.HYDROLOGICAL_CONTRIBUTOR_ALL_READ(), object.encode(),
						(routingKey, body) -> ResponseUtil.getStatusResponse(r.response(), body));
			}
			else {
				ResponseUtil.getResponse(r.response(), 403).end();
			}
		};
	}

	public Handler<RoutingContext> getChronicMeasures(Vertx vertx){
		return r -> {
			String user = Authorized.getUser(r.request().headers());
			if (user != null){
				JsonObject json = r.getBodyAsJson();
				// The chronic-measure query is the posted object plus user, replacing any client
				// user field.
				json.put("user", user);

				RabbitmqUtil.sendRPC(r.request().absoluteURI(), user, r.request().headers(),
						HydrologicalRouting.HYDROLOGICAL_CHRONIC_MEASURES(), json.encode(),
						(routingKey, body) -> ResponseUtil.getStatusResponse(r.response(), body));
			}
			else {
				ResponseUtil.getResponse(r.response(), 403).end();
			}
		};
	}

	public Handler<RoutingContext> getChronicsMeasures(Vertx vertx){
		return r -> {
			String user = Authorized.getUser(r.request().headers());
			if (user != null){
				JsonObject json = r.getBodyAsJson();
				// Same shape as getChronicMeasures, sent to the routing key that serves several
				// stations.
				json.put("user", user);

				RabbitmqUtil.sendRPC(r.request().absoluteURI(), user, r.request().headers(),
						HydrologicalRouting.HYDROLOGICAL_STATIONS_CHRONIC_MEASURES(), json.encode(),
						(routingKey, body) -> ResponseUtil.getStatusResponse(r.response(), body));
			}
			else {
				ResponseUtil.getResponse(r.response(), 403).end();
			}
		};
	}

	public Handler<RoutingContext> getChronicBookmarkStats(Vertx vertx){
		return r -> {
			String user = Authorized.getUser(r.request().headers());
			if (user != null){
				JsonObject json = r.getBodyAsJson();
				// The bookmark statistics query is the client body with user merged in.
				json.put("user", user);

				RabbitmqUtil.sendRPC(r.request().absoluteURI(), user, r.request().headers(),
						HydrologicalRouting.HYDROLOGICAL_BOOKMARK_STATS(), json.encode(),
						(routingKey, body) -> ResponseUtil.getStatusResponse(r.response(), body));
			}
			else {
				ResponseUtil.getResponse(r.response(), 403).end();
			}
		};
	}

    public Handler<RoutingContext> getChronicStats(Vertx vertx){
        return r -> {
            String user = Authorized.getUser(r.request().headers());
            if (user != null){
                JsonObject json = r.getBodyAsJson();
                // The chronic statistics query follows the same body-plus-user pattern under its
                // own routing key.
                json.put("user", user);

                RabbitmqUtil.sendRPC(r.request().absoluteURI(), user, r.request().headers(),
                        HydrologicalRouting.HYDROLOGICAL_CHRONIC_STATS(), json.encode(),
                        (routingKey, body) -> ResponseUtil.getStatusResponse(r.response(), body));
            }
            else {
                ResponseUtil.getResponse(r.response(), 403).end();
            }
        };
    }

    public Handler<RoutingContext> lastMeasure(Vertx vertx){
        return r -> {
            String user = Authorized.getUser(r.request().headers());
            if (user != null){
                JsonObject json = r.getBodyAsJson();
                // The last-measures query is the client body with the caller added as user.
                json.put("user", user);

                RabbitmqUtil.sendRPC(r.request().absoluteURI(), user, r.request().headers(),
                        HydrologicalRouting.HYDROLOGICAL_CHRONIC_LAST_MEASURES(), json.encode(),
                        (routingKey, body) -> ResponseUtil.getStatusResponse(r.response(), body));
            }
            else {
                ResponseUtil.getResponse(r.response(), 403).end();
            }
        };
    }

    public Handler<RoutingContext> getSituationLastMeasure(Vertx vertx){
        return r -> {
            String user = Authorized.getUser(r.request().headers());
            if (user != null){
                JsonObject json = r.getBodyAsJson();
                // The situation last-measures query also merges user into the posted object.
                json.put("user", user);

                RabbitmqUtil.sendRPC(r.request().absoluteURI(), user, r.request().headers(),
                        HydrologicalRouting.HYDROLOGICAL_SITUATION_LAST_MEASURES(), json.encode(),
                        (routingKey, body) -> ResponseUtil.getStatusResponse(r.response(), body));
            }
            else {
                ResponseUtil.getResponse(r.response(), 403).end();
            }
        };
    }

    public Handler<RoutingContext> getModels(Vertx vertx){
        return r -> {
            String user = Authorized.getUser(r.request().headers());
            if (user != null){
                JsonObject object =  new JsonObject();
                object.put("user", user);
                // The station id comes from the path as an Integer and is sent next to user to
                // read that station's models.
                object.put("id", Integer.valueOf(r.request().getParam("id")));

                RabbitmqUtil.sendRPC(r.request().absoluteURI(), user, r.request().headers(),
                        HydrologicalRouting.HYDRO_MODEL_READ(), object.encode(),
                        (routingKey, body) -> ResponseUtil.getStatusResponse(r.response(), body));
            }
            else {
                ResponseUtil.getResponse(r.response(), 403).end();
            }
        };
    }

    public Handler<RoutingContext> setModels(Vertx vertx){
        return r -> {
            String user = Authorized.getUser(r.request().headers());
            if (user != null){
                JsonObject object =  new JsonObject();
                // The models must be posted as a JSON array, which is stored under models. The
                // station id from the path and user are added alongside it.
                object.put("models", r.getBodyAsJsonArray());
                object.put("id", Integer.valueOf(r.request().getParam("id")));
                object.put("user", user);

                RabbitmqUtil.sendRPC(r.request().absoluteURI(), user, r.request().headers(),
                        HydrologicalRouting.HYDRO_MODEL_SET(), object.encode(),
                        (routingKey, body) -> ResponseUtil.getStatusResponse(r.response(), body));
            }
            else {
                ResponseUtil.getResponse(r.response(), 403).end();
            }
        };
    }

    public Handler<RoutingContext> updateModel(Vertx vertx){
        return r -> {
            String user = Authorized.getUser(r.request().headers());
            if (user != null){
                JsonObject object =  new JsonObject();
                // The posted model stays nested under model, and the path id is renamed stationId.
                // A missing or non-numeric id throws NumberFormatException before the RPC.
                object.put("model", r.getBodyAsJson());
                object.put("stationId", Integer.valueOf(r.request().getParam("id")));
                object.put("user", user);

                RabbitmqUtil.sendRPC(r.request().absoluteURI(), user, r.request().headers(),
                        HydrologicalRouting.HYDRO_MODEL_UPDATE(), object.encode(),
                        (routingKey, body) -> ResponseUtil.getStatusResponse(r.response(), body));
            }
            else {
                ResponseUtil.getResponse(r.response(), 403).end();
            }
        };
    }

    public Handler<RoutingContext> createModel(Vertx vertx){
        return r -> {
            String user = Authorized.getUser(r.request().headers());
            if (user != null){
                JsonObject object =  new JsonObject();
                // Builds the same model/stationId/user payload as updateModel and sends it to the
                // insert routing key.
                object.put("model", r.getBodyAsJson());
                object.put("stationId", Integer.valueOf(r.request().getParam("id")));
                object.put("user", user);

                RabbitmqUtil.sendRPC(r.request().absoluteURI(), user, r.request().headers(),
                        HydrologicalRouting.HYDRO_MODEL_INSERT(), object.encode(),
                        (routingKey, body) -> ResponseUtil.getStatusResponse(r.response(), body));
            }
            else {
                ResponseUtil.getResponse(r.response(), 403).end();
            }
        };
    }

    public Handler<RoutingContext> deleteModel(Vertx vertx){
        return r -> {
            String user = Authorized.getUser(r.request().headers());
            if (user != null){
                JsonObject object =  new JsonObject();
                // Deletion also needs a posted model object, which is wrapped exactly as in
                // updateModel and createModel.
                object.put("model", r.getBodyAsJson());
                object.put("stationId", Integer.valueOf(r.request().getParam("id")));
                object.put("user", user);

                RabbitmqUtil.sendRPC(r.request().absoluteURI(), user, r.request().headers(),
                        HydrologicalRouting.HYDRO_MODEL_DELETE(), object.encode(),
                        (routingKey, body) -> ResponseUtil.getStatusResponse(r.response(), body));
            }
            else {
                ResponseUtil.getResponse(r.response(), 403).end();
            }
        };
    }

    public Handler<RoutingContext> getModelResultDates(Vertx vertx){
        return r -> {
            String user = Authorized.getUser(r.request().headers());
            if (user != null){
                JsonObject object = r.getBodyAsJson();
                // The path id is merged into the client body under hydroId, the only handler here
                // that uses that key, and user is added after it.
                object.put("hydroId", Integer.valueOf(r.request().getParam("id")));
                object.put("user", user);

                RabbitmqUtil.sendRPC(r.request().absoluteURI(), user, r.request().headers(),
                        HydrologicalRouting.HYDRO_MODEL_RESULTS_DATES(), object.encode(),
                        (routingKey, body) -> ResponseUtil.getStatusResponse(r.response(), body));
            }
            else {
                ResponseUtil.getResponse(r.response(), 403).end();
            }
        };
    }

    public Handler<RoutingContext> getPredStats(Vertx vertx){
        return r -> {
            String user = Authorized.getUser(r.request().headers());
            if (user != null){
                JsonObject object =  new JsonObject();
                // The prediction statistics request sends the path id as an Integer plus the
                // caller.
                object.put("id", Integer.valueOf(r.request().getParam("id")));
                object.put("user", user);

                RabbitmqUtil.sendRPC(r.request().absoluteURI(), user, r.request().headers(),
                        HydrologicalRouting.HYDRO_PRED_STATS_READ(), object.encode(),
                        (routingKey, body) -> ResponseUtil.getStatusResponse(r.response(), body));
            }
            else {
                ResponseUtil.getResponse(r.response(), 403).end();
            }
        };
    }

    public Handler<RoutingContext> getPredMeasuresWithHorizon(Vertx vertx){
        return r -> {
            String user = Authorized.getUser(r.request().headers());
            if (user != null){
                // The posted object is forwarded unchanged, with no user or path values added.
                JsonObject object =  r.getBodyAsJson();

                RabbitmqUtil.sendRPC(r.request().absoluteURI(), user, r.request().headers(),
                        HydrologicalRouting.HYDRO_PRED_MEASURES_WITHHORIZON_READ(), object.encode(),
                        (routingKey, body) -> ResponseUtil.getStatusResponse(r.response(), body));
            }
            else {
                ResponseUtil.getResponse(r.response(), 403).end();
            }
        };
    }

    public Handler<RoutingContext> launchModel(Vertx vertx){
        return r -> {
            String user = Authorized.getUser(r.request().headers());
            if (user != null){
                JsonObject object =  new JsonObject();
                // Launching a model uses the same model/stationId/user payload as the model
                // create, update and delete handlers.
                object.put("model", r.getBodyAsJson());
                object.put("stationId", Integer.valueOf(r.request().getParam("id")));
                object.put("user", user);

                RabbitmqUtil.sendRPC(r.request().absoluteURI(), user, r.request().headers(),
                        HydrologicalRouting.HYDRO_MODEL_LAUNCH(), object.encode(),
                        (routingKey, body) -> ResponseUtil.getStatusResponse(r.response(), body));
            }
            else {
                ResponseUtil.getResponse(r.response(), 403).end();
            }
        };
    }

    public Handler<RoutingContext> getModelMeasures(Vertx vertx){
        return r -> {
            String user = Authorized.getUser(r.request().headers());
            if (user != null){
                // The model-measure query is forwarded exactly as posted.
                JsonObject object =  r.getBodyAsJson();

                RabbitmqUtil.sendRPC(r.request().absoluteURI(), user, r.request().headers(),
                        HydrologicalRouting.HYDRO_MODEL_MEASURES_READ(), object.encode(),
                        (routingKey, body) -> ResponseUtil.getStatusResponse(r.response(), body));
            }
            else {
                ResponseUtil.getResponse(r.response(), 403).end();
            }
        };
    }

    public Handler<RoutingContext> addOrUpdateChronicMeasures(Vertx vertx){
        return r -> {
            String user = Authorized.getUser(r.request().headers());
            if (user != null){
                // The body must be a JSON array, which is sent under hydroChronicMeasure next to
                // user. A JSON object body fails when it is read as an array.
                JsonArray json = r.getBodyAsJsonArray();
                JsonObject object = new JsonObject();
                object.put("user", user);

                object.put("hydroChronicMeasure", json);

                RabbitmqUtil.sendRPC(r.request().absoluteURI(), user, r.request().headers(),
                        HydrologicalRouting.HYDROLOGICAL_CHRONIC_MEASURES_CREATE_OR_UPDATE(), object.encode(),
                        (routingKey, body) -> ResponseUtil.getStatusResponse(r.response(), body));
            }
            else {
                ResponseUtil.getResponse(r.response(), 403).end();
            }
        };
    }

    public Handler<RoutingContext> getHydrometersSituation(Vertx vertx){
        return r -> {
            String user = Authorized.getUser(r.request().headers());
            if (user != null) {
                // The situation query merges the caller into the posted object.
                JsonObject json = r.getBodyAsJson();
                json.put("user", user);

                RabbitmqUtil.sendRPC(r.request().absoluteURI(), user, r.request().headers(),
                        HydrologicalRouting.HYDROLOGICAL_SITUATION_READ(), json.encode(),
                        (routingKey, body) -> ResponseUtil.getStatusResponse(r.response(), body));
            } else {
                ResponseUtil.getResponse(r.response(), 403).end();
            }
        };
    }

    public Handler<RoutingContext> situation(Vertx vertx) {
        return r -> {
            String user = Authorized.getUser(r.request().headers());
            if (user != null) {
                // The station-situation request uses the same body-plus-user pattern under its own
                // routing key.
                JsonObject json = r.getBodyAsJson();
                json.put("user", user);

                RabbitmqUtil.sendRPC(r.request().absoluteURI(), user, r.request().headers(),
                        HydrologicalRouting.HYDROLOGICAL_SITUATION_STATIONS(), json.encode(),
                        (routingKey, body) -> ResponseUtil.getStatusResponse(r.response(), body));
            } else {
                ResponseUtil.getResponse(r.response(), 403).end();
            }
        };
    }

    public Handler<RoutingContext> situationDays(Vertx vertx) {
        return r -> {
            String user = Authorized.getUser(r.request().headers());
            if (user != null) {
                // The situation-days request also adds user to the posted object before sending
                // it.
                JsonObject json = r.getBodyAsJson();
                json.put("user", user);

                RabbitmqUtil.sendRPC(r.request().absoluteURI(), user, r.request().headers(),
                        HydrologicalRouting.HYDROLOGICAL_SITUATION_DAYS(), json.encode(),
                        (routingKey, body) -> ResponseUtil.getStatusResponse(r.response(), body));
            } else {
                ResponseUtil.getResponse(r.response(), 403).end();
            }
        };
    }

    public Handler<RoutingContext> purgeRawMeasures(Vertx vertx){
        return r -> {
            String user = Authorized.getUser(r.request().headers());
            if (user != null){
                JsonObject object = r.getBodyAsJson();
                // user and then the path id are written into the client body. A client id field is
                // replaced by the path value, so purging is scoped to the station in the URL.
                object.put("user", user);
                object.put("id", Integer.valueOf(r.request().getParam("id")));

                RabbitmqUtil.sendRPC(r.request().absoluteURI(), user, r.request().headers(),
                        HydrologicalRouting.HYDROLOGICAL_PURGE_MEASURES(), object.encode(),
                        (routingKey, body) -> ResponseUtil.getStatusResponse(r.response(), body));
            }
            else {
                ResponseUtil.getResponse(r.response(), 403).end();
            }
        };
    }

    public Handler<RoutingContext> deleteRawMeasures(Vertx vertx){
        return r -> {
            String user = Authorized.getUser(r.request().headers());
            if (user != null){
                // This is the only handler here that sends a bare JSON array, so the payload
                // carries no user field at all.
                JsonArray array = r.getBodyAsJsonArray();

                RabbitmqUtil.sendRPC(r.request().absoluteURI(), user, r.request().headers(),
                        HydrologicalRouting.HYDROLOGICAL_DELETE_MEASURES(), array.encode(),
                        (routingKey, body) -> ResponseUtil.getStatusResponse(r.response(), body));
            }
            else {
                ResponseUtil.getResponse(r.response(), 403).end();
            }
        };
    }

    public Handler<RoutingContext> resetRawMeasures(Vertx vertx){
        return r -> {
            String user = Authorized.getUser(r.request().headers());
            if (user != null){
                JsonObject object = r.getBodyAsJson();
                // Like purgeRawMeasures, but id is written before user. Both still replace any
                // client fields of those names.
                object.put("id", Integer.valueOf(r.request().getParam("id")));
                object.put("user", user);

                RabbitmqUtil.sendRPC(r.request().absoluteURI(), user, r.request().headers(),
                        HydrologicalRouting.HYDROLOGICAL_RESET_MEASURES(), object.encode(),
                        (routingKey, body) -> ResponseUtil.getStatusResponse(r.response(), body));
            }
            else {
                ResponseUtil.getResponse(r.response(), 403).end();
            }
        };
    }

	public Handler<RoutingContext> getKeyFigures(Vertx vertx) {
		return r -> {
			String user = Authorized.getUser(r.request().headers());
			if (user != null) {

				// The key figures need no input, so an empty string is sent as payload.
				RabbitmqUtil.sendRPC(r.request().absoluteURI(), user, r.request().headers(),
						HydrologicalRouting.HYDROMETRY_KEYFIGURE_ALL_READ(), "",
						(routingKey, body) -> ResponseUtil.getStatusResponse(r.response(), body));

			}else {
				ResponseUtil.getResponse(r.response(), 403).end();
			}
		};
	}

	public Handler<RoutingContext> getCountObservations(Vertx vertx) {
		return r -> {
			String user = Authorized.getUser(r.request().headers());
			if (user != null) {

				// The observation counts are also requested with an empty string payload.
				RabbitmqUtil.sendRPC(r.request().absoluteURI(), user, r.request().headers(),
						HydrologicalRouting.HYDROLOGICAL_OBSERVATORY_ALL_READ(), "",
						(routingKey, body) -> ResponseUtil.getStatusResponse(r.response(), body));

			}else {
				ResponseUtil.getResponse(r.response(), 403).end();
			}
		};
	}

	public Handler<RoutingContext> getCheckDataType(Vertx vertx) {
		return r -> {
			String user = Authorized.getUser(r.request().headers());
			if (user != null) {
				JsonObject object = r.getBodyAsJson();
				// The code path parameter is parsed as an Integer and merged into the posted body
				// together with user.
				object.put("code", Integer.valueOf(r.request().getParam("code")));
				object.put("user", user);

				RabbitmqUtil.sendRPC(r.request().absoluteURI(), user, r.request().headers(),
						HydrologicalRouting.HYDROLOGICAL_CHECK_DATATYPE(), object.encode(),
						(routingKey, body) -> ResponseUtil.getStatusResponse(r.response(), body));

			}else {
				ResponseUtil.getResponse(r.response(), 403).end();
			}
		};
	}

	public Handler<RoutingContext> getHydroLinkedMeasures(Vertx vertx) {
		return r -> {
			String user = Authorized.getUser(r.request().headers());
			if (user != null) {

				JsonObject object =  new JsonObject();
				object.put("id", Integer.valueOf(r.request().getParam("id")));
				// occurence goes through String.valueOf without a null check, so a missing
				// parameter is sent as the text null instead of failing. For example, id=5,
				// occurence=day and nbOccurence=3 give {"id":5,"occurence":"day","nbOccurence":3},
				// with no user field.
				object.put("occurence", String.valueOf(r.request().getParam("occurence")));
				object.put("nbOccurence", Integer.valueOf(r.request().getParam("nbOccurence")));

				RabbitmqUtil.sendRPC(r.request().absoluteURI(), user, r.request().headers(),
						HydrologicalRouting.HYDROLOGICAL_LINKED_MEASURES_READ(), object.encode(),
						(routingKey, body) -> ResponseUtil.getStatusResponse(r.response(), body));
			}else {
				ResponseUtil.getResponse(r.response(), 403).end();
			}
		};
	}

	public Handler<RoutingContext> getAllNetworkLink(Vertx vertx) {
		return r -> {
			String user = Authorized.getUser(r.request().headers());
			if (user != null) {

				// The network-link listing sends an empty string payload, relying on the caller
				// passed to sendRPC.
				RabbitmqUtil.sendRPC(r.request().absoluteURI(), user, r.request().headers(),
						HydrologicalRouting.HYDROLOGICAL_NETWORK_LINK_ALL_READ(), "",
						(routingKey, body) -> ResponseUtil.getStatusResponse(r.response(), body));

			}else {
				ResponseUtil.getResponse(r.response(), 403).end();
			}
		};
	}

	public static HydrologicalStationHandler getInstance() {
		// Creates the instance on the first call and returns it on later calls. The handlers hold
		// no per-instance state, so callers share the same factory methods.
		if(instance == null) {
			instance = new HydrologicalStationHandler();
		}
		return instance;
	}
}
