package com.mivitra.taxi.client.feature.trip.request;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.support.annotation.NonNull;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.AppCompatSeekBar;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.accessibility.AccessibilityEvent;
import android.view.accessibility.AccessibilityNodeInfo;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.Interpolator;
import android.widget.SeekBar;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.google.common.collect.Iterables;
import com.mivitra.taxi.R;
import com.mivitra.taxi.client.core.database.DeviceDB;
import com.mivitra.taxi.client.core.model.vehicle.VehicleNear;
import com.mivitra.taxi.client.core.util.PaddingUtils;
import com.mivitra.taxi.library.util.Log;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * SeekBar which snaps the represented value to the nearest position
 * that corresponds to a vehicle type.
 * A custom thumb displays the icon of the selected vehicle type.
 */
public class VehSeekBar extends AppCompatSeekBar
	implements SeekBar.OnSeekBarChangeListener
{

	public interface Listener
	{
		void onVehicleNearChanged(String vehicleType,boolean isSelect);
	}

	/**
	 * Static entry for the Glide callback; drawVehicleIcon applies the bitmap only if that vehicle
	 * is still the selected one.
	 */
	public static void applyIconBitmap(VehSeekBar vehSeekBar,VehicleNear vehicleNear,Bitmap bitmap)
	{
		vehSeekBar.drawVehicleIcon(vehicleNear, bitmap);
	}

	/**
	 * Icon cache.
	 */
	public HashMap<String, Drawable> iconCache = new HashMap<>();

	/**
	 * List of near vehicles.
	 */
	public List<VehicleNear> vehicleNears = new ArrayList<>();

	/**
	 * Index of the selected VehicleNear within vehicleNears.
	 */
	public int selectedIndex = -1;

	/**
	 * Number of progress changes made by the user while dragging.
	 */
	public int dragCount;

	/**
	 * Progress where the drag event started on the thumb, or the current
	 * progress when the selection is set in code.
	 * Used as the animation start on short drags.
	 */
	public int startProgress;
	
	/**
	 * Drawable for the node icons.
	 */
	public Drawable nodeDrawable;

	/**
	 * Drawable of the thumb.
	 */
	public LayerDrawable thumbDrawable;

	/**
	 * Drawable of the background.
	 */
	public Drawable backgroundDrawable;

	public Interpolator interpolator;
	
	/**
	 * Touch slop used to tell a tap on the thumb from a drag.
	 */
	public int touchSlop;

	/**
	 * Touch down event X.
	 */
	public float touchDownX;

	/**
	 * Whether the touch down landed on the thumb.
	 */
	public boolean thumbTouched;

	public Listener listener;


	public VehSeekBar(Context context)
	{
		this(context, null);
	}

	public VehSeekBar(Context context, AttributeSet attrs)
	{
		this(context, attrs, android.R.attr.seekBarStyle);
	}

	public VehSeekBar(Context context, AttributeSet attrs, int defStyleAttr)
	{
		super(context, attrs, defStyleAttr);
		init(context);
	}


	@Override public void onFinishInflate()
	{
		super.onFinishInflate();

		nodeDrawable =
			ContextCompat.getDrawable(getContext(), R.drawable.ic_seek_node);
		nodeDrawable.setBounds(
			0, 0,
			nodeDrawable.getIntrinsicWidth(),
			nodeDrawable.getIntrinsicHeight()
		);

		thumbDrawable = (LayerDrawable) ContextCompat.getDrawable(getContext(), R.drawable.veh_seek_bar);
		backgroundDrawable = ContextCompat.getDrawable(getContext(), R.drawable.ic_seek_background);

		setThumb(thumbDrawable);
		interpolator = new DecelerateInterpolator();
		setInterpolator(interpolator);
	}

	// draws the track background and a node for every inner vehicle position
	@Override public synchronized void onDraw(@NonNull Canvas canvas)
	{
		if (vehicleNears.size() > 1)
		{
			final int w = getWidth();
			final int h = getHeight();
			final int leftPad = getPaddingLeft();
			final int rightPad = getWidth() - getPaddingLeft();
			final int trackWidth = w - getPaddingLeft() - getPaddingRight();

			backgroundDrawable.setBounds(leftPad, getPaddingTop(), rightPad, h);
			backgroundDrawable.draw(canvas);

			// Nodes are drawn only for inner positions (1 to size-2), so both ends have none. The
			// size > 1 guard keeps l from being 0. Example: track 600 px and 4 vehicles give a
			// spacer of 200, so there are nodes at leftPad+200 and leftPad+400.
			for (int i = 1, l = vehicleNears.size() - 1, spacer = trackWidth / l;
			     i < l;
			     i++)
			{
				// Subtracts half the node width so the node is centred on its snap position.
				float xPos = leftPad + (spacer * i) - nodeDrawable.getIntrinsicWidth() / (float) 2;
				float yPos = (h / (float) 2 - nodeDrawable.getIntrinsicHeight() / (float) 2 + getPaddingTop() / (float) 2);

				canvas.save();
				canvas.translate((int) xPos, (int) yPos);
				nodeDrawable.draw(canvas);
				canvas.restore();
			}
		}

		super.onDraw(canvas);
	}


	// ==, SeekBar listeners


	@Override public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser)
	{
		if (fromUser)
		{
			// animateToIndex counts only user changes to tell a tap from a real drag; the
			// animator's own setProgress calls are not counted.
			dragCount++;
		}


		if (!vehicleNears.isEmpty())
		{
			int index = indexOfProgress(seekBar);
			VehicleNear vehicleNear = vehicleNears.get(index);

			// The icon reloads only when the drag crosses into another snap zone, not on every
			// progress step.
			if (selectedIndex != index)
			{
				selectedIndex = index;

				loadVehicleIcon(vehicleNear);
			}
		}
	}

	@Override public void onStartTrackingTouch(SeekBar seekBar)
	{
		dragCount = 0;
		startProgress = seekBar.getProgress();
	}

	@Override public void onStopTrackingTouch(SeekBar seekBar)
	{
		// Nothing to snap to while vehicleNears is empty.
		if (vehicleNears.isEmpty())
		{
			return;
		}

		int index = indexOfProgress(seekBar);
		String vehicleType = vehicleNears.get(index).getVehicleType();

		// Snaps the thumb from wherever it was released to the exact position of the nearest
		// vehicle.
		animateToIndex(index, true);

		if (listener != null)
		{
			// true marks a change made by the user; setSelectedVehicle reports false.
			listener.onVehicleNearChanged(vehicleType,true);
		}
	}


	@Override public boolean onTouchEvent(@NonNull MotionEvent event)
	{
		switch (event.getActionMasked())
		{
		case MotionEvent.ACTION_DOWN:
			touchDownX = event.getX();

			float thumbX = Math.abs(touchDownX - getPaddingLeft());

			// The thumb bounds are relative to the padded track, so the padding is taken off the
			// touch x first.
			thumbTouched = (thumbX >= thumbDrawable.getBounds().left &&
				thumbX <= thumbDrawable.getBounds().right);
			break;

		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			if (thumbTouched)
			{
				// A tap on the thumb is consumed here. Passing it to super would move progress to
				// the touch point.
				if (!isBeyondTouchSlop(event.getX()))
				{
					// end tracking as a cancel so the thumb does not animate
					// to the dragged position
					MotionEvent cancel = MotionEvent.obtain(event);
					cancel.setAction(MotionEvent.ACTION_CANCEL);
					super.onTouchEvent(cancel);
					cancel.recycle();
					return true;
				}
			}
			break;
		}

		return super.onTouchEvent(event);
	}

	@Override public void onInitializeAccessibilityEvent(@NonNull AccessibilityEvent event)
	{
		super.onInitializeAccessibilityEvent(event);
	}

	@Override public void onInitializeAccessibilityNodeInfo(@NonNull AccessibilityNodeInfo info)
	{
		super.onInitializeAccessibilityNodeInfo(info);
	}



	// ==, Public API


	@Override
	public Drawable getThumb()
	{
		return thumbDrawable;
	}

	@Override
	public void setProgressDrawable(Drawable d)
	{
		// Rebuilds a LayerDrawable layer by layer with the same ids, so lookups by layer id still
		// work.
		d = wrapLayerDrawable(d);
		super.setProgressDrawable(d);
	}

	/**
	 * Sets the specified type as selected.
	 * @param vehicleType vehicle type.
	 */
	public void setSelectedVehicle(String vehicleType)
	{
		// the type may also belong to a child of a vehicle near;
		// then that parent vehicle near is selected.

		VehicleNear vehicleNear = findVehicleNear(vehicleNears, vehicleType);

		// The type may belong to a child, and then its parent entry is selected.
		if (vehicleNear == null)
		{
			for (VehicleNear curVehicleNear : vehicleNears)
			{
				if (curVehicleNear.getChild() != null)
				{
					vehicleNear = findVehicleNear(curVehicleNear.getChild(), vehicleType);

					if (vehicleNear != null)
					{
						vehicleNear = curVehicleNear;
						break;
					}
				}
			}
		}

		if (vehicleNear == null)
		{
			// Unknown types fall back to the first entry; an empty list throws here.
			vehicleNear = vehicleNears.get(0);
		}


		int index = vehicleNears.indexOf(vehicleNear);

		// Animation and icon load are skipped if the index is unchanged, but the listener is still
		// notified.
		if (index != selectedIndex)
		{
			startProgress = getProgress();
			animateToIndex(index, true);

			loadVehicleIcon(vehicleNear);
		}

		if (listener != null)
		{
			listener.onVehicleNearChanged(vehicleNear.getVehicleType(),false);
		}
	}


	/**
	 * Sets the listener for this view.
	 * @param listener vehicle near listener.
	 */
	public void setListener(Listener listener)
	{
		this.listener = listener;
	}

	/**
	 * Sets the vehicle types from data.
	 * @param vehicleNears vehicle near list.
	 */
	public void setVehicleNears(List<VehicleNear> vehicleNears)
	{
		this.vehicleNears = vehicleNears;
		selectedIndex = -1;

		// refresh seekbar
		ViewGroup.LayoutParams params = getLayoutParams();

		// With fewer than 2 entries there is nothing to choose, so max 0 pins progress at 0.
		// Otherwise 1500 gives even snap points, e.g. 4 vehicles snap at 0, 500, 1000 and 1500.
		if (vehicleNears.size() < 2)
		{
			setMax(0);

			params.width = ViewGroup.LayoutParams.WRAP_CONTENT;
		}
		else
		{
			params.width = ViewGroup.LayoutParams.MATCH_PARENT;

			setMax(1500);
		}

		setLayoutParams(params);
		int padding = PaddingUtils.paddingRadio(getContext(), vehicleNears.size());
		setPadding(padding, this.getPaddingTop(), padding, this.getPaddingBottom());
		// Same one-third offset as setThumbIcon, so the thumb lines up the same before and after an
		// icon loads.
		setThumbOffset(thumbDrawable.getIntrinsicWidth() / 3);

		requestLayout();
		invalidate();
	}


	// == Helpers


	/**
	 * Initializes the view.
	 * @param context context.
	 */
	private void init(Context context)
	{
		setOnSeekBarChangeListener(this);
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
	}


	/**
	 * Loads the vehicle icon.
	 * @param vehicleNear vehicle near.
	 */
	private void loadVehicleIcon(final VehicleNear vehicleNear)
	{
		// The cache holds the finished circular drawable keyed by vehicle type, so reselecting
		// skips the download and cropping. Entries with an empty icon leave the thumb as it is.
		if(iconCache.containsKey(vehicleNear.getVehicleType()))
		{
			setThumbIcon(iconCache.get(vehicleNear.getVehicleType()));
		}
		else if (!TextUtils.isEmpty(vehicleNear.getIcon()))
		{
			String imageUrl = DeviceDB.getInstance(getContext()).getImageUrl();
			String iconUrl = imageUrl + vehicleNear.getIcon();
			Log.e("VehSeekBar",iconUrl);
			Glide.with(getContext())
				.asBitmap()
				.load(iconUrl)
				.into(new SimpleTarget<Bitmap>() {
					@Override
					public void onResourceReady(Bitmap resource, Transition<? super Bitmap> transition)
					{
						// The load may finish after the selection moved on; drawVehicleIcon checks
						// the selection again.
						applyIconBitmap(VehSeekBar.this,vehicleNear,resource);
					}
				});
		}
	}

	/**
	 * Draws the vehicle icon into a circle.
	 * @param vehicleNear Vehicle Near.
	 * @param bitmap Vehicle Icon.
	 */
	private void drawVehicleIcon(VehicleNear vehicleNear, Bitmap bitmap)
	{
		// we only apply the result if the vehicle
		// is still the selected one.
		if (selectedIndex == vehicleNears.indexOf(vehicleNear))
		{
			// Icons are normalised to 74x74 px before cropping so every thumb has the same size.
			int size = 74;

			if (bitmap.getHeight() != size || bitmap.getWidth() != size)
			{
				bitmap = Bitmap.createScaledBitmap(bitmap, size, size, true);
			}
			//-- Create circle
			Bitmap output = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
			Canvas canvas = new Canvas(output);
			final Paint paint = new Paint();
			final Rect rect = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
			final RectF rectF = new RectF(rect);
			// A corner radius of the full width is more than half a side, so the rounded rect is
			// drawn as a full circle.
			final float roundPx = bitmap.getWidth();
			paint.setAntiAlias(true);
			canvas.drawARGB(0, 0, 0, 0);
			paint.setColor(0xFF424242);

			canvas.drawRoundRect(rectF, roundPx, roundPx, paint);
			// SRC_IN must be set after the circle is drawn: the bitmap then keeps only the pixels
			// inside the opaque circle.
			paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
			canvas.drawBitmap(bitmap, rect, rect, paint);

			Drawable drawable = new BitmapDrawable(getResources(), output);
			iconCache.put(vehicleNear.getVehicleType(), drawable);

			setThumbIcon(drawable);
		}
	}

	private void setThumbIcon(Drawable drawable) {
		// Replaces only the layer with id normal. setThumb resets the thumb offset, so the offset
		// is applied after it.
		thumbDrawable.setDrawableByLayerId(R.id.normal, drawable);
		int offset = thumbDrawable.getIntrinsicWidth() / 3;
		setThumb(thumbDrawable);
		setThumbOffset(offset);
	}

	/**
	 * Checks if touchslop is applied on X axis due to the latest motion event.
	 * @param x x-axis coordinate.
	 * @return {@code true} if touchslop is applied, {@code false} otherwise.
	 */
	private boolean isBeyondTouchSlop(float x)
	{
		return Math.abs(x - touchDownX) > touchSlop;
	}

	/**
	 * Animates the thumb to a give snap index position.
	 * @param index snap position index.
	 * @param shouldInterpolate {@code true} to perform animation, {@code false} to not perform animation.
	 */
	private void animateToIndex(final int index, boolean shouldInterpolate)
	{
		// Correct scroll position
		int nodeSpacer = Math.max(1, vehicleNears.size() - 1);
		// Progress for a snap index, e.g. max 1500, 4 vehicles, index 2 gives 2*1500/3 = 1000.
		// max(1, …) avoids dividing by zero with one entry.
		final int scrollWidth = index * getMax() / nodeSpacer;

		// After a tap or a one-step change, the animation starts from where the touch began rather
		// than from the jumped-to progress.
		final int startScroll = dragCount > 1 ? getProgress() : startProgress;

		if (shouldInterpolate)
		{
			// Animate to the scrolling position
			ValueAnimator animator = ValueAnimator.ofInt(startScroll, scrollWidth);
			animator.setDuration(300);
			animator.setInterpolator(interpolator);
			animator.addUpdateListener(animation ->
				setProgress((Integer) animation.getAnimatedValue()));
			animator.start();
		}
	}

	/**
	 * Copies a LayerDrawable layer by layer, keeping the layer ids.
	 * Other drawables are returned as they are.
	 */
	private Drawable wrapLayerDrawable(Drawable d)
	{
		if (d instanceof LayerDrawable)
		{
			LayerDrawable ld = (LayerDrawable) d;
			int count = ld.getNumberOfLayers();
			Drawable[] layers = new Drawable[count];

			for (int i = 0; i < count; i++)
			{
				Drawable curLd = ld.getDrawable(i);
				layers[i] = wrapLayerDrawable(curLd);
			}

			LayerDrawable newLd = new LayerDrawable(layers);

			for (int i = 0; i < count; i++)
			{
				// Ids are copied by layer index, since the copy keeps the original order.
				newLd.setId(i, ld.getId(i));
			}

			return newLd;
		}

		return d;
	}

	/**
	 * Finds the VehicleNear index at a specific scroll position.
	 * @param seekBar seekbar.
	 * @return The VehicleNear index.
	 */
	private int indexOfProgress(SeekBar seekBar)
	{
		int max = seekBar.getMax();
		int scrollX = seekBar.getProgress();
		int count = vehicleNears.size();

		int index = 0;

		if (count > 1)
		{
			// width is half a segment, so the result rounds to the nearest node. Example: max
			// 1500, 4 vehicles gives 1501/6 = 250; progress 600 gives (2+1)/2 = 1 and 760 gives
			// (3+1)/2 = 2. Requires max+1 >= 2*(count-1), or width is 0.
			int width = (max + 1) / ((count - 1) * 2);
			index = (scrollX / width + 1) / 2;
		}

		return index;
	}

	/**
	 * Helper to find a VehicleNear by its type.
	 * @param vehicleNears vehicle nears to search in.
	 * @param vehicleType vehicle type to search for.
	 * @return a VehicleNear.
	 */
	private VehicleNear findVehicleNear(List<VehicleNear> vehicleNears, final String vehicleType)
	{
		// Null entries are skipped; returns null when no type matches.
		return Iterables.tryFind(vehicleNears, input ->
			input != null && input.getVehicleType().equals(vehicleType)).orNull();
	}

}
