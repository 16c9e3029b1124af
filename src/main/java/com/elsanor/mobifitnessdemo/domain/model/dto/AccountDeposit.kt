/*
 * Account deposit whose id and name are never null.
 */
package com.elsanor.mobifitnessdemo.domain.model.dto

data class AccountDeposit(val id: String, val name: String)
