/*
 * For each routing key in RoutingStore.rpc, declares a durable topic exchange and queue, binds
 * them, and consumes each queue once with auto-ack. Every message with a replyTo gets a JSON echo
 * of its routing key, its user and module headers and its body, sent under the request's
 * correlationId.
 */
package fr.belrabex.stubs;

import com.rabbitmq.client.AMQP;
import com.rabbitmq.client.Channel;
import com.rabbitmq.client.Connection;
import fr.belrabex.rabbitmq.api.RoutingStore;
import fr.belrabex.rabbitmq.util.RabbitMQFactory;

import io.vertx.core.json.DecodeException;
import io.vertx.core.json.Json;
import io.vertx.core.json.JsonObject;

import java.nio.charset.StandardCharsets;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import scala.Tuple2;
import scala.jdk.javaapi.CollectionConverters;

/**
 * Stand-in for the backend services, which are not part of this project. It serves every queue
 * that RoutingStore.rpc names and answers each request on its replyTo, with its correlationId:
 * {"routingKey", "user", "module", "payload"}, the payload being the request's body parsed as
 * JSON, or its raw text when it is not JSON.
 */
public class BackendStandIn {

    public static void main(String[] args) throws Exception {
        start();
        System.out.println("Backend stand-in serving every RPC queue; stop it with Ctrl-C");
    }

    public static Connection start() throws Exception {
        Connection connection = RabbitMQFactory.create();
        Channel channel = connection.createChannel();
        Set<String> queues = new HashSet<>();
        for (Map.Entry<String, Tuple2<String, String>> entry : CollectionConverters.asJava(RoutingStore.rpc()).entrySet()) {
            String exchange = entry.getValue()._1();
            String queue = entry.getValue()._2();
            channel.exchangeDeclare(exchange, "topic", true);
            channel.queueDeclare(queue, true, false, false, null);
            channel.queueBind(queue, exchange, entry.getKey());
            queues.add(queue);
        }
        for (String queue : queues) {
            channel.basicConsume(queue, true, (tag, delivery) -> {
                AMQP.BasicProperties properties = delivery.getProperties();
                if (properties.getReplyTo() == null) {
                    return;
                }
                Map<String, Object> headers = properties.getHeaders();
                JsonObject reply = new JsonObject()
                        .put("routingKey", delivery.getEnvelope().getRoutingKey())
                        .put("user", String.valueOf(headers.get("user")))
                        .put("module", String.valueOf(headers.get("module")))
                        .put("payload", parse(new String(delivery.getBody(), StandardCharsets.UTF_8)));
                AMQP.BasicProperties replyProperties = new AMQP.BasicProperties.Builder()
                        .correlationId(properties.getCorrelationId())
                        .build();
                channel.basicPublish("", properties.getReplyTo(), replyProperties, reply.encode().getBytes(StandardCharsets.UTF_8));
            }, tag -> { });
        }
        return connection;
    }

    private static Object parse(String body) {
        try {
            return Json.decodeValue(body);
        } catch (DecodeException e) {
            return body;
        }
    }
}
