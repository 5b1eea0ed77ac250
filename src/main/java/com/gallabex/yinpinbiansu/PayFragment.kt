/*
 * Runs a payment screen. When the view is created it hides the activity's bottom navigation, shows
 * placeholder prices and posts to the payment backend; the URL-encoded reply holds a biz_content
 * JSON whose total_amount sets the displayed price, and the 12.0 default is kept if anything
 * fails. Tapping the pay card repeats that request and passes the reply to OrderClickCallback.
 * toAliPay runs the Alipay PayTask on a worker thread and posts the result map to mHandler. A
 * timer can poll the status of outTradeNo every five seconds. A restore dialog checks a typed
 * order number against locally stored used numbers before it asks the server.
 */
package com.gallabex.yinpinbiansu

import android.annotation.SuppressLint
import android.app.AlertDialog
import android.content.Context
import android.graphics.Paint
import android.os.Bundle
import android.os.Handler
import android.os.Message
import android.text.InputType
import android.text.TextUtils
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView
import android.widget.Toast
import android.widget.Toast.LENGTH_SHORT
import androidx.cardview.widget.CardView
import androidx.fragment.app.Fragment
import androidx.navigation.fragment.findNavController
import com.alipay.sdk.app.PayTask
import java.net.URLDecoder
import java.util.Locale
import java.util.Timer
import java.util.TimerTask
import okhttp3.Call
import okhttp3.Callback
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import okhttp3.Response
import org.json.JSONObject
import per.goweii.actionbarex.common.ActionBarCommon
import java.io.IOException

class PayFragment : Fragment() {


    /**
     * Public so it can be set from outside. The orderInfo parameter of toAliPay shadows it inside
     * that method.
     */
    var orderInfo: String=""


    /**
     * Tags the Alipay result messages posted to mHandler. handleMessage ignores messages with any
     * other what value.
     */
    private val SDK_PAY_FLAG = 1

    /**
     * Holds the shown price and the fallback price. updatePriceUI overwrites it, so later
     * fallbacks reuse the last value the server gave.
     */
    private var currentPrice : Double = 12.0
    private lateinit var payTitleTv: TextView
    private lateinit var payButton: CardView
    private lateinit var currentPriceTv: TextView
    private lateinit var originalPriceTv: TextView
    private lateinit var discountBadgeTv: TextView
    private lateinit var payReasonTv: TextView
    private lateinit var buttonSubText: TextView // 确保你的布局ID和这里一致

    // 用于保存网页端唯一订单号
    var outTradeNo: String? = null
    // 用于轮询的计时器
    private var pollingTimer: Timer? = null
    // 页面加载后立即向服务器请求订单，并从中解析出价格
    private fun preloadOrderAndParsePrice() {
        // Stays true only while the preload call is in flight, because both callbacks clear it
        // before they touch the UI.
        isPreloadingOrder = true
        val client = OkHttpClient()
        // The body has no media type. The pay button posts the same fixed payload to the same
        // endpoint.
        val formBody =  "test payload".toRequestBody(null)
        val request = Request.Builder()
            .url("http://pay.backend.example/biansunew.php")
            .post(formBody)
            .build()
        // enqueue runs these callbacks on an OkHttp background thread, which is why every UI
        // update goes through runOnUiThread. If the fragment is detached, activity is null and the
        // update is dropped.
        client.newCall(request).enqueue(object : okhttp3.Callback {
            override fun onFailure(call: Call, e: IOException) {
                Log.e("pay", "获取价格订单信息失败: ${e.message}")
                isPreloadingOrder = false
                activity?.runOnUiThread {
                    updatePriceUI(currentPrice)
                }
            }
            override fun onResponse(call: Call, response: Response) {
                isPreloadingOrder = false
                try {
                    // body!! throws when there is no body, and string() consumes the body. Any
                    // exception here lands in the catch, which shows the current price.
                    val responseBody = response.body!!.string()
                    // An empty reply, or one containing the backend's failure text, keeps the
                    // current price and is not parsed.
                    if (responseBody.isEmpty() || responseBody.contains("调用失败")) {
                        activity?.runOnUiThread {
                            updatePriceUI(currentPrice)
                        }
                        return
                    }
                    Log.d("pay", "预加载价格成功")
                    // 解析 total_amount
                    val bizContentJson = parseBizContent(responseBody)
                    // optDouble falls back to currentPrice when total_amount is missing or not
                    // numeric. A numeric string also parses: {"total_amount":"8.5"} gives 8.5.
                    val totalAmount = bizContentJson.optDouble("total_amount", currentPrice)
                    activity?.runOnUiThread {
                        updatePriceUI(totalAmount)
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                    activity?.runOnUiThread {
                        updatePriceUI(currentPrice)
                    }
                }
            }
        })
    }

    // 从 URL 解码后的订单串中取出 biz_content 的 JSON
    internal fun parseBizContent(order: String): JSONObject {
        // The whole string is decoded first, so percent escapes inside biz_content turn back into
        // literal JSON. The regex then takes everything after biz_content= up to the next &. If
        // nothing matches, parsing the empty fallback throws and the caller's catch handles it.
        val decodedResponse = URLDecoder.decode(order, "UTF-8")
        val bizContentRegex = "biz_content=([^&]+)".toRegex()
        val matchResult = bizContentRegex.find(decodedResponse)
        val bizContentStr = matchResult?.groups?.get(1)?.value ?: ""
        return JSONObject(bizContentStr)
    }

    override fun onDestroyView() {
        super.onDestroyView()

        // Cancels the timer so that no more status queries are sent for a view that is gone.
        stopOrderStatusPolling()
    }

    // 整数金额去掉 .00，小数金额保留两位小数
    private fun formatYuan(amount: Double): String = if (amount % 1.0 == 0.0) {
        amount.toInt().toString() // 整数金额直接转 Int
    } else {
        String.format(Locale.getDefault(), "%.2f", amount)
    }

    private fun updatePriceUI(price: Double) {
        currentPrice = price
        val priceStr = formatYuan(price)

        // 更新当前价格
        currentPriceTv.text = "¥$priceStr"  // 显示时格式为 ¥8.50 / ¥12

        // The struck-through original price is derived, not fetched. It is 1.5 times the price, so
        // 12 shows 18 and 8.5 shows 12.75. The saving is always half the price: 6 or 4.25.
        val originalPrice = price * 1.5
        val originalPriceStr = formatYuan(originalPrice)
        originalPriceTv.text = "原价 ¥$originalPriceStr"  // 显示格式为 原价 ¥12.75 / 原价 ¥18
        originalPriceTv.visibility = View.VISIBLE



        // 更新折扣标签
        val discountAmount = formatYuan(originalPrice - price)
        discountBadgeTv.text = "限时立省 $discountAmount 元"
        // Shows the badge that onCreateView hides until a price arrives.
        discountBadgeTv.visibility = View.VISIBLE

        // 更新底部按钮文案
        buttonSubText.text = "已享限时专享折扣，立减 $discountAmount 元"
    }

    private var isPreloadingOrder = false // 预加载是否进行中
    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Inflate the layout for this fragment
        val view = inflater.inflate(R.layout.fragment_pay, container, false)
        // The safe cast means that in any other host activity the bottom navigation is simply not
        // hidden.
        val mainActivity: MainActivity? = activity as? MainActivity
        mainActivity?.hideBottomNavigationView()
        // 关联TextView
        // 使用 view.findViewById() 来查找控件
        payButton = view.findViewById(R.id.pay_button)
        currentPriceTv = view.findViewById(R.id.tv_current_price)
        originalPriceTv = view.findViewById(R.id.tv_original_price)
        discountBadgeTv = view.findViewById(R.id.tv_discount_badge)
        payReasonTv = view.findViewById(R.id.pay_reason)         // 支付原因文本
        payTitleTv = view.findViewById(R.id.textView2)           // 标题文本
        buttonSubText = view.findViewById(R.id.textView6)        // 按钮底部文案

           // Adds the strike-through flag and keeps the view's existing paint flags.
           originalPriceTv.paintFlags = originalPriceTv.paintFlags or Paint.STRIKE_THRU_TEXT_FLAG
        currentPriceTv.text = "¥ --"
        // INVISIBLE keeps the layout space, so the row does not shift when updatePriceUI reveals
        // these views.
        originalPriceTv.visibility = View.INVISIBLE
        discountBadgeTv.visibility = View.INVISIBLE
        buttonSubText.text = "正在连接安全支付通道..."
        val actionBar = view.findViewById<ActionBarCommon>(R.id.simple_action_bar_pay)
        actionBar.setOnLeftIconClickListener {
            activity?.onBackPressed() // 直接调 Activity 的返回键逻辑
        }

        val agreementText: TextView=view.findViewById(R.id.member_service_agreement)
        agreementText.setOnClickListener {
            // 1. 创建 Bundle，并放入参数
            val  bundle = Bundle().apply {
                putString("canshu", "huiyuan")
            }

            // 2. 跳转到隐私政策页面，并带上 Bundle
            findNavController().navigate(R.id.yinsiFragment, bundle)
        }
         val restorePurchaseText: TextView=view.findViewById(R.id.huifugoumai)
        restorePurchaseText.setOnClickListener {
            // Opens the manual order-number check instead of starting a purchase.
            showOrderCheckDialog()

        }



        payButton.setOnClickListener {

            Log.d("aaa", "点击购买按钮，正在获取最新支付通道...")
              Toast.makeText(context, "安全支付通道连接中，请稍候...", LENGTH_SHORT).show()

            // 实时发起订单请求
            val client = okhttp3.OkHttpClient()
            val formBody =  "test payload".toRequestBody(null)
            val request = Request.Builder()
                .url("http://pay.backend.example/biansunew.php")
                .post(formBody)
                .build()
            // Every tap builds a new client and call, so repeated taps send independent order
            // requests. OrderClickCallback is given this fragment.
            client.newCall(request).enqueue(OrderClickCallback(this))



            }


        // Called only after all lateinit views are bound, because the callbacks write to them.
        preloadOrderAndParsePrice()

        return view

    }



    internal fun toAliPay(orderInfo: String) {
        // payV2 blocks until the Alipay flow ends, so it runs on a new thread. The true argument
        // asks the SDK to show its loading UI. The result map is posted to mHandler.
        val payRunnable = Runnable {
            val alipay = PayTask(requireActivity())
            val result = alipay.payV2(orderInfo, true)
            val msg = Message().apply {
                what = SDK_PAY_FLAG
                obj = result
            }
            mHandler.sendMessage(msg)
        }
        val payThread = Thread(payRunnable)
        payThread.start()
    }

    internal fun startOrderStatusPolling() {
        // Cancelling first keeps at most one timer alive when polling restarts.
        stopOrderStatusPolling() // 先清除旧计时器
        pollingTimer = Timer()
        pollingTimer?.schedule(object : TimerTask() {
            override fun run() {
                // Ticks that come before an order number is known are skipped; the timer keeps
                // running.
                if (outTradeNo == null) return // 没有订单号则直接返回
                // Runs on the Timer thread. Each tick sends a new request, even if the previous
                // one has not answered yet.
                checkOrderStatusWithServer(StatusPollCallback(this@PayFragment)) // 向服务器查询
            }
        }, 0, 5000) // 延迟0秒启动，每隔5秒查询一次
    }

    internal fun stopOrderStatusPolling() {
        // cancel lets a running tick finish but schedules no more. Setting the field to null
        // allows a fresh timer on restart.
        pollingTimer?.cancel()
        pollingTimer = null
    }

    // 向服务器查询当前订单的支付状态
    private fun checkOrderStatusWithServer(callback: (Boolean) -> Unit) {
        // Queries using the outTradeNo field. How the answer is read is left to
        // OrderStatusCallback.
        val client = OkHttpClient()
        // 查询接口 check_order.php 接收一个 out_trade_no 参数
        val request = Request.Builder()
            .url("http://pay.backend.example/check_order.php?out_trade_no=${outTradeNo}")
            .get()
            .build()
        client.newCall(request).enqueue(OrderStatusCallback(callback))
    }
    private fun showOrderCheckDialog() {
        val editText = EditText(context).apply {
            // Allows digits only. The hint mentions a leading 17, but the click handler checks
            // only for empty input and local reuse.
            inputType = InputType.TYPE_CLASS_NUMBER // 强制只允许输入数字
            hint = "请输入17开头的订单号"
        }
        AlertDialog.Builder(context).apply {
            setTitle("请输入支付宝支付的订单号")
            setView(editText)
            // After the empty and used-number checks, the handler calls the two-argument
            // checkOrderStatusWithServer with an OrderCheckCallback built from this fragment and
            // the number.
            setPositiveButton("确定") { _, _ ->
                val orderNumber = editText.text.toString().trim()
                if (orderNumber.isEmpty()) {
                    Toast.makeText(context, "订单号不能为空", LENGTH_SHORT).show()
                    return@setPositiveButton
                }
                // 【关键】先检查订单号是否已过期（本地存储中是否有记录）
                if (isOrderNumberExpired(orderNumber)) {
                    Toast.makeText(context, "该订单号已经过期，请不要重复兑换", LENGTH_SHORT).show()
                    return@setPositiveButton
                }
                // 没过期，再去服务器查询真实支付状态
                // 调用服务器查询订单状态
                checkOrderStatusWithServer(orderNumber, OrderCheckCallback(this@PayFragment, orderNumber))            }
            setNegativeButton("取消", null)
        }.show()
    }

    // 检查订单号是否过期（是否之前用过）
    private fun isOrderNumberExpired(orderNumber: String): Boolean {
        // Used numbers are stored as keys in a private SharedPreferences file. A missing key reads
        // as false, so a number never seen before passes.
        val sharedPref = requireContext().getSharedPreferences("UsedOrderNumbers", Context.MODE_PRIVATE)
        // 如果这个订单号的key存在，就说明过期了
        return sharedPref.getBoolean(orderNumber, false)
    }

    // 标记订单号为已使用（过期）
    // 标记为internal可以让 OrderCheckCallback 来调用
    internal fun markOrderNumberAsUsed(orderNumber: String) {
        val sharedPref = requireContext().getSharedPreferences("UsedOrderNumbers", Context.MODE_PRIVATE)
        with (sharedPref.edit()) {
            putBoolean(orderNumber, true) // 用订单号作为key，true作为值（表示过期）
            // apply writes to disk asynchronously, but the in-memory value changes at once, so an
            // immediate repeat check already sees true.
            apply()
        }
    }


    /**
     * Same endpoint as the polling query, but for a number the user typed in.
     */
    private fun checkOrderStatusWithServer(orderNumber: String, callback: (Boolean) -> Unit) {
        val client = OkHttpClient()
        val request = Request.Builder()
            .url("http://pay.backend.example/check_order.php?out_trade_no=$orderNumber")
            .get()
            .build()
        client.newCall(request).enqueue(object : Callback {
            // On failure only a toast appears; the callback is not invoked, so the caller gets no
            // false result.
            override fun onFailure(call: Call, e: IOException) {
                activity?.runOnUiThread {
                    Toast.makeText(context, "网络请求失败", LENGTH_SHORT).show()
                }
            }
            override fun onResponse(call: Call, response: Response) {
                // A null body becomes the empty string, which counts as not paid.
                val responseData = response.body?.string()?.trim()?.lowercase() ?: ""
                // Any reply containing "true" after lowercasing counts as paid, for example "TRUE"
                // or {"paid":true}.
                val isSuccess = responseData == "true" || responseData.contains("true")
                // The callback runs on the UI thread, and not at all if the fragment is detached.
                activity?.runOnUiThread {
                    callback(isSuccess)
                }
            }
        })
    }
    // 处理支付宝返回的支付结果
    private val mHandler = @SuppressLint("HandlerLeak")
    /**
     * Handler() with no Looper binds to the looper of the thread that constructs the fragment, so
     * pay results are handled on that thread.
     */
    object : Handler() {
        override fun handleMessage(msg: Message) {
            when (msg.what) {
                SDK_PAY_FLAG -> {
                    // Unchecked cast of the payV2 result map, from which PayResult reads the
                    // status.
                    val map = msg.obj as Map<String?, String?>

                    val parsedResult = PayResult(map)
                    val resultStatus: String? = parsedResult.getResultStatus()
                    // 判断resultStatus 为9000则代表支付成功
                    if (TextUtils.equals(resultStatus, "9000")) {
                        // The paid flag is written only if a context is still available. The
                        // success toast and the navigation run either way.
                        val appContext = context?.applicationContext // 获取 Application Context

                        if (appContext != null) { // 添加 null 安全检查
                            SharePayed.putString("payed", "1", appContext)
                        }
                            // 支付成功，记录已支付状态
                            Log.d("pay", "成功支付")
                            // 支付成功后返回上一页
                            activity?.runOnUiThread {

                                // 显示支付成功提示
                                Toast.makeText(context, "支付成功，已解锁会员特权！", Toast.LENGTH_SHORT).show()
                                // 支付成功后立即返回上一页
                                navigateBackOnSuccess()
                            }

                    } else {
                        // 判断resultStatus 为非“9000”则代表可能支付失败
                        //  “9000”代表支付成功，“8000”代表支付结果确认中，“6001”代表用户中途取消，“6002”代表网络连接出错；
                        if (TextUtils.equals(resultStatus, "6001")) {
                            Log.d("pay", "您未完成付款")
                            Toast.makeText(context, "支付已取消", LENGTH_SHORT).show()
                        }
                        else {
                            Log.d("pay", "支付失败")
                            Toast.makeText(context, "支付失败，请稍后重试", LENGTH_SHORT).show()
                        }
                    }
                }
            }
        }
    }

    // 支付成功后停止轮询并返回上一页
    internal fun navigateBackOnSuccess() {
        stopOrderStatusPolling() // 停止轮询
        // isAdded guards findNavController, which throws once the fragment is detached, for
        // example when the payment result comes in after the user has left the screen.
        if (isAdded) { // 确保Fragment存活
            findNavController().popBackStack()
        }
    }
}
