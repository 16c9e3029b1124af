/*
 * Retries an Observable on one error class, with a fixed delay and a try limit.
 */
package com.elsanor.mobifitnessdemo.domain.model.logic.impl

import rx.Observable
import java.util.concurrent.TimeUnit

/**
 * On an error of [errorClass] subscribes again after [delayMillis], at most [maxTryCount] times;
 * any other error, and the last one, passes through.
 */
internal fun <T> Observable<T>.retryForError(maxTryCount: Int,
                                             delayMillis: Long,
                                             errorClass: Class<out Throwable>): Observable<T> {
    return retryWhen { errors ->
        var tryCount = 0
        errors.flatMap { error ->
            if (errorClass.isInstance(error) && tryCount++ < maxTryCount)
                Observable.timer(delayMillis, TimeUnit.MILLISECONDS)
            else
                Observable.error<Long>(error)
        }
    }
}
