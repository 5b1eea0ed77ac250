/*
 * Settings page whose two links open the agreement page with canshu "yinsi" or "yonghu", and which
 * shows the bottom bar again in onStart.
 */
package com.gallabex.yinpinbiansu

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.navigation.fragment.findNavController

class SettingFragment : Fragment() {

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val view = inflater.inflate(R.layout.fragment_setting, container, false)
        view.findViewById<TextView>(R.id.setting_yinsi).setOnClickListener { openAgreement("yinsi") }
        view.findViewById<TextView>(R.id.setting_yonghu).setOnClickListener { openAgreement("yonghu") }
        return view
    }

    /**
     * The key must be "canshu", since that is the key YinsiFragment reads to pick its texts.
     */
    private fun openAgreement(canshu: String) {
        val bundle = Bundle().apply {
            putString("canshu", canshu)
        }
        findNavController().navigate(R.id.yinsiFragment, bundle)
    }

    /**
     * onStart runs again on return from YinsiFragment, which hid the bar; the unchecked cast
     * throws if the host is not MainActivity.
     */
    override fun onStart() {
        super.onStart()
        // 从协议页返回时底部栏要重新显示（隐私弹窗显示时除外）
        if (!(activity as MainActivity).isShowing) {
            (activity as MainActivity).showBottomNavigationView()
        }
    }
}
