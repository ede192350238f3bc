/*
 * Converts dip to pixels using the screen density and rounds to the nearest pixel: 3 dip at
 * density 1.5 gives 4.5, plus 0.5, which casts to 5.
 */
package cn.elnetia.parkinglock.utils;

import android.content.Context;

/**
 * Converts dip to pixels.
 */
public class DensityUtil {
	public static int dip2px(Context context, float dpValue) {
		float scale = context.getResources().getDisplayMetrics().density;
		return (int) (dpValue * scale + 0.5f);
	}
}
