package fr.belrabex.rabbitmq.api

import fr.belrabex.rabbitmq.api.constant._

/**
 * Where each routing key goes: the exchange to publish on and the queue that serves it.
 */
object RoutingStore {
  // A constant, so the routing objects can import it without initialising this object first.
  final val RPC_EXCHANGE = "rpc-exchange"

  lazy val rpc: Map[String, (String, String)] = Seq(
    AgriRouting.rpc, ApplicationHabilitationRouting.rpc, ApplicationStatisticRouting.rpc, AquadbRouting.rpc,
    CmsRouting.rpc, ExportRouting.rpc, FilesRouting.rpc, HydrologicalRouting.rpc, InstallationRouting.rpc,
    IntegrationEngineRouting.rpc, LogRouting.rpc, MaterielRouting.rpc, PerimetersRouting.rpc, PgsseRouting.rpc,
    PiezometryRouting.rpc, QualityRouting.rpc, ReferencialRouting.rpc, StationRouting.rpc, UserRouting.rpc
  ).reduce(_ ++ _)
}
