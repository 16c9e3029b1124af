/*
 * Unchecked failure whose message is its ApiErrorType's name.
 */
package com.elsanor.mobifitnessdemo.api

class ApiException(val type: ApiErrorType) : RuntimeException(type.name)
