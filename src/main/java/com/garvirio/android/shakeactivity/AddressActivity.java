/*
 * Shows a form for adding or editing an address, checks what was typed, and sends it through one
 * of several requests chosen by where the screen was opened from. Intent extras in onCreate decide
 * between add and edit mode and pick the origin type; initViews then fills the fields from a
 * passed-in Address. The country, zone and tax-code-type pickers are bottom dialogs that write
 * into shared state (mCountryId, mZoneId, mPopDialog) and switch which rows are visible.
 * saveOrUpdateAddress validates the fields and fires a request, and the replies arrive in
 * onSuccess or onFailure keyed by RequestType, which mostly end the activity with a result.
 */
package com.garvirio.android.shakeactivity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.garvirio.android.R;
import com.garvirio.android.activity.AlertDialog;
import com.garvirio.android.log.ILogger;
import com.garvirio.android.log.LoggerFactory;
import com.garvirio.android.model.Address;
import com.garvirio.android.model.AddressFormat;
import com.garvirio.android.model.CheckOut.CreditcardBillingDetail;
import com.garvirio.android.model.Country;
import com.garvirio.android.model.Zone;
import com.garvirio.android.request.RequestType;
import com.garvirio.android.request.RequestUtil;
import com.garvirio.android.request.checkout.CheckoutAddressAddRequest;
import com.garvirio.android.request.checkout.CybersourceAddressUpdateRequest;
import com.garvirio.android.request.user.AddressAddRequest;
import com.garvirio.android.request.user.AddressDeleteRequest;
import com.garvirio.android.request.user.AddressRequest;
import com.garvirio.android.request.user.AddressUpdateRequest;
import com.garvirio.android.util.AppConfigUtil;
import com.garvirio.android.widget.IOSBottomPopDialog;
import com.garvirio.android.widget.LoadingInfoView;
import com.garvirio.android.widget.TopPopMsgWindow;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.regex.Pattern;

import org.json.JSONObject;

/**
 * mResources and mInflater are not declared here and come from the superclass. The activity is its
 * own click listener for every tappable view, and the refresh listener of the loading view.
 */
public class AddressActivity extends TranslateAnimationActivity implements View.OnClickListener,
        LoadingInfoView.RefreshListener {
    private static final ILogger logger = LoggerFactory.getLogger("AddressActivity");
    /**
     * Only set when opened with type_cybersource in edit mode; it is the id of the address to load
     * in onCreate and is passed again to the update request on save.
     */
    private String billing_address_id;
    private EditText mState;
    private View mStateRl;
    private EditText mTaxCode;
    private View mTaxCodeRl;
    private EditText mTaxCodeType;
    private View mTaxCodeTypeRl;

    private EditText mZone;
    private View mZoneRl;

    /**
     * Read for every mode; the checkout add request sends "0" when it is empty, and onSuccess
     * parses it as an int for the result intent.
     */
    private String unique_preorder_id;

    /**
     * Set from the is_show_delete_btn extra; a true value hides the delete row and a false or
     * missing value makes it clickable.
     */
    private boolean mIsHideDeleteBtn = false;
    /**
     * Sent as address_type on save; set to "ship" when the new-address extra or the edited address
     * leaves it empty.
     */
    private String mAddressType = "";

    /**
     * Origin of the screen: TYPE_USER_CENTER, TYPE_CHECKOUT or type_cybersource (compared ignoring
     * case), which selects both how the edited address arrives and which request saves it.
     */
    private String mOrighType = "";
    /**
     * Only "EDIT_TYPE_NEW" means add mode; any other value, including a missing extra, means edit
     * mode.
     */
    private String mEditType = "";

    private TextView mTitle = null;

    private EditText mFirstName = null;
    private EditText mLastName = null;
    private EditText mAddress = null;
    private EditText mAddressCity = null;
    private EditText mAddressCounty = null;
    private EditText mAddressExtra = null;
    private EditText mCountry = null;

    /**
     * The one picker dialog currently on screen; item clicks dismiss it and set it back to null.
     */
    private Dialog mPopDialog = null;
    private EditText mZip = null;
    private EditText mPhone = null;
    /**
     * Always holds the area code with a leading "+" that saveOrUpdateAddress strips with
     * substring(1).
     */
    private TextView mMCC = null;

    /**
     * Filled from the EditAddress extra for the user-center origin, or later by refreshAddressData
     * when the loaded address arrives; the delete action and address_book_id depend on it being
     * non-null.
     */
    private Address mPassInAddress;
    /**
     * Only set for the type_cybersource origin; its presence triggers loading the full address in
     * onCreate.
     */
    private AddressFormat mPassInAddressFormat;
    private View mTitleLayout = null;
    private boolean mIsEditMode = false;
    /**
     * Starts empty and is replaced by the country list reply in onSuccess; the country dialog
     * lists whatever it holds when opened.
     */
    private ArrayList<Country> mCountryList = new ArrayList<Country>();

    /**
     * Null in add mode until a country is picked; gates the zone list, the tax-code rows and the
     * phone code, and falls back to "44" at save time.
     */
    private String mCountryId;
    /**
     * Empty until a zone is picked or an edited address has a zone; the checkout path turns empty
     * into "0" before sending.
     */
    private String mZoneId = "";
    private LoadingInfoView mLoadingInfoView = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.address_edit);
        findViewById(R.id.btn_back).setOnClickListener(this);
        findViewById(R.id.btn_right).setVisibility(View.GONE);
        TextView tv = (TextView) findViewById(R.id.title_text_right);
        tv.setVisibility(View.VISIBLE);
        tv.setText(getResources().getString(R.string.save));
        tv.setOnClickListener(this);

        Intent intent = getIntent();
        // Note the inverted meaning: this extra feeds the hide flag.
        mIsHideDeleteBtn = intent.getBooleanExtra("is_show_delete_btn", false);
        mOrighType = intent.getStringExtra("type");
        mEditType = intent.getStringExtra("EDIT_TYPE");

        unique_preorder_id = intent.getStringExtra("unique_preorder_id");

        // Add mode keeps the requested AddressType; every other case is edit mode even if no
        // address object comes with the intent.
        if ("EDIT_TYPE_NEW".equalsIgnoreCase(mEditType)) {
            mAddressType = intent.getStringExtra("AddressType");
            if (TextUtils.isEmpty(mAddressType)) {
                mAddressType = "ship";
            }
        }
        else {
            // Edit mode is set before the extras are checked, so a missing EditAddress still shows
            // the edit title with empty fields.
            mIsEditMode = true;
            if ("TYPE_USER_CENTER".equalsIgnoreCase(mOrighType)) {
                Serializable obj = intent.getSerializableExtra("EditAddress");
                if (obj != null) {
                    mPassInAddress = (Address) obj;
                    mAddressType = mPassInAddress.address_type;
                }
            }
            else if ("type_cybersource".equalsIgnoreCase(mOrighType)) {
                Serializable obj = intent.getSerializableExtra("EditAddress");
                if (obj != null) {
                    mPassInAddressFormat = (AddressFormat) obj;
                    mAddressType = mPassInAddressFormat.address_type;

                    unique_preorder_id = intent.getStringExtra("unique_preorder_id");

                    billing_address_id = intent.getStringExtra("billing_address_id");

                }
            }
        }

        mTitleLayout = findViewById(R.id.title_layout);
        mTitle = (TextView) findViewById(R.id.text);
        mLoadingInfoView = (LoadingInfoView) findViewById(R.id.loadinginfoview);
        mLoadingInfoView.setRefreshListener(this);
        initViews();

        // On the IME "next" action focus jumps to the last-name field; returning false lets the
        // default action handling run as well.
        mFirstName.setOnEditorActionListener(new TextView.OnEditorActionListener() {

            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_NEXT) {
                    mLastName.setFocusable(true);
                    mLastName.setFocusableInTouchMode(true);
                    mLastName.requestFocus();
                }
                return false;
            }

        });
        // Both lists are fetched on every open; the country reply is stored in mCountryList by
        // onSuccess.
        RequestUtil.getCountryList(this);
        RequestUtil.getPhoneCodesList(null);

        // The loading view stays visible until the first onSuccess or onFailure hides it,
        // whichever request answers first.
        initLoadingInfoView();

        // A cybersource edit only gets the address format in the intent, so the full address is
        // fetched by id and shown through refreshAddressData.
        if (mIsEditMode && mPassInAddressFormat != null
                && !"TYPE_USER_CENTER".equalsIgnoreCase(mOrighType)) {
            loadShipAddress(billing_address_id);
        }

    }

    /**
     * Runs once from onCreate and again when a fetched address arrives; findViewById returns the
     * same views, so listeners set in onCreate stay attached while the fields are refilled from
     * mPassInAddress.
     */
    private void initViews() {

        mFirstName = (EditText) findViewById(R.id.edit_firstname);
        mFirstName.setHorizontallyScrolling(true);
        mLastName = (EditText) findViewById(R.id.edit_lastname);
        mAddress = (EditText) findViewById(R.id.edit_address);
        mAddressCity = (EditText) findViewById(R.id.edit_city);
        mAddressCounty = (EditText) findViewById(R.id.edit_country);
        mAddressExtra = (EditText) findViewById(R.id.edit_address_extra);
        mCountry = (EditText) findViewById(R.id.tv_contry_item);
        mCountry.setOnClickListener(this);
        mZip = (EditText) findViewById(R.id.edit_zip);
        mPhone = (EditText) findViewById(R.id.edit_phone);
        mMCC = (TextView) findViewById(R.id.tv_mcc_item);

        mZoneRl = findViewById(R.id.rl_address_zones_layout_item);
        mZone = (EditText) findViewById(R.id.tv_zone_item);
        findViewById(R.id.tv_zone_item).setOnClickListener(this);

        mStateRl = findViewById(R.id.rl_address_state_layout_item);
        mState = (EditText) findViewById(R.id.edit_state);

        mTaxCodeTypeRl = findViewById(R.id.rl_tax_code_type_layout_item);
        mTaxCodeType = (EditText) findViewById(R.id.tv_tax_code_type_item);
        mTaxCodeType.setOnClickListener(this);

        mTaxCodeRl = findViewById(R.id.rl_tax_code_layout_item);
        mTaxCode = (EditText) findViewById(R.id.edit_tax_code);

        // In add mode neither zone nor state row shows until a country is picked in the country
        // dialog.
        if (!mIsEditMode) {
            mZoneRl.setVisibility(View.GONE);
            mStateRl.setVisibility(View.GONE);
        }
        else {
            if (mPassInAddress != null) {
                mFirstName.setText(mPassInAddress.firstname);
                mLastName.setText(mPassInAddress.lastname);
                // Fields pair with keys the same way saveOrUpdateAddress sends them back: mAddress
                // carries state, mAddressCounty carries address_extra and mAddressExtra carries
                // address.
                mAddress.setText(mPassInAddress.state);
                mAddressCity.setText(mPassInAddress.city);
                mAddressCounty.setText(mPassInAddress.address_extra);
                mAddressExtra.setText(mPassInAddress.address);
                // A named zone shows the zone picker and keeps its id; otherwise the free-text
                // state row is shown instead.
                if (mPassInAddress.zone != null
                        && !TextUtils.isEmpty(mPassInAddress.zone.zone_name)) {
                    mZoneRl.setVisibility(View.VISIBLE);
                    mStateRl.setVisibility(View.GONE);
                    mZone.setText(mPassInAddress.zone.zone_name);
                    mZoneId = mPassInAddress.zone.zone_id;
                }
                else {
                    mZoneRl.setVisibility(View.GONE);
                    mStateRl.setVisibility(View.VISIBLE);
                }

                // mState is filled but its text is not read on save; the state value sent comes
                // from mAddress.
                mState.setText(mPassInAddress.state);

                mTaxCodeType.setText(mPassInAddress.tax_code_type);
                mTaxCode.setText(mPassInAddress.tax_code);

                mZip.setText(mPassInAddress.postcode);
                // Builds the "+code" form that save relies on stripping one character from.
                mMCC.setText("+" + mPassInAddress.phone_area_code);
                mCountryId = mPassInAddress.country_id;
                if (!TextUtils.isEmpty(mPassInAddress.phone_number)) {
                    mPhone.setText(mPassInAddress.phone_number);
                }

                // Tax code fields only apply to country id 30
                if ("30".equalsIgnoreCase(mCountryId)) {
                    mTaxCodeTypeRl.setVisibility(View.VISIBLE);
                    mTaxCodeRl.setVisibility(View.VISIBLE);
                }
                else {
                    mTaxCodeTypeRl.setVisibility(View.GONE);
                    mTaxCodeRl.setVisibility(View.GONE);
                }
            }
        }

        // Both this and setUiText run on every initViews call, so a refill also reapplies the
        // delete row and labels.
        initAddressDeleteBtn();

        setUiText();
    }

    /**
     * With the row hidden no click listener is set, so deleteAddress cannot be reached from it.
     */
    private void initAddressDeleteBtn() {
        if (!mIsHideDeleteBtn) {
            LinearLayout addressDeleteLayout = (LinearLayout) findViewById(R.id.ll_address_manager_address_delete);
            addressDeleteLayout.setOnClickListener(this);
        }
        else {
            findViewById(R.id.ll_address_manager_address_delete).setVisibility(View.GONE);
        }
    }

    /**
     * Title reflects mIsEditMode; the labels are set from string resources rather than the layout.
     */
    private void setUiText() {
        mTitle.setText(mResources.getString(mIsEditMode ? R.string.edit_address
                : R.string.address_add_new_address));

        ((TextView) findViewById(R.id.tv_address_manager_address_delete_text))
                .setText(mResources.getString(R.string.address_edit_delete_address));
        ((TextView) findViewById(R.id.tv_address_first_name_text))
        .setText(mResources.getString(R.string.first_name));
        ((TextView) findViewById(R.id.tv_address_last_name_text))
                .setText(mResources.getString(R.string.address_edit_last_plus_first_name));
        ((TextView) findViewById(R.id.tv_address_text))
                .setText(mResources.getString(R.string.address));
        ((TextView) findViewById(R.id.tv_city_text))
                .setText(mResources.getString(R.string.city));
        ((TextView) findViewById(R.id.tv_country_text))
                .setText(mResources.getString(R.string.contry));

        ((TextView) findViewById(R.id.tv_tax_code_type_text))
                .setText(mResources.getString(R.string.tax_code_type));

        ((TextView) findViewById(R.id.tv_tax_code_text))
                .setText(mResources.getString(R.string.tax_code));

        ((TextView) findViewById(R.id.tv_address_extra_text))
                .setText(mResources.getString(R.string.phone_number));
        ((TextView) findViewById(R.id.tv_street_text))
                .setText(mResources.getString(R.string.address_numinfo_name));

        ((TextView) findViewById(R.id.tv_zone_text))
                .setText(mResources.getString(R.string.zone_code));

        ((TextView) findViewById(R.id.tv_state_text))
                .setText(mResources.getString(R.string.state_code));
    }

    /**
     * Prefixes the pls_input string to the given field name before showing it.
     */
    private void popupMsg(String tip) {
        popupFullMsg(mResources.getString(R.string.pls_input) + tip);
    }

    /**
     * Shows the message in a pop window anchored to the title bar.
     */
    private void popupFullMsg(String msg) {
        (new TopPopMsgWindow(this)).showPopMsg(msg, mTitleLayout);
    }

    /**
     * Shows the loading view and a progress bar; the answer comes back as TYPE_USER_ADDRESS_GET in
     * onSuccess.
     */
    private void loadShipAddress(String addressId) {
        if (mLoadingInfoView != null) {
            mLoadingInfoView.setVisibility(View.VISIBLE);
            mLoadingInfoView.showLoading();
        }

        AddressRequest request = new AddressRequest(this);
        request.get(addressId);
        showProgressBar();
    }

    /**
     * Checks fields in a fixed order and stops at the first failure with a pop message, so only
     * one problem is reported per tap; only when all pass is a request sent and the progress bar
     * shown.
     */
    private void saveOrUpdateAddress() {
        String msg = mFirstName.getText().toString();
        if (TextUtils.isEmpty(msg.trim())) {
            popupMsg(mResources.getString(R.string.firstname));
            return;
        }
        // The length uses the untrimmed text, so "Al" passes, "A" fails, and surrounding spaces
        // count toward the 2 to 32 range.
        if (msg.length() < 2
                || msg.length() > 32) {
            popupFullMsg(mResources.getString(R.string.firstname_toupper));
            return;
        }
        // mAddress, city and county are each trimmed, required, and limited to 32 characters.
        msg = mAddress.getText().toString().trim();
        if (TextUtils.isEmpty(msg)) {
            popupFullMsg(mResources.getString(R.string.address_full_required));
            return;
        }
        if (msg.length() > 32) {
            popupFullMsg(mResources.getString(R.string.address_toupper));
            return;
        }

        msg = mAddressCity.getText().toString().trim();
        if (TextUtils.isEmpty(msg)) {
            popupFullMsg(mResources.getString(R.string.address_full_required));
            return;
        }
        if (msg.length() > 32) {
            popupFullMsg(mResources.getString(R.string.address_toupper));
            return;
        }

        msg = mAddressCounty.getText().toString().trim();
        if (TextUtils.isEmpty(msg)) {
            popupFullMsg(mResources.getString(R.string.address_full_required));
            return;
        }
        if (msg.length() > 32) {
            popupFullMsg(mResources.getString(R.string.address_toupper));
            return;
        }

        // Province, city and county together must not exceed 64 characters
        if ((mAddress.getText().toString().trim() + mAddressCity.getText().toString().trim()
                + mAddressCounty.getText().toString().trim()).length() > 64) {
            // For example 30 + 30 + 5 trimmed characters gives 65 and fails here, although each
            // part passes its own 32 limit.
            popupFullMsg(mResources.getString(R.string.address_toupper));
            return;
        }

        // Length is checked on the untrimmed text but sent trimmed, so "ab" plus three spaces
        // passes the 5-character minimum and is sent as "ab".
        msg = mAddressExtra.getText().toString();
        if (TextUtils.isEmpty(msg)) {
            popupFullMsg(mResources.getString(R.string.address_full_required));
            return;
        }
        if (msg.length() > 64) {
            popupFullMsg(mResources.getString(R.string.address_toupper));
            return;
        }
        if (msg.length() < 5) {
            popupFullMsg(mResources.getString(R.string.address_tolower));
            return;
        }

        msg = mZip.getText().toString();
        if (TextUtils.isEmpty(msg)) {
            popupMsg(mResources.getString(R.string.postcode_dian));
            return;
        }
        // isNumeric only accepts digits, so "12345" passes, "123" fails on length and "12-345"
        // fails on characters.
        if (msg.length() < 4 || msg.length() > 10
                || !isNumeric(msg)) {
            popupFullMsg(mResources.getString(R.string.input_right_zip_code));
            return;
        }

        // The area code is the one shown before the phone number: the edited address's, the
        // chosen country's, or "+86" on a new form. With "86" (2 characters), the phone number
        // may be 7 to 13 characters.
        String areaCode = mMCC.getText().toString().substring(1);
        int areaCodeLen = areaCode.length();
        msg = mPhone.getText().toString();
        if (TextUtils.isEmpty(msg)) {
            popupMsg(mResources.getString(R.string.phone_number));
            return;
        }
        // The limit is on phone plus area code, so a three-character area code allows a phone
        // number of 7 to 12 characters.
        if (msg.length() < 7
                || (msg.length() + areaCodeLen) > 15) {
            popupFullMsg(mResources.getString(R.string.input_right_phone));
            return;
        }

        // Country id 44 is sent when neither the edited address nor the country dialog gave one.
        if (TextUtils.isEmpty(mCountryId)) {
            mCountryId = "44";
        }
        // Same fallback as add mode in onCreate, for edits whose address had no type.
        if (TextUtils.isEmpty(mAddressType)) {
            mAddressType = "ship";
        }
        // Checkout and cybersource send the address as a JSON string built from this map; the
        // user-center origin passes the same values as separate arguments.
        if ("TYPE_CHECKOUT".equalsIgnoreCase(mOrighType)
                || "type_cybersource".equalsIgnoreCase(mOrighType)) {

            HashMap<String, String> addrmap = new HashMap<String, String>();
            // address_book_id is only included when editing a known address, which tells the
            // server to update rather than add.
            if (mIsEditMode && mPassInAddress != null) {
                addrmap.put("address_book_id", mPassInAddress.address_book_id);
            }

            addrmap.put("address_type", mAddressType);
            addrmap.put("firstname", mFirstName.getText().toString());
            // Last name is always sent empty; the last-name field is not read on save.
            addrmap.put("lastname", "");
            addrmap.put("address", mAddressExtra.getText().toString().trim());
            addrmap.put("address_extra", mAddressCounty.getText().toString().trim());
            addrmap.put("city", mAddressCity.getText().toString().trim());
            addrmap.put("country_id", mCountryId);
            // This writes "0" back into mZoneId, so it stays "0" for later saves too.
            if (TextUtils.isEmpty(mZoneId)) {
                mZoneId = "0";
            }

            addrmap.put("zone_id", mZoneId);
            addrmap.put("state", mAddress.getText().toString().trim());
            addrmap.put("tax_code_type", "");
            addrmap.put("tax_code", "");

            addrmap.put("postcode", mZip.getText().toString());
            addrmap.put("phone_area_code", areaCode);
            addrmap.put("phone_number", mPhone.getText().toString());

            JSONObject jo = new JSONObject(addrmap);
            // The checkout add uses "0" as the preorder id when none was passed, and also sends
            // the ship-insurance flag held by PlaceOrderActivity.
            if ("TYPE_CHECKOUT".equalsIgnoreCase(mOrighType)) {
                String uniqueid = "0";
                if (!TextUtils.isEmpty(unique_preorder_id)) {
                    uniqueid = unique_preorder_id;
                }
                CheckoutAddressAddRequest request = new CheckoutAddressAddRequest(this);
                request.get(uniqueid, jo.toString(), PlaceOrderActivity.mShipInsuranceChecked);
            }
            else if ("type_cybersource".equalsIgnoreCase(mOrighType) && mIsEditMode) {
                CybersourceAddressUpdateRequest request = new CybersourceAddressUpdateRequest(this);
                request.get(unique_preorder_id, jo.toString(), billing_address_id);
            }

        }
        else if ("TYPE_USER_CENTER".equalsIgnoreCase(mOrighType)) {

            if (mIsEditMode) {
                AddressUpdateRequest request = new AddressUpdateRequest(this);
                // A null address id is passed when no address object came with the intent.
                request.get(mPassInAddress != null ? mPassInAddress.address_book_id : null,
                        mFirstName.getText().toString(), "", mAddressType,
                        mAddressExtra.getText()
                                .toString().trim(), mAddressCounty.getText().toString().trim(),
                        mAddressCity.getText().toString(),
                        mAddress.getText().toString().trim(),
                        mCountryId, mZoneId, "", "", mZip.getText().toString(),
                        areaCode, mPhone.getText().toString());
            }
            else {
                AddressAddRequest request = new AddressAddRequest(this);
                request.get(mFirstName.getText().toString(), "", mAddressType, mAddressExtra
                        .getText().toString().trim(), mAddressCounty.getText().toString().trim(),
                        mAddressCity.getText().toString(), mAddress.getText().toString().trim(),
                        mCountryId, mZoneId, "", "", mZip.getText().toString(),
                        areaCode, mPhone.getText().toString());
            }

        }
        // Shown for every origin once validation passes; onSuccess and onFailure hide it.
        showProgressBar();
    }

    /**
     * [0-9]* also matches an empty string; callers reject empty input first.
     */
    private boolean isNumeric(String str) {
        Pattern pattern = Pattern.compile("[0-9]*");
        return pattern.matcher(str).matches();
    }

    /**
     * Repeats the lookup done in onCreate and puts the view into its loading state.
     */
    private void initLoadingInfoView() {
        mLoadingInfoView = (LoadingInfoView) findViewById(R.id.loadinginfoview);
        mLoadingInfoView.setRefreshListener(this);
        mLoadingInfoView.setVisibility(View.VISIBLE);
        mLoadingInfoView.showLoading();
    }

    /**
     * Does nothing for any country but "30", matching the rows hidden for other countries; the
     * picked text lands in mTaxCodeType.
     */
    private void showTaxCodeTypeDialog() {
        if ("30".equalsIgnoreCase(mCountryId)) {
            final ArrayList<String> list = new ArrayList<String>();
            list.add("CPF");
            list.add("CNPJ");
            View view = mInflater.inflate(R.layout.address_tax_code_type, null);

            ListView menuList;

            // The list is fixed at two entries, so positions 0 and 1 map to CPF and CNPJ.
            ValueSelectAdapter<String> valueadapter = new ValueSelectAdapter<String>(this, list) {
                @Override
                public View getView(int position, View convertView, ViewGroup parent) {
                    if (convertView == null) {
                        convertView = mInflater.inflate(R.layout.com_widget_list_content_tv, null);
                    }
                    String taxCodeType = list.get(position);
                    TextView name = (TextView) convertView.findViewById(R.id.item_name);
                    name.setText(taxCodeType);
                    return convertView;
                }
            };
            menuList = (ListView) view.findViewById(R.id.address_contry_list);
            menuList.setAdapter(valueadapter);

            // The dialog is stored before the click listener is set, because the listener
            // dismisses through mPopDialog.
            mPopDialog = IOSBottomPopDialog.showAlert(view);
            menuList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                @Override
                public void onItemClick(AdapterView<?> parent, View itemView, int position, long itemId) {
                    String type = list.get(position);
                    mTaxCodeType.setText(type);
                    mPopDialog.dismiss();
                    mPopDialog = null;
                }
            });
        }
    }

    /**
     * Looks up zones for the current mCountryId; with no list (for example no country chosen yet)
     * no dialog opens.
     */
    private void showZoneDialog() {
        final ArrayList<Zone> zoneList = AppConfigUtil.getInstance().getZoneList(mCountryId);
        if (zoneList == null) {
            return;
        }
        View view = mInflater.inflate(R.layout.address_country, null);

        ListView menuList;

        ValueSelectAdapter<Zone> valueadapter = new ValueSelectAdapter<Zone>(this, zoneList) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                if (convertView == null) {
                    convertView = mInflater.inflate(R.layout.com_widget_list_content_tv, null);
                }
                Zone zone = zoneList.get(position);
                TextView name = (TextView) convertView.findViewById(R.id.item_name);
                name.setText(zone.zone_name);
                return convertView;
            }
        };
        menuList = (ListView) view.findViewById(R.id.address_contry_list);
        menuList.setAdapter(valueadapter);

        // Picking a zone sets both the shown name and mZoneId, which save sends as zone_id.
        mPopDialog = IOSBottomPopDialog.showAlert(view);
        menuList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View itemView, int position, long itemId) {
                Zone zone = zoneList.get(position);
                mZone.setText(zone.zone_name);
                mZoneId = zone.zone_id;
                if (mPopDialog != null && mPopDialog.isShowing()) {
                    mPopDialog.dismiss();
                    mPopDialog = null;
                }
            }
        });
    }

    /**
     * Lists whatever mCountryList holds, so it is empty if the country reply has not arrived yet.
     */
    private void showContryDialog() {
        View view = mInflater.inflate(R.layout.address_country, null);

        ListView menuList;

        ValueSelectAdapter<Country> valueadapter = new ValueSelectAdapter<Country>(this,
                mCountryList) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                if (convertView == null) {
                    convertView = mInflater.inflate(R.layout.com_widget_list_content_tv, null);
                }
                Country country = mCountryList.get(position);
                TextView name = (TextView) convertView.findViewById(R.id.item_name);
                name.setText(country.country_name);
                return convertView;
            }
        };
        menuList = (ListView) view.findViewById(R.id.address_contry_list);
        menuList.setAdapter(valueadapter);

        mPopDialog = IOSBottomPopDialog.showAlert(view);
        menuList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View itemView, int position, long itemId) {
                // The dialog is dismissed before the dependent rows are updated so the form shows
                // the new state right away.
                Country country = mCountryList.get(position);
                mCountry.setText(country.country_name);
                mCountryId = country.country_id;
                if (mPopDialog != null && mPopDialog.isShowing()) {
                    mPopDialog.dismiss();
                    mPopDialog = null;
                }

                // A new country invalidates the previous zone, state and tax values, so they are
                // cleared and mZoneId reset to empty.
                mZone.setText("");
                mState.setText("");
                mZoneId = "";
                ArrayList<Zone> zoneList = AppConfigUtil.getInstance().getZoneList(mCountryId);
                // Countries with at least one zone use the zone picker; others use the free-text
                // state row.
                if (zoneList != null && zoneList.size() > 0) {
                    mZoneRl.setVisibility(View.VISIBLE);
                    mStateRl.setVisibility(View.GONE);
                }
                else {
                    mZoneRl.setVisibility(View.GONE);
                    mStateRl.setVisibility(View.VISIBLE);
                }

                if ("30".equalsIgnoreCase(mCountryId)) {
                    mTaxCodeTypeRl.setVisibility(View.VISIBLE);
                    mTaxCodeRl.setVisibility(View.VISIBLE);
                }
                else {
                    mTaxCodeTypeRl.setVisibility(View.GONE);
                    mTaxCodeRl.setVisibility(View.GONE);
                }

                mTaxCode.setText("");
                mTaxCodeType.setText("");

                // The phone prefix follows the chosen country so save strips the matching code
                // from mMCC.
                mMCC.setText("+" + AppConfigUtil.getInstance().getPhoneCode(mCountryId));
            }
        });
    }

    /**
     * Every reply first hides the loading view and progress bar, then acts per type: add or update
     * results with a non-empty id string finish with a saved result, a fetched address refills the
     * form, checkout and delete replies finish with their own extras, and the country list is
     * stored.
     */
    @SuppressWarnings("unchecked")
    @Override
    public void onSuccess(RequestType requestType, Object result) {
        mLoadingInfoView.setVisibility(View.GONE);
        hideProgressBar();
        switch (requestType) {
            case TYPE_USER_ADDRESS_ADD: {
                // An empty id or a non-string result leaves the screen open with no message.
                if (result instanceof String) {
                    String id = (String) result;
                    if (!TextUtils.isEmpty(id)) {
                        finishSelf(true);
                    }
                }
                break;
            }
            case TYPE_USER_ADDRESS_UPDATE: {
                if (result instanceof String) {
                    String id = (String) result;
                    if (!TextUtils.isEmpty(id)) {
                        finishSelf(true);
                    }
                }
                break;
            }
            case TYPE_USER_ADDRESS_GET: {
                refreshAddressData(result);
                mLoadingInfoView.setVisibility(View.GONE);
                break;
            }
            case TYPE_CHECKOUT_ADDRESS_ADD: {
                Intent intent = new Intent();
                logger.d("checkout save");
                intent.putExtra("checkoutmodestring", result.toString());
                if (!TextUtils.isEmpty(unique_preorder_id)) {
                    // unique_preorder_id must be a decimal integer string here or parseInt throws
                    // NumberFormatException; an empty one is sent as 0.
                    intent.putExtra("unique_preorder_id",
                            Integer.parseInt(unique_preorder_id));
                }
                else {
                    intent.putExtra("unique_preorder_id", 0);
                }
                setResult(Activity.RESULT_OK, intent);
                finish();
                overridePendingTransition(R.anim.o_b_in, R.anim.o_b_out);
                break;
            }

            case TYPE_CHECKOUT_CYBERSOURCE_ADDRESS_UPDATE: {
                // The update only counts as saved when the reply is a CreditcardBillingDetail;
                // anything else still closes the screen, but without setting a result.
                if (result instanceof CreditcardBillingDetail) {
                    finishSelf(true);
                }
                else {
                    finishSelf(false);
                }
                break;
            }
            case TYPE_SYS_COUNTRIES_GET:
                mLoadingInfoView.setVisibility(View.GONE);
                // The cast is unchecked; a reply that is not an ArrayList of Country fails here
                // with a ClassCastException.
                mCountryList = (ArrayList<Country>) result;
                break;
            // The caller tells a delete from a save by return_type: TYPE_DELETE here,
            // TYPE_TYPE_UPDATE from finishSelf.
            case TYPE_USER_ADDRESS_REMOVE:{
                Intent returnIntent = new Intent();
                returnIntent.putExtra("return_type", "TYPE_DELETE");
                setResult(Activity.RESULT_OK, returnIntent);
                finish();
                overridePendingTransition(R.anim.o_b_in, R.anim.o_b_out);
                break;
            }
            default:
                break;
        }
    }

    /**
     * Only the add, update, checkout add and delete failures show a toast of the reply; other
     * failures just hide the progress views and keep the form open.
     */
    @Override
    public void onFailure(RequestType requestType, Object result) {
        mLoadingInfoView.setVisibility(View.GONE);
        hideProgressBar();
        switch (requestType) {
            case TYPE_USER_ADDRESS_ADD: {
                Toast.makeText(this, result.toString(), Toast.LENGTH_SHORT).show();
                break;
            }
            case TYPE_USER_ADDRESS_UPDATE: {
                Toast.makeText(this, result.toString(), Toast.LENGTH_SHORT).show();
                break;
            }
            case TYPE_CHECKOUT_ADDRESS_ADD: {
                Toast.makeText(this, result.toString(), Toast.LENGTH_SHORT).show();
                break;
            }
            case TYPE_USER_ADDRESS_REMOVE:{
                Toast.makeText(this, result.toString(), Toast.LENGTH_SHORT).show();
                break;
            }
            default: {
                break;
            }
        }
    }

    /**
     * Ignores anything but an Address; a match replaces mPassInAddress and reruns initViews to
     * fill the form.
     */
    private void refreshAddressData(Object obj) {
        if (obj instanceof Address) {
            mPassInAddress = (Address) obj;
            initViews();
        }
    }

    /**
     * Without a save no result is set, so the caller gets Android's default canceled result.
     */
    public void finishSelf(boolean isSaved) {
        if (isSaved) {
            Intent intent = new Intent();
            intent.putExtra("return_type", "TYPE_TYPE_UPDATE");
            setResult(Activity.RESULT_OK, intent);
        }
        finish();
        overridePendingTransition(R.anim.o_b_in, R.anim.o_b_out);
    }

    /**
     * Does nothing when no address object is known, so a delete tap in that state shows the
     * confirm dialog but sends no request.
     */
    private void deleteAddress() {
        if (mPassInAddress != null) {
            AddressDeleteRequest request = new AddressDeleteRequest(this);
            request.get(mPassInAddress.address_book_id);
            showProgressBar();
        }
    }

    /**
     * Routes every tap: back, delete confirmation, save, and the three pickers.
     */
    @Override
    public void onClick(View v) {
        final int id = v.getId();
        switch (id) {
            case R.id.btn_back: {
                finishSelf(false);
                break;
            }

            // The delete request is only sent after the positive button of the confirm dialog; the
            // negative button just closes it.
            case R.id.ll_address_manager_address_delete: {
                AlertDialog.Builder builder = new AlertDialog.Builder(
                        AddressActivity.this);
                builder.setDialogMessage(getResources().getString(R.string.address_delete_dialog));
                builder.setPositiveBut(getResources().getString(R.string.commit),
                        new View.OnClickListener() {

                            @Override
                            public void onClick(View v) {
                                deleteAddress();
                            }
                        });
                builder.setNegativeBut(getResources().getString(R.string.cancel), null);
                builder.create().show();
                break;
            }

            case R.id.title_text_right: {
                saveOrUpdateAddress();
                break;
            }
            case R.id.tv_contry_item: {
                showContryDialog();
                break;
            }

            case R.id.tv_zone_item: {
                showZoneDialog();
                break;
            }

            case R.id.tv_tax_code_type_item: {
                showTaxCodeTypeDialog();
                break;
            }
            default:
                break;
        }
    }

    /**
     * Retrying from the loading view has no effect on this screen.
     */
    @Override
    public void onRefresh() {
    }

    /**
     * Subclasses supply getView; the adapter only wraps the list for count and item lookup and
     * does not copy it.
     */
    abstract class ValueSelectAdapter<T> extends BaseAdapter {
        private ArrayList<T> mValueList = null;

        public ValueSelectAdapter(Context context, ArrayList<T> valueList) {
            mValueList = valueList;
        }

        @Override
        public int getCount() {
            // Assumes a non-null list, unlike getItem below.
            return mValueList.size();
        }

        @Override
        public Object getItem(int position) {
            return mValueList != null ? mValueList.get(position) : null;
        }

        @Override
        public long getItemId(int position) {
            // Item ids are always 0; click handlers index by position instead.
            return 0;
        }
    }
}
