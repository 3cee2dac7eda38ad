/*
 * Integration tests that need a running broker, covering RPC2 backends and the routing table. Each
 * test builds a backend on a freshly named queue, then publishes requests to the RPC exchange as a
 * gateway would: with a reply queue, a correlation id and user, module, start-time and url
 * headers. It checks the JSON reply. Time-error reports are caught by binding a temporary queue on
 * the log exchange. The backend queue is deleted and the connection closed after every test.
 */
package fr.belrabex.rabbitmq.api

import com.rabbitmq.client.{AMQP, Channel}
import com.typesafe.config.ConfigFactory
import fr.belrabex.rabbitmq.api.constant.{AquadbRouting, LogRouting, PerimetersRouting, PgsseRouting}
import fr.belrabex.rabbitmq.util.RabbitMQFactory
import org.junit.jupiter.api.Assertions._
import org.junit.jupiter.api.{AfterEach, Test}
import play.api.Configuration
import play.api.libs.json.{JsValue, Json}

import java.util.UUID
import java.util.concurrent.{LinkedBlockingQueue, TimeUnit}
import scala.jdk.CollectionConverters._

class RPC2Test {
  private val channel: Channel = RabbitMQFactory.create().createChannel()
  /**
   * A new UUID per test instance keeps the queue and both topics apart from those of earlier runs,
   * so their leftover bindings do not pick up these requests.
   */
  private val id = UUID.randomUUID().toString
  private val queueName = "rpc2-test-" + id
  private val withClass = "rpc2.test." + id + ".with.class"
  private val withoutClass = "rpc2.test." + id + ".without.class"

  /**
   * The handler receives the parsed body, the headers, the module and the user, in that order, as
   * the tests read them.
   */
  private type Handler = (JsValue, Map[String, Any], String, String) => String

  /** A backend on RPC2 with one topic that takes a class and one that takes none. */
  private def backend(handler: Handler, options: Option[AquaparcOptions] = None): RPC2 = new RPC2 {
    // Nothing is called on the instance afterwards, so the tests rely on construction alone to
    // start serving; both topics share the handler and options and differ only in whether a body
    // class is given.
    override def initRPC2() = (Configuration(ConfigFactory.load()), queueName, RoutingStore.RPC_EXCHANGE, Seq(
      (handler, withClass, Some(classOf[JsValue]), options),
      (handler, withoutClass, None, options)))
  }

  /** Publishes as the gateway does and waits for the reply with the same correlationId. */
  private def request(topic: String, body: String, requestStart: Long = System.currentTimeMillis()): JsValue = {
    // A server-named queue per request; its auto-acknowledging consumer puts each reply's
    // correlationId and body on the blocking queue.
    val replyQueue = channel.queueDeclare().getQueue
    val replies = new LinkedBlockingQueue[(String, String)]()
    channel.basicConsume(replyQueue, true, (_: String, d: com.rabbitmq.client.Delivery) =>
      replies.put((d.getProperties.getCorrelationId, new String(d.getBody, "UTF-8"))), (_: String) => ())
    val correlationId = UUID.randomUUID().toString
    val headers = Map[String, AnyRef]("user" -> "alice", "module" -> "MOBILE",
      "time-request-start" -> Long.box(requestStart), "url" -> "http://localhost/test")
    val properties = new AMQP.BasicProperties.Builder().correlationId(correlationId).replyTo(replyQueue)
      .headers(headers.asJava).build()
    channel.basicPublish(RoutingStore.RPC_EXCHANGE, topic, properties, body.getBytes("UTF-8"))
    // Waits up to 10 seconds; a null result means no reply arrived and fails the next assertion.
    val reply = replies.poll(10, TimeUnit.SECONDS)
    assertNotNull(reply, "no reply")
    assertEquals(correlationId, reply._1)
    Json.parse(reply._2)
  }

  /** The time-error reports published while the block runs. */
  private def timeErrors(block: => Unit): Seq[JsValue] = {
    // Declaring the log exchange first lets the bind succeed before any backend has published;
    // binding before the block runs is what lets reports published during the block reach this
    // queue.
    channel.exchangeDeclare(LogRouting.LOG_EXCHANGE, "topic", true)
    val logQueue = channel.queueDeclare().getQueue
    channel.queueBind(logQueue, LogRouting.LOG_EXCHANGE, LogRouting.LOG_TIME_ERROR)
    block
    // The report travels apart from the reply, so a short pause lets it arrive before the queue is
    // drained with basicGet until it returns null.
    Thread.sleep(300)
    Iterator.continually(channel.basicGet(logQueue, true)).takeWhile(_ != null)
      .map(m => Json.parse(new String(m.getBody, "UTF-8"))).toSeq
  }

  @AfterEach
  def deleteQueue(): Unit = {
    channel.queueDelete(queueName)
    channel.getConnection.close()
  }

  @Test
  def aBackendServesTheGatewaysRequests(): Unit = {
    // The handler echoes what it received, so the assertions show which body, module, user and url
    // headers reach it.
    backend((json, headers, module, user) =>
      Json.obj("got" -> json, "module" -> module, "user" -> user, "url" -> headers("url").toString).toString())
    assertEquals(Json.obj("got" -> Json.obj("a" -> 1), "module" -> "MOBILE", "user" -> "alice", "url" -> "http://localhost/test"),
      request(withClass, """{"a":1}"""))
    // The topic without a class hands the handler an empty JSON object, even though the body was
    // {"a":1}.
    assertEquals(Json.obj(), (request(withoutClass, """{"a":1}""") \ "got").get)
  }

  @Test
  def errorsAnswer400And500(): Unit = {
    backend((json, _, _, _) => if ((json \ "fail").isDefined) throw new IllegalStateException("boom") else "{}")
    // An empty body cannot be parsed as JSON, so the reply is error 400 rather than the handler's
    // {}.
    assertEquals(Json.obj("error" -> 400), request(withClass, ""))
    // An exception thrown by the handler becomes error 500, with its message under "message".
    assertEquals(Json.obj("error" -> 500, "message" -> "boom"), request(withClass, """{"fail":true}"""))
  }

  @Test
  def slowRequestsAreReportedByLevel(): Unit = {
    backend((_, _, _, _) => "{}")
    // Back-dating the start by 3 minutes (180 000 ms) yields one report at level 3 that carries
    // the request's module, user, url, routing key and the sieau.service name.
    val old = timeErrors(request(withClass, "{}", System.currentTimeMillis() - 3 * 60 * 1000))
    assertEquals(1, old.size)
    assertEquals(3, (old.head \ "level").as[Int])
    assertEquals("MOBILE", (old.head \ "module").as[String])
    assertEquals("alice", (old.head \ "user").as[String])
    assertEquals(withClass, (old.head \ "routingKey").as[String])
    assertEquals("http://localhost/test", (old.head \ "url").as[String])
    assertEquals(ConfigFactory.load().getString("sieau.service"), (old.head \ "serviceName").as[String])
    // A request started just now produces no report.
    assertEquals(Seq(), timeErrors(request(withClass, "{}")))
  }

  @Test
  def processTimeLimitsAndNoTimeError(): Unit = {
    // Sleeping 50 ms guarantees the processing time exceeds each limit of 0 ms.
    val slow: Handler = (_, _, _, _) => { Thread.sleep(50); "{}" }
    val topics = Seq(
      "warning" -> AquaparcOptions(timeWarningProcess = Some(0)),
      "error" -> AquaparcOptions(timeErrorProcess = Some(0)),
      "silent" -> AquaparcOptions(timeErrorRequest = Some(0), timeErrorProcess = Some(0), noTimeError = Some(true)))
    new RPC2 {
      override def initRPC2() = (Configuration(ConfigFactory.load()), queueName, RoutingStore.RPC_EXCHANGE,
        topics.map { case (name, options) => (slow, withClass + "." + name, Some(classOf[JsValue]), Some(options)) })
    }
    val levels = topics.map { case (name, _) =>
      timeErrors(request(withClass + "." + name, "{}")).map(r => (r \ "level").as[Int]) }
    // Tracing the three topics: timeWarningProcess 0 gives one level-1 report, timeErrorProcess 0
    // gives one level-2 report, and noTimeError suppresses every report even though both of its
    // limits are 0.
    assertEquals(Seq(Seq(1), Seq(2), Seq()), levels)
  }

  @Test
  def routingStoreNamesEachQueue(): Unit = {
    // The aquadb queue name is written out as a literal, so renaming AquadbRouting's queue fails
    // this assertion.
    assertEquals((RoutingStore.RPC_EXCHANGE, "aquadb-rpc"), RoutingStore.rpc(AquadbRouting.AQUADB_SELECTION_GETALL))
    assertEquals((RoutingStore.RPC_EXCHANGE, PerimetersRouting.PERIMETERS_RPC), RoutingStore.rpc(PerimetersRouting.PERIMETERS_FOLDER_ADD))
    assertEquals((RoutingStore.RPC_EXCHANGE, PgsseRouting.PGSSE_RPC), RoutingStore.rpc(PgsseRouting.PGSSE_DIAGNOSTIC_CREATE))
    // Only presence is checked: a key that a later group in RoutingStore.rpc also defined would
    // still pass, although ++ would route it to that group's queue.
    assertTrue(Seq(AquadbRouting.rpc, PerimetersRouting.rpc, PgsseRouting.rpc).forall(_.keys.forall(RoutingStore.rpc.contains)))
  }
}
