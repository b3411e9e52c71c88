/*
 * A settings and account screen fragment that shows the installed app version, wires every row to
 * a click handler, and asks RequestUtil for a list of page URLs. The JSON that comes back in
 * onSuccess is kept in mUrlsJsonObject. onClick branches on the clicked view id. Account rows go
 * through an AppUtil login check before opening their activity, while rate, feedback and follow
 * rows launch outside intents; these branches set ifLogin to 1. The policy, payment and shipping
 * rows only pick a url and title from the stored JSON, and the shared tail of onClick then opens
 * them in WebViewActivity. A separate listener opens other apps by package name.
 */
package com.garvirio.android.shakefragment;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.garvirio.android.R;
import com.garvirio.android.activity.LitbWebViewActivity;
import com.garvirio.android.activity.WebViewActivity;
import com.garvirio.android.fragment.HomeBaseFragment;
import com.garvirio.android.log.LoggerFactory;
import com.garvirio.android.match.MatchInterfaceFactory;
import com.garvirio.android.request.RequestType;
import com.garvirio.android.request.RequestUtil;
import com.garvirio.android.shakeactivity.AccountActivity;
import com.garvirio.android.shakeactivity.MyAddressBookActivity;
import com.garvirio.android.shakeactivity.MyFavoritesActivity;
import com.garvirio.android.shakeactivity.MyOrderActitity;
import com.garvirio.android.shakeactivity.RewardsAndCreditActivity;
import com.garvirio.android.util.AppUtil;
import com.garvirio.android.util.OpenAppUtils;
import com.garvirio.android.widget.LoadingInfoView;

import java.util.List;

import org.json.JSONObject;

/**
 * Acts as its own click listener for most rows; the three app rows use the IM_Click listener
 * instead.
 */
public class SettingsFragment extends HomeBaseFragment implements View.OnClickListener {

    private View mView;

    /**
     * Raw versionName from the package manager; it stays null if the lookup fails.
     */
    private String mVersionName;
    private TextView mVersion;
    private TextView Rate_App;
    private TextView Feedback;
    private TextView follow_Facebook;
    private TextView mReturnPolicy;
    private TextView mPrivacy;
    private TextView mTermsofuse;
    private TextView mPayment;
    private TextView mShipping;

    private LinearLayout mLitb;
    private LinearLayout mMini;
    private LinearLayout mFalshSale;

    /**
     * Stays null until onSuccess receives a non-null result, so policy rows clicked before then
     * open with an empty url.
     */
    JSONObject mUrlsJsonObject;

    LoadingInfoView mLoadingInfoView = null;

    // Set to 1 when a click was handled on its own, so no web page is opened afterwards
    public int ifLogin = 0;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        // attachToRoot is false because the fragment returns the view and the framework adds it to
        // the container.
        mView = inflater.inflate(R.layout.fragment_usercenter_settings,
                container, false);

        mVersion = (TextView) mView.findViewById(R.id.app_version_text);

        // getPackageInfo throws NameNotFoundException for an unknown package; the catch leaves the
        // layout's own text in place. A versionName of "2.1" shows as "Version 2.1".
        try {
            PackageManager pm = mContext.getPackageManager();
            PackageInfo packageInfo = pm.getPackageInfo(
                    mContext.getPackageName(),
                    PackageManager.GET_CONFIGURATIONS);
            mVersionName = packageInfo.versionName;
            if (!TextUtils.isEmpty(mVersionName)) {
                mVersion.setText("Version" + " " + mVersionName);
            }
        } catch (PackageManager.NameNotFoundException e) {

        }

        
        return mView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mLoadingInfoView = (LoadingInfoView) view
                .findViewById(R.id.loadInfo_view);

        // The about row has no branch of its own in onClick, so a click there falls to the shared
        // tail with a null title and an empty url.
        view.findViewById(R.id.settings_about_text).setOnClickListener(this);

        Rate_App = (TextView) view.findViewById(R.id.settings_rate_app_text);
        view.findViewById(R.id.settings_rate_app).setOnClickListener(this);

        Feedback = (TextView) view.findViewById(R.id.settings_feedback_text);
        view.findViewById(R.id.settings_feedback)
                .setOnClickListener(this);

        follow_Facebook = (TextView) view
                .findViewById(R.id.settings_follow_text);
        view.findViewById(R.id.settings_followus).setOnClickListener(this);

        mReturnPolicy = (TextView) view.findViewById(R.id.retrun_policy_text);
        mReturnPolicy.setOnClickListener(this);

        mPrivacy = (TextView) view.findViewById(R.id.privacy_text);
        mPrivacy.setOnClickListener(this);

        mTermsofuse = (TextView) view.findViewById(R.id.terms_of_use);
        mTermsofuse.setOnClickListener(this);

        mPayment = (TextView) view.findViewById(R.id.payment_text);
        mPayment.setOnClickListener(this);

        mShipping = (TextView) view.findViewById(R.id.shipping_text);
        mShipping.setOnClickListener(this);

        mLitb = (LinearLayout) view.findViewById(R.id.id_litb);
        mMini = (LinearLayout) view.findViewById(R.id.id_mini);
        mFalshSale = (LinearLayout) view.findViewById(R.id.id_flashinthebox);

        // IM_Click is assigned by its field initializer when the fragment is built, so it is
        // non-null when these listeners are set.
        mLitb.setOnClickListener(IM_Click);
        mMini.setOnClickListener(IM_Click);
        mFalshSale.setOnClickListener(IM_Click);

        view.findViewById(R.id.ll_login).setOnClickListener(this);
        view.findViewById(R.id.ll_orders).setOnClickListener(this);
        view.findViewById(R.id.ll_address_book).setOnClickListener(this);
        view.findViewById(R.id.ll_rewards).setOnClickListener(this);
        view.findViewById(R.id.rl_favorite).setOnClickListener(this);
        // The fragment is passed as the callback, and the result is handled in onSuccess and
        // onFailure below.
        RequestUtil.getKnowledgeUrlList(this);

        initTitle();
        // Runs after initTitle, so the title set there is replaced by account_settings_text. It
        // also needs Feedback, which is looked up above.
        onLanguageChange();
    }

    private void initTitle() {
        mLightNavActionBarWrapper
                .setLeftButtonImg(R.drawable.top_back_img_selector);
        mLightNavActionBarWrapper.setTitleVisible(View.VISIBLE);
        mLightNavActionBarWrapper.setTitle(R.string.my_account);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onDestroy() {
        // Clearing the field does not detach the listener from the three layouts, because each
        // view keeps the object it was given.
        IM_Click = null;
        super.onDestroy();
    }

    protected void onLanguageChange() {
        if (mLightNavActionBarWrapper != null) {
            mLightNavActionBarWrapper.setTitle(R.string.account_settings_text);
        }

        // Throws if Feedback is still null, so this method may only run after onViewCreated has
        // found the view.
        Feedback.setText(mResources.getString(R.string.feedback_text));

    }

    @Override
    public void onClick(View view) {
        // The branches below fill url and title; the shared tail after the chain turns them into a
        // WebViewActivity launch.
        String url = null;
        String title = null;
        Intent intent = null;
        // Every branch that sets ifLogin to 1 starts its own screen or intent, and the shared tail
        // then skips the web page. For example, tapping rl_favorite opens MyFavoritesActivity,
        // builds the tail intent without starting it, and resets ifLogin to 0.
        if (view.getId() == R.id.ll_login) {
            ifLogin = 1;
            // The account screen is opened only when jumpLogin returns false; when it returns
            // true, this branch starts nothing more.
            if (!AppUtil.jumpLogin((Activity) mContext, "fromAccount")) {
                Intent accountIntent = new Intent(mContext, AccountActivity.class);
                mContext.startActivity(accountIntent);
                ((Activity) mContext).overridePendingTransition(R.anim.slide_in,
                        R.anim.keep);
            }

        } else if (view.getId() == R.id.ll_orders) {
            ifLogin = 1;

            if (!AppUtil.jumpLogin((Activity) mContext, "fromOrders")) {
                Intent orderIntent = new Intent(mContext, MyOrderActitity.class);
                mContext.startActivity(orderIntent);
                ((Activity) mContext).overridePendingTransition(R.anim.slide_in,
                        R.anim.keep);
            }
        } else if (view.getId() == R.id.ll_address_book) {
            ifLogin = 1;

            if (!AppUtil.jumpLogin((Activity) mContext, "fromAddress")) {
                Intent addressBookIntent = new Intent(mContext, MyAddressBookActivity.class);
                // Tells the address book screen it was opened from the user center.
                addressBookIntent.putExtra("type", "TYPE_USER_CENTER");
                mContext.startActivity(addressBookIntent);
                ((Activity) mContext).overridePendingTransition(R.anim.slide_in,
                        R.anim.keep);
            }
        } else if (view.getId() == R.id.ll_rewards) {
            ifLogin = 1;

            if (!AppUtil.jumpLogin(getActivity(), "fromRewards")) {
                Intent rewardsIntent = new Intent(getActivity(),
                        RewardsAndCreditActivity.class);
                mContext.startActivity(rewardsIntent);
                ((Activity) mContext).overridePendingTransition(R.anim.slide_in,
                        R.anim.keep);
            }
        } else if (view.getId() == R.id.rl_favorite) {
            // Unlike the other account rows, favorites opens with no jumpLogin check.
            ifLogin = 1;

            Intent favoritesIntent = new Intent(mContext, MyFavoritesActivity.class);
            mContext.startActivity(favoritesIntent);
            ((Activity) mContext).overridePendingTransition(R.anim.slide_in,
                    R.anim.keep);

        } else if (view.getId() == R.id.settings_rate_app) {
            ifLogin = 1;
            url = MatchInterfaceFactory.getMatchInterface().getRateAppUrl();

            PackageManager pm = mContext.getPackageManager();
            Intent gpIntent = pm
                    .getLaunchIntentForPackage("com.android.vending");
            // A generic ACTION_VIEW on the url is sent when no launch intent exists for that store
            // package or the url is empty. Otherwise the branch below sends the url to a named
            // activity in that package.
            if (gpIntent == null || TextUtils.isEmpty(url)) {
                try {
                    Intent i = new Intent(Intent.ACTION_VIEW);
                    // NEW_TASK lets the viewer start in its own task instead of on this activity's
                    // stack.
                    i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    i.setData(Uri.parse(url));
                    startActivity(i);
                } catch (Exception e) {
                    e.printStackTrace();


                    intent = new Intent(mContext, LitbWebViewActivity.class);
                    intent.putExtra("url", url);
                    mContext.startActivity(intent);
                    ((Activity) mContext).overridePendingTransition(
                            R.anim.slide_in, R.anim.keep);

                }
            } else {
                Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                // setClassName makes the intent explicit, so only that activity in the store
                // package can receive it.
                i.setClassName("com.android.vending",
                        "com.android.vending.AssetBrowserActivity");
                i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(i);
            }

            LoggerFactory.GAEventTrack(mContext, "UI", "Settings",
                    "3.8 Rate app点击", null);

        } else if (view.getId() == R.id.settings_feedback) {
            ifLogin = 1;
            PackageManager packageManager = mContext.getPackageManager();
            Intent feedbackIntent = MatchInterfaceFactory.getMatchInterface()
                    .getFeedBackEmailIntent();
            // An empty list means no activity can take the mail intent, and starting it would
            // throw ActivityNotFoundException.
            List<ResolveInfo> list = packageManager.queryIntentActivities(
                    feedbackIntent, PackageManager.GET_ACTIVITIES);
            if (list.size() > 0) {
                mContext.startActivity(feedbackIntent);
                ((Activity) mContext).overridePendingTransition(
                        R.anim.slide_in, R.anim.keep);
            } else {
                // No mail app available: fall back to the messaging app
                Intent smsIntent = new Intent(Intent.ACTION_SEND);
                // The extras are all empty strings, so the message opens with no text;
                // setClassName pins the intent to the messaging compose activity.
                smsIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                smsIntent.putExtra("subject", "");
                smsIntent.putExtra("address", "");
                smsIntent.putExtra("sms_body", "");
                smsIntent.putExtra(Intent.EXTRA_TEXT, "");
                smsIntent.setType("image/jpeg");
                smsIntent.setClassName("com.android.mms",
                        "com.android.mms.ui.ComposeMessageActivity");
                // The chooser wraps the SEND intent, so the user picks the handler from a dialog.
                mContext.startActivity(Intent.createChooser(smsIntent,
                        "完成动作的方式"));
                ((Activity) mContext).overridePendingTransition(
                        R.anim.slide_in, R.anim.keep);
            }

            LoggerFactory.GAEventTrack(mContext, "UI", "Settings",
                    "3.8 Feedback点击", null);
        } else if (view.getId() == R.id.settings_followus) {
            ifLogin = 1;
            // The follow page is opened in LitbWebViewActivity with a url taken from the match
            // interface.
            intent = new Intent(mContext, LitbWebViewActivity.class);
            url = MatchInterfaceFactory.getMatchInterface()
                    .getFaceBookFollowUrl();
            intent.putExtra("url", url);
            startActivity(intent);

            LoggerFactory.GAEventTrack(mContext, "UI", "Settings",
                    "3.8 Follow点击", null);
        } else if (view.getId() == R.id.retrun_policy_text) {
            // The url is read only once the JSON has arrived; optString gives "" for a missing
            // key. With {"company_policies":{"return_policy":"X"}}, url becomes X, ifLogin stays
            // 0, and the tail opens X under the return_policy_h1 title.
            if (mUrlsJsonObject != null) {
                JSONObject jsonObject = mUrlsJsonObject
                        .optJSONObject("company_policies");
                url = jsonObject.optString("return_policy");
            }
            title = mResources.getString(R.string.return_policy_h1);
            LoggerFactory.GAEventTrack(mContext, "UI", "Settings",
                    "3.8 Return policy点击", null);

        } else if (view.getId() == R.id.privacy_text) {
            if (mUrlsJsonObject != null) {
                JSONObject jsonObject = mUrlsJsonObject
                        .optJSONObject("company_policies");
                url = jsonObject.optString("privacy_policy");
            }
            title = mResources.getString(R.string.private_policy_h1);
            LoggerFactory.GAEventTrack(mContext, "UI", "Settings",
                    "3.8 Privacy Policy点击", null);

        } else if (view.getId() == R.id.terms_of_use) {
            if (mUrlsJsonObject != null) {
                JSONObject jsonObject = mUrlsJsonObject
                        .optJSONObject("company_policies");
                url = jsonObject.optString("term_of_use");
            }
            title = mResources.getString(R.string.term_of_use);
            LoggerFactory.GAEventTrack(mContext, "UI", "Settings",
                    "3.8 Terms of Use点击", null);

        } else if (view.getId() == R.id.payment_text) {
            if (mUrlsJsonObject != null) {
                JSONObject jsonObject = mUrlsJsonObject
                        .optJSONObject("payment_and_shipping");
                // The payment and shipping rows read from the "payment_and_shipping" object and,
                // unlike the policy rows, log no event.
                url = jsonObject.optString("payment_methods");
            }
            title = mResources.getString(R.string.payment_methods_h1);

        } else if (view.getId() == R.id.shipping_text) {
            if (mUrlsJsonObject != null) {
                JSONObject jsonObject = mUrlsJsonObject
                        .optJSONObject("payment_and_shipping");
                url = jsonObject.optString("shipping_guide");
            }
            title = mResources.getString(R.string.shipping_guide_h1);
        }
        // This intent is built on every click but is started only when no branch set ifLogin.
        intent = new Intent(mContext, WebViewActivity.class);
        intent.putExtra("title", title);
        // A null url, when the JSON has not arrived, and an empty one are both sent as "".
        if (!TextUtils.isEmpty(url)) {
            intent.putExtra("url", url);
        } else {
            intent.putExtra("url", "");
        }

        // The launch is skipped when mContext is null or when a branch already handled the click.
        if (mContext != null && ifLogin == 0) {
            mContext.startActivity(intent);
            ((Activity) mContext).overridePendingTransition(R.anim.slide_in,
                    R.anim.keep);
            LoggerFactory.GAEventTrack(mContext, "UI", "/MainPage/Settings",
                    "进入Web页面查看" + title, null);
        }
        // Reset so that each click starts from 0 whatever branch ran.
        ifLogin = 0;

    }

    /**
     * Each of the three layouts opens a separate app through OpenAppUtils by its package name and
     * logs an event; other ids do nothing.
     */
    private View.OnClickListener IM_Click = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            if (v.getId() == R.id.id_mini) {
                OpenAppUtils.startNewActivity(getActivity(),
                        "com.miniinthebox.android");
                LoggerFactory.GAEventTrack(mContext, "UI", "Settings",
                        "Settings 应用推荐mini点击", null);
            } else if (v.getId() == R.id.id_flashinthebox) {
                OpenAppUtils.startNewActivity(getActivity(),
                        "com.flashinthebox.android");
                LoggerFactory.GAEventTrack(mContext, "UI", "Settings",
                        "Settings 应用推荐flash点击", null);
            } else if (v.getId() == R.id.id_litb) {
                OpenAppUtils.startNewActivity(getActivity(), "com.garvirio.android");
                LoggerFactory.GAEventTrack(mContext, "UI", "Settings",
                        "Settings 应用推荐litb点击", null);
            }
        }
    };

    @Override
    public void onSuccess(RequestType requestType, Object result) {

        // The progress bar is hidden on success and on failure alike.
        hideProgressBar();

        // A null result keeps any previously stored JSON instead of clearing it.
        if (result != null) {
            // The cast requires the request to deliver a JSONObject; any other type throws
            // ClassCastException here.
            mUrlsJsonObject = (JSONObject) result;
        }
    }

    @Override
    public void onFailure(RequestType requestType, Object res) {
        // On failure mUrlsJsonObject is left as it was, so if nothing was stored earlier the
        // policy rows open with an empty url.
        hideProgressBar();

    }

}
