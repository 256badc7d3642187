// Stand-in for the wallet app's XML server (NOT the real one): POST /arttha on port 9080.
// Reads the one <Request .../> element, dispatches on its FN attribute (and on transferTypeCode
// for FN="WP"), does the work on the in-memory State and answers a <Response> in the shapes the
// app's XmlResponse, LoginResponse, MiniStatementResponse, FavouriteResponse and ProfileResponse
// parse. Calls whose screens handle code 1212 are checked against the account's device binding.
package stubserver

import java.io.StringReader
import java.util.Base64
import javax.xml.parsers.DocumentBuilderFactory
import org.xml.sax.InputSource

object Arttha {
    class Reply(
        val code: String, val message: String, val txId: String? = null,
        val status: String = if (code == "00") "SUCCESS" else "FAIL",
        val extra: String = "", val messageXml: String? = null,
    )

    private fun ok(message: String, txId: String? = null, status: String = "SUCCESS") = Reply("00", message, txId, status)

    // Which account types may use each WP transfer type.
    private val WP_TYPES = mapOf(
        "CUSTP2P" to "C", "PRCHS" to "C", "CUSTTU" to "C", "CUSTTUOTH" to "C", "AGTTUOTH" to "MA",
        "AGTP2P" to "A", "CUSTCI" to "A", "AGTCI" to "A", "CUSTCO" to "A", "AGTCO" to "A",
    )
    val LABELS = mapOf(
        "CUSTP2P" to "P2P Transfer", "PRCHS" to "Merchant Payment", "AGTP2P" to "Agent Transfer",
        "CUSTCI" to "Cash In", "AGTCI" to "Agent Cash In", "CUSTCO" to "Cash Out", "AGTCO" to "Agent Cash Out",
        "CRVCH" to "Voucher Transfer", "RDMVCH" to "Voucher Redeem", "OCRVCH" to "OTC Send Money", "ORDMVCH" to "OTC Cash Out",
    )
    val PROFILE_FIELDS = listOf(
        "name", "mobileNumber", "email", "stateCode", "nrcNumber", "passNo", "dob", "mothersName", "gender",
        "address_perm", "township_city_perm", "state_division_perm",
    )

    @Volatile var lastRequest: Map<String, String> = emptyMap()

    fun handle(body: String): String {
        val a = try { parse(body) } catch (e: Exception) { null }
        val fn = a?.get("FN").orEmpty()
        if (a != null) lastRequest = a
        val reply = if (a == null) Reply("12", "Malformed request") else try {
            synchronized(State) { dispatch(fn, a) }
        } catch (r: Refusal) {
            Reply(r.code, r.message.orEmpty())
        }
        val who = a?.let { it["fromCustmer"] ?: it["fromMember"] }.orEmpty()
        println("[arttha] $fn${a?.get("transferTypeCode")?.let { "/$it" } ?: ""} $who -> ${reply.code} ${reply.message}")
        return render(fn, reply)
    }

    private fun parse(body: String): Map<String, String> {
        val factory = DocumentBuilderFactory.newInstance()
        factory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true)
        val root = factory.newDocumentBuilder().parse(InputSource(StringReader(body.trim()))).documentElement
        val attrs = root.attributes
        return (0 until attrs.length).associate { attrs.item(it).nodeName to attrs.item(it).nodeValue }
    }

    private fun render(fn: String, r: Reply): String = buildString {
        append("<?xml version=\"1.0\" encoding=\"UTF-8\"?><Response name=\"").append(esc(fn)).append("\">")
        append(el("ResponseCode", r.code)).append(el("ResponseStatus", r.status))
        append(if (r.messageXml != null) "<ResponseMessage>${r.messageXml}</ResponseMessage>" else el("ResponseMessage", r.message))
        r.txId?.let { append(el("TransactionId", it)) }
        append(r.extra).append("</Response>")
    }

    private fun el(name: String, value: String?) = if (value.isNullOrEmpty()) "" else "<$name>${esc(value)}</$name>"
    fun esc(s: String) = s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;")

    private fun dispatch(fn: String, a: Map<String, String>): Reply = when (fn) {
        "LNC" -> login(a)
        "SOTP" -> sendOtp(a)
        "VOTP" -> verifyOtp(a)
        "BALC" -> ok("Balance: ${State.money(caller(a).balance)} Ks")
        "WP" -> wp(a)
        "CRVCH", "OCRVCH" -> createVoucher(a, fn)
        "RDMVCH", "ORDMVCH" -> redeemVoucher(a, fn)
        "OTPA" -> confirmCashOut(a)
        "MTLTUAMT", "TUAMT" -> topUpAmounts(a)
        "CUSTPC", "AGTPC" -> changePin(a, fn)
        "CR" -> register(a)
        "GETCP" -> profile(a)
        "UPTCP" -> updateProfile(a)
        "ADOC" -> uploadDocument(a)
        "UPGC" -> upgrade(a)
        "GFV" -> favourites(a)
        "FAV" -> addFavourite(a)
        "GTXNAMT", "CPRCHS" -> receivePayment(a, fn)
        else -> fail("12", "Unknown function $fn")
    }

    /** PIN and (unless device=false) the device binding, as LNC checks them. */
    private fun caller(a: Map<String, String>, types: String = "CMA", device: Boolean = true, phoneKey: String = "fromCustmer") =
        State.authenticate(a[phoneKey], a["PIN"], a["uniqueDeviceKey"], device, types)

    private fun login(a: Map<String, String>): Reply {
        val acc = State.authenticate(a["fromMember"], a["PIN"], null, checkDevice = false)
        val key = a["uniqueDeviceKey"].orEmpty()
        if (acc.deviceKey.isNullOrEmpty()) { if (key.isNotEmpty()) acc.deviceKey = key }
        else if (acc.deviceKey != key) fail("1212", "Already login")
        if (a["updateDeviceToken"] == "true") acc.deviceToken = a["deviceToken"]
        val group = when (acc.type) { "C" -> "Customers" to "5"; "M" -> "Merchants" to "6"; else -> "Agents" to "7" }
        val own = State.operatorOf(acc.phone)?.let { State.setting(it.denomKey) }
        val extra = el("GroupName", group.first) + el("GroupId", group.second) + el("MemberName", acc.name) +
            el("Email", acc.profile["email"]) + el("CanSendBills", "true") +
            el("UserType", mapOf("C" to "CUSTOMER", "M" to "MERCHANT", "A" to "AGENT")[acc.type]) +
            el("Subtype", acc.type) + el("UserId", acc.userId) + el("PossibleAmountForSelF", own) +
            el("isUpgradable", (acc.type == "C" && !acc.upgradeRequested).toString())
        return Reply("00", "Login successful", extra = extra)
    }

    private fun sendOtp(a: Map<String, String>): Reply {
        val acc = State.byPhone(a["fromCustmer"]) ?: fail("01", "Mobile number ${a["fromCustmer"].orEmpty()} is not registered")
        val otp = Otp(State.digits(6), State.digits(4), System.currentTimeMillis() + 5 * 60_000)
        State.otps[acc.phone] = otp
        State.lastOtp[acc.phone] = otp.code
        State.sms(acc.phone, "Your EasyPay OTP is ${otp.code} (ref ${otp.authId}), valid 5 minutes")
        return ok("OTP has been sent to ${acc.phone.take(4)}****${acc.phone.takeLast(3)} - ${otp.authId}")
    }

    private fun verifyOtp(a: Map<String, String>): Reply {
        val acc = State.byPhone(a["fromCustmer"]) ?: fail("01", "Mobile number ${a["fromCustmer"].orEmpty()} is not registered")
        val otp = State.otps[acc.phone] ?: fail("06", "No OTP was requested for this number")
        if (otp.expires < System.currentTimeMillis()) { State.otps.remove(acc.phone); fail("06", "OTP expired, please request a new one") }
        if (otp.authId != a["authId"] || otp.code != a["otp"]) fail("06", "Invalid OTP")
        State.otps.remove(acc.phone)
        val key = a["uniqueDeviceKey"].orEmpty()
        if (a["updateDeviceKey"] == "true" && key.isNotEmpty()) acc.deviceKey = key
        return ok("OTP verified")
    }

    private fun wp(a: Map<String, String>): Reply {
        val code = a["transferTypeCode"].orEmpty()
        if (code == "CUSTMSC" || code == "AGTMSC") return statement(a, code)
        val acc = caller(a, WP_TYPES[code] ?: fail("12", "Unknown transfer type $code"))
        val to = (a["toCustmer"] ?: a["topUpMobNum"]).orEmpty().trim()
        a["transferTypeId"]?.takeIf { it.isNotEmpty() }?.let { id ->
            val fav = State.favourites.firstOrNull { it.id == id && it.owner == acc.phone } ?: fail("14", "Favourite $id not found")
            if (fav.code != code || fav.target != to) fail("12", "Favourite $id does not match this transfer")
        }
        val amount = State.amountOf(a["amount"])
        fun find(types: String, what: String) =
            State.byIdOrPhone(to)?.takeIf { it.type in types } ?: fail("14", "$what ${to.ifEmpty { "(none)" }} not found")
        when (code) {
            "CUSTCO" -> {
                val customer = find("C", "Customer")
                if (customer.balance < amount) fail("51", "Customer ${customer.phone} has insufficient balance")
                val tx = State.record(code, LABELS.getValue(code), customer.phone, acc.phone, amount, to, acc.phone, "PENDING")
                tx.otp = State.digits(4)
                State.lastOtp[customer.phone] = tx.otp!!
                State.sms(customer.phone, "Agent ${acc.name} asks to cash out ${State.mmk(amount)} (transfer ${tx.id}). Your OTP is ${tx.otp}")
                return ok("Cash out of ${State.mmk(amount)} requested. OTP sent to customer ${customer.phone}", tx.id, "PENDING")
            }
            "AGTCO" -> {
                val agent = find("A", "Agent")
                if (agent.phone == acc.phone) fail("12", "Payer and receiver are the same account")
                val tx = State.record(code, LABELS.getValue(code), agent.phone, acc.phone, amount, to, acc.phone, "PENDING")
                tx.confirmer = agent.phone
                return ok("Agent cash out of ${State.mmk(amount)} from agent ${agent.userId} waits for that agent to confirm code ${tx.id}", tx.id, "PENDING")
            }
            "AGTTUOTH", "CUSTTU", "CUSTTUOTH" -> {
                val op = State.operatorOf(to) ?: fail("14", "$to is not a number of a known operator")
                val tx = State.transfer(code, "${op.label} Top Up", acc, null, amount, to, acc)
                return ok("${op.label} top up of ${State.mmk(amount)} to $to successful", tx.id)
            }
        }
        val (payer, payee) = when (code) {
            "CUSTP2P" -> acc to find("C", "Customer")
            "PRCHS" -> acc to find("MA", "Merchant")
            "AGTP2P", "AGTCI" -> acc to find("A", "Agent")
            else -> acc to find("C", "Customer") // CUSTCI
        }
        val tx = State.transfer(code, LABELS.getValue(code), payer, payee, amount, to, acc)
        if (code == "PRCHS") tx.confirmer = payee.phone
        return ok("${LABELS[code]} of ${State.mmk(amount)} to ${payee.name} ($to) successful", tx.id)
    }

    private fun statement(a: Map<String, String>, code: String): Reply {
        val acc = caller(a, if (code == "CUSTMSC") "C" else "MA", device = false, phoneKey = "fromMember")
        val mine = State.txs.filter { it.status == "DONE" && (it.payer == acc.phone || it.payee == acc.phone) }.takeLast(10).reversed()
        if (mine.isEmpty()) fail("14", "No transactions found")
        val text = mine.mapIndexed { i, t ->
            val out = t.payer == acc.phone
            val ref = (if (out) "To ${t.payee ?: t.target}" else "From ${t.payer ?: t.target}").replace("*", "").replace("|", "")
            "${i + 1}.${State.date(t.time)} * ${t.label} * ${if (out) "-" else ""}${State.money(t.amount)} * ${t.id} * $ref| "
        }.joinToString("")
        return Reply("00", "Mini statement of ${acc.phone}", extra = "<messageForMobileApp>${esc(text)}</messageForMobileApp>")
    }

    private fun confirmCashOut(a: Map<String, String>): Reply {
        val agent = caller(a, "A")
        val tx = State.txs.firstOrNull { it.id == a["transferId"] && it.code == "CUSTCO" && it.payee == agent.phone }
            ?: fail("14", "Cash out ${a["transferId"].orEmpty()} not found")
        if (tx.status != "PENDING") fail("94", "Cash out ${tx.id} is already completed")
        if (tx.otp != a["otp"]) fail("06", "Invalid OTP")
        val customer = State.byPhone(tx.payer)!!
        if (customer.balance < tx.amount) fail("51", "Customer ${customer.phone} has insufficient balance")
        customer.balance -= tx.amount; agent.balance += tx.amount
        tx.status = "DONE"; tx.otp = null; tx.time = java.util.Date()
        return ok("Cash out of ${State.mmk(tx.amount)} from ${customer.phone} successful. TID: ${tx.id}")
    }

    private fun receivePayment(a: Map<String, String>, fn: String): Reply {
        val acc = caller(a, "MA")
        val tx = State.txs.firstOrNull { it.id == a["transferId"]?.trim() && it.confirmer == acc.phone }
            ?: fail("14", "Payment ${a["transferId"].orEmpty()} not found")
        if (tx.confirmed) fail("94", "Payment ${tx.id} has already been confirmed")
        if (fn == "GTXNAMT") return ok(tx.amount.toString())
        if (tx.status == "PENDING") { // AGTCO: the confirming agent pays now
            val payee = State.byPhone(tx.payee)!!
            if (acc.balance < tx.amount) fail("51", "Insufficient balance")
            acc.balance -= tx.amount; payee.balance += tx.amount
            tx.status = "DONE"; tx.time = java.util.Date()
        }
        tx.confirmed = true
        return ok("${tx.label} ${tx.id} of ${State.mmk(tx.amount)} confirmed", tx.id)
    }

    private fun createVoucher(a: Map<String, String>, fn: String): Reply {
        val acc = caller(a, if (fn == "CRVCH") "C" else "A")
        val receiver = a["vchRecMobNum"].orEmpty().trim()
        val sender = if (fn == "CRVCH") acc.phone else a["senderMobNum"].orEmpty().trim()
        if (!State.PHONE.matches(receiver)) fail("14", "Invalid receiver mobile number $receiver")
        if (!State.PHONE.matches(sender)) fail("14", "Invalid sender mobile number $sender")
        val amount = State.amountOf(a["amount"])
        val tx = State.transfer(fn, LABELS.getValue(fn), acc, null, amount, receiver, acc)
        var id: String
        do id = State.digits(8) while (id in State.vouchers)
        val details = listOf("senderName", "senderNRCNo", "receiverName", "receiverNRCNo").mapNotNull { k -> a[k]?.let { k to it } }.toMap()
        State.vouchers[id] = Voucher(id, sender, receiver, amount, acc.phone, tx.id, details)
        State.sms(receiver, "You have a voucher $id of ${State.mmk(amount)} from $sender. Cash it at any agent.")
        if (fn == "OCRVCH") State.sms(sender, "Voucher $id of ${State.mmk(amount)} sent to $receiver")
        return ok("Voucher $id of ${State.mmk(amount)} sent to $receiver", tx.id)
    }

    private fun redeemVoucher(a: Map<String, String>, fn: String): Reply {
        val agent = caller(a, "A")
        val v = State.vouchers[a["voucherId"]?.trim()] ?: fail("14", "Voucher ${a["voucherId"].orEmpty()} not found")
        if (v.sender != a["senderMobNum"]?.trim()) fail("14", "Voucher ${v.id} was not sent by ${a["senderMobNum"].orEmpty()}")
        if (fn == "ORDMVCH" && v.receiver != a["vchRecMobNum"]?.trim()) fail("14", "Voucher ${v.id} is not for ${a["vchRecMobNum"].orEmpty()}")
        if (v.redeemedBy != null) fail("94", "Voucher ${v.id} has already been redeemed")
        val tx = State.transfer(fn, LABELS.getValue(fn), null, agent, v.amount, v.receiver, agent)
        v.redeemedBy = agent.phone
        return ok("Voucher ${v.id} redeemed, ${State.mmk(v.amount)}. Pay the cash to ${v.receiver}", tx.id)
    }

    private fun topUpAmounts(a: Map<String, String>): Reply {
        caller(a)
        val number = a["topUpMobNum"].orEmpty().trim()
        val op = State.operatorOf(number) ?: fail("14", "$number is not a number of a known operator")
        return ok(State.setting(op.denomKey) ?: fail("14", "No amounts for ${op.label}"))
    }

    private fun changePin(a: Map<String, String>, fn: String): Reply {
        val acc = caller(a, if (fn == "CUSTPC") "C" else "MA")
        val pin = a["newPIN1"].orEmpty()
        if (pin != a["newPIN2"]) fail("13", "The new PINs do not match")
        if (!Regex("\\d{4}").matches(pin)) fail("13", "The PIN must be 4 digits")
        if (pin == acc.pin) fail("13", "The new PIN must differ from the current PIN")
        acc.pin = pin
        return ok("PIN changed successfully")
    }

    private fun register(a: Map<String, String>): Reply {
        val phone = a["fromCustmer"].orEmpty().trim()
        val name = a["name"].orEmpty().trim()
        if (!State.PHONE.matches(phone)) fail("14", "Invalid mobile number $phone")
        if (State.byPhone(phone) != null) fail("94", "$phone is already registered")
        if (name.isEmpty()) fail("13", "Name is required")
        var id = 100000001L
        while (State.accounts.values.any { it.userId == id.toString() }) id++
        val acc = Account("C", phone, State.digits(4), name, id.toString())
        a["email"]?.takeIf { it.isNotBlank() }?.let { acc.profile["email"] = it }
        State.accounts[phone] = acc
        State.sms(phone, "Welcome to EasyPay, ${acc.name}. Your PIN is ${acc.pin}")
        return ok("Registration successful. Your PIN has been sent to $phone by SMS")
    }

    private fun profile(a: Map<String, String>): Reply {
        val acc = caller(a, device = false)
        val values = mapOf("name" to acc.name, "mobileNumber" to acc.phone) + acc.profile
        val attrs = PROFILE_FIELDS.joinToString(" ") { "$it=\"${esc(values[it]?.takeIf { v -> v.isNotBlank() } ?: "Not Available")}\"" }
        return Reply("00", "", messageXml = "<custmerProfileDetails $attrs/>")
    }

    private fun updateProfile(a: Map<String, String>): Reply {
        val acc = caller(a)
        val sent = PROFILE_FIELDS.filter { a[it] != null }
        if (sent.isEmpty()) fail("13", "No profile data sent")
        sent.forEach { acc.profile[it] = a.getValue(it).trim() }
        acc.profile["name"]?.takeIf { it.isNotBlank() }?.let { acc.name = it }
        return ok("Profile of ${acc.name} updated. Please upload your documents")
    }

    private fun uploadDocument(a: Map<String, String>): Reply {
        val acc = caller(a, device = false) // ADOC carries no device key
        val type = a["type"].orEmpty()
        if (type !in listOf("DOC1", "DOC2", "DOC3")) fail("13", "Unknown document type $type")
        val bytes = try { Base64.getDecoder().decode(a["fileAsText"].orEmpty()) } catch (e: IllegalArgumentException) { null }
        if (bytes == null || bytes.isEmpty()) fail("13", "The document is empty or not Base64")
        val doc = Document(type, a["docName"].orEmpty(), a["extension"].orEmpty(), bytes.size)
        acc.documents[type] = doc
        return ok("Document ${doc.docName.ifEmpty { type }} uploaded (${bytes.size} bytes)")
    }

    private fun upgrade(a: Map<String, String>): Reply {
        val acc = caller(a, "C")
        if (a["upgradeMobileNumber"] != acc.phone) fail("12", "You can only upgrade your own account")
        if (acc.upgradeRequested) fail("94", "An upgrade has already been requested")
        if (acc.profile["nrcNumber"].isNullOrBlank()) fail("13", "Please complete your profile first")
        if (acc.documents.isEmpty()) fail("13", "Please upload a document first")
        acc.upgradeRequested = true
        return ok("Your upgrade request has been submitted")
    }

    private fun favourites(a: Map<String, String>): Reply {
        val acc = caller(a)
        val favs = State.favourites.filter { it.owner == acc.phone }
        if (favs.isEmpty()) fail("14", "No favourite found")
        val rows = favs.joinToString("") { f ->
            val key = if (f.code == "CUSTP2P") "toCustmer" else "topUpMobNum"
            val url = "fromCustmer_${f.owner}|amount_${f.amount.removePrefix("-")}|transferTypeCode_${f.code}|${key}_${f.target}"
            "<TT name=\"${esc(f.label)}\" id=\"${f.id}\" amount=\"${f.amount}\" txDate=\"${esc(f.txDate)}\" requestType=\"WP\"" +
                " isOTPRequired=\"${f.code == "CUSTCO"}\" toCustmer=\"${esc(f.target)}\" transferTypeCode=\"${f.code}\" url=\"${esc(url)}\"/>"
        }
        return Reply("00", "", messageXml = "<favlist>$rows</favlist>")
    }

    private fun addFavourite(a: Map<String, String>): Reply {
        val acc = caller(a)
        val tx = State.txs.firstOrNull { it.id == a["tranxNum"] && it.initiator == acc.phone }
            ?: fail("14", "Transaction ${a["tranxNum"].orEmpty()} not found")
        if (tx.status != "DONE") fail("13", "Transaction ${tx.id} is not complete")
        if (State.favourites.any { it.owner == acc.phone && it.txId == tx.id }) fail("94", "Already in your favourites")
        val signed = (if (tx.payer == acc.phone) "-" else "") + tx.amount
        State.favourites.add(Favourite(State.newFavId(), acc.phone, tx.id, tx.code, tx.label, signed, tx.target, State.date(tx.time)))
        return ok("${tx.label} to ${tx.target} added to favourites", tx.id)
    }
}
