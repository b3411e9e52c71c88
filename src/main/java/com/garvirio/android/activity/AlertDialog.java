/*
 * Shows a themed dialog whose title, message, icon, buttons, custom view or spinning progress view
 * are collected by the nested Builder and applied only when show runs. Builder.create makes the
 * dialog and hands itself over through apply. onCreate inflates the layout and wires both buttons
 * to a plain dismiss. show then replaces those handlers and fills in the views from the builder,
 * so apply must come before show. The window width is set after the content, to four fifths of the
 * display width.
 */
package com.garvirio.android.activity;

import com.garvirio.android.R;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Display;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

public class AlertDialog extends Dialog {

	/**
	 * Set by apply and read only in show, which takes every setting from it at display time.
	 */
	private Builder mBuilder;
	private ImageView mAlertImg;
	private TextView mMessageTV;
	private Button mCancelBut, mOKBut;
	private View mProgressView, mTitleParentView;
	private TextView mTitleTV;
	private ViewGroup mToolBarLayout, mContainer, mDefaultContainer;

	public AlertDialog(Context context) {
		super(context, R.style.AlertDialog);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.alert_dialog);
		mContainer = (ViewGroup) findViewById(R.id.alert_parent_container);
		mDefaultContainer = (ViewGroup) findViewById(R.id.alert_default_container);
		mTitleParentView = (ViewGroup) findViewById(R.id.alert_top_layout);
		mToolBarLayout = (ViewGroup) findViewById(R.id.alert_tool_bar);
		mAlertImg = (ImageView) findViewById(R.id.alert_img);
		mMessageTV = (TextView) findViewById(R.id.alert_msg);

		mTitleTV = (TextView) findViewById(R.id.alert_title);
		mOKBut = (Button) findViewById(R.id.alert_ok);
		mCancelBut = (Button) findViewById(R.id.alert_cancel);
		mProgressView = findViewById(R.id.alert_progress);
		// Default handlers that only dismiss; they stay for a button whose builder text is empty,
		// since setPositiveBut and setNegativeBut replace them.
		mOKBut.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				AlertDialog.this.dismiss();
			}
		});

		mCancelBut.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				AlertDialog.this.dismiss();
			}
		});
	}

	@Override
	public void show() {
		// super.show comes first because the first show triggers onCreate, which looks up the
		// views that the steps below fill in.
		super.show();
		if (mBuilder.mContentView != null) {
			setCustomerView(mBuilder.mContentView);
		}
		// Zero, the default for an unset icon, keeps the layout's own image; only positive
		// resource ids are applied.
		if (mBuilder.mAlertIcon > 0) {
			setAlertIcon(mBuilder.mAlertIcon);
		}

		if (!TextUtils.isEmpty(mBuilder.mMessage)) {
			setMessage(mBuilder.mMessage);
		}

		if (!TextUtils.isEmpty(mBuilder.mTitle)) {
			setDialogTitle(mBuilder.mTitle);
		}

		if (!TextUtils.isEmpty(mBuilder.mPositiveText)) {
			setPositiveBut(mBuilder.mPositiveText, mBuilder.mPositiveListener);
		}

		if (!TextUtils.isEmpty(mBuilder.mNegativeText)) {
			setNegativeBut(mBuilder.mNegativeText, mBuilder.mNegativeListener);
		}

		// Progress mode hides the default content, the custom container and the button bar,
		// leaving only the rotating view.
		if (mBuilder.isProgress) {
			mDefaultContainer.setVisibility(View.GONE);
			mContainer.setVisibility(View.GONE);
			mToolBarLayout.setVisibility(View.GONE);
			Animation animation = AnimationUtils.loadAnimation(getContext(), R.anim.rotate_anim);
			mProgressView.setVisibility(View.VISIBLE);
			mProgressView.startAnimation(animation);
		}

		WindowManager windowManager = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
		Display display = windowManager.getDefaultDisplay();
		WindowManager.LayoutParams lp = getWindow().getAttributes();
		// Example: a display 1080 pixels wide gives a dialog 864 pixels wide; the int cast drops
		// any fraction.
		lp.width = (int) (display.getWidth() * 0.8); // 设置宽度
		getWindow().setAttributes(lp);
	}

	/**
	 * Swaps the default message area for the caller's view, which is added to the container rather
	 * than replacing its children.
	 */
	private void setCustomerView(View contentView) {
		mDefaultContainer.setVisibility(View.GONE);
		mContainer.setVisibility(View.VISIBLE);
		mContainer.addView(contentView);
	}

	private void setAlertIcon(int iconId) {
		mAlertImg.setImageResource(iconId);
	}

	private void setMessage(String message) {
		mMessageTV.setText(message);
	}

	private void setDialogTitle(String title) {
		mTitleParentView.setVisibility(View.VISIBLE);
		mTitleTV.setText(title);
	}

	/**
	 * The caller's listener, if any, runs before the dismiss, so it still sees the dialog open; a
	 * null listener gives a button that only dismisses.
	 */
	private void setPositiveBut(String text, final View.OnClickListener listener) {
		mOKBut.setText(text);
		mOKBut.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (listener != null) {
					listener.onClick(v);
				}
				AlertDialog.this.dismiss();
			}
		});
		mOKBut.setVisibility(View.VISIBLE);
	}

	private void setNegativeBut(String text, final View.OnClickListener listener) {
		mCancelBut.setText(text);
		mCancelBut.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (listener != null) {
					listener.onClick(v);
				}
				AlertDialog.this.dismiss();
			}
		});
		mCancelBut.setVisibility(View.VISIBLE);
	}

	public void apply(Builder builder) {
		this.mBuilder = builder;
	}

	/**
	 * Collects settings without touching any view; show reads its private fields directly. Fields
	 * without a setter keep their defaults (null, 0, false), which show treats as unset.
	 */
	public static class Builder {
		private Context mContext;
		private String mMessage;
		private String mTitle;
		private View mContentView;
		private int mAlertIcon;
		private String mPositiveText;
		private String mNegativeText;
		private boolean isProgress;
		private View.OnClickListener mPositiveListener;
		private View.OnClickListener mNegativeListener;

		public Builder(Context context) {
			this.mContext = context;
		}

		public Builder setPositiveBut(String positiveText, View.OnClickListener listener) {
			this.mPositiveText = positiveText;
			this.mPositiveListener = listener;
			return this;
		}

		public Builder setNegativeBut(String negativeText, View.OnClickListener listener) {
			this.mNegativeText = negativeText;
			this.mNegativeListener = listener;
			return this;
		}

		public Builder setDialogMessage(String message) {
			this.mMessage = message;
			return this;
		}

		/**
		 * Each call builds a new dialog bound to this builder; changes made to the builder before
		 * that dialog is shown still take effect, because show reads them then.
		 */
		public AlertDialog create() {
			AlertDialog dialog = new AlertDialog(mContext);
			dialog.apply(this);
			return dialog;
		}
	}
}
