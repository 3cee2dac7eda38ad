/*
 * Routing keys for statistic reads on cms, station, usage and user, each a dotted topic name, all
 * sent on the shared RPC exchange to the queue named by APPLICATION_STATISTIC_RPC;
 * RoutingStore.rpc merges this map with the others.
 */
package fr.belrabex.rabbitmq.api.constant

import fr.belrabex.rabbitmq.api.RoutingStore._

object ApplicationStatisticRouting {
  val STATISTIC_CMS_ALL_READ = "statistic.cms.all.read"
  val STATISTIC_CMS_READ = "statistic.cms.read"
  val STATISTIC_STATION_ALL_READ = "statistic.station.all.read"
  val STATISTIC_STATION_READ = "statistic.station.read"
  val STATISTIC_USAGE_ALL_READ = "statistic.usage.all.read"
  val STATISTIC_USAGE_READ = "statistic.usage.read"
  val STATISTIC_USER_ALL_READ = "statistic.user.all.read"
  val STATISTIC_USER_READ = "statistic.user.read"

  val APPLICATION_STATISTIC_RPC = "application-statistic-rpc"
  /**
   * Each value is an (exchange, queue) pair; RabbitMQUtil.sendSimpleTopic uses only the exchange,
   * while RPC2Test reads the whole pair from RoutingStore.rpc.
   */
  val rpc = Map(
    STATISTIC_CMS_ALL_READ -> (RPC_EXCHANGE, APPLICATION_STATISTIC_RPC),
    STATISTIC_CMS_READ -> (RPC_EXCHANGE, APPLICATION_STATISTIC_RPC),
    STATISTIC_STATION_ALL_READ -> (RPC_EXCHANGE, APPLICATION_STATISTIC_RPC),
    STATISTIC_STATION_READ -> (RPC_EXCHANGE, APPLICATION_STATISTIC_RPC),
    STATISTIC_USAGE_ALL_READ -> (RPC_EXCHANGE, APPLICATION_STATISTIC_RPC),
    STATISTIC_USAGE_READ -> (RPC_EXCHANGE, APPLICATION_STATISTIC_RPC),
    STATISTIC_USER_ALL_READ -> (RPC_EXCHANGE, APPLICATION_STATISTIC_RPC),
    STATISTIC_USER_READ -> (RPC_EXCHANGE, APPLICATION_STATISTIC_RPC)
  )
}
