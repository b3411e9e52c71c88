/*
 * Drives a SearchView that starts hidden. When the query is empty it offers saved search history;
 * while the user types it offers server autocomplete suggestions. Typing is debounced through
 * mUiHandler into an AutoCompleteRequest, and the response comes back through onSuccess into a
 * fresh suggestion cursor. Submitting a query or clicking a suggestion goes through
 * searchByKeyword, which moves the word to the front of the history and opens a product list. The
 * Context must be a RootActivity, because it is cast for focus loss and for opening results.
 * History is read from the "pref_history" string at construction and written back only by
 * writeSearchHistory.
 */
package com.garvirio.android.util;

import android.content.Context;
import android.database.MatrixCursor;
import android.graphics.Color;
import android.os.Handler;
import android.os.Handler.Callback;
import android.os.Message;
import android.support.v4.widget.CursorAdapter;
import android.support.v4.widget.SimpleCursorAdapter;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.SearchView.OnQueryTextListener;
import android.support.v7.widget.SearchView.OnSuggestionListener;
import android.support.v7.widget.SearchView.SearchAutoComplete;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnFocusChangeListener;
import android.widget.ImageView;

import com.garvirio.android.R;
import com.garvirio.android.log.ILogger;
import com.garvirio.android.log.LoggerFactory;
import com.garvirio.android.model.AutoCompleteResult;
import com.garvirio.android.model.ProductListData;
import com.garvirio.android.request.HttpManager;
import com.garvirio.android.request.RequestResultListener;
import com.garvirio.android.request.RequestType;
import com.garvirio.android.request.search.AutoCompleteRequest;
import com.garvirio.android.shakeactivity.RootActivity;

import java.util.ArrayList;
import java.util.LinkedList;

public class LitbSearchManager implements RequestResultListener {
	private static final ILogger logger = LoggerFactory
			.getLogger("LitbSearchManager");

	private SearchView mSearchView;
    private Context mContext;
    private CursorAdapter mHistoryCursorAdapter;
	private MatrixCursor mHistoryCursor;
	private CursorAdapter mSuggestCursorAdapter;
    private MatrixCursor mSuggestCursor;
    /**
     * Shared by the history and suggestion cursors. CursorAdapter needs an "_id" column; history
     * rows put their icon resource id there, and suggestion rows put null.
     */
    private static final String[] columnNames = new String[] { "_id" , "title"};
    /**
     * Holds the history with the most recent word first. searchByKeyword keeps each word once and,
     * when it adds a new word, trims the list to 10.
     */
    private LinkedList<String> mSeachHistory = new LinkedList<String>();
    
    /**
     * Set by the first search. Until then writeSearchHistory writes nothing, so the saved history
     * is left untouched.
     */
    private boolean m_bSearchKeySave = false;
    public LitbSearchManager(Context context, SearchView shearchview ) {
    	mContext = context;
    	mSearchView = shearchview;
    	mSearchView.setVisibility(View.GONE);
    	intSearchView();
    }
    
    private void intSearchView () {
    	mSearchView.setIconifiedByDefault(false);
        // Fetches the SearchView's inner views by the support library's ids. The casts and the
        // resource changes below depend on that layout.
        SearchAutoComplete searchAutoComplete = (SearchAutoComplete)
        		mSearchView.findViewById(R.id.search_src_text);
        //输入为空时也显示历史记录
        searchAutoComplete.setThreshold(0);
        
        searchAutoComplete.setTextColor(Color.WHITE);
        // Customized the search plate
        View searchplate = mSearchView.findViewById(R.id.search_plate);
        searchplate.setBackgroundResource(R.drawable.edit_search_text);

        ImageView mCloseSearchBt = (ImageView) mSearchView.findViewById(R.id.search_close_btn);
        mCloseSearchBt.setImageResource(R.drawable.ic_cancel_selector);
        ((ImageView) mSearchView.findViewById(R.id.search_mag_icon)).setImageResource(R.drawable.ic_lightnav_search);
        // Customized the search icon
        ImageView searchIcon = (ImageView) mSearchView
        		.findViewById(R.id.search_button);
        searchIcon.setImageResource(R.drawable.ic_cancel_selector);
        //历史记录
       
        setHistoryCursor();
        // Columns map to the "to" views by position: "_id" to bt_search_close and "title" to
        // tv_item_history.
        mHistoryCursorAdapter = new SimpleCursorAdapter(
        		mContext,
                R.layout.list_item_history,
                mHistoryCursor,
                columnNames,
                new int[] {  R.id.bt_search_close , 
                		   R.id.tv_item_history});
        //搜索建议
        final int[] TO = new int[] {
        		R.id.tv_item_suggest
        };
        final String[] FROM = new String[] { "title" };
        mSuggestCursorAdapter = new SimpleCursorAdapter(
        		mContext,
                R.layout.list_item_suggest,
                mSuggestCursor,
                FROM,
                TO);
        // History is the first suggestion source. onQueryTextChange and setSuggestCursor swap
        // between the two adapters.
        mSearchView.setSuggestionsAdapter(mHistoryCursorAdapter);
        mSearchView.setOnQueryTextListener(new OnQueryTextListener() {
            
            @Override
    
            public boolean onQueryTextSubmit(String query) {
            	searchByKeyword(query);
                // Returning false leaves the SearchView free to run its default submit action
                // after the product list is opened.
                return false;
    
            }
    
            @Override
            public boolean onQueryTextChange(String newText) {
            	if(newText.length() > 0){

            		// Debounce: any pending lookup is dropped and a new one is posted 500 ms
            		// later. Typing "sh" and then "sho" within 500 ms requests only "sho".
            		mUiHandler.removeMessages(MESSAGE_GET_SUGGEST);
            		mUiHandler.sendMessageDelayed(
            				mUiHandler.obtainMessage(MESSAGE_GET_SUGGEST, newText), 500);
            	} else {
            		// Clearing the text switches back to the history list.
            		mSearchView.setSuggestionsAdapter(mHistoryCursorAdapter);
            		mHistoryCursorAdapter.notifyDataSetChanged();
            	}
            	return false;
    
            }
            
        });
        //文字焦点监听
        mSearchView.setOnQueryTextFocusChangeListener(new OnFocusChangeListener() {
			
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				// Losing focus closes the search through the activity. This cast fails for any
				// Context that is not a RootActivity.
				if (!hasFocus) {
					((RootActivity)mContext).stopSearch();
				}
			}
		});
        // 接口  点击事件
        mSearchView.setOnSuggestionListener(new OnSuggestionListener() {
    
            @Override
    
            public boolean onSuggestionSelect(int position) {
            return false;
            }
            @Override
            public boolean onSuggestionClick(int position) {
           		// The adapter's getItem returns its cursor moved to the clicked row. The title is
           		// read from whichever adapter is active, history or suggestions.
           		MatrixCursor cursor = (MatrixCursor) mSearchView.getSuggestionsAdapter()
           				.getItem(position);
            	String selectedName = cursor.getString(cursor
            			.getColumnIndexOrThrow("title"));
            	searchByKeyword(selectedName);
            	return false;
            }
    
        });
    }
    
    public void showSearch() {
    	mSearchView.setVisibility(View.VISIBLE);
    	mSearchView.setIconified(false);
    	mSearchView.setQuery("", false);
    }
    
    public void stopSearch() {
    	mSearchView.setVisibility(View.GONE);
    	mSearchView.setQuery("", false);
    	mSearchView.setIconified(true);
    }
  
    /**
     * Closes any previous cursor and rebuilds it from the saved string, split on "######". Empty
     * pieces are skipped, and each word gets the history icon in its "_id" cell.
     */
    private void setHistoryCursor() {
    	if (mHistoryCursor != null) {
    		mHistoryCursor.close();
    	}
    	mHistoryCursor = new MatrixCursor(columnNames);
    	String strSearchHistory = FileUtil
    		    .loadString(mContext, "pref_history");
    	
    	if(!TextUtils.isEmpty( strSearchHistory ))
    	{
    		// The in-memory list is replaced only when something was saved. An empty or missing
    		// entry leaves it as it was.
    		mSeachHistory.clear();
    		String[] array = strSearchHistory.split("######");
    		for (String keyWord : array) {
    			if( !TextUtils.isEmpty( keyWord ))
    			{
    				mSeachHistory.add( keyWord );
    				mHistoryCursor.addRow(new Object[] {
    						R.drawable.ic_search_history_selector, keyWord } );
    			}
    			
    		}
    	}
    }
    
    /**
     * Field initializers run before the constructor body, so this handler exists when
     * intSearchView registers the text listener. Handler(Callback) binds to the Looper of the
     * constructing thread.
     */
    private Handler mUiHandler = new Handler( new Callback() {
		@Override
		public boolean handleMessage(Message msg) {
			if ( msg.what == MESSAGE_GET_SUGGEST ) {
				
				String searchWord = (String)msg.obj;
				getIntelligentTips( searchWord );
			}
			return false;
		}
	});
	
    private final static int MESSAGE_GET_SUGGEST = 0x01;
	/**
	 * Builds one AutoCompleteRequest per debounced query, with this object as its listener, so the
	 * answer arrives in onSuccess.
	 */
	private void getIntelligentTips(String searchWord) {
		AutoCompleteRequest r = new AutoCompleteRequest(this);
		HttpManager.getInstance().cancelAll(this);
		r.get(searchWord);
	}
	
	
    /**
     * Applies a result only if its searchWord still equals the current query, ignoring case. A
     * late answer for "sho" after the query became "shoe" is dropped. A match replaces the
     * suggestion rows and makes the suggestion adapter active.
     */
    private void setSuggestCursor( Object value , boolean bHot ) {
    	if (value != null ) {
    		AutoCompleteResult result = (AutoCompleteResult) value;
    		String szWord = mSearchView.getQuery().toString();
    		if (szWord.equalsIgnoreCase(result.searchWord)) {
    			ArrayList<String> array = result.resultList;
    			mSuggestCursor = new MatrixCursor(columnNames);
    			for (String Temp : array) {
    				if( !TextUtils.isEmpty( Temp ))
    				{
    					mSuggestCursor.addRow(new Object[] { null ,Temp });
    				}
    			}
    			mSuggestCursorAdapter.changeCursor(mSuggestCursor);
    			mSearchView.setSuggestionsAdapter( mSuggestCursorAdapter);
    			mSuggestCursorAdapter.notifyDataSetChanged();
    		}
    	}
    }

	@Override
	public void onSuccess(RequestType type, Object result) {
		switch (type) {
		case TYPE_KEYWORDS_AUTOCOMPLETE_GET:
			// A result that is not an AutoCompleteResult throws ClassCastException in
			// setSuggestCursor. It is swallowed here, so the suggestions stay as they were.
			try {
				if (mContext != null) {
					setSuggestCursor( result, false);
				}
			} catch (ClassCastException e) {
			}
			break;
		}
	}

	@Override
	public void onFailure(RequestType type, Object result) {
	}
    
	/**
	 * Move-to-front update: a new word is added at the head, and the oldest is dropped past 10
	 * entries. A repeated word is moved to the head and the size does not change.
	 */
	private void searchByKeyword( String  szWord) {
		m_bSearchKeySave = true;
		//首次加入
		if (!mSeachHistory.contains( szWord )) {
			//将搜索加入到历史记录的队首
			
			mSeachHistory.addFirst( szWord );
			//超过10条记录 移除掉
			if( mSeachHistory.size() > 10 )
				mSeachHistory.removeLast();
		} else 	{
			mSeachHistory.remove( szWord );
			mSeachHistory.addFirst( szWord );
		}
		
		// The history cursor is rebuilt from the updated list. changeCursor on the adapter closes
		// the previous cursor.
		mHistoryCursor = new MatrixCursor(columnNames);
		for (String Temp: mSeachHistory) {
			if( !TextUtils.isEmpty( Temp ))
			{
				mHistoryCursor.addRow(new Object[] { 
						R.drawable.ic_search_history_selector,
						Temp });
			}
		}
        mHistoryCursorAdapter.changeCursor(mHistoryCursor);
       
        LoggerFactory.GAEventTrack(
        		mContext,
        		                    "UI",
        		                    "/itemlist/searchitems", 
        		                    "通过搜索进入的列表页", 
        		                    null);
        
        // The keyword serves as both the list title and its query, tagged as coming from search.
        ProductListData data = new ProductListData();
        data.mTitle = szWord;
        data.mFromType = "search";
        data.mQuery = szWord;
        
        ((RootActivity)mContext).onProductListClick(data);
	}
	
	/**
	 * Writes the words in list order, most recent first, each followed by "######", the separator
	 * setHistoryCursor splits on. ["shoe","bag"] is saved as "shoe######bag######".
	 */
	public void writeSearchHistory()
	{
		if(m_bSearchKeySave == true )
		{
			int nNumber = mSeachHistory.size();
			StringBuffer sb = new StringBuffer();
			for (int i = 0 ; i < nNumber ; i++ ) {
				String Temp = mSeachHistory.get(i);
				sb.append(Temp);
				sb.append("######");
				if (i > 10) {
					break;
				}
			}
			
			FileUtil.saveString(mContext, "pref_history", sb.toString());
		}
	}
}
