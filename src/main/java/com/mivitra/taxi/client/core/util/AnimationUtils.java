/*
 * Plays view animations, some loaded from animation resources and some built in code: horizontal
 * slide-ins, slide pairs that hide or show a second group, a vertical scroll of a view by the
 * height gap to an image, and alpha fades that end in a visibility change. scrollView builds a
 * TranslateAnimation and hands it an AnimationListeners, which blocks clicks on the image while
 * the view moves. When the move ends, the listener shifts the view's layout by the same offset so
 * the view stays where the translation left it.
 */
package com.mivitra.taxi.client.core.util;

import android.content.Context;
import android.support.v4.view.ViewCompat;
import android.support.v4.view.ViewPropertyAnimatorListenerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;

import com.mivitra.taxi.R;
import com.mivitra.taxi.library.util.Log;

public class AnimationUtils {
	
	public static void showFromLeft(Context context, ViewGroup view)
	{
		view.startAnimation(android.view.animation.AnimationUtils.loadAnimation(
				context, R.anim.from_left_to_right));
	}

	public static void showFromRight(Context context, ViewGroup view)
	{
		view.startAnimation(android.view.animation.AnimationUtils.loadAnimation(
				context, R.anim.from_right_to_left));
	}

	/**
	 * hideUp is set to GONE only when the slide ends, so both groups stay on screen while
	 * slideDown moves.
	 */
	public static void slideDown(Context context, ViewGroup slideDown, final ViewGroup hideUp)
	{
		Animation anim =  android.view.animation.AnimationUtils.loadAnimation(
				context, R.anim.slide_down);
		anim.setAnimationListener(new Animation.AnimationListener()
		{
			@Override
			public void onAnimationStart(Animation animation) {
			}
			@Override
			public void onAnimationRepeat(Animation animation) {
			}
			@Override
			public void onAnimationEnd(Animation animation) {
				hideUp.setVisibility(View.GONE);
			}
		});
		slideDown.startAnimation(anim);
	}
	/**
	 * showDown is made VISIBLE when the slide starts, so it is already shown while slideUp moves
	 * in.
	 */
	public static void slideUp(Context context, ViewGroup slideUp, final ViewGroup showDown)
	{
		Animation anim =  android.view.animation.AnimationUtils.loadAnimation(
				context, R.anim.slide_up);
		anim.setAnimationListener(new Animation.AnimationListener()
		{
			@Override
			public void onAnimationStart(Animation animation) {
				showDown.setVisibility(View.VISIBLE);
			}
			@Override
			public void onAnimationRepeat(Animation animation) {
			}
			@Override
			public void onAnimationEnd(Animation animation) {
			}
		});
		slideUp.startAnimation(anim);
	}
	/**
	 * Adds offset to both top and bottom, which keeps the height. For example, with offset -800, a
	 * view laid out from 0 to 1000 is moved to -800 to 200.
	 */
	public static class AnimationListeners implements Animation.AnimationListener{

		public View view;
		public int offset;
		public ImageView image;

		public AnimationListeners(View view, int offset, ImageView image){
			this.view = view;
			this.offset = offset;
			this.image = image;
		}
		@Override
		public void onAnimationStart(Animation animation) {
			// The image stays unclickable until onAnimationEnd, so a tap during the 200 ms move
			// cannot start a second scroll.
			image.setClickable(false);

		}
		@Override
		public void onAnimationEnd(Animation animation) {
			// move the view's layout to where the translation left it
			int left = view.getLeft();
			int top = view.getTop() + offset;
			int right = view.getRight();
			int bottom = view.getBottom() + offset;

			image.setClickable(true);
			view.layout(left, top, right, bottom);
		}
		@Override
		public void onAnimationRepeat(Animation animation) {

		}
	}

	/**
	 * buffer is the view's measured height minus the image's measured height. With heights 1000
	 * and 200, buffer is 800. Scrolling down needs bottom == 1000 and moves the view up by 800, to
	 * a bottom of 200. Scrolling up needs bottom + 800 == 1000 and moves it back down. Returns
	 * false without animating if the view is not in the expected position, and true once the
	 * animation has started.
	 */
	public static boolean scrollView(View view, View image, ImageView ivDown, boolean isScrollUp) {
		final int buffer = view.getMeasuredHeight() - image.getMeasuredHeight();
		Log.e("scrollView", view.getMeasuredHeight() + "-" + buffer + "-" + view.getBottom() + "-" + isScrollUp);
		if(!isScrollUp) {
			if(view.getMeasuredHeight() - view.getBottom() != 0) {
				return false;
			}
			TranslateAnimation anim = new TranslateAnimation(0, 0, 0, -buffer);	
			anim.setDuration(200);
			anim.setFillEnabled(true);
			anim.setAnimationListener(new AnimationListeners(view, -buffer, ivDown));
			view.startAnimation(anim);	
		} else {
			if(view.getBottom() + buffer != view.getMeasuredHeight()) {
				return false;
			}
			TranslateAnimation anim = new TranslateAnimation(0, 0, 0, buffer);	
			anim.setDuration(200);
			anim.setFillEnabled(true);
			anim.setAnimationListener(new AnimationListeners(view, buffer, ivDown));
			view.startAnimation(anim);	
		}
		return true;
	}
	
	
	/**
	 * Fades to alpha 1 only for VISIBLE. Any other value, INVISIBLE or GONE, fades to 0 and is
	 * applied when the fade ends.
	 */
	public static void visibility(final View view, final int visible) {
		ViewCompat.animate(view)
		.alpha(visible == View.VISIBLE ? 1f : 0f)
		.setDuration(200)
		.setListener(new ViewPropertyAnimatorListenerAdapter() {
			// Each call creates its own listener, so this flag covers only this fade. A cancelled
			// fade does not apply its end visibility.
			public boolean cancelled = false;

			@Override
			public void onAnimationStart(View animatedView) {
				if (visible == View.VISIBLE)
					animatedView.setVisibility(View.VISIBLE);
			}
			@Override
			public void onAnimationCancel(View view) {	
				cancelled = true;
			}
			@Override
			public void onAnimationEnd(View animatedView) {
				if (cancelled)
					return;
				animatedView.setVisibility(visible);
			}
		}).start();
	}
	
}
