package com.mivitra.taxi.client.feature.trip.request;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.support.v4.content.ContextCompat;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Display;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.Interpolator;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.RadioGroup;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.bumptech.glide.Glide;
import com.google.common.collect.Iterables;
import com.mivitra.taxi.R;
import com.mivitra.taxi.client.core.app.PsgActivity;
import com.mivitra.taxi.client.core.database.DeviceDB;
import com.mivitra.taxi.client.core.model.vehicle.VehicleNear;
import com.mivitra.taxi.library.util.Log;

import java.util.ArrayList;
import java.util.List;

public class VehicleHorizontalScrollView extends HorizontalScrollView
	implements RadioGroup.OnCheckedChangeListener, View.OnLayoutChangeListener
{

	/**
	 * Most items shown at once. It caps item width and decides when NEXT is hidden.
	 */
	public static final float DEFAULT_DIVIDER = 3f;

	/**
	 * Used to hide the NEXT button or show the PRE button.
	 */
	public boolean hideNext = false;
	public boolean showPre = false;

	/**
	 * List of vehicle type shown here.
	 */
	public List<VehicleNear> vehicleNears;
	/**
	 * Parent whose children are listed, set by setVehicleNear.
	 */
	public VehicleNear vehicleNear;

	/**
	 * Space for each item on view.
	 */
	public int itemSpacing;

	/**
	 * Text paint to measure the minimum text size needed to display.
	 */
	public TextPaint textPaint;

	public Interpolator interpolator;

	/**
	 * Set around programmatic check() calls so onCheckedChanged does not report them as user
	 * selections.
	 */
	public boolean ignoreCheckChange;

	/**
	 * Saved scroll position.
	 */
	public int scrollX;

	/**
	 * Whether snapping from onScrollChanged is held back, e.g. while touching.
	 */
	public boolean snapPending;

	/**
	 * Whether injectors has been injected.
	 */
	public boolean injected;

	/**
	 * Variables for iteration of touch event.
	 */
	public float lastTouchX;
	public float touchDeltaX;

	/**
	 * Window manager.
	 */
	public WindowManager windowManager;

	@BindView(R.id.vehicle) public RadioGroup mRadioGroup;

	/**
	 * Listener to notify vehicle near changed.
	 */
	public Listener listener;

	/**
	 * Checks the button hide State
	 */
	public boolean isHideNext() {
		return hideNext;
	}

	public boolean isShowPre() {
		return showPre;
	}

	/**
	 * Returns the current vehicle id.
	 * @return vehicle id.
	 */
	public String getVehicleId()
	{
		// Expects a checked radio; with none checked the lookup gives null.
		VehicleTypeRadio curSelectedRadio = mRadioGroup.findViewById(mRadioGroup.getCheckedRadioButtonId());
		return curSelectedRadio.getVehicleId();
	}

	public VehicleNear getVehicleNear(){
		return vehicleNear;
	}

	/**
	 * Notifies the listener of the current vehicle id.
	 */
	public void notifyDataSetChanged()
	{
		if (listener != null)
		{
			listener.onVehicleNearHorizontalChanged(getVehicleId(),false);
		}
	}

	public interface Listener
	{
		void onVehicleNearHorizontalChanged(String vehicleId,boolean isSelect);
		void onHideNext(boolean isHide);
		void onShowPre(boolean isShow);
		void backToHome();
	}

	public VehicleHorizontalScrollView(Context context)
	{
		this(context, null);
	}

	public VehicleHorizontalScrollView(Context context, AttributeSet attrs)
	{
		this(context, attrs, 0);
	}

	public VehicleHorizontalScrollView(Context context, AttributeSet attrs, int defStyleAttr)
	{
		super(context, attrs, defStyleAttr);

		inflate(context, R.layout.vehicle_horizontal_scroll_view, this);

		// Fills mRadioGroup through the generated binding, so it must come after inflate.
		ButterKnife.bind(this);

		mRadioGroup.setOnCheckedChangeListener(this);

		if (!injected && context instanceof PsgActivity)
		{
			((PsgActivity) context).inject(this);
			injected = true;
		}

		windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);

		itemSpacing = getResources().getDimensionPixelSize(R.dimen.pad_28);


		Rect bounds = new Rect();
		textPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
		textPaint.density = getResources().getDisplayMetrics().density;
		float textSize = getResources().getDimensionPixelSize(R.dimen.size_12);
		textPaint.setTextSize(textSize);
		textPaint.setAntiAlias(true);
		textPaint.setColor(ContextCompat.getColor(context,R.color.text));
		textPaint.getTextBounds("W", 0, "W".length(), bounds);
		textPaint.setTypeface(Typeface.DEFAULT);


		interpolator = new DecelerateInterpolator();

		mRadioGroup.addOnLayoutChangeListener(this);
	}

	/**
	 * Sets the vehicle near and shows its children.
	 * @param vehicleNear vehicle near.
	 */
	public void setVehicleNear(VehicleNear vehicleNear)
	{
		this.vehicleNear = vehicleNear;
		// The parent's child list must be non-null.
		setVehicleNears(vehicleNear.getChild());
	}

	/**
	 * Sets the vehicle near list as data.
	 * @param vehicleNears vehicle near list.
	 */
	public void setVehicleNears(List<VehicleNear> vehicleNears)
	{
		VehicleTypeRadio vehicleTypeRadio;
		this.vehicleNears = vehicleNears;

		List<VehicleTypeRadio> vehicleTypeRadios = getVehicleRadios();

		// Width is computed for at most DEFAULT_DIVIDER items, so longer lists scroll.
		int radioWidth = visibleItemWidth(vehicleNears.size());
		int index = 0;
		float widestTextWidth = 0f;
		String widestName = "";
		textPaint.setTextSize(getResources().getDimensionPixelSize(R.dimen.size_12));

		String imageUrl = DeviceDB.getInstance(getContext()).getImageUrl();
		for (VehicleNear vehicleNear : vehicleNears)
		{
			// Existing radios are reused by vehicle type, keeping their checked state and loaded
			// image.
			vehicleTypeRadio = findRadio(vehicleTypeRadios, vehicleNear.getVehicleType());

			if (vehicleTypeRadio == null)
			{
				// View inflate
				vehicleTypeRadio = (VehicleTypeRadio) inflate(getContext(), R.layout.vehicle_type_radio, null);
				mRadioGroup.addView(vehicleTypeRadio);
			}

			// Move the radio to the position of its vehicle near
			if (index != vehicleTypeRadios.indexOf(vehicleTypeRadio))
			{
				mRadioGroup.removeView(vehicleTypeRadio);
				mRadioGroup.addView(vehicleTypeRadio, index);
			}
			LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(radioWidth, LinearLayout.LayoutParams.MATCH_PARENT, 1f);
			vehicleTypeRadio.setLayoutParams(layoutParams);

			vehicleTypeRadio.setVehicleId(vehicleNear.getVehicleType());
			// Image path comes from getIs and is appended to the base url.
			vehicleTypeRadio.setUrl(Glide.with(getContext()), imageUrl + vehicleNear.getIs(), radioWidth);
			vehicleTypeRadio.setText(vehicleNear.getDisplayName());

			float measureText = textPaint.measureText(vehicleNear.getDisplayName());
			// Tracks the widest display name; only that one is measured while shrinking.
			if (widestTextWidth == 0f || measureText > widestTextWidth)
			{
				widestTextWidth = measureText;
				widestName = vehicleNear.getDisplayName();
			}

			// Next vehicle type
			index++;
		}

		// shrink the text until the longest name fits into a radio
		float textSize = textPaint.getTextSize();
		// Shrinks the text 1 px at a time until the widest name fits one radio width.
		while (widestTextWidth > radioWidth)
		{
			textSize -= 1f;
			textPaint.setTextSize(textSize);

			widestTextWidth = textPaint.measureText(widestName);
		}

		// Applied to every radio so all labels share one size.
		setTextSize(textSize);

		// Runs after placement; radios whose type is no longer listed are dropped.
		removeMissingRadios(vehicleTypeRadios, vehicleNears);

		// radio group check.
		if(mRadioGroup.getCheckedRadioButtonId() == -1)
		{
			// first vehicle near
			ignoreCheckChange = true;
			if (mRadioGroup.getChildCount() > 0)
			{
				mRadioGroup.check(mRadioGroup.getChildAt(0).getId());
			}
			ignoreCheckChange = false;
			if(listener != null)
			{
				listener.backToHome();
			}
		}
	}

	/**
	 * Sets the text view font size.
	 * @param size font size.
	 */
	private void setTextSize(float size)
	{
		for (VehicleTypeRadio view : getVehicleRadios())
		{
			view.setTextSize(TypedValue.COMPLEX_UNIT_PX, size);
		}
	}

	/**
	 * Sets the HorizontalScrollView listener.
	 * @param listener listener.
	 */
	public void setListener(Listener listener)
	{
		this.listener = listener;
	}


	final static float MIN_DELTA = 2f;

	//OnTouch event
	@Override public boolean onTouchEvent(MotionEvent event)
	{
		// x is averaged over pointers, leaving out the one being lifted, so the focus point does
		// not jump on multi-touch.
		final int action = event.getAction() & MotionEvent.ACTION_MASK;
		int pointerIndexPressed = -1;
		boolean isActionPointerUp = action == MotionEvent.ACTION_POINTER_UP;
		if (isActionPointerUp)
		{
			pointerIndexPressed = event.getActionIndex();
		}
		float sumX = 0f;
		int count = event.getPointerCount();
		for (int i = 0; i < count; i++)
		{
			if (pointerIndexPressed != i)
			{
				sumX += event.getX(i);
			}
		}
		if (isActionPointerUp)
		{
			count--;
		}
		float touchX = sumX / count;

		switch (action)
		{
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			snapPending = false;
			// A small last move means no fling, so snap now. Otherwise onScrollChanged snaps once
			// the fling slows below 2 px per step.
			if (touchDeltaX <= 5f)
			{
				snapToSelected();
			}
			break;

		case MotionEvent.ACTION_MOVE:
			touchDeltaX = Math.abs(lastTouchX - touchX);
			// lastTouchX moves only after a 2 px change, so slow drags still build up a delta.
			if (touchDeltaX >= MIN_DELTA) {
				lastTouchX = touchX;
			}
			break;

		default:
			break;
		}
		return super.onTouchEvent(event);
	}

	/**
	 * Records the touch down position and holds back snapping while touching.
	 * @param event Motion event.
	 */
	@Override public boolean onInterceptTouchEvent(MotionEvent event)
	{
		final int action = event.getAction() & MotionEvent.ACTION_MASK;
		int pressedPointerIndex = -1;
		boolean isActionPointerUp = action == MotionEvent.ACTION_POINTER_UP;
		if (isActionPointerUp)
		{
			pressedPointerIndex = event.getActionIndex();
		}
		float sumX = 0f;
		int pointerCount = event.getPointerCount();
		for (int i = 0; i < pointerCount; i++)
		{
			if (pressedPointerIndex != i)
			{
				sumX += event.getX(i);
			}
		}
		if (isActionPointerUp)
		{
			pointerCount--;
		}
		float touchX = sumX / pointerCount;

		switch (action)
		{
		case MotionEvent.ACTION_DOWN:
			lastTouchX = touchX;
			// Blocks onScrollChanged from snapping while the finger is down.
			snapPending = true;
			break;
		default:
			break;
		}

		return super.onInterceptTouchEvent(event);
	}


	/**
	 * intercept scrollTo event.
	 *
	 * @param newX NewX position.
	 * @param newY NewY position.
	 * @param oldX OldX position.
	 * @param oldY OldY position.
	 */
	@Override public void onScrollChanged(int newX, int newY, int oldX, int oldY)
	{
		super.onScrollChanged(newX, newY, oldX, oldY);

		// Save the scroll position.
		scrollX = newX;

		// Stops consuming the scroll events when scrolling is at 0 but its already at 0.
		if (newX == 0 && oldX == 0)
		{
			hideNext = showPre = false;
			return;
		}

		int step = indexOfScrollX(scrollX);

		if (listener != null)
		{
			int size = vehicleNears.size();
			// With more than 3 items, NEXT is hidden when the last page shows, e.g. 5 items at
			// step 2. With 3 or fewer it is always hidden.
			hideNext = size > DEFAULT_DIVIDER ? (size - step == DEFAULT_DIVIDER ? true : false) : true;
			listener.onHideNext(hideNext);

			showPre = step < 1 ? false : true;
			listener.onShowPre(showPre);
		}

		// pending is set before snapping because the snap animation scrolls and re-enters here;
		// this keeps it to one snap per settle.
		if (!snapPending && Math.abs(newX - oldX) < 2)
		{
			snapPending = true;
			snapToSelected();
		}
	}



	/**
	 * Calculate page scroll position.
	 * @param direction scroll direction - left/right.
	 * @return {@code true} when scrolls, {@code false} when not.
	 */
	@Override public boolean pageScroll(int direction)
	{
		boolean right = direction == View.FOCUS_RIGHT;

		int width = getWidth();

		// Scroll to where.
		int scrollTo = right ? (getScrollX() > 0 ? getScrollX() : itemSpacing / 2) : getScrollX() - width;

		if (right)
		{
			// Advance by one view width.
			scrollTo += width;

			// Do not scroll past the end of the content.
			if (getChildCount() > 0)
			{
				View view = getChildAt(0);

				// Clamps so the right edge of the view does not pass the content end.
				if (scrollTo + width > view.getRight())
				{
					scrollTo = view.getRight() - width;
				}
			}
		}
		else
		{
			if (scrollTo < 0)
			{
				scrollTo = 0;
			}
		}

		// Animate to the selected position
		animateToPage(indexOfScrollX(scrollTo), false);

		return true;
	}

	/**
	 * Notifies the listener when another vehicle type is checked.
	 */
	@Override public void onCheckedChanged(RadioGroup group, int checkedId)
	{
		if (!ignoreCheckChange)
		{
			VehicleTypeRadio selectedRadio = group.findViewById(checkedId);

			if (selectedRadio != null)
			{
				String vehicleTypeId = selectedRadio.getVehicleId();

				if (listener != null)
				{
					listener.onVehicleNearHorizontalChanged(vehicleTypeId, true);
				}
			}
		}
	}


	/**
	 * Scrolls to the checked radio when the width of the radio group changes.
	 * @param view changed view
	 * @param left left position
	 * @param top top position
	 * @param right right position
	 * @param bottom bottom position
	 * @param oldLeft left position before
	 * @param oldTop top position before
	 * @param oldRight right position before
	 * @param oldBottom bottom position before
	 */
	@Override public void onLayoutChange(View view, int left, int top, int
		right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom)
	{
		Log.e("onLayoutChange",left + " - " +right +" - " +oldLeft +" - "+oldRight);
		// Runs only when the group's width changed, e.g. radios were added or removed.
		if(oldRight != right )
		{
			View selectedView = mRadioGroup.findViewById(mRadioGroup.getCheckedRadioButtonId());
			// Sets the saved scrollX, which animateToPage uses as the animation start and for
			// distances.
			setScrollXToView(selectedView);
			animateToPage(mRadioGroup.indexOfChild(selectedView), false);
		}
	}

	private void setScrollXToView(View selectedView)
	{
		int offset = 0;
		if (selectedView.getLeft() != 0)
		{
			offset = selectedView.getLeft();
		}
		else
		{
			offset = itemSpacing / 2;
		}

		scrollX = offset;
	}
	/**
	 * Gets all the radios from the radio group.
	 * @return list of vehicle type radios.
	 */
	private List<VehicleTypeRadio> getVehicleRadios()
	{
		List<VehicleTypeRadio> vehicleTypeRadios = new ArrayList<>();
		int total = mRadioGroup.getChildCount();
		for (int i = 0; i < total; i++)
		{
			// Every child of the group must be a VehicleTypeRadio.
			vehicleTypeRadios.add((VehicleTypeRadio) mRadioGroup.getChildAt(i));
		}
		return vehicleTypeRadios;
	}

	/**
	 * Finds a {@link VehicleTypeRadio} in the view by its vehicle id value.
	 * @param vehicleTypeRadios vehicle type radios.
	 * @param vehicleId vehicle id.
	 * @return VehicleTypeRadio, or null.
	 */
	private VehicleTypeRadio findRadio(List<VehicleTypeRadio> vehicleTypeRadios, final String vehicleId)
	{
		return Iterables.tryFind(vehicleTypeRadios, abstractVehicleTypeRadio ->
			abstractVehicleTypeRadio.getVehicleId().equals(vehicleId)).orNull();
	}

	/**
	 * Removes the radios whose vehicle id is not contained in the vehicle near list.
	 * @param vehicleTypeRadios list of vehicle type radio used to remove from view.
	 * @param vehicleNear list of vehicle near, if a vehicle type radio is not contained in this list will be removed.
	 */
	private void removeMissingRadios(List<VehicleTypeRadio> vehicleTypeRadios, final List<VehicleNear> vehicleNear)
	{
		// Iterates a snapshot, so removing views from the group inside the loop is allowed.
		for (final VehicleTypeRadio vehicleTypeRadio : vehicleTypeRadios)
		{
			// Remove missing radios
			if (!Iterables.any(vehicleNear, vehicleNear1 -> vehicleTypeRadio.getVehicleId().equals(vehicleNear1.getVehicleType())))
			{
				if (vehicleTypeRadio.isChecked())
				{
					// Cleared first so setVehicleNears later checks the first radio.
					mRadioGroup.clearCheck();
				}

				mRadioGroup.removeView(vehicleTypeRadio);
			}
		}
	}

	/**
	 * Snap to Selected item on VehicleHorizontalScroll view.
	 */
	private void snapToSelected()
	{
		int step = indexOfScrollX(scrollX);
		animateToPage(step, true);
	}

	/**
	 * Gets the vehicle type scroll index based on an x position.
	 * @param x x position.
	 * @return vehicle type scroll index.
	 */
	private int indexOfScrollX(int x)
	{
		int width = getChildAt(0).getWidth();

		int count = vehicleNears.size();

		int step = 0;

		if (count > 1)
		{
			// Half-segment rounding as in the seek bar. Example: content 900 px, 4 items gives
			// 901/6 = 150; x = 200 gives (1+1)/2 = 1. Content width+1 must be at least
			// 2*(count-1).
			width = (width + 1) / ((count - 1) * 2);
			step = (x / width + 1) / 2;
		}

		return step;
	}

	/**
	 * Animates to the nearest position of the postitional index.
	 * @param index index.
	 * @param shouldInterpolate {@code true} to pick the nearer of the left and right position, {@code false} to use the left one
	 */
	private void animateToPage(int index, boolean shouldInterpolate)
	{
		int itemWidth = visibleItemWidth(vehicleNears.size());

		// Left scroll position.
		int left = index * (itemWidth + itemSpacing);

		// Right scroll position.
		int right = (index + 1) * (itemWidth + itemSpacing);

		// We are going to scroll to the nearest left/right position
		// to the origin scroll, so calculate the absolute distance.
		int leftDistance = Math.abs(scrollX - left);
		int rightDistance = Math.abs(scrollX - right);

		int scrollTo = left;

		if (shouldInterpolate && leftDistance > rightDistance)
		{
			scrollTo = right;
		}

		// Animate to the scrolling position
		ValueAnimator animator = ValueAnimator.ofInt(scrollX, scrollTo);
		animator.setDuration(300);
		animator.setInterpolator(interpolator);
		animator.addUpdateListener(animation ->
			scrollTo((Integer) animation.getAnimatedValue(), 0));
		animator.start();
	}

	/**
	 * Calculates the width of each vehicle width to fill the view.
	 * @param size total amount of items on the view.
	 * @return width in pixels.
	 */
	private int visibleItemWidth(float size)
	{
		if (size > DEFAULT_DIVIDER)
		{
			size = DEFAULT_DIVIDER;
		}


		Point point = new Point();
		Display display = windowManager.getDefaultDisplay();
		display.getSize(point);
		// Screen width minus size+1 gaps, split among the items. Example: 1080 px, gap 28, 3 items
		// gives (1080-112)/3 = 322.
		return (int) ((point.x - itemSpacing * (1f + size)) / size);

	}

}
