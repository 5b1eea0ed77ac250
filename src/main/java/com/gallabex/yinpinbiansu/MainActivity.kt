/*
 * Hosts the navigation graph and a bottom bar, and on a first run puts a privacy dialog in front
 * of the app until the user agrees or leaves. Agreement is stored as "agreed" = "1" through
 * SharePayed, so later launches skip the dialog. While the dialog is pending, isShowing is true
 * and the bar is hidden, and fragments read isShowing before showing the bar again.
 */
package com.gallabex.yinpinbiansu

import android.app.Dialog
import android.os.Bundle
import android.view.View
import androidx.appcompat.app.AppCompatActivity
import androidx.navigation.NavOptions
import androidx.navigation.Navigation
import com.gallabex.yinpinbiansu.databinding.ActivityMainBinding
import com.gallabex.yinpinbiansu.databinding.DialogPrivacyShowBinding

class MainActivity : AppCompatActivity() {

    private lateinit var binding: ActivityMainBinding
    /**
     * Read by SettingFragment.onStart; it is true from showPrivacyDialog until the agree button is
     * clicked.
     */
    var isShowing = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityMainBinding.inflate(layoutInflater)
        setContentView(binding.root)

        // 底部栏：第一个是首页，第二个是设置；切换时回到首页之上，不叠加页面
        binding.bottomBar.onItemSelected = { index ->
            val destination = if (index == 0) R.id.navigation_home else R.id.settingFragment
            val options = NavOptions.Builder()
                .setPopUpTo(R.id.navigation_home, false)
                .setLaunchSingleTop(true)
                .build()
            Navigation.findNavController(this, R.id.nav_host_fragment).navigate(destination, null, options)
        }

        // A missing key reads as null, which also shows the dialog.
        if (SharePayed.getString("agreed", this) != "1") {
            showPrivacyDialog()
        }
    }

    // 隐私政策弹窗，同意之前一直显示
    private fun showPrivacyDialog() {
        isShowing = true
        hideBottomNavigationView()
        val dialogBinding = DialogPrivacyShowBinding.inflate(layoutInflater)
        val dialog = Dialog(this)
        dialog.setContentView(dialogBinding.root)
        // Not cancelable, so back and outside taps cannot close it; only agree, return or the
        // agreement links take it off the screen.
        dialog.setCancelable(false)
        dialogBinding.YinSi.setOnClickListener { openAgreement(dialog, "yinsi") }
        dialogBinding.YongHu.setOnClickListener { openAgreement(dialog, "yonghu") }
        dialogBinding.butOk.setOnClickListener {
            SharePayed.putString("agreed", "1", this)
            dialog.dismiss()
            isShowing = false
            showBottomNavigationView()
        }
        dialogBinding.butReturn.setOnClickListener { finish() }
        // 看协议时弹窗先收起，回到首页后再弹出，直到用户同意
        Navigation.findNavController(this, R.id.nav_host_fragment).addOnDestinationChangedListener { _, destination, _ ->
            if (isShowing && destination.id == R.id.navigation_home) dialog.show()
        }
        dialog.show()
    }

    private fun openAgreement(dialog: Dialog, canshu: String) {
        // Using hide rather than dismiss keeps the same dialog, so the destination listener can
        // show it again once navigation returns to home.
        dialog.hide()
        val bundle = Bundle().apply { putString("canshu", canshu) }
        Navigation.findNavController(this, R.id.nav_host_fragment).navigate(R.id.yinsiFragment, bundle)
    }

    fun hideBottomNavigationView() {
        binding.bottomBar.visibility = View.GONE
    }

    fun showBottomNavigationView() {
        binding.bottomBar.visibility = View.VISIBLE
    }
}
