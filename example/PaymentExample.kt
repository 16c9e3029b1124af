/*
 * Runs one payment from the command line through PaymentLogicImpl. It loads the model, pays the
 * whole price either from the first deposit or by card, confirms a card payment by posting its
 * secure parameters to the payment URL, and then reads the payment and hook status. Without
 * -Dserver.url, a local ClubServerStub serves the calls on a free port.
 */
package com.elsanor.mobifitnessdemo.example

import com.elsanor.mobifitnessdemo.api.network.ServerApi
import com.elsanor.mobifitnessdemo.domain.model.entity.PaymentModel
import com.elsanor.mobifitnessdemo.domain.model.logic.PaymentLogic
import com.elsanor.mobifitnessdemo.domain.model.logic.impl.DepositLogicImpl
import com.elsanor.mobifitnessdemo.domain.model.logic.impl.PaymentLogicImpl
import com.elsanor.mobifitnessdemo.mvp.model.dto.PaymentFormArgsDto
import com.elsanor.mobifitnessdemo.stubs.ClubServerStub
import java.net.HttpURLConnection
import java.net.URL
import kotlin.system.exitProcess

/**
 * Does the app's part of a payment: arguments clubId flow amount account|card objectId...
 * The server is -Dserver.url, or the club server's stand-in on a free port.
 */
fun main(args: Array<String>) {
    // Requiring five arguments guarantees at least one object id; exit code 2 marks bad usage and
    // 1 any later failure.
    if (args.size < 5 || args[3] !in listOf("account", "card")) {
        System.err.println("usage: clubId flow amount account|card objectId...")
        exitProcess(2)
    }
    val serverUrl: String? = System.getProperty("server.url")
    // Started only when server.url is unset, so stub!! below is non-null exactly when it is used.
    val stub = if (serverUrl == null) ClubServerStub().apply { start() } else null
    try {
        pay(serverUrl ?: stub!!.url, args)
    } catch (e: Throwable) {
        println("error: $e")
        exitProcess(1)
    } finally {
        stub?.stop()
    }
}

private fun pay(serverUrl: String, args: Array<String>) {
    val (clubId, flow, amountArg, way) = args
    // Integer text stays an Int, so "100" gives 100 and "99.5" gives 99.5. This matters because
    // isSamePayment tells Int 100 apart from Double 100.0; other text throws, and main reports it.
    val amount: Number = amountArg.toIntOrNull() ?: amountArg.toDouble()
    val objectIds = args.drop(4)
    val serverApi = ServerApi.create(serverUrl)
    val logic: PaymentLogic = PaymentLogicImpl(serverApi, DepositLogicImpl(serverApi))

    // Each toBlocking().single() waits for exactly one emitted item and fails if the stream
    // errors.
    val model = logic.getModel(clubId, flow, objectIds, amount).toBlocking().single()
    println("full price ${model.fullPrice}, discount ${model.discount}, price ${model.price}")
    println("payment groups ${model.paymentsTypes.map { group -> group.map { it.type } }}")
    println("deposits ${model.deposits}")
    println("same payment: ${model.isSamePayment(PaymentFormArgsDto(clubId, flow, amount, objectIds))}")

    val payment = if (way == "account") {
        val depositId = model.deposits.firstOrNull()?.id ?: ""
        println("paying ${model.price} from ${model.getDepositTitle(depositId)}")
        PaymentModel.Payment(PaymentModel.PaymentTypes.ACCOUNT, model.price, depositId)
    } else {
        println("paying ${model.price} by card")
        PaymentModel.Payment(PaymentModel.PaymentTypes.CARD, model.price)
    }
    // The copy keeps the loaded prices and ids and replaces the payments with the single chosen
    // one.
    val paid = logic.payment(model.copy(payments = listOf(payment))).toBlocking().single()
    println("payment ${paid.transactionId}: ${paid.transactionStatus}")
    if (paid.transactionStatus == PaymentModel.PaymentStatus.CONFIRM_PAYMENT) {
        // The bank's page posts the 3-D Secure form back.
        val page = URL(paid.paymentUrl).openConnection() as HttpURLConnection
        page.requestMethod = "POST"
        page.doOutput = true
        page.outputStream.use { it.write(paid.secureParameters!!.toStringParam().toByteArray()) }
        println(page.inputStream.reader().readText())
    }
    println("status ${logic.getPaymentStatus(paid.transactionId).toBlocking().single()}")
    println("hooks ${logic.getHookStatus(paid.hookId).toBlocking().single()}")
}
