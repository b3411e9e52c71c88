/*
 * Fetches the ticket reasons for an order and its status from
 * /ticket/getTicketReasonsByOrderStatus and turns the JSON array reply into TicketReasonItem
 * objects. Before sending, get() adds the session key, the order status, the order id and a fixed
 * language code.
 */
package com.garvirio.android.request.tickets;

import com.garvirio.android.model.ticket.TicketReasonItem;
import com.garvirio.android.request.HttpManager;
import com.garvirio.android.request.RequestResultListener;
import com.garvirio.android.request.RequestType;
import com.garvirio.android.request.ZeusInfoJsonArrayRequest;
import com.garvirio.android.util.AppUtil;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class TicketReasonsByOrderStatusGet extends ZeusInfoJsonArrayRequest {

	public TicketReasonsByOrderStatusGet(RequestResultListener listener) {
		super(RequestType.TYPE_TICKET_REASONS_GET, listener);
	}

	@SuppressWarnings("unchecked")
	@Override
	protected Object parseSuccessResult(Object obj) {
		ArrayList<TicketReasonItem> list = new ArrayList<TicketReasonItem>();
		try {
			JSONArray infoList = (JSONArray) obj;
			// If an element is not a JSONObject, the cast throws and the loop stops. The items
			// collected up to that point are still returned, because list is returned after the
			// catch.
			for (int i = 0; i < infoList.length(); i++) {
				JSONObject info = (JSONObject) infoList.get(i);
				TicketReasonItem ticketReasonItem = new TicketReasonItem();
				ticketReasonItem.displayName = info.optString("displayName");
				// An item without an id gets -1. Without a tip object, msg and isContinue are left
				// unset.
				ticketReasonItem.id = info.optInt("id", -1);
				JSONObject tipObject = info.optJSONObject("tip");
				if (null != tipObject) {
					ticketReasonItem.msg = tipObject.optString("msg");
					ticketReasonItem.isContinue = tipObject.optBoolean("continue", false);
				}
				if (ticketReasonItem.id == 8 || ticketReasonItem.id == 2) {// reasons 8 and 2 are left out of the list
					continue;
				}
				// For entries with ids 1, 2 and 5, the result holds only the items for 1 and 5.
				list.add(ticketReasonItem);
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
		return list;
	}

	@Override
	protected String getRequestMethod() {
		return "/ticket/getTicketReasonsByOrderStatus";
	}

	public void get(int status_id, String order_id) {
		String sessionkey = AppUtil.handleSessionKey(null, 0, "");
		addRequiredParam("sessionkey", sessionkey);
		addRequiredParam("order_status_id", status_id);
		addRequiredParam("order_id", order_id);
		addRequiredParam("language_code", "cn");
		HttpManager.getInstance().get(this);
	}
}
