/*
 * Turns the server's payment-type JSON into PaymentModel payments, one per type, each with its
 * methods. A missing string becomes empty and a missing method list becomes an empty list.
 */
package com.elsanor.mobifitnessdemo.domain.model.logic.impl

import com.elsanor.mobifitnessdemo.api.network.json.PaymentTypesJson
import com.elsanor.mobifitnessdemo.domain.model.entity.PaymentModel

internal object DtoMapper {

    /**
     * A null type becomes "", which mapPayments drops.
     */
    fun createPayment(json: PaymentTypesJson.TypeJson): PaymentModel.Payment {
        return PaymentModel.Payment(json.type ?: "", methods = json.methods?.map(::createMethod) ?: listOf())
    }

    private fun createMethod(json: PaymentTypesJson.MethodJson): PaymentModel.Method {
        // Only the GOOGLE_PAY type keeps gateway data; any other type, including null, becomes an
        // External method holding just its type.
        return when (json.type) {
            PaymentModel.PaymentMethods.GOOGLE_PAY -> PaymentModel.Method.GooglePay(
                    json.gateway ?: "",
                    json.gatewayMerchantId ?: "",
                    json.gatewayMerchantName ?: "")
            else -> PaymentModel.Method.External(json.type ?: "")
        }
    }
}
