/*
 * Declares the club server's REST calls as a Retrofit interface. The create method builds a client
 * that converts JSON into the json types with Gson and returns each call as an RxJava 1
 * Observable. Every answer is wrapped in ServerResponse, whose result the logic layer checks for
 * null.
 */
package com.elsanor.mobifitnessdemo.api.network

import com.elsanor.mobifitnessdemo.api.network.json.AccountDepositJson
import com.elsanor.mobifitnessdemo.api.network.json.PaymentArgsJson
import com.elsanor.mobifitnessdemo.api.network.json.PaymentHookJson
import com.elsanor.mobifitnessdemo.api.network.json.PaymentResultJson
import com.elsanor.mobifitnessdemo.api.network.json.PaymentStatusJson
import com.elsanor.mobifitnessdemo.api.network.json.PaymentTypesJson
import retrofit2.Retrofit
import retrofit2.adapter.rxjava.RxJavaCallAdapterFactory
import retrofit2.converter.gson.GsonConverterFactory
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Path
import retrofit2.http.Query
import rx.Observable

interface ServerApi {

    /**
     * A list query sends one objectIds parameter per element, so pool and gym become
     * objectIds=pool&objectIds=gym.
     */
    @GET("payment/types")
    fun getPaymentTypes(@Query("flow") flow: String,
                        @Query("clubId") clubId: String,
                        @Query("objectIds") objectIds: List<String>): Observable<ServerResponse<PaymentTypesJson>>

    @POST("payment")
    fun payment(@Body args: PaymentArgsJson): Observable<ServerResponse<PaymentResultJson>>

    /**
     * paymentId fills the path segment and is URL-encoded by Retrofit.
     */
    @GET("payment/{paymentId}/status")
    fun getPaymentStatus(@Path("paymentId") paymentId: String): Observable<ServerResponse<PaymentStatusJson>>

    @GET("hooks/{hookId}")
    fun getHookStatus(@Path("hookId") hookId: String): Observable<ServerResponse<List<PaymentHookJson>>>

    @GET("deposits")
    fun getAccountDeposits(): Observable<ServerResponse<List<AccountDepositJson>>>

    companion object {
        /**
         * Builds the client for [baseUrl], which ends with '/'.
         */
        fun create(baseUrl: String): ServerApi {
            // Retrofit rejects a baseUrl that does not end with '/' with IllegalArgumentException;
            // the relative paths above then resolve beneath it.
            return Retrofit.Builder()
                    .baseUrl(baseUrl)
                    .addConverterFactory(GsonConverterFactory.create())
                    .addCallAdapterFactory(RxJavaCallAdapterFactory.create())
                    .build()
                    .create(ServerApi::class.java)
        }
    }
}
