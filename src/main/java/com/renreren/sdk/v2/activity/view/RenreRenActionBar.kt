/*
 * Custom action bar that inflates its own layout and restyles an up arrow, an action text, a title
 * and a divider. It reads one of four numbered styles from the customStyle XML attribute, with 0
 * as the default. Taps on the arrow and on the action text both report the same onActionBarClick
 * to one listener.
 */
package com.renreren.sdk.v2.activity.view

import android.content.Context
import android.graphics.Color
import android.support.v4.content.ContextCompat
import android.util.AttributeSet
import android.view.View
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import com.renreren.sdk.v2.R

class RenreRenActionBar @JvmOverloads constructor(
        context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : RelativeLayout(context, attrs, defStyleAttr) {

    private lateinit var actionBarContainer: View
    private lateinit var ivUpBtn: ImageView
    private lateinit var tvAction: TextView
    private lateinit var tvTitle: TextView
    private lateinit var divider: View

    /**
     * The click handlers capture the listener when setListener runs, so they never read this
     * field. Swapping listeners means calling setListener again.
     */
    private var listener: ActionBarListener? = null

    init {
        initView(context, attrs)
    }

    private fun initView(context: Context, attrs: AttributeSet?) {
        // Inflation must come before the lookups below, and the lateinit fields are only safe to
        // use after initView.
        inflate(context, R.layout.view_action_bar, this)

        actionBarContainer = findViewById(R.id.actionBarContainer)
        ivUpBtn = findViewById(R.id.ivUpBtn)
        divider = findViewById(R.id.divider)
        tvAction = findViewById(R.id.tvAction)
        tvTitle = findViewById(R.id.tvTitle)

        if (attrs != null) {
            // The typed array is recycled right after the style is read. A missing attribute gives
            // style 0.
            val ta = context.obtainStyledAttributes(attrs, R.styleable.RenreRenActionBar)
            setStyle(ta.getInt(R.styleable.RenreRenActionBar_customStyle, 0))
            ta.recycle()
        } else {
            setStyle(0)
        }
    }

    /**
     * Styles 1 and 2 return early, so they leave the divider hidden. Styles 3 and 0 fall through
     * to show it. Any other value returns without changing anything. For example, setStyle(3)
     * shows the grey arrow on white and then makes the divider visible.
     */
    fun setStyle(type: Int) {
        when (type) {
            // Transparent background with a white arrow and white title, and the action text
            // hidden.
            1 -> {
                actionBarContainer.setBackgroundColor(Color.TRANSPARENT)
                ivUpBtn.visibility = View.VISIBLE
                ivUpBtn.setImageResource(R.drawable.ic_arrow_left_normal)
                tvAction.visibility = View.GONE
                tvTitle.setTextColor(ContextCompat.getColor(context, R.color.txt_color_white))
                divider.visibility = View.GONE
                return
            }

            // Transparent background with only the white action text as a control, and the arrow
            // hidden.
            2 -> {
                actionBarContainer.setBackgroundColor(Color.TRANSPARENT)
                ivUpBtn.visibility = View.GONE
                tvAction.visibility = View.VISIBLE
                tvAction.setTextColor(ContextCompat.getColorStateList(context, R.color.txt_white))
                tvTitle.setTextColor(ContextCompat.getColor(context, R.color.txt_color_white))
                divider.visibility = View.GONE
                return
            }

            3 -> {
                actionBarContainer.setBackgroundColor(ContextCompat.getColor(context, R.color.bg_color_white))
                ivUpBtn.visibility = View.VISIBLE
                ivUpBtn.setImageResource(R.drawable.ic_arrow_left_grey)
                tvAction.visibility = View.GONE
                tvTitle.setTextColor(ContextCompat.getColor(context, R.color.txt_color_black))
            }

            0 -> {
                actionBarContainer.setBackgroundColor(ContextCompat.getColor(context, R.color.bg_color_white))
                ivUpBtn.visibility = View.GONE
                tvAction.visibility = View.VISIBLE
                tvTitle.setTextColor(ContextCompat.getColor(context, R.color.txt_color_black))
            }

            else -> return
        }

        divider.visibility = View.VISIBLE
    }

    /**
     * Both controls get fresh handlers around the same listener. A null listener leaves clicks
     * attached that do nothing.
     */
    fun setListener(listener: ActionBarListener?) {
        this.listener = listener
        tvAction.setOnClickListener(ActionClickListener(listener))
        ivUpBtn.setOnClickListener(BackClickListener(listener))
    }

    private class BackClickListener internal constructor(private val listener: ActionBarListener?) : View.OnClickListener {
        override fun onClick(v: View) {
            listener?.onActionBarClick()
        }
    }

    private class ActionClickListener internal constructor(private val listener: ActionBarListener?) : View.OnClickListener {
        override fun onClick(v: View) {
            listener?.onActionBarClick()
        }
    }

    /**
     * One callback serves both controls, so an implementer cannot tell which one was tapped.
     */
    interface ActionBarListener {

        fun onActionBarClick()
    }
}
