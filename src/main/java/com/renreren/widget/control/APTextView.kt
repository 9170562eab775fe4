/*
 * Text view that applies a font level like the other controls and rewrites Thai text so spaces and
 * hyphens do not break lines. When it is ellipsized at the end, it also caps maxLines to the rows
 * that fit the measured height. onMeasure records the height limit and applies the cap before the
 * platform measures.
 */
package com.renreren.widget.control

import android.content.Context
import android.graphics.Typeface
import android.support.v4.content.res.ResourcesCompat
import android.support.v7.widget.AppCompatTextView
import android.text.TextUtils
import android.util.AttributeSet
import android.view.View
import android.widget.TextView
import com.renreren.sdk.v2.R
import com.renreren.widget.util.FontUtils
import java.util.regex.Pattern

open class APTextView
@JvmOverloads
constructor(context: Context, attrs: AttributeSet? = null, defStyle: Int = android.R.attr.textViewStyle)
    : AppCompatTextView(context, attrs, defStyle) {

    companion object {

        // Swaps spaces and hyphens for their non-breaking forms when the Thai pattern matches
        private fun applyThaiSpacing(text: CharSequence?): CharSequence? {
            if (TextUtils.isEmpty(text)) {
                return text
            }
            // Only plain String values are rewritten; spanned text passes through unchanged.
            val str = text as? String ?: return text
            val pattern = Pattern.compile("[\\p{InThai}&&[^\\u0e3f]]")
            val matcher = pattern.matcher(str)
            // One Thai-block character other than U+0E3F is enough, e.g. "ก ข-ค" becomes
            // non-breaking throughout, while text holding only U+0E3F stays as it is.
            if (matcher.find()) {
                var newText = str.replace(" ".toRegex(), "\u00A0")
                newText = newText.replace("-".toRegex(), "\u2011")
                return newText
            }
            return str
        }
    }

    private val fontCallback = FontCallback()

    // Int.MAX_VALUE stands for no height limit and is used when the height spec is UNSPECIFIED.
    private var heightLimit = Int.MAX_VALUE

    private inner class FontCallback(): ResourcesCompat.FontCallback(){

        override fun onFontRetrieved(typeface: Typeface) {
            setTypeface(typeface)
        }

        override fun onFontRetrievalFailed(reasonCode: Int) {
        }
    }

    var font: Int = 0

        set(value) {
            if (field != value && !isInEditMode) {
                ResourcesCompat.getFont(context, FontUtils.getRobotoFontResource(value),fontCallback,null)
                field = value
            }
        }

    init {
        val a = context.obtainStyledAttributes(attrs, R.styleable.APTextView, defStyle, 0)
        // Declared after fontCallback so the setter finds it initialised; the default 3 differs
        // from the initial 0, so a font load starts.
        font = a.getInteger(R.styleable.APTextView_typeface, 3)
        a.recycle()
    }

    private fun formatText(text: CharSequence?): CharSequence? {
        return applyThaiSpacing(text)
    }

    private fun limitLinesToHeight(truncateAt: TextUtils.TruncateAt?) {
        if (truncateAt === TextUtils.TruncateAt.END) {
            // Caps lines at the whole lines that fit the available height less padding. For example,
            // 100 px at a line height of 24 px gives 4.
            val lines = (heightLimit - compoundPaddingTop - compoundPaddingBottom) / lineHeight
            // Assigning only on change avoids the relayout that setting maxLines requests.
            if (lines != maxLines) maxLines = lines
        }
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        heightLimit = if (View.MeasureSpec.getMode(heightMeasureSpec) == View.MeasureSpec.UNSPECIFIED)
            Int.MAX_VALUE else View.MeasureSpec.getSize(heightMeasureSpec)
        // Runs before super.onMeasure so the measurement uses the cap from the available height.
        limitLinesToHeight(ellipsize)
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)
    }

    override fun setText(text: CharSequence?, type: TextView.BufferType) {
        // TextView routes its other setText overloads and XML text here, so all text passes
        // through formatText.
        super.setText(formatText(text), type)
    }
}
