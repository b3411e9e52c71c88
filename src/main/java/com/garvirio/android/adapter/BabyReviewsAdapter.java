/*
 * Binds customer reviews into list rows showing the name, date, text, star rating, a verified
 * badge when the review has an order, and a row of image thumbnails. getView inflates one
 * thumbnail per review image and gives each one the shared click listener. It also stores the
 * thumbnail's index as its view id and the review's whole image array as its tag. The listener
 * reads those two values back and opens the gallery activity with every large image URL and the
 * tapped index.
 */
package com.garvirio.android.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.garvirio.android.R;
import com.garvirio.android.model.BabyReview;
import com.garvirio.android.shakeactivity.BabyDetailImageGalleryActivity;

import java.util.ArrayList;

public class BabyReviewsAdapter extends BaseAdapter {

	private Context mContext;

	private LayoutInflater mInflater;

	private ArrayList<BabyReview> mDatas;

	/**
	 * The error icon stands in while loading, for an empty URL and on failure. RGB_565 uses two
	 * bytes per pixel instead of four, which matters for many small thumbnails.
	 */
	private DisplayImageOptions options = new DisplayImageOptions.Builder()
			.showImageOnLoading(R.drawable.erros_icon)
			.showImageForEmptyUri(R.drawable.erros_icon)
			.showImageOnFail(R.drawable.erros_icon).cacheInMemory(true)
			.imageScaleType(ImageScaleType.IN_SAMPLE_INT)
			.bitmapConfig(Bitmap.Config.RGB_565).build();

	/**
	 * Shared by every thumbnail and depends on getView having set the tapped view's id to its
	 * image index and its tag to the review's image array.
	 */
	private View.OnClickListener mOnClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			
			// For example, tapping the third thumbnail gives id 2, so the gallery opens on the
			// third large image.
			int index = v.getId();
			
			BabyReview.ReviewImg[] imgArray  = (BabyReview.ReviewImg[]) v.getTag();
			
			String[] imgUrlArray = new String[imgArray.length];
			for(int i = 0; i < imgUrlArray.length; i++){
				imgUrlArray[i] = imgArray[i].big_img_url;
			}
			
			Intent intent = new Intent(mContext, BabyDetailImageGalleryActivity.class);
			intent.putExtra("img_urls", imgUrlArray);
			intent.putExtra("index", index);
			
			mContext.startActivity(intent);
		}
	};

	public BabyReviewsAdapter(Context context, ArrayList<BabyReview> datas) {
		mContext = context;
		mInflater = LayoutInflater.from(mContext);
		mDatas = datas;
	}

	@Override
	public int getCount() {
		// A null list is treated as empty.
		return mDatas == null ? 0 : mDatas.size();
	}

	@Override
	public Object getItem(int position) {
		if (mDatas == null || position < 0 || position >= mDatas.size())
			return null;
		else
			return mDatas.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.baby_reviews_list_item,
					null);
			holder = new ViewHolder();
			holder.customerName = (TextView) convertView
					.findViewById(R.id.reviewerName);
			holder.verifiedUser = (LinearLayout) convertView
					.findViewById(R.id.verifiedUser);
			holder.reviewDate = (TextView) convertView
					.findViewById(R.id.reviewDate);
			holder.reviewText = (TextView) convertView
					.findViewById(R.id.reviewText);
			holder.ratingBar = (RatingBar) convertView
					.findViewById(R.id.ratingBar);
			
			holder.imgVg = (LinearLayout) convertView.findViewById(R.id.reviewImgsVg);
			holder.imgVg.setId(position);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		BabyReview review = (BabyReview) getItem(position);

		holder.customerName.setText(review.customer_name.trim());
		holder.reviewDate.setText(review.formated_date);
		holder.reviewText.setText(review.review_text);
		holder.ratingBar.setRating(review.review_rating);

		/** 如果有消费记录，则会显示验证用户 */
		if (review.order > 0) {
			holder.verifiedUser.setVisibility(View.VISIBLE);
		} else {
			holder.verifiedUser.setVisibility(View.GONE);
		}
		
		if(review.review_imgs != null && review.review_imgs.length > 0){
			// A recycled row still holds the previous review's thumbnails, so they are removed
			// first; without this, thumbnails would pile up across rebinds.
			holder.imgVg.removeAllViews();
			holder.imgVg.setVisibility(View.VISIBLE);
			for(int i=0; i< review.review_imgs.length; i++){
				RelativeLayout ll = (RelativeLayout) mInflater.inflate(R.layout.imgs_view_item_for_reviews, null);
				ll.setOnClickListener(mOnClickListener);
				// This id is the index the click listener passes to the gallery.
				ll.setId(i);
				// The full array is tagged on each thumbnail, so the gallery can page through all
				// of this review's images and not just the tapped one.
				ll.setTag(review.review_imgs);
				holder.imgVg.addView(ll);
				ImageView img = (ImageView)  ll.findViewById(R.id.thumbnail);
				// Rows show the small URL; only the gallery uses big_img_url.
				ImageLoader.getInstance().displayImage(review.review_imgs[i].small_img_url, img, options);	
			}
		}else{
			// Old thumbnails are left in place but hidden; they are cleared the next time the row
			// shows images.
			holder.imgVg.setVisibility(View.GONE);
		}

		return convertView;
	}

	private class ViewHolder {
		private TextView customerName;
		private TextView reviewDate;
		private TextView reviewText;
		private LinearLayout verifiedUser;
		private RatingBar ratingBar;
		private LinearLayout imgVg;
	}
}
