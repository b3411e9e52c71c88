/*
 * Takes over the activity's support action bar, hiding its built-in home, title and logo and
 * filling the whole bar with one inflated layout. That layout's left button, right button, title,
 * logo, title drawable, middle container and search view are looked up once in the constructor and
 * then driven through the setters. Clicks on the left button, right button and middle container
 * all go to one onClick, which calls an optional listener for each and, for the left button only,
 * falls back to toggling the slide menu. The b_has flags record what the caller made visible, so
 * stopSearch can restore the right button after showSearch hid it. resetActionBar returns the bar
 * to a baseline with listeners cleared and search stopped.
 */
package com.garvirio.android.widget.actionBarWrapper;

import android.support.v7.app.ActionBar;
import android.support.v7.widget.SearchView;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.garvirio.android.R;
import com.garvirio.android.log.LoggerFactory;
import com.garvirio.android.shakeactivity.RootActivity;
import com.garvirio.android.util.AppUtil;
import com.garvirio.android.util.LitbSearchManager;
import com.garvirio.android.view.CustomMarqueeTextView;

/**
 * 自定义ActionBar，包含左右两个button、标题view、logo和搜索框
 */
public class LightNavActionBarWrapper implements View.OnClickListener {
    private ImageView mLeftButton, mRightButton;
    private CustomMarqueeTextView mTitle;
    private ImageView mLogo, mTitleDrawableRight;
    private RootActivity mActivity;
    private RelativeLayout mMiddleView;
    private ILeftButtonClickListener mLeftButtonClickListener;
    private ITitleTextViewClickListener mCenterTextClickListener;
    private IRightButtonClickListener mRightButtonClickListener;
    /**
     * Each flag becomes true only when its setter receives VISIBLE; passing GONE or INVISIBLE
     * leaves it unchanged, and only resetActionBar and setHasRightButton clear it.
     * b_hasRightButton is read by stopSearch and hasRightButtonVisible.
     */
    private boolean b_hasLogo, b_hasTitle, b_hasRightButton;
    private View mDefaultView;
    private LitbSearchManager mLitbSearchManager;

    public LightNavActionBarWrapper(RootActivity context) {
        mActivity = context;
        // The activity's theme must provide a support action bar, because the result is used with
        // no null check.
        ActionBar actionBar = mActivity.getSupportActionBar();
        // The built-in home, up, title and logo are all turned off so only the custom view shows.
        actionBar.setDisplayHomeAsUpEnabled(false);
        actionBar.setHomeButtonEnabled(false);
        actionBar.setDisplayShowHomeEnabled(false);
        actionBar.setDisplayShowCustomEnabled(true);
        actionBar.setDisplayShowTitleEnabled(false);
        actionBar.setDisplayUseLogoEnabled(false);

        // The layout is inflated with a null parent, so its root layout params are not applied;
        // matching params are passed to setCustomView instead.
        mDefaultView = LayoutInflater.from(context).inflate(R.layout.cv_my_actionbar, null);
        // The custom view fills the whole bar in both width and height.
        ActionBar.LayoutParams layout = new ActionBar.LayoutParams(ActionBar.LayoutParams.MATCH_PARENT, ActionBar.LayoutParams.MATCH_PARENT);
        actionBar.setCustomView(mDefaultView, layout);

        // This must run after inflation, since every lookup in initActionBar searches
        // mDefaultView.
        initActionBar();
    }

    private void initActionBar() {
        mLeftButton = (ImageView) mDefaultView.findViewById(R.id.actionbar_left);
        mLeftButton.setOnClickListener(this);
        mRightButton = (ImageView) mDefaultView.findViewById(R.id.actionbar_right);
        mRightButton.setOnClickListener(this);

        mTitle = (CustomMarqueeTextView) mDefaultView.findViewById(R.id.actionbar_title);
        // The title is capped at 55% of the screen width, leaving room for the side buttons; for
        // example, a 1080 px screen gives (int) 594.0 = 594 px.
        int actionbar_title_width = (int) (AppUtil.getScreenWidth() * 0.55);
        mTitle.setMaxWidth(actionbar_title_width);

        mLogo = (ImageView) mDefaultView.findViewById(R.id.actionbar_logo);
        mTitleDrawableRight = (ImageView) mDefaultView.findViewById(R.id.title_iv_right);

        mMiddleView = (RelativeLayout) mDefaultView.findViewById(R.id.actionbar_title_container);
        // The listener is on the container, not on the text, so a tap anywhere in the middle area
        // reports the id actionbar_title_container.
        mMiddleView.setOnClickListener(this);

        // The search manager wraps the SearchView from the same layout and handles search from
        // here on.
        mLitbSearchManager = new LitbSearchManager(mActivity, (SearchView) mDefaultView.findViewById(R.id.actionbar_search));
    }

    public void resetActionBar() {
        // The left button's click listener is cleared below, so after a reset the left button
        // toggles the slide menu again.
        mRightButton.setVisibility(View.GONE);
        mLeftButton.setImageResource(R.drawable.actionbar_home_logo);

        mLeftButtonClickListener = null;
        mRightButtonClickListener = null;
        mCenterTextClickListener = null;

        b_hasLogo = b_hasTitle = b_hasRightButton = false;

        mTitle.setVisibility(View.GONE);
        mLogo.setVisibility(View.GONE);
        mTitleDrawableRight.setVisibility(View.GONE);

        // Only the manager's search is stopped here; unlike stopSearch, the middle container's
        // visibility is not touched.
        mLitbSearchManager.stopSearch();
    }

    /**
     * 设置actionbar中间的标题
     *
     * @param title
     */
    public void setTitle(String title) {
        mTitle.setText(title);
    }

    public void setTitle(int resId) {
        mTitle.setText(resId);
    }

    /**
     * This returns the clickable middle container rather than the marquee text view.
     */
    public View getTitleView() {
        return mMiddleView;
    }

    public void setTitleDrawableVisible(int visiblity) {
        mTitleDrawableRight.setVisibility(visiblity);
    }

    public void setTitleDrawableRight(int resId) {
        mTitleDrawableRight.setImageResource(resId);
    }

    public void setLeftButtonImg(int resId) {
        mLeftButton.setImageResource(resId);
    }

    public void setRightButtonImg(int resId) {
        mRightButton.setImageResource(resId);
    }

    public void setTitleVisible(int visiblity) {
        if (visiblity == View.VISIBLE) b_hasTitle = true;
        mTitle.setVisibility(visiblity);
    }

    public void setLeftButtonVisible(int visiblity) {
        mLeftButton.setVisibility(visiblity);
    }

    public void setRightButtonVisible(int visiblity) {
        // b_hasRightButton decides whether stopSearch shows the right button again.
        if (visiblity == View.VISIBLE) b_hasRightButton = true;
        mRightButton.setVisibility(visiblity);
    }

    public boolean hasRightButtonVisible() {
        return b_hasRightButton;
    }

    public void setHasRightButton(boolean right) {
        // This sets the flag without touching the button's visibility, which changes only what
        // stopSearch restores.
        b_hasRightButton = right;
    }

    public void setLogoVisibility(int visibility) {
        if (visibility == View.VISIBLE) b_hasLogo = true;
        mLogo.setVisibility(visibility);
    }

    public void showSearch() {
        // The middle container and right button are hidden to make room for the search view, while
        // b_hasRightButton is left as it is.
        mMiddleView.setVisibility(View.GONE);
        mRightButton.setVisibility(View.GONE);
        mLitbSearchManager.showSearch();
    }

    public void stopSearch() {
        mLitbSearchManager.stopSearch();
        mMiddleView.setVisibility(View.VISIBLE);
        // For example, setRightButtonVisible(VISIBLE) followed by showSearch and stopSearch shows
        // the button again, but after resetActionBar it stays hidden.
        if (b_hasRightButton) {
            mRightButton.setVisibility(View.VISIBLE);
        }
    }

    /**
     * 写入搜索记录
     */
    public void writeSearchHistory() {
        mLitbSearchManager.writeSearchHistory();
    }

    public void setOnLeftButtonClickListener(ILeftButtonClickListener listener) {
        mLeftButtonClickListener = listener;
    }

    public void setOnRightButtonClickListener(IRightButtonClickListener listener) {
        mRightButtonClickListener = listener;
    }

    public void setOnCenterTextClickListener(ITitleTextViewClickListener listener) {
        mCenterTextClickListener = listener;
    }

    @Override
    public void onClick(View v) {
        // The three ids are the views this wrapper registered itself on in initActionBar.
        switch (v.getId()) {
            case R.id.actionbar_left:
                if (mLeftButtonClickListener != null) {
                    mLeftButtonClickListener.onLeftButtonClick();
                } else {
                    // With no left listener, the left button acts as the slide-menu entry and also
                    // logs an analytics event.
                    mActivity.switchSlideMenu();
                    LoggerFactory.GAEventTrack(mActivity, "UI", "actionbar", "3.8 Home页点击侧边栏入口", null);
                }
                break;
            case R.id.actionbar_right:
                // The right button and title container do nothing on click when no listener is
                // set.
                if (mRightButtonClickListener != null)
                    mRightButtonClickListener.onRightButtonClick();
                break;
            case R.id.actionbar_title_container:
                if (mCenterTextClickListener != null)
                    mCenterTextClickListener.onTitleTextClick();
                break;
        }
    }

    public interface ILeftButtonClickListener {
        void onLeftButtonClick();
    }

    public interface ITitleTextViewClickListener {
        void onTitleTextClick();
    }

    public interface IRightButtonClickListener {
        void onRightButtonClick();
    }
}
