/*
 * Hook state of one paid object, tagged with the hook's id.
 */
package com.elsanor.mobifitnessdemo.domain.model.dto

data class PaymentHookDto(val hookId: String, val status: String)
