// Stand-in for the wallet app's three servers (NOT the real ones), for running the app and its
// tests without them. It serves, on 127.0.0.1 and the JDK's built-in HTTP server:
//   9080  POST /arttha              the XML server (Arttha.kt)
//   8584  /easypay-api/...          the JSON API (JsonApi.kt)
//   8381  /epmp-middleware/...      the middleware API and web-view pages (JsonApi.kt)
// All answers are computed from the in-memory State (State.kt), seeded from
// stubs/server/accounts.json relative to the working directory, or -Dstubserver.data=<file>.
// Run alone:  java -cp <classes>:<classpath> stubserver.StubServerKt
// In tests:   StubServer.start(); StubServer.reset(); ... StubServer.account("09791234567")?.balance
package stubserver

import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.net.InetSocketAddress
import java.net.URLDecoder
import java.util.concurrent.CountDownLatch
import java.util.concurrent.Executors

object StubServer {
    /** Where the app looks for its servers (its easypay.server.host setting), 127.0.0.1 unless set. */
    val HOST: String = System.getProperty("easypay.server.host") ?: "127.0.0.1"
    const val XML_PORT = 9080
    const val API_PORT = 8584
    const val MIDDLEWARE_PORT = 8381
    private var servers: List<HttpServer>? = null

    /** Starts the three servers once (later calls do nothing) and returns when they listen. */
    @JvmStatic @Synchronized
    fun start() {
        if (servers != null) return
        System.setProperty("java.awt.headless", "true")
        State.load()
        servers = listOf(
            server(XML_PORT, "/arttha") { m, p, _, body ->
                if (m == "POST" && p.isEmpty()) Answer(200, "application/xml; charset=UTF-8", Arttha.handle(body).toByteArray(Charsets.UTF_8))
                else JsonApi.notFound("$m /arttha$p")
            },
            server(API_PORT, "/easypay-api/", JsonApi::easypayApi),
            server(MIDDLEWARE_PORT, "/epmp-middleware/", JsonApi::middleware),
        )
    }

    /** Throws away all changes: accounts, transactions, vouchers, favourites and OTPs are reseeded. */
    @JvmStatic fun reset() = State.load()

    /** The last OTP "sent by SMS" to this phone (SOTP, or a customer cash-out), or null. */
    @JvmStatic fun lastOtp(phone: String): String? = synchronized(State) { State.lastOtp[phone] }

    /** A copy of the account (balance, pin, profile, documents, deviceKey, ...), or null. */
    @JvmStatic fun account(phone: String): Account? = synchronized(State) {
        State.byPhone(phone)?.let { it.copy(profile = it.profile.toMutableMap(), documents = it.documents.toMutableMap()) }
    }

    @JvmStatic fun balance(phone: String): Long? = account(phone)?.balance

    /** Vouchers sent by, to, or created by this phone (copies). */
    @JvmStatic fun vouchers(phone: String): List<Voucher> = synchronized(State) {
        State.vouchers.values.filter { phone == it.sender || phone == it.receiver || phone == it.createdBy }.map { it.copy() }
    }

    /** The newest transaction this phone paid, received or started (copy), or null. */
    @JvmStatic fun lastTransaction(phone: String): Tx? = synchronized(State) {
        State.txs.lastOrNull { phone == it.payer || phone == it.payee || phone == it.initiator }?.copy()
    }

    /** The attributes of the last XML request received (FN, lang, ...). */
    @JvmStatic fun lastRequest(): Map<String, String> = Arttha.lastRequest

    @JvmStatic fun transaction(id: String): Tx? = synchronized(State) { State.txs.firstOrNull { it.id == id }?.copy() }

    private fun server(port: Int, prefix: String, route: (String, String, Map<String, String>, String) -> Answer): HttpServer {
        val server = HttpServer.create(InetSocketAddress(HOST, port), 0)
        server.createContext(prefix) { ex -> respond(ex, prefix, route) }
        server.executor = Executors.newCachedThreadPool { r -> Thread(r, "stubserver-$port").apply { isDaemon = true } }
        server.start()
        return server
    }

    private fun respond(ex: HttpExchange, prefix: String, route: (String, String, Map<String, String>, String) -> Answer) {
        val answer = try {
            val query = ex.requestURI.rawQuery.orEmpty().split("&").filter { it.isNotEmpty() }.associate {
                URLDecoder.decode(it.substringBefore("="), "UTF-8") to URLDecoder.decode(it.substringAfter("=", ""), "UTF-8")
            }
            val body = ex.requestBody.readBytes().toString(Charsets.UTF_8)
            route(ex.requestMethod, ex.requestURI.path.removePrefix(prefix), query, body)
        } catch (e: Exception) {
            e.printStackTrace()
            Answer(500, "text/plain; charset=UTF-8", "Stub server error: $e".toByteArray(Charsets.UTF_8))
        }
        ex.responseHeaders.set("Content-Type", answer.type)
        if (answer.body.isEmpty()) ex.sendResponseHeaders(answer.status, -1)
        else {
            ex.sendResponseHeaders(answer.status, answer.body.size.toLong())
            ex.responseBody.write(answer.body)
        }
        ex.close()
    }
}

fun main() {
    StubServer.start()
    println("Stand-in servers for the wallet app (not the real ones), seeded from ${State.dataFile().absolutePath}:")
    println("  XML         POST http://${StubServer.HOST}:${StubServer.XML_PORT}/arttha")
    println("  JSON API    http://${StubServer.HOST}:${StubServer.API_PORT}/easypay-api/")
    println("  Middleware  http://${StubServer.HOST}:${StubServer.MIDDLEWARE_PORT}/epmp-middleware/api/ (pages under /epmp-middleware/)")
    synchronized(State) { State.accounts.values.forEach { println("  account ${it.type} ${it.phone} PIN ${it.pin} id ${it.userId} ${it.name}") } }
    CountDownLatch(1).await()
}
