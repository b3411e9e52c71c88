package com.garvirio.android.widget.waterfall;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import java.util.Arrays;

/**
 * 瀑布流: a list with two columns of items. Each item goes into the shorter column (the left one
 * when both are equally long); header and footer views span both columns.
 */
public class MultiColumnListView extends PLA_AbsListView {

	private static final int COLUMN_COUNT = 2;

	private int mColumnLeft;
	private int mColumnWidth;
	/** The bottom of each column, in content coordinates. */
	private final int[] mColumnBottoms = new int[COLUMN_COUNT];

	public MultiColumnListView(Context context) {
		super(context);
	}

	public MultiColumnListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public MultiColumnListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	protected void resetColumns(int left, int right, int top) {
		mColumnLeft = left;
		mColumnWidth = Math.max(0, (right - left) / COLUMN_COUNT);
		Arrays.fill(mColumnBottoms, top);
	}

	@Override
	protected int getColumnWidth() {
		return mColumnWidth;
	}

	@Override
	protected void layoutItem(View child, int offsetY) {
		int column = 0;
		for (int i = 1; i < COLUMN_COUNT; i++) {
			if (mColumnBottoms[i] < mColumnBottoms[column]) {
				column = i;
			}
		}
		int left = mColumnLeft + column * mColumnWidth;
		int top = mColumnBottoms[column];
		int height = getRowHeight(child);
		child.layout(left, top + offsetY, left + mColumnWidth, top + height + offsetY);
		mColumnBottoms[column] = top + height;
	}

	@Override
	protected int getShortestColumnBottom() {
		int bottom = mColumnBottoms[0];
		for (int i = 1; i < COLUMN_COUNT; i++) {
			bottom = Math.min(bottom, mColumnBottoms[i]);
		}
		return bottom;
	}

	@Override
	protected int getLongestColumnBottom() {
		int bottom = mColumnBottoms[0];
		for (int i = 1; i < COLUMN_COUNT; i++) {
			bottom = Math.max(bottom, mColumnBottoms[i]);
		}
		return bottom;
	}
}
