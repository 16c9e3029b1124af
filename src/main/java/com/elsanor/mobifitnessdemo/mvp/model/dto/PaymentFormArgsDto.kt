/*
 * Form arguments a payment was opened with, compared by isSamePayment.
 */
package com.elsanor.mobifitnessdemo.mvp.model.dto

data class PaymentFormArgsDto(
    val clubId: String,
    val flow: String,
    val paymentAmount: Number,
    val objectIds: List<String>
)
