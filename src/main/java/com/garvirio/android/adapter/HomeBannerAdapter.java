/*
 * Supplies banner images for a scrolling ad strip that wraps around when there are two or more
 * ads. In that case getCount reports a huge count and getItem folds any position back into the
 * list with a modulo, so scrolling appears endless. Each row is an image view sized to the screen
 * width at a fixed height ratio and filled by the shared image loader. A tap hands the shown ad to
 * the optional click listener.
 */
package com.garvirio.android.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.garvirio.android.R;
import com.garvirio.android.application.BoxApplication;
import com.garvirio.android.model.Advertisement.AdvertisementItem;
import com.garvirio.android.util.AppUtil;

import java.util.ArrayList;

public class HomeBannerAdapter extends BaseAdapter {
    public static interface OnItemClickListener {
        public void onItemClicked(AdvertisementItem item);
    }

    private Context mContext;
    private ArrayList<AdvertisementItem> mItemList;
    /**
     * Shared display options: the same placeholder appears while loading, for an empty URL and on
     * failure, and disk caching follows the application flag.
     */
    private DisplayImageOptions options = new DisplayImageOptions.Builder()
            .showImageOnLoading(R.drawable.product_fail)
            .showImageForEmptyUri(R.drawable.product_fail)
            .showImageOnFail(R.drawable.product_fail)
            .imageScaleType(ImageScaleType.IN_SAMPLE_INT)
            .bitmapConfig(Bitmap.Config.RGB_565)
            .cacheOnDisk(BoxApplication.isDiskCacheAvailable)
            .build();

    private OnItemClickListener mOnItemClickListener;

    public HomeBannerAdapter(Context context, ArrayList<AdvertisementItem> items, OnItemClickListener onItemClickListener) {
        mContext = context;
        mItemList = items;
        mOnItemClickListener = onItemClickListener;
    }

    /**
     * Replaces the list and invalidates the data set, so attached views rebuild from the new
     * items.
     */
    public void setItems(ArrayList<AdvertisementItem> items) {
        mItemList = items;
        notifyDataSetInvalidated();
    }

    @Override
    public int getCount() {
        if (mItemList == null) {
            return 0;
        }
        final int listSize = mItemList.size();
        // With two or more ads the count is effectively unbounded, which allows endless scrolling.
        // A single ad or none is returned as is, so it does not loop.
        if (listSize >= 2) {
            return Integer.MAX_VALUE;
        } else {
            return listSize;
        }
    }

    @Override
    public Object getItem(int position) {
        // Positions beyond the list wrap: with 3 ads, position 7 maps to 7 % 3 = 1.
        return mItemList == null ? null : mItemList.get(position % mItemList.size());
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @SuppressWarnings("unused")
    @SuppressLint("InflateParams")
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View refConvertView;
    	ImageView itemView;
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.home_banner_item, null);
            itemView = (ImageView) convertView.findViewById(R.id.banner_img);
            ViewGroup.LayoutParams layoutParames = itemView.getLayoutParams();
            // Height follows width at 360:752. Multiplying before dividing keeps precision, so a
            // 1080-pixel width gives 1080 * 360 / 752 = 517.
            layoutParames.width = AppUtil.getScreenWidth();
            layoutParames.height = layoutParames.width * 360 / 752;
            itemView.setLayoutParams(layoutParames);
            // The tag holds the image view itself, which the recycled branch reads back instead of
            // searching the row again.
            convertView.setTag(itemView);
            refConvertView=convertView;
        } else {
        	refConvertView=convertView;
            itemView = (ImageView) convertView.getTag();
        }
        final AdvertisementItem item = (AdvertisementItem) getItem(position);
        // Every bind gives the view a click handler for the item it now shows, whether or not its
        // image loads.
        refConvertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The listener is optional; when null, taps do nothing.
                if (mOnItemClickListener != null) {
                    mOnItemClickListener.onItemClicked(item);
                }
            }
        });
        
        // Loading is asynchronous and the listener callbacks do nothing, so the placeholder
        // options alone cover the loading and failure states.
        ImageLoader.getInstance().displayImage(item.ad_img_url, itemView, options, new ImageLoadingListener(){

			@Override
			public void onLoadingStarted(String imageUri, View view) {
			
				
			}

			@Override
			public void onLoadingFailed(String imageUri, View view,
					FailReason failReason) {}
			

			
			
			@Override
			public void onLoadingComplete(String imageUri, View view,
					Bitmap loadedImage) {
			}

			@Override
			public void onLoadingCancelled(String imageUri, View view) {}
			
        });
      
        return convertView;
    }

}
