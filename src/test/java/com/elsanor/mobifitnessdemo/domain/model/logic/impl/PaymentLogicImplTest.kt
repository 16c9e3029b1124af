/*
 * Integration tests of PaymentLogicImpl against a ClubServerStub on a free local port, started
 * once before the class and stopped after it. Helpers load a booking of pool and gym for 1800, pay
 * it with one payment from deposit d1, and confirm a card payment by posting its secure form. Each
 * test makes its own payment, so results do not depend on test order.
 */
package com.elsanor.mobifitnessdemo.domain.model.logic.impl

import com.elsanor.mobifitnessdemo.api.ApiErrorType
import com.elsanor.mobifitnessdemo.api.ApiException
import com.elsanor.mobifitnessdemo.api.network.ServerApi
import com.elsanor.mobifitnessdemo.domain.model.dto.PaymentHookDto
import com.elsanor.mobifitnessdemo.domain.model.entity.PaymentModel
import com.elsanor.mobifitnessdemo.domain.model.entity.PaymentModel.HookStatus
import com.elsanor.mobifitnessdemo.domain.model.entity.PaymentModel.PaymentStatus
import com.elsanor.mobifitnessdemo.stubs.ClubServerStub
import org.junit.AfterClass
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Test
import rx.Observable
import java.net.HttpURLConnection
import java.net.URL
import java.util.concurrent.TimeUnit

class PaymentLogicImplTest {

    companion object {
        /**
         * stub.url is valid before start because HttpServer.create already binds the port.
         */
        private val stub = ClubServerStub()
        private val serverApi = ServerApi.create(stub.url)
        private val logic = PaymentLogicImpl(serverApi, DepositLogicImpl(serverApi))

        @BeforeClass @JvmStatic fun start() = stub.start()

        @AfterClass @JvmStatic fun stop() = stub.stop()
    }

    private fun booking() = logic.getModel("1", "booking", listOf("pool", "gym"), 1800).toBlocking().single()

    /**
     * Replaces the model's payments with a single payment of the given type and amount, always
     * naming deposit d1.
     */
    private fun pay(type: String, amount: Number = 1800): PaymentModel {
        val payment = PaymentModel.Payment(type, amount, "d1")
        return logic.payment(booking().copy(payments = listOf(payment))).toBlocking().single()
    }

    private fun postSecureForm(model: PaymentModel) {
        val page = URL(model.paymentUrl).openConnection() as HttpURLConnection
        page.requestMethod = "POST"
        page.doOutput = true
        page.outputStream.use { it.write(model.secureParameters!!.toStringParam().toByteArray()) }
        // Fetching the response stream sends the form, and closing it ends the exchange.
        page.inputStream.close()
    }

    private fun groups(model: PaymentModel) = model.paymentsTypes.map { group -> group.map { it.type } }

    @Test
    fun getModelOfBookingAndRefill() {
        val model = booking()
        // Compared as Doubles because each value may be an Int or a Double.
        assertEquals(listOf(2000.0, 1800.0, 200.0), listOf(model.fullPrice, model.price, model.discount).map { it.toDouble() })
        assertEquals("Gift account", model.getDepositTitle("d2"))
        assertEquals(listOf(listOf("account", "card"), listOf("bonus", "card"), listOf("card"), listOf("mixed", "card")), groups(model))
        // The third group's first payment holds both method kinds that DtoMapper builds.
        assertEquals(listOf(PaymentModel.Method.External("paymentGate"), PaymentModel.Method.GooglePay("demo", "club-1", "Fitness club")),
                model.paymentsTypes[2][0].methods)

        val refill = logic.getModel("1", "refill", listOf("d2"), 300).toBlocking().single()
        // A refill offers no account group, and its price equals the requested amount with no
        // discount.
        assertEquals(listOf(listOf("bonus", "card"), listOf("card"), listOf("mixed", "card")), groups(refill))
        assertEquals(listOf<Number>(300, 300), listOf(refill.fullPrice, refill.price))
    }

    @Test
    fun paymentFromAccountByCardAndWithWrongAmount() {
        val byAccount = pay("account")
        assertEquals(PaymentStatus.IS_PAID, byAccount.transactionStatus)
        // Paying from an account needs no confirmation and returns both ids at once.
        assertTrue(byAccount.transactionId.isNotEmpty() && byAccount.hookId.isNotEmpty())

        val byCard = pay("card")
        // A card payment waits for 3-D Secure, and its secure parameters carry the same
        // transaction id.
        assertEquals(PaymentStatus.CONFIRM_PAYMENT, byCard.transactionStatus)
        assertTrue(byCard.paymentUrl.isNotEmpty())
        assertEquals(byCard.transactionId, byCard.secureParameters?.transactionId)

        // 1000 is not the booking's price, so the server gives no result and EXTERNAL_ERROR is
        // raised.
        assertEquals(ApiErrorType.EXTERNAL_ERROR, assertThrows(ApiException::class.java) { pay("account", 1000) }.type)
    }

    @Test
    fun getPaymentStatusPollsUntilPaid() {
        val byCard = pay("card")
        // The form is posted one second later on a timer thread, so getPaymentStatus must keep
        // polling through the waiting status until it reads paid.
        Observable.timer(1, TimeUnit.SECONDS).subscribe { postSecureForm(byCard) }
        assertEquals(PaymentStatus.IS_PAID, logic.getPaymentStatus(byCard.transactionId).toBlocking().single())
    }

    @Test
    fun getHookStatusBeforeAndAfterPaid() {
        val byCard = pay("card")
        val waiting = PaymentHookDto(byCard.hookId, HookStatus.WAITING)
        // One hook entry per paid object, pool and gym, all waiting before confirmation and all
        // successful after it.
        assertEquals(listOf(waiting, waiting), logic.getHookStatus(byCard.hookId).toBlocking().single())
        postSecureForm(byCard)
        val success = waiting.copy(status = HookStatus.SUCCESS)
        assertEquals(listOf(success, success), logic.getHookStatus(byCard.hookId).toBlocking().single())
    }
}
