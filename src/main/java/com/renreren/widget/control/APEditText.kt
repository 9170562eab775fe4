/*
 * Edit text whose typeface comes from a styleable integer font level, loaded asynchronously
 * through ResourcesCompat and applied by the callback on success.
 */
package com.renreren.widget.control

import android.content.Context
import android.graphics.Typeface
import android.support.v4.content.res.ResourcesCompat
import android.support.v7.widget.AppCompatEditText
import android.util.AttributeSet
import com.renreren.sdk.v2.R
import com.renreren.widget.util.FontUtils

open class APEditText
@JvmOverloads
constructor(context: Context, attrs: AttributeSet? = null, defStyle: Int = R.attr.editTextStyle)
    : AppCompatEditText(context, attrs, defStyle) {

    // Initialised ahead of the init block, because the font setter run there hands it to getFont.
    private val fontCallback = FontCallback()

    private inner class FontCallback(): ResourcesCompat.FontCallback(){

        override fun onFontRetrieved(typeface: Typeface) {
            setTypeface(typeface)
        }

        override fun onFontRetrievalFailed(reasonCode: Int) {
        }
    }

    var font: Int = 0

        set(value) {
            // Does nothing in layout preview and leaves the field unchanged there; if retrieval
            // fails, the existing typeface stays.
            if (field != value && !isInEditMode) {
                ResourcesCompat.getFont(context, FontUtils.getRobotoFontResource(value),fontCallback,null)
                field = value
            }
        }

    init {
        val a = context.obtainStyledAttributes(attrs, R.styleable.APEditText, defStyle, 0)
        font = a.getInteger(R.styleable.APEditText_typeface, 3)
        a.recycle()
    }

}
