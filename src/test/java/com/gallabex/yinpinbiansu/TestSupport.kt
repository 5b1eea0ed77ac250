package com.gallabex.yinpinbiansu

import android.os.Looper
import androidx.fragment.app.Fragment
import androidx.navigation.NavController
import androidx.navigation.Navigation
import org.robolectric.RuntimeEnvironment
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import java.time.Duration

/** Runs the main looper, 10 ms of its clock at a time, until [done] holds; the app's threads report through it. */
fun waitUntil(ms: Long = 10000, done: () -> Boolean) {
    val end = System.currentTimeMillis() + ms
    while (!done()) {
        check(System.currentTimeMillis() < end) { "timed out" }
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10))
        Thread.sleep(5)
    }
}

/** Starts MainActivity as a launcher does, the privacy terms agreed at an earlier start. */
fun launchAgreed(): MainActivity {
    SharePayed.putString("agreed", "1", RuntimeEnvironment.getApplication())
    return Robolectric.buildActivity(MainActivity::class.java).setup().get()
}

fun MainActivity.nav(): NavController = Navigation.findNavController(this, R.id.nav_host_fragment)

/** The fragment of the page the nav host shows now. */
fun MainActivity.page(): Fragment =
    supportFragmentManager.findFragmentById(R.id.nav_host_fragment)!!.childFragmentManager.primaryNavigationFragment!!

/** Points the app's server hosts at a server on this machine, as the JVM's HTTP proxy. */
fun proxyTo(port: Int) {
    System.setProperty("http.proxyHost", "127.0.0.1")
    System.setProperty("http.proxyPort", "$port")
}

fun noProxy() {
    System.clearProperty("http.proxyHost")
    System.clearProperty("http.proxyPort")
}
