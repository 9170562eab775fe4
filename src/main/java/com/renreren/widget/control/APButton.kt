/*
 * Button whose typeface comes from a styleable integer font level; the font is loaded
 * asynchronously through ResourcesCompat and applied only when retrieval succeeds.
 */
package com.renreren.widget.control

import android.content.Context
import android.graphics.Typeface
import android.support.v4.content.res.ResourcesCompat
import android.support.v7.widget.AppCompatButton
import android.util.AttributeSet
import com.renreren.sdk.v2.R
import com.renreren.widget.util.FontUtils

open class APButton
@JvmOverloads
constructor(context: Context, attrs: AttributeSet? = null, defStyle: Int = R.attr.buttonStyle)
    : AppCompatButton(context, attrs, defStyle) {

    // Must be created before the init block runs, since the font setter called there passes it to
    // getFont.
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
            // Skipped in layout preview, where the field keeps its old value; a failed retrieval
            // leaves the current typeface untouched.
            if (field != value && !isInEditMode){
                ResourcesCompat.getFont(context, FontUtils.getRobotoFontResource(value),fontCallback,null)
                field = value
            }
        }

    init {
        val a = context.obtainStyledAttributes(attrs, R.styleable.APButton, defStyle, 0)
        font = a.getInteger(R.styleable.APButton_typeface, 3)
        a.recycle()
    }
}
