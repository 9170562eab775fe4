/*
 * Picks a padding in pixels by count: pad_120 below 2, pad_80 at exactly 2, and pad_35 above 2.
 */
package com.mivitra.taxi.client.core.util;

import android.content.Context;
import android.content.res.Resources;

import com.mivitra.taxi.R;

public class PaddingUtils {
	public static int paddingRadio(Context context, int number_radio)
	{
		Resources r = context.getResources();
		if(number_radio < 2)
		{
			return r.getDimensionPixelSize(R.dimen.pad_120);
		}
		if(number_radio == 2)
		{
			return r.getDimensionPixelSize(R.dimen.pad_80);
		}
		return r.getDimensionPixelSize(R.dimen.pad_35);
	}
}
