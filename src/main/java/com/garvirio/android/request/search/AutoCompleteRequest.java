package com.garvirio.android.request.search;

import com.garvirio.android.model.AutoCompleteResult;
import com.garvirio.android.request.HttpManager;
import com.garvirio.android.request.RequestResultListener;
import com.garvirio.android.request.RequestType;
import com.garvirio.android.request.VelaJsonObjectRequest;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Suggests search keywords for what the user has typed so far.
 */
public class AutoCompleteRequest extends VelaJsonObjectRequest {

	private String mSearchWord;

	public AutoCompleteRequest(RequestResultListener listener) {
		super(RequestType.TYPE_KEYWORDS_AUTOCOMPLETE_GET, listener);
		setSid();
	}

	@Override
	protected String getRequestMethod() {
		return "vela.keywords.autocomplete.get";
	}

	public void get(String searchWord) {
		mSearchWord = searchWord;
		addRequiredParam("keyword", searchWord);
		HttpManager.getInstance().get(this);
	}

	/**
	 * {"keywords":["dress","dress shoes"]}. The result carries the word that was sent, so the
	 * caller can drop replies to text the user has changed since.
	 */
	@Override
	protected Object parseSuccessResult(Object object) {
		AutoCompleteResult result = new AutoCompleteResult();
		result.searchWord = mSearchWord;
		try {
			JSONObject info = (JSONObject) object;
			JSONArray keywords = info.optJSONArray("keywords");
			if (keywords != null) {
				for (int i = 0; i < keywords.length(); i++) {
					String keyword = keywords.optString(i);
					if (keyword.length() > 0) {
						result.resultList.add(keyword);
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}

}
