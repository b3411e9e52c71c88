/*
 * Shows one category of flash-sale promotions as a list with a live countdown on each row. Data
 * comes either from the outer pager through setPromotionData or refreshData, or from
 * FlashSalesDataRequest calls that report back through onSuccess and onFailure. setPromotionList
 * picks the list for mCurrentCategory, fills PromotionListAdapter and switches between the
 * loading, error, empty and result views. The adapter creates MyHandler and stores it in the
 * fragment's handler field; message 1 is a one-second tick that lowers each row's CountdownBean
 * and rewrites its text, and getView, setList and onViewCreated restart it. setCid and
 * setCurrentCategoryTag must be called before any load or display, since requests and list
 * selection read those fields.
 */
package com.garvirio.android.shakefragment;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.garvirio.android.R;
import com.garvirio.android.application.BoxApplication;
import com.garvirio.android.fragment.BaseFragment;
import com.garvirio.android.model.ProductListData;
import com.garvirio.android.model.PromotionData;
import com.garvirio.android.model.PromotionItem;
import com.garvirio.android.request.RequestType;
import com.garvirio.android.request.flashSales.FlashSalesDataRequest;
import com.garvirio.android.view.DealsListView;
import com.garvirio.android.widget.LoadingInfoView;

import java.lang.ref.WeakReference;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

/**
 * 抢购L列表，pager中的每个页面
 *
 */
public class DealsPagerFragment extends BaseFragment {

	/**
	 * Any value other than 0, 1 or 2 makes setPromotionList choose no list, so the adapter keeps
	 * its old rows while the result view is shown.
	 */
	private int mCurrentCategory = 0;// 0-current sales, 1-ending soon,2-
										// yesterday

	private BaseFragment.IShowProductListListener mCallback;
	/**
	 * These view fields are only set in onViewCreated, and the show methods dereference them, so
	 * those methods must not run before the view exists.
	 */
	private LoadingInfoView mLoadingInfoView = null;
	private DealsListView mPromotionList = null;
	private PromotionListAdapter mPromotionListAdapter = null;
	private LinearLayout mNoResultView;

	/**
	 * Passed to every FlashSalesDataRequest get call, for both the plain load and the
	 * pull-to-refresh.
	 */
	private String mCid;
	private LoadingInfoView.RefreshListener mCategoryRefreshListener;
	/**
	 * Last data handed in through setPromotionData or refreshData; onViewCreated draws from it, so
	 * a recreated view shows it again without a request. Results of this fragment's own requests
	 * go through setListData and are not stored here.
	 */
	private PromotionData pData;
	private OnHttpSuccessResponse mResonse;
	/**
	 * Created by the PromotionListAdapter constructor and set to null by releaseResource; message
	 * what 1 is the countdown tick.
	 */
	private Handler handler;

	/**
	 * 请求成功的回调
	 * 
	 * @param onResponse
	 */
	public void setOnHttpResponse(OnHttpSuccessResponse onResponse) {
		mResonse = onResponse;
	}

	/**
	 * 外层的框架请求到本层
	 * 
	 * @param data
	 */
	public void setPromotionData(PromotionData data) {
		// A null argument empties the lists inside the currently held object, not just this field,
		// so any other holder of the same PromotionData also sees empty lists.
		if (data == null) {
			clearPromotionData();
		} else {
			// Only stored here; the view is filled from it in onViewCreated.
			pData = data;
		}
	}

	/**
	 * 设置当前的抢购分类标签...
	 * 
	 * @param position
	 */
	public void setCurrentCategoryTag(int position) {
		mCurrentCategory = position;
	}

	/**
	 * 设置当前的cid...
	 * 
	 * @param cid
	 */
	public void setCid(String cid) {
		mCid = cid;
	}

	/**
	 * 设置分类的刷新监听..
	 * 
	 * @param categoryRefreshListener
	 */
	public void setCategoryRefreshListener(
			LoadingInfoView.RefreshListener categoryRefreshListener) {
		this.mCategoryRefreshListener = categoryRefreshListener;
	}

	/**
	 * 本层的刷新事件...
	 */
	private LoadingInfoView.RefreshListener mLoadingRefreshListener = new LoadingInfoView.RefreshListener() {
		@Override
		public void onRefresh() {
			// The outer category listener runs first, then this page reloads its own data.
			if (mCategoryRefreshListener != null) {
				mCategoryRefreshListener.onRefresh();
			}
			loadPromotion();
			showLoadingView();
		}
	};

	@Override
	protected void onCurrencyChange() {
		super.onCurrencyChange();
		// A currency change starts a fresh load, which keeps the loading view up until onSuccess
		// or onFailure.
		loadPromotion();
	};

	// 该方法是创建Fragment自身的布局，在构建Fragment中，这个方法是第二个被调用的方法
	// 在onCreate 方法之后，即Fragment片段被创建之后，用户界面显示之前会调用这个方法。
	// 返回一个View对象，就是其方法内部解析xm布局文件后得到的View实例
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		// attachToRoot is false because the fragment manager adds the returned view to the
		// container itself.
		return inflater.inflate(R.layout.deals_main_list, container, false);
	}

	// 该方法是设置Fragment视图的，
	// 在onCreateView() 方法之后被调用，参数view是onCreateView(）方法内部解析xml布局文件后得到的View实例
	// savedInstanceState，是传入保存的数据，在该方法内部通过的Bundle类型的savedInstanceState
	// 参数读取相关数据，进而重新恢复该碎片之前的状态
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		// The host context must implement IShowProductListListener, otherwise this cast throws
		// ClassCastException.
		mCallback = (BaseFragment.IShowProductListListener) mContext;
		mNoResultView = (LinearLayout) view
				.findViewById(R.id.empty_gridviewlayout);
		mLoadingInfoView = ((LoadingInfoView) view
				.findViewById(R.id.list_container));
		mLoadingInfoView.setRefreshListener(mLoadingRefreshListener);

		mPromotionList = (DealsListView) view
				.findViewById(R.id.layout_main_deals);
		// The adapter outlives view recreation and is only released in onDestroy; when an existing
		// one is reused, a tick is sent at once so the countdown resumes.
		if (mPromotionListAdapter == null) {
			mPromotionListAdapter = new PromotionListAdapter(mContext);
		} else if (handler != null) {
			Message message = handler.obtainMessage(1);
            // Removing the pending tick first leaves a single one queued, so the countdown does
            // not speed up.
            handler.removeMessages(1);
            handler.sendMessage(message);
		}
		mPromotionList.setAdapter(mPromotionListAdapter);
		mPromotionList.setOnItemClickListener(mPromotionListAdapter);
		mPromotionList.setOnScrollListener(mPromotionList);
		mPromotionList
				.setonRefreshListener(new DealsListView.OnRefreshListener() {

					@Override
					public void onRefresh() {
						// Pull-to-refresh uses the REFRESH request type, so onSuccess and
						// onFailure also end the pull indicator.
						FlashSalesDataRequest r = new FlashSalesDataRequest(
								DealsPagerFragment.this,
								RequestType.TYPE_FLASHSALE_PROMOTION_REFRESH_GET);
						r.get(mCid);
					}
				});

		// Without data the loading view stays until an outer caller or a request supplies it; with
		// data the list is drawn scrolled to the top.
		if (pData == null) {
			showLoadingView();
		} else {
			setPromotionList(pData, true);
		}
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		// Forces the visible hint to true before the parent's onActivityCreated runs.
		setUserVisibleHint(true);
		super.onActivityCreated(savedInstanceState);
	}

	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
	}

	// 该方法在onActivityCreated() 方法之后调用，自此开始，该碎片就与其所依附的活动完全联系在一起了
	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void onDestroyView() {
		// With the callback cleared, onItemClick does nothing once the view is gone.
		mCallback = null;
		super.onDestroyView();
	}

	@Override
	public void onDestroy() {
		// Releasing the adapter also stops the countdown and nulls the shared handler; a later
		// onViewCreated builds a new adapter and handler.
		if (mPromotionListAdapter != null) {
			mPromotionListAdapter.releaseResource();
			mPromotionListAdapter = null;
		}
		mCategoryRefreshListener = null;
		super.onDestroy();
	}

	private void clearPromotionData() {
		if (pData != null) {
			pData.current_sales_list.clear();
			pData.ending_soon_list.clear();
			pData.yesterday_list.clear();
			pData = null;
		}

	}

	/**
	 * 加载抢购的产品...
	 */
	public void loadPromotion() {
		// Shows the loading view first; the result arrives later in onSuccess or onFailure under
		// TYPE_FLASHSALE_PROMOTION_GET.
		showLoadingView();
		FlashSalesDataRequest r = new FlashSalesDataRequest(this,
				RequestType.TYPE_FLASHSALE_PROMOTION_GET);
		r.get(mCid);
	}

	public void refreshComplete() {
		// Does nothing before onViewCreated has set mPromotionList.
		if (mPromotionList != null) {
			mPromotionList.onRefreshComplete();
		}
	}

	/**
	 * Unlike setListData, this also keeps the data in pData and lets the caller choose whether the
	 * list jumps back to the first row.
	 */
	public void refreshData(Object result, boolean listAtTop) {
		if (result != null && result instanceof PromotionData) {
			pData = (PromotionData) result;
			setPromotionList((PromotionData) result, listAtTop);
		}
	}

	/**
	 * Draws the result without storing it and always scrolls to the top.
	 */
	private void setListData(Object result) {
		if (result != null && result instanceof PromotionData) {
			setPromotionList((PromotionData) result, true);
		}
	}

	private void setPromotionList(PromotionData pl, boolean listAtTop) {
		if (pl == null) {
			return;
		}
		PromotionData promotionData = pl;
		// Only the list for mCurrentCategory is used; an empty list switches to the no-result view
		// and leaves the adapter's old rows in place.
		if (mCurrentCategory == 0) {
			if (promotionData.current_sales_list != null
					&& promotionData.current_sales_list.size() <= 0) {
				showNoResultView();
				return;
			}
			mPromotionListAdapter.setList(promotionData.current_sales_list);
		} else if (mCurrentCategory == 1) {
			if (promotionData.ending_soon_list != null
					&& promotionData.ending_soon_list.size() <= 0) {
				showNoResultView();
				return;
			}
			mPromotionListAdapter.setList(promotionData.ending_soon_list);
		} else if (mCurrentCategory == 2) {
			if (promotionData.yesterday_list != null
					&& promotionData.yesterday_list.size() <= 0) {
				showNoResultView();
				return;
			}
			mPromotionListAdapter.setList(promotionData.yesterday_list);
		}
		mPromotionList.setOnItemClickListener(mPromotionListAdapter);
		// With listAtTop false the scroll position stays where it was.
		if (listAtTop) {
			mPromotionList.setSelection(0);
		}

		showResultView();
	}

	/**
	 * 显示加载视图...
	 */
	public void showLoadingView() {
		// Each show method makes exactly one of the three areas visible; the loading area also
		// serves as the error area.
		mLoadingInfoView.setVisibility(View.VISIBLE);
		mLoadingInfoView.showLoading();
		mPromotionList.setVisibility(View.GONE);
		mNoResultView.setVisibility(View.GONE);
	}

	/**
	 * 显示结果列表...
	 */
	private void showResultView() {
		mNoResultView.setVisibility(View.GONE);
		mLoadingInfoView.setVisibility(View.GONE);
		mPromotionList.setVisibility(View.VISIBLE);
	}

	/**
	 * 显示错误信息...
	 */
	public void showErrorView() {
		mLoadingInfoView.setVisibility(View.VISIBLE);
		mLoadingInfoView.showError(true);
		mPromotionList.setVisibility(View.GONE);
		mNoResultView.setVisibility(View.GONE);
	}

	private void showNoResultView() {
		mLoadingInfoView.setVisibility(View.GONE);
		mPromotionList.setVisibility(View.GONE);
		mNoResultView.setVisibility(View.VISIBLE);
	}

	// ---------------------------------------------------------------------------------------------
	// http request implements
	// ---------------------------------------------------------------------------------------------
	@Override
	public void onSuccess(RequestType requestType, Object result) {

		// A null result is ignored, so the loading view or the pull indicator stays as it was.
		if (result != null) {

			switch (requestType) {

			case TYPE_FLASHSALE_PROMOTION_GET: {
				// The outer listener gets the raw result before this page draws it.
				if (mResonse != null) {
					mResonse.onHttpResult(result);
				}
				setListData(result);
			}
				break;

			case TYPE_FLASHSALE_PROMOTION_REFRESH_GET: {
				if (mResonse != null) {
					mResonse.onHttpResult(result);
				}
				// The pull indicator ends before the list is redrawn.
				refreshComplete();
				setListData(result);
			}
				break;

			}
		}
	}

	@Override
	public void onFailure(RequestType requestType, Object result) {
		switch (requestType) {
		case TYPE_FLASHSALE_PROMOTION_GET: {
			// A failed plain load replaces the page with the error view; a failed refresh keeps
			// the list that was showing and only ends the indicator.
			showErrorView();
			refreshComplete();
		}
			break;

		case TYPE_FLASHSALE_PROMOTION_REFRESH_GET: {
			refreshComplete();
		}
			break;
		}
	}

	/**
	 * FlashSale 抢购主页的ListView更新适配器...
	 *
	 */
	public class PromotionListAdapter extends BaseAdapter implements
			AdapterView.OnItemClickListener {

		/**
		 * The rows being shown; setList replaces the contents of this list rather than the list
		 * object.
		 */
		public ArrayList<PromotionItem> mPromotionList = new ArrayList<PromotionItem>();
		/**
		 * One CountdownBean per inflated row view, filled by getView and read by MyHandler on each
		 * tick.
		 */
		public List<CountdownBean> countdownbean = new ArrayList<CountdownBean>();
		private LayoutInflater mInflater;
		private Context mContext;

		public PromotionListAdapter(Context c) {
			mInflater = LayoutInflater.from(c);
			mContext = c;
			// Each new adapter replaces the fragment's handler, so ticks go to the newest adapter.
			handler = new MyHandler(this);
		}

		final class SaleHolder {
			public ImageView imageView;
			public TextView name;
			public TextView offtext;
			public TextView saleendtext;
			/**
			 * Bound to saleendtext once, when the row is inflated, so it moves with the recycled
			 * row.
			 */
			public CountdownBean bean;
		}

		@Override
		public int getCount() {
			return mPromotionList == null ? 0 : mPromotionList.size();
		}

		@Override
		public Object getItem(int position) {
			// Out-of-range positions, including the -1 that onItemClick can pass, return null.
			return (mPromotionList != null && position >= 0 && position < mPromotionList
					.size()) ? mPromotionList.get(position) : null;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			SaleHolder holder;
			// Rows are inflated once and then reused through the SaleHolder stored as the view's
			// tag.
			if (convertView == null) {
				convertView = mInflater.inflate(R.layout.flashsales_list_item,
						null);
				holder = new SaleHolder();
				holder.name = (TextView) convertView.findViewById(R.id.title);
				holder.imageView = (ImageView) convertView
						.findViewById(R.id.sales_item_images);
				holder.saleendtext = (TextView) convertView
						.findViewById(R.id.saleendtext);
				holder.offtext = (TextView) convertView
						.findViewById(R.id.offtext);
				holder.bean = new CountdownBean();
				holder.bean.setTimeTv(holder.saleendtext);
				convertView.setTag(holder);
			} else {
				holder = (SaleHolder) convertView.getTag();
			}
			final PromotionItem promotionItem = mPromotionList.get(position);

			// name
			if (promotionItem != null) {
				// Each row view keeps one bean on its TextView, so the ticker counts down the item
				// the recycled view shows now, and the list holds one bean per row view. A sale
				// already over shows zero.
				CountdownBean bean = holder.bean;
				bean.setMillis(Math.max(0L, getTime(promotionItem.end_time)));
				if (!countdownbean.contains(bean)) {
					countdownbean.add(bean);
				}
				holder.saleendtext.setText(getShowTime(bean.getMillis()));
				// Ticks stop once every shown sale is over; a row with a running sale starts them
				// again.
				if (bean.getMillis() >= DateUtils.SECOND_IN_MILLIS && handler != null
						&& !handler.hasMessages(1)) {
					handler.sendMessageDelayed(handler.obtainMessage(1), 1000);
				}
				holder.offtext.setText(promotionItem.discount_text);
				holder.name.setText(promotionItem.display_text);

				final ImageView imageView = holder.imageView;
				// Images are always cached in memory, and on disk only when the application
				// reports a disk cache; RGB_565 uses two bytes per pixel instead of four.
				DisplayImageOptions.Builder optionsLocal = new DisplayImageOptions.Builder()
						.cacheInMemory(true)
						.cacheOnDisk(BoxApplication.isDiskCacheAvailable)
						.bitmapConfig(Bitmap.Config.RGB_565);
				optionsLocal.showImageOnLoading(R.drawable.list_default_image);
				optionsLocal
						.showImageForEmptyUri(R.drawable.list_default_image);
				optionsLocal.showImageOnFail(R.drawable.list_default_image);

				String url = "";
				// The recommended image is used first and the background image is the fallback; an
				// empty URI shows the default image.
				if (!TextUtils.isEmpty(promotionItem.recommend_image)) {
					url = promotionItem.recommend_image;
				} else {
					url = promotionItem.backgroud_image;
				}

				imageLoader.displayImage(url, imageView,
						optionsLocal.build(), new ImageLoadingListener() {

							public void onLoadingStarted(String imageUri,
									View view) {

							}

							public void onLoadingFailed(String imageUri,
									View view, FailReason failReason) {

							}

							public void onLoadingComplete(String imageUri,
									View view, Bitmap loadedImage) {
								// A completed load without a bitmap shows the empty-item drawable
								// with CENTER_INSIDE, which never scales it up.
								if (loadedImage != null) {
									imageView
											.setScaleType(ImageView.ScaleType.FIT_CENTER);
									imageView.setImageBitmap(loadedImage);
								} else {
									imageView
											.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
									imageView
											.setImageResource(R.drawable.flash_sales_item_empty);
								}
							}

							public void onLoadingCancelled(String imageUri,
									View view) {

							}
						});
			}
			return convertView;
		}

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			if (mCallback != null) {
				// position - 1 shifts the click one row back, so the first row maps to -1, getItem
				// returns null and nothing happens.
				PromotionItem promotionItem = (PromotionItem) getItem(position - 1);
				if (promotionItem != null) {

					// Only the end time, cid and display text are passed on to the product list.
					ProductListData productListData = new ProductListData();

					productListData.endtimes = promotionItem.end_time;
					productListData.mCId = promotionItem.cid;
					productListData.mTitle = promotionItem.display_text;

					mCallback.onProductListClick(productListData);

				}
			}
		}

		/**
		 * 更新抢购信息...
		 *
		 * @param list
		 *            PromotionList
		 */
		public void setList(ArrayList<PromotionItem> list) {
			// The items are copied, so later changes to the caller's list do not reach the adapter
			// until setList runs again.
			mPromotionList.clear();
			mPromotionList.addAll(list);

			if (handler != null) {
				// The pending tick is dropped and a single new one is queued a second later, so
				// ticks do not pile up.
				Message message = handler.obtainMessage(1);
				handler.removeMessages(1);
				handler.sendMessageDelayed(message, 1000);
			}
			// getView adds the rows' beans again after notifyDataSetChanged, so a tick in between
			// finds an empty list and stops until rows redraw and start it again.
			countdownbean.clear();
			notifyDataSetChanged();
		}

		/**
		 * Stops the countdown and drops all rows and beans; after this the fragment's handler is
		 * null, so getView and setList skip scheduling.
		 */
		public void releaseResource() {
			mPromotionList.clear();
			countdownbean.clear();
			if (mContext != null) {
				mContext = null;
			}
			if (handler != null) {
				handler.removeMessages(1);
				handler = null;
			}
		}
	}

	private static class MyHandler extends Handler {
		/**
		 * Held weakly so that pending tick messages do not keep the adapter, and through it the
		 * fragment, alive.
		 */
		private final WeakReference<PromotionListAdapter> mAdapter;

		public MyHandler(PromotionListAdapter a) {
			mAdapter = new WeakReference<PromotionListAdapter>(a);
		}

		@Override
		public void handleMessage(Message msg) {
			PromotionListAdapter adpter = mAdapter.get();
			// Once the adapter has been collected, ticks are dropped and no new one is scheduled.
			if (adpter != null)
				switch (msg.what) {
				case 1:
					boolean isContinue = false;
					// Each tick subtracts exactly 1000 ms from every bean without re-reading
					// end_time. For example, a bean at 1500 ms drops to 500 and shows 00:00:00,
					// then is set to 0 on the next tick.
					for (int i = 0; i < adpter.countdownbean.size(); i++) {
						CountdownBean bean = adpter.countdownbean.get(i);
						long millis = bean.getMillis();
						// A sale with under a second left stops at zero; only running sales keep
						// the ticks going.
						if (millis < DateUtils.SECOND_IN_MILLIS) {
							millis = 0;
							bean.setMillis(millis);
							bean.getTimeTv().setText(getShowTime(millis));
							adpter.countdownbean.set(i, bean);
						} else {
							isContinue = true;
							millis -= DateUtils.SECOND_IN_MILLIS;
							bean.setMillis(millis);
							bean.getTimeTv().setText(getShowTime(millis));
							adpter.countdownbean.set(i, bean);
						}
					}
					// isContinue is true while any sale is still running, so ticking goes on every
					// 1000 ms until every sale is over or the messages are removed.
					if (isContinue) {
						Message message = obtainMessage(1);
						sendMessageDelayed(message, 1000);
					}
					break;
				default:
					break;
				}
			super.handleMessage(msg);
		}

	};

	/**
	 * 字符串转化为日期
	 * 
	 * @param str
	 * @return
	 */
	public static Date StrToDate(String str) {
		// Parses in the device's default time zone; an unparseable string is logged and null is
		// returned.
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		Date date = null;
		try {
			date = format.parse(str);
		} catch (ParseException e) {
			e.printStackTrace();
		}
		return date;
	}

	/**
	 * The argument is in milliseconds. For example, 90061000 ms is 90061 s,
	 * giving day 1, hour 1, minute 1, second 1, shown as "1 day 01:01:01".
	 */
	private static String getShowTime(long millis) {
		long day = 0;
		long hour = 0;
		long minute = 0;
		long second = 0;
		// The integer division drops the remainder, so any value under 1000 ms shows as 00:00:00.
		day = (millis / DateUtils.SECOND_IN_MILLIS) / 24 / 60 / 60;
		hour = (millis / DateUtils.SECOND_IN_MILLIS - day * 86400) / 3600;
		minute = (millis / DateUtils.SECOND_IN_MILLIS - day * 86400 - hour * 3600) / 60;
		second = (millis / DateUtils.SECOND_IN_MILLIS - day * 86400 - hour * 3600 - minute * 60);
		String time = "";
		String hh = timeStrFormat(Long.toString(hour));
		String mm = timeStrFormat(Long.toString(minute));
		String ss = timeStrFormat(Long.toString(second));
		// Days appear only when there is at least one; day 2, hour 3, minute 4, second 5 gives "2
		// days 03:04:05".
		if (day == 0) {
			time = hh + ":" + mm + ":" + ss;
		} else if (day == 1) {
			time = "1 day " + hh + ":" + mm + ":" + ss;
		} else {
			time = day + " days " + hh + ":" + mm + ":" + ss;
		}
		return time;
	}

	/**
	 * Returns end_time minus now in ms, reading end_time as a Los Angeles wall-clock time. Now is
	 * formatted in that zone and parsed back in the default zone, the same zone used to parse
	 * end_time, so both sides share one frame.
	 */
	private long getTime(String time) {
		long diff = 0;
		DateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		TimeZone timeZoneLA = TimeZone.getTimeZone("America/Los_Angeles");
		SimpleDateFormat outputFormat = new SimpleDateFormat(
				"yyyy-MM-dd HH:mm:ss ", Locale.US);
		outputFormat.setTimeZone(timeZoneLA);
		Date currDate = new Date(System.currentTimeMillis());
		currDate = StrToDate(outputFormat.format(currDate));
		try {
			// A parse failure here, or a null currDate from StrToDate, leaves diff at 0, which
			// getView shows as 00:00:00.
			Date date = df.parse(time);
			diff = date.getTime() - currDate.getTime();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return diff;
	}

	private static String timeStrFormat(String timeStr) {
		// Only one-character strings are padded, so 5 becomes 05 and 12 stays 12.
		switch (timeStr.length()) {
		case 1:
			timeStr = "0" + timeStr;
			break;
		}
		return timeStr;
	}

	public class CountdownBean {
		/**
		 * A boxed Long; beans enter countdownbean only after getView has set it, so MyHandler
		 * reads a set value.
		 */
		private Long millis;
		private TextView timeTv;

		public Long getMillis() {
			return millis;
		}

		public void setMillis(Long millis) {
			this.millis = millis;
		}

		public TextView getTimeTv() {
			return timeTv;
		}

		public void setTimeTv(TextView timeTv) {
			this.timeTv = timeTv;
		}

	}

	/**
	 * Lets the outer pager receive each successful non-null result before this page draws it.
	 */
	public interface OnHttpSuccessResponse {
		public void onHttpResult(Object object);
	}
}
