/*
 * Supplies this app's settings for MatchInterfaceFactory.IMatchInterface: fixed API hosts,
 * share-link rewriting, a feedback email intent, the local database name and version, the home
 * fragment index and the drawer entries. None of the methods depend on one another or keep state.
 * The one shared link is with DrawerItem: the ids added in setDrawerItemList are the values
 * DrawerItem.getFragment switches on.
 */
package com.garvirio.android.match;

import android.content.Intent;
import android.os.Build;

import com.garvirio.android.R;
import com.garvirio.android.model.DrawerItem;
import com.garvirio.android.request.HttpManager;
import com.garvirio.android.util.AppUtil;

import java.util.List;

public class OukuMatchInterface implements MatchInterfaceFactory.IMatchInterface {

	@Override
	public String getHostZeus() {
        // the test environment flag is queried, but the same host is used either way
        HttpManager.getInstance().isTestEnvironment();

		return "https://api.shop.example/api/v1";
	}

	@Override
	public String getRateAppUrl() {
		// Returns null, so callers must handle a missing rate-app URL.
		return null;
	}

	@Override
	public String getHostVela() {
        // the test environment flag is queried, but the same host is used either way
        HttpManager.getInstance().isTestEnvironment();

		return "https://api.shop.example/api/rest/app_server.php?";
	}

    @Override
    public String getFaceBookFollowUrl() {
        return null;
    }

    @Override
	public String getItemShareUrl(String link) {
		String shareUrl=link.replace("staging.shop.example", "www.shop.example");
		
		return shareUrl.replace("api.shop.example", "www.shop.example");
	}

	@Override
	public Intent getFeedBackEmailIntent() {
		int version = AppUtil.getAppVersionCode();
		int sdk = Build.VERSION.SDK_INT;
		String[] tos = {"support@mail.example"};
		String[] ccs = {""};
		// With version 42 and SDK 28, the subject reads Shop App Feedback(Android 42/SDK28.
		String subject = "Shop App Feedback" + "(" + "Android " + version + "/" +"SDK" + sdk;

		Intent email = new Intent(Intent.ACTION_SEND);
		email.putExtra(Intent.EXTRA_EMAIL, tos);
		email.putExtra(Intent.EXTRA_CC, ccs);
		email.putExtra(Intent.EXTRA_SUBJECT, subject);
		email.putExtra(Intent.EXTRA_TEXT, "");
		email.setType("image/*");
		email.setType("message/rfc822");

		Intent.createChooser(email, "Choose Email Client");
		return email;
	}

	@Override
	public String getDatabaseName() {
		return "ouku.db";
	}

	@Override
	public int getDatabaseVersion() {
		return 1;
	}

	@Override
	public int getHomeFragmentIndex() {
		return 1;
	}

	/**
	 * Appends to the caller's list without clearing it, so a second call adds every entry again;
	 * ids 2 and 8 have no case in DrawerItem.getFragment and yield null there.
	 */
	@Override
	public void setDrawerItemList(List drawerItemList) {
		//add drawer menu list
		drawerItemList.add(new DrawerItem(3,R.string.title_categories,R.drawable.nav_ic_product, null));
		drawerItemList.add(new DrawerItem(2,R.string.title_deals,R.drawable.nav_ic_collection, null));

		// The five-argument constructor marks this entry as the cart one, so its isCartTitle
		// returns true; every other entry here reports false.
		drawerItemList.add(new DrawerItem(4,R.string.title_shopping_cart,R.drawable.nav_ic_cart, null,true));
		drawerItemList.add(new DrawerItem(5,R.string.title_orders,R.drawable.nav_ic_user_center, null));
		drawerItemList.add(new DrawerItem(6,R.string.menu_my_litb,R.drawable.nav_ic_keep1, null));
		drawerItemList.add(new DrawerItem(7,R.string.menu_settings,R.drawable.nav_ic_setting, null));
		drawerItemList.add(new DrawerItem(8,R.string.drawer_menu_shake_reccommend,R.drawable.nav_ic_shake, null));
	}
	
}
