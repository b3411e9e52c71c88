/*
 * Shows a list of ProductInfo rows, each inflated from baby_list_item and reused through a holder
 * kept in the row's tag. getView binds prices, badges and the favorite and select controls through
 * setViewHolder, then loads the thumbnail with the Universal Image Loader. setViewHolder writes
 * the shared mItemShape and the placeholders on optionsBuilder for the row, so it has to run
 * before the grid URL is looked up and the options are built. displayFavoriteView and
 * setSelectView must be called before rows are first inflated, because initViewHolder only finds
 * those views then. Tapping the favorite view toggles the product's state in place and then passes
 * the click on to the optional listener.
 */
package com.garvirio.android.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Paint;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.SimpleBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.garvirio.android.R;
import com.garvirio.android.application.BoxApplication;
import com.garvirio.android.log.ILogger;
import com.garvirio.android.log.LoggerFactory;
import com.garvirio.android.model.ProductInfo;
import com.garvirio.android.util.AppConfigUtil;
import com.garvirio.android.util.BabyTextUtil;
import com.garvirio.android.view.FixedShapeImageView;

import java.util.List;

public class ProductListAdapter extends BaseAdapter implements OnClickListener{
	private static final ILogger logger = LoggerFactory.getLogger("ProductListAdapter");
	/**
	 * One builder serves every row: setViewHolder swaps its placeholder drawables for each row's
	 * shape, and getView builds fresh options from its current state for each load.
	 */
	private DisplayImageOptions.Builder optionsBuilder = new DisplayImageOptions.Builder()
	.imageScaleType(ImageScaleType.IN_SAMPLE_INT)
	.cacheInMemory(true)
	.bitmapConfig(Bitmap.Config.RGB_565)
	.cacheOnDisk(BoxApplication.isDiskCacheAvailable)
	.considerExifParams(true)
	.displayer(new SimpleBitmapDisplayer());
	private LayoutInflater mInflater;  
	private Context mContext;
	/**
	 * Written by setViewHolder for the row being bound and read straight after it to pick the grid
	 * image URL. It is either the item's "rectangle" shape or "square".
	 */
	private String mItemShape;
	private float mDensity;
	/**
	 * When true, every row takes the square branch of setViewHolder, whatever shape the item asks
	 * for.
	 */
	private boolean mAllSquareImageView = false;
	private List<ProductInfo> mDataList;
	private boolean mDisplayFavoriteView = false;
	private boolean mHasSelectView = false;
	/**
	 * Only has an effect when mHasSelectView is set; isDisplaySelectView checks both flags.
	 */
	private boolean mDisplaySelectView = false;
	private OnClickListener mOnClickListener;
	
	public ProductListAdapter(Context ctx,List<ProductInfo> data){
		mInflater = LayoutInflater.from(ctx);
		mContext = ctx;
		mDensity = ctx.getResources().getDisplayMetrics().density;
		mDataList = data;
	}
	
	public ProductListAdapter(Context ctx,List<ProductInfo> data, OnClickListener clickListener){
		this(ctx, data);
		mOnClickListener = clickListener;
	}
	
	/**
	 * Must be called before any row is inflated. initViewHolder only looks up the favorite view,
	 * shows it and wires its click when a row is first created.
	 */
	public void displayFavoriteView(){
		mDisplayFavoriteView = true;
	}
	
	public boolean IsDisplayFavoriteView(){
		return mDisplayFavoriteView;
	}
	
	/**
	 * Same ordering rule as displayFavoriteView: rows inflated before this call carry no select
	 * view in their holder.
	 */
	public void setSelectView(){
		mHasSelectView = true;
	}
	
	/**
	 * Does nothing unless setSelectView was called. The new state shows on the next bind of each
	 * row.
	 */
	public void displaySelectView(){
		if(mHasSelectView){
			mDisplaySelectView = true;
		}
	}
	
	public void hideSelectView(){
		if(mHasSelectView){
			mDisplaySelectView = false;
		}
	}
	
	public boolean isDisplaySelectView(){
		return (mHasSelectView && mDisplaySelectView);
	}
	
	@Override
	public int getCount() {
		return ((mDataList == null) ? 0 : mDataList.size());
	}

	@Override
	public Object getItem(int position) {
		// Returns null for a null list or for a position at or past the end, and getView then
		// binds nothing.
		if(mDataList != null){
			int size = mDataList.size();
			if(size > 0 && position < size)
				return mDataList.get(position);
		}
		return null;
	}

	@Override
	public long getItemId(int position) {
		// The id is the position itself, so ids change when the list is reordered.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		BabyListViewHolder holder;
		if(convertView == null){
			 //获得布局，此时view为子布局的layout
			convertView = mInflater.inflate(R.layout.baby_list_item, null);
			holder = initViewHolder(convertView);
			// The holder rides on the row's tag, so recycled rows skip the findViewById calls.
			convertView.setTag(holder);
		}else{
			holder = (BabyListViewHolder)convertView.getTag();
		}
		ProductInfo productInfo = (ProductInfo)getItem(position);
		if((productInfo != null)){
			// This must come first. It sets mItemShape and the placeholders that the lines below
			// depend on.
			setViewHolder(holder, productInfo);
			// A product without grid images (none in its JSON) shows the empty-URI image.
			String thumbImg = productInfo.cateShapeImgs.containsKey("grid")
					? productInfo.cateShapeImgs.get("grid").getImgUrl(mItemShape) : null;
            // The image's tag holds the URI of the last image that finished loading into it. A
            // recycled row already showing URL A that is bound to A again skips the load. Bound to
            // B, it starts a new one.
            if(holder.image.getTag() == null || !holder.image.getTag().toString().equals(thumbImg)){
			    ImageLoader.getInstance().displayImage(thumbImg, holder.image, optionsBuilder.build(), new ImageLoadingListener() {
						
						@Override
						public void onLoadingStarted(String imageUri, View view) {
						}
						
						@Override
						public void onLoadingFailed(String imageUri, View view,
								FailReason failReason) {
						}
						
						@Override
						public void onLoadingComplete(String imageUri, View view,
								Bitmap loadedImage) {
							// Records the finished URI so that a later bind with the same URL can
							// skip reloading.
							if(view != null){
								view.setTag(imageUri);
							}
						}
						
						@Override
						public void onLoadingCancelled(String imageUri, View view) {
						}
					});
            }
		}
		return convertView;
	}
	
	/**
	 * Looks up every row view once, at inflation. The favorite and select views are only looked up
	 * when their flags are already set.
	 */
	private BabyListViewHolder initViewHolder(View convertView) {
		BabyListViewHolder holder = new BabyListViewHolder();
		holder.image = (FixedShapeImageView)convertView.findViewById(R.id.thumb);
		holder.originalPrice = (TextView)convertView.findViewById(R.id.originalprice);
		holder.salePrice = (TextView)convertView.findViewById(R.id.saleprice);
		holder.freeGifts = (ImageView)convertView.findViewById(R.id.freegift);
		holder.shippingFree = (ImageView)convertView.findViewById(R.id.free_ship_icon);
		holder.fastDeliveryIv = (ImageView)convertView.findViewById(R.id.fast_delivery_iv);
		holder.multiColorIv = (ImageView)convertView.findViewById(R.id.multi_color_iv);
		holder.overseasIv = (ImageView)convertView.findViewById(R.id.overseas_pruchase_iv);
		holder.promotionInfoIv = (ImageView)convertView.findViewById(R.id.promotion_info_iv);
		holder.contentLayout = (RelativeLayout)convertView.findViewById(R.id.product_info);
		if(mDisplayFavoriteView){
			holder.favorite = (TextView)convertView.findViewById(R.id.favorite);
			holder.favorite.setVisibility(View.VISIBLE);
			holder.favorite.setOnClickListener(this);
		}
		if(mHasSelectView){
			holder.selectView = (ImageView)convertView.findViewById(R.id.image_select);
		}
		return holder;
	}
	
	private void setViewHolder(BabyListViewHolder holder, ProductInfo productInfo){
		FixedShapeImageView imageView = (FixedShapeImageView)holder.image;
		// A "rectangle" item gets a 1.34 scale and the img_bg placeholders. Any other shape,
		// including null, is shown square at 1.0 with img_small_bg.
		if(!mAllSquareImageView && "rectangle".equals(productInfo.item_img_shape)){
			mItemShape = productInfo.item_img_shape;
			imageView.setScale(1.34f);
			optionsBuilder.showImageOnLoading(R.drawable.img_bg);
			optionsBuilder.showImageForEmptyUri(R.drawable.img_bg);
			optionsBuilder.showImageOnFail(R.drawable.img_bg);
		}else{
			mItemShape = "square";
			imageView.setScale(1.0f);
			optionsBuilder.showImageOnLoading(R.drawable.img_small_bg);
			optionsBuilder.showImageForEmptyUri(R.drawable.img_small_bg);
			optionsBuilder.showImageOnFail(R.drawable.img_small_bg);
		}
		
		holder.salePrice.setText(AppConfigUtil.getInstance().getCurrencyFormat(productInfo.sale_price));
		// The struck-through original price shows only when discount is above 0. INVISIBLE keeps
		// its space, so the row layout does not shift.
		if (productInfo.discount > 0) {
			holder.originalPrice.setText(AppConfigUtil.getInstance().getCurrencyFormat(productInfo.original_price));
			holder.originalPrice.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG);
			holder.originalPrice.setVisibility(View.VISIBLE);
		}else{
			holder.originalPrice.setVisibility(View.INVISIBLE);
		}
		
		holder.freeGifts.setVisibility(productInfo.has_freegifts ? View.VISIBLE : View.INVISIBLE);
		holder.shippingFree.setVisibility(productInfo.is_freeshipping ? View.VISIBLE : View.INVISIBLE);
		if(mDisplayFavoriteView){
			if(productInfo.is_favorited){
				holder.favorite.setCompoundDrawablesWithIntrinsicBounds(R.drawable.favorite, 0, 0, 0);
			}else{
				holder.favorite.setCompoundDrawablesWithIntrinsicBounds(R.drawable.no_favorite_new, 0, 0, 0);
			}
			// With no favorites, only the icon shows, with 15dp of left padding. Otherwise the
			// count text gets a 3dp icon gap and 6dp on each side; at density 2.0 that is 6px and
			// 12px.
			if(productInfo.favorite_times == 0){
				holder.favorite.setText(null);
				holder.favorite.setCompoundDrawablePadding(0);
				holder.favorite.setPadding((int)(15*mDensity), 0, 0, 0);
			}else{
				holder.favorite.setText(BabyTextUtil.formatFavoriteCount(productInfo.favorite_times));
				holder.favorite.setCompoundDrawablePadding((int)(3*mDensity));
				holder.favorite.setPadding((int)(6*mDensity), 0, (int)(6*mDensity), 0);
			}
			// The tag hands this product to onClick, which changes it in place.
			holder.favorite.setTag(productInfo);
		}
		
		if(mHasSelectView){
			if(mDisplaySelectView){
				holder.selectView.setVisibility(View.VISIBLE);
				// Tags the product for whatever click handling the caller attaches to the select
				// view; this adapter sets no click listener on it.
				holder.selectView.setTag(productInfo);
				if(productInfo.is_selected){
					holder.selectView.setImageResource(R.drawable.radio2);
				}else{
					holder.selectView.setImageResource(R.drawable.radio1);
				}
			}else{
				holder.selectView.setVisibility(View.INVISIBLE);
			}
		}
	}
	
	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.favorite:{
			if(!mDisplayFavoriteView){
				return;
			}
			ProductInfo productInfo = (ProductInfo)view.getTag();
			if(productInfo == null){
				logger.e("productInfo is null, why?");
				return;
			}
			
			TextView favoriteView = (TextView)view;
			// Toggles locally. A favorited product with 5 favorites becomes unfavorited with 4 and
			// the outline icon. An unfavorited one with 0 becomes favorited with 1.
			if(productInfo.is_favorited){
				productInfo.is_favorited = false;
				productInfo.favorite_times--;
				favoriteView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.no_favorite_new, 0, 0, 0);
			}else{
				productInfo.is_favorited = true;
				productInfo.favorite_times++;
				favoriteView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.favorite, 0, 0, 0);
			}
			
			// Repeats the padding rules of setViewHolder so the tapped view matches a freshly
			// bound one.
			if(productInfo.favorite_times == 0){
				favoriteView.setText(null);
				favoriteView.setCompoundDrawablePadding(0);
				favoriteView.setPadding((int)(15*mDensity), 0, 0, 0);
			}else{
				favoriteView.setText(BabyTextUtil.formatFavoriteCount(productInfo.favorite_times));
				favoriteView.setCompoundDrawablePadding((int)(3*mDensity));
				favoriteView.setPadding((int)(6*mDensity), 0, (int)(6*mDensity), 0);
			}
			// The listener is called after the product has been updated, so it sees the new
			// favorite state and count.
			if(mOnClickListener != null){
				mOnClickListener.onClick(view);
			}
			break;
		}
		default:
			break;
		}
	}

}
