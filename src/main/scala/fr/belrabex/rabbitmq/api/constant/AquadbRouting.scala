/*
 * Names six selection routing keys and uses rpc to map each one to the pair RPC_EXCHANGE and
 * AQUADB_RPC, so a key missing from rpc has no destination here.
 */
package fr.belrabex.rabbitmq.api.constant

import fr.belrabex.rabbitmq.api.RoutingStore._

object AquadbRouting {
  val AQUADB_SELECTION_GETALL = "aquadb.selection.getall"
  val AQUADB_SELECTION_DELETE = "aquadb.selection.delete"
  val AQUADB_SELECTION_CREATE = "aquadb.selection.create"
  val AQUADB_SELECTION_FAVORITE = "aquadb.selection.favorite"
  val AQUADB_SELECTION_UPDATE = "aquadb.selection.update"
  val AQUADB_SELECTION_EXPORT = "aquadb.selection.export"

  val AQUADB_RPC = "aquadb-rpc"
  /**
   * All six entries share one destination, so any new selection key needs its own entry here as
   * well.
   */
  val rpc = Map(
    AQUADB_SELECTION_GETALL -> (RPC_EXCHANGE, AQUADB_RPC),
    AQUADB_SELECTION_DELETE -> (RPC_EXCHANGE, AQUADB_RPC),
    AQUADB_SELECTION_CREATE -> (RPC_EXCHANGE, AQUADB_RPC),
    AQUADB_SELECTION_FAVORITE -> (RPC_EXCHANGE, AQUADB_RPC),
    AQUADB_SELECTION_UPDATE -> (RPC_EXCHANGE, AQUADB_RPC),
    AQUADB_SELECTION_EXPORT -> (RPC_EXCHANGE, AQUADB_RPC)
  )
}
