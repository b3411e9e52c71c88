/*
 * A sticky-header list bound to a CategoryTreeExpandStickyLvAdapter that tracks a single expanded
 * section in the inherited mExpandSectionIndex, with -1 meaning none. Tapping a section's toggle
 * either expands it through the adapter and scrolls its start to the top, or collapses it after
 * jumping to that section.
 */
package com.garvirio.android.widget.slideExpandablelistview;

import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;

import com.garvirio.android.adapter.CategoryTreeExpandStickyLvAdapter;
import com.garvirio.android.widget.stickylistview.StickyListHeadersListView;

public class CategoryStickyExpandListView extends StickyListHeadersListView {

    private CategoryTreeExpandStickyLvAdapter adapter;

    public CategoryStickyExpandListView(Context context) {
        super(context);
    }

    public CategoryStickyExpandListView(Context context, AttributeSet attrs,
                                        int defStyle) {
        super(context, attrs, defStyle);

    }

    public CategoryStickyExpandListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * 点击展开(收起)控件,展开(收起)子项
     *
     * @param parent
     * @param clickView
     * @param position
     */
    public void performExpandToggleViewClick(
            StickyListHeadersListView parent, View clickView, int position) {

        // The adapter field is set only by the setAdapter overload below, so a list given an
        // adapter any other way ignores toggle clicks.
        if (adapter != null) {//如果有适配器才可以点击
            if (!adapter.isHeaderExpand(position)) {
                //当前主项目没有展开

                //展开列表项
                mExpandSectionIndex = position;
                // The index is set before clearView and notifyDataSetChanged, so the redraw is
                // built for the newly expanded section.
                adapter.setExpandSectionIndex(position);
                adapter.clearView();
                adapter.notifyDataSetChanged();
                //平滑滚动到顶部对齐
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB && adapter != null) {
                    // The target is the section start plus the header view count, offset by the
                    // top padding; for example, a section start of 4, one header and 10 px padding
                    // scroll to position 5 at offset -10.
                    smoothScrollToPositionFromTop(adapter.getSectionStart(position) + getHeaderViewsCount()
                            , -getPaddingTop());
                }

            } else {

                //收起列表项
                mExpandSectionIndex = -1;
                // The list jumps to the tapped header first, then the adapter closes the section.
                setSelection(position);//跳转到主项
                adapter.closeExpandView(position);

            }
        }
    }

    public void setExpandSectionIndex(int mExpandSectionIndex) {
        this.mExpandSectionIndex = mExpandSectionIndex;
    }

    public void setAdapter(CategoryTreeExpandStickyLvAdapter adapter) {
        this.adapter = adapter;
        // This is an inherited flag that lets the sticky header draw even before the list is
        // scrolled.
        mIsUpdateDrawHeader = true;//设置分类悬浮视图在没有拖动的时候也可以被绘制出来
        super.setAdapter(this.adapter);
    }
}
