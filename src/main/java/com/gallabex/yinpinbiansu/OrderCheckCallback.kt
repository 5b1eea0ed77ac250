/*
 * It shows toasts without switching threads, so it must run on the main thread, and requireContext
 * throws if the fragment is no longer attached. The order number is marked used before the paid
 * flag is written.
 */
package com.gallabex.yinpinbiansu

import android.widget.Toast
import android.widget.Toast.LENGTH_SHORT

// 恢复购买：服务器确认订单已支付则解锁会员，并把订单号标记为已使用
class OrderCheckCallback(private val fragment: PayFragment, private val orderNumber: String) : (Boolean) -> Unit {

    override fun invoke(isPaid: Boolean) {
        if (isPaid) {
            fragment.markOrderNumberAsUsed(orderNumber)
            SharePayed.putString("payed", "1", fragment.requireContext())
            Toast.makeText(fragment.context, "恢复购买成功，已解锁会员特权！", LENGTH_SHORT).show()
            fragment.navigateBackOnSuccess()
        } else {
            Toast.makeText(fragment.context, "未查询到该订单的支付记录，请核对订单号", LENGTH_SHORT).show()
        }
    }
}
