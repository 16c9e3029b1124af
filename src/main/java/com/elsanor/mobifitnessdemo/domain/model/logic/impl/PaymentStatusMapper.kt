/*
 * Maps a payment status response to a PaymentModel status. While the payment is waiting it throws
 * PaymentCheckRetryException instead of returning, so a retry operator can subscribe again and ask
 * anew.
 */
package com.elsanor.mobifitnessdemo.domain.model.logic.impl

import com.elsanor.mobifitnessdemo.api.ApiErrorType
import com.elsanor.mobifitnessdemo.api.ApiException
import com.elsanor.mobifitnessdemo.api.network.ServerResponse
import com.elsanor.mobifitnessdemo.api.network.json.PaymentStatusJson
import com.elsanor.mobifitnessdemo.domain.model.entity.PaymentModel
import com.elsanor.mobifitnessdemo.domain.model.logic.PaymentLogic

import rx.functions.Func1

/**
 * A waiting payment throws PaymentCheckRetryException, so that the status is polled again.
 */
internal object PaymentStatusMapper : Func1<ServerResponse<PaymentStatusJson>, String> {
    override fun call(response: ServerResponse<PaymentStatusJson>): String {
        // A missing result raises ApiException rather than the retry exception, so a retry keyed
        // on PaymentCheckRetryException lets it through and the stream ends.
        val result = response.result ?: throw ApiException(ApiErrorType.EXTERNAL_ERROR)
        val status = PaymentModel.getPaymentStatusFromCode(result.status)
        if (status == PaymentModel.PaymentStatus.PAYMENT_WAITING) {
            throw PaymentLogic.PaymentCheckRetryException()
        }
        return status
    }
}
