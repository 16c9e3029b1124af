package com.elsanor.mobifitnessdemo.domain.model.logic.impl

import com.elsanor.mobifitnessdemo.api.network.ServerApi
import com.elsanor.mobifitnessdemo.domain.model.dto.AccountDeposit
import com.elsanor.mobifitnessdemo.domain.model.logic.DepositLogic

import rx.Observable

/**
 * @see DepositLogic
 */
class DepositLogicImpl(private val serverApi: ServerApi) : DepositLogic {

    /**
     * The member's account deposits; no result gives an empty list.
     */
    override val accountDeposits: Observable<List<AccountDeposit>>
        get() = serverApi.getAccountDeposits().map { response ->
            response.result?.map { AccountDeposit(it.id ?: "", it.name ?: "") } ?: emptyList()
        }
}
