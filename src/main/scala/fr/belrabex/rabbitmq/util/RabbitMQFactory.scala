/*
 * Opens broker connections from Typesafe config; create reloads the rabbitmq.* settings on every
 * call and returns a new connection each time.
 */
package fr.belrabex.rabbitmq.util

import com.rabbitmq.client.{Connection, ConnectionFactory}
import com.typesafe.config.ConfigFactory

object RabbitMQFactory {
  /**
   * A new connection to the broker named by the rabbitmq.* settings.
   */
  def create(): Connection = {
    val config = ConfigFactory.load()
    val factory = new ConnectionFactory()
    factory.setHost(config.getString("rabbitmq.host"))
    // getInt throws if the port setting is absent or not a number, before any connection is tried.
    factory.setPort(config.getInt("rabbitmq.port"))
    factory.setUsername(config.getString("rabbitmq.username"))
    factory.setPassword(config.getString("rabbitmq.password"))
    factory.newConnection()
  }
}
