/*
 * Keeps only resultStatus from the result map; it is null when the key is absent.
 */
package com.gallabex.yinpinbiansu

// 支付宝 payV2 返回结果的解析
class PayResult(rawResult: Map<String?, String?>) {

    private val resultStatus: String? = rawResult["resultStatus"]

    fun getResultStatus(): String? {
        return resultStatus
    }
}
