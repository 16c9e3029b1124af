/*
 * Holds one payment's state: club, flow, amount, context object ids, the chosen payment parts,
 * account deposits, 3-D Secure parameters and transaction and hook statuses. isSamePayment checks
 * whether form arguments describe this same payment. getPaymentArgsJson turns the state into a
 * request body, with the flow deciding which object ids and deposit id are sent. The nested
 * string-constant annotations list the allowed flow, payment type, status, method and hook values.
 * The companion maps server status codes onto those values.
 */
package com.elsanor.mobifitnessdemo.domain.model.entity

import androidx.annotation.StringDef
import com.elsanor.mobifitnessdemo.api.network.json.PaymentArgsJson
import com.elsanor.mobifitnessdemo.domain.model.dto.AccountDeposit
import com.elsanor.mobifitnessdemo.mvp.model.dto.PaymentFormArgsDto
import java.net.URLEncoder

data class PaymentModel(
    val clubId: String = "",
    val flow: String = "",
    val amount: Number = 0,

    /**
     * Ids of the payment context objects.
     */
    val objectIds: List<String> = listOf(),

    /**
     * [entityId] contains concrete id of an entity
     * inside the context.
     * */
    val entityId: String = "",

    val fullPrice: Number = 0,
    val price: Number = 0,
    val discount: Number = 0,
    val paymentsTypes: List<List<Payment>> = listOf(),
    val payments: List<Payment> = listOf(),
    val deposits: List<AccountDeposit> = listOf(),
    val paymentUrl: String = "",
    val transactionId: String = "",
    val secureParameters: SecureParameters? = null,
    val transactionStatus: String = "",
    val token: String? = null,
    val selectedMethod: String? = null,
    val hookId: String = "",
    val hookStatus: String = ""
){
    data class SecureParameters(
        val transactionId: String?,
        val termUrl: String?,
        val paymentRequest: String?
    ) {
        /**
         * Builds a form-encoded body of PaReq, MD and TermUrl, each URL-encoded as UTF-8. If any
         * of the three values is null or blank, the result is an empty string. For example,
         * paymentRequest "a b", transactionId "7" and termUrl "x" give "PaReq=a+b&MD=7&TermUrl=x".
         */
        fun toStringParam(): String {
            return StringBuilder().let {
                if (
                    !paymentRequest.isNullOrBlank() &&
                    !transactionId.isNullOrBlank() &&
                    !termUrl.isNullOrBlank()
                ) {
                    it.append("PaReq=${URLEncoder.encode(paymentRequest,"UTF-8")}")
                    it.append("&MD=${URLEncoder.encode(transactionId,"UTF-8")}")
                    it.append("&TermUrl=${URLEncoder.encode(termUrl,"UTF-8")}")
                }
                it
            }.toString()

        }

    }

    /**
     * The default for max depends on type, which is declared earlier. A bonus payment gets
     * BONUS_MAX_AMOUNT (500) and every other type gets 0, unless a value is passed.
     */
    data class Payment(
        val type: String,
        val amount: Number = 0,
        val depositId: String = "",
        val max: Number = if (type == PaymentTypes.BONUS) BONUS_MAX_AMOUNT else 0,
        val methods: List<Method> = listOf()
    )

    /**
     * GooglePay always has the GOOGLE_PAY type and carries gateway details. External keeps
     * whatever type string it is given.
     */
    sealed class Method(
        open val type: String
    ) {
        data class GooglePay(
            val gateway: String,
            val gatewayMerchantId: String,
            val gatewayMerchantName: String
        ) : Method(PaymentMethods.GOOGLE_PAY)

        data class External(override val type: String) : Method(type)
    }

    /**
     * Compares this payment with form arguments using club id, flow, payment amount and object
     * ids.
     */
    fun isSamePayment(args: PaymentFormArgsDto): Boolean {
        return isSamePayment(args.clubId, args.flow, args.paymentAmount, args.objectIds)
    }

    /**
     * The amounts are compared with equals on Number, so boxed values of different types are not
     * equal: Int 100 does not match Double 100.0. Object ids must have the same count, and each of
     * the other ids must be present here, so their order is ignored.
     */
    private fun isSamePayment(otherClubId: String, otherFlow: String, otherAmount: Number, otherObjectIds: List<String>): Boolean {
        return clubId == otherClubId &&
                flow == otherFlow &&
                amount == otherAmount &&
                objectIds.size == otherObjectIds.size && objectIds.containsAll(otherObjectIds)
    }

    /**
     * A null or blank id returns an empty string without searching. A deposit that matches no id
     * also gives an empty string.
     */
    fun getDepositTitle(depositId: String?): String {
        if (depositId.isNullOrBlank()) {
            return ""
        }
        return deposits.firstOrNull { it.id == depositId }?.name.orEmpty()
    }

    /**
     * A blank entityId is sent as null. A clubId that is not a whole number, such as "12a", is
     * also sent as null, while "12" becomes 12. The request's object ids and deposit id depend on
     * the flow through the two private helpers below.
     */
    fun getPaymentArgsJson(): PaymentArgsJson {
        val entityId = if (entityId.isBlank()) null else entityId
        val clubId = clubId.toLongOrNull()
        val objectIds = getItemsForPayment()
        val depositId = getDepositIdForPayment()
        // Only payments with an amount above zero are sent. For example, bonus 0 plus card 300
        // sends only the card part. Each sent part gets the model-level token and selectedMethod.
        val payments = payments.mapNotNull { payment ->
            if (payment.amount.toDouble() > 0) {
                PaymentArgsJson.PaymentJson(
                    type = payment.type,
                    amount = payment.amount,
                    token = token,
                    selectedMethod = selectedMethod
                )
            } else null
        }

        return PaymentArgsJson(
            objectIds,
            flow,
            depositId,
            entityId,
            clubId,
            payments
        )
    }

    /**
     * A refill sends no object ids, because its first object id is sent as the deposit id instead.
     * All other flows send the list unchanged.
     */
    private fun getItemsForPayment(): List<String>? {
        return when (flow) {
            Flows.REFILL -> null
            else -> objectIds
        }
    }

    /**
     * In a refill the first object id names the deposit being topped up, and it is null when the
     * list is empty. Other flows use the deposit of the first ACCOUNT payment, and the result is
     * null when there is none.
     */
    private fun getDepositIdForPayment(): String? {
        return when (flow) {
            Flows.REFILL -> objectIds.firstOrNull()
            else -> payments.firstOrNull { it.type == PaymentTypes.ACCOUNT }?.depositId
        }
    }

    // ----------- Flows -----------

    @Retention
    @StringDef(
        Flows.DEBT,
        Flows.BOOKING,
        Flows.PROLONGATE,
        Flows.REFILL,
        Flows.SHOP
    )
    annotation class Flows {
        companion object {
            const val DEBT = "debt"
            const val BOOKING = "booking"
            const val PROLONGATE = "prolongate"
            const val REFILL = "refill"
            const val SHOP = "shop"
        }
    }

    // ----------- PaymentTypes -----------

    @Retention
    @StringDef(
        PaymentTypes.ACCOUNT,
        PaymentTypes.BONUS,
        PaymentTypes.CARD,
        PaymentTypes.MIXED
    )
    annotation class PaymentTypes {

        companion object {
            const val ACCOUNT = "account"
            const val BONUS = "bonus"
            const val CARD = "card"
            const val MIXED = "mixed"

            /**
             * Card, account and bonus map to themselves. MIXED, null and any other string map to
             * an empty string.
             */
            @PaymentTypes
            fun toAnnotationString(type: String?): String {
                return when (type) {
                    CARD -> CARD
                    ACCOUNT -> ACCOUNT
                    BONUS -> BONUS
                    else -> ""
                }
            }
        }
    }

    // ----------- PaymentStatus -----------

    @Retention
    @StringDef(
        PaymentStatus.IS_PAID,
        PaymentStatus.SEND_TO_CLUB_SYSTEM,
        PaymentStatus.PAYMENT_WAITING,
        PaymentStatus.BANK_CANCEL,
        PaymentStatus.CLUB_SYSTEM_CANCEL,
        PaymentStatus.PROCESSED_BY_MANAGER,
        PaymentStatus.CONFIRM_PAYMENT,
        PaymentStatus.CONFIRMED_BY_CLUB_SYSTEM
    )
    /**
     * Two constant names differ from their values: CONFIRMED_BY_CLUB_SYSTEM is "in_club_system"
     * and CONFIRM_PAYMENT is "3d_secure_required".
     */
    annotation class PaymentStatus {
        companion object {
            const val IS_PAID = "is_paid"
            const val SEND_TO_CLUB_SYSTEM = "send_to_club_system"
            const val PAYMENT_WAITING = "payment_waiting"
            const val BANK_CANCEL = "bank_cancel"
            const val CONFIRMED_BY_CLUB_SYSTEM = "in_club_system"
            const val CLUB_SYSTEM_CANCEL = "club_system_cancel"
            const val PROCESSED_BY_MANAGER = "processed_by_manager"
            const val CONFIRM_PAYMENT = "3d_secure_required"
        }
    }

    companion object {
        private const val BONUS_MAX_AMOUNT = 500

        @PaymentStatus
        fun getPaymentStatusFromCode(paymentStatusCode: String?): String {
            return when (paymentStatusCode) {
                "1" -> PaymentStatus.PAYMENT_WAITING
                "2" -> PaymentStatus.IS_PAID
                "3" -> PaymentStatus.BANK_CANCEL
                "4" -> PaymentStatus.SEND_TO_CLUB_SYSTEM
                "5" -> PaymentStatus.CONFIRMED_BY_CLUB_SYSTEM
                "6" -> PaymentStatus.CLUB_SYSTEM_CANCEL
                "7" -> PaymentStatus.PROCESSED_BY_MANAGER
                "8" -> PaymentStatus.CONFIRM_PAYMENT
                "success" -> PaymentStatus.IS_PAID
                "external" -> PaymentStatus.SEND_TO_CLUB_SYSTEM
                "error" -> PaymentStatus.BANK_CANCEL
                "waiting" -> PaymentStatus.PAYMENT_WAITING
                else -> ""
            }
        }

        @HookStatus
        fun getHookStatusByCode(hookStatusCode: String?): String {
            return when (hookStatusCode) {
                "success" -> HookStatus.SUCCESS
                "error" -> HookStatus.ERROR
                "external" -> HookStatus.EXTERNAL
                "waiting" -> HookStatus.WAITING
                else -> ""
            }
        }
    }

    // ----------- PaymentMethods -----------

    @StringDef(
        PaymentMethods.GOOGLE_PAY,
        PaymentMethods.PAYMENT_GATE
    )
    /**
     * GOOGLE_PAY is the type carried by Method.GooglePay.
     */
    annotation class PaymentMethods {
        companion object {
            const val GOOGLE_PAY = "googlePay"
            const val PAYMENT_GATE = "paymentGate"
        }
    }

    // ----------- HookStatus -----------

    @StringDef(HookStatus.SUCCESS, HookStatus.ERROR, HookStatus.EXTERNAL, HookStatus.WAITING)
    annotation class HookStatus {
        companion object {
            const val SUCCESS = "success"
            const val ERROR = "error"
            const val EXTERNAL = "external"
            const val WAITING = "waiting"
        }
    }
}
