// Stand-in for per.goweii.actionbarex.common.ActionBarCommon (the ActionBarEx library, not served
// by any registry here): a bar whose first child is the left back icon (a "‹ 返回" word) and whose
// title is the layout's android:text; setOnLeftIconClickListener listens on the icon.
package per.goweii.actionbarex.common

import android.content.Context
import android.util.AttributeSet
import android.view.Gravity
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView

class ActionBarCommon(context: Context, attrs: AttributeSet?) : LinearLayout(context, attrs) {

    private val leftIcon = TextView(context).apply { text = "‹ 返回" }

    init {
        gravity = Gravity.CENTER_VERTICAL
        val a = context.obtainStyledAttributes(attrs, intArrayOf(android.R.attr.text))
        val title = TextView(context).apply {
            text = a.getText(0)
            gravity = Gravity.CENTER
        }
        a.recycle()
        addView(leftIcon)
        addView(title, LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f))
    }

    fun setOnLeftIconClickListener(listener: View.OnClickListener) {
        leftIcon.setOnClickListener(listener)
    }
}
