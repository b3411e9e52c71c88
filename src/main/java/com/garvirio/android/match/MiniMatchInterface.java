/*
 * IMatchInterface implementation that points at a second set of hosts. Each host method checks
 * HttpManager's test flag on every call and returns the plain HTTP test address or the HTTPS
 * production one. It also supplies store and social links, the share-link rewrite, a feedback mail
 * intent, a database name with version 1, an eight-entry drawer and home index 0.
 */
package com.garvirio.android.match;

import android.content.Intent;
import android.os.Build;

import com.garvirio.android.R;
import com.garvirio.android.model.DrawerItem;
import com.garvirio.android.request.HttpManager;
import com.garvirio.android.util.AppUtil;

import java.util.List;

public class MiniMatchInterface implements MatchInterfaceFactory.IMatchInterface {
	@Override
	public String getHostVela() {
		boolean isTest = HttpManager.getInstance().isTestEnvironment();
		return (isTest) ? "http://api-test.shop-b.example/api/rest/app_server.php?" : "https://api.shop-b.example/api/rest/app_server.php?";
	}

	@Override
	public String getHostZeus() {
		boolean isTest = HttpManager.getInstance().isTestEnvironment();
		return (isTest) ? "http://api-test.shop-b.example/api/v1" : "https://api.shop-b.example/api/v1";
	}

	@Override
	public String getRateAppUrl() {
		return "https://play.google.com/store/apps/details?id=com.miniinthebox.android";
	}

	@Override
	public String getFaceBookFollowUrl() {
		return "https://www.facebook.com/shopb?fref=ts";
	}

	@Override
	public String getItemShareUrl(String itemUrl) {
		// Only this variant's own test and API hosts are rewritten to its www host; links on other
		// hosts pass through unchanged.
		return itemUrl.replace("api-test.shop-b.example", "www.shop-b.example").replace("api.shop-b.example", "www.shop-b.example");
	}

	@Override
	public Intent getFeedBackEmailIntent() {
		int versionCode = AppUtil.getAppVersionCode();
		// Example: version 120 on SDK 19 ends the subject with "(Android 120/SDK19"; the second
		// setType replaces the first.
		String title = "ShopB App Feedback(Android " + versionCode + "/SDK" + Build.VERSION.SDK_INT;
		Intent intent = new Intent(Intent.ACTION_SEND);
		String[] tos = {"support@shop-a.example"};
		String[] ccs = {""};
		intent.putExtra(Intent.EXTRA_EMAIL, tos);
		intent.putExtra(Intent.EXTRA_CC, ccs);
		intent.putExtra(Intent.EXTRA_SUBJECT, title);
		intent.putExtra(Intent.EXTRA_TEXT, "");
		intent.setType("image/*");
		intent.setType("message/rfc822");
		Intent.createChooser(intent, "Choose Email Client");
		return intent;
	}

	@Override
	public String getDatabaseName() {
		return "miniinthebox.db";
	}

	@Override
	public int getDatabaseVersion() {
		return 1;
	}

	@Override
	public void setDrawerItemList(List drawerItemList) {
		// Eight entries, with ids 0 and 2 to 8; there is no id 1 entry, which the other two
		// variants use for the currency title. Entries are appended to whatever the list already
		// holds.
		drawerItemList.add(new DrawerItem(0, R.string.title_home, R.drawable.leftment_icon_home, null));
		drawerItemList.add(new DrawerItem(2, R.string.title_language_setting, R.drawable.leftment_icon_lang, null));
		drawerItemList.add(new DrawerItem(3, R.string.title_my_account, R.drawable.leftment_icon_account, null));
		drawerItemList.add(new DrawerItem(4, R.string.title_tell_friends, R.drawable.leftment_icon_tell, null, true));
		drawerItemList.add(new DrawerItem(5, R.string.menu_title_about, R.drawable.leftment_icon_about, null));
		drawerItemList.add(new DrawerItem(6, R.string.title_customer_service, R.drawable.leftment_icon_service, null));
		drawerItemList.add(new DrawerItem(7, R.string.title_help, R.drawable.leftment_icon_help, null));
		drawerItemList.add(new DrawerItem(8, R.string.title_set_options, R.drawable.leftment_icon_setting, null));
	}

	@Override
    public int getHomeFragmentIndex() {
	    return 0;
    }
}
