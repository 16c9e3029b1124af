/*
 * RxJava mapping function that turns a hook response into one PaymentHookDto per entry. Each entry
 * is tagged with the hookId given at construction, and its status code is translated by
 * PaymentModel.
 */
package com.elsanor.mobifitnessdemo.domain.model.logic.impl

import com.elsanor.mobifitnessdemo.api.ApiErrorType
import com.elsanor.mobifitnessdemo.api.ApiException
import com.elsanor.mobifitnessdemo.api.network.ServerResponse
import com.elsanor.mobifitnessdemo.api.network.json.PaymentHookJson
import com.elsanor.mobifitnessdemo.domain.model.dto.PaymentHookDto
import com.elsanor.mobifitnessdemo.domain.model.entity.PaymentModel

import rx.functions.Func1

/**
 * One PaymentHookDto for each paid object's hook.
 */
internal class HookStatusMapper(val hookId: String) : Func1<ServerResponse<List<PaymentHookJson>>, List<PaymentHookDto>> {
    override fun call(response: ServerResponse<List<PaymentHookJson>>): List<PaymentHookDto> {
        // A response without a result fails the stream with EXTERNAL_ERROR rather than giving an
        // empty list.
        val result = response.result ?: throw ApiException(ApiErrorType.EXTERNAL_ERROR)
        return result.map { PaymentHookDto(hookId, PaymentModel.getHookStatusByCode(it.status)) }
    }
}
