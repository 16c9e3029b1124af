/*
 * Turns the server's payment reply into an updated copy of the model it was sent for. A null
 * result throws ApiException with EXTERNAL_ERROR, so the stream errors. Otherwise a missing link,
 * uuid or hook id becomes an empty string. Secure parameters are set only when acsParameters is
 * present.
 */
package com.elsanor.mobifitnessdemo.domain.model.logic.impl

import com.elsanor.mobifitnessdemo.api.ApiErrorType
import com.elsanor.mobifitnessdemo.api.ApiException
import com.elsanor.mobifitnessdemo.api.network.ServerResponse
import com.elsanor.mobifitnessdemo.api.network.json.PaymentResultJson
import com.elsanor.mobifitnessdemo.domain.model.entity.PaymentModel

import rx.functions.Func1

internal class PaymentResultMapper(val model: PaymentModel) : Func1<ServerResponse<PaymentResultJson>, PaymentModel> {

    override fun call(response: ServerResponse<PaymentResultJson>): PaymentModel {
        val result = response.result ?: throw ApiException(ApiErrorType.EXTERNAL_ERROR)
        // The copy keeps every other model field unchanged.
        return model.copy(
                paymentUrl = result.link ?: "",
                transactionId = result.uuid ?: "",
                hookId = result.hookId ?: "",
                secureParameters = result.acsParameters?.let { PaymentModel.SecureParameters(it.transactionId, it.termUrl, it.paReq) },
                transactionStatus = PaymentModel.getPaymentStatusFromCode(result.result)
        )
    }
}
