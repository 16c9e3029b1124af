/*
 * A payment's status code as the server sends it.
 */
package com.elsanor.mobifitnessdemo.api.network.json

data class PaymentStatusJson(val status: String? = null)
