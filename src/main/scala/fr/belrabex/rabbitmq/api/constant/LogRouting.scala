package fr.belrabex.rabbitmq.api.constant

object LogRouting {
  // Logs travel on their own exchange, apart from the RPC requests.
  val LOG_EXCHANGE = "log-exchange"

  val LOG_TIME_ERROR = "log.time.error"

  val LOG_RPC = "log-rpc"
  val rpc = Map(
    LOG_TIME_ERROR -> (LOG_EXCHANGE, LOG_RPC)
  )
}
