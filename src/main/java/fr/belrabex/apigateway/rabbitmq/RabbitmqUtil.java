/*
 * Publishes a request as an AMQP message with a random correlationId and a replyTo queue, then
 * hands the reply body to the caller's callback. sendRPC stores a callback per request in the
 * shared pending map before it publishes. getReplyQueue opens the channel on first use, declares
 * the exchanges listed by RoutingStore.rpc, creates the reply queue and starts the single consumer
 * that looks callbacks up by correlationId.
 */
package fr.belrabex.apigateway.rabbitmq;

import com.rabbitmq.client.AMQP;
import com.rabbitmq.client.Channel;
import fr.belrabex.apigateway.security.Authorized;
import fr.belrabex.rabbitmq.api.RoutingStore;
import fr.belrabex.rabbitmq.util.RabbitMQFactory;

import io.vertx.core.Context;
import io.vertx.core.MultiMap;
import io.vertx.core.Vertx;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.BiConsumer;
import java.util.function.Consumer;

import scala.Tuple2;
import scala.jdk.javaapi.CollectionConverters;

/**
 * Sends a request as an RPC over RabbitMQ. One connection and one reply queue serve the gateway
 * for its whole life; each reply is matched to its request by the correlationId.
 */
public class RabbitmqUtil {

    private static Channel channel;
    private static String replyQueue;
    /**
     * Maps each correlationId to its reply callback. It is concurrent because sendRPC writes to it
     * on Vert.x threads while the reply consumer removes from it on a RabbitMQ client thread.
     */
    private static final Map<String, Consumer<String>> pending = new ConcurrentHashMap<>();

    public static void sendRPC(String uri, String user, MultiMap headers, String routingKey, String payload,
                               BiConsumer<String, String> callback) {
        // The context is captured now so that runOnContext can later bring the callback back onto
        // the caller's Vert.x context from the consumer thread.
        Context context = Vertx.currentContext();
        String correlationId = UUID.randomUUID().toString();
        // The callback is registered before publishing, so a fast reply always finds it.
        pending.put(correlationId, body -> context.runOnContext(v -> callback.accept(routingKey, body)));

        Map<String, Object> amqpHeaders = new HashMap<>();
        amqpHeaders.put("user", user);
        amqpHeaders.put("module", Authorized.getModule(headers));
        amqpHeaders.put("time-request-start", System.currentTimeMillis());
        amqpHeaders.put("url", uri);
        for (String name : new String[]{"host", "referer", "User-Agent"}) {
            if (headers.get(name) != null) {
                amqpHeaders.put(name, headers.get(name));
            }
        }
        // Calling getReplyQueue while building the properties also opens the channel before
        // basicPublish uses it.
        AMQP.BasicProperties properties = new AMQP.BasicProperties.Builder()
                .correlationId(correlationId)
                .replyTo(getReplyQueue())
                .headers(amqpHeaders)
                .build();
        Tuple2<String, String> target = RoutingStore.rpc().apply(routingKey);
        try {
            channel.basicPublish(target._1(), routingKey, properties, payload.getBytes(StandardCharsets.UTF_8));
        } catch (IOException e) {
            // Publishing failed, so no reply will come; removing the entry drops a callback that
            // would never run.
            pending.remove(correlationId);
            throw new UncheckedIOException(e);
        }
    }

    private static synchronized String getReplyQueue() {
        if (channel == null) {
            try {
                channel = RabbitMQFactory.create().createChannel();
                // Publishing on an exchange that does not exist would close the channel.
                Set<String> exchanges = new HashSet<>();
                // Several routing keys can share an exchange, so the set makes sure each exchange
                // is declared only once.
                CollectionConverters.asJava(RoutingStore.rpc().values()).forEach(target -> exchanges.add(target._1()));
                for (String exchange : exchanges) {
                    channel.exchangeDeclare(exchange, "topic", true);
                }
                // queueDeclare with no arguments creates a server-named queue that is exclusive
                // and auto-delete.
                replyQueue = channel.queueDeclare().getQueue();
                // With autoAck set to true, each reply is acknowledged on delivery; a reply whose
                // correlationId has no pending entry is dropped.
                channel.basicConsume(replyQueue, true, (tag, delivery) -> {
                    Consumer<String> callback = pending.remove(delivery.getProperties().getCorrelationId());
                    if (callback != null) {
                        callback.accept(new String(delivery.getBody(), StandardCharsets.UTF_8));
                    }
                }, tag -> { });
            } catch (Exception e) {
                channel = null;
                throw new IllegalStateException("RabbitMQ is not reachable", e);
            }
        }
        return replyQueue;
    }
}
