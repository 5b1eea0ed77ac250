/*
 * Tests PayFragment against local HTTP servers: a PaymentBackend that quotes 8.5 and serves
 * orders, and, where a test needs a set answer, its own HttpServer for /check_order.php. proxyTo
 * points the app's requests at one port, so the last call decides which server answers. tearDown
 * drops the proxy, stops both servers and resets PayTask.answer, so no answer carries into the
 * next test.
 */
package com.gallabex.yinpinbiansu

import android.app.AlertDialog
import android.content.Context
import android.os.Looper.getMainLooper
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView
import com.alipay.sdk.app.PayTask
import com.sun.net.httpserver.HttpServer
import java.net.InetSocketAddress
import java.net.URLDecoder
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment.getApplication
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowToast.getTextOfLatestToast
import paybackend.PaymentBackend

@RunWith(RobolectricTestRunner::class)
class PayFragmentTest {
    private val backend = PaymentBackend(8.5)
    private var server: HttpServer? = null
    /**
     * Volatile because the server's thread writes it while the test thread polls it.
     */
    @Volatile private var query: String? = null
    private lateinit var activity: MainActivity

    @After
    fun tearDown() {
        noProxy()
        backend.stop()
        server?.stop(0)
        PayTask.answer = { "6001" }
    }

    /** The test's own order check server: remembers the query, answers [paid]. */
    private fun checkServer(paid: String) = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0).apply {
        // Port 0 takes any free port. Every request to this path records its query and answers
        // paid with status 200.
        createContext("/check_order.php") { ex ->
            query = ex.requestURI.query
            // The length is counted in chars, which equals the byte count for ASCII answers such
            // as "true" and "false".
            ex.sendResponseHeaders(200, paid.length.toLong())
            ex.responseBody.use { it.write(paid.toByteArray()) }
        }
        start()
        server = this
        proxyTo(address.port)
    }

    private fun openPay(): PayFragment {
        // There is one activity per test, and later calls navigate inside it.
        if (!::activity.isInitialized) activity = launchAgreed()
        activity.nav().navigate(R.id.payFragment)
        shadowOf(getMainLooper()).idle()
        return activity.page() as PayFragment
    }

    private fun PayFragment.text(id: Int) = requireView().findViewById<TextView>(id).text.toString()
    private fun PayFragment.click(id: Int) = requireView().findViewById<TextView>(id).performClick()
    private fun at() = activity.nav().currentDestination!!.id
    private fun payed() = SharePayed.getString("payed", getApplication())

    @Test
    fun priceFromServerElseTwelve() {
        proxyTo(backend.port)
        var f = openPay()
        // The original price is 12.75 = 8.5 × 1.5, and the badge's 4.25 = 12.75 − 8.5.
        waitUntil { f.text(R.id.tv_current_price) == "¥8.50" }
        assertEquals("原价 ¥12.75", f.text(R.id.tv_original_price))
        assertEquals("限时立省 4.25 元", f.text(R.id.tv_discount_badge))
        // Without the proxy the price falls back to 12, with an original of 18 = 12 × 1.5.
        noProxy()
        activity.onBackPressed()
        f = openPay()
        waitUntil { f.text(R.id.tv_current_price) == "¥12" }
        assertEquals("原价 ¥18", f.text(R.id.tv_original_price))
    }

    @Test
    fun buyCancelledStaysUnpaidWhilePollingAsksTheOrder() {
        proxyTo(backend.port)
        val f = openPay()
        var order: String? = null
        val standIn = PayTask.answer
        // Wraps the previous answer to record the order string PayTask receives, then answers as
        // before.
        PayTask.answer = { order = it; standIn(it) }
        f.requireView().findViewById<View>(R.id.pay_button).performClick()
        waitUntil { getTextOfLatestToast() == "支付已取消" }
        val no = f.outTradeNo!!
        assertTrue(no.startsWith("17"))
        // The order string is URL-encoded; once decoded, its JSON carries the same out_trade_no.
        assertTrue(URLDecoder.decode(order, "UTF-8").contains("\"out_trade_no\":\"$no\""))
        // From here the polling reaches a server that answers "false" and records the query it is
        // asked.
        checkServer("false")
        waitUntil(8000) { query != null }
        assertEquals("out_trade_no=$no", query)
        // 300 ms more and a looper run must still leave the page open and payed unset.
        Thread.sleep(300)
        shadowOf(getMainLooper()).idle()
        assertEquals(R.id.payFragment, at())
        assertNull(payed())
    }

    @Test
    fun buyFailsOrPaysAndGoesBack() {
        proxyTo(backend.port)
        val f = openPay()
        val button = f.requireView().findViewById<View>(R.id.pay_button)
        // "4000" ends in the failure toast, and "9000" ends in success, which stores payed and
        // returns home.
        PayTask.answer = { "4000" }
        button.performClick()
        waitUntil { getTextOfLatestToast() == "支付失败，请稍后重试" }
        PayTask.answer = { "9000" }
        button.performClick()
        waitUntil { at() == R.id.navigation_home }
        assertEquals("1", payed())
    }

    /**
     * Types number into the restore dialog's EditText and confirms; idle then runs the main-thread
     * work the click posts.
     */
    private fun restore(f: PayFragment, number: String) {
        f.click(R.id.huifugoumai)
        val dialog = ShadowAlertDialog.getLatestAlertDialog()
        (shadowOf(dialog).view as EditText).setText(number)
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        shadowOf(getMainLooper()).idle()
    }

    @Test
    fun restorePurchase() {
        proxyTo(backend.port)
        val f = openPay()
        restore(f, "")
        assertEquals("订单号不能为空", getTextOfLatestToast())
        // Used numbers are stored as true in UsedOrderNumbers, so 1701 is refused as already
        // redeemed.
        getApplication().getSharedPreferences("UsedOrderNumbers", Context.MODE_PRIVATE)
            .edit().putBoolean("1701", true).apply()
        restore(f, "1701")
        assertEquals("该订单号已经过期，请不要重复兑换", getTextOfLatestToast())
        // The backend does not report 1702 as paid, so the no-record toast follows.
        restore(f, "1702")
        waitUntil { getTextOfLatestToast() == "未查询到该订单的支付记录，请核对订单号" }
        checkServer("true")
        restore(f, "1703")
        waitUntil { at() == R.id.navigation_home }
        assertEquals("out_trade_no=1703", query)
        assertEquals("1", payed())
        assertTrue(getApplication().getSharedPreferences("UsedOrderNumbers", Context.MODE_PRIVATE).getBoolean("1703", false))
    }

    @Test
    fun agreementLinkAndBackIcon() {
        var f = openPay()
        // Clicking the action bar's first child returns home.
        f.requireView().findViewById<ViewGroup>(R.id.simple_action_bar_pay).getChildAt(0).performClick()
        shadowOf(getMainLooper()).idle()
        assertEquals(R.id.navigation_home, at())
        f = openPay()
        f.click(R.id.member_service_agreement)
        shadowOf(getMainLooper()).idle()
        assertEquals(R.id.yinsiFragment, at())
        assertEquals("huiyuan", activity.nav().currentBackStackEntry!!.arguments!!.getString("canshu"))
    }
}
