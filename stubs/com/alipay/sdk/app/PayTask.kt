// Stand-in for Alipay's SDK class com.alipay.sdk.app.PayTask (billing is not rebuilt): the real payV2
// hands the order to Alipay's app or web pay screen and waits for the user, which can't happen here.
// This one answers unpaid, {"resultStatus": "6001"} (user cancelled), unless a test has set [answer].
package com.alipay.sdk.app

import android.app.Activity

class PayTask(private val activity: Activity) {

    fun payV2(orderInfo: String, showLoading: Boolean): Map<String, String> =
        mapOf("resultStatus" to answer(orderInfo))

    companion object {
        /** Gets the order string, gives the resultStatus; a test may set its own (reset it afterwards). */
        @JvmStatic
        var answer: (String) -> String = { "6001" }
    }
}
