/*
 * Drives HomeFragment's two buttons from MainActivity and checks where each leads: free uses
 * first, then the pay page, and the editor again once "payed" is stored. tearDown clears the proxy
 * so that a backend address does not carry into the next test.
 */
package com.gallabex.yinpinbiansu

import android.Manifest.permission.READ_MEDIA_AUDIO
import android.content.Context
import android.content.DialogInterface
import android.content.pm.PackageManager
import com.gallabex.yinpinbiansu.page1.HomeFragment
import org.junit.After
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowToast
import paybackend.PaymentBackend

@RunWith(RobolectricTestRunner::class)
class HomeTest : ShellTestBase() {
    private val app = RuntimeEnvironment.getApplication()

    private fun MainActivity.home() = page() as HomeFragment

    // HomeFragment learns "payed" on a background thread; wait for it before clicking
    private fun launchPaid(): MainActivity {
        SharePayed.putString("payed", "1", app)
        val a = launchAgreed()
        // payed is private, so each poll reads it by reflection from the current home fragment.
        val f = HomeFragment::class.java.getDeclaredField("payed").apply { isAccessible = true }
        waitUntil { f.getBoolean(a.home()) }
        return a
    }

    /**
     * Returns the destination a click reached, then goes back so that home is current for the next
     * click.
     */
    private fun MainActivity.open(id: Int): Int {
        click(id)
        val at = at()
        onBackPressed()
        idle()
        return at
    }

    @After fun tearDown() = noProxy()

    @Test fun yourButtonFreeUsesThenPayThenPaid() {
        val a = launchAgreed()
        assertEquals(R.id.banzouFragment, a.open(R.id.yourButton))
        assertEquals(R.id.banzouFragment, a.open(R.id.yourButton))
        // The third click finds the free uses spent and opens the pay page; a newly launched paid
        // activity opens the editor page again.
        assertEquals(R.id.payFragment, a.open(R.id.yourButton))
        assertEquals(R.id.banzouFragment, launchPaid().open(R.id.yourButton))
    }

    @Test fun yourButton2PermissionEditorThenPay() {
        val a = launchAgreed()
        a.click(R.id.yourButton2)
        click(ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE))
        assertArrayEquals(arrayOf(READ_MEDIA_AUDIO), shadowOf(a).lastRequestedPermission.requestedPermissions)
        // The test delivers the permission result itself, with request code 123 and a denial.
        a.home().onRequestPermissionsResult(123, arrayOf(READ_MEDIA_AUDIO), intArrayOf(PackageManager.PERMISSION_DENIED))
        assertEquals("未获得读取权限，高级编辑器无法访问文件", ShadowToast.getTextOfLatestToast())

        shadowOf(app).grantPermissions(READ_MEDIA_AUDIO)
        a.click(R.id.yourButton2)
        assertTrue(shadowOf(app).nextStartedActivity.getStringExtra("exportPath")!!.endsWith("/Music/"))
        assertEquals(R.id.payFragment, a.open(R.id.yourButton2))
        // paid: no free-use limit; an editor nobody answers is reported
        shadowOf(app).checkActivities(true)
        launchPaid().click(R.id.yourButton2)
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("启动失败"))
    }

    @Test fun paymentServerNeverSaysPaid() {
        val backend = PaymentBackend()
        proxyTo(backend.port)
        // A stored count of 2 means the free uses are already spent before launch.
        app.getSharedPreferences("app_settings", Context.MODE_PRIVATE).edit().putInt("KEY_SPEED_EDITOR_COUNT", 2).commit()
        val a = launchAgreed()
        Thread.sleep(1000)
        assertEquals(R.id.payFragment, a.open(R.id.yourButton))
        assertNull(SharePayed.getString("payed", app))
        assertEquals(R.id.banzouFragment, launchPaid().open(R.id.yourButton))
        backend.stop()
    }
}
