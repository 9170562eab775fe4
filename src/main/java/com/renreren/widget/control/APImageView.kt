/*
 * Image view that loads images with Picasso and can clip its drawing to a rounded rectangle.
 * loadImage normally asks for a density-specific variant of the URL through a UrlTarget, which
 * falls back to the plain URL when that fails. onLayout rebuilds the clip path from the drawable
 * and corner radius, and onDraw applies it before the image is drawn.
 */
package com.renreren.widget.control

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Path
import android.graphics.RectF
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.Drawable
import android.os.Build
import android.support.annotation.DrawableRes
import android.support.v4.content.ContextCompat
import android.support.v7.widget.AppCompatImageView
import android.text.TextUtils
import android.util.AttributeSet
import android.view.View
import com.renreren.sdk.v2.R
import com.squareup.picasso.Picasso
import com.squareup.picasso.Target

class APImageView
@JvmOverloads
constructor(context: Context, attrs: AttributeSet? = null, defStyle: Int = 0)
    : AppCompatImageView(context, attrs, defStyle) {

    var cornerRadius = 0
    private var mClipPath: Path? = null
    private val mCornerRect = RectF()

    // Kept in a field because Picasso holds targets only weakly; replacing it cancels the previous
    // target's request so a late result cannot overwrite a newer image.
    private var target: Target? = null
        set(value) {
            if (field != null) {
                Picasso.with(context).cancelRequest(field)
            }
            field = value
        }

    init {
        val a = context.obtainStyledAttributes(attrs, R.styleable.APImageView, defStyle, 0)
        cornerRadius = a.getDimensionPixelSize(R.styleable.APImageView_cornerRadius, 0)
        a.recycle()
    }

    private fun toDrawable(bitmap: Bitmap?): BitmapDrawable? {
        return if (bitmap != null) {
            BitmapDrawable(resources, bitmap)
        } else null
    }

    // Inserts a density suffix (_1x, _1_5x, _2x, _3x) before the file extension
    private fun resolveDensityUrl(url: String?): String? {
        if (url == null) {
            return null
        }
        // An index of 0 or -1 means no usable extension dot, giving null. E.g. "a/b.png" at 480
        // dpi becomes "a/b_3x.png", and at 240 dpi "a/b_1_5x.png".
        val index = url.lastIndexOf('.')
        if (index <= 0) {
            return null
        }
        val density = context.resources.displayMetrics.densityDpi
        val densityString = when {
            density <= 160 -> "_1x"
            density <= 240 -> "_1_5x"
            density <= 320 -> "_2x"
            else -> "_3x"
        }
        return url.substring(0, index) + densityString + url.substring(index)
    }

    @JvmOverloads
    fun loadUrl(url: String?, resize: Boolean = true, @DrawableRes placeholderResId: Int = 0) {
        val placeholder = if (placeholderResId == 0) null else ContextCompat.getDrawable(context, placeholderResId)
        loadImage(url, resize, placeholder)
    }

    fun loadImage(url: String?, resize: Boolean, placeholderDrawable: Drawable?) {
        if (TextUtils.isEmpty(url)) {
            setImageDrawable(placeholderDrawable)
            target = null
        } else if (resize) {
            val densityUrl = resolveDensityUrl(url)
            // Cancels any request bound directly to the view by the non-resize path, so it cannot
            // replace the target's result.
            Picasso.with(context).cancelRequest(this)
            target = UrlTarget(this, url)
            Picasso.with(context).load(densityUrl).placeholder(placeholderDrawable).into(target)
        } else {
            // Clearing the target first cancels a pending density request before the view itself
            // becomes the destination.
            target = null
            Picasso.with(context).load(url).placeholder(placeholderDrawable).into(this)
        }
    }

    override fun onDraw(canvas: Canvas) {
        val clipPath = mClipPath
        if (clipPath != null && !clipPath.isEmpty) {
            // Below API 18, clipPath is not supported on a hardware canvas, so the view switches
            // to a software layer.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR2) {
                setLayerType(View.LAYER_TYPE_SOFTWARE, null)
            }
            canvas.clipPath(clipPath)
        }
        super.onDraw(canvas)
    }

    override fun onLayout(changed: Boolean, left: Int, top: Int, right: Int, bottom: Int) {
        super.onLayout(changed, left, top, right, bottom)

        val drawable = drawable
        if (cornerRadius > 0 && drawable != null) {
            // Rounded clip covers the drawable scaled to the view's inner width, centred vertically
            val height = drawable.intrinsicHeight * (width - paddingLeft - paddingRight) / drawable.intrinsicWidth
            val diff = Math.max(0, this.height - paddingTop - paddingBottom - height).toFloat() / 2
            mCornerRect.set(paddingLeft.toFloat(), paddingTop + diff, (this.width - paddingRight).toFloat(), (this.height - paddingBottom).toFloat() - diff)
            if (mClipPath == null) {
                mClipPath = Path()
            } else {
                mClipPath!!.reset()
            }
            mClipPath!!.addRoundRect(mCornerRect, cornerRadius.toFloat(), cornerRadius.toFloat(), Path.Direction.CW)
        }
    }

    fun setBackgroundBitmap(bitmap: Bitmap?) {
        // A null bitmap clears the background.
        background = toDrawable(bitmap)
    }

    fun setUrlDrawable(url: String?) {
        loadUrl(url)
    }

    // Falls back to the original URL without density suffix when loading fails
    class UrlTarget(private val imageView: APImageView, private val originalUrl: String?) : Target {

        override fun onBitmapLoaded(bitmap: Bitmap?, from: Picasso.LoadedFrom?) {
            imageView.setImageBitmap(bitmap)
        }

        override fun onBitmapFailed(errorDrawable: Drawable?) {
            imageView.setImageDrawable(errorDrawable)
            // Reloads without the density suffix; resize false keeps this from looping, and
            // replacing the target cancels this one's request.
            imageView.loadUrl(originalUrl, false)
        }

        override fun onPrepareLoad(placeHolderDrawable: Drawable?) {
            imageView.setImageDrawable(placeHolderDrawable)
        }
    }
}
