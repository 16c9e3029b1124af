package com.elsanor.mobifitnessdemo.api.network

/**
 * The server's answer; [result] is absent when the call failed.
 */
data class ServerResponse<T>(val result: T? = null)
