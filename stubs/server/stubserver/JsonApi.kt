// Stand-in for the wallet app's JSON servers (NOT the real ones):
//  - /easypay-api/ on port 8584: agent search with paging and region/township filters, regions,
//    townships, advertisements and their image files (small PNGs drawn here);
//  - /epmp-middleware/ on port 8381: api/ settings list, web-view nodes and the EPMP top-up (which
//    moves money in the same State as the XML server), plus the HTML pages the app's web views open
//    (ep-authenticate form POST, faq, cashin).
package stubserver

import com.google.gson.GsonBuilder
import com.google.gson.JsonArray
import com.google.gson.JsonObject
import java.awt.Color
import java.awt.image.BufferedImage
import java.io.ByteArrayOutputStream
import javax.imageio.ImageIO

class Answer(val status: Int, val type: String, val body: ByteArray)

object JsonApi {
    private const val PAGE_SIZE = 5
    private val gson = GsonBuilder().disableHtmlEscaping().create()

    private fun json(x: Any) = Answer(200, "application/json; charset=UTF-8", gson.toJson(x).toByteArray(Charsets.UTF_8))
    fun notFound(what: String) = Answer(404, "text/plain; charset=UTF-8", "Not found: $what".toByteArray(Charsets.UTF_8))
    private fun body(text: String): JsonObject =
        if (text.isBlank()) JsonObject() else gson.fromJson(text, JsonObject::class.java) ?: JsonObject()

    /** /easypay-api/<path> */
    fun easypayApi(method: String, path: String, query: Map<String, String>, text: String): Answer = synchronized(State) {
        when {
            method == "POST" && path == "advertisement/search/list" ->
                json(State.ads.map { it.asJsonObject }.sortedBy { it.get("advOrder")?.asInt ?: 0 })
            method == "POST" && path == "agent/search/paging" -> agents(body(text))
            method == "GET" && path == "mm_map/state_region" -> json(State.regions)
            method == "GET" && path == "mm_map/township" ->
                json(State.townships.filter { it.asJsonObject.str("stateRegionCode") == query["stateRegionCode"] })
            method == "GET" && path.startsWith("files/") -> {
                val id = path.removePrefix("files/")
                if (State.ads.none { it.asJsonObject.str("contentId") == id }) notFound("file $id")
                else Answer(200, "image/png", png(id.hashCode()))
            }
            else -> notFound("$method /easypay-api/$path")
        }
    }

    private fun agents(c: JsonObject): Answer {
        fun matches(value: String?, wanted: String?, codeKey: String, descKey: String, list: JsonArray): Boolean {
            if (wanted.isNullOrEmpty()) return true
            if (value.equals(wanted, true)) return true
            // The filter may be a region/township code; the agent record holds the English name.
            return list.map { it.asJsonObject }.any { it.str(codeKey).equals(wanted, true) && it.str(descKey).equals(value, true) }
        }
        val status = c.str("agentStatus")
        val found = State.agents.map { it.asJsonObject }.filter { a ->
            (status.isNullOrEmpty() || a.str("agentStatus").equals(status, true)) &&
                matches(a.str("division"), c.str("division"), "stateRegionCode", "stateRegionDescEN", State.regions) &&
                matches(a.str("township"), c.str("township"), "townshipCode", "townshipDescEN", State.townships)
        }.map { a ->
            a.deepCopy().apply { State.byPhone(a.str("phoneNumber"))?.let { addProperty("closingBalance", it.balance.toString()) } }
        }
        val key = c.str("orderBy")?.takeIf { it.isNotEmpty() } ?: "id"
        val sorted = found.sortedWith(compareBy({ it.get(key)?.asString?.toLongOrNull() }, { it.str(key) }))
        val page = c.get("pageNumber")?.asInt ?: 0
        val data = sorted.drop(page * PAGE_SIZE).take(PAGE_SIZE)
        return json(mapOf("count" to found.size, "data" to data))
    }

    /** /epmp-middleware/<path> */
    fun middleware(method: String, path: String, query: Map<String, String>, text: String): Answer = synchronized(State) {
        when {
            method == "POST" && path == "api/secure/setting/search/list" -> {
                val group = body(text).str("group")
                json(State.settings.filter { group.isNullOrEmpty() || it.asJsonObject.str("group") == group })
            }
            method == "POST" && path == "api/secure/webview-nodes/search/list" ->
                json(State.userItems.filter { it.asJsonObject.str("status") == "ACTIVE" })
            method == "POST" && path == "api/secure/mobile/payment/topup/eload" -> json(eload(body(text)))
            method == "POST" && path == "ep-authenticate" -> Pages.authenticate(form(text))
            method == "GET" && path == "faq" -> Pages.faq(query["lang"] ?: "en", query["type"] ?: "customer")
            method == "GET" && path == "cashin" -> Pages.cashIn(query["lang"] ?: "en")
            method == "GET" && State.userItems.any { it.asJsonObject.str("logoUrl") == "/$path" } ->
                Answer(200, "image/png", png(path.hashCode()))
            else -> notFound("$method /epmp-middleware/$path")
        }
    }

    /** EPMP top-up: {code:"200"|"1212"|"400", description, amount, transactionId}. */
    private fun eload(c: JsonObject): Map<String, String?> = try {
        val acc = State.authenticate(c.str("fromPhoneNumber"), c.str("pin"), c.str("uniqueDeviceKey"), checkDevice = true)
        if (c.str("appId") != acc.userId) fail("400", "App id ${c.str("appId").orEmpty()} does not belong to ${acc.phone}")
        val op = State.OPERATORS.firstOrNull { it.epmp == c.str("operator")?.lowercase() }
            ?: fail("400", "Unknown operator ${c.str("operator").orEmpty()}")
        val to = c.str("toPhoneNumber").orEmpty().trim()
        if (!State.PHONE.matches(to)) fail("400", "Invalid mobile number $to")
        val amount = State.amountOf(c.str("amount"))
        val code = if (acc.type != "C") "AGTTUOTH" else if (to == acc.phone) "CUSTTU" else "CUSTTUOTH"
        val tx = State.transfer(code, "${op.label} Top Up", acc, null, amount, to, acc)
        println("[epmp] eload ${acc.phone} -> $to ${op.label} $amount -> 200 ${tx.id}")
        mapOf("code" to "200", "description" to "${op.label} top up to $to successful", "amount" to amount.toString(), "transactionId" to tx.id)
    } catch (r: Refusal) {
        println("[epmp] eload ${c.str("fromPhoneNumber")} -> ${r.message}")
        mapOf("code" to if (r.code == "1212") "1212" else "400", "description" to r.message, "amount" to c.str("amount"))
    }

    /** The web views post "a=b&c=d" without URL-encoding, so values are taken as they are. */
    private fun form(text: String): Map<String, String> = text.split("&").filter { "=" in it }
        .associate { it.substringBefore("=") to it.substringAfter("=") }

    /** A small PNG drawn in code, coloured from the seed so each image differs. */
    fun png(seed: Int): ByteArray {
        val img = BufferedImage(96, 48, BufferedImage.TYPE_INT_RGB)
        val g = img.createGraphics()
        g.color = Color(Color.HSBtoRGB((seed and 0xff) / 255f, 0.6f, 0.9f)); g.fillRect(0, 0, 96, 48)
        g.color = Color.WHITE; g.fillOval(30, 6, 36, 36); g.dispose()
        return ByteArrayOutputStream().also { ImageIO.write(img, "png", it) }.toByteArray()
    }
}

/** The HTML pages the app's web views load, built from what was asked and from the State. */
object Pages {
    private fun page(title: String, body: String) = Answer(
        200, "text/html; charset=UTF-8",
        ("<!DOCTYPE html><html><head><meta charset=\"utf-8\"><meta name=\"viewport\" content=\"width=device-width\">" +
            "<title>${h(title)}</title></head><body><h2>${h(title)}</h2>$body</body></html>").toByteArray(Charsets.UTF_8),
    )

    private fun h(s: String?) = Arttha.esc(s.orEmpty())

    fun authenticate(f: Map<String, String>): Answer {
        val acc = try {
            State.authenticate(f["phone"], f["pin"], f["uniqueDeviceKey"], checkDevice = true)
                .also { if (it.userId != f["appId"]) fail("400", "App id does not match the account") }
        } catch (r: Refusal) {
            return page("Sign-in failed", "<p>${h(r.message)} (code ${h(r.code)})</p><p><a href=\"easypaymmm://main\">Back to the app</a></p>")
        }
        val asked = f["requestUrl"].orEmpty()
        val history = if ("history" !in asked) "" else State.txs.filter { it.payer == acc.phone || it.payee == acc.phone }
            .takeLast(10).reversed().joinToString("", "<table border=\"1\"><tr><th>Date</th><th>Type</th><th>Amount</th><th>Id</th></tr>", "</table>") {
                "<tr><td>${State.date(it.time)}</td><td>${h(it.label)}</td><td>${if (it.payer == acc.phone) "-" else ""}${State.money(it.amount)}</td><td>${it.id}</td></tr>"
            }
        return page(
            "EasyPay ${asked.substringAfterLast('/').substringBefore('?').ifEmpty { "services" }}",
            "<p>Signed in as ${h(acc.name)} (${h(acc.phone)}), account type ${h(f["accountType"])}, language ${h(f["x-lang"])}.</p>" +
                "<p>Balance: ${State.money(acc.balance)} Ks</p><p>Requested page: <code>${h(asked)}</code></p>$history" +
                "<p><a href=\"easypaymmm://main${if ("history" in asked) "/bill_history" else ""}\">Back to the app</a></p>",
        )
    }

    fun faq(lang: String, type: String): Answer = page("FAQ ($type, $lang)", "")

    fun cashIn(lang: String): Answer {
        val rows = State.agents.map { it.asJsonObject }.filter { it.str("agentStatus") == "ACTIVE" }.joinToString("") {
            "<li>${h(it.str("shopName"))}, ${h(it.str("township"))}, ${h(it.str("division"))}: ${h(it.str("phoneNumber"))}</li>"
        }
        return page("Cash in ($lang)", "<p>Bring cash to any of these agents to top up your wallet:</p><ul>$rows</ul>")
    }
}
