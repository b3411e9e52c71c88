/*
 * Picks the IMatchInterface implementation once, when the class is first used, by comparing the
 * app's package name with four fixed names. getMatchInterface then returns that same instance to
 * every caller.
 */
package com.garvirio.android.match;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.util.Log;

import com.garvirio.android.util.AppUtil;

import java.util.List;

public final class MatchInterfaceFactory {

    public interface IMatchInterface {
        /**
         * 接口地址
         */
        String getHostVela();

        /**
         * ZEUS地址
         */
        String getHostZeus();

        /**
         * 为app评分地址
         */
        String getRateAppUrl();

        /**
         * 关注facebook地址
         */
        String getFaceBookFollowUrl();

        /**
         * 分享地址为相应域名
         */
        String getItemShareUrl(String itemUrl);

        /**
         * 获取邮件反馈
         */
        Intent getFeedBackEmailIntent();

        /**
         * 数据库名称
         */
        String getDatabaseName();

        /**
         * 数据库版本
         */
        int getDatabaseVersion();

        /**
         * 侧边栏菜单
         */
        void setDrawerItemList(List drawerItemList);

        /**
         * 主界面标签位置
         */
        int getHomeFragmentIndex();
    }

    private static IMatchInterface sMatchInterface;

    static {
        // Runs at class initialization, so AppUtil must already hold a context, which
        // BoxApplication's constructor provides. An unmatched name, including the empty string
        // from a failed lookup, leaves the field null, and getMatchInterface then returns null.
        String pkgName = getPackageName();
        if (pkgName.equals("com.lightinthebox.android")) {
            sMatchInterface = new LightMatchInterface();
        } else if (pkgName.equals("com.miniinthebox.android")) {
            sMatchInterface = new MiniMatchInterface();
        } else if (pkgName.equals("com.flashinthebox.android")) {
            sMatchInterface = new FlashMatchInterface();
        } else if (pkgName.equals("com.garvirio.android")) {
            sMatchInterface = new OukuMatchInterface();
        }
    }

    private static String getPackageName() {
        String result = "";
        try {
            // Any exception here, such as one from a missing context, is logged and the empty
            // default is returned instead.
            PackageInfo packageInfo = AppUtil.getAppContext().getPackageManager().getPackageInfo(AppUtil.getAppContext().getPackageName(), 0);
            result = packageInfo.packageName;
        } catch (Exception e) {
            Log.e("MatchInterfaceFactory", "getPackageName e = " + e);
        }
        return result;
    }

    /**
     * Returns the instance fixed by the static block; nothing here changes it later.
     */
    public static synchronized IMatchInterface getMatchInterface() {
        return sMatchInterface;
    }
}
