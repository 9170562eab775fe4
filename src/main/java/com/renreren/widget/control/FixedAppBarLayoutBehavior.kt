/*
 * Both constructors install a drag callback whose canDrag returns false, so the app bar cannot be
 * dragged directly.
 */
package com.renreren.widget.control

import android.content.Context
import android.support.design.widget.AppBarLayout
import android.util.AttributeSet

/**
 * AppBarLayout behavior that does not let the app bar itself be dragged.
 */
class FixedAppBarLayoutBehavior : AppBarLayout.Behavior {
    /**
     * Used when the behavior is inflated from layout attributes.
     */
    constructor(context: Context?, attrs: AttributeSet?) : super(context, attrs) {
        setDragCallback(object : DragCallback() {
            override fun canDrag(appBarLayout: AppBarLayout): Boolean {
                return false
            }
        })
    }

    /**
     * Used when the behavior is created in code; it repeats the callback setup, so edit both
     * constructors together.
     */
    constructor() {
        setDragCallback(object : DragCallback() {
            override fun canDrag(appBarLayout: AppBarLayout): Boolean {
                return false
            }
        })
    }
}
