/*
 * Request body of a payment: flow, club, objects or deposit, and the typed amounts with any token
 * or chosen method.
 */
package com.elsanor.mobifitnessdemo.api.network.json

data class PaymentArgsJson(
    val objectIds: List<String>?,
    val flow: String,
    val depositId: String?,
    val entityId: String?,
    val clubId: Long?,
    val payments: List<PaymentJson>
) {
    data class PaymentJson(
        val type: String,
        val amount: Number,
        val token: String?,
        val selectedMethod: String?
    )
}
