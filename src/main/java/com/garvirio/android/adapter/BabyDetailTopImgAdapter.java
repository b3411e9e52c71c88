package com.garvirio.android.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.garvirio.android.R;
import com.garvirio.android.application.BoxApplication;

import java.util.ArrayList;

/**
 * Images at the top of the product detail, one page per URL. Unlike the home banner it does not
 * loop: a position is the real index into the product's images, so the gallery can be opened at
 * it and the strip set back to it.
 */
public class BabyDetailTopImgAdapter extends BaseAdapter {
    public static interface OnItemClickListener {
        public void onItemClicked(int position);
    }

    private Context mContext;
    private int mWidth;
    private int mHeight;
    private ArrayList<String> mImgUrls;
    private OnItemClickListener mOnItemClickListener;

    private DisplayImageOptions options = new DisplayImageOptions.Builder()
            .showImageOnLoading(R.drawable.product_fail)
            .showImageForEmptyUri(R.drawable.product_fail)
            .showImageOnFail(R.drawable.product_fail)
            .imageScaleType(ImageScaleType.IN_SAMPLE_INT)
            .bitmapConfig(Bitmap.Config.RGB_565)
            .cacheInMemory(true)
            .cacheOnDisk(BoxApplication.isDiskCacheAvailable)
            .build();

    /**
     * Every page is exactly width x height pixels.
     */
    public BabyDetailTopImgAdapter(Context context, int width, int height, ArrayList<String> imgUrls,
            OnItemClickListener onItemClickListener) {
        mContext = context;
        mWidth = width;
        mHeight = height;
        mImgUrls = imgUrls;
        mOnItemClickListener = onItemClickListener;
    }

    @Override
    public int getCount() {
        return mImgUrls == null ? 0 : mImgUrls.size();
    }

    @Override
    public Object getItem(int position) {
        return mImgUrls.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ImageView imageView;
        if (convertView == null) {
            imageView = new ImageView(mContext);
            imageView.setLayoutParams(new ViewGroup.LayoutParams(mWidth, mHeight));
            imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        } else {
            imageView = (ImageView) convertView;
        }
        ImageLoader.getInstance().displayImage(mImgUrls.get(position), imageView, options);
        // Set on every bind, since a recycled view may have shown another position.
        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mOnItemClickListener != null) {
                    mOnItemClickListener.onItemClicked(position);
                }
            }
        });
        return imageView;
    }

}
