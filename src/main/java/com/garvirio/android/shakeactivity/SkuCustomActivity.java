/*
 * Edits the child fields of one custom SKU and returns them to the screen that opened it. Its
 * inputs arrive through static fields: CustomeSku, mCustomString (earlier values, used to prefill)
 * and mPinf. initSkuList builds one SelectCustomSku per child. In select mode a field opens a
 * bottom dialog list, and onItemClick writes the picked value back to the row saved when the field
 * was tapped. setData checks every row and returns the values as the "custom_sku" extra with
 * RESULT_OK.
 */
package com.garvirio.android.shakeactivity;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.garvirio.android.R;
import com.garvirio.android.adapter.CustomSkuItemSelectAdapter;
import com.garvirio.android.log.ILogger;
import com.garvirio.android.log.LoggerFactory;
import com.garvirio.android.model.ProductInfo;
import com.garvirio.android.model.Sku;
import com.garvirio.android.util.AppUtil;
import com.garvirio.android.widget.IOSBottomPopDialog;
import com.garvirio.android.widget.TopPopMsgWindow;

import java.util.ArrayList;
import java.util.HashMap;

public class SkuCustomActivity extends TranslateAnimationActivity implements View.OnClickListener,
        AdapterView.OnItemClickListener {

    private LinearLayout mSkuList = null;
    /**
     * The field, index (mCurrentIndex) and child SKU (mCurrentSku) of the row whose dialog is
     * open; onItemClick reads all three.
     */
    private EditText mCurrentEditSku;
    private Dialog mPopDialog = null;
    private int mCurrentIndex = 0;
    private ArrayList<SelectCustomSku> mSelectedSku;
    private int mQTY = 1;

    public static Sku CustomeSku;
    public static String mCustomString;
    public static ProductInfo mPinf;
    private TextView mCustomTitle;
    private ImageView mCustomImage;
    private TextView mCustomDes;
    private Sku.CustomSku mCurrentSku;
    private static final ILogger logger = LoggerFactory.getLogger("SkuCustomActivity");

    /**
     * State for one child field: its key, chosen value id, mode, text field and title, which is
     * shown when the field is missing.
     */
    public static class SelectCustomSku {
        public String momode_key;
        public String valueid;
        public String mode;
        public EditText editText;
        public String title;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_customselectsku);

        findViewById(R.id.close).setOnClickListener(mBackListener1);
        findViewById(R.id.add2cart).setOnClickListener(this);
        mCustomTitle = (TextView) findViewById(R.id.custom_title);
        if (CustomeSku != null && !TextUtils.isEmpty(CustomeSku.custom_name)) {
            mCustomTitle.setText(CustomeSku.custom_name);
        }
        mCustomDes = (TextView) findViewById(R.id.custom_description);
        // The literal text "null", in any case, is treated as no description.
        if (CustomeSku != null && CustomeSku.custom_text != null && !"null".equalsIgnoreCase(CustomeSku.custom_text)) {
            mCustomDes.setText(CustomeSku.custom_text);
        } else {
            mCustomDes.setText("");
        }
        mCustomImage = (ImageView) findViewById(R.id.img_custom_header);
        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) mCustomImage.getLayoutParams();
        layoutParams.width = AppUtil.getScreenWidth();
        // The header image is square, as wide as the screen.
        layoutParams.height = layoutParams.width;
        mCustomImage.setLayoutParams(layoutParams);
        if (CustomeSku != null && CustomeSku.custom_img != null && !TextUtils.isEmpty(CustomeSku.custom_img.small)) {
            imageLoader.displayImage(CustomeSku.custom_img.small, mCustomImage, options);
        }
        mSkuList = (LinearLayout) findViewById(R.id.list);
        initSkuList();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.add2cart:
                setData();
                break;
            default:
                break;
        }
    }

    private void initSkuList() {
        if (CustomeSku != null) {
            // Earlier values, keyed by mode_key, prefill the matching fields. A null or unparsable
            // string gives an empty or partial map.
            HashMap<String, String> record = parseCustomSkuString(mCustomString);
            ArrayList<Sku.CustomSku> skus = CustomeSku.child;
            mSelectedSku = new ArrayList<SkuCustomActivity.SelectCustomSku>(skus.size());
            for (int i = 0; i < skus.size(); i++) {
                final SelectCustomSku csk = new SelectCustomSku();
                mSelectedSku.add(csk);
                final Sku.CustomSku sku = skus.get(i);
                View v = mInflater.inflate(R.layout.xhdpi_skulistitem, null);
                TextView title = (TextView) v.findViewById(R.id.sku_title);
                title.setText(sku.title);
                final EditText skuedit = (EditText) v.findViewById(R.id.sku_edit_content);
                if (record.containsKey(sku.mode_key)) {
                    String value = record.get(sku.mode_key);
                    skuedit.setText(value);
                    csk.valueid = value;
                    // A select row shows the name of the option with that value id.
                    if ("select".equals(CustomeSku.mode) && sku.customSkuItems != null) {
                        for (Sku.CustomSkuItem item : sku.customSkuItems) {
                            if (value.equals(item.value_id)) {
                                skuedit.setText(item.name);
                            }
                        }
                    }
                }
                csk.momode_key = sku.mode_key;
                // Every child row takes the parent SKU's mode, so all fields are either select or
                // text.
                csk.mode = CustomeSku.mode;
                csk.editText = skuedit;
                csk.title = sku.title;
                final int index = i;
                if ("select".equals(CustomeSku.mode)) {
                    skuedit.setFocusable(false);
                    skuedit.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // mCurrentSku must be set before showSkuSelect, which reads its option
                            // list. The field and index are only needed later, by onItemClick.
                            mCurrentSku = sku;
                            showSkuSelect();
                            mCurrentEditSku = skuedit;
                            mCurrentIndex = index;
                        }
                    });
                } else {
                    skuedit.setFocusable(true);
                }
                mSkuList.addView(v);
            }
        }
    }

    private void showSkuSelect() {
        View v = mInflater.inflate(R.layout.popsize, null);
        CustomSkuItemSelectAdapter valueadapter = new CustomSkuItemSelectAdapter(this,
                mCurrentSku.customSkuItems);
        ListView menuList = (ListView) v.findViewById(R.id.listmenu);
        LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) menuList.getLayoutParams();
        // The option list is two thirds of the screen height.
        lp.height = AppUtil.getScreenHeight() * 2 / 3;
        menuList.setLayoutParams(lp);
        menuList.setAdapter(valueadapter);
        mPopDialog = IOSBottomPopDialog.showAlert(v);
        menuList.setOnItemClickListener(this);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Sku.CustomSkuItem customItem = mCurrentSku.customSkuItems.get(position);
        logger.v(" sku monkey = " + mCurrentSku.mode_key + " value = " + customItem.name + "  value id =" + customItem.value_id
                + " title = " + customItem.title);
        mCurrentEditSku.setText(customItem.name);
        SelectCustomSku sk = mSelectedSku.get(mCurrentIndex);
        sk.momode_key = mCurrentSku.mode_key;
        sk.valueid = customItem.value_id;

        if (mPopDialog != null) {
            mPopDialog.dismiss();
        }
    }

    /**
     * Joins the rows as "key":"value" pairs separated by commas, with no braces. The caller wraps
     * them. Select rows use the value id, text rows use the typed text. For example:
     * "size":"7","engr":"Hi".
     */
    private String getUpdateSkuValue() {
        String result = "";
        for (int i = 0; i < mSelectedSku.size(); i++) {
            SelectCustomSku selectSku = mSelectedSku.get(i);
            result += "\"" + selectSku.momode_key + "\":\"";
            if ("select".equals(selectSku.mode)) {
                result += selectSku.valueid;
            } else {
                result += selectSku.editText.getEditableText().toString();
            }
            result += "\"";
            if (i != mSelectedSku.size() - 1) {
                result += ",";
            }
        }
        logger.v(" getUpdateSkuValue = " + result);
        return result;
    }

    /**
     * Reverses getUpdateSkuValue: it strips all quotes, splits on commas, then on colons. For
     * example, "a":"1","b":"x" gives {a=1, b=x}. Pairs read before an error are kept; an empty
     * string fails on the first pair and gives an empty map.
     */
    private HashMap<String, String> parseCustomSkuString(String content) {
        HashMap<String, String> result = new HashMap<String, String>();
        try {
            String[] valueArray = content.replace("\"", "").split(",");
            for (String s : valueArray) {
                String[] mapArray = s.split(":");
                result.put(mapArray[0], mapArray[1]);
            }
        } catch (Exception e) {
            logger.d("parseCustomSkuString err:" + e);
        }
        return result;
    }

    /**
     * Select rows need a value id and text rows need non-empty text. The first failing row shows
     * its title and nothing is returned.
     */
    private void setData() {
        for (int i = 0; i < mSelectedSku.size(); i++) {
            SelectCustomSku sku = mSelectedSku.get(i);
            if (sku.mode.equals("select")) {
                if (sku.valueid == null) {
                    TopPopMsgWindow pop = new TopPopMsgWindow(this);
                    pop.showToastMsg(sku.title, findViewById(R.id.heaader));
                    return;
                }
            } else {
                if (TextUtils.isEmpty(sku.editText.getText().toString())) {
                    TopPopMsgWindow pop = new TopPopMsgWindow(this);
                    pop.showToastMsg(sku.title, findViewById(R.id.heaader));
                    return;
                }
            }
        }
        Intent intent = new Intent();
        intent.putExtra("custom_sku", getUpdateSkuValue());
        // The result is set before the screen closes, so SkuActivity.onActivityResult receives it.
        setResult(RESULT_OK, intent);
        mBackListener1.onClick(null);
    }


}
