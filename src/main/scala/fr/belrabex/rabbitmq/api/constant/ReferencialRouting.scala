/*
 * Routes the one contributor qualitometer read key to the RPC exchange and the referencial queue.
 */
package fr.belrabex.rabbitmq.api.constant

import fr.belrabex.rabbitmq.api.RoutingStore._

object ReferencialRouting {
  val CONTRIBUTOR_QUALITOMETER_ALL_READ = "contributor.qualitometer.all.read"

  val REFERENCIAL_RPC = "referencial-rpc"
  val rpc = Map(
    CONTRIBUTOR_QUALITOMETER_ALL_READ -> (RPC_EXCHANGE, REFERENCIAL_RPC)
  )
}
