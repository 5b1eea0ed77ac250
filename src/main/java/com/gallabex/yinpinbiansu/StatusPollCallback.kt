/*
 * On paid, all work is posted to the UI thread, so this may be invoked from a network thread; if
 * there is no activity, the work is dropped.
 */
package com.gallabex.yinpinbiansu

import android.widget.Toast
import android.widget.Toast.LENGTH_SHORT

// 轮询结果：已支付则记录并返回上一页，未支付则继续轮询
class StatusPollCallback(private val fragment: PayFragment) : (Boolean) -> Unit {

    override fun invoke(isPaid: Boolean) {
        if (isPaid) {
            fragment.activity?.runOnUiThread {
                fragment.context?.let { SharePayed.putString("payed", "1", it) }
                Toast.makeText(fragment.context, "支付成功，已解锁会员特权！", LENGTH_SHORT).show()
                fragment.navigateBackOnSuccess()
            }
        }
    }
}
