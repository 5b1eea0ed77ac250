/*
 * Passes each status answer to the callback as a Boolean. A failed request only logs and never
 * invokes the callback.
 */
package com.gallabex.yinpinbiansu

import android.util.Log
import java.io.IOException
import okhttp3.Call
import okhttp3.Callback
import okhttp3.Response

// 轮询订单状态的网络回调：服务器返回 "true" 即已支付
class OrderStatusCallback(private val callback: (Boolean) -> Unit) : Callback {

    override fun onFailure(call: Call, e: IOException) {
        // 查询失败，等下一次轮询
        Log.e("pay", "查询订单状态失败: ${e.message}")
    }

    override fun onResponse(call: Call, response: Response) {
        // A missing body becomes "", which reports false.
        val responseData = response.body?.string()?.trim()?.lowercase() ?: ""
        callback(responseData == "true" || responseData.contains("true"))
    }
}
