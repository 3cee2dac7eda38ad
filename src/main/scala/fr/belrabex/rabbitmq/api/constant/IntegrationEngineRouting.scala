/*
 * Maps the single manual calcul seee routing key to the RPC exchange and the integration engine
 * queue.
 */
package fr.belrabex.rabbitmq.api.constant

import fr.belrabex.rabbitmq.api.RoutingStore._

object IntegrationEngineRouting {
  val INTEGRATION_MANUAL_CALCUL_SEEE = "integration.manual.calcul.seee"

  val INTEGRATION_ENGINE_RPC = "integration-engine-rpc"
  val rpc = Map(
    INTEGRATION_MANUAL_CALCUL_SEEE -> (RPC_EXCHANGE, INTEGRATION_ENGINE_RPC)
  )
}
