/*
 * Fetches flash-sale details for one category id and sorts them into a PromotionData with current,
 * yesterday and ending-soon lists. The caller picks the RequestType, while the method name is
 * always vela.flashsales.detail.get. Any parse failure, or a reply without flash_sales, gives null
 * instead of a partial result.
 */
package com.garvirio.android.request.flashSales;

import com.garvirio.android.model.PromotionData;
import com.garvirio.android.request.HttpManager;
import com.garvirio.android.request.RequestResultListener;
import com.garvirio.android.request.RequestType;
import com.garvirio.android.request.VelaJsonObjectRequest;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;
import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONObject;

public class FlashSalesDataRequest extends VelaJsonObjectRequest {

	public FlashSalesDataRequest(RequestResultListener requestSource,RequestType requestType) {
		super(requestType, requestSource);
		setSid();
	}
	
	public void get(String cid) {
		
		addRequiredParam("cid", cid);
		
		HttpManager.getInstance().get(this);
	}

	
	
	@Override
	protected Object parseSuccessResult(Object content) {
		
		try {
			
			JSONObject info = (JSONObject)content;
			
			JSONObject today_sales = info.optJSONObject("flash_sales");
			
			if(today_sales!=null){
				
				PromotionData mPromotionData = new PromotionData();
				JSONArray current_sales_list = today_sales.optJSONArray("current_sales");
				
				if( null !=current_sales_list){
					
					Calendar c = Calendar.getInstance();
					
					// Calendar is lenient, so subtracting one day on the first of a month rolls
					// back into the previous month.
					c.set(Calendar.DATE, c.get(Calendar.DATE) - 1);
					
					TimeZone timeZoneLA = TimeZone.getTimeZone("America/Los_Angeles");
					
					SimpleDateFormat outputFormat = new SimpleDateFormat("yyyy-MM-dd",Locale.US);
					
					// Formatting in Los Angeles time makes yesterdayDate the Los Angeles date of
					// the instant one day back, whatever the device's zone.
					outputFormat.setTimeZone(timeZoneLA);
					
					String yesterdayDate = outputFormat.format(c.getTime());
					
					int size = current_sales_list.length();
					
					for(int i = 0; i < size;i++){
						JSONObject infoItem =current_sales_list.optJSONObject(i);
						// getString throws when start_time is missing, and substring throws when
						// it is shorter than ten characters. Either case ends the whole parse with
						// null.
						String startTime = infoItem.getString("start_time");
						startTime = startTime.substring(0,10);
						// Only the first ten characters, the yyyy-MM-dd part, are compared. A sale
						// starting on yesterdayDate goes into yesterday_list and also into
						// current_sales_list, parsed separately for each.
						if(yesterdayDate.equals(startTime)){
							mPromotionData.yesterday_list.add(PromotionData.parsePromotionItem(infoItem));
						}
						
						mPromotionData.current_sales_list.add(PromotionData.parsePromotionItem(infoItem));
					}
					
				}
				JSONArray ending_soon_list = today_sales.optJSONArray("ending_soon");
				if(null !=ending_soon_list){
					int size = ending_soon_list.length();
					for(int i = 0; i < size;i++){
						JSONObject infoItem =ending_soon_list.optJSONObject(i);
						
						mPromotionData.ending_soon_list.add(PromotionData.parsePromotionItem(infoItem));
					}
				}
				return mPromotionData;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	
	@Override
	protected String getRequestMethod() {
		return "vela.flashsales.detail.get";
	}

}
