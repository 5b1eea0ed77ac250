/*
 * Runs on the HTTP client's callback thread, so every toast is posted to the UI thread and is
 * dropped if the fragment has no activity.
 */
package com.gallabex.yinpinbiansu

import android.util.Log
import android.widget.Toast
import android.widget.Toast.LENGTH_SHORT
import java.io.IOException
import okhttp3.Call
import okhttp3.Callback
import okhttp3.Response

// 点击购买按钮后的下单回调：拿到订单后调起支付宝，并开始轮询订单状态
class OrderClickCallback(private val fragment: PayFragment) : Callback {

    override fun onFailure(call: Call, e: IOException) {
        Log.e("pay", "获取订单信息失败: ${e.message}")
        fragment.activity?.runOnUiThread {
            Toast.makeText(fragment.context, "网络请求失败，请检查网络后重试", LENGTH_SHORT).show()
        }
    }

    override fun onResponse(call: Call, response: Response) {
        val responseBody = response.body?.string() ?: ""
        // An empty body, or one containing the failure marker, ends the flow here, so no payment
        // and no polling start.
        if (responseBody.isEmpty() || responseBody.contains("调用失败")) {
            fragment.activity?.runOnUiThread {
                Toast.makeText(fragment.context, "获取订单失败，请稍后重试", LENGTH_SHORT).show()
            }
            return
        }
        fragment.orderInfo = responseBody
        // 从 biz_content 中解析出网页端订单号 out_trade_no
        fragment.outTradeNo = fragment.parseBizContent(responseBody).optString("out_trade_no")
        fragment.toAliPay(fragment.orderInfo)
        // Polling starts only after outTradeNo is set, because the status query carries that
        // number.
        fragment.startOrderStatusPolling()
    }
}
