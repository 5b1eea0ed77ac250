/*
 * Tests the app shell: starting with and without prior agreement, the privacy dialog's links and
 * its agree and return buttons, the settings and agreement pages with the bottom bar, and that the
 * view bindings inflate. ShellTestBase, which HomeTest also uses, supplies the helpers. Its click
 * idles the main looper after clicking, so navigation has finished before the next assertion.
 */
package com.gallabex.yinpinbiansu

import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.viewbinding.ViewBinding
import com.gallabex.yinpinbiansu.databinding.*
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

abstract class ShellTestBase {
    /**
     * Runs every task already due on the paused main looper.
     */
    fun idle() = shadowOf(Looper.getMainLooper()).idle()
    fun click(v: View) { v.performClick(); idle() }
    fun MainActivity.click(id: Int) = click(findViewById<View>(id))
    fun MainActivity.at() = nav().currentDestination!!.id
    fun MainActivity.bar() = findViewById<View>(R.id.bottomBar).visibility
}

@RunWith(RobolectricTestRunner::class)
class ShellTest : ShellTestBase() {
    /**
     * No "agreed" flag is stored here, so unlike launchAgreed the activity opens with the privacy
     * dialog.
     */
    private fun firstStart() = Robolectric.buildActivity(MainActivity::class.java).setup().get()
    private fun MainActivity.title() = findViewById<TextView>(R.id.yinsi_title).text.toString()

    @Test fun startsOnHomeWithBar() {
        val a = launchAgreed()
        assertEquals(R.id.navigation_home, a.at())
        assertEquals(View.VISIBLE, a.bar())
        assertNull(ShadowDialog.getLatestDialog())
    }

    @Test fun firstStartDialogLinksAndAgree() {
        val a = firstStart()
        val d = ShadowDialog.getLatestDialog()
        assertTrue(d.isShowing && a.isShowing)
        assertEquals(View.GONE, a.bar())
        click(d.findViewById(R.id.YinSi))
        assertEquals("隐私政策", a.title())
        assertFalse(d.isShowing)
        // Back leaves the agreement page for home, where the destination listener shows the dialog
        // again.
        a.onBackPressed()
        assertTrue(d.isShowing)
        click(d.findViewById(R.id.YongHu))
        assertEquals(R.id.yinsiFragment, a.at())
        assertEquals("用户协议", a.title())
        click(d.findViewById(R.id.but_ok))
        assertFalse(d.isShowing || a.isShowing)
        assertEquals(View.VISIBLE, a.bar())
        assertEquals("1", SharePayed.getString("agreed", a))
        // agreed is stored now, so another start creates no dialog and the latest one is still d.
        firstStart()
        assertSame(d, ShadowDialog.getLatestDialog())
    }

    @Test fun returnFinishes() {
        val a = firstStart()
        click(ShadowDialog.getLatestDialog().findViewById(R.id.but_return))
        assertTrue(a.isFinishing)
    }

    @Test fun settingsAndAgreementPages() {
        val a = launchAgreed()
        a.click(R.id.button_setting)
        assertEquals(R.id.settingFragment, a.at())
        a.click(R.id.setting_yinsi)
        assertEquals("隐私政策", a.title())
        assertEquals(View.GONE, a.bar())
        // The action bar's first child goes back to settings, whose onStart shows the bar again.
        click((a.findViewById<ViewGroup>(R.id.simple_action_bar_yinsi)).getChildAt(0))
        assertEquals(R.id.settingFragment, a.at())
        assertEquals(View.VISIBLE, a.bar())
        a.click(R.id.setting_yonghu)
        assertEquals("用户协议", a.title())
        a.onBackPressed()
        val tabs = a.findViewById<ViewGroup>(R.id.bottomBar)
        // The first tab leads home and the second to settings; back from settings lands on home
        // because tab navigation pops to home first.
        click(tabs.getChildAt(0))
        assertEquals(R.id.navigation_home, a.at())
        click(tabs.getChildAt(1))
        assertEquals(R.id.settingFragment, a.at())
        a.onBackPressed()
        assertEquals(R.id.navigation_home, a.at())
    }

    @Test fun bindingsInflate() {
        val a = launchAgreed()
        val i = a.layoutInflater
        // activity_main is bound on MainActivity's own content: inflating it again there would add a second nav host
        listOf<ViewBinding>(
            ActivityMainBinding.bind(a.findViewById<ViewGroup>(android.R.id.content).getChildAt(0)), DialogPrivacyShowBinding.inflate(i), FragmentHomeBinding.inflate(i),
            FragmentDashboardBinding.inflate(i), ActivityFirstBinding.inflate(i), FragmentBanzouBinding.inflate(i)
        ).forEach { assertTrue(it.root is ViewGroup) }
    }
}
