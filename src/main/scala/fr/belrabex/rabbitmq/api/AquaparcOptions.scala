/*
 * Immutable bundle of optional settings, each defaulting to None when omitted.
 */
package fr.belrabex.rabbitmq.api

case class AquaparcOptions (
  timeErrorRequest: Option[Int]    = None,
  timeWarningProcess: Option[Int]  = None,
  timeErrorProcess: Option[Int]    = None,
  noTimeError: Option[Boolean]     = None
)
