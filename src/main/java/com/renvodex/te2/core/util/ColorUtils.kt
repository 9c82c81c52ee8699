package com.renvodex.te2.core.util

import android.content.Context
import android.util.TypedValue
import androidx.annotation.AttrRes
import androidx.annotation.ColorInt

object ColorUtils {

    /**
     * Resolves a colour attribute, such as colorPrimary, against the context's theme.
     */
    @JvmStatic
    @ColorInt
    fun getThemeColorFromAttrId(context: Context, @AttrRes attrId: Int): Int {
        val typedValue = TypedValue()
        context.theme.resolveAttribute(attrId, typedValue, true)
        return typedValue.data
    }
}
