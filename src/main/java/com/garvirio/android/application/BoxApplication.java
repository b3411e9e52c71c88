/*
 * Sets up process-wide services at startup. The constructor registers the app context with
 * AppUtil. onCreate stores the singleton, applies optional on-device test properties, starts
 * TCAgent and configures the shared ImageLoader. The properties are read first because the
 * loader's debug logging follows LoggerFactory's flag. Other code reads two static members: the
 * disk-cache flag, which BaseFragment uses for its display options, and the lazily created
 * LocalBroadcastManager.
 */
package com.garvirio.android.application;

import android.app.Application;
import android.content.Context;
import android.support.v4.content.LocalBroadcastManager;

import com.android.volley.VolleyLog;
import com.nostra13.universalimageloader.cache.memory.impl.WeakMemoryCache;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.nostra13.universalimageloader.core.download.BaseImageDownloader;
import com.garvirio.android.log.LoggerFactory;
import com.garvirio.android.request.HttpManager;
import com.garvirio.android.util.AppUtil;
import com.garvirio.android.util.FileUtil;
import com.garvirio.android.util.StorageUtil;
import com.tendcloud.tenddata.TCAgent;

import java.io.File;
import java.util.Properties;

public class BoxApplication extends Application {

    /**
     * Becomes true only in initImageLoader, and only when a positive disk cache size is
     * configured.
     */
    public static boolean isDiskCacheAvailable = false;
    public static boolean isDeviceRegistered = false;

    private static LocalBroadcastManager mLocalBroadcastManager;
    private static BoxApplication sInstance = null;

    private boolean mIsGooglePlayServicesAvailable = false;
    private int mActivityVisible = 0;

    public BoxApplication() {
        super();
        // Done in the constructor, before onCreate, so code that runs early can already reach a
        // context through AppUtil.
        AppUtil.setAppContext(this);
    }

    public static BoxApplication getInstance() {
        return sInstance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        sInstance = this;
        checkTestConfiguration();

        TCAgent.init(this);
        initImageLoader(this);
    }


    private void checkTestConfiguration() {
        File sdDir = StorageUtil.getStorageDirectory(this);
        if (sdDir != null) {
            // Without a storage directory or a readable file, nothing changes. A missing key reads
            // as null, which the case-insensitive checks below treat as false.
            Properties property = FileUtil.readFileProperties(sdDir.getPath() + "/litb-test");
            if (property != null) {
                String inTest = (String) property.get("inTest");
                if ("true".equalsIgnoreCase(inTest)) {
                    LoggerFactory.setLoggable(true);
                    VolleyLog.DEBUG = true;
                }
                String inTestNetwork = (String) property.get("inTestNetwork");
                if ("true".equalsIgnoreCase(inTestNetwork)) {
                    HttpManager.getInstance().setInTestNetwork(true);
                }
            }
        }
    }

    private void initImageLoader(Context context) {
        // Settings of memory/disk cache.
        long diskCacheSize = (StorageUtil.getAllSize(context) / 10);
        long availableSpace = StorageUtil.getAvailableSize(context);
        // The disk cache is a tenth of total storage, or half the free space if that tenth does
        // not fit, then capped to int range for the builder. Example: 32 GB total gives 3.2 GB;
        // with only 1 GB free it becomes 0.5 GB.
        if (diskCacheSize > availableSpace) {
            diskCacheSize = availableSpace / 2;
        }
        if (diskCacheSize > Integer.MAX_VALUE) {
            diskCacheSize = Integer.MAX_VALUE;
        }
        long memoryCacheSize = Runtime.getRuntime().maxMemory() / 8;
        // Example: a 32 MB heap limit gives 4 MB, while a 128 MB limit gives 16 MB, which is cut
        // to 6 MB.
        if (memoryCacheSize > 6 * 1024 * 1024) { // 6 mb memory cache limit.
            memoryCacheSize = 6 * 1024 * 1024;
        }

        ImageLoaderConfiguration.Builder builder = new ImageLoaderConfiguration.Builder(context);
        builder.imageDownloader(new BaseImageDownloader(context, 30 * 1000, 60 * 1000)); // connectTimeout (30 s), readTimeout (60 s)
        // Sets thread priority 3 (NORM_PRIORITY minus two) and five download threads; LIFO makes
        // the most recently requested image load first.
        builder.threadPriority(Thread.NORM_PRIORITY - 2);
        builder.threadPoolSize(5);
        builder.tasksProcessingOrder(QueueProcessingType.LIFO);
        builder.memoryCacheSize((int) memoryCacheSize);
        builder.memoryCache(new WeakMemoryCache());
        // When the sizes leave zero, disk caching is not configured and the flag stays false, so
        // fragments built later turn cacheOnDisk off.
        if (diskCacheSize > 0) {
            isDiskCacheAvailable = true; // 判断磁盘空间是否足以保存本地缓存
            builder.diskCacheSize((int) diskCacheSize);
        }
        if (LoggerFactory.isLoggable()) {
            builder.writeDebugLogs();
        }
        // Initialize ImageLoader with configuration.
        ImageLoaderConfiguration config = builder.build();
        if (config != null) {
            ImageLoader.getInstance().init(config);
        }
    }

    public boolean isGooglePlayServicesAvailable() {
        return mIsGooglePlayServicesAvailable;
    }

    public void activityPaused() {
        mActivityVisible--;
    }

    public void activityResumed() {
        mActivityVisible++;
    }

    /**
     * Created on the first call from the AppUtil context, then reused by every later caller.
     */
    public static LocalBroadcastManager getLocalBroadcastManager() {
        if (mLocalBroadcastManager == null) {
            mLocalBroadcastManager = LocalBroadcastManager.getInstance(AppUtil.getAppContext());
        }
        return mLocalBroadcastManager;
    }
}
