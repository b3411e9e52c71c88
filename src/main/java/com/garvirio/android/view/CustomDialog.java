/*
 * Builds the dialog's view in code from the values collected by Builder. create() stacks a title,
 * then either the custom content view or the message, then a divider and a button row, all on a
 * white rounded background, and then sizes the window. Subclasses pick the dialog class through
 * newDialog() and set the width and message padding through the protected fields. Nothing is shown
 * until the caller calls show() on the returned dialog.
 */
package com.garvirio.android.view;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.garvirio.android.R;

/**
 * Centered dialog with an optional title, a message or a custom content view, and up to two
 * buttons (negative left, positive right). A button calls its listener with
 * DialogInterface.BUTTON_POSITIVE or BUTTON_NEGATIVE; a button without a listener only dismisses.
 */
public class CustomDialog extends Dialog {

	public CustomDialog(Context context) {
		super(context, R.style.AlertDialog);
	}

	public static class Builder {
		private Context mContext;
		private CharSequence mTitle;
		private CharSequence mMessage;
		private View mContentView;
		/**
		 * A button is added only when its text is set; its listener may be null.
		 */
		private CharSequence mPositiveText, mNegativeText;
		private DialogInterface.OnClickListener mPositiveListener, mNegativeListener;
		/** Width of the dialog in px; 0 uses 85% of the screen width. */
		protected int mLayoutMaxWidth;
		/** Padding around the message in px (left, top, right, bottom), or null for the default. */
		protected int[] mMessagePadding;

		public Builder(Context context) {
			mContext = context;
		}

		public Builder setTitle(int resId) {
			mTitle = mContext.getText(resId);
			return this;
		}

		public Builder setMessage(int resId) {
			mMessage = mContext.getText(resId);
			return this;
		}

		public Builder setContentView(View view) {
			mContentView = view;
			return this;
		}

		public Builder setPositiveButton(int resId, DialogInterface.OnClickListener listener) {
			// The string is resolved now, with the builder's context.
			return setPositiveButton(mContext.getString(resId), listener);
		}

		public Builder setPositiveButton(String text, DialogInterface.OnClickListener listener) {
			mPositiveText = text;
			mPositiveListener = listener;
			return this;
		}

		public Builder setNegativeButton(int resId, DialogInterface.OnClickListener listener) {
			return setNegativeButton(mContext.getString(resId), listener);
		}

		public Builder setNegativeButton(String text, DialogInterface.OnClickListener listener) {
			mNegativeText = text;
			mNegativeListener = listener;
			return this;
		}

		/** The dialog that create() fills. */
		protected CustomDialog newDialog(Context context) {
			return new CustomDialog(context);
		}

		public CustomDialog create() {
			// newDialog() creates the instance, so a subclass builder gets its own dialog class
			// here. CustomizableDialog.Builder relies on this when it casts the result of
			// create().
			final CustomDialog dialog = newDialog(mContext);
			float density = mContext.getResources().getDisplayMetrics().density;
			// 16 dp in pixels: at density 2.0, pad is 32 px.
			int pad = (int) (16 * density);

			LinearLayout root = new LinearLayout(mContext);
			root.setOrientation(LinearLayout.VERTICAL);
			GradientDrawable bg = new GradientDrawable();
			bg.setColor(Color.WHITE);
			bg.setCornerRadius(6 * density);
			root.setBackground(bg);

			if (mTitle != null) {
				TextView title = new TextView(mContext);
				title.setText(mTitle);
				title.setTextSize(18);
				title.setTypeface(Typeface.DEFAULT_BOLD);
				title.setTextColor(Color.BLACK);
				title.setGravity(Gravity.CENTER);
				title.setPadding(pad, pad, pad, 0);
				root.addView(title);
			}
			// The content view takes precedence; when it is set, the message is not shown even if
			// one was given.
			if (mContentView != null) {
				// A view still attached to another parent is detached first, since addView throws
				// for a child that already has a parent.
				if (mContentView.getParent() != null) {
					((ViewGroup) mContentView.getParent()).removeView(mContentView);
				}
				root.addView(mContentView, new LinearLayout.LayoutParams(
						ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
			} else if (mMessage != null) {
				TextView message = new TextView(mContext);
				message.setText(mMessage);
				message.setTextSize(16);
				message.setTextColor(Color.DKGRAY);
				message.setGravity(Gravity.CENTER);
				if (mMessagePadding != null) {
					message.setPadding(mMessagePadding[0], mMessagePadding[1], mMessagePadding[2],
							mMessagePadding[3]);
				} else {
					// The default padding is pad on the sides and 1.5 × pad above and below. At
					// density 2.0 that is 32 px and 48 px.
					message.setPadding(pad, pad * 3 / 2, pad, pad * 3 / 2);
				}
				root.addView(message);
			}

			// The divider and button row appear only when at least one button has text. Without
			// buttons, the dialog closes only with Back or from code.
			if (mPositiveText != null || mNegativeText != null) {
				View line = new View(mContext);
				line.setBackgroundColor(Color.LTGRAY);
				root.addView(line, new LinearLayout.LayoutParams(
						ViewGroup.LayoutParams.MATCH_PARENT, Math.max(1, (int) density)));
				LinearLayout buttons = new LinearLayout(mContext);
				buttons.setOrientation(LinearLayout.HORIZONTAL);
				// The negative button is added first, so it sits on the left.
				if (mNegativeText != null) {
					addButton(buttons, dialog, mNegativeText, mNegativeListener,
							DialogInterface.BUTTON_NEGATIVE, Color.GRAY, pad);
				}
				if (mPositiveText != null) {
					addButton(buttons, dialog, mPositiveText, mPositiveListener,
							DialogInterface.BUTTON_POSITIVE, 0xFFFF6600, pad);
				}
				root.addView(buttons);
			}

			dialog.setContentView(root);
			int width = mLayoutMaxWidth > 0 ? mLayoutMaxWidth
					: mContext.getResources().getDisplayMetrics().widthPixels * 85 / 100;
			dialog.getWindow().setLayout(width, ViewGroup.LayoutParams.WRAP_CONTENT);
			return dialog;
		}

		private void addButton(LinearLayout buttons, final CustomDialog dialog, CharSequence text,
				final DialogInterface.OnClickListener listener, final int which, int color, int pad) {
			TextView button = new TextView(mContext);
			button.setText(text);
			button.setTextSize(16);
			button.setTextColor(color);
			button.setGravity(Gravity.CENTER);
			// With pad at 32 px, each button gets 24 px above and below its text.
			button.setPadding(0, pad * 3 / 4, 0, pad * 3 / 4);
			button.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// When a listener is set, it decides whether to close; the dialog stays open
					// unless the listener dismisses it.
					if (listener != null) {
						listener.onClick(dialog, which);
					} else {
						dialog.dismiss();
					}
				}
			});
			// Width 0 with weight 1 splits the row evenly, whatever the text lengths: one button
			// fills the row, and two buttons take half each.
			buttons.addView(button, new LinearLayout.LayoutParams(0,
					ViewGroup.LayoutParams.WRAP_CONTENT, 1));
		}
	}
}
