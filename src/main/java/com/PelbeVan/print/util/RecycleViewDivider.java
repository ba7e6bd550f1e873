package com.PelbeVan.print.util;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * RecyclerView 分割线 for a LinearLayoutManager list: a line after each item, below it in a
 * VERTICAL list and to its right in a HORIZONTAL one.
 */
public class RecycleViewDivider extends RecyclerView.ItemDecoration {
	private Drawable mDivider;
	private int mDividerHeight;
	private int mOrientation;

	/**
	 * 使用主题的 listDivider 作为分割线
	 * @param context
	 * @param orientation LinearLayoutManager.VERTICAL or HORIZONTAL
	 */
	public RecycleViewDivider(Context context, int orientation) {
		mOrientation = orientation;
		TypedArray a = context.obtainStyledAttributes(new int[] { android.R.attr.listDivider });
		mDivider = a.getDrawable(0);
		a.recycle();
		mDividerHeight = orientation == LinearLayoutManager.VERTICAL ? mDivider.getIntrinsicHeight() : mDivider.getIntrinsicWidth();
	}

	/**
	 * 自定义分割线
	 * @param context
	 * @param orientation LinearLayoutManager.VERTICAL or HORIZONTAL
	 * @param dividerHeight thickness in pixels
	 * @param dividerColor ARGB colour, 0 leaves a transparent gap
	 */
	public RecycleViewDivider(Context context, int orientation, int dividerHeight, int dividerColor) {
		mOrientation = orientation;
		mDividerHeight = dividerHeight;
		mDivider = new ColorDrawable(dividerColor);
	}

	@Override
	public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
		if (mOrientation == LinearLayoutManager.VERTICAL) {
			outRect.set(0, 0, 0, mDividerHeight);
		} else {
			outRect.set(0, 0, mDividerHeight, 0);
		}
	}

	@Override
	public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
		int count = parent.getChildCount();
		for (int i = 0; i < count; i++) {
			View child = parent.getChildAt(i);
			RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child.getLayoutParams();
			if (mOrientation == LinearLayoutManager.VERTICAL) {
				int top = child.getBottom() + params.bottomMargin;
				mDivider.setBounds(parent.getPaddingLeft(), top, parent.getWidth() - parent.getPaddingRight(), top + mDividerHeight);
			} else {
				int left = child.getRight() + params.rightMargin;
				mDivider.setBounds(left, parent.getPaddingTop(), left + mDividerHeight, parent.getHeight() - parent.getPaddingBottom());
			}
			mDivider.draw(c);
		}
	}
}
