package com.garvirio.android.widget.stickylistview;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;

/**
 * Rows are supplied as in ListAdapter. Headers are built from row positions, and rows with equal
 * header IDs share one header, so IDs must differ between groups.
 */
public interface StickyListHeadersAdapter extends ListAdapter {

    /**
     * 获取头部布局。所有的item都是由相应的头部的内容，
     * 根据section group划分。当前position的header
     * view和上一个position的header view时相同时，
     * 当前头部view不需要再去更新了，因为上一个position的header view
     * 已经更新过且还在当前view中，没有被回收。
     * @param position
     *          item 对应的postion，由上面headerids对相应的item做出group
     *          划分。所以在这得到当前正在做头部view所对应的item的position
     * @param convertView
     *          需要重写，覆用视图
     * @param parent
     *          父类布局
     * @return
     */
    View getHeaderView(int position, View convertView, ViewGroup parent);

    /**
     * 相同的item section group对应的头部ID都是一致的。实现时需要注意的是
     * 需要保证每个group的id都是唯一。比如有一个列表可根据age字段进行分组,
     * 则age相同的item返回相同的id，每一个group对应一个header。
     *
     * @param position
     * @return
     */
    long getHeaderId(int position);
}
