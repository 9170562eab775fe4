/*
 * Draws the names of a list of nearby vehicles as one row of text, each centred at an evenly
 * spaced point across the view. setVehicleNears swaps the list and asks for a new layout and
 * redraw. The view is measured as one text line tall plus its vertical padding.
 */
package com.mivitra.taxi.client.feature.trip.request;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.v4.content.ContextCompat;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.view.View;

import com.mivitra.taxi.R;
import com.mivitra.taxi.client.core.model.vehicle.VehicleNear;
import com.mivitra.taxi.client.core.util.PaddingUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * The vehicle names under the VehSeekBar, each centred on its snap node. It uses the seek bar's
 * side padding, so the labels line up with the nodes.
 */
public class VehicleLabel extends View {

    public List<VehicleNear> vehicleNears = new ArrayList<>();
    public final TextPaint textPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);

    public VehicleLabel(Context context) {
        this(context, null);
    }

    public VehicleLabel(Context context, AttributeSet attrs) {
        super(context, attrs);
        textPaint.setTextSize(getResources().getDimensionPixelSize(R.dimen.size_12));
        textPaint.setColor(ContextCompat.getColor(context, R.color.text));
        // Centre alignment makes the x passed to drawText the middle of each name, not its left
        // edge.
        textPaint.setTextAlign(Paint.Align.CENTER);
    }

    public void setVehicleNears(List<VehicleNear> vehicleNears) {
        this.vehicleNears = vehicleNears;
        requestLayout();
        invalidate();
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int height = (int) (textPaint.getFontSpacing() + getPaddingTop() + getPaddingBottom());
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec), resolveSize(height, heightMeasureSpec));
    }

    @Override
    public void onDraw(Canvas canvas) {
        int count = vehicleNears.size();
        if (count == 0) {
            return;
        }
        int padding = PaddingUtils.paddingRadio(getContext(), count);
        float track = getWidth() - 2 * padding;
        // ascent() is negative, so subtracting it puts the tops of the glyphs at the top padding.
        float y = getPaddingTop() - textPaint.ascent();
        for (int i = 0; i < count; i++) {
            // A single name is centred, which also avoids dividing by zero; with width 300,
            // padding 30 and three names, x is 30, 150 and 270.
            float x = count == 1 ? getWidth() / 2f : padding + track * i / (count - 1);
            canvas.drawText(vehicleNears.get(i).getDisplayName(), x, y, textPaint);
        }
    }
}
