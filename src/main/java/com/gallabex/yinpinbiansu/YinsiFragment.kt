/*
 * Shows one of three agreement texts, chosen by the canshu argument, and hides the bottom bar
 * while open. The back icon does what the system back button does, returning to whichever page
 * opened this one.
 */
package com.gallabex.yinpinbiansu

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.Fragment
import per.goweii.actionbarex.common.ActionBarCommon

class YinsiFragment : Fragment() {

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val view = inflater.inflate(R.layout.fragment_yinsi, container, false)
        (activity as? MainActivity)?.hideBottomNavigationView()

        // canshu：huiyuan 会员服务协议，yinsi 隐私政策，yonghu 用户协议
        val (title, text) = when (arguments?.getString("canshu")) {
            "huiyuan" -> R.string.huiyuan_title to R.string.huiyuan_text
            "yonghu" -> R.string.yonghu_title to R.string.yonghu_text
            else -> R.string.yinsi_title to R.string.yinsi_text
        }
        // A null arguments bundle or an unknown canshu falls through to the privacy texts.
        view.findViewById<TextView>(R.id.yinsi_title).setText(title)
        view.findViewById<TextView>(R.id.yinsi_text).setText(text)

        // This page never shows the bar again; the page underneath does that, for example
        // SettingFragment.onStart.
        view.findViewById<ActionBarCommon>(R.id.simple_action_bar_yinsi).setOnLeftIconClickListener {
            activity?.onBackPressed()
        }
        return view
    }
}
