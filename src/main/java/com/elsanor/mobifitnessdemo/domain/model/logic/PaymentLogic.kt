/*
 * Domain payment operations as Observables. getModel loads prices and payment groups, payment
 * submits the model's payments, and the status calls read the outcome afterwards using the
 * transaction and hook ids that payment returns.
 */
package com.elsanor.mobifitnessdemo.domain.model.logic

import com.elsanor.mobifitnessdemo.domain.model.dto.PaymentHookDto
import com.elsanor.mobifitnessdemo.domain.model.entity.PaymentModel
import rx.Observable

interface PaymentLogic {

    fun getModel(clubId: String, flow: String, objectIds: List<String>, paymentAmount: Number): Observable<PaymentModel>

    fun payment(model: PaymentModel): Observable<PaymentModel>

    fun getPaymentStatus(paymentId: String): Observable<String>

    fun getHookStatus(hookId: String): Observable<List<PaymentHookDto>>

    /**
     * Thrown while the payment is still waiting, so that the status is asked again.
     */
    class PaymentCheckRetryException : RuntimeException()
}
