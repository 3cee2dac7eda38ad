/*
 * Sends the one habilitation read routing key on the shared RPC exchange to the application
 * habilitation queue.
 */
package fr.belrabex.rabbitmq.api.constant

import fr.belrabex.rabbitmq.api.RoutingStore._

object ApplicationHabilitationRouting {
  val HABILITATION_ALL_READ = "habilitation.all.read"

  val APPLICATION_HABILITATION_RPC = "application-habilitation-rpc"
  val rpc = Map(
    HABILITATION_ALL_READ -> (RPC_EXCHANGE, APPLICATION_HABILITATION_RPC)
  )
}
