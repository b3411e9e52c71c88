/*
 * Shows the user's shipping addresses in a list. From the list the user can open an address for
 * editing, delete it while rows are in edit mode, or add a new one. When started with type
 * TYPE_PLACEORDER, tapping a row returns that address's id to the caller. Loading runs from
 * loadData to an AddressesRequest, then to onSuccess or onFailure, then through mHandler to
 * updateShipAddress or updateBillAddress, which fill the adapter or the header views.
 * mCurrentAddress, mSelectedId and mIsEditStatus are shared by the handler, the adapter's row
 * listeners and onActivityResult. initViews and initHandler must both run before the first request
 * is sent.
 */
package com.garvirio.android.shakeactivity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.garvirio.android.R;
import com.garvirio.android.activity.AlertDialog;
import com.garvirio.android.log.LoggerFactory;
import com.garvirio.android.model.Address;
import com.garvirio.android.request.RequestType;
import com.garvirio.android.request.user.AddressDeleteRequest;
import com.garvirio.android.request.user.AddressesRequest;
import com.garvirio.android.util.AppUtil;
import com.garvirio.android.util.Rewards;
import com.garvirio.android.widget.LoadingInfoView;

import java.util.ArrayList;

public class MyAddressBookActivity extends TranslateAnimationActivity implements View.OnClickListener, LoadingInfoView.RefreshListener {

    private TextView mTitle = null;
    
    /**
     * Page number passed to every address request; no code here changes it, so it stays 1.
     */
    private int mCurrentPageNo = 1;
    
    LinearLayout mBillingAdressLayout;
    TextView mTextViewAddAddress;
    ImageView mImageViewBillingDetail;
    
    /**
     * The two loaded flags let the loading view hide only once a ship response has arrived;
     * loadData clears both before each reload.
     */
    private boolean mBillDataLoadted = false;
    private boolean mShipDataLoadted = false;
    /**
     * When true, rows show a delete button instead of the detail arrow, and row taps no longer
     * pick an address. Only the remove handler assigns it, setting it to false.
     */
    private boolean mIsEditStatus = false;
    
	private View headerView;
	
	/**
	 * Set only in onCreate, from the "type" extra; it switches on the selection marks, the
	 * pick-on-tap behaviour and the result returned by finshSelf.
	 */
	private boolean bIsFromPlaceOrder  = false;
	
	private String mOrighType = "";
	private String mUniquePreorderId = "";
	/**
	 * Id of the chosen shipping address. It starts from the caller's extra, changes on a row tap
	 * or after a removal, and is returned by finshSelf.
	 */
	private String mSelectedId = "";
	

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.my_address_book_activity);

		// Title
		mTitle = (TextView)findViewById(R.id.title_text);
		mTitle.setText(mResources.getString(R.string.label_address_book));

		// Back Btn
		findViewById(R.id.btn_title_left).setOnClickListener(this);

		mImageViewEdit = (ImageView)findViewById(R.id.btn_title_right);
		mImageViewEdit.setVisibility(View.GONE);

    	mAddNewAddressTv = (TextView)findViewById(R.id.tv_add_new_shipping_address);
    	mAddNewAddressTv.setText(getResources().getString(R.string.add_a_shipping_address));
    	mAddNewAddressTv.setVisibility(View.VISIBLE);
    	mAddNewAddressTv.setOnClickListener(this);
		
    	Intent intent = getIntent();
    	mOrighType = intent.getStringExtra("type");
    	// Calling equalsIgnoreCase on the literal means a missing "type" extra (null) reads as
    	// not-from-order instead of throwing.
    	if("TYPE_PLACEORDER".equalsIgnoreCase(mOrighType)) {
    		mUniquePreorderId = intent.getStringExtra("unique_preorder_id");
    		mSelectedId = intent.getStringExtra("SELECTED_SHIPPING_ADDRESS_ID");
    		bIsFromPlaceOrder = true;
    	}
		
		initViews();
		// initViews must run first: loadShipAddress uses mBtnAddAddress. onSuccess posts through
		// mHandler, so initHandler runs before the request goes out.
		initHandler();
		loadData(false);
		setUiText();
		
        /**
         * get reward status
         */
        Rewards.getInstance().getRewardStatus(this);
	}
	
    /**
     * Needs headerView, so it can only run after initViews; both add-address labels get the same
     * "+ " prefixed text.
     */
    private void setUiText() {
        mTitle.setText(mResources.getString(R.string.label_address_book)); 
        TextView textViewBillingAddress = (TextView)headerView.findViewById(R.id.label_billing);
        textViewBillingAddress.setText(mResources.getString(R.string.title_shipping_billing));
        TextView textViewShipAddress = (TextView)headerView.findViewById(R.id.label_shipping);
        textViewShipAddress.setText(mResources.getString(R.string.label_address_book_new_shiping_address));
        mTextViewAddAddress.setText("+ " + mResources.getString(R.string.add_a_new_shipping_address));
		mAddAddress.setText("+ " + mResources.getString(R.string.add_a_new_shipping_address));
    }

    TextView mAddAddress;
    LinearLayout mAddshippingAddress;
	/**
	 * The billing, name and address views live in headerView, which is inflated here but not added
	 * to the list by this code. The ship list starts hidden and is shown once data arrives.
	 */
	private void initViews() {
		headerView = mInflater.inflate(R.layout.my_address_book_item_header, null);
		mBillingAdressLayout = (LinearLayout)headerView.findViewById(R.id.billingAddressLayout);
		mBillingAdressLayout.setVisibility(View.GONE);
		mTextViewAddAddress = (TextView)headerView.findViewById(R.id.add_new_address_billing);
		mImageViewBillingDetail = (ImageView)headerView.findViewById(R.id.billing_detail);
		mImageViewBillingDetail.setOnClickListener(this);
		mAddAddress = (TextView)findViewById(R.id.add_new_address_tv);
		mAddshippingAddress = (LinearLayout)findViewById(R.id.add_new_address_layout);
		mBtnAddAddress = (LinearLayout)headerView.findViewById(R.id.add_new_address);
        mTextViewName = (TextView)headerView.findViewById(R.id.user_name);
        mTextViewAddress1 = (TextView)headerView.findViewById(R.id.tv_address_street_one);
        mTextViewAddress2 = (TextView)headerView.findViewById(R.id.tv_address_street_two);
        mTextViewZone = (TextView)headerView.findViewById(R.id.address_tv);
        mTextViewPhone = (TextView)headerView.findViewById(R.id.phone_number_tv);
        mTextViewCountry = (TextView)headerView.findViewById(R.id.tv_country);

		mListViewShip = (ListView)findViewById(R.id.my_address_book_content);
		mShipAddressAdapter = new AddressAdapter(this);
		mListViewShip.setAdapter(mShipAddressAdapter);
		mListViewShip.setOnItemClickListener(mShipAddressAdapter);
		mListViewShip.setVisibility(View.GONE);

		mLoadingInfoView = (LoadingInfoView)findViewById(R.id.my_address_book_loading_view);
		mLoadingInfoView.setRefreshListener(this);
	}
	
	Address mCurrentBillingAddress;
	TextView mTextViewName;
	TextView mTextViewAddress1;
	TextView mTextViewAddress2;
	TextView mTextViewZone;
	TextView mTextViewPhone;
	TextView mTextViewCountry;
	
	/**
	 * Runs on a bill-address response. Only the first address in the list is shown and kept as
	 * mCurrentBillingAddress. An empty or null list leaves the header as it was but still marks
	 * bills as loaded.
	 */
	private void updateBillAddress(Object result) {
	    mBillDataLoadted = true;
		ArrayList<Address> biils = (ArrayList<Address>)result;
        if (biils!=null && biils.size()>0) {
            Address item = biils.get(0);
            if (item != null) {
            	mCurrentBillingAddress = item;
                mTextViewName.setText(getName(item));
                mTextViewAddress1.setText(item.address);
                // Hiding the second street line when it is empty avoids a blank row; this must be
                // set both ways because the header can be refilled.
                if(!TextUtils.isEmpty(item.address_extra)){
                	mTextViewAddress2.setVisibility(View.VISIBLE);
                	mTextViewAddress2.setText(item.address_extra);
                }else{
                	mTextViewAddress2.setVisibility(View.GONE);
                }
                mTextViewPhone.setText(getPhone(item));
                mTextViewZone.setText(getZone(item));
                mTextViewCountry.setText(getCountry(item));
            }
        }
	    
        if(mShipDataLoadted) {
	        mLoadingInfoView.setVisibility(View.GONE);
        }
	}
	
	private ListView mListViewShip;
	private AddressAdapter mShipAddressAdapter;
	Address mCurrentAddress;  // current selected address
	
	/**
	 * Replaces the adapter's contents with the response list. The list view is only made visible
	 * when at least one address came back, so an empty result leaves it hidden.
	 */
	private void updateShipAddress(Object result) {
		mBtnAddAddress.setVisibility(View.VISIBLE);
		mShipDataLoadted = true;
		mShipAddressAdapter.AddData(result);

		if (mShipAddressAdapter.getCount()!=0) {
			mListViewShip.setVisibility(View.VISIBLE);
		}
		
		if(mShipAddressAdapter.getCount()>1){
		}
		mShipAddressAdapter.notifyDataSetChanged();
		
        if(mShipDataLoadted) {
	        mLoadingInfoView.setVisibility(View.GONE);
        }
	}
	
	/**
	 * bFormatAddress selects the formatted-address request type. Every reload shows the loading
	 * spinner first, and the response hides it.
	 */
	private void loadData(boolean bFormatAddress) {
	    
	    mBillDataLoadted = false;
	    mShipDataLoadted = false;
	    
	    if (mLoadingInfoView != null){
    	    mLoadingInfoView.setVisibility(View.VISIBLE);
    	    mLoadingInfoView.showLoading();
	    }
	    loadShipAddress(bFormatAddress);
	}
	
	private void loadShipAddress(boolean bFormatAddress) {
		// The add button is hidden while a request is in flight; updateShipAddress shows it again
		// on success.
		mBtnAddAddress.setVisibility(View.GONE);
		RequestType requestType = bFormatAddress ? RequestType.TYPE_USER_SHIP_FORMAT_ADDRESSES_GET : RequestType.TYPE_USER_SHIP_ADDRESSES_GET;
		AddressesRequest request = new AddressesRequest(requestType, this);
		request.get(mCurrentPageNo, 200);
	}
	
	/**
	 * Deletes mCurrentAddress, which the row's delete button set just before the confirm dialog.
	 * If it is null, the request is sent with a null id. The reply comes back as
	 * TYPE_USER_ADDRESS_REMOVE.
	 */
	private void delAddress() {
		String id = null;
		if (mCurrentAddress != null) {
			id = mCurrentAddress.address_book_id;
		}
		
		AddressDeleteRequest request = new AddressDeleteRequest(this);
		request.get(id);
		showProgressBar();
	}
	
	private Handler mHandler = null;
	private void initHandler() {
		// A Handler built with no arguments is bound to the looper of the thread that creates it,
		// here the onCreate thread, so response handling runs on that thread.
		mHandler = new Handler() {
			public void handleMessage(Message msg) {
				hideProgressBar();
				// msg.what holds the RequestType ordinal put there by onSuccess; values()[ordinal]
				// turns it back into the enum. Changing the enum order between the two calls would
				// break this mapping.
				switch (RequestType.values()[msg.what]) {
				case TYPE_USER_BILL_ADDRESSES_GET:
				case TYPE_USER_BILL_FORMAT_ADDRESSES_GET:
				    updateBillAddress(msg.obj);
				    break;
				case TYPE_USER_SHIP_ADDRESSES_GET:
				case TYPE_USER_SHIP_FORMAT_ADDRESSES_GET:
				    updateShipAddress(msg.obj);
				    break;
				case TYPE_USER_ADDRESS_REMOVE:
					if (mShipAddressAdapter != null) {
						// removeItem moves mCurrentAddress to the first remaining address. So the
						// next line selects that address, for example deleting B from [A, B, C]
						// leaves mSelectedId at A's id. If the list is now empty, mCurrentAddress
						// is still the deleted item.
						mShipAddressAdapter.removeItem(mCurrentAddress);
						if(bIsFromPlaceOrder && mCurrentAddress!=null) {
							mSelectedId = mCurrentAddress.address_book_id;
						}
						
						// When one address is left, the screen leaves edit mode: the billing
						// detail arrow comes back, the title edit icon is hidden and the add
						// button is re-wired.
						if(mShipAddressAdapter.getCount()==1) {
					    	mIsEditStatus = false;
					    	mImageViewBillingDetail.setVisibility(View.VISIBLE);
					        mImageViewEdit.setVisibility(View.GONE);
					    	mTextViewAddAddress.setTextColor(getResources().getColor(R.color.address_book_activity_billing_add));
					    	mBtnAddAddress.setOnClickListener(MyAddressBookActivity.this);
						}
						
						mShipAddressAdapter.notifyDataSetChanged();
					}
					break;
				}
				
				super.handleMessage(msg);
			}
			
		};
	}

	LoadingInfoView mLoadingInfoView;
	LinearLayout mBtnAddAddress;
	
	/**
	 * Holds the ship addresses and also serves as the list's item click listener. Row buttons
	 * write mCurrentAddress before starting a delete or edit, so the later reply knows which
	 * address it concerns.
	 */
	class AddressAdapter extends BaseAdapter implements AdapterView.OnItemClickListener{
		private ArrayList<Address> mArrayListAddress = new ArrayList<Address>();

		private Context mContext;
		
	    AddressAdapter(Context context) {
	        mContext = context;
	    }
	    
	    /**
	     * Removes by equals, so the item must be one of the stored objects or be equal to one.
	     * With items left, mCurrentAddress is reset to index 0; with none left, it is not touched.
	     */
	    public void removeItem(Address item) {
	        if (mArrayListAddress != null && mArrayListAddress.size()>0) {
	           
	        	mArrayListAddress.remove(item);
	           
	           
	           if (mArrayListAddress.size()>0) {
	               mCurrentAddress =  mArrayListAddress.get(0);
	           }
	        }
	    }
	   
	    public int getCount() {
	    	return mArrayListAddress==null? 0 : mArrayListAddress.size();
	    }

		public Object getItem(int position) {
	        return mArrayListAddress==null? null : mArrayListAddress.get(position);
	    }

	    public long getItemId(int position) {
	        return position;
	    }
	    
	    /**
	     * Reuses the row's AddressHolder through setTag/getTag. Click listeners are bound again on
	     * every call because a recycled row may now show a different position.
	     */
	    public View getView(final int position, View convertView, ViewGroup parent) {
	    	final AddressHolder addressHoder;
	    	
	    	if (convertView == null) {
	    		convertView = LayoutInflater.from(mContext).inflate(R.layout.my_address_book_item, null);
	    		addressHoder = new AddressHolder();
	            addressHoder.mTextViewName = (TextView)convertView.findViewById(R.id.user_name);
	            addressHoder.mAddressTv = (TextView)convertView.findViewById(R.id.address_tv_complete);  // address 1 (state, city, address 2, address 1)
	            addressHoder.mTextViewAddress1 = (TextView)convertView.findViewById(R.id.tv_address_street_one);
	            addressHoder.mTextViewAddress2 = (TextView)convertView.findViewById(R.id.tv_address_street_two);
	            addressHoder.mTextViewZone = (TextView)convertView.findViewById(R.id.address_tv);
	            addressHoder.mTextViewPhone = (TextView)convertView.findViewById(R.id.phone_number_tv);
	            addressHoder.mTextViewCountry = (TextView)convertView.findViewById(R.id.tv_country);
	            addressHoder.mImageViewDetail = (ImageView)convertView.findViewById(R.id.address_detail);
	            addressHoder.mImageViewSelected = (ImageView)convertView.findViewById(R.id.selected);
	            addressHoder.mBnDel = (Button)convertView.findViewById(R.id.ad_delete_btn);
	            convertView.setTag(addressHoder);
	    	}else {
	    		addressHoder = (AddressHolder)convertView.getTag();
	    	}
	        
	    	final Address item = mArrayListAddress.get(position);
	        // A null entry gets a null row view instead of a filled one.
	        if (item == null) {
	        	convertView = null;
	        	return convertView;
	        }
	        
	        addressHoder.mAddressTv.setText(getAddressText(item));
	        addressHoder.mTextViewName.setText(getName(item));
	        
	        addressHoder.mTextViewAddress1.setText(item.address);
	        
	       if(!TextUtils.isEmpty(item.address_extra)){
        	addressHoder.mTextViewAddress2.setVisibility(View.VISIBLE);
        	addressHoder.mTextViewAddress2.setText(item.address_extra);
            }else{
            addressHoder.mTextViewAddress2.setVisibility(View.GONE);
	     }
	        
	        addressHoder.mTextViewPhone.setText(getPhone(item));
	        addressHoder.mTextViewZone.setText(getZone(item));
	        addressHoder.mTextViewCountry.setText(getCountry(item));
            if(mIsEditStatus){
            	addressHoder.mBnDel.setVisibility(View.VISIBLE);
            	addressHoder.mImageViewDetail.setVisibility(View.INVISIBLE);
            	addressHoder.mBnDel.setOnClickListener(new View.OnClickListener() {
                    
                    public void onClick(View v) {
                        // Records which row is being deleted before the dialog opens; delAddress
                        // and the remove handler both read this field.
                        mCurrentAddress = mArrayListAddress.get(position);
                        AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
                        builder.setDialogMessage(mContext.getString(R.string.dialog_address_book_remove_shipping_address));
                        builder.setPositiveBut(mContext.getString(R.string.yes), new View.OnClickListener() {
                            public void onClick(View v) {
                                delAddress();
                            }
                        });
                        builder.setNegativeBut(mContext.getString(R.string.no), null);
                        builder.create().show();
                    }
                });
            	
            	if(bIsFromPlaceOrder) {
            		addressHoder.mImageViewSelected.setVisibility(View.GONE);
            	}
            }else {
            	if(bIsFromPlaceOrder) {
            		addressHoder.mImageViewSelected.setVisibility(View.VISIBLE);
            		// Compares the row's id against mSelectedId to choose the checked or unchecked
            		// radio image. For example, a row id of "12" with mSelectedId "12" gets
            		// ic_rb_press.
            		if(item.address_book_id.equals(mSelectedId)) {
            			addressHoder.mImageViewSelected.setImageResource(R.drawable.ic_rb_press);
            		}else {
            			addressHoder.mImageViewSelected.setImageResource(R.drawable.ic_rb_normal);
            		}
            	}
            	
                addressHoder.mImageViewDetail.setVisibility(View.VISIBLE);
                addressHoder.mImageViewDetail.setOnClickListener(new View.OnClickListener() {
                    
                    public void onClick(View v) {
                        mCurrentAddress = (Address)getItem(position);
                        
                        Intent intent = new Intent(MyAddressBookActivity.this, AddressActivity.class);
                        int count = getCount();
                        // With exactly one address the edit screen is told to show its delete
                        // button; otherwise the extra is left out.
                        if (count==1) {
                            intent.putExtra("is_show_delete_btn", true);
                        }
                        intent.putExtra("type", "TYPE_USER_CENTER");
                        intent.putExtra("EDIT_TYPE", "EDIT_TYPE_EDIT");
                        intent.putExtra("AddressType", "ship");
                        intent.putExtra("EditAddress", mArrayListAddress.get(position));
                        // Request code 2 marks an edit; onActivityResult uses it to tell a delete
                        // reply apart from an ordinary save.
                        startActivityForResult(intent, 2);
                        overridePendingTransition(R.anim.hold, R.anim.translate_to_top_out);
                        LoggerFactory.GAEventTrack(MyAddressBookActivity.this, "UI", "/myaccount/addressbook/editaddress", "Me页面下的Address Book编辑页面", null);
                    }
                }); 
                addressHoder.mBnDel.setVisibility(View.GONE);
            }
            
	        return convertView;
	    }
	    
	    /**
	     * Clears the list before adding, so each response replaces the rows instead of appending.
	     * The object must be an ArrayList of Address or the cast fails.
	     */
	    public void AddData(Object o){
	    	mArrayListAddress.clear();
	    	mArrayListAddress.addAll((ArrayList<Address>)o);
	    	notifyDataSetChanged();
	    }
	    
	    /**
	     * picks the tapped address when choosing one for an order
	     */
		public void onItemClick(AdapterView<?> parent, View view, int pos,
				long id) {
			// Acts only in order-selection mode outside edit mode. The bounds check ignores taps
			// on positions outside the list, such as a header row.
			if(bIsFromPlaceOrder && !mIsEditStatus){
				if(pos>=0 && pos<=mArrayListAddress.size()-1) {
					mCurrentAddress = mArrayListAddress.get(pos);
					mSelectedId = mCurrentAddress.address_book_id;
					finshSelf();
				}
			}
		}
	}
	
	static class AddressHolder {
        TextView mTextViewName;
        TextView mAddressTv;
        TextView mTextViewAddress1;
        TextView mTextViewAddress2;
        TextView mTextViewZone;
        TextView mTextViewPhone;
        TextView mTextViewCountry;
        ImageView mImageViewDetail;
        ImageView mImageViewSelected;
        Button mBnDel;
    }
	
	/**
	 * Uses only firstname; an empty firstname gives "".
	 */
	private String getName(Address item) {
        String strName = "";
        if (!TextUtils.isEmpty(item.firstname)) {
            strName+=item.firstname;
        }

        return strName;
	}

	/**
	 * Joins state, city, second line and street with no separator, for example state "CA", city
	 * "Irvine", address "1 Main" gives "CAIrvine1 Main". trim only removes outer whitespace.
	 */
	private String getAddressText(Address item) {
	    String addtressString = "";
	    
	    if (!TextUtils.isEmpty(item.state)) {
	        addtressString += item.state;
	    }
	    
	    if (!TextUtils.isEmpty(item.city)) {
	        addtressString += item.city;
	    }
	    
	    if (!TextUtils.isEmpty(item.address_extra)) {
	        addtressString += item.address_extra;
	    }
	    
	    if (!TextUtils.isEmpty(item.address)) {
	        addtressString += item.address;
	    }

	    return addtressString.trim();
	}
	
	/**
	 * get city, zone and postcode detail
	 */
	private String getZone(Address item) {
		// A comma goes before each later part even if city is empty. For example city "Austin",
		// zone null, state "TX", postcode "78701" gives "Austin,TX,78701", while no city and state
		// "TX" gives ",TX".
		String strDetail = "";
		if (!TextUtils.isEmpty(item.city)) {
			strDetail+=item.city;
		}
		
		// A zone with a name wins over the free-text state; state is used only as the fallback.
		if (item.zone!=null && !TextUtils.isEmpty(item.zone.zone_name)) {
		    strDetail+=",";
			strDetail+=item.zone.zone_name;
		}else if (!TextUtils.isEmpty(item.state)) {
		    strDetail+=",";
			strDetail+=item.state;
		}
		
		if (!TextUtils.isEmpty(item.postcode)) {
		    strDetail+=",";
			strDetail+=item.postcode;
		}
		return strDetail;
	}
	
	/**
	 * get country detail
	 */
	private String getCountry(Address item) {
		String strDetail = "";
		if (item.country!=null && !TextUtils.isEmpty(item.country.country_name)) {
			strDetail+=item.country.country_name;
		}
		
		// The tax part is added only when tax_code_type is set, for example country "Brazil", type
		// "CPF" and code "123" give "Brazil#CPF:123".
		if(!TextUtils.isEmpty(item.tax_code_type)) {
			strDetail +="#";
			strDetail += item.tax_code_type;
			strDetail += ":";
			strDetail += item.tax_code;
		}

		return strDetail;
	}

	/**
	 * get phone detail
	 */
	private String getPhone(Address item) {
		String strDetail = "";
		if (!TextUtils.isEmpty(item.phone_number)) {
			strDetail+=item.phone_number;
		}
		return strDetail;
	}
	
	@Override
    public void onSuccess(RequestType requestType, Object object) {
        // A success resets the shared retry counter. The result is then sent to mHandler, with the
        // request type encoded as its ordinal so the UI update runs on the handler's thread.
        mRetryCount = 0;
        Message msgObj = mHandler.obtainMessage(requestType.ordinal(), object);
        mHandler.sendMessage(msgObj);
    }

    @Override
    public void onFailure(RequestType requestType, Object object) {
		// check network error
		if (AppUtil.matchNetworkErrMsg((String) object) || mRetryCount >= 3) {
			mRetryCount = 0;
	        mLoadingInfoView.showError(true);
		} else {
			mRetryCount++;
			// Only ship-list failures are re-requested; a bill failure only increments the
			// counter.
			switch (requestType) {
			case TYPE_USER_BILL_ADDRESSES_GET:
				break;
			case TYPE_USER_SHIP_ADDRESSES_GET:
				loadShipAddress(false);
				break;
			}
		}
    }

    @Override
    public void onClick(View v) {
        switch(v.getId()){
		case R.id.btn_title_left:
			finshSelf();
			break;
       // Request code 1 marks a new address, and onActivityResult reloads the whole list when it
       // succeeds.
       case R.id.tv_add_new_shipping_address:
        	Intent shipIntent = new Intent(MyAddressBookActivity.this, AddressActivity.class);
        	    shipIntent.putExtra("is_show_delete_btn", true);
	            shipIntent.putExtra("type", "TYPE_USER_CENTER");
	            shipIntent.putExtra("EDIT_TYPE", "EDIT_TYPE_NEW");
	            shipIntent.putExtra("AddressType", "ship");
            	startActivityForResult(shipIntent, 1);
	            overridePendingTransition(R.anim.hold, R.anim.translate_to_top_out);
	            break;
	    case R.id.billing_detail:
	    	// The billing edit screen opens only after a bill response has set
	    	// mCurrentBillingAddress; before that, the tap does nothing.
	    	if (mCurrentBillingAddress != null) {
	    	    Intent billIntent = new Intent(MyAddressBookActivity.this, AddressActivity.class);
	    	    billIntent.putExtra("type", "TYPE_USER_CENTER");
	    	    billIntent.putExtra("EDIT_TYPE", "EDIT_TYPE_EDIT");
	    	    billIntent.putExtra("AddressType", "bill");
	    	    billIntent.putExtra("EditAddress", mCurrentBillingAddress);
	            startActivityForResult(billIntent, 2);
                overridePendingTransition(R.anim.hold, R.anim.translate_to_top_out);
	    	}
            break;
        }
    }
    
    private ImageView mImageViewEdit;
    private TextView mAddNewAddressTv;
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Results other than RESULT_OK, such as a cancelled edit, leave the list untouched.
        if (resultCode == RESULT_OK) {
            if (1 == requestCode) {
                loadData(false);
            } else if (2 == requestCode) {
                if (null != data) {
                    String str_return_type = data.getStringExtra("return_type");
                    // A delete reported by the edit screen is applied locally to mCurrentAddress,
                    // which is the row whose detail was opened, and the method returns before any
                    // reload. Any other OK result from code 2 reloads.
                    if ("TYPE_DELETE".equals(str_return_type) && mShipAddressAdapter != null) {
                        mShipAddressAdapter.removeItem(mCurrentAddress);
						if(bIsFromPlaceOrder && mCurrentAddress!=null) {
							mSelectedId = mCurrentAddress.address_book_id;
						}
						
						mShipAddressAdapter.notifyDataSetChanged();
                        return;
                    }
                }

                loadData(false);
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }
    
	@Override
	public void onRefresh() {
	    loadData(false);
	}
	
	/**
	 * Only order-selection mode sets a result, RESULT_OK with the selected id; otherwise the
	 * caller gets whatever result was already set.
	 */
	private void finshSelf() {
		if(bIsFromPlaceOrder) {
			Intent intent = new Intent();
			intent.putExtra("SELECTED_SHIPPING_ADDRESS_ID", mSelectedId);
			setResult(RESULT_OK, intent);
		}
		
		finish();
    	overridePendingTransition(R.anim.translate_to_bottom_in, R.anim.translate_to_bottom_out);
	}
    
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// A repeat count of 0 handles only the first event of a held back key. The method returns
		// false for every key, including back.
		if (keyCode==KeyEvent.KEYCODE_BACK && event.getRepeatCount()==0) {
			finshSelf();
		}
		return false;
	}
}
