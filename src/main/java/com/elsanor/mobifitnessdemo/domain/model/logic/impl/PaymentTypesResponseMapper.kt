/*
 * Unwraps the payment types response, returning an empty PaymentTypesJson on a null result, so
 * getModel still builds a model, one with no payment options.
 */
package com.elsanor.mobifitnessdemo.domain.model.logic.impl

import com.elsanor.mobifitnessdemo.api.network.ServerResponse
import com.elsanor.mobifitnessdemo.api.network.json.PaymentTypesJson

import rx.functions.Func1

internal object PaymentTypesResponseMapper : Func1<ServerResponse<PaymentTypesJson>, PaymentTypesJson> {
    override fun call(paymentTypesJsonServerResponse: ServerResponse<PaymentTypesJson>): PaymentTypesJson {
        return paymentTypesJsonServerResponse.result ?: PaymentTypesJson()
    }
}
