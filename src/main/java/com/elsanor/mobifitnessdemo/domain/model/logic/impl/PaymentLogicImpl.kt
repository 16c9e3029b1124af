/*
 * Builds payment models for a club and runs the payment, status and hook calls against the server.
 * getModel zips the account deposits stream with the mapped payment types response into one
 * PaymentModel on the IO scheduler. mapPayments turns the offered types into groups, adding a card
 * option to each group when a mixed type is offered. payment merges the server reply into a copy
 * of the given model, and getPaymentStatus repeats its check through retryForError.
 */
package com.elsanor.mobifitnessdemo.domain.model.logic.impl

import com.elsanor.mobifitnessdemo.api.network.ServerApi
import com.elsanor.mobifitnessdemo.api.network.json.PaymentTypesJson
import com.elsanor.mobifitnessdemo.domain.model.dto.PaymentHookDto
import com.elsanor.mobifitnessdemo.domain.model.entity.PaymentModel
import com.elsanor.mobifitnessdemo.domain.model.logic.DepositLogic
import com.elsanor.mobifitnessdemo.domain.model.logic.PaymentLogic

import rx.Observable
import rx.functions.Func2
import rx.schedulers.Schedulers

/**
 * @see PaymentLogic
 */
class PaymentLogicImpl(
        private val serverApi: ServerApi,
        private val depositLogic: DepositLogic
) : PaymentLogic {

    /**
     * Try count and delay that getPaymentStatus passes to retryForError.
     */
    companion object {
        private const val MAX_TRY_COUNT = 5
        private const val TRY_DELAY = 5000L
    }

    override fun getModel(clubId: String,
                          flow: String,
                          objectIds: List<String>,
                          paymentAmount: Number): Observable<PaymentModel> {

        // zip emits only after both sources emit, pairing their items in order; an error from
        // either source ends the result stream with that error.
        return Observable.zip(
                depositLogic.accountDeposits,
                serverApi.getPaymentTypes(flow, clubId, objectIds).map(PaymentTypesResponseMapper),
                Func2 { accountDeposits, paymentTypesJson ->

                    val payments =
                            if(flow == PaymentModel.Flows.REFILL)
                                // A refill removes the ACCOUNT type from the offered options; a
                                // null list stays null and becomes an empty list in mapPayments.
                                paymentTypesJson.types?.filterNot { it.type == PaymentModel.PaymentTypes.ACCOUNT }
                            else
                                paymentTypesJson.types

                    val isRefill = flow == PaymentModel.Flows.REFILL

                    // A refill uses paymentAmount for both prices; otherwise a missing server
                    // price falls back to paymentAmount, so fullPrice null and price 90 give
                    // paymentAmount and 90.
                    PaymentModel(
                            clubId,
                            flow,
                            paymentAmount,
                            objectIds,
                            paymentTypesJson.entityId ?: "",
                            if (isRefill) paymentAmount else paymentTypesJson.fullPrice ?: paymentAmount,
                            if (isRefill) paymentAmount else paymentTypesJson.price ?: paymentAmount,
                            paymentTypesJson.discount ?: 0,
                            mapPayments(payments),
                            deposits = accountDeposits)
                }
        ).subscribeOn(Schedulers.io())
    }

    private fun mapPayments(types: List<PaymentTypesJson.TypeJson>?): List<List<PaymentModel.Payment>> {
        // Mixed is checked on the raw types, before blank mapped entries are dropped.
        val isMixed = !types.isNullOrEmpty() && types.any { it.type == PaymentModel.PaymentTypes.MIXED }
        val payments = types?.map(DtoMapper::createPayment)?.filter { it.type.isNotBlank() } ?: emptyList()

        if (payments.isEmpty()) return emptyList()

        // Uses the server's card entry when present, otherwise a bare card payment.
        val card = payments.find { it.type == PaymentModel.PaymentTypes.CARD } ?: PaymentModel.Payment(PaymentModel.PaymentTypes.CARD)

        // Types MIXED, CARD, ACCOUNT give [MIXED, card], [CARD], [ACCOUNT, card]; with no MIXED
        // each group holds one payment.
        return payments.map { listOf(it).let { if (isMixed && it[0].type != PaymentModel.PaymentTypes.CARD) it + card else it } }
    }

    override fun payment(model: PaymentModel): Observable<PaymentModel> {
        return serverApi.payment(model.getPaymentArgsJson()).map(PaymentResultMapper(model))
    }

    override fun getPaymentStatus(paymentId: String): Observable<String> {
        // Retries apply to PaymentCheckRetryException only.
        return serverApi.getPaymentStatus(paymentId).map(PaymentStatusMapper)
                .retryForError(MAX_TRY_COUNT, TRY_DELAY, PaymentLogic.PaymentCheckRetryException::class.java)
    }

    override fun getHookStatus(hookId: String): Observable<List<PaymentHookDto>> {
        return serverApi.getHookStatus(hookId).map(HookStatusMapper(hookId))
    }

}
