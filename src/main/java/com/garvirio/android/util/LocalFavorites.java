/*
 * Keeps favorites in one shared, lazily created map from product id to ProductInfo. The map is
 * saved to and loaded from a Properties file in the app cache directory and sent to the server in
 * batches. upload() sends up to 50 ids and records them in mRequestingList. When the add request
 * succeeds, onSuccess removes those ids from the map and calls upload() again, so batches repeat
 * until the map is empty. Two separate id sets, filled by tmpAdd and tmpRemove, are kept apart
 * from the map and emptied only by tmpClear.
 */
package com.garvirio.android.util;

import android.content.Context;
import android.text.TextUtils;

import com.garvirio.android.application.BoxApplication;
import com.garvirio.android.log.ILogger;
import com.garvirio.android.log.LoggerFactory;
import com.garvirio.android.model.ProductInfo;
import com.garvirio.android.request.RequestResultListener;
import com.garvirio.android.request.RequestType;
import com.garvirio.android.request.favorite.FavoriteAddRequest;

import java.io.File;
import java.util.AbstractMap;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.ConcurrentHashMap;

public class LocalFavorites implements RequestResultListener {
    private static final ILogger logger = LoggerFactory.getLogger("LocalFavorites");
    private static LocalFavorites mInstance;

    public static LocalFavorites getInstance() {
        if (mInstance == null) {
            mInstance = new LocalFavorites();
        }
        return mInstance;
    }

    private HashSet<String> mTmpAddFavoritesList = new HashSet<String>();
    private HashSet<String> mTmpRemoveFavoritesList = new HashSet<String>();
    /**
     * This map and mRequestingList are created only when the cache directory is non-null. mPath is
     * set under the same condition.
     */
    private ConcurrentHashMap<String, ProductInfo> mLocalFavoritesList;
    /**
     * Ids in the batch currently being sent. They stay in the map until the server confirms the
     * add.
     */
    private ArrayList<String> mRequestingList;

    /**
     * Field initializers run before the constructor body, so mContext is already set when the
     * constructor asks it for the cache directory.
     */
    private Context mContext = BoxApplication.getInstance();
    private String mPath;

    private LocalFavorites() {
        File cacheDir = mContext.getCacheDir();
        if (cacheDir != null) {
            mPath = cacheDir.getPath() + "/favorites";
            mLocalFavoritesList = new ConcurrentHashMap<String, ProductInfo>();
            mRequestingList = new ArrayList<String>();
        }
    }

    public void tmpAdd(String itemId) {
        mTmpAddFavoritesList.add(itemId);
    }

    public void tmpRemove(String itemId) {
        mTmpRemoveFavoritesList.add(itemId);
    }

    public void tmpClear() {
        mTmpAddFavoritesList.clear();
        mTmpRemoveFavoritesList.clear();
    }

    public HashSet<String> getTmpAddFavoritesList() {
        return mTmpAddFavoritesList;
    }

    public HashSet<String> getTmpRemoveFavoritesList() {
        return mTmpRemoveFavoritesList;
    }

    public void upload() {
        //没有要上传的内容,直接退出
        if (mLocalFavoritesList.size() == 0) {
            return;
        }

        //每次请求最多50个item
        int count = 0;
        // Only reads the keys; nothing is removed here. An id leaves the map only in onSuccess, so
        // ids from a failed batch remain stored.
        Iterator<String> it = ((AbstractMap<String, ProductInfo>) mLocalFavoritesList).keySet().iterator();
        String itemId = it.next();
        mRequestingList.add(itemId);
        count++;
        // The first id is written before the loop so that commas go only between ids: three ids
        // give "a,b,c".
        StringBuilder item_ids = new StringBuilder(itemId);

        // Caps each batch at 50 ids. 120 favorites go out as 50, 50 and 20 over three successful
        // responses.
        while (it.hasNext() && count < 50) {
            itemId = it.next();
            item_ids.append(",");
            item_ids.append(itemId);
            mRequestingList.add(itemId);
            count++;
        }

        FavoriteAddRequest r = new FavoriteAddRequest(this);
        r.addItems(item_ids.toString());
    }

    public void add(String pid, ProductInfo productInfo) {
        mLocalFavoritesList.put(pid, productInfo);
    }

    public void remove(String pid) {
        mLocalFavoritesList.remove(pid);
    }

    public ProductInfo get(String pid) {
        return mLocalFavoritesList.get(pid);
    }

    public boolean contains(String pid) {
        return TextUtils.isEmpty(pid) ? false : mLocalFavoritesList.containsKey(pid);
    }

    /**
     * Returns null rather than an empty list when there are no favorites. The returned elements
     * are the same objects held in the map, so resetting is_selected changes the stored entries
     * too.
     */
    public List<ProductInfo> getFavoriteList() {
        int size = mLocalFavoritesList.size();
        if (size == 0) {
            return null;
        }
        List<ProductInfo> productInfoList = new ArrayList<ProductInfo>(size);
        for (Iterator<Map.Entry<String, ProductInfo>> it = mLocalFavoritesList.entrySet().iterator(); it.hasNext();) {
            Map.Entry<String, ProductInfo> entry = it.next();
            ProductInfo product = entry.getValue();
            product.is_selected = false;
            productInfoList.add(product);
        }
        return productInfoList;
    }

    /**
     * Returns the live map, not a copy; changes made by callers affect what save() writes and what
     * upload() sends.
     */
    public ConcurrentHashMap<String, ProductInfo> getFavoriteMap() {
        return mLocalFavoritesList;
    }

    /**
     * Adds the file's entries to whatever the map already holds without clearing it. An entry
     * whose value ProductInfo.parseString turns into null is skipped.
     */
    public void load() {
        if (!TextUtils.isEmpty(mPath)) {
            Properties properties = FileUtil.readFileProperties(mPath);
            if (properties != null && properties.size() != 0) {
                parseFavoritesMap(properties);
            }
        }
    }

    public void save() {
        if (!TextUtils.isEmpty(mPath)) {
            // An empty map removes the file, so favorites removed or uploaded do not come back.
            if (mLocalFavoritesList.size() != 0) {
                Properties properties = new Properties();
                for (Iterator<Map.Entry<String, ProductInfo>> it = mLocalFavoritesList.entrySet().iterator(); it
                        .hasNext();) {
                    Map.Entry<String, ProductInfo> entry = it.next();
                    // Each product is stored as its toString() text, which load() reads back with
                    // ProductInfo.parseString.
                    properties.put(entry.getKey(), entry.getValue().toString());
                }
                FileUtil.writeFileProperties(mPath, properties);
            } else {
                new File(mPath).delete();
            }
        }
    }

    private void parseFavoritesMap(Properties properties) {
        Iterator<Map.Entry<Object, Object>> it = properties.entrySet().iterator();
        while (it.hasNext()) {
            Map.Entry<Object, Object> entry = it.next();
            ProductInfo productInfo = ProductInfo.parseString((String) entry.getValue());
            if (productInfo != null) {
                mLocalFavoritesList.put((String) entry.getKey(), productInfo);
            }
        }
    }

    @Override
    public void onSuccess(RequestType type, Object result) {
        switch (type) {
        case TYPE_USER_FAVORITE_ADD:
            // Drops the confirmed batch from the map and clears the request list. The following
            // upload() call then sends the next batch, or returns at once when the map is empty.
            for (String pid : mRequestingList) {
                mLocalFavoritesList.remove(pid);
            }
            mRequestingList.clear();

            //继续上传剩下未上传的
            upload();

            break;
        default:
            logger.d("onSuccess msg:" + type);
            break;
        }
    }

    @Override
    public void onFailure(RequestType type, Object result) {
        // A failure is only logged, and the unsent ids stay in the map.
        logger.d("onFailure msg:" + type + ",error:" + result);
    }

}
