/*
 * Runs the app's main screen: one activity whose content frame swaps fragments picked from the
 * drawer list, the bottom tab menu, deep links and push messages. Each fragment placed in the
 * content frame is tagged with its DrawerItem id as a string, with "-1" for a product list and
 * "OtherFragment" for switchFramgmet, and the back key and onActivityResult read those tags. The
 * cart count goes from loadShoppingCartList through onSuccess into a local broadcast, and
 * mReceiver turns that broadcast into badge updates. Deep links come in as a Uri, parseUri reduces
 * them to a route array, and deepLinkJumpActivity dispatches on it. The drawer layout is only
 * looked up in onPostCreate, so every drawer call depends on that having run.
 */
package com.garvirio.android.shakeactivity;

import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.widget.DrawerLayout;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Toast;

import com.garvirio.android.R;
import com.garvirio.android.activity.NavigationDrawerBaseActivity;
import com.garvirio.android.application.BoxApplication;
import com.garvirio.android.fragment.BaseFragment;
import com.garvirio.android.fragment.HomeBaseFragment;
import com.garvirio.android.log.ILogger;
import com.garvirio.android.log.LoggerFactory;
import com.garvirio.android.match.MatchInterfaceFactory;
import com.garvirio.android.model.DrawerItem;
import com.garvirio.android.model.NarrowCategory;
import com.garvirio.android.model.ProductListData;
import com.garvirio.android.model.ShoppingCartListBean;
import com.garvirio.android.request.HttpManager;
import com.garvirio.android.request.RequestResultListener;
import com.garvirio.android.request.RequestType;
import com.garvirio.android.request.RequestUtil;
import com.garvirio.android.request.shoppingcart.ShopingCartListRequest;
import com.garvirio.android.request.system.SysSortsRequest;
import com.garvirio.android.shakefragment.ProductListFragment;
import com.garvirio.android.shakefragment.ShoppingCartFragment;
import com.garvirio.android.shakefragment.SlideMenuFragment;
import com.garvirio.android.util.AppUtil;
import com.garvirio.android.util.Constants;
import com.garvirio.android.util.CrashMonitor;
import com.garvirio.android.util.FileUtil;
import com.garvirio.android.util.LocalFavorites;
import com.garvirio.android.view.TableHorizonMenuView;
import com.garvirio.android.widget.actionBarWrapper.LightNavActionBarWrapper;
import com.garvirio.android.widget.drawer.BaseDrawerLayout;
import com.tendcloud.tenddata.TCAgent;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Serves as its own listener for drawer list clicks, product-list requests from fragments, network
 * results and crash callbacks, so all of these land back in this one activity.
 */
public class RootActivity extends NavigationDrawerBaseActivity implements
        AdapterView.OnItemClickListener, BaseFragment.IShowProductListListener,
		RequestResultListener,CrashMonitor.ICrashHandler{
	
	private final static ILogger	logger	= LoggerFactory.getLogger("RootActivity");
    
	private LightNavActionBarWrapper mLightNavActionBarWrapper;				
	/**
	 * Position in mDrawerItems of the current content, not a DrawerItem id; onProductListClick
	 * sets it to -1, and the deferred switch in onDrawerClosed reads it.
	 */
	private int 					 mSlideMenuIndex = 0;
	/**
	 * Set by onItemClick and cleared by onDrawerOpened; onDrawerClosed uses it to tell a close
	 * caused by picking an item from a plain dismissal.
	 */
	private boolean                  mIsSlideMenuItemClicked = false;
	/**
	 * Time of the last back press that showed the exit toast; it starts at 0, so the first press
	 * on home always falls outside the 2000 ms window.
	 */
	private long 					 mQuitTime = 0;
	protected Resources 	mResources=null;
	private BaseDrawerLayout 		  mDrawerLayout;
	private TableHorizonMenuView      mTabMenuView;
	/**
	 * Raw list of DrawerItem entries, cast on each read; it is shared by reference with the match
	 * interface in onCreate and through getDrawerItems.
	 */
	private List                     mDrawerItems = new ArrayList();
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_root);
		// The list is handed over before initializeFragments reads
		// mDrawerItems.get(mSlideMenuIndex), so it must hold at least one entry by that point, or
		// the get throws.
		MatchInterfaceFactory.getMatchInterface().setDrawerItemList(mDrawerItems);
        mTabMenuView = (TableHorizonMenuView) findViewById(R.id.tab_menu);
        // All three tab buttons share one listener, which branches on the view id.
        mTabMenuView.setRecentViewOnClickListener(mTabMenuItemClickListener);
        mTabMenuView.setMyFavoriteViewOnClickListener(mTabMenuItemClickListener);
        mTabMenuView.setCartViewOnClickListener(mTabMenuItemClickListener);
		mLightNavActionBarWrapper = new LightNavActionBarWrapper(this);
		// Unregistered in onDestroy so the crash monitor does not keep a finished activity.
		CrashMonitor.getSingleInstance().setCrashHandler(this);
		// The fragment manager restores the saved content fragment itself, so adding another here
		// would stack a duplicate over it.
		if (savedInstanceState != null) {
			// Activity is being recreated -- don't create fragments
			logger.v("RootActivity restart");
		} else {
		    // The language is fixed to Chinese on a fresh start, but it only reaches the resources
		    // later, through resetLanguageResource.
		    changeAppLanguage("cn");
			initializeFragments();
		}
		boolean isGooglePlayServicesAvailable = BoxApplication.getInstance().isGooglePlayServicesAvailable();
		if (isGooglePlayServicesAvailable) {
    		NotificationManager notificationMgr = (NotificationManager)getSystemService(Context.NOTIFICATION_SERVICE);
    		// The stored id defaults to -1 when no push notification was recorded; the id is reset
    		// to -1 after the cancel attempt so the same one is not cancelled again.
    		int notificationId = FileUtil.loadInt(this, "pref_push_notification_id", -1);
    		try {
        		notificationMgr.cancel(notificationId);
    		} catch (Exception e) {
    		    logger.d("canel notification Id:" + notificationId);
    		}
    		FileUtil.saveInt(this, "pref_push_notification_id", -1);
    		updateChannelIdField();
		}
		IntentFilter filter = new IntentFilter();
		filter.addAction("com.lightinthebox.exit_app");
		filter.addAction("ACTION_REFRESH_CART_DATA");
		// The two push actions are only subscribed when the services check passes, so without it
		// push-open broadcasts are never received here.
		if (isGooglePlayServicesAvailable) {
    		filter.addAction("action.push.update_channel");
    		filter.addAction("action.push.open");
		}
		filter.addCategory(Intent.CATEGORY_DEFAULT);
		BoxApplication.getLocalBroadcastManager().registerReceiver(mReceiver,
				filter);
		mResources=getResources();
		resetLanguageResource();
		// The request reports back through onSuccess, which updates Constants.CART_COUNT and
		// broadcasts the count to mReceiver.
		loadShoppingCartList();
	}
	
    @Override
    protected void onResume() {
		super.onResume();
		TCAgent.onResume(this);
		// "-1" marks the cart count as unknown, so the cart is only fetched again until a
		// successful response stores a real count.
		if(Constants.CART_COUNT.equalsIgnoreCase("-1")){
			loadShoppingCartList();
		}
		// Restores the right action-bar button that onDrawerOpened or stopSearch may have hidden.
		if (mLightNavActionBarWrapper.hasRightButtonVisible()) {
			mLightNavActionBarWrapper.setRightButtonVisible(View.VISIBLE);
		}

		// A push that started the app is re-broadcast as a deep link
        if (FileUtil.loadBoolean(this, "action.push.start_app", false)) {
            // The flag is cleared first so a parse failure below cannot make the same push replay
            // on every resume.
            FileUtil.saveBoolean(this, "action.push.start_app", false);
            try {
                Uri uri = Uri.parse(FileUtil.loadString(this, "action.push.open"));
                List<String> deepLinks = uri.getPathSegments();
                Intent intent = new Intent();
                intent.setAction("action.push.open");
                intent.addCategory(Intent.CATEGORY_DEFAULT);
                // Only the path segments are sent; e.g. a stored link whose path is /product/123
                // becomes ["product","123"], which mReceiver passes to deepLinkJumpActivity with
                // isPush true.
                intent.putExtra("action.push.open", deepLinks.toArray(new String[deepLinks.size()]));
                BoxApplication.getLocalBroadcastManager().sendBroadcast(intent);
            } catch (Exception e) {
                logger.d("push parse err:" + e);
            }
            // The stored link is cleared whether or not parsing succeeded.
            FileUtil.saveString(this, "action.push.open", null);
        }
    	
	}

	@Override
	protected void onNewIntent(Intent intent) {
	    super.onNewIntent(intent);
	    // Deep links that arrive while the activity already exists come through here; onPostCreate
	    // handles the one in the starting intent.
	    Uri url = intent.getParcelableExtra("deep_link_data");
	    if (null != url) {
	        deepLinkJumpActivity(parseUri(url), false);
	    }
	    String type = intent.getStringExtra("on_new_intent");
	    if ("go_home".equals(type)) {
	        goHomeFragment();
	    } else if ("language_changed".equals(type)) {
	        // nothing to do on a language change
	    } else if ("push_category".equals(type)) {
	        // The "push_category" case is reached when deepLinkJumpActivity restarts this activity
	        // for a category push, carrying the ProductListData it built.
	        hideSlideMenu();
	        ProductListData productListData = (ProductListData)intent.getSerializableExtra("push_category");
	        onProductListClick(productListData);
	    }
	}

	/**
	 * Receives local broadcasts for app exit, cart-count refresh and the two push actions; which
	 * actions arrive depends on the filter built in onCreate.
	 */
	private BroadcastReceiver mReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if (action.equals("com.lightinthebox.exit_app")) {
                // Favorites are saved before the process is killed, because System.exit skips
                // onDestroy, where they are normally saved.
                LocalFavorites.getInstance().save();
				finish();
				System.exit(0);
			} else if (action.equals("ACTION_REFRESH_CART_DATA")){
				// The count arrives as a string, e.g. "3", built in onSuccess from the cart bean's
				// total_results.
				String cartCount=intent.getStringExtra("ACTION_REFRESH_CART_DATA");
				if(mTabMenuView!=null)
				mTabMenuView.setAddedCartNum(cartCount);
				// The left menu fragment may not be attached yet, so it is looked up by container
				// id and the update is skipped when it is absent.
				SlideMenuFragment fr = (SlideMenuFragment)(getSupportFragmentManager().findFragmentById(R.id.menu_content_left));
				if(fr!=null){
					fr.setCartNum(cartCount);

				}
			} else if (action.equals("action.push.update_channel")) {
				updateChannelIdField();
			} else if (action.equals("action.push.open")) {
				// Clears the pending push link so onResume will not replay it.
				FileUtil.saveString(context, "action.push.open", null);
		        String deepLinks[] = intent.getStringArrayExtra("action.push.open");
		        if (deepLinks != null && deepLinks.length > 1) {
		            logger.d("deepLinks[0]:" + deepLinks[0] + ",deepLinks[1]:" + deepLinks[1]);
		        }
		        deepLinkJumpActivity(deepLinks, true);
			}

		}
	};
	
    /**
     * Sets Constants.CURRENT_LOCAL from a short code. "cz" maps to new Locale("cs","cs"), and any
     * code not listed is used as both language and country, e.g. "es" gives new Locale("es","es").
     */
    private void changeAppLanguage(String language_code) {
        logger.d("changeAppLanguage:" + language_code);
        if (language_code.equalsIgnoreCase("en")) {
            Constants.CURRENT_LOCAL = Locale.ENGLISH;
        } else if (language_code.equalsIgnoreCase("fr")) {
            Constants.CURRENT_LOCAL = Locale.FRENCH;
        } else if (language_code.equalsIgnoreCase("cn")) {
            Constants.CURRENT_LOCAL = Locale.CHINESE;
        } else if (language_code.equalsIgnoreCase("de")) {
            Constants.CURRENT_LOCAL = Locale.GERMAN;
        } else if (language_code.equalsIgnoreCase("it")) {
            Constants.CURRENT_LOCAL = Locale.ITALIAN;
        } else if (language_code.equalsIgnoreCase("ja")) {
            Constants.CURRENT_LOCAL = Locale.JAPANESE;
        } else if (language_code.equalsIgnoreCase("ko")) {
            Constants.CURRENT_LOCAL = Locale.KOREAN;
        } else if (language_code.equalsIgnoreCase("cz")) {
            Constants.CURRENT_LOCAL = new Locale("cs", "cs");
        } else  {
            Constants.CURRENT_LOCAL = new Locale(language_code, language_code);
        }
    }

	@Override
	protected void onPause() {

		super.onPause();
		// Closes any open search so it does not stay open while the activity is in the background.
		mLightNavActionBarWrapper.stopSearch();
		// Paired with the call in onResume.
		TCAgent.onPause(this);
	}

	@Override
	protected void onStart() {
		super.onStart();
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	@Override
	protected void onDestroy() {
		// Cancels the requests registered under this activity so their callbacks do not reach a
		// destroyed activity.
		HttpManager.getInstance().cancelAll(this);
		mLightNavActionBarWrapper.writeSearchHistory();
		CrashMonitor.getSingleInstance().setCrashHandler(null);
		// Must match the registration in onCreate; the receiver holds a reference to this
		// activity.
		BoxApplication.getLocalBroadcastManager().unregisterReceiver(mReceiver);
		if (mTabMenuItemClickListener != null) {
			mTabMenuItemClickListener = null;
		}
        LocalFavorites.getInstance().save();
		// The platform's onDestroy runs last, after all of this activity's cleanup.
		super.onDestroy();
	}

	/**
	 * Replaces the content with the fragment at mSlideMenuIndex, which is 0 at creation, tagged
	 * with its DrawerItem id and not put on the back stack.
	 */
	protected void initializeFragments() {
		DrawerItem item = (DrawerItem) mDrawerItems.get(mSlideMenuIndex);
        FragmentManager fragmentManager = getSupportFragmentManager();
		fragmentManager.beginTransaction()
				.replace(R.id.content_frame, item.getFragment(), Integer.toString(item.getId()))
				.commitAllowingStateLoss();
	}

	/**
	 * Puts the drawer's menu fragment into its own container under the fixed tag
	 * "LeftMenuFragment"; a failure to commit is ignored.
	 */
	public void setLeftMenuFragment(Fragment fragment) {
       
        // Retaining the instance keeps the same menu fragment across configuration changes.
        fragment.setRetainInstance(true);
        FragmentTransaction fragmentTransaction = getSupportFragmentManager()
                .beginTransaction();
        fragmentTransaction.replace(R.id.menu_content_left, fragment,
                "LeftMenuFragment");
        try {
            fragmentTransaction.commitAllowingStateLoss();
        } catch (Throwable e) {
        }
	}

    private void updateChannelIdField() {
    }

	@Override
	public boolean handleException(Throwable ex) {
        try{
            LocalFavorites.getInstance().save();
        }catch(Exception e){}
		return true;
	};

	/**
	 * Opens browsing history, favorites or the cart as separate activities from the tab menu, each
	 * with the same enter and exit animation followed by a tracking event.
	 */
	private View.OnClickListener mTabMenuItemClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			Intent intent;
			switch (v.getId()) {
			case R.id.my_browse_history_root:
				intent = new Intent(RootActivity.this, BrowseHistoryActivity.class);
				startActivity(intent);
				overridePendingTransition(R.anim.main_enter_anim,
						R.anim.main_exit_anim);
				LoggerFactory.GAEventTrack(RootActivity.this, "UI", "recent view", "3.5 home页浮窗进入浏览历史页", null);
				break;
			case R.id.my_favorite_root:
				intent = new Intent(RootActivity.this, MyFavoritesActivity.class);
				startActivity(intent);
				overridePendingTransition(R.anim.main_enter_anim,
						R.anim.main_exit_anim);
				LoggerFactory.GAEventTrack(RootActivity.this, "UI", "MyFavoritesActivity", "3.5 home页浮窗进入Favorites页", null);
				break;
			case R.id.menu_cart_root:
				intent = new Intent(RootActivity.this, ShoppingCartActivity.class);
				startActivity(intent);
				overridePendingTransition(R.anim.main_enter_anim,
						R.anim.main_exit_anim);
				LoggerFactory.GAEventTrack(RootActivity.this, "UI", "ShoppingCartActivity", "3.8 home页浮窗进入cart页", null);
				break;
			default:
				break;
			}
		}
	};

	
	/**
	 * Applies Constants.CURRENT_LOCAL to this activity's resources so later string lookups use it;
	 * nothing changes when it is null.
	 */
	private void resetLanguageResource()
	{
		 if(Constants.CURRENT_LOCAL!=null)
		 {
		 Configuration c = mResources.getConfiguration();
		 DisplayMetrics dm= mResources.getDisplayMetrics();
		 c.locale = Constants.CURRENT_LOCAL;
		 mResources.updateConfiguration(c,dm);
		 }
	}
	/**
	 * Requests the cart list for ShoppingCartFragment.unique_preorder_id; the result comes back
	 * through onSuccess or onFailure.
	 */
	public void loadShoppingCartList()
	{
		ShopingCartListRequest request = new ShopingCartListRequest(this);
		request.get(ShoppingCartFragment.unique_preorder_id);
	}

	@Override
	protected void onPostCreate(Bundle savedInstanceState) {
		super.onPostCreate(savedInstanceState);		
		// The drawer layout is only looked up here, so the deep-link dispatch below, which may
		// call hideSlideMenu, must come after this line.
		setupNavDrawer();

        Uri url = getIntent().getParcelableExtra("deep_link_data");
        if (null != url) {
            deepLinkJumpActivity(parseUri(url), false);
        }
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back press order: close an open drawer, then leave cart edit mode, then on the home tag
		// show the exit toast; anything else goes to the default handling.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (mDrawerLayout.isDrawerVisible(Gravity.START)) {
                mDrawerLayout.closeDrawer(Gravity.START);
				return true;
			}
            Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.content_frame);
            String tag = fragment.getTag();

            // Tag "4" is the cart drawer item's id; while it is in edit mode, back acts like its
            // right button instead of leaving the screen.
            if (String.valueOf(4).equals(tag)
                    && (((ShoppingCartFragment)fragment).ismIsEditMode())) {
                ((ShoppingCartFragment)fragment).onRightButtonClick();
                return true;
            }

			long current = System.currentTimeMillis();
            DrawerItem item = (DrawerItem) mDrawerItems.get(0);
			String homeTag = String.valueOf(item.getId());
			// Double-press exit: a press at 10000 ms with mQuitTime 0 shows the toast and records
			// 10000; a second press at 11500 is only 1500 ms later, so it skips this branch and
			// reaches super.onKeyDown.
			if ((current - mQuitTime) > 2000 && homeTag.equals(tag)) {
				mQuitTime = current;
				Toast.makeText(getBaseContext(), getString(R.string.back_again_to_exist),
						Toast.LENGTH_SHORT).show();
				// Pops every back-stack entry so the home content is what the next back press acts
				// on.
				getSupportFragmentManager().popBackStackImmediate(null,
                        FragmentManager.POP_BACK_STACK_INCLUSIVE);
				return true;
			}
		}
		return super.onKeyDown(keyCode, event);
	}
	
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        mIsSlideMenuItemClicked = true;
        mSlideMenuIndex = position;
        mDrawerLayout.closeDrawer(Gravity.START);

		DrawerItem item = (DrawerItem) mDrawerItems.get(mSlideMenuIndex);
		// Ids 0 through 8 each send their own tracking event; any other id sends none.
		if(item.getId()==0)
			{
				LoggerFactory.GAEventTrack(this, "UI", "/MainPage/Home","3.5  侧栏进入首页", null);
			}
		else if(item.getId()==1)
				LoggerFactory.GAEventTrack(this, "UI", "/MainPage/Deals","3.5  侧栏进入Deals页面", null);
        else if(item.getId()==2)
            LoggerFactory.GAEventTrack(this, "UI", "/MainPage/Search","3.5  侧栏进入Search页面", null);
        else if(item.getId()==3)
            LoggerFactory.GAEventTrack(this, "UI", "/MainPage/Categories","3.5  侧栏进入Categories页面", null);
        else if(item.getId()==4)
            LoggerFactory.GAEventTrack(this, "UI", "/MainPage/Cart","3.5 侧栏 进入购物车页面", null);
        else if(item.getId()==5)
            LoggerFactory.GAEventTrack(this, "UI", "/MainPage/Oders","3.5  侧栏进入订单页面", null);
        else if(item.getId()==6)
            LoggerFactory.GAEventTrack(this, "UI", "/MainPage/My ShopBox","3.5  侧栏进入My ShopBox页面", null);
        else if(item.getId()==7)
            LoggerFactory.GAEventTrack(this, "UI", "/MainPage/settings","3.5 侧栏进入设置页面", null);
        else if(item.getId()==8)
            LoggerFactory.GAEventTrack(this, "UI", "/MainPage/share","3.6 侧栏进入分享", null);
    }
    public void switchSlideMenu()
    {
        if(mDrawerLayout.isDrawerVisible(Gravity.START))
        {
            mDrawerLayout.closeDrawer(Gravity.START);
        }
        else
        {
            mDrawerLayout.openDrawer(Gravity.START);
        }
    }
    private void hideSlideMenu()
    {
        mDrawerLayout.closeDrawer(Gravity.START);
    }
	/** The position in mDrawerItems of the item with this DrawerItem id, or -1. */
	public int positionOfItem(int itemId) {
		for (int i = 0; i < mDrawerItems.size(); i++) {
			if (((DrawerItem) mDrawerItems.get(i)).getId() == itemId) {
				return i;
			}
		}
		return -1;
	}

	/**
	 * Takes a list position, not an item id; a position out of range, including -1 from
	 * positionOfItem, returns before any state changes.
	 */
	public void switchSlideMenuItem(int id) {
	    if (id < 0 || id >= mDrawerItems.size()) {
	        return;
	    }
	    // The index is stored before the login check, so when the login screen returns with
	    // request code 100, onActivityResult opens this same item.
	    mSlideMenuIndex = id;
		DrawerItem item = (DrawerItem) mDrawerItems.get(mSlideMenuIndex);

		// Items 2 and 8 show the search or the share chooser and leave the content frame as it is.
		if(item.getId()==2)
		{
			showSearch();//搜索view单独处理
			return;
		}
		if(item.getId()==8)
		{
			shareProduct();
			return ;
		}
		FragmentManager fragmentManager = getSupportFragmentManager();
		Fragment fr = fragmentManager.findFragmentById(R.id.content_frame);

		String tag = fr.getTag();
		// The item is already showing, so only the right button is restored and no transaction is
		// made.
		if(tag.equals(Integer.toString(item.getId())))
		{
			if(mLightNavActionBarWrapper.hasRightButtonVisible()){
				mLightNavActionBarWrapper.setRightButtonVisible(View.VISIBLE);
			}	
		}else{
			FragmentTransaction transaction = fragmentManager.beginTransaction();
			Fragment fragment =item.getFragment();
			// Going home empties the back stack and replaces without adding to it, so back from
			// home is not sent to older pages.
			if (item.getId() == MatchInterfaceFactory.getMatchInterface().getHomeFragmentIndex()) {
				fragmentManager.popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
				transaction.replace(R.id.content_frame, fragment, Integer.toString(item.getId()));
			} else if (item.getId() == 5){
				// When jumpLoginForResult returns true, nothing is queued, and the empty
				// transaction below is committed without effect.
				if (!AppUtil.jumpLoginForResult(this, "fromRootOrders", 100)) {
					mTabMenuView.setVisibility(View.GONE);
					transaction.replace(R.id.content_frame, fragment, Integer.toString(item.getId()));
					transaction.addToBackStack(null);
				}
			} else {
			    // Item 9 gets a fixed product-list request as arguments before it is shown.
			    if (item.getId() == 9) {
			        Bundle bundle = new Bundle();
			        ProductListData data = new ProductListData();
			        data.mCId = "6829";
			        data.mTitle = getString(R.string.recommend_for_you);
			        data.mFromType = "recommandations_type";
			        data.isNARROW = false;
			        bundle.putSerializable("data", data);
			        fragment.setArguments(bundle);
			    }
				transaction.replace(R.id.content_frame, fragment, Integer.toString(item.getId()));
				transaction.addToBackStack(null);
			}
			// State loss is allowed because this can run from the drawer-close callback or deep
			// links, possibly after the state has been saved.
			transaction
					.commitAllowingStateLoss();
		}
		
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Request 120 carries filter and sort choices; they are only applied when the content is a
		// product list, which is what tag "-1" marks.
		if (requestCode == 120) {
			if (resultCode == RESULT_OK) {
				ArrayList<NarrowCategory> resultListCategory = (ArrayList<NarrowCategory>) data
						.getSerializableExtra("result_price");
				SysSortsRequest.SortItem sortItem = (SysSortsRequest.SortItem) data.getSerializableExtra("result_sort");
				// A missing sort index defaults to 0.
				int selectedSort = data.getIntExtra("SELECTED_SORT", 0);

		         Fragment fr = getSupportFragmentManager().findFragmentById(
                         R.id.content_frame);
		                if (fr.getTag().equals("-1")) {
		                    // A null category list leaves the current filter unchanged, but the
		                    // sort is still updated and the list refreshed.
		                    if (resultListCategory != null) {
		                        ((ProductListFragment) fr).updataNarrowCategory(resultListCategory);
		                    }
		                    ((ProductListFragment) fr).updataSort(sortItem, selectedSort);
		                    ((ProductListFragment) fr).onRefresh();
		                }
		            }
		} else if (requestCode == 100  && resultCode == RESULT_OK ) {

                // Request 100 is the login started for the orders item; on success that item,
                // still at mSlideMenuIndex, is shown with a back-stack entry.
                DrawerItem item = (DrawerItem) mDrawerItems.get(mSlideMenuIndex);
                FragmentManager fragmentManager = getSupportFragmentManager();
                FragmentTransaction transaction = fragmentManager.beginTransaction();
                transaction.replace(R.id.content_frame, item.getFragment(),
                        Integer.toString(item.getId()));
                transaction.addToBackStack(null);
                transaction.commitAllowingStateLoss();

           
		}
	}



	@Override
	public void onProductListClick(ProductListData productListData) {
		mTabMenuView.setVisibility(View.VISIBLE);
		// -1 marks that no drawer item is current and also becomes the fragment tag, which
		// onActivityResult uses to find this product list.
		mSlideMenuIndex = -1;
        FragmentManager fragmentManager = getSupportFragmentManager();
		FragmentTransaction transaction = fragmentManager.beginTransaction();
		ProductListFragment fragment = new ProductListFragment();
		Bundle bundle = new Bundle();
		bundle.putSerializable("data", productListData);
		fragment.setArguments(bundle);
		transaction.replace(R.id.content_frame, fragment, Integer.toString(mSlideMenuIndex));
		transaction.addToBackStack(null);
		transaction.commitAllowingStateLoss();
		
	}
	


    /**
     * Shows a fragment given by class name only when called with this activity as context and the
     * class is a HomeBaseFragment; any other class is created and dropped.
     */
    public void switchFramgmet(Context context, String fragmentString, Bundle bundle) {
        if (context instanceof RootActivity) {
            Fragment fragment = Fragment.instantiate(context, fragmentString);
            if (fragment instanceof HomeBaseFragment) {
                if (bundle != null) {
                    fragment.setArguments(bundle);
                }
                FragmentManager fragmentManager = getSupportFragmentManager();
                FragmentTransaction transaction = fragmentManager.beginTransaction();
                // A shared tag for all such fragments, so the back key and onActivityResult treat
                // them as neither home nor a product list.
                transaction.replace(R.id.content_frame, fragment, "OtherFragment");
                transaction.addToBackStack(null);
                transaction.commitAllowingStateLoss();
            }
        }
    }

   public void goHomeFragment() {
	    mSlideMenuIndex = 0;
		DrawerItem item = (DrawerItem) mDrawerItems.get(mSlideMenuIndex);
        FragmentManager fragmentManager = getSupportFragmentManager();
		FragmentTransaction transaction = fragmentManager.beginTransaction();
		mTabMenuView.setVisibility(View.VISIBLE);
		// The pop is queued before the replace commit, so the stack is emptied first and home then
		// replaces the content with no back-stack entry.
		fragmentManager.popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
		transaction.replace(R.id.content_frame, item.getFragment(),
				Integer.toString(item.getId())).commitAllowingStateLoss();
	}
	
	public LightNavActionBarWrapper getLightNavActionBar() {
		return mLightNavActionBarWrapper;
	}
	
	public void showSearch()
	{
		mLightNavActionBarWrapper.showSearch();
	}

	public void stopSearch()
	{
		mLightNavActionBarWrapper.stopSearch();
		// Keeps the right button hidden while the drawer is open, matching onDrawerOpened.
		if (mDrawerLayout.isDrawerVisible(Gravity.START)){
			mLightNavActionBarWrapper.setRightButtonVisible(View.GONE);
		}
	}
	
    public void isShowTableMenuView(boolean isShow) {
        if(isShow) {
            mTabMenuView.setVisibility(View.VISIBLE);
        } else {
            mTabMenuView.setVisibility(View.GONE);
        }
    }
    
    /**
     * Returns the live list, not a copy, so changes by callers affect positions used throughout
     * this activity.
     */
    public List getDrawerItems() {
        return mDrawerItems;
    }
    
    
    /**
     * Opens the system chooser to share a text built from a format string filled with the app name
     * and site address.
     */
    private void shareProduct() {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_SUBJECT, "");
        String shareInfoStr = String.format(getString(R.string.product_share_web_format), "ShopBox", "http://www.shopbox.example");
        intent.putExtra(Intent.EXTRA_TEXT, shareInfoStr);
        // The new-task flag lets the chooser start outside this activity's task.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(Intent.createChooser(intent, getTitle()));
    }

    private String mCategoryCid;
    /**
     * deepLinks[0] selects the route. "product" and "category" read index 1, "order" also reads
     * index 2 when there is one. An unknown or null first element does nothing.
     */
    private void deepLinkJumpActivity(String deepLinks[], boolean isPush) {
        // A link with no path segments gives an empty array and does nothing.
        if (deepLinks.length == 0) {
            return;
        }
        if ("product".equalsIgnoreCase(deepLinks[0])) {
            Intent i = new Intent(this, ProductDetailActivity.class);
            i.putExtra("product_id", deepLinks[1]);
            startActivity(i);
            overridePendingTransition(R.anim.main_enter_anim, R.anim.main_exit_anim);
        } else if ("category".equalsIgnoreCase(deepLinks[0])) {
            mCategoryCid = deepLinks[1];
            ProductListData productListData = new ProductListData();
            productListData.mCId = mCategoryCid;
            productListData.mTitle = getString(R.string.category);
            productListData.mFromType = "category_type";
            productListData.isNARROW = false;
            // A push can arrive while another activity is on top, so the category is opened by
            // restarting this activity with clear-top and single-top, which delivers it to
            // onNewIntent as "push_category".
            if (isPush) {
                try {
                    Intent intent = new Intent(this, RootActivity.class);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                    intent.putExtra("on_new_intent", "push_category");
                    intent.putExtra("push_category", productListData);
                    startActivity(intent);
                } catch (Exception e) {
                    logger.d("start push category failed: " + e);
                }
            } else {
                // For a link handled in place, the drawer is closed and the product list is shown
                // directly.
                hideSlideMenu();
                onProductListClick(productListData);
            }
        } else if ("order".equalsIgnoreCase(deepLinks[0])) {
            Intent i = new Intent(this, MyOrderDetailActivity.class);
            i.putExtra("order_id", deepLinks[1]);
            // The preorder id is optional: ["order","77"] sends null, ["order","77","9"] sends
            // "9".
            i.putExtra("unique_preorder_id", deepLinks.length > 2 ? deepLinks[2] : null);
            startActivity(i);
            overridePendingTransition(R.anim.main_enter_anim, R.anim.main_exit_anim);
        } else if ("shopping_cart".equalsIgnoreCase(deepLinks[0])
                || "cart".equalsIgnoreCase(deepLinks[0])) {
            // Drawer item ids 4, 5 and 6 are converted to positions; when an id is not in the
            // list, -1 makes switchSlideMenuItem do nothing.
            switchSlideMenuItem(positionOfItem(4));
            LoggerFactory.GAEventTrack(RootActivity.this, "UI", "Mylitb", "3.7  deep-link页面进入shopping cart", null);
        } else if ("mobile_order_list".equalsIgnoreCase(deepLinks[0])
                || "orders".equalsIgnoreCase(deepLinks[0])) {
            switchSlideMenuItem(positionOfItem(5));
            LoggerFactory.GAEventTrack(RootActivity.this, "UI", "Mylitb", "3.7  deep-link页面进入orders", null);
        } else if ("account".equalsIgnoreCase(deepLinks[0])) {
            switchSlideMenuItem(positionOfItem(6));
            LoggerFactory.GAEventTrack(RootActivity.this, "UI", "Mylitb", "3.7  deep-link页面进入MY_LITB", null);
        } else if ("manage_address".equalsIgnoreCase(deepLinks[0])
                || "addresses".equalsIgnoreCase(deepLinks[0])) {
            // The address book only opens when jumpLogin returns false; otherwise nothing more is
            // done here.
            if (!AppUtil.jumpLogin(RootActivity.this, "fromAddress")) {
                Intent i = new Intent(this, MyAddressBookActivity.class);
                i.putExtra("type", "TYPE_USER_CENTER");
                startActivity(i);
                overridePendingTransition(R.anim.main_enter_anim, R.anim.main_exit_anim);
                LoggerFactory.GAEventTrack(RootActivity.this, "UI", "MyAddressBookActivity", "3.7  deep-link页面进入地址页面", null);
            }

        } else if ("store_credit".equalsIgnoreCase(deepLinks[0])) {
            if (!AppUtil.jumpLogin(RootActivity.this, "fromRewards")) {
                Intent intent = new Intent(this, RewardsAndCreditActivity.class);
                startActivity(intent);
                overridePendingTransition(R.anim.main_enter_anim, R.anim.main_exit_anim);
                LoggerFactory.GAEventTrack(RootActivity.this, "UI", "RewardsAndCreditActivity", "3.7  deep-link页面进入Rewards页面", null);
            }
        } else if ("mobile_recent_views".equalsIgnoreCase(deepLinks[0])
                || "recently-viewed".equalsIgnoreCase(deepLinks[0])) {
            Intent intent = new Intent(this, BrowseHistoryActivity.class);
            startActivity(intent);
            overridePendingTransition(R.anim.main_enter_anim, R.anim.main_exit_anim);
            LoggerFactory.GAEventTrack(RootActivity.this, "UI", "recent view", "3.7 deep-link页进入浏览历史页", null);
        } else if ("wish_list".equalsIgnoreCase(deepLinks[0])
                || "favorites".equalsIgnoreCase(deepLinks[0])) {
            Intent intent = new Intent(this, MyFavoritesActivity.class);
            startActivity(intent);
            overridePendingTransition(R.anim.main_enter_anim, R.anim.main_exit_anim);
            LoggerFactory.GAEventTrack(RootActivity.this, "UI", "MyFavoritesActivity", "3.7 deep-link页进入Favorites页", null);
        }
    }

    /**
     * Turns a Uri into a route array for deepLinkJumpActivity, with the route first and its
     * argument second.
     */
    private String[] parseUri(Uri url) {
        String[] links = new String[2];
        String host = url.getHost();
        if ("product".equals(host)) {
            links[0] = "product";
            // e.g. a Uri with host product and path /123 gives ["product","123"].
            links[1] = url.getPathSegments().get(0);
        } else if ("category".equals(host)) {
            links[0] = "category";
            links[1] = url.getPathSegments().get(0);
        } else if ("m.shopbox.example".equals(host)) {
            // On the mobile-site host, a query string wins: everything after the first "=" becomes
            // the route, e.g. "page=cart" gives ["cart", null].
            String query = url.getQuery();
            if (query != null) {
                int pos = query.indexOf("=");
                links[0] = query.substring(pos + 1);
            } else {
                List<String> deepLinks = url.getPathSegments();
                int size = deepLinks.size();
                // A path whose next-to-last segment is "list" is a category; the id is the text
                // after the first "_" of the last segment, e.g. "shoes_55" gives
                // ["category","55"].
                if (size > 1 && "list".equalsIgnoreCase(deepLinks.get(size - 2))) {
                    links[0] = "category";
                    int pos = deepLinks.get(size - 1).indexOf("_");
                    links[1] = deepLinks.get(size - 1).substring(pos + 1);
                } else if (size > 0) {
                    String tmp = deepLinks.get(size - 1);
                    if (tmp.endsWith(".html")) {
                        links[0] = "product";
                        // A last segment ending in ".html" is a product; e.g. "item_p12345.html"
                        // has "_p" at 4 and "." at 11, giving substring(6, 11) = "12345".
                        int start_pos = tmp.lastIndexOf("_p");
                        int end_pos = tmp.lastIndexOf(".");
                        links[1] = tmp.substring(start_pos + 2, end_pos);
                    } else {
                        // Any other last segment is taken as the route with no argument.
                        links[0] = tmp;
                    }
                }
            }
        } else {
            List<String> deepLinks = url.getPathSegments();
            // Other hosts use the path segments as they are, e.g. /order/77/9 gives
            // ["order","77","9"].
            links = deepLinks.toArray(new String[deepLinks.size()]);
        }
        return links;
    }
    
    @Override
    public void onSuccess(RequestType requestType, Object result) {
            switch (requestType) {
            case TYPE_SHOPPINGCART_GET:
                if (result instanceof ShoppingCartListBean) {
                    ShoppingCartListBean bean = (ShoppingCartListBean)result;
                    // Replaces the "-1" marker, so onResume stops fetching the cart again.
                    Constants.CART_COUNT = bean.total_results + "";
                    Intent intent = new Intent();  
                    intent.setAction("ACTION_REFRESH_CART_DATA");  
                    intent.addCategory(Intent.CATEGORY_DEFAULT);
                    intent.putExtra("ACTION_REFRESH_CART_DATA", "" + Constants.CART_COUNT);
                    // mReceiver picks this up and updates the tab menu and the drawer's cart
                    // badge.
                    BoxApplication.getLocalBroadcastManager().sendBroadcast(intent);
                }
                break;
            case TYPE_SYS_LANGUAGES_GET:
                RequestUtil.getKnowledgeUrlList(null);
                break;

            default:
                break;
        }
    }



    @Override
    public void onFailure(RequestType requestType, Object result) {
    }
    
    private void setupNavDrawer() {
        mDrawerLayout = (BaseDrawerLayout)findViewById(R.id.drawer_layout);
        // Sets the colour that covers the content while the drawer is open.
        mDrawerLayout.setScrimColor(0x73000000);
        mDrawerLayout.setDrawerListener(new DrawerLayout.DrawerListener() {
            
            @Override
            public void onDrawerStateChanged(int newState) {
            }
            
            @Override
            public void onDrawerSlide(View drawerView, float slideOffset) {
            }
            
            @Override
            public void onDrawerOpened(View drawerView) {
                // The right button is hidden while the drawer is open and restored on close;
                // stopSearch follows the same rule.
                if (mLightNavActionBarWrapper.hasRightButtonVisible()) {
                    mLightNavActionBarWrapper.setRightButtonVisible(View.GONE);
                }
                mIsSlideMenuItemClicked = false;
                LoggerFactory.GAEventTrack(RootActivity.this, "UI", "/slideMenu", "3.5 侧滑菜单", null);
            }
            
            @Override
            public void onDrawerClosed(View drawerView) {
                // A close without an item pick only restores the right button; a close after
                // onItemClick performs the switch it deferred.
                if (!mIsSlideMenuItemClicked) {
                    if (mLightNavActionBarWrapper.hasRightButtonVisible()) {
                        mLightNavActionBarWrapper.setRightButtonVisible(View.VISIBLE);
                    }
                } else {
                    switchSlideMenuItem(mSlideMenuIndex);
                }
            }
        }); 
        
        // The menu fragment is installed once the drawer exists.
        setLeftMenuFragment(new SlideMenuFragment());
    }
    
}
