/*
 * Shows the checkpoints of one package from the serialized Trackings passed in the intent.
 * onCreate fills the header with carrier, tracking number and expected delivery, then copies the
 * checkpoint list into mTrackingList in reverse order. TrackingAdapter binds each entry into a row
 * and converts its time with formatCheckpointTime. mTrackingList is filled once, before the
 * adapter is set, and is not changed afterwards.
 */
package com.garvirio.android.shakeactivity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.garvirio.android.R;
import com.garvirio.android.model.Order.Tracking;
import com.garvirio.android.model.Order.Trackings;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.TimeZone;

/**
 * 包裹跟踪: all checkpoints of one package, opened from the order detail with the extra
 * "trackings". The latest checkpoint, which comes last in the data, is shown on top.
 */
public class MyOrderTrackingActivity extends TranslateAnimationActivity {

	/**
	 * Reversed copy of the intent's checkpoint list. It stays empty when the extra or its list is
	 * null, and the list view then shows its empty view.
	 */
	private ArrayList<Tracking> mTrackingList = new ArrayList<Tracking>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_my_order_tracking);
		findViewById(R.id.order_tracking_back).setOnClickListener(mBackListener1);

		Trackings trackings = (Trackings) getIntent().getSerializableExtra("trackings");
		TextView carrier = (TextView) findViewById(R.id.order_tracking_carrier);
		TextView number = (TextView) findViewById(R.id.order_tracking_number);
		TextView expected = (TextView) findViewById(R.id.order_tracking_expected_delivery);
		if (trackings != null) {
			// The carrier line falls back to the shipment type when the title is empty.
			carrier.setText(TextUtils.isEmpty(trackings.title) ? trackings.shipment_type : trackings.title);
			number.setText(getString(R.string.order_tracking_number, trackings.tracking_number));
			if (TextUtils.isEmpty(trackings.expected_delivery)) {
				expected.setVisibility(View.GONE);
			} else {
				expected.setText(getString(R.string.order_tracking_expected_delivery,
						trackings.expected_delivery));
			}
			if (trackings.packageTrackingList != null) {
				mTrackingList.addAll(trackings.packageTrackingList);
				// Only the copy is reversed; the intent's list keeps its order. Checkpoints A, B,
				// C are shown as rows C, B, A.
				Collections.reverse(mTrackingList);
			}
		}

		ListView listView = (ListView) findViewById(R.id.order_tracking_list);
		// Shown instead of the list whenever getCount() is 0. That covers both a missing extra and
		// a package with no checkpoints.
		listView.setEmptyView(findViewById(R.id.order_tracking_empty));
		listView.setAdapter(new TrackingAdapter());
	}

	/**
	 * Shows a checkpoint time the way the order detail does: "yyyy-MM-dd HH:mm:ss" (a "T" between
	 * date and time is accepted) taken as GMT-8 and moved to the device's zone. Text that does not
	 * parse is shown as it is.
	 */
	private String formatCheckpointTime(String time) {
		if (TextUtils.isEmpty(time)) {
			return "";
		}
		DateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		Date source;
		try {
			// parse(String) reads from the start of the text and may leave trailing text unused,
			// so anything after the seconds is ignored. The result treats the text as time in the
			// device's zone.
			source = formatter.parse(time.replace("T", " "));
		} catch (ParseException e) {
			return time;
		}
		// The text was read as device-local, so the code subtracts the GMT-8 raw offset and adds
		// the device's. On a UTC+8 device that is a shift of +8h and then another +8h, so 10:00:00
		// becomes 02:00:00 the next day, which is 10:00 in GMT-8.
		long targetTime = source.getTime() - TimeZone.getTimeZone("GMT-8:00").getRawOffset()
				+ TimeZone.getDefault().getRawOffset();
		// Formatting with the same pattern drops any "T", so the output always uses a space
		// between date and time.
		return formatter.format(new Date(targetTime));
	}

	private class TrackingAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return mTrackingList.size();
		}

		@Override
		public Object getItem(int position) {
			return mTrackingList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			// Rows are recycled. A new row caches its three text views in a ViewHolder set as its
			// tag, and a reused row gets them back from the tag instead of looking them up again.
			if (convertView == null) {
				convertView = mInflater.inflate(R.layout.item_order_tracking, parent, false);
				holder = new ViewHolder();
				holder.message = (TextView) convertView.findViewById(R.id.tracking_message);
				holder.location = (TextView) convertView.findViewById(R.id.tracking_location);
				holder.time = (TextView) convertView.findViewById(R.id.tracking_time);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			Tracking tracking = mTrackingList.get(position);
			holder.message.setText(tracking.message);
			holder.location.setText(tracking.country_name);
			// Visibility is set both ways on every bind because a recycled row may have hidden the
			// location for an earlier checkpoint.
			holder.location.setVisibility(TextUtils.isEmpty(tracking.country_name) ? View.GONE : View.VISIBLE);
			holder.time.setText(formatCheckpointTime(tracking.checkpoint_time));
			return convertView;
		}
	}

	static class ViewHolder {
		TextView message;
		TextView location;
		TextView time;
	}
}
