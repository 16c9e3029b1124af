/*
 * Unit tests of PaymentModel helpers against one booking fixture: matching form arguments, deposit
 * titles, building the request JSON, encoding the 3-D Secure form and translating server codes.
 * Variants are made with copy, so the tests share no state.
 */
package com.elsanor.mobifitnessdemo.domain.model.entity

import com.elsanor.mobifitnessdemo.api.network.json.PaymentArgsJson
import com.elsanor.mobifitnessdemo.api.network.json.PaymentArgsJson.PaymentJson
import com.elsanor.mobifitnessdemo.domain.model.dto.AccountDeposit
import com.elsanor.mobifitnessdemo.domain.model.entity.PaymentModel.Companion.getHookStatusByCode
import com.elsanor.mobifitnessdemo.domain.model.entity.PaymentModel.Companion.getPaymentStatusFromCode
import com.elsanor.mobifitnessdemo.domain.model.entity.PaymentModel.Payment
import com.elsanor.mobifitnessdemo.domain.model.entity.PaymentModel.PaymentStatus
import com.elsanor.mobifitnessdemo.domain.model.entity.PaymentModel.PaymentTypes
import com.elsanor.mobifitnessdemo.mvp.model.dto.PaymentFormArgsDto
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test

class PaymentModelTest {

    /**
     * Club 7 booking of objects a and b, with the Int 100 and one deposit d1.
     */
    private val model = PaymentModel("7", PaymentModel.Flows.BOOKING, 100, listOf("a", "b"),
            deposits = listOf(AccountDeposit("d1", "Main")))

    @Test
    fun isSamePayment() {
        // Object order does not matter, but the number type does: Int 100 and Double 100.0 are not
        // equal.
        assertTrue(model.isSamePayment(PaymentFormArgsDto("7", "booking", 100, listOf("b", "a"))))
        assertFalse(model.isSamePayment(PaymentFormArgsDto("7", "booking", 100.0, listOf("a", "b"))))
        assertFalse(model.isSamePayment(PaymentFormArgsDto("7", "booking", 100, listOf("a", "c"))))
    }

    @Test
    fun getDepositTitle() {
        // A blank or unknown id gives an empty title.
        assertEquals(listOf("Main", "", ""), listOf("d1", " ", "d9").map(model::getDepositTitle))
    }

    @Test
    fun getPaymentArgsJson() {
        val refill = model.copy(flow = PaymentModel.Flows.REFILL, objectIds = listOf("d1"), payments = listOf(Payment(PaymentTypes.CARD, 300)))
        // For a refill, the single object id becomes depositId, objectIds is left out, and clubId
        // "7" is sent as the Long 7.
        assertEquals(PaymentArgsJson(null, "refill", "d1", null, 7, listOf(PaymentJson("card", 300, null, null))),
                refill.getPaymentArgsJson())

        val booking = model.copy(clubId = "", entityId = " ", token = "t",
                payments = listOf(Payment(PaymentTypes.ACCOUNT, 0, "d1"), Payment(PaymentTypes.CARD, 100)))
        // A blank clubId and entityId go out as null, the zero account payment is dropped while
        // its deposit id stays, and the token goes on the card payment.
        assertEquals(PaymentArgsJson(listOf("a", "b"), "booking", "d1", null, null, listOf(PaymentJson("card", 100, "t", null))),
                booking.getPaymentArgsJson())
    }

    @Test
    fun toStringParam() {
        // Fields are form-encoded in the order PaReq, MD, TermUrl, and the first constructor
        // argument becomes MD.
        assertEquals("PaReq=a%26b%3D&MD=m+1&TermUrl=http%3A%2F%2Fx",
                PaymentModel.SecureParameters("m 1", "http://x", "a&b=").toStringParam())
        // A blank TermUrl yields no parameters at all.
        assertEquals("", PaymentModel.SecureParameters("m", " ", "p").toStringParam())
    }

    @Test
    fun codes() {
        // Unknown and null codes become empty.
        assertEquals(listOf(PaymentStatus.CONFIRM_PAYMENT, PaymentStatus.IS_PAID, PaymentStatus.BANK_CANCEL, ""),
                listOf("8", "success", "error", null).map(::getPaymentStatusFromCode))
        assertEquals(listOf(PaymentModel.HookStatus.EXTERNAL, ""), listOf("external", "2").map(::getHookStatusByCode))
        assertEquals(listOf(PaymentTypes.BONUS, ""), listOf("bonus", "mixed").map(PaymentTypes::toAnnotationString))
    }
}
