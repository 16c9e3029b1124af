/*
 * Answer to a payment: status code, ids for later status and hook reads, and the link plus ACS
 * data for 3-D Secure.
 */
package com.elsanor.mobifitnessdemo.api.network.json

data class PaymentResultJson(
    val link: String? = null,
    val uuid: String? = null,
    val hookId: String? = null,
    val result: String? = null,
    val acsParameters: AcsParametersJson? = null
) {
    data class AcsParametersJson(
        val transactionId: String? = null,
        val termUrl: String? = null,
        val paReq: String? = null
    )
}
