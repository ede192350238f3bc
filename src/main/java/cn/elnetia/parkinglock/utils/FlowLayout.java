/*
 * onMeasure and onLayout apply the same wrapping rule, so the measured size matches where children
 * are placed. A child starts a new row when the row already holds something and adding the child
 * would pass the width inside the padding. GONE children are skipped in both passes, a row is as
 * tall as its tallest child, and no spacing is added between children.
 */
package cn.elnetia.parkinglock.utils;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

/**
 * Lays its children out left to right, starting a new row when the next child does not fit.
 */
public class FlowLayout extends ViewGroup {

	public FlowLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int widthMode = MeasureSpec.getMode(widthMeasureSpec);
		int maxWidth = MeasureSpec.getSize(widthMeasureSpec) - getPaddingLeft() - getPaddingRight();
		int lineWidth = 0;
		int lineHeight = 0;
		int width = 0;
		int height = 0;
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			if (child.getVisibility() == GONE) {
				continue;
			}
			measureChild(child, widthMeasureSpec, heightMeasureSpec);
			int cw = child.getMeasuredWidth();
			int ch = child.getMeasuredHeight();
			// The lineWidth > 0 test keeps an over-wide child on a row of its own instead of
			// leaving an empty row. Under UNSPECIFIED there is no limit, so every child stays on
			// one row. Example: with maxWidth 100, children 60 and 50 give 60+50 = 110 > 100, so
			// the 50 wraps.
			if (lineWidth > 0 && widthMode != MeasureSpec.UNSPECIFIED && lineWidth + cw > maxWidth) {
				height += lineHeight;
				lineWidth = 0;
				lineHeight = 0;
			}
			lineWidth += cw;
			lineHeight = Math.max(lineHeight, ch);
			width = Math.max(width, lineWidth);
		}
		height += lineHeight;
		width += getPaddingLeft() + getPaddingRight();
		height += getPaddingTop() + getPaddingBottom();
		// resolveSize caps the wanted size at an AT_MOST limit and returns the spec's own size
		// under EXACTLY.
		setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		int right = r - l - getPaddingRight();
		int x = getPaddingLeft();
		int y = getPaddingTop();
		int lineHeight = 0;
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			if (child.getVisibility() == GONE) {
				continue;
			}
			int cw = child.getMeasuredWidth();
			int ch = child.getMeasuredHeight();
			// Uses the same test as onMeasure but against the actual laid-out width, so this pass
			// wraps even when measuring was UNSPECIFIED.
			if (x > getPaddingLeft() && x + cw > right) {
				x = getPaddingLeft();
				y += lineHeight;
				lineHeight = 0;
			}
			child.layout(x, y, x + cw, y + ch);
			x += cw;
			lineHeight = Math.max(lineHeight, ch);
		}
	}
}
