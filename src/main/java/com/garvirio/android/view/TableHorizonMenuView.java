/*
 * A compound menu bar that inflates table_horizon_menu and exposes three clickable sections for
 * recent items, favorites and cart, plus a cart count badge. All constructors go through
 * initialize, which keeps references to the sections; setters then attach listeners or update the
 * badge, skipping any view the layout lacks.
 */
package com.garvirio.android.view;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.garvirio.android.R;

public class TableHorizonMenuView extends RelativeLayout {

	private RelativeLayout mRecentView;
	private RelativeLayout mMyFavView;
	private RelativeLayout mCartView;
	private TextView mAddedCartNum;

	public TableHorizonMenuView(final Context context,
			final AttributeSet attrs, final int defStyle) {
		super(context, attrs, defStyle);
		initialize(context, attrs);
	}

	public TableHorizonMenuView(final Context context,
			final AttributeSet attrs) {
		super(context, attrs);
		initialize(context, attrs);
	}

	public TableHorizonMenuView(final Context context) {
		super(context);
		initialize(context, null);
	}

	private void initialize(final Context context, final AttributeSet attrs) {
		// Clears any children so the inflated container is the only one.
		this.removeAllViews();

		// Inflating with a null root drops the XML root's layout params, so wrap_content params
		// are supplied when adding.
		final LinearLayout container = (LinearLayout) LayoutInflater
				.from(context).inflate(R.layout.table_horizon_menu, null);

		final LayoutParams lp = new LayoutParams(LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT);
		this.addView(container, lp);

		mRecentView = (RelativeLayout) container
				.findViewById(R.id.my_browse_history_root);
		mMyFavView = (RelativeLayout) container.findViewById(R.id.my_favorite_root);
		mCartView = (RelativeLayout) container.findViewById(R.id.menu_cart_root);
		// The count is searched inside the cart section only, so the layout must nest it there.
		mAddedCartNum = (TextView) mCartView
				.findViewById(R.id.cart_num);
	}

	public void setRecentViewOnClickListener(
			final OnClickListener onClickListener) {
		// A null listener is ignored, so these setters cannot clear one already set.
		if (onClickListener != null && mRecentView != null) {
			mRecentView.setOnClickListener(onClickListener);
		}
	}

	public void setMyFavoriteViewOnClickListener(
			final OnClickListener onClickListener) {
		if (onClickListener != null && mMyFavView != null) {
			mMyFavView.setOnClickListener(onClickListener);
		}
	}

	public void setCartViewOnClickListener(
			final OnClickListener onClickListener) {
		if (onClickListener != null && mCartView != null) {
			mCartView.setOnClickListener(onClickListener);
		}
	}

	/**
	 * The badge shows only for a positive, all-digit string; "", "0" and "-3" hide it. The
	 * original text is shown, so "007" displays as "007". An all-digit string too large for int
	 * makes parseInt throw.
	 */
	public void setAddedCartNum(final String countString) {
		if (!TextUtils.isEmpty(countString) && TextUtils.isDigitsOnly(countString)) {
			int cnt = Integer.parseInt(countString);
			if (cnt > 0) {
				if (mAddedCartNum != null) {
					mAddedCartNum.setText(countString);
					mAddedCartNum.setVisibility(View.VISIBLE);
				}
			} else {
				if (mAddedCartNum != null) {
					mAddedCartNum.setText("");
					mAddedCartNum.setVisibility(View.GONE);
				}
			}
		} else {
			if (mAddedCartNum != null) {
				mAddedCartNum.setText("");
				mAddedCartNum.setVisibility(View.GONE);
			}
		}
	}
}
