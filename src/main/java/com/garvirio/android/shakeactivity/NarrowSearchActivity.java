/*
 * Lets the user pick a sort order and attribute filters for a product category, then returns the
 * choices to the calling screen. onCreate reads the category id, a total string, earlier
 * selections and an earlier category list from the starting intent, builds the four fixed sort
 * items and starts a narrow-search request. onSuccess fills the left attribute list from the
 * response, but only when the intent carried no list. Tapping a left group shows its children in
 * the shared right-hand list, and toggling a child re-requests with the current selection as JSON.
 * The sort and filter tabs swap which adapter and click listener that right-hand list uses, and OK
 * returns the sort item, its index and the flagged category list.
 */
package com.garvirio.android.shakeactivity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.garvirio.android.R;
import com.garvirio.android.adapter.FilterAdapter;
import com.garvirio.android.adapter.SortSelectAdapter;
import com.garvirio.android.log.ILogger;
import com.garvirio.android.log.LoggerFactory;
import com.garvirio.android.model.NarrowCategory;
import com.garvirio.android.model.NarrowSearchResult;
import com.garvirio.android.model.PriceInterval;
import com.garvirio.android.request.RequestType;
import com.garvirio.android.request.narrowSearch.NarrowSearchRequest;
import com.garvirio.android.request.system.SysSortsRequest.SortItem;
import com.garvirio.android.widget.LoadingInfoView;
import com.garvirio.android.widget.LoadingInfoView.RefreshListener;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements RefreshListener so the loading view's retry calls onRefresh, which reloads the same
 * request.
 */
public class NarrowSearchActivity extends TranslateAnimationActivity implements OnItemClickListener,
		RefreshListener {

	private static final ILogger logger = LoggerFactory
			.getLogger("NarrowSearchActivity");

	private TextView title;
	private TextView sortTitle;
	private TextView filterPriceTitle;
	private ListView listChildView;
	private ListView listFilterView;// left
	private ListView listSortView;
	private LoadingInfoView loadingInfoView;

	private ArrayList<PriceInterval> resultList;

	/**
	 * Attribute groups for the left list, each with child values in subItemList; the is_selected
	 * and is_focused flags on both levels hold the user's choices, are sent as the request filter
	 * and are handed back on OK.
	 */
	private ArrayList<NarrowCategory> resultListCategory;

	/**
	 * Price adapter for the filter tab; a selection other than -1 here, or selectedPrice, turns
	 * the filter tab title dark red.
	 */
	private RefineAdapter filterAdapater;
	private FilterAdapter filterChildAdapater;
	private FilterAdapter filterLeftAdapater;
	private SortSelectAdapter mSortSelectAdapter;

	/**
	 * Category id from the intent; once set to "" when missing, it makes loadPriceIntervals update
	 * only the title and send no request.
	 */
	private String mCId;

	private String total;

	/**
	 * Price index from the intent, -1 meaning none chosen.
	 */
	private int selectedPrice = -1;
	/**
	 * Index into sortItems, restored from the intent's SELECTED_SORT and defaulting to the first
	 * item.
	 */
	private int selectedSort = 0;
	/**
	 * True while the sort tab is active; setSortString then shows the focused arrow icons.
	 */
	private boolean isSortFocused = true;

	private ImageView sortDirectionPrice;

	private ArrayList<SortItem> sortItems;

	private RelativeLayout container;

	private ArrayList<View> viewList = new ArrayList<View>();

	private int currentSelected = 0;
	private int currentSelectedNum = 0;

	private int lastSelected = 0;
	private int lastSelectedNum = 0;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.page_narrow_search);
		title = (TextView) findViewById(R.id.title);
		title.setText(mResources.getString((R.string.narrow_search_page_tip)));
		title.setVisibility(View.VISIBLE);
		title.setTextColor(getResources().getColor(R.color.white_p));
		sortTitle = (TextView) findViewById(R.id.sort_title);
		sortTitle.setTextColor(getResources().getColor(R.color.dark_red));
		sortTitle.setVisibility(View.VISIBLE);

		filterPriceTitle = (TextView) findViewById(R.id.filter_title);
		filterPriceTitle.setTextColor(getResources().getColor(R.color.middle_gray));
		filterPriceTitle.setVisibility(View.GONE);

		sortDirectionPrice = (ImageView) findViewById(R.id.img_direction_price);

		WindowManager wm = getWindowManager();
		Display display = wm.getDefaultDisplay();
		// Screen width in pixels, used to split the panes into a third and two thirds.
		double wth = display.getWidth();

		float scale = getResources().getDisplayMetrics().density;
		container = (RelativeLayout) findViewById(R.id.container);

		LinearLayout secondContainer = (LinearLayout) findViewById(R.id.container_second);

		LayoutParams pc = container.getLayoutParams();
		// Left pane gets a third of the width plus 6dp, rounded; for a 1080px screen at density 3
		// that is 360 + 18 + 0.5, truncated to 378.
		pc.width = (int) (wth / 3 + 6 * scale + 0.5);

		{
			LayoutParams ps = secondContainer.getLayoutParams();
			// Right pane takes the other two thirds, for example 720 of 1080 pixels.
			ps.width = (int) (wth * 2 / 3);
		}

		findViewById(R.id.btn_back).setOnClickListener(mBackListener1);
		findViewById(R.id.btn_back).setVisibility(View.GONE);

		// Must run before the adapter is bound below and before OK can read sortItems; it always
		// sets mSortSelectAdapter, so the check further down passes.
		loadSortTypes();

		findViewById(R.id.btn_Ok).setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				try {
					Intent data = new Intent();
					// The adapter's selected position indexes sortItems directly, so the list and
					// the adapter must stay in step.
					int sortSelect = mSortSelectAdapter.getmSelectPos();
					data.putExtra("result_sort",
							sortItems.get(sortSelect));
					data.putExtra("SELECTED_SORT", sortSelect);
					data.putExtra("result_price",
							resultListCategory);
					setResult(RESULT_OK, data);
				} catch (Exception e) {
					logger.e(e.getMessage());
				}
				finish();
				overridePendingTransition(R.anim.zoom_translate_rotate_03,
						R.anim.zoom_translate_rotate_04);
			}
		});

		listChildView = (ListView) findViewById(R.id.listview);
		listFilterView = (ListView) findViewById(R.id.listview_left);
		listFilterView.setVisibility(View.VISIBLE);
		listSortView = (ListView) findViewById(R.id.sortlistview);

		loadingInfoView = (LoadingInfoView) findViewById(R.id.loading_info_view);
		loadingInfoView.setRefreshListener(this);
		boolean is_narrow = false;
		mCId = getIntent().getStringExtra("CID");
		total = getIntent().getStringExtra("total");
		selectedPrice = getIntent().getIntExtra("SELECTED_PRICE", -1);
		selectedSort = getIntent().getIntExtra("SELECTED_SORT", 0);
		if (getIntent() != null) {
			resultListCategory = (ArrayList<NarrowCategory>) getIntent()
					.getSerializableExtra("result_price");
		} else {
			resultListCategory = null;
		}

		// Only focus is cleared on entry, so no group looks active while the selections passed
		// back in are kept.
		if (null != resultListCategory && resultListCategory.size() > 0) {
			int size = resultListCategory.size();
			for (int i = 0; i < size; i++) {
				resultListCategory.get(i).is_focused = false;
			}
		}

		// The sort tab starts out as the active tab.
		findViewById(R.id.img_title_bg).setBackgroundResource(R.drawable.tab_bg);
		sortTitle.setTextColor(getResources().getColor(R.color.light_black));
		if (null != mSortSelectAdapter) {
			listChildView.setAdapter(mSortSelectAdapter);
			listChildView.setOnItemClickListener(sortItemClickListner);
			// Restores the sort chosen on a previous visit.
			mSortSelectAdapter.setmSelectPos(selectedSort);
			mSortSelectAdapter.notifyDataSetChanged();
			setSortString(sortTitle, sortDirectionPrice);
		}
		if (TextUtils.isEmpty(mCId)) {
			mCId = "";
		}
		// is_narrow is false here, so the load always runs on creation.
		if (!is_narrow) {
			loadPriceIntervals();
		}

		findViewById(R.id.reset).setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Reset only acts when a category list exists; it clears every flag on both levels
				// and reloads, so getSelectedAttributes then yields an empty object.
				if (null != resultListCategory && resultListCategory.size() > 0) {
					for (NarrowCategory cat : resultListCategory) {
						cat.is_focused = false;
						cat.is_selected = false;
						// Expects each group to have a non-null subItemList.
						for (NarrowCategory catChild : cat.subItemList) {
							catChild.is_selected = false;
						}
					}
					if (null != filterLeftAdapater) {
						filterLeftAdapater.notifyDataSetChanged();
						addLeftFilter();

					}
					if (null != filterChildAdapater) {
						filterChildAdapater.notifyDataSetChanged();
					}

					loadPriceIntervals();
				}
			}
		});

		findViewById(R.id.sort_title).setOnClickListener(clickSortListenner);
		findViewById(R.id.filter_title).setOnClickListener(clickFilterListenner);

	}

	/**
	 * Runs the sort-tab click handler first so the right list shows the sort adapter and
	 * isSortFocused is true, then stores the position and redraws the title and arrow.
	 */
	public void setSelectedSort(int selectedSort) {
		clickSortListenner.onClick(sortTitle);
		if (null != mSortSelectAdapter) {
			mSortSelectAdapter.setmSelectPos(selectedSort);
			mSortSelectAdapter.notifyDataSetChanged();
			setSortString(sortTitle, sortDirectionPrice);
		}
	}

	/**
	 * Picks the title text and arrow from substrings of the selected label: for example index 3,
	 * "Low to high", gives the price_asc title with an ascending arrow. "High to low" shares that
	 * title but gets a descending arrow, and a label matching no branch leaves both unchanged with
	 * the arrow made visible. The arrow is found by id rather than through the imgDirectionPrice
	 * parameter.
	 */
	public void setSortString(TextView sortTitle, ImageView imgDirectionPrice) {
		if (null == mSortSelectAdapter) {
			loadSortTypes();
		}
		if (null != mSortSelectAdapter) {
			String select = mSortSelectAdapter.getmSelectString();
			ImageView img_direction = (ImageView) findViewById(R.id.img_direction_price);
			img_direction.setVisibility(View.VISIBLE);

			if (select.contains("Bestselling") || select.contains("Item Name")) {

				sortTitle.setText(mResources.getString((R.string.best_selling)));

				img_direction.setImageResource(R.drawable.icon_sort_desc);
				if(isSortFocused){
					img_direction.setImageResource(R.drawable.icon_focused_sort_desc);
				}
			} else if (select.contains("Low to high")) {

				sortTitle.setText(mResources.getString((R.string.price_asc)));
				img_direction.setImageResource(R.drawable.icon_sort_asc);
				if(isSortFocused){
					img_direction.setImageResource(R.drawable.icon_focused_sort_asc);
				}
			} else if (select.contains("High to low")) {

				sortTitle.setText(mResources.getString((R.string.price_asc)));
				img_direction.setImageResource(R.drawable.icon_sort_desc);
				if(isSortFocused){
					img_direction.setImageResource(R.drawable.icon_focused_sort_desc);
				}
				
			} else if (select.contains("New Arrival")) {

				sortTitle.setText(mResources.getString((R.string.new_arrival)));

				img_direction.setImageResource(R.drawable.icon_sort_desc);
				if(isSortFocused){
					img_direction.setImageResource(R.drawable.icon_focused_sort_desc);
				}

			}
		} else {
			logger.w("setSortString, mSortSelectAdapter == null");
		}
	}

	/**
	 * Binds the left group list; a tap shows that group's children on the right, marks only that
	 * group focused and, if the sort tab was active, turns it off and redraws the sort title with
	 * the unfocused arrow.
	 */
	public void setFilterAdapter(
			final ArrayList<NarrowCategory> resultListCategory) {

		filterLeftAdapater = new FilterAdapter(this, resultListCategory);
		listFilterView.setAdapter(filterLeftAdapater);
		listFilterView.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				setFilterChildAdapter(resultListCategory, position);
				for (NarrowCategory cat : resultListCategory) {
					cat.is_focused = false;
				}
				resultListCategory.get(position).is_focused = true;
				filterLeftAdapater.notifyDataSetChanged();
				replaceOneLeftView(position);
				if(isSortFocused){
					isSortFocused = false;
					findViewById(R.id.img_title_bg).setBackgroundResource(0);
					sortTitle.setTextColor(getResources().getColor(R.color.dark_red));
					setSortString(sortTitle, sortDirectionPrice);
				}
			}
		});
	}

	private void addLeftFilter() {
	}

	private void replaceOneLeftView(int pos) {
	}

	/**
	 * Binds the children of the group at leftPosition to the right-hand list; each tap toggles one
	 * child and sets the group's is_selected to whether any child is still selected. For example,
	 * with children A and B and only A selected, tapping A leaves none selected, so the group
	 * drops out of the request filter. It then refreshes both lists and reloads.
	 */
	public void setFilterChildAdapter(
			final ArrayList<NarrowCategory> resultListCategory, final int leftPosition) {
		filterChildAdapater = new FilterAdapter(this,
				resultListCategory.get(leftPosition).subItemList);
		listChildView.setAdapter(filterChildAdapater);
		listChildView.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				if (position >= 0) {
					if (null != filterChildAdapater) {
						resultListCategory.get(leftPosition).is_focused = true;
						// check or uncheck
						resultListCategory.get(leftPosition).subItemList.get(position).is_selected = !resultListCategory
								.get(leftPosition).subItemList.get(position).is_selected;
						boolean isLeftSelected = false;
						int size = resultListCategory.get(leftPosition).subItemList
								.size();
						for (int i = 0; i < size; i++) {
							if (resultListCategory.get(leftPosition).subItemList
									.get(i).is_selected) {
								isLeftSelected = true;
							}
						}

						if (isLeftSelected) {
							resultListCategory.get(leftPosition).is_selected = true;
						} else {
							resultListCategory.get(leftPosition).is_selected = false;
						}

						filterLeftAdapater.notifyDataSetChanged();

						// Records the last tapped row in the adapter; the checked state itself
						// comes from the is_selected flags.
						filterChildAdapater.setmSelectPos(position);
						filterChildAdapater.notifyDataSetChanged();
						setSortString(sortTitle, sortDirectionPrice);
						loadPriceIntervals();
					}
				} else {
					return;
				}
			}
		});
	}

	/**
	 * Makes sort the active tab: the right list goes back to sort items, group focus is cleared,
	 * and isSortFocused is set before setSortString so the focused arrow is drawn.
	 */
	private OnClickListener clickSortListenner = new OnClickListener() {

		@Override
		public void onClick(View v) {
			try {
				findViewById(R.id.img_title_bg).setBackgroundResource(R.drawable.tab_bg);
				findViewById(R.id.filter_title).setBackgroundResource(0);
				listChildView.setAdapter(mSortSelectAdapter);
				listChildView.setOnItemClickListener(sortItemClickListner);
				sortTitle.setTextColor(getResources().getColor(
						R.color.light_black));
				filterPriceTitle.setTextColor(getResources().getColor(
						R.color.middle_gray));
				if ((null != filterAdapater && filterAdapater.getmSelectPos() != -1)
						|| selectedPrice != -1) {
					filterPriceTitle.setTextColor(getResources().getColor(
							R.color.dark_red));
				}
				if(null != resultListCategory && resultListCategory.size() > 0){
					for (NarrowCategory cat : resultListCategory) {
						cat.is_focused = false;
					}
					filterLeftAdapater.notifyDataSetChanged();
					addLeftFilter();
				}
				isSortFocused = true;
				setSortString(sortTitle, sortDirectionPrice);
			} catch (Exception e) {
				// Any exception while switching tabs is only logged at debug level.
				logger.d(e.getMessage());
			}

		}

	};

	/**
	 * Makes the filter tab active and binds the price adapter; isSortFocused is left unchanged, so
	 * the sort arrow keeps its current style.
	 */
	private OnClickListener clickFilterListenner = new OnClickListener() {

		@Override
		public void onClick(View v) {
			try {
				findViewById(R.id.img_title_bg).setBackgroundResource(0);
				findViewById(R.id.filter_title).setBackgroundResource(R.drawable.tab_bg);
				listChildView.setAdapter(filterAdapater);
				listChildView.setOnItemClickListener(filterItemClickListner);
				filterPriceTitle.setTextColor(getResources().getColor(
						R.color.light_black));
				sortTitle.setTextColor(getResources().getColor(
						R.color.dark_red));
			} catch (Exception e) {
				logger.d(e.getMessage());
			}

		}

	};
	private OnItemClickListener filterItemClickListner = new OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			// Ignores taps outside the loaded price list.
			if (resultList != null && position < resultList.size()) {
				filterAdapater.setmSelectPos(position);
				filterAdapater.notifyDataSetChanged();
			}
		}
	};
	/**
	 * The tapped position is used as the index into sortItems.
	 */
	private OnItemClickListener sortItemClickListner = new OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			setSelectedSort(position);
		}
	};

	/**
	 * 加载价格列表数据
	 */
	private void loadPriceIntervals() {
		// With no category id only the title is updated from total.
		if (TextUtils.isEmpty(mCId)) {
			if (!TextUtils.isEmpty(total)) {
				title.setText(total + "  "
						+ getResources().getString((R.string.narrow_search_page_tip)));
			}
		} else {
			// 属性直接过滤
			String attributCondtion = null;
			// Builds the attribute filter twice; it stays null when there is no category list.
			if (null != getSelectedAttributes()) {
				attributCondtion = getSelectedAttributes().toString();
			}

			NarrowSearchRequest request = new NarrowSearchRequest(this);
			// Requests page 1 with 20 results, the attribute JSON string and fixed sort and flag
			// values; the reply arrives in onSuccess or onFailure.
			request.get(mCId, 1, 20, attributCondtion,
					"6d", false, null);
			showProgressBar();
		}
	}

	/**
	 * Returns null when there are no groups, an empty object when none is selected, and otherwise
	 * one entry per selected group, shaped like {"<group>": [{"attributesValuesId": <key>}, ...]},
	 * listing only the selected children.
	 */
	private JSONObject getSelectedAttributes() {
		JSONObject js = null;
		if (resultListCategory != null && resultListCategory.size() != 0) {
			js = new JSONObject();
			for (NarrowCategory cat : resultListCategory) {
				if (cat.is_selected) {
					JSONArray catList = new JSONArray();
					for (NarrowCategory catChild : cat.subItemList) {
						if (catChild.is_selected) {
							JSONObject jsChild = new JSONObject();
							try {
								jsChild.put("attributesValuesId", catChild.key);
								catList.put(jsChild);
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}
					}
					// 如果品牌下有子项选中（或者为已选择过的，但是修改后未选中的），传品牌的条件，
					// 否则，不传品牌的条件
					try {
						js.put(cat.group, catList);
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}
		}
		return js;
	}

	@Override
	public void onSuccess(RequestType requestType, Object result) {
		hideProgressBar();
		loadingInfoView.setVisibility(View.GONE);
		if (requestType == RequestType.TYPE_NS_DETAIL_GET) {

			try {
				// An existing list, whether from the intent or an earlier reply, is kept, so later
				// replies only update the total and the user's flags are preserved.
				if (resultListCategory == null) {
					resultListCategory = ((NarrowSearchResult) result).resultList;
				}
				if (null != resultListCategory && resultListCategory.size() > 0) {
					findViewById(R.id.right_title_container).setVisibility(
							View.VISIBLE);
				}
				title.setText(((NarrowSearchResult) result).total + "  "
						+ getResources().getString((R.string.narrow_search_page_tip)));
				// The left adapter is rebuilt on every reply.
				setFilterAdapter(resultListCategory);
			} catch (ClassCastException cce) {

			}
		}
	}

	@Override
	public void onFailure(RequestType requestType, Object result) {
		// Lets the base class handle the failure first, then hides both loading indicators.
		super.onFailure(requestType, result);
		hideProgressBar();
		loadingInfoView.setVisibility(View.GONE);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// Marks the tapped price row when it falls within resultList.
		if (position < resultList.size()) {
			filterAdapater.setmSelectPos(position);
			filterAdapater.notifyDataSetChanged();
		}
	}

	@Override
	public void onRefresh() {
		loadingInfoView.showLoading();
		loadPriceIntervals();
	}

	private void loadSortTypes() {
		// Fixed order gives the indices 0 to 3 that SELECTED_SORT and the OK result use; the
		// labels must contain the substrings setSortString tests. Each call replaces the adapter
		// and drops its selected position.
		sortItems = new ArrayList<SortItem>(4);
		sortItems.add(new SortItem("Bestselling", "6d"));
		sortItems.add(new SortItem("New Arrival", "5d"));
		sortItems.add(new SortItem("High to low", "4d"));
		sortItems.add(new SortItem("Low to high", "4a"));

		mSortSelectAdapter = new SortSelectAdapter(this, sortItems);
	}

	/**
	 * Single-choice list of price strings: the row at mSelectPos shows the check icon in dark red,
	 * and the others are gray with the icon hidden.
	 */
	public class RefineAdapter extends BaseAdapter {

		private Context mContext;// 运行上下文
		private int mSelectPos;// 选中位置
		private LayoutInflater mInflater;// 视图容器
		private String[] datas;

		public int getmSelectPos() {
			return mSelectPos;
		}

		public void setmSelectPos(int mSelectPos) {
			this.mSelectPos = mSelectPos;
		}

		public int getCount() {
			return datas != null ? datas.length : 0;
		}

		@Override
		public Object getItem(int position) {
			return datas != null ? datas[position] : null;
		}

		@Override
		public long getItemId(int position) {
			// Every row reports id 0.
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = mInflater.inflate(R.layout.listview_row_item_check, null);
			}
			String price = datas[position];
			TextView priceTv = (TextView) convertView.findViewById(R.id.text);
			View ic_select = convertView.findViewById(R.id.ic_select);
			if (position == mSelectPos) {
				ic_select.setVisibility(View.VISIBLE);
				priceTv.setTextColor(mContext.getResources().getColor(R.color.dark_red));
			} else {
				priceTv.setTextColor(mContext.getResources().getColor(
						R.color.middle_gray));
				ic_select.setVisibility(View.INVISIBLE);
			}
			logger.v(" price : " + price);
			if (null != price) {
				try {
					price = new String(price.getBytes(), "UTF-8");
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
				// Strips the currency prefix, so "USD 200-" becomes "200-".
				price = price.replace("USD ", "");
			}
			logger.v(" replaced price : " + price);
			// The second-to-last row, when it contains "-", is shown as an open lower bound; with
			// five entries, row 3 holding "200-" becomes the not_less label, two spaces and "200".
			if (null != price && (datas.length - 2) == position
					&& price.contains("-")) {
				String above = NarrowSearchActivity.this.getApplicationContext()
						.getString(R.string.not_less);
				priceTv.setText(above + "  "
						+ price.substring(0, price.lastIndexOf("-")));
			} else {
				priceTv.setText(price);
			}

			return convertView;
		}
	}

}
