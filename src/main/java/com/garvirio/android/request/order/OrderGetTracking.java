/*
 * Fetches shipment tracking for an order and converts it into a list of Trackings, one per
 * shipment. Each Trackings holds its own list of checkpoint Tracking entries. get adds the order
 * id and sends the request through HttpManager. parseSuccessResult walks the trackings array and,
 * inside each entry, its checkpoints array.
 */
package com.garvirio.android.request.order;

import com.garvirio.android.model.Order.Tracking;
import com.garvirio.android.model.Order.Trackings;
import com.garvirio.android.request.HttpManager;
import com.garvirio.android.request.RequestResultListener;
import com.garvirio.android.request.RequestType;
import com.garvirio.android.request.VelaJsonObjectRequest;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 获取物流信息
 * 
 */
public class OrderGetTracking extends VelaJsonObjectRequest {

	public OrderGetTracking(RequestResultListener listener) {
		super(RequestType.TYPE_ORDER_TRACKINGS_GET, listener);
		setSid();
	}

	public void get(String orderId) {
		addRequiredParam("order_id", orderId);
		HttpManager.getInstance().get(this);
	}

	@Override
	protected Object parseSuccessResult(Object object) {
		ArrayList<Trackings> trackingsList = null;
		try {
			JSONObject info = (JSONObject) object;
			// The strict getJSONArray and getJSONObject calls throw when the trackings or
			// checkpoints array is missing, or when an entry is not an object.
			JSONArray trackings = info.getJSONArray("trackings");
			trackingsList = new ArrayList<Trackings>();
			for (int i = 0; i < trackings.length(); i++) {
				JSONObject trackItem = trackings.getJSONObject(i);
				Trackings tracks = new Trackings();
				tracks.active = trackItem.optString("active");
				tracks.expected_delivery = trackItem
						.optString("expected_delivery");
				tracks.order_id = trackItem.optString("order_id");
				tracks.shipment_package_count = trackItem
						.optString("shipment_package_count");
				tracks.shipment_type = trackItem.optString("shipment_type");
				tracks.title = trackItem.optString("title");
				tracks.tracked_count = trackItem.optString("tracked_count");
				tracks.tracking_number = trackItem.optString("tracking_number");
				tracks.slug = trackItem.optString("slug");

				// Each shipment gets a fresh list before its checkpoints are read, so an empty
				// checkpoints array leaves an empty list rather than null.
				tracks.packageTrackingList = new ArrayList<Tracking>();
				JSONArray checkpoints = trackItem.getJSONArray("checkpoints");
				for (int j = 0; j < checkpoints.length(); j++) {
					JSONObject itemTrack = checkpoints.getJSONObject(j);
					Tracking track = new Tracking();
					track.checkpoint_time = itemTrack.optString("checkpoint_time");
					track.country_name = itemTrack.optString("country_name");
					track.created_at = itemTrack.optString("created_at");
					track.message = itemTrack.optString("message");
					track.slug = itemTrack.optString("slug");
					track.tag = itemTrack.optString("tag");
					// The first six fields come from the checkpoint itself. order_id,
					// tracked_count, tracking_number and updated_at are copied from the enclosing
					// shipment entry, so every checkpoint of one shipment shares them.
					track.order_id = trackItem.optString("order_id");
					track.tracked_count = trackItem.optString("tracked_count");
					track.tracking_number = trackItem
							.optString("tracking_number");
					track.updated_at = trackItem.optString("updated_at");

					tracks.packageTrackingList.add(track);
				}
				trackingsList.add(tracks);
			}

		} catch (Exception e) {
			e.printStackTrace();
			// Discards any shipments already parsed, so a failure in one entry yields null for the
			// whole response rather than a partial list.
			trackingsList = null;
		}

		return trackingsList;
	}

	@Override
	protected String getRequestMethod() {
		return "vela.order.trackings.get";
	}

}
