/*
 * Keeps string flags in one private preferences file. Writes use apply, so they reach disk
 * asynchronously, and unset keys read as null.
 */
package com.gallabex.yinpinbiansu

import android.content.Context

object SharePayed {
    private const val NAME = "share_payed"

    fun putString(key: String, value: String, context: Context) {
        context.getSharedPreferences(NAME, Context.MODE_PRIVATE).edit().putString(key, value).apply()
    }

    fun getString(key: String, context: Context): String? =
        context.getSharedPreferences(NAME, Context.MODE_PRIVATE).getString(key, null)
}
