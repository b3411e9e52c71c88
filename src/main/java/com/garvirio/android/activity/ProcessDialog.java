/*
 * Shows a themed loading dialog whose image starts spinning once its window gains focus. The
 * background id defaults to -1, which keeps the layout's own background; any other value is
 * applied once, in onCreate.
 */
package com.garvirio.android.activity;

import com.garvirio.android.R;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;

public class ProcessDialog extends Dialog {

	private TextView mMesssageTV;

	private ImageView mLoadingImg;

	private int mBgId = -1;

	private View mProgressBg;

	public ProcessDialog(Context context) {
		super(context, R.style.ProcessDialog);

	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.process_dialog);
		mLoadingImg = (ImageView) findViewById(R.id.alert_progress);
		mMesssageTV = (TextView) findViewById(R.id.process_message);
		mProgressBg = findViewById(R.id.progress_bg);
		if (mBgId != -1) {
			mProgressBg.setBackgroundResource(mBgId);
		}
	}

	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		// The animation is loaded and started again on every focus gain, for example after
		// returning from another window, so the spin restarts from the beginning.
		if (hasFocus) {
			Animation animation = AnimationUtils.loadAnimation(getContext(), R.anim.rotate_anim);
			mLoadingImg.startAnimation(animation);

		}
	}
}
