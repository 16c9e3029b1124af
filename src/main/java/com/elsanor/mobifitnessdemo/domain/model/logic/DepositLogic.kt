/*
 * Supplies the member's account deposits as an Observable.
 */
package com.elsanor.mobifitnessdemo.domain.model.logic

import com.elsanor.mobifitnessdemo.domain.model.dto.AccountDeposit
import rx.Observable

interface DepositLogic {
    val accountDeposits: Observable<List<AccountDeposit>>
}
