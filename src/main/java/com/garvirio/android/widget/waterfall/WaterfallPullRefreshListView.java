/*
 * Adds pull-to-refresh and a load-more footer to a multi-column list. The header is inflated and
 * measured once, then hidden by giving it a negative top padding equal to its measured height. The
 * scroll listener sets mIsRefreshable when the first visible position, counting headers, is 0.
 * Only while that flag is set do touch events drive the mPullRefreshState machine, which moves the
 * header by changing its top padding. Releasing past the threshold calls
 * RefreshListener.onRefresh, and the caller must then call refreshComplete to hide the header
 * again. Load-more calls go to the inner WaterfallViewFooter.
 */
package com.garvirio.android.widget.waterfall;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.garvirio.android.R;

import java.text.SimpleDateFormat;

/**
 * 
 * 下拉刷新瀑布流.
 *
 */
public class WaterfallPullRefreshListView extends MultiColumnListView {
	/**
	 * lock refreshable, default true.
	 */
	private boolean mIsEnableRefresh = true;

	// 头部刷新控件当前状态: 0 完成, 1 下拉中, 2 松开可刷新, 3 刷新中
	private int mPullRefreshState;

	/**
	 * Set only on the 1-to-2 transition and cleared on 2-to-1 or on finger up, so the pulling
	 * branch resets the icon only after the release state was reached.
	 */
	private boolean mIsBack; // for判断刷新是否已被触发
	// 头部
	private ViewGroup mHeaderLinearLayout = null;
	private RelativeLayout mHeader = null;
	private ImageView mHeaderRefreshIv = null;
 
 
	/**
	 * Measured height of the header, used both as the hidden offset and as the pull distance
	 * needed to reach state 2.
	 */
	protected int mHeaderHeight;
	/**
	 * Written by the scroll listener and read by onTouchEvent, so a pull is only tracked while the
	 * list is at its top.
	 */
	private boolean mIsRefreshable;
	private RefreshListener onRefreshListener;
	
	private WaterfallViewFooter mFooter;
	/**
	 * External listener that receives every scroll callback after the internal listener has
	 * handled it, since the internal one occupies setOnScrollListener.
	 */
	private PLA_AbsListView.OnScrollListener mWaterfallScrollListener;
	
	@Override
	boolean trackMotionScroll(int deltaY, int incrementalDeltaY) {
		return super.trackMotionScroll(deltaY, incrementalDeltaY);
	}

	@Override
	protected void invokeOnItemScrollListener() {
		super.invokeOnItemScrollListener();
	}

	public WaterfallPullRefreshListView(Context context) {
		super(context);
		init(context, null);
	}

	public WaterfallPullRefreshListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context, attrs);
	}

	public WaterfallPullRefreshListView(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);
		init(context, attrs);
	} 
	public void setOnWaterfallScrollListener(PLA_AbsListView.OnScrollListener listener) {
		mWaterfallScrollListener = listener;
	}
	public void setOnRefreshListener(RefreshListener onRefreshListener) {
		this.onRefreshListener = onRefreshListener;
	}
	
	public void setLockScrollWhileRefreshing(boolean lockScrollWhileRefreshing) {
		 
	}
	public void setShowLastUpdatedText(boolean showLastUpdatedText) {
		 
	}
	public void setLastUpdatedDateFormat(SimpleDateFormat lastUpdatedDateFormat) {
		 
	}
	public void setTextPullToRefresh(String pullToRefreshText) {
		 
	}
	public void setTextReleaseToRefresh(String releaseToRefreshText) {
		 
	}
	public void setTextRefreshing(String refreshingText) {
		 
	}
	
	/**
	 * Expects init to have run, because mFooter is created there.
	 */
	public void showLoadingMore() {
		mFooter.show();
		mFooter.rotateImage();
	}
	
	public void hideLoadingMore() {
		mFooter.hide();
	}
	
	private boolean mIsRemoveLoadMoreView = false;
	private View mEndFooterView = null;
	/**
	 * Swaps the load-more footer for an optional end view, and only the first call after init or
	 * addLoadMoreView has any effect. Example: calling removeLoadMoreView(v) then
	 * removeLoadMoreView(w) leaves only v attached, because the flag blocks the second call.
	 */
	public void removeLoadMoreView(View view) {
		if (mFooter != null && ! mIsRemoveLoadMoreView) {
			removeFooterView(mFooter);
			mIsRemoveLoadMoreView = true;
			if (view == null || mEndFooterView != null) {
				return ;
			} else {
			    addFooterView(view);
			    mEndFooterView = view;
			}
		}
	}
	
	/**
	 * Reverses removeLoadMoreView by dropping any end view and re-adding mFooter, and does nothing
	 * unless the footer is currently removed.
	 */
	public void addLoadMoreView() {
		if (mFooter != null && mIsRemoveLoadMoreView) {
			
			if (mEndFooterView != null) {
				removeFooterView(mEndFooterView);
				mEndFooterView = null;
			}

			addFooterView(mFooter);
			mIsRemoveLoadMoreView = false;
		}
	}

	/**
	 * Order matters here: the header must be created and added before the scroll listener can
	 * report positions, and the footer is added last so it sits below the items.
	 */
	protected void init(Context context, AttributeSet attrs) {
		setVerticalFadingEdgeEnabled(false); 
		//设置属性，已在values.xml中定义好
		if (attrs != null) {	
			TypedArray a = context.obtainStyledAttributes(attrs,
					R.styleable.PullToRefreshView, 0, 0);
			a.recycle();
		}

		//设置头部
		createRefreshView(context);
		// The header stays in the list at all times; it is hidden by its padding and never
		// removed.
		addHeaderView(mHeaderLinearLayout);

		// 设置监听
		setOnScrollListener(mScrollListener);

		mPullRefreshState = 0;
		mIsRefreshable = false;
		// Built with getContext() rather than the constructor argument; the footer is kept so that
		// show, hide and removal can reach it later.
		mFooter = new WaterfallViewFooter(getContext() );
		addFooterView(mFooter);

	}

	protected void createRefreshView(Context context) {

		// 下拉刷新控件初始化.
		mHeaderLinearLayout = (LinearLayout) LayoutInflater.from(context)
				.inflate(R.layout.waterfall_refresh_header, null);
		mHeader = (RelativeLayout) mHeaderLinearLayout
				.findViewById(R.id.mRefreshView);
		mHeaderRefreshIv = (ImageView) mHeaderLinearLayout
				.findViewById(R.id.mImageView);

		mHeaderRefreshIv.setVisibility(View.VISIBLE);

		measureView(mHeaderLinearLayout);
		mHeaderHeight = mHeaderLinearLayout.getMeasuredHeight();

		// A negative padding equal to the full height pushes the header entirely above the list
		// top, so it is invisible until pulled.
		setHeaderTopPadding(-mHeaderHeight );

		mHeaderLinearLayout.invalidate();

	}
	
	/**
	 * 测量视图
	 * @param child
	 */
	protected void measureView(View child) {
		// Used before the header has a parent, when no layout pass has yet set its size, so
		// getMeasuredHeight is only valid after this call.
		ViewGroup.LayoutParams p = child.getLayoutParams();
		if (p == null) {
			p = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT,
					ViewGroup.LayoutParams.WRAP_CONTENT);
		}

		// Passes a parent spec and padding of 0, so the width comes from the child's own layout
		// width.
		int childWidthSpec = ViewGroup.getChildMeasureSpec(0, 0, p.width);
		int lpHeight = p.height;
		int childHeightSpec;
		// A fixed positive height is measured exactly; a match_parent or wrap_content height is
		// measured unconstrained, so the view reports its natural height.
		if (lpHeight > 0) {
			childHeightSpec = View.MeasureSpec.makeMeasureSpec(lpHeight,
					MeasureSpec.EXACTLY);
		} else {
			childHeightSpec = View.MeasureSpec.makeMeasureSpec(0,
					View.MeasureSpec.UNSPECIFIED);
		}
		child.measure(childWidthSpec, childHeightSpec);
	}

	/** 是否启用. */
	public void setEnablePullRefresh(boolean enable) {
		mIsEnableRefresh = enable;
	}

	private int mStartX;
	private int mStartY;

	  

	/**
	 * 根据状态改变头部视图
	 */ 
	private void changeHeaderViewByState() {
		// 根据当前刷新状态改变头部视图
		switch (mPullRefreshState) {
		case 0:// 刷新完成控件隐藏
			if (mHeaderRefreshIv != null) {
				// 停止播放动画
				mHeaderRefreshIv.clearAnimation();
				// 显示图片
				mHeaderRefreshIv.setVisibility(View.VISIBLE);
			}
			// Hides the header again by restoring the full negative offset.
			setHeaderTopPadding(-mHeaderHeight );

			break;
		case 1: // 下拉中
			if (mIsBack) {
				mIsBack = false;
				if (mHeaderRefreshIv != null) {
					// 停止播放动画
					mHeaderRefreshIv.clearAnimation();
					// 显示图片
					mHeaderRefreshIv.setVisibility(View.VISIBLE);
				}
			} 
			break;
		case 2: // 松开可以进行刷新状态
			if (mHeaderRefreshIv != null) {
				// 开始播放动画
				mHeaderRefreshIv.clearAnimation();
				// Reloaded each time the state enters 2 so the rotation restarts from the
				// beginning.
				Animation anim = AnimationUtils.loadAnimation(
						getContext(),
						R.anim.rotate_anim);// 加载动画资源文件
				mHeaderRefreshIv.startAnimation(anim);
			}
			break;
		case 3:// 刷新中
			// Zero padding shows the whole header while a refresh runs; it stays visible until
			// refreshComplete resets the state to 0.
			setHeaderTopPadding(0);
			break;
		}
	}

	/** 手指放下屏幕. */
	private void touchActionDownEvent(MotionEvent event) {
		mStartX = (int) event.getX();
		mStartY = (int) event.getY();
	}

	/** 手指抬起. */
	private void touchActionUpEvent() {
		// 根据当前下拉状态设置头部控件状态
		switch (mPullRefreshState) {
		// Reached when a pull ends below the start point; reapplying state 0 snaps the header back
		// to hidden.
		case 0: // 下拉中又选择往回拉需要将头部恢复原状
			changeHeaderViewByState();

			break;
		case 1: // 刚刚拉下来没触发就往回拉就需要将头部恢复原状
			mPullRefreshState = 0;
			changeHeaderViewByState();

			break;
		case 2:// 松开后进入刷新中状态
			// In state 3, move events are ignored and a later up event matches no case, so the
			// header remains until refreshComplete.
			mPullRefreshState = 3;
			changeHeaderViewByState();

			// 开始刷新流程
			if (onRefreshListener != null) {
		        onRefreshListener.onRefresh();
			}

			break;
		}

		mIsBack = false;
	}

	/** 手指在屏幕上拖动. */
	private void touchActionMoveEvent(MotionEvent event) {

 
		// The offsets are measured from the point saved on ACTION_DOWN, whether that was recorded
		// by onInterceptTouchEvent or by onTouchEvent.
		int mMoveX = (int) event.getX();
		int mMoveY = (int) event.getY();
		// 刷新中时不处理拖动
		if (mPullRefreshState != 3) {
			// 计算当前拖拉了多少距离
			int mOffsetY = mMoveY - mStartY;
			// 避免X方向的移动影响控件视图
			int mOffsetX = mMoveX - mStartX;
			// 计算当前拖拉了多少象素的距离
			int mInitTopPadding = mOffsetY / 3;

			// 根据下拉状态来设置头部刷新显示内容以及状态

			int mDistance = mInitTopPadding;// 控制两个条件之间的差

			// The three state checks run in sequence within one event, so a drop from 2 to 1 is
			// handled by the state 1 block in the same move.
			if (mPullRefreshState == 2) {
				// Keeps the list scrolled to its first item while the header is being dragged.
				smoothScrollToPosition(0);
				// 往上推了，推到了屏幕足够掩盖head的程度，但是还没有推到全部掩盖的地步
				if (mDistance < mHeaderHeight && mOffsetY > 0) {
					mPullRefreshState = 1;
					// 改变视图
					changeHeaderViewByState();
				} else if (mOffsetY <= 0) { // 一下子推到顶了
					mPullRefreshState = 0;
					// 改变视图
					changeHeaderViewByState();
				}

			}

			// 下拉状态往下拉了则推到头
			if (mPullRefreshState == 1) {
				smoothScrollToPosition(0);
				// 下拉到可以进入RELEASE状态
				if (mDistance >= mHeaderHeight) {
					mPullRefreshState = 2;
					mIsBack = true;
					// 改变视图
					changeHeaderViewByState();
				} else if (mOffsetY <= 0) {// 上推到顶了
					mPullRefreshState = 0;
					// 改变视图
					changeHeaderViewByState();
				}
			}

			// done状态下
			if (mPullRefreshState == 0) {
				// 手势向下拉

				if (Math.abs(mOffsetX) < Math.abs(mOffsetY) && mOffsetY > 0) {
					mPullRefreshState = 1;
					// 改变视图
					changeHeaderViewByState();
				}

			}
			// 更新头部的高度
			if (mPullRefreshState == 1) {
				// 设置头部高度
				setHeaderTopPadding(-mHeaderHeight  + mDistance);
			}

			// 更新间距
			if (mPullRefreshState == 2) {
				// Past the threshold the padding becomes positive and keeps growing, so the header
				// moves further down with the finger.
				setHeaderTopPadding(mDistance - mHeaderHeight);
			}
		}
	}

	/**
	 * 下拉刷新完成，这里对所有状态复位 只用于下拉刷新
	 */
	public void refreshComplete() {
		// Stops the animation before the state reset, which hides the header through the state 0
		// case.
		if (mHeaderRefreshIv != null) {
			// 停止播放动画
			mHeaderRefreshIv.clearAnimation();

		}
		mPullRefreshState = 0;
		changeHeaderViewByState();
	}

	public boolean onInterceptTouchEvent(MotionEvent event) {
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			// Saving the start point here gives move events a baseline even when a child view
			// consumed the down event, so onTouchEvent never saw it.
			mStartX = (int) event.getX();
			mStartY = (int) event.getY();
			break;
		}
		return super.onInterceptTouchEvent(event);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		// 允许刷新且位于第一位时.
		if (mIsRefreshable && mIsEnableRefresh
				&& onRefreshListener != null) {
			switch (ev.getAction()) {
			case MotionEvent.ACTION_DOWN: // 手指放下屏幕

				touchActionDownEvent(ev);
				break;
			case MotionEvent.ACTION_UP:
				touchActionUpEvent();

				break;

			case MotionEvent.ACTION_MOVE: // 手指在屏幕上拖动
				touchActionMoveEvent(ev);

				break;
			}

		}
		// Always forwards to the list as well, so normal scrolling continues during a pull.
		return super.onTouchEvent(ev);
	}
	private OnScrollListener mScrollListener = new OnScrollListener() {

		public void onScrollStateChanged(PLA_AbsListView view, int scrollState) {
			if (mIsEnableRefresh
					&& onRefreshListener != null) {
			}
			if( mWaterfallScrollListener != null)
			mWaterfallScrollListener.onScrollStateChanged(view,scrollState);
		}

		public void onScroll(PLA_AbsListView view, int firstVisibleItem,
				int visibleItemCount, int totalItemCount) {
			// 是否位于顶部
			if (mIsEnableRefresh 
					&& onRefreshListener != null) {
				// Counts header rows, so refreshing is allowed only when the refresh header is the
				// first visible row.
				if (getFirstVisiblePositionWithHeaderCount() == 0) {
					// 允许刷新
					mIsRefreshable = true;
				} else {
					mIsRefreshable = false;
					
				}
			}
			 
			
			if( mWaterfallScrollListener != null)
			mWaterfallScrollListener.onScroll(  view ,  firstVisibleItem,
					 visibleItemCount, totalItemCount);
			
		}

	};
	private boolean isPulling = false;
	protected void setHeaderTopPadding(int top) {

		// The value is stored here as well as applied to the layout.
		headerPadding = top;
 

		if (mHeaderLinearLayout != null) {
			// Only the top padding changes; the other three sides are always set to 0.
			mHeaderLinearLayout.setPadding(0, top, 0, 0);
		}

	}

	@Override
	protected void onScrollChanged(int l, int t, int oldl, int oldt) {
		super.onScrollChanged(l, t, oldl, oldt);

 
	}
	
	private int headerPadding;
	public class WaterfallViewFooter extends LinearLayout {
		
		private View mContentView;
		private View mProgressBar;
		private TextView mHintView;
		private Context mContext;
		
		public WaterfallViewFooter(Context context) {
			super(context);
			initView(context);
		}
		public void rotateImage() {
			mProgressBar.clearAnimation();
			Animation anim = AnimationUtils.loadAnimation(getContext(), R.anim.rotate_anim);// 加载动画资源文件
			mProgressBar.setAnimation(anim);
			 
		}
		
		private void initView(Context context) {
			mContext = context;
			LinearLayout moreView = (LinearLayout)LayoutInflater.from(mContext).inflate(R.layout.waterfall_load_more_footer, null);
			addView(moreView);
            moreView.setLayoutParams(new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT));
            mContentView = moreView.findViewById(R.id.footer_content);
            mProgressBar = moreView.findViewById(R.id.loadmore_image);
            mHintView = (TextView) moreView.findViewById(R.id.footer_hint);
            
		}
		
		/**
		 * State 1 and any unknown value show the hint, and 2 shows the progress image; everything
		 * is hidden first so only one of them ends up visible.
		 */
		public void setState(int state){
			mHintView.setVisibility(View.INVISIBLE);
			mProgressBar.setVisibility(View.INVISIBLE);
			mHintView.setVisibility(View.INVISIBLE);
			if (state == 1){
				mHintView.setVisibility(View.VISIBLE);
			}else if (state == 2){
				mProgressBar.setVisibility(View.VISIBLE);				
			}else {
				mHintView.setVisibility(View.VISIBLE);
			}
		}
		
		public void setBottomMargin(int height) {
			// Negative heights are ignored, so the current margin is kept.
			if (height < 0) 
				return ;
			LayoutParams lp = (LayoutParams)mContentView.getLayoutParams();
			lp.bottomMargin = height;
			mContentView.setLayoutParams(lp);
		}
		
		public int getBottomMargin() {
			LayoutParams lp = (LayoutParams)mContentView.getLayoutParams();
			return lp.bottomMargin;
		}
		
		/**
		 * hide footer
		 */
		public void hide() {
			LayoutParams lp = (LayoutParams)mContentView.getLayoutParams();
			// Collapsing the content to zero height keeps the footer attached to the list while
			// making it take no space.
			lp.height = 0;
			mContentView.setLayoutParams(lp);
		}
		public void show() {
			LayoutParams lp = (LayoutParams)mContentView.getLayoutParams();
			// Undoes hide by restoring wrap_content height and visibility.
			lp.height = LayoutParams.WRAP_CONTENT;
			mContentView.setVisibility(View.VISIBLE);
			mContentView.setLayoutParams(lp);
		}
		
		private void releaseResource() {
			if (mProgressBar != null) {
				// Detaches the footer image's animation.
				mProgressBar.setAnimation(null);
			}
		}
	}

	/**
	 * Called once each time a pull is released past the threshold; the implementer must later call
	 * refreshComplete.
	 */
	public interface RefreshListener {
        public void onRefresh();
	}
	
	/***
	 * 释放资源.
	 */
	public void releaseResource() {
   		// Only the footer holds an animation to detach here; the header's is cleared in
   		// refreshComplete.
   		if (mFooter != null) {
   			mFooter.releaseResource();
   		}
	 }
}
