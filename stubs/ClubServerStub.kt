// STAND-IN for the fitness club's server, which cannot be had here: it serves every ServerApi call
// on this machine, with its state in memory and its club data read from club.json beside it.
package com.elsanor.mobifitnessdemo.stubs

import com.elsanor.mobifitnessdemo.api.network.ServerResponse
import com.elsanor.mobifitnessdemo.api.network.json.AccountDepositJson
import com.elsanor.mobifitnessdemo.api.network.json.PaymentArgsJson
import com.elsanor.mobifitnessdemo.api.network.json.PaymentHookJson
import com.elsanor.mobifitnessdemo.api.network.json.PaymentResultJson
import com.elsanor.mobifitnessdemo.api.network.json.PaymentStatusJson
import com.elsanor.mobifitnessdemo.api.network.json.PaymentTypesJson
import com.google.gson.Gson
import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.io.File
import java.net.InetSocketAddress
import java.net.URLDecoder
import java.util.UUID
import kotlin.math.abs

class ClubServerStub(port: Int = 0, dataFile: File = File("stubs/club.json")) {

    private class ClubData(
        val deposits: List<AccountDepositJson>,
        val prices: Map<String, Double>,
        val discountPercent: Double,
        val types: List<PaymentTypesJson.TypeJson>
    )

    private class Payment(val uuid: String, val paidObjects: List<String>, val paReq: String?) {
        var paid = paReq == null
    }

    private val gson = Gson()
    private val club = gson.fromJson(dataFile.readText(), ClubData::class.java)
    private val payments = mutableMapOf<String, Payment>()
    private val hooks = mutableMapOf<String, Payment>()
    private val server = HttpServer.create(InetSocketAddress("127.0.0.1", port), 0)

    val url get() = "http://127.0.0.1:${server.address.port}/"

    init {
        server.createContext("/") { exchange ->
            val path = exchange.requestURI.path.trim('/').split('/')
            val body = exchange.requestBody.reader().readText()
            val answer: Any = synchronized(this) {
                when {
                    path == listOf("deposits") -> ServerResponse(club.deposits)
                    path == listOf("payment", "types") -> ServerResponse(types(query(exchange)))
                    path == listOf("payment") -> ServerResponse(pay(gson.fromJson(body, PaymentArgsJson::class.java)))
                    path.size == 3 && path[2] == "status" -> ServerResponse(payments[path[1]]?.let {
                        PaymentStatusJson(if (it.paid) "2" else "1")
                    })
                    path.size == 2 && path[0] == "hooks" -> ServerResponse(hooks[path[1]]?.let { payment ->
                        payment.paidObjects.map { PaymentHookJson(it, if (payment.paid) "success" else "waiting") }
                    })
                    path.size == 2 && path[0] == "3ds" -> secure(payments[path[1]], parse(body))
                    else -> ServerResponse<Any>()
                }
            }
            val bytes = (answer as? String ?: gson.toJson(answer)).toByteArray()
            exchange.sendResponseHeaders(200, bytes.size.toLong())
            exchange.responseBody.use { it.write(bytes) }
        }
    }

    fun start() = server.start()

    fun stop() = server.stop(0)

    private fun query(exchange: HttpExchange) = parse(exchange.requestURI.rawQuery ?: "")

    private fun parse(form: String): List<Pair<String, String>> {
        return form.split('&').filter { it.contains('=') }.map {
            URLDecoder.decode(it.substringBefore('='), "UTF-8") to URLDecoder.decode(it.substringAfter('='), "UTF-8")
        }
    }

    /**
     * The sum of the objects' prices, or null when an object is unknown.
     */
    private fun fullPrice(objectIds: List<String>?): Double? {
        if (objectIds.isNullOrEmpty()) return null
        return objectIds.sumOf { club.prices[it] ?: return null }
    }

    private fun discount(fullPrice: Double) = fullPrice * club.discountPercent / 100

    private fun price(fullPrice: Double) = fullPrice - discount(fullPrice)

    private fun isDeposit(id: String?) = club.deposits.any { it.id == id }

    private fun types(query: List<Pair<String, String>>): PaymentTypesJson? {
        val objectIds = query.filter { it.first == "objectIds" }.map { it.second }
        if (query.any { it == "flow" to "refill" }) {
            return if (objectIds.size == 1 && isDeposit(objectIds[0])) PaymentTypesJson(types = club.types) else null
        }
        val fullPrice = fullPrice(objectIds) ?: return null
        return PaymentTypesJson(null, fullPrice, price(fullPrice), discount(fullPrice), club.types)
    }

    private fun pay(args: PaymentArgsJson): PaymentResultJson? {
        val amount = args.payments.sumOf { it.amount.toDouble() }
        val paidObjects = if (args.flow == "refill") {
            if (!isDeposit(args.depositId) || amount <= 0) return null
            listOf(args.depositId!!)
        } else {
            val fullPrice = fullPrice(args.objectIds) ?: return null
            if (abs(amount - price(fullPrice)) > 0.005) return null
            if (args.payments.any { it.type == "account" } && !isDeposit(args.depositId)) return null
            args.objectIds!!
        }
        val uuid = UUID.randomUUID().toString()
        val hookId = UUID.randomUUID().toString()
        val byCard = args.payments.any { it.type == "card" }
        val payment = Payment(uuid, paidObjects, if (byCard) UUID.randomUUID().toString() else null)
        payments[uuid] = payment
        hooks[hookId] = payment
        if (!byCard) return PaymentResultJson(null, uuid, hookId, "2")
        val link = "${url}3ds/$uuid"
        return PaymentResultJson(link, uuid, hookId, "8", PaymentResultJson.AcsParametersJson(uuid, link, payment.paReq))
    }

    /**
     * The bank's 3-D Secure page: a form post with the payment's PaReq and MD pays it.
     */
    private fun secure(payment: Payment?, form: List<Pair<String, String>>): String {
        if (payment == null || !form.contains("PaReq" to payment.paReq) || !form.contains("MD" to payment.uuid)) {
            return "3-D Secure: waiting"
        }
        payment.paid = true
        return "3-D Secure: paid"
    }
}
