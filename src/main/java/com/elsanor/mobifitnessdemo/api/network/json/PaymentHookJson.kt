package com.elsanor.mobifitnessdemo.api.network.json

/**
 * The hook state of one paid object.
 */
data class PaymentHookJson(val objectId: String? = null, val status: String? = null)
