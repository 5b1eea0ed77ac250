// Stand-in for the payment backend, which is not in this repository: the order server
// (pay.backend.example: biansunew.php, check_order.php) and the payment-status server
// (www.payment-host.example: panduanzhifu/yinpinbiansu2.php). It runs in-process on 127.0.0.1;
// callers reach it as their HTTP proxy (http.proxyHost / http.proxyPort), the app's URLs stay.
// It makes real orders but confirms no payment: check_order answers false, the status is never "payed".
package paybackend

import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.net.InetSocketAddress
import java.net.URLEncoder
import java.util.Locale
import java.util.concurrent.atomic.AtomicLong

class PaymentBackend(var price: Double = 12.0) {

    private val server = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0)
    private val lastOrder = AtomicLong(System.currentTimeMillis())
    val port: Int = server.address.port

    init {
        server.createContext("/biansunew.php") { answer(it, newOrder()) }
        server.createContext("/check_order.php") { answer(it, "false") }
        server.createContext("/panduanzhifu/yinpinbiansu2.php") { answer(it, """{"status":"unpaid"}""") }
        server.start()
    }

    fun stop() = server.stop(0)

    // An Alipay app-pay order string: key=value&... with URL-encoded values, a fresh out_trade_no in biz_content.
    private fun newOrder(): String {
        val amount = String.format(Locale.US, "%.2f", price)
        val bizContent = """{"out_trade_no":"17${lastOrder.incrementAndGet()}","total_amount":"$amount","subject":"音频变速会员","product_code":"QUICK_MSECURITY_PAY"}"""
        return linkedMapOf(
            "app_id" to "2021000000000000", "biz_content" to bizContent, "charset" to "utf-8",
            "method" to "alipay.trade.app.pay", "version" to "1.0"
        ).entries.joinToString("&") { "${it.key}=${URLEncoder.encode(it.value, "UTF-8")}" }
    }

    private fun answer(exchange: HttpExchange, body: String) {
        val bytes = body.toByteArray()
        exchange.sendResponseHeaders(200, bytes.size.toLong())
        exchange.responseBody.use { it.write(bytes) }
    }
}
