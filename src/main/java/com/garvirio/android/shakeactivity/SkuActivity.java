/*
 * Shows a product's SKU choices and an order quantity, then adds the chosen combination to the
 * cart. The product comes from the static mProductInfo, which must be set before the activity
 * starts. initSkuList builds one SelectSku per product SKU, in the same order as
 * mProductInfo.skus, so a row index is shared by both lists. Selections go into those SelectSku
 * objects, and getSelectSkuValue turns them into a key that is looked up in the stock map from
 * initAvailBelSkus to cap the quantity. addToCart checks the rows, sends the request built by
 * getUpdateSkuValue, and onSuccess broadcasts the new cart count and closes the screen.
 */
package com.garvirio.android.shakeactivity;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.garvirio.android.R;
import com.garvirio.android.adapter.CustomLineWrapAdapter;
import com.garvirio.android.application.BoxApplication;
import com.garvirio.android.log.ILogger;
import com.garvirio.android.log.LoggerFactory;
import com.garvirio.android.model.ProductInfo;
import com.garvirio.android.model.Sku;
import com.garvirio.android.request.RequestType;
import com.garvirio.android.request.shoppingcart.ShopingCartAddRequest;
import com.garvirio.android.shakefragment.ShoppingCartFragment;
import com.garvirio.android.util.AppUtil;
import com.garvirio.android.util.Constants;
import com.garvirio.android.widget.LimitLinearLayout;
import com.garvirio.android.widget.TopPopMsgWindow;
import com.garvirio.android.widget.linewrap.LineWrapView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class SkuActivity extends TranslateAnimationActivity implements View.OnClickListener,
        AdapterView.OnItemClickListener {

    /**
     * Container for the SKU rows, with the quantity row added last.
     */
    private LinearLayout mSkuList = null;
    private Dialog mPopDialog = null;
    /**
     * One entry per SKU, indexed like mProductInfo.skus; null when the product has no SKUs.
     */
    private ArrayList<SelectSku> mSelectedSku;
    private int mQty = 1;
    private EditText qtyedit;
    private TextView tadd;
    private TextView tdec;
    /**
     * True when the product has no SKUs; addToCart then skips every check and sends an empty SKU
     * value.
     */
    private boolean nosku = false;
    /**
     * Stock cap for the selected combination, taken from mAvaiLbelSkus; -1 means no cap, and the +
     * button then uses qty_order_max.
     */
    private int tmpMax = -1;
    public static ProductInfo mProductInfo;
    private static final ILogger logger = LoggerFactory.getLogger("SkuActivity");
    /**
     * Stays null when the product lists no stock entries; the stock checks in onItemClick and
     * addToCart are then skipped.
     */
    private HashMap<String, Integer> mAvaiLbelSkus;
    /**
     * The row that opened SkuCustomActivity, so onActivityResult knows where to store the returned
     * custom value.
     */
    private SelectSku mCurrentSelectSku;

    /**
     * Selection state for one SKU row: its id, chosen value id, text field, mode and any custom
     * value text returned by SkuCustomActivity.
     */
    public static class SelectSku {
        public String skuid;
        public String valueid;
        public EditText editText;
        public String skumod;
        public String mode_key;
        public String customsku;

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_selectsku);
        getWindow().setLayout(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);

        findViewById(R.id.close).setOnClickListener(mBackListener);
        findViewById(R.id.add2cart).setOnClickListener(this);
        LimitLinearLayout list = (LimitLinearLayout) findViewById(R.id.skucontent);
        list.setMaxHeight(AppUtil.getScreenHeight() / 2);
        mSkuList = (LinearLayout) findViewById(R.id.list);
        // The rows are built first, then the stock map; both read the static mProductInfo.
        initSkuList();
        initAvailBelSkus();
    }

    /**
     * parse the mAvaiLbelSkus key is combine sku['sku1_value|sku2_value'] , value is the available qty
     */
    private void initAvailBelSkus() {
        try {
            JSONArray jsonArray = mProductInfo.stock_availble_skus;
            if (jsonArray != null && jsonArray.length() > 0) {
                mAvaiLbelSkus = new HashMap<String, Integer>();
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONArray innerArray = jsonArray.optJSONArray(i);
                    // Entries with fewer than two elements are skipped. For example, ["3_40|12_5",
                    // 2] maps the key "3_40|12_5" to 2. Keys must match the format
                    // getSelectSkuValue builds.
                    if (innerArray != null && innerArray.length() >= 2) {
                        String skuName = innerArray.optString(0);
                        skuName = skuName.trim();
                        int skuValue = innerArray.optInt(1);
                        mAvaiLbelSkus.put(skuName, skuValue);
                        logger.v("initAvailBelSkus: " + skuName + " - " + skuValue);
                    }
                }
            }
        } catch (Exception e) {
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Minus never takes the quantity below qty_order_min, and each step updates the
            // enabled state of both buttons. For example, with min 1 and quantity 2, one press
            // gives 1 and disables minus.
            case R.id.decbtn: {
                if (mQty <= mProductInfo.qty_order_min) {
                    tdec.setTextColor(mResources.getColor(R.color.gray_darkgray));
                    tdec.setClickable(false);
                    break;
                }
                this.mQty--;
                tadd.setClickable(true);
                tadd.setTextColor(mResources.getColor(R.color.blue_point));
                qtyedit.setText(mQty + "");
                if (mQty <= mProductInfo.qty_order_min) {
                    tdec.setClickable(false);
                    tdec.setTextColor(mResources.getColor(R.color.gray_darkgray));
                } else {
                    tdec.setClickable(true);
                    tdec.setTextColor(mResources.getColor(R.color.blue_point));
                }
                break;
            }
            case R.id.addbtn: {
                int max = mProductInfo.qty_order_max;
                // A positive stock cap from the chosen combination replaces the product maximum.
                // For example, with max 10 and tmpMax 3, plus stops at 3.
                if (tmpMax > 0) {
                    max = tmpMax;
                }
                if (mQty >= max) {
                    tadd.setClickable(false);
                    tadd.setTextColor(mResources.getColor(R.color.gray_darkgray));
                    break;
                }
                this.mQty++;
                tdec.setClickable(true);
                tdec.setTextColor(mResources.getColor(R.color.blue_point));
                qtyedit.setText(mQty + "");
                if (mQty >= max) {
                    tadd.setClickable(false);
                    tadd.setTextColor(mResources.getColor(R.color.gray_darkgray));
                } else {
                    tadd.setClickable(true);
                    tadd.setTextColor(mResources.getColor(R.color.blue_point));
                }
                break;
            }
            case R.id.add2cart: {
                addToCart();
                break;
            }
        }
    }

    /**
     * parse the skus field list in the Json file
     */
    private void initSkuList() {
        // item sku list
        if (mProductInfo != null && mProductInfo.skus != null && mProductInfo.skus.size() > 0) {
            int skuSize = mProductInfo.skus.size();
            mSelectedSku = new ArrayList<SkuActivity.SelectSku>(skuSize);
            for (int i = 0; i < skuSize; i++) {
                final SelectSku sk = new SelectSku();
                mSelectedSku.add(sk);
                Sku sku = mProductInfo.skus.get(i);
                View v = mInflater.inflate(R.layout.right_skulistitem, null);
                TextView title = (TextView) v.findViewById(R.id.sku_title);
                title.setText(sku.title.toUpperCase());
                EditText skuedit = (EditText) v.findViewById(R.id.sku_edit_content);
                sk.editText = skuedit;
                sk.skuid = sku.sku_id;
                sk.mode_key = sku.mode_key;
                sk.skumod = sku.mode;
                // Select rows hide the text field and show a wrap list of values. The custom name
                // is passed only when the SKU has child fields.
                if ("select".equals(sku.mode)) {
                    skuedit.setVisibility(View.GONE);
                    if (sku.child != null && sku.child.size() > 0) {
                        showSkuSelect(v, i, sku, sku.custom_name);
                    } else {
                        showSkuSelect(v, i, sku, null);
                    }
                } else {
                    skuedit.setVisibility(View.VISIBLE);
                    // Text rows are keyed by the first value's id, which getUpdateSkuValue joins
                    // to mode_key to build the request key.
                    sk.valueid = sku.values.get(0).value_id;
                }
                mSkuList.addView(v);
            }
        } else {
            nosku = true;
        }

        View qtyitem = mInflater.inflate(R.layout.right_skulistitemqty, null);
        qtyitem.setOnClickListener(this);
        qtyedit = (EditText) qtyitem.findViewById(R.id.sku_edit_content);
        qtyedit.setFocusable(false);
        qtyedit.setText(mQty + "");
        qtyedit.setGravity(Gravity.CENTER);
        tadd = (TextView) qtyitem.findViewById(R.id.addbtn);
        tadd.setOnClickListener(this);
        tdec = (TextView) qtyitem.findViewById(R.id.decbtn);
        tdec.setOnClickListener(this);
        // Minus starts disabled because the quantity starts at 1.
        tdec.setTextColor(mResources.getColor(R.color.gray_darkgray));
        tdec.setClickable(false);
        mSkuList.addView(qtyitem);
    }

    private void showSkuSelect(View v, int index, Sku sku, String custom) {
        LineWrapView linewraplist = (LineWrapView) v.findViewById(R.id.linewrapview);
        linewraplist.setDividerWidth(10);
        linewraplist.setDividerHeight(10);
        // The row index is given to the adapter; onItemClick uses the clicked item's id as this
        // row index.
        CustomLineWrapAdapter linewrapadapter = new CustomLineWrapAdapter(SkuActivity.this, index, sku.values, custom);

        linewraplist.setAdapter(linewrapadapter);
        linewraplist.setOnItemClickListener(this);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        logger.v("onItemClick id:" + id + ", pos:" + position);
        // The id selects both the SelectSku and its Sku. A position equal to the number of values
        // is the entry past the last value, which opens the custom editor.
        SelectSku sk = mSelectedSku.get((int) id);
        Sku sku = mProductInfo.skus.get((int) id);
        if (position == sku.values.size()) {
            mCurrentSelectSku = sk;
            // SkuCustomActivity reads its inputs from static fields, so they are set before it is
            // started. The previous custom text is passed so it can prefill its fields.
            SkuCustomActivity.CustomeSku = sku;
            SkuCustomActivity.mCustomString = mCurrentSelectSku.customsku;
            Intent intent = new Intent(this, SkuCustomActivity.class);
            SkuCustomActivity.mPinf = mProductInfo;
            // Request code 0 is what onActivityResult checks.
            startActivityForResult(intent, 0);
            overridePendingTransition(R.anim.zoom_enter, R.anim.push_down_out);
        } else {
            sk.valueid = sku.values.get(position).value_id;
            logger.v("onItemClick sku name = " + sk.skuid + " value = " + sk.valueid);

            if (mPopDialog != null) {
                mPopDialog.dismiss();
            }
            // The combined key is empty until every row has a selection, so the stock lookup only
            // matches once all rows are chosen.
            String combinesku = getSelectSkuValue();
            if (mAvaiLbelSkus != null && mAvaiLbelSkus.containsKey(combinesku)) {
                tmpMax = mAvaiLbelSkus.get(combinesku);
                // Clamps the quantity down to the new combination's stock, but not below
                // qty_order_min. For example, a quantity of 5 with stock 2 becomes 2, and plus is
                // disabled.
                if (mQty > tmpMax) {
                    mQty = Math.max(tmpMax, mProductInfo.qty_order_min);
                    qtyedit.setText(mQty + "");
                    tadd.setClickable(false);
                    tadd.setTextColor(mResources.getColor(R.color.gray_darkgray));
                }
            } else {
                tmpMax = -1;
            }
            // Plus is enabled again while the quantity is below the new limit: the combination's
            // stock, or qty_order_max when it has no stock entry.
            if (mQty < (tmpMax >= 0 ? tmpMax : mProductInfo.qty_order_max)) {
                tadd.setClickable(true);
                tadd.setTextColor(mResources.getColor(R.color.blue_point));
            }
        }

    }

    private void addToCart() {
        // Each select row needs a value id or a custom value, and each text row needs non-blank
        // text. The first row that fails shows its title and stops the add.
        if (!nosku) {
            for (int i = 0; i < mSelectedSku.size(); i++) {
                SelectSku sku = mSelectedSku.get(i);
                if (sku.skumod.equals("select")) {
                    if (sku.valueid == null && TextUtils.isEmpty(sku.customsku)) {
                        TopPopMsgWindow pop = new TopPopMsgWindow(this);
                        pop.showToastMsg(mProductInfo.skus.get(i).title, findViewById(R.id.close));
                        return;
                    }
                } else {
                    if (TextUtils.isEmpty(sku.editText.getText().toString().trim())) {
                        TopPopMsgWindow pop = new TopPopMsgWindow(this);
                        pop.showToastMsg(mProductInfo.skus.get(i).title, findViewById(R.id.close));
                        return;
                    }
                }
            }
            String combineSku = getSelectSkuValue();
            logger.v("sales_type:" + mProductInfo.sales_type);
            // Distribute products are refused when the combination is in the unavailable list.
            // Stock products are refused when the combination has no stock entry, but only if a
            // stock map exists.
            if ("distribute".equals(mProductInfo.sales_type)) {
                if (mProductInfo.distribute_unavailble_skus != null && mProductInfo.distribute_unavailble_skus.contains(combineSku)) {
                    TopPopMsgWindow pop = new TopPopMsgWindow(this);
                    pop.showToastMsg(mResources.getString(R.string.sku_not_available), findViewById(R.id.close));
                    return;
                }

            } else if ("stock".equals(mProductInfo.sales_type)) {
                if (mAvaiLbelSkus != null && !mAvaiLbelSkus.containsKey(combineSku)) {
                    TopPopMsgWindow pop = new TopPopMsgWindow(this);
                    pop.showToastMsg(mResources.getString(R.string.sku_not_available), findViewById(R.id.close));
                    return;
                }
            }
        }
        // The preorder id is reset before the request is sent.
        ShoppingCartFragment.reSetUnPreorderId(0);

        ShopingCartAddRequest rq = new ShopingCartAddRequest(this);
        rq.get(mProductInfo.item_id, getUpdateSkuValue(), mQty, ShoppingCartFragment.unique_preorder_id);
        showProgressBar();
        // The progress dialog can't be cancelled, so it stays until onSuccess or onFailure hides
        // it.
        mProgress.setCancelable(false);
        return;
    }

    /**
     * Builds the combination key used in the stock map and the unavailable list. It returns ""
     * when any row lacks a selection.
     */
    private String getSelectSkuValue() {
        // if some sku not selected return empty
        for (int i = 0; i < mSelectedSku.size(); i++) {
            SelectSku sku = mSelectedSku.get(i);
            if ("select".equals(sku.skumod)) {
                if (sku.valueid == null && TextUtils.isEmpty(sku.customsku)) {
                    return "";
                }
            } else {
                if (TextUtils.isEmpty(sku.editText.getText().toString())) {
                    return "";
                }
            }
        }
        // The rows are sorted on a copy so mSelectedSku keeps its index match with
        // mProductInfo.skus. The sort is by numeric skuid, then by value id. For example, rows
        // (12, 5) and (3, 40) give "3_40|12_5".
        ArrayList<SelectSku> selectedSku = new ArrayList<SkuActivity.SelectSku>();
        selectedSku.addAll(mSelectedSku);
        Collections.sort(selectedSku, new Comparator<SelectSku>() {
            @Override
            public int compare(SelectSku lhs, SelectSku rhs) {
                int result = Integer.parseInt(lhs.skuid) - Integer.parseInt(rhs.skuid);
                if (result == 0) {
                    result = Integer.parseInt(lhs.valueid) - Integer.parseInt(rhs.valueid);
                }
                return result;
            }
        });

        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < selectedSku.size(); i++) {
            SelectSku selectSku = selectedSku.get(i);
            sb.append(selectSku.skuid);
            sb.append("_");
            sb.append(selectSku.valueid);
            if (i != selectedSku.size() - 1) {
                sb.append("|");
            }
        }
        String combined = sb.toString();
        combined = combined.trim();
        logger.v("get combine sku = " + combined);
        return combined;
    }

    /**
     * Builds the SKU payload for the cart request. It returns an empty string when there are no
     * SKUs, and otherwise a brace-wrapped list in the same sorted order as getSelectSkuValue.
     */
    private String getUpdateSkuValue() {
        String result = "";
        if (nosku) {
            result = "";
        } else {
            ArrayList<SelectSku> selectedSku = new ArrayList<SkuActivity.SelectSku>();
            selectedSku.addAll(mSelectedSku);
            Collections.sort(selectedSku, new Comparator<SelectSku>() {
                @Override
                public int compare(SelectSku lhs, SelectSku rhs) {
                    int result = Integer.parseInt(lhs.skuid) - Integer.parseInt(rhs.skuid);
                    if (result == 0) {
                        result = Integer.parseInt(lhs.valueid) - Integer.parseInt(rhs.valueid);
                    }
                    return result;
                }
            });

            StringBuilder sb = new StringBuilder("{");
            for (int i = 0; i < selectedSku.size(); i++) {
                SelectSku selectSku = selectedSku.get(i);
                // A custom value from SkuCustomActivity is inserted as is; it already holds
                // comma-joined "key":"value" pairs.
                if (!TextUtils.isEmpty(selectSku.customsku)) {
                    sb.append(selectSku.customsku);
                } else {
                    sb.append("\"");
                    if ("select".equals(selectSku.skumod)) {
                        // A select row gives "skuid":"valueid". A text row gives "mode_key +
                        // valueid":"text". For example: {"3":"40","note7":"hi"}.
                        sb.append(selectSku.skuid).append("\":\"").append(selectSku.valueid);
                    } else {
                        // The typed text is escaped as a JSON string, without its outer quotes.
                        String text = JSONObject.quote(selectSku.editText.getEditableText().toString());
                        sb.append(selectSku.mode_key).append(selectSku.valueid).append("\":\"")
                                .append(text, 1, text.length() - 1);
                    }
                    sb.append("\"");
                }
                if (i != selectedSku.size() - 1) {
                    sb.append(",");
                }
            }
            sb.append("}");
            logger.v("getUpdateSkuValue = " + sb.toString());
            result = sb.toString();

        }

        return result;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only results from the custom editor are handled. The row stores the returned custom
        // string and shows a fixed label in its text field.
        if (resultCode == RESULT_OK && requestCode == 0) {
            if (data != null) {
                String customsku = data.getStringExtra("custom_sku");
                logger.v(" ====== customsku = " + customsku);
                mCurrentSelectSku.customsku = customsku;
                mCurrentSelectSku.editText.setText(mResources.getString(R.string.custom_selected));
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back finishes the screen with a zoom animation; repeated key events are ignored.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
            finish();
            overridePendingTransition(R.anim.screen_zoom_in, R.anim.screen_zoom_out);
        }
        return false;
    }

    @Override
    public void onSuccess(RequestType requestType, Object result) {
        switch (requestType) {
            case TYPE_SHOPPINGCART_ADD:
                // The preorder id is reset again after a successful add.
                ShoppingCartFragment.reSetUnPreorderId(0);
                // A String result is taken as the new cart count. It is saved and sent in a local
                // broadcast so other screens can refresh.
                if (result instanceof String) {
                    String count = (String) result;
                    Constants.CART_COUNT = count;
                    Intent intent = new Intent();
                    intent.setAction("ACTION_REFRESH_CART_DATA");
                    intent.putExtra("ACTION_REFRESH_CART_DATA", "" + count);
                    intent.putExtra("ACTION_AUTO_SCROLL_MIGHT_LIKE", true);
                    intent.addCategory(Intent.CATEGORY_DEFAULT);
                    BoxApplication.getLocalBroadcastManager().sendBroadcast(intent);
                }
                // Posting with no delay runs the close on a later pass of the message loop, after
                // this callback returns.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        hideProgressBar();
                        mBackListener.onClick(null);
                    }
                }, 0);
                break;
            default:
                break;
        }
    }

    @Override
    public void onFailure(RequestType requestType, Object result) {
        hideProgressBar();
    }

}
