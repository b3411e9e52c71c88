/*
 * Base adapter that fills a LineWrapView with child views; subclasses override getCount and
 * getView, whose defaults add nothing. notifyCustomListView binds the target view, rebuilds all
 * its children in position order and then reattaches click handling. Each child is tagged with its
 * index, and a shared click handler reports that tag as the position to the stored AdapterView
 * listener.
 */
package com.garvirio.android.widget.linewrap;

import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

/**
 * 向LineWrapView中填充子View的适配器
 */
public class LineWrapAdapter {
    protected LineWrapView mLineWrapView;
    private View mView;
    private ViewGroup mViewGroup;
    protected AdapterView.OnItemClickListener mListener;

    /**
     * 得到view的数量
     *
     * @return
     */
    public int getCount() {

        return 0;
    }

    /**
     * 添加view
     *
     * @param position
     * @param convertView
     * @param parent
     * @return
     */
    public View getView(int position, View convertView, ViewGroup parent) {

        return null;
    }

    /**
     * 添加view到LineWrapView里面
     */
    private final void getAllView() {

        // Clearing first keeps repeated rebuilds from adding duplicate children.
        mLineWrapView.removeAllViews();
        for (int index = 0; index < getCount(); index++) {

            View itemView = getView(index, mView, mViewGroup);
            // Adding at index keeps the child order equal to the adapter positions.
            mLineWrapView.addView(itemView, index);
        }
    }

    /**
     * 重新向customListView中填充所有view
     *
     * @param customListView
     */
    public void notifyCustomListView(LineWrapView customListView) {
        mLineWrapView = customListView;
        mLineWrapView.removeAllViews();
        getAllView();
        // This must come after getAllView so the newly added children get their tags and the click
        // handler, using any listener kept from an earlier call.
        setOnItemClickListener(mListener);
    }

    /**
     * 设置每个子view的点击监听器。通过参数position获取view
     *
     * @param listener
     */
    public void setOnItemClickListener(AdapterView.OnItemClickListener listener) {

        this.mListener = listener;
        // mLineWrapView must already be set by notifyCustomListView, or this loop throws a
        // NullPointerException.
        for (int index = 0; index < mLineWrapView.getChildCount(); index++) {

            View itemView = mLineWrapView.getChildAt(index);
            itemView.setTag(index);// 设置view对应的tag值
            itemView.setOnClickListener(mOnClickListener);
        }
    }

    private View.OnClickListener mOnClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {

            if (null != mListener) {
                // The parent argument is null and the id argument is getCount(); for example, with
                // 5 items, tapping the third child gives position 2 and id 5.
                mListener.onItemClick(null, v, (Integer) v.getTag(),
                        getCount());
            }
        }
    };
}
