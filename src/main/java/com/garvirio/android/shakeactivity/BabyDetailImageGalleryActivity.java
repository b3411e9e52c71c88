/*
 * Shows a swipeable gallery of image URLs passed in the launching intent, starting at the given
 * index. Tapping any page closes the screen and returns that page's position. A private pager
 * adapter reuses a cached page view when one is still alive and inflates a new one otherwise. It
 * loads each URL with Universal Image Loader and keeps weak references to built views, keyed by
 * position. A circle page indicator is bound only when there is more than one image. The adapter's
 * cache is cleared when the activity is destroyed.
 */
package com.garvirio.android.shakeactivity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.garvirio.android.R;
import com.garvirio.android.application.BoxApplication;
import com.garvirio.android.widget.pagerindicator.CirclePageIndicator;

import java.lang.ref.WeakReference;
import java.util.HashMap;

public class BabyDetailImageGalleryActivity extends TranslateAnimationActivity {

    private String[] mImgUrls;
    private ImageGalleryPagerAdapter mImageGalleryPagerAdapter;
    private LayoutInflater mLayoutInflater;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Intent intent = getIntent();
        // The img_urls extra is required here. The length check below dereferences the array,
        // while getCount treats null as zero pages.
        mImgUrls = intent.getStringArrayExtra("img_urls");
        int index = intent.getIntExtra("index", 0);

        mLayoutInflater = LayoutInflater.from(this);

        setContentView(R.layout.activity_baby_detail_image_gallery);
        mImageGalleryPagerAdapter = new ImageGalleryPagerAdapter();
        ViewPager viewPager = (ViewPager) findViewById(R.id.baby_detail_image_gallery_view_pager);
        viewPager.setAdapter(mImageGalleryPagerAdapter);
        viewPager.setCurrentItem(index);

        // With one image the indicator is never bound to the pager.
        if (mImgUrls.length > 1) {
            CirclePageIndicator pageIndicator = (CirclePageIndicator) findViewById(R.id.baby_detail_image_gallery_view_pageIndicator);
            pageIndicator.setViewPager(viewPager);
            pageIndicator.setCurrentItem(index);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        mImageGalleryPagerAdapter.clear();
        mImageGalleryPagerAdapter = null;
    }

    private class ImageGalleryPagerAdapter extends PagerAdapter {
        /**
         * Weak references let a page view that has left the pager be reclaimed. A cleared entry
         * only means that position is inflated again.
         */
        private HashMap<Integer, WeakReference<View>> mViewPagerCache = new HashMap<Integer, WeakReference<View>>();

        /**
         * Loading, an empty URI and a failure all show the same drawable. RGB_565 uses two bytes
         * per pixel instead of the four of ARGB_8888, and disk caching follows the application's
         * flag.
         */
        private DisplayImageOptions options = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.ic_loading_failed)
                .showImageForEmptyUri(R.drawable.ic_loading_failed)
                .showImageOnFail(R.drawable.ic_loading_failed)
                .cacheOnDisk(BoxApplication.isDiskCacheAvailable).bitmapConfig(Bitmap.Config.RGB_565)
                .build();

        @Override
        public int getCount() {
            return mImgUrls == null ? 0 : mImgUrls.length;
        }

        private String getImageUrl(int position) {
            return mImgUrls == null ? null : mImgUrls[position];
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public Object instantiateItem(ViewGroup container, final int position) {
            ImageView imageView;
            View view = null;
            // A cached entry is reused only if its view has not yet been collected. Views that
            // destroyItem removed can come back this way.
            if (mViewPagerCache.containsKey(position)) {
                WeakReference<View> wr = mViewPagerCache.get(position);
                view = wr.get();
            }

            if (view == null) {
                view = mLayoutInflater.inflate(R.layout.view_pager_item, container, false);
                imageView = (ImageView) view.findViewById(R.id.item_zoom_imageView);
                // Storing the ImageView as the view's tag lets a reused view skip the lookup.
                view.setTag(imageView);

            } else {
                imageView = (ImageView) view.getTag();
            }

            // A reused view must already be detached, as destroyItem ensures, because addView
            // throws for a child that still has a parent.
            container.addView(view);

            // The image is requested again on every instantiation, even for a reused view that
            // already shows it.
            ImageLoader.getInstance().displayImage(getImageUrl(position), imageView, options);

            mViewPagerCache.put(position, new WeakReference<View>(view));

            // A new listener is set each time. It returns RESULT_OK with the tapped position under
            // index, the same key the incoming intent uses for the start page.
            view.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    Intent intent = new Intent();
                    intent.putExtra("index", position);
                    setResult(RESULT_OK, intent);
                    finish();
                    overridePendingTransition(0,
                            R.anim.umeng_xp_alpha_in);
                }

            });
            return view;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }

        public void clear() {
            // Only the weak references are dropped. Views still attached to the pager stay where
            // they are.
            mViewPagerCache.clear();
        }
    }
}
