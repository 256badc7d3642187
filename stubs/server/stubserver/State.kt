// Stand-in for the wallet app's three servers (NOT the real ones). This file holds the in-memory
// state that every stub answer is computed from: accounts, transactions, vouchers, favourites and
// OTPs, plus the directory data (agents, regions, townships, adverts, settings, web-view items).
// It is seeded from stubs/server/accounts.json (or the file named by -Dstubserver.data).
package stubserver

import com.google.gson.Gson
import com.google.gson.JsonArray
import com.google.gson.JsonObject
import java.io.File
import java.math.BigDecimal
import java.security.SecureRandom
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/** One wallet account. type is C (customer), M (merchant) or A (agent); userId is 9 characters. */
data class Account(
    var type: String = "C",
    var phone: String = "",
    var pin: String = "",
    var name: String = "",
    var userId: String = "",
    var balance: Long = 0,
    var deviceKey: String? = null,
    var deviceToken: String? = null,
    var profile: MutableMap<String, String> = mutableMapOf(),
    var documents: MutableMap<String, Document> = mutableMapOf(),
    var upgradeRequested: Boolean = false,
)

data class Document(val type: String, val docName: String, val extension: String, val bytes: Int)

/**
 * A money movement. payer/payee are account phones, or null for money leaving or entering the
 * wallet (an operator top-up, a voucher). status is DONE, or PENDING while a cash-out waits for the
 * customer's OTP (CUSTCO) or the other agent's confirmation (AGTCO). confirmer is the account that
 * may look the payment up with GTXNAMT and confirm it with CPRCHS.
 */
data class Tx(
    val id: String, val code: String, val label: String,
    val payer: String?, val payee: String?, val amount: Long,
    val target: String, val initiator: String,
    var time: Date = Date(), var status: String = "DONE",
    var otp: String? = null, var confirmer: String? = null, var confirmed: Boolean = false,
)

data class Voucher(
    val id: String, val sender: String, val receiver: String, val amount: Long, val createdBy: String,
    val txId: String, val details: Map<String, String> = emptyMap(), var redeemedBy: String? = null,
)

data class Favourite(
    val id: String, val owner: String, val txId: String, val code: String, val label: String,
    val amount: String, val target: String, val txDate: String,
)

data class Otp(val authId: String, val code: String, val expires: Long)

/** A mobile operator: its regex setting, denomination setting, EPMP code and display label. */
data class Operator(val regexKey: String, val denomKey: String, val epmp: String, val label: String)

/** A refused call: code is the reply code (1212 for "bound to another device"). */
class Refusal(val code: String, message: String) : Exception(message)

fun fail(code: String, message: String): Nothing = throw Refusal(code, message)

private class Seed(
    val accounts: List<Account> = emptyList(),
    val agents: JsonArray = JsonArray(),
    val regions: JsonArray = JsonArray(),
    val townships: JsonArray = JsonArray(),
    val advertisements: JsonArray = JsonArray(),
    val settings: JsonArray = JsonArray(),
    val userItems: JsonArray = JsonArray(),
)

object State {
    // Same order the app uses when it matches numbers locally (EasyPayModel.getAmountFromShared).
    val OPERATORS = listOf(
        Operator("OOREDOO", "OOREDOO_DENOMINATION", "ooredoo", "Ooredoo"),
        Operator("TELENOR", "TELENOR_DENOMINATION", "telenor", "Telenor"),
        Operator("MYTEL", "MYTEL_DENOMINATION", "mytel", "Mytel"),
        Operator("MECTEL", "MEC_DENOMINATION", "mec", "MEC"),
        Operator("MPT", "MPT_DENOMINATION", "mpt", "MPT"),
    )
    val PHONE = Regex("^(09|\\+?959)\\d{7,9}$")

    val accounts = LinkedHashMap<String, Account>()
    val txs = ArrayList<Tx>()
    val vouchers = LinkedHashMap<String, Voucher>()
    val favourites = ArrayList<Favourite>()
    val otps = HashMap<String, Otp>()
    val lastOtp = HashMap<String, String>()
    var agents = JsonArray(); var regions = JsonArray(); var townships = JsonArray()
    var ads = JsonArray(); var settings = JsonArray(); var userItems = JsonArray()
    private var lastTxId = 0L
    private var lastFavId = 0
    private val random = SecureRandom()
    private val dateFormat = SimpleDateFormat("dd/MM/yyyy HH:mm", Locale.US)

    fun dataFile() = File(System.getProperty("stubserver.data") ?: "stubs/server/accounts.json")

    @Synchronized
    fun load() {
        val seed = Gson().fromJson(dataFile().readText(Charsets.UTF_8), Seed::class.java)
        accounts.clear(); txs.clear(); vouchers.clear(); favourites.clear(); otps.clear(); lastOtp.clear()
        seed.accounts.forEach { accounts[it.phone] = it.copy(profile = it.profile.toMutableMap(), documents = mutableMapOf()) }
        agents = seed.agents; regions = seed.regions; townships = seed.townships
        ads = seed.advertisements; settings = seed.settings; userItems = seed.userItems
        lastTxId = 7000000000L
        lastFavId = 500
    }

    fun byPhone(phone: String?): Account? = accounts[phone?.trim()]

    fun byIdOrPhone(key: String?): Account? =
        accounts.values.firstOrNull { it.userId == key?.trim() } ?: byPhone(key)

    /** The caller of a call: known phone, right PIN, and (when asked) the device it is bound to. */
    fun authenticate(phone: String?, pin: String?, deviceKey: String?, checkDevice: Boolean, types: String = "CMA"): Account {
        val acc = byPhone(phone) ?: fail("01", "Mobile number ${phone.orEmpty()} is not registered")
        if (acc.pin != pin) fail("05", "Invalid PIN")
        if (checkDevice && !acc.deviceKey.isNullOrEmpty() && acc.deviceKey != deviceKey)
            fail("1212", "Already login on another device")
        if (acc.type !in types) fail("12", "This service is not available for your account")
        return acc
    }

    fun amountOf(text: String?): Long {
        val n = text?.trim()?.toBigDecimalOrNull()
        if (n == null || n.signum() <= 0 || n.stripTrailingZeros().scale() > 0 || n > BigDecimal(1_000_000_000))
            fail("13", "Invalid amount ${text.orEmpty()}")
        return n.toLong()
    }

    fun setting(name: String): String? = settings.map { it.asJsonObject }
        .firstOrNull { it.str("name").equals(name, true) && !it.str("subGroup").equals("cashback", true) }?.str("value")

    fun operatorOf(phone: String): Operator? =
        OPERATORS.firstOrNull { op -> setting(op.regexKey)?.let { Regex(it).matches(phone) } == true }

    fun newTxId() = (++lastTxId).toString()
    fun newFavId() = (++lastFavId).toString()
    fun digits(n: Int) = (1..n).joinToString("") { random.nextInt(10).toString() }
    fun date(d: Date): String = dateFormat.format(d)

    /** Moves money now (payer/payee may be null for outside the wallet) and records it. */
    fun transfer(code: String, label: String, payer: Account?, payee: Account?, amount: Long, target: String, initiator: Account): Tx {
        if (payer != null && payer.phone == payee?.phone) fail("12", "Payer and receiver are the same account")
        if (payer != null && payer.balance < amount)
            fail("51", "Insufficient balance: ${mmk(amount)} needed, ${money(payer.balance)} Ks available")
        payer?.let { it.balance -= amount }
        payee?.let { it.balance += amount }
        return record(code, label, payer?.phone, payee?.phone, amount, target, initiator.phone, "DONE")
    }

    fun record(code: String, label: String, payer: String?, payee: String?, amount: Long, target: String, initiator: String, status: String): Tx =
        Tx(newTxId(), code, label, payer, payee, amount, target, initiator, status = status).also { txs.add(it) }

    /** Stands for the SMS gateway: whatever would go out by SMS is printed to the log. */
    fun sms(phone: String, text: String) = println("[SMS to $phone] $text")

    fun money(n: Long): String = String.format(Locale.US, "%,d.00", n)
    fun mmk(n: Long): String = String.format(Locale.US, "%,d MMK", n)
}

fun JsonObject.str(key: String): String? = get(key)?.takeIf { !it.isJsonNull }?.asString
