/*
 * Runs a RabbitMQ request-reply consumer for any class mixing in this trait, answering each
 * message with the string returned by a handler chosen by routing key. The implementing class
 * supplies the configuration, queue, exchange and handler tuples through initRPC2, which is called
 * while the trait is being constructed. createRPC2 declares a durable topic exchange and queue,
 * binds each handler's topic and starts consuming. Message headers are passed to the handler, and
 * exceptions become JSON error replies. manageTimeError publishes a timing report to a log topic
 * when a request or its processing ran long.
 */
package fr.belrabex.rabbitmq.api

import com.fasterxml.jackson.databind.JsonMappingException
import com.rabbitmq.client.AMQP.BasicProperties
import com.rabbitmq.client._
import fr.belrabex.rabbitmq.api.constant.LogRouting
import fr.belrabex.rabbitmq.util.{LogUtil, RabbitMQFactory, RabbitMQUtil}
import org.joda.time.DateTime
import play.api.Configuration
import play.api.libs.json.{JsValue, Json}

import java.io.{PrintWriter, StringWriter}
import java.util.concurrent.TimeUnit
import scala.collection.immutable.HashMap
import scala.concurrent.duration.{Duration, DurationInt}
import scala.jdk.CollectionConverters._
import scala.util.Try

trait RPC2 {
  val rpcLogger: LogUtil = new LogUtil

  // The consumer is started as soon as the implementing class is constructed
  private val callInit = initRPC2()
  createRPC2(callInit._1, callInit._2, callInit._3, callInit._4: _*)

  private def createRPC2(
    configuration: Configuration,
    queueName: String,
    exchangeName: String,
    consumerFn: ((JsValue, Map[String, Any], String, String) => String, String, Option[Class[_]], Option[AquaparcOptions])*
  ): Unit = {
    val connection: Connection = RabbitMQFactory.create()
    val channel: Channel = connection.createChannel

    // The exchange is declared as a durable topic exchange, and the queue as durable,
    // non-exclusive and not auto-deleted, so both persist across restarts.
    channel.exchangeDeclare(exchangeName, "topic", true)
    val queue = channel.queueDeclare(queueName, true, false, false, null).getQueue

    consumerFn.foreach(f => {
      rpcLogger.info("Bind queue " + queueName + " to " + exchangeName + " with topic " + f._2)
      println("Bind queue " + queueName + " to " + exchangeName + " with topic " + f._2)
      // Each handler's topic becomes a binding key on the one queue, so several handlers share a
      // single queue and consumer.
      channel.queueBind(queue, exchangeName, f._2)
    })

    // A prefetch of one limits the channel to one unacknowledged delivery at a time.
    channel.basicQos(1)
    val consumer = new DefaultConsumer(channel) {
      override def handleDelivery(consumerTag: String, envelope: Envelope, properties: BasicProperties, body: Array[Byte]): Unit = {
        // The delivery's routing key is compared literally with each bound topic, and the first
        // equal one wins. A delivery that matches no topic gets no reply.
        consumerFn.find(f => f._2 == envelope.getRoutingKey) match {
          case Some(f) => {
            // Copying the correlation id lets the caller pair this reply with its request.
            val replyProps = new BasicProperties
              .Builder()
              .correlationId(properties.getCorrelationId)
              .build()
            // Null header values are dropped, and any failure reading headers yields an empty map,
            // so the lookups below fall back to their defaults.
            val headers = Try {
              if (properties.getHeaders != null)
                properties.getHeaders.asScala.toMap.filter(_._2 != null)
              else new HashMap[String, Any]()
            }.toOption.getOrElse(new HashMap[String, Any]())
            val module = headers.getOrElse("module", "WEB").toString
            val user = headers.getOrElse("user", "no-user").toString
            // The header is expected to hold the request start time in epoch milliseconds, typed
            // as a Long.
            val requestStart: Option[Long] = headers.get("time-request-start").map(_.asInstanceOf[Long])
            val processStart = new DateTime().getMillis

            val options: AquaparcOptions = f._4.getOrElse(AquaparcOptions())
            // A class in the tuple means the body is parsed as UTF-8 JSON. Without one, the
            // handler receives an empty JSON object and the body is ignored.
            val mess = f._3 match {
              case Some(clazz) => {
                try {
                  val bodyStr = new String(body, "UTF-8")
                  val res = f._1(Json.parse(bodyStr), headers, module, user)
                  manageTimeError(options, requestStart, processStart, module, user, headers, Some(bodyStr), envelope.getRoutingKey, configuration)
                  res
                } catch {
                  // Mapping errors answer with a 400 code. Any other exception answers with 500
                  // plus its message, so the caller still gets a reply.
                  case e: JsonMappingException => {
                    rpcLogger.error("Error parse Json for : " + clazz.getName)
                    rpcLogger.printError(e)
                    rpcLogger.error("QueueName: " + queueName)
                    Json.obj("error" -> 400).toString()
                  }
                  case e: Throwable => {
                    val sw = new StringWriter()
                    e.printStackTrace(new PrintWriter(sw))
                    println(sw.toString)
                    rpcLogger.error("Throw exception :\n" + sw.toString)
                    rpcLogger.error("Queue name : " + queueName)
                    Json.obj("error" -> 500, "message" -> e.getMessage).toString()
                  }
                }
              }
              // This branch has no body text, so manageTimeError reports no body or size.
              case None => {
                try {
                  val res = f._1(Json.obj(), headers, module, user)
                  manageTimeError(options, requestStart, processStart, module, user, headers, None, envelope.getRoutingKey, configuration)
                  res
                } catch {
                  case e: Throwable => {
                    val sw = new StringWriter()
                    e.printStackTrace(new PrintWriter(sw))
                    println(sw.toString)
                    rpcLogger.error("Throw exception :\n" + sw.toString)
                    rpcLogger.error("Queue name : " + queueName)
                    Json.obj("error" -> 500).toString()
                  }
                }
              }
            }
            // The reply goes through the default exchange directly to the queue named in the
            // request's reply-to property.
            channel.basicPublish("", properties.getReplyTo, replyProps, mess.getBytes("UTF-8"))
          }
          case None => // rien faire
        }
      }
    }
    // Auto-acknowledge is on, so deliveries are acked as soon as they are handed to the consumer.
    channel.basicConsume(queue, true, consumer)
  }

  private def manageTimeError(
    options: AquaparcOptions, requestStart: Option[Long], processStart: Long, module: String,
    user: String, headers: Map[String, Any], bodyStr: Option[String], routingKey: String,
    configuration: Configuration
  ): Unit = {
    // Timing is skipped when noTimeError is true or the request carried no start time.
    if (!options.noTimeError.contains(true) && requestStart.isDefined) {
      val processEnd = new DateTime().getMillis
      val requestTime = Duration.apply(processEnd - requestStart.get, TimeUnit.MILLISECONDS)
      val processTime = Duration.apply(processEnd - processStart, TimeUnit.MILLISECONDS)
      // Request time is checked first, so it overrides process time. With the defaults, a request
      // open 150 s gives level 3. If the request took 100 s and processing took 20 s, the request
      // passes the 2-minute limit, processing passes the 30 s limit but exceeds 15 s, giving level
      // 1.
      val level =
        if (requestTime > options.timeErrorRequest.map(s => Duration.apply(s, TimeUnit.SECONDS)).getOrElse(2.minutes)) 3
        else if (processTime > options.timeErrorProcess.map(s => Duration.apply(s, TimeUnit.SECONDS)).getOrElse(30.seconds)) 2
        else if (processTime > options.timeWarningProcess.map(s => Duration.apply(s, TimeUnit.SECONDS)).getOrElse(15.seconds)) 1
        else 0
      if (level > 0) {
        val objError = Json.obj(
          "requestStart" -> requestStart, "processStart" -> processStart, "processEnd" -> processEnd, "level" -> level,
          "module" -> module, "user" -> user, "host" -> headers.get("host").filter(_ != null).map(_.toString),
          "referer" -> headers.get("referer").filter(_ != null).map(_.toString),
          "UserAgent" -> headers.get("User-Agent").filter(_ != null).map(_.toString),
          "body" -> bodyStr.map(_.take(500)), "routingKey" -> routingKey,
          "url" -> headers.get("url").filter(_ != null).map(_.toString),
          "serviceName" -> configuration.get[String]("sieau.service"),
          "size" -> bodyStr.map(_.length.toString)
        )
        // Only levels above zero are reported. The body is cut to 500 characters, while size
        // records its full length.
        RabbitMQUtil.sendSimpleTopic(LogRouting.LOG_TIME_ERROR, objError.toString())
      }
    }
  }

  /**
   * Each tuple holds the handler, its topic, an optional class that switches on body parsing, and
   * optional timing options.
   */
  def initRPC2(): (Configuration, String, String, Seq[((JsValue, Map[String, Any], String, String) => String, String, Option[Class[_]], Option[AquaparcOptions])])
}
