/*
 * Serializable holder of category id, title, query, a sort item and sort and filter flags, with
 * selectedPrice starting at -1, selectedSort at 0 and mShape at "square".
 */
package com.garvirio.android.model;

import com.garvirio.android.request.system.SysSortsRequest;

import java.io.Serializable;

public class ProductListData implements Serializable {
    public String mCId;
    public String mTitle;
    public String mFromType;
    public String mQuery;

    public SysSortsRequest.SortItem mSortItem_notes = null;

    public boolean isSort = false;

    public boolean isFilter = false;

    public boolean isNARROW = false;
    public String endtimes;

	public boolean mIsShowPopupIcon = false;
    public int selectedPrice = -1;
    public int selectedSort = 0;

    public String mShape = "square";
}
