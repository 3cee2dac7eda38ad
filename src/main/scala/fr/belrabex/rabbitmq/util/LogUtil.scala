/*
 * Sends info and severe messages to one named java.util.logging logger; printError also records
 * the throwable's stack trace.
 */
package fr.belrabex.rabbitmq.util

import java.util.logging.{Level, Logger}

class LogUtil {
  private val logger = Logger.getLogger("fr.belrabex.rabbitmq")

  def info(message: String): Unit = logger.info(message)

  def error(message: String): Unit = logger.severe(message)

  def printError(e: Throwable): Unit = logger.log(Level.SEVERE, e.getMessage, e)
}
