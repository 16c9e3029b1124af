/*
 * Prices of the chosen objects and the payment types the server offers.
 */
package com.elsanor.mobifitnessdemo.api.network.json

data class PaymentTypesJson(
    val entityId: String? = null,
    val fullPrice: Number? = null,
    val price: Number? = null,
    val discount: Number? = null,
    val types: List<TypeJson>? = null
) {
    /**
     * One offered payment type, together with the methods it may use.
     */
    data class TypeJson(
        val type: String? = null,
        val methods: List<MethodJson>? = null
    )

    data class MethodJson(
        val type: String? = null,
        val gateway: String? = null,
        val gatewayMerchantId: String? = null,
        val gatewayMerchantName: String? = null
    )
}
