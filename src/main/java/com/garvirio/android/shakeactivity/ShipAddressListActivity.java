/*
 * Lists the user's shipping addresses and lets the caller pick one. onCreate sends an
 * AddressesRequest with mCurrentPageNo and 200. onSuccess hides the loading view and forwards the
 * result to mHandler under the request type's ordinal, and there TYPE_USER_SHIP_ADDRESSES_GET
 * replaces the adapter's list. Tapping a row returns that Address under "SelectKey". The add
 * button and each row's modify control open AddressActivity with request codes 1 and 2, and an OK
 * result from either reloads page 1. A failure is retried up to three times unless its message is
 * a network error.
 */
package com.garvirio.android.shakeactivity;

import com.garvirio.android.R;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.garvirio.android.model.Address;
import com.garvirio.android.request.RequestType;
import com.garvirio.android.request.user.AddressesRequest;
import com.garvirio.android.util.AppUtil;
import com.garvirio.android.widget.LoadingInfoView;

import java.util.ArrayList;

public class ShipAddressListActivity extends TranslateAnimationActivity
		implements View.OnClickListener, AdapterView.OnItemClickListener, LoadingInfoView.RefreshListener{

	private ListView mListViewShip;
	private AddressAdapter mShipAddressAdapter;
	private TextView mTitle = null;

	/**
	 * The page sent with each request; it is reset to 1 before a reload that follows an add or an
	 * edit.
	 */
	private int mCurrentPageNo = 1;

	private LoadingInfoView mLoadingInfoView = null;

	/**
	 * the handler to process the background-thread result
	 */
	private Handler mHandler = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ship_address_activity);

		mTitle = (TextView) findViewById(R.id.top_title);
		mTitle.setText(mResources.getString(R.string.ship_address));

		// back
		findViewById(R.id.top_back).setOnClickListener(
				mBackListener1);

		// add a new address.
		TextView addButton = (TextView) findViewById(R.id.top_right1);
		addButton.setText(mResources.getString(R.string.address_add));
		addButton.setOnClickListener(this);
		
		// initViews must run first because loadData shows mLoadingInfoView; initHandler runs after
		// the request has been sent, and onSuccess needs mHandler to be set.
		initViews();
		loadData(false);
		initHandler();
	}

	private void initViews() {

		mListViewShip = (ListView) findViewById(R.id.ship_address_list_view);
		mListViewShip.setDivider(null);
		mListViewShip.setOnItemClickListener(this);
		
		mShipAddressAdapter = new AddressAdapter(this);
		mListViewShip.setAdapter(mShipAddressAdapter);
		
		mListViewShip.setOnItemClickListener(this);
		
		
		mLoadingInfoView = (LoadingInfoView)findViewById(R.id.loading_view);
		mLoadingInfoView.setRefreshListener(this);
		
	}
	@Override
	public void onRefresh() {
	}
	
	class AddressAdapter extends BaseAdapter {
		private Context mContext;
		/**
		 * Backing list; getArrayListAddress returns this same instance, and onItemClick indexes it
		 * by row position.
		 */
		private ArrayList<Address> mArrayListAddress = new ArrayList<Address>();

		AddressAdapter(Context context) {
			this.mContext = context;
		}

		@Override
		public int getCount() {
			return mArrayListAddress.size();
		}

		@Override
		public Object getItem(int position) {
			return mArrayListAddress.get(position);
		}
		
		public ArrayList<Address> getArrayListAddress() {
			return mArrayListAddress;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			AddressHolder holder = null;
			
			// A new row inflates the layout and caches its views in an AddressHolder tag; a
			// recycled row reuses the cached views.
			if (convertView == null) {
				convertView = LayoutInflater.from(mContext).inflate(R.layout.address_show_edit_item, null);
				holder = new AddressHolder();
				holder.mTextViewName = (TextView) convertView.findViewById(R.id.text_bill_address_name);
				holder.mTextViewAddress = (TextView) convertView.findViewById(R.id.text_bill_address_address);
				holder.mTextViewZone = (TextView) convertView.findViewById(R.id.text_bill_address_zone);
				holder.mTextViewPhone = (TextView) convertView.findViewById(R.id.text_bill_address_phone);
				holder.mImageViewDetail = (TextView) convertView.findViewById(R.id.text_bill_address_detail_modify);
				
				convertView.setTag(holder);
			} else {
				holder = (AddressHolder) convertView.getTag();
			}
			
			final Address item = mArrayListAddress.get(position);
			// A null entry makes getView return null for that row instead of a view.
			if (item == null) {
				return convertView = null;
			}
			holder.mTextViewName.setText(getName(item));
			holder.mTextViewAddress.setText(getDetailAddress(item));
			holder.mTextViewZone.setText(getZone(item));
			holder.mTextViewPhone.setText(getPhone(item));
			
			// A new listener is made on each bind; it reads the list at click time using the
			// captured position and opens AddressActivity in edit mode with request code 2.
			holder.mImageViewDetail.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					final Address address = mArrayListAddress.get(position);
					Intent intent = new Intent(ShipAddressListActivity.this, AddressActivity.class);
				 	intent.putExtra("type", "TYPE_USER_CENTER");
                    intent.putExtra("EDIT_TYPE", "EDIT_TYPE_EDIT");
                    intent.putExtra("AddressType", "ship");
                    intent.putExtra("EditAddress", address);
                    
                    startActivityForResult(intent, 2);
                    overridePendingTransition(R.anim.pull_in_from_right, R.anim.pull_out_to_left);
				}
			});
			
			return convertView;
		}
		
		public void addData(Object object) {
			// object must be an ArrayList; any other type throws ClassCastException here.
			mArrayListAddress.addAll((ArrayList<Address>) object);
			notifyDataSetChanged();
		}
		
		/**
		 * Does not notify the list; updateShipAddress relies on the notifyDataSetChanged in
		 * addData, which it calls straight after.
		 */
		public void clearData() {
			if (null != mArrayListAddress) {
				mArrayListAddress.clear();
			}
		}
	}
	
	static class AddressHolder {
		TextView mTextViewName;
		TextView mTextViewAddress;
		TextView mTextViewZone;
		TextView mTextViewPhone;
		TextView mImageViewDetail;
	}
	
	private void updateShipAddress(Object result) {
		mShipAddressAdapter.clearData();
		mShipAddressAdapter.addData(result);
	}
	
	/**
	 * bFormatAddress selects the formatted-address request type; every call in this class passes
	 * false.
	 */
	private void loadData(boolean bFormatAddress) {
		if (mLoadingInfoView != null) {
			mLoadingInfoView.setVisibility(View.VISIBLE);
			mLoadingInfoView.showLoading();
		}
		loadShipAddress(bFormatAddress);
	}
	
	private void loadShipAddress(boolean bFormatAddress) {
		RequestType requestType;
		if (bFormatAddress) {
			requestType = RequestType.TYPE_USER_SHIP_FORMAT_ADDRESSES_GET;
		} else {
			requestType = RequestType.TYPE_USER_SHIP_ADDRESSES_GET;
		}
		AddressesRequest request = new AddressesRequest(requestType, this);
		request.get(mCurrentPageNo, 200);
	}
	
	private String getName(Address address) {
		return address.firstname + " " + address.lastname;
	}
	private String getDetailAddress(Address address) {
		// For example, "12 Main St" with the extra "Apt 4" gives "12 Main St,Apt 4"; an empty
		// extra leaves the address unchanged.
		String strDetail = address.address;
		if (!TextUtils.isEmpty(address.address_extra)) {
			strDetail += ","  + address.address_extra;
		}
		return strDetail;
	}
	/**
	 * The zone name takes priority over the state. For example, zone "Bavaria", country "Germany",
	 * tax type "VAT" and code "123" give "Bavaria,Germany#VAT:123"; with no zone and no state, the
	 * result starts with the comma.
	 */
	private String getZone(Address address) {
		// zone
		String strDetail = "";
		if (address.zone != null && !TextUtils.isEmpty(address.zone.zone_name)) {
			strDetail += address.zone.zone_name;
		} else if (!TextUtils.isEmpty(address.state)) {
			strDetail += address.state;
		}
		// country
		if (address.country != null &&
				!TextUtils.isEmpty(address.country.country_name)) {
			strDetail += ",";
			strDetail += address.country.country_name;
		}
		// tax
		if (!TextUtils.isEmpty(address.tax_code_type)) {
			strDetail += "#";
			strDetail += address.tax_code_type;
			strDetail += ":";
			strDetail += address.tax_code;
		}
		return strDetail;
	}
	private String getPhone(Address address) {
		// Joins area code and number with a hyphen, so "49" and "5551234" give "49-5551234".
		return address.phone_area_code  + "-" + address.phone_number;
	}
	
	/**
	 * initialize the handler to process the callback in the background-thread.
	 */
	private void initHandler() {
		mHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				// msg.what carries the RequestType ordinal set in onSuccess, so values()[what]
				// restores the type; only the non-formatted list request updates the adapter.
				switch (RequestType.values()[msg.what]) {
				case TYPE_USER_SHIP_ADDRESSES_GET:
					updateShipAddress(msg.obj);
					break;
				default:
					break;
				}
				super.handleMessage(msg);
			}
		};
	}
	
	/**
	 * the callback for the success of the network request.
	 */
	@Override
	public void onSuccess(RequestType requestType, Object result) {
		// A success resets the retry count for the next run of failures.
		mRetryCount = 0;
		mLoadingInfoView.setVisibility(View.GONE);
		Message msgObj = mHandler.obtainMessage(requestType.ordinal(), result);
		mHandler.sendMessage(msgObj);
	}

	/**
	 * the callback for the failure of the network request.
	 */
	@Override
	public void onFailure(RequestType requestType, Object result) {
		String errorMessage = (String) result;
		// A network error message, or a failure when the count has reached 3, shows the error
		// view; any other failure retries. The first three non-network failures raise the count to
		// 1, 2 and 3, so the first request gets at most three retries.
		if (AppUtil.matchNetworkErrMsg(errorMessage) || mRetryCount >= 3) {
			mRetryCount = 0;
			mLoadingInfoView.showError(true);
		} else {
			mRetryCount ++;
			// Retries always use the non-formatted request type.
			loadShipAddress(false);
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// position is used directly as the list index, and the chosen Address goes back to the
		// caller with RESULT_OK.
		if (mShipAddressAdapter != null) {
			ArrayList<Address> addressList = mShipAddressAdapter.getArrayListAddress();
			final Address address = addressList.get(position);
		    Intent data = new Intent();
		    data.putExtra("SelectKey", address);
		    setResult(Activity.RESULT_OK, data);
		    finish();
		    overridePendingTransition(R.anim.push_in_from_right, R.anim.push_out_to_right);
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Request code 1 comes from the add button and 2 from a row's modify control; only an OK
		// result reloads from page 1.
		if ((1 == requestCode || 2 == requestCode) && resultCode == Activity.RESULT_OK ) {
			mCurrentPageNo = 1;
			loadData(false);
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.top_right1:
			// Opens AddressActivity in new-address mode with request code 1.
			Intent intent = new Intent(this, AddressActivity.class);
		 	intent.putExtra("type", "TYPE_USER_CENTER");
            intent.putExtra("EDIT_TYPE", "EDIT_TYPE_NEW");
            intent.putExtra("AddressType", "ship");
            startActivityForResult(intent, 1);
            overridePendingTransition(R.anim.pull_in_from_right, R.anim.pull_out_to_left);
			break;
		default:
			return;
		}		
	}		
}
