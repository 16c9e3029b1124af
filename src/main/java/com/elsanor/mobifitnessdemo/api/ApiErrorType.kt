/*
 * Kinds of API failure carried by ApiException; only EXTERNAL_ERROR exists.
 */
package com.elsanor.mobifitnessdemo.api

enum class ApiErrorType {
    EXTERNAL_ERROR
}
