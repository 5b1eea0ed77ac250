// Stand-in for me.ibrahimsn.lib.SmoothBottomBar (the SmoothBottomBar library, not served by any
// registry here): a plain bar with one text tab per item of the menu given as app:menu in the
// layout; a tap reports the tab's index to onItemSelected, as the library does.
package me.ibrahimsn.lib

import android.content.Context
import android.util.AttributeSet
import android.view.Gravity
import android.view.MenuInflater
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.view.menu.MenuBuilder

class SmoothBottomBar(context: Context, attrs: AttributeSet?) : LinearLayout(context, attrs) {

    var onItemSelected: (Int) -> Unit = {}

    init {
        val menuRes = (0 until (attrs?.attributeCount ?: 0))
            .firstOrNull { attrs!!.getAttributeName(it) == "menu" }
            ?.let { attrs!!.getAttributeResourceValue(it, 0) } ?: 0
        if (menuRes != 0) {
            val menu = MenuBuilder(context)
            MenuInflater(context).inflate(menuRes, menu)
            for (index in 0 until menu.size()) {
                addView(TextView(context).apply {
                    text = menu.getItem(index).title
                    gravity = Gravity.CENTER
                    setOnClickListener { onItemSelected(index) }
                }, LayoutParams(0, LayoutParams.MATCH_PARENT, 1f))
            }
        }
    }
}
