/*
 * Declares seventeen routing keys and an rpc table that sends every one of them to the same pair,
 * RPC_EXCHANGE and PGSSE_RPC. Lookups go by the string value, so each constant is only a handle
 * for its string.
 */
package fr.belrabex.rabbitmq.api.constant

import fr.belrabex.rabbitmq.api.RoutingStore._

object PgsseRouting {
  /**
   * Here the action comes before the subject (create, then diagnostic), unlike the phase1 keys,
   * which put the action last, so callers must use this exact string.
   */
  val PGSSE_DIAGNOSTIC_CREATE = "pgsse.create.diagnostic"

  val PGSSE_PHASE1_IN_PROGRESS = "pgsse.phase1.in.progress"
  val PGSSE_SURVEY_GET_ALL = "pgsse.survey.read.all"
  val PGSSE_SURVEY_GET = "pgsse.survey.read"

  val PGSSE_PHASE1_GET_ALL = "pgsse.phase1.get.all"
  val PGSSE_PHASE1_DIAGNOSTIC_READ = "pgsse.phase1.diagnostic.read"
  val PGSSE_PHASE1_DIAGNOSTIC_UPDATE = "pgsse.phase1.diagnostic.update"
  val PGSSE_PHASE1_DIAGNOSTIC_DELETE = "pgsse.phase1.diagnostic.delete"

  val PGSSE_PHASE1_FORM_CREATE = "pgsse.phase1.form.create"
  val PGSSE_PHASE1_CAMPAIGN_CREATE = "pgsse.phase1.campaign.create"
  val PGSSE_PHASE1_CAMPAIGN_READ = "pgsse.phase1.campaign.read"
  val PGSSE_PHASE1_CAMPAIGN_UPDATE = "pgsse.phase1.campaign.update"
  val PGSSE_PHASE1_CAMPAIGN_DELETE = "pgsse.phase1.campaign.delete"
  val PGSSE_PHASE1_CAMPGAIGN_FORM_CREATE = "pgsse.phase1.campaign.form.create"
  val PGSSE_PHASE1_FORM_READ = "pgsse.phase1.form.read"
  val PGSSE_PHASE1_FORM_UPDATE = "pgsse.phase1.form.update"
  val PGSSE_PHASE1_FORM_DELETE = "pgsse.phase1.form.delete"

  /**
   * This is the destination name rather than a routing key, so rpc has no entry for it.
   */
  val PGSSE_RPC = "pgsse-rpc"
  /**
   * Because this is a Scala Map, two constants with equal strings would collapse into one entry
   * that keeps the later pair. The survey keys are declared above the phase1 keys but come last in
   * this list.
   */
  val rpc = Map(
    PGSSE_DIAGNOSTIC_CREATE -> (RPC_EXCHANGE, PGSSE_RPC),
    PGSSE_PHASE1_IN_PROGRESS -> (RPC_EXCHANGE, PGSSE_RPC),
    PGSSE_PHASE1_GET_ALL -> (RPC_EXCHANGE, PGSSE_RPC),
    PGSSE_PHASE1_DIAGNOSTIC_READ -> (RPC_EXCHANGE, PGSSE_RPC),
    PGSSE_PHASE1_DIAGNOSTIC_UPDATE -> (RPC_EXCHANGE, PGSSE_RPC),
    PGSSE_PHASE1_DIAGNOSTIC_DELETE -> (RPC_EXCHANGE, PGSSE_RPC),
    PGSSE_PHASE1_FORM_CREATE -> (RPC_EXCHANGE, PGSSE_RPC),
    PGSSE_PHASE1_CAMPAIGN_CREATE -> (RPC_EXCHANGE, PGSSE_RPC),
    PGSSE_PHASE1_CAMPAIGN_READ -> (RPC_EXCHANGE, PGSSE_RPC),
    PGSSE_PHASE1_CAMPAIGN_UPDATE -> (RPC_EXCHANGE, PGSSE_RPC),
    PGSSE_PHASE1_CAMPAIGN_DELETE -> (RPC_EXCHANGE, PGSSE_RPC),
    PGSSE_PHASE1_CAMPGAIGN_FORM_CREATE -> (RPC_EXCHANGE, PGSSE_RPC),
    PGSSE_PHASE1_FORM_READ -> (RPC_EXCHANGE, PGSSE_RPC),
    PGSSE_PHASE1_FORM_UPDATE -> (RPC_EXCHANGE, PGSSE_RPC),
    PGSSE_PHASE1_FORM_DELETE -> (RPC_EXCHANGE, PGSSE_RPC),
    PGSSE_SURVEY_GET_ALL -> (RPC_EXCHANGE, PGSSE_RPC),
    PGSSE_SURVEY_GET -> (RPC_EXCHANGE, PGSSE_RPC)
  )
}
