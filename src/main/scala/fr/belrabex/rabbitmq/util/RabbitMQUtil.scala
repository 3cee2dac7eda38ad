package fr.belrabex.rabbitmq.util

import com.rabbitmq.client.Channel
import fr.belrabex.rabbitmq.api.RoutingStore

object RabbitMQUtil {
  private lazy val channel: Channel = RabbitMQFactory.create().createChannel()

  /**
   * Publishes the message, without waiting for any reply, on the exchange that RoutingStore names
   * for the routing key.
   */
  def sendSimpleTopic(routingKey: String, message: String): Unit = {
    val (exchange, _) = RoutingStore.rpc(routingKey)
    channel.synchronized {
      channel.exchangeDeclare(exchange, "topic", true)
      channel.basicPublish(exchange, routingKey, null, message.getBytes("UTF-8"))
    }
  }
}
