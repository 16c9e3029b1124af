/*
 * A deposit as the server sends it; missing fields stay null.
 */
package com.elsanor.mobifitnessdemo.api.network.json

data class AccountDepositJson(val id: String? = null, val name: String? = null)
