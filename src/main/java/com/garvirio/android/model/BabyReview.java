/*
 * Parses one review JSON object into a BabyReview, turning its nested image and reply arrays into
 * ReviewImg and ReviewReply arrays through their own static parse methods. parseItem reads the
 * scalar fields first, then walks each array in its own try block, so a bad image entry cannot
 * stop the replies from being read. Both arrays stay null when absent, empty or broken, rather
 * than becoming empty arrays.
 */
package com.garvirio.android.model;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BabyReview {

    public int order;
    public String customer_name;
    public String review_id;
    public String item_id;
    public float  review_rating;
    public String formated_date; //日期
    public String review_text;   //评论内容
    public int    review_like;   //有用数量
    public int    reply_count;   //全部回复数量
    public int    review_unlike; //无用数量
    public boolean is_recommend; //是否推荐
    public boolean has_imgs;   //是否关联图片
    public ReviewImg[]   review_imgs; //评论的图片
    public ReviewReply[] review_replies;//回复列表
    
    public static class ReviewImg{

        public String img_id;
        public String big_img_url;
        public String middle_img_url;
        public String small_img_url;
        public int position;

        /**
         * The middle and small URLs are read from middle_image_url and small_image_url, while the
         * big one uses big_img_url; missing keys give empty strings and position 0.
         */
        public static ReviewImg parse(JSONObject imgJSONObject){
            ReviewImg reviewImg = new ReviewImg();
            reviewImg.img_id = imgJSONObject.optString("img_id");
            reviewImg.big_img_url = imgJSONObject.optString("big_img_url");
            reviewImg.middle_img_url = imgJSONObject.optString("middle_image_url");
            reviewImg.small_img_url = imgJSONObject.optString("small_image_url");
            reviewImg.position = imgJSONObject.optInt("position");
            return reviewImg;
        }
        
    }
    
    public static class ReviewReply{
        public boolean replier_is_admin; //管理员回复
        public int review_id ;//关联的评论id
        public int reply_id;
        public String customer_name; //消费者名称
        public String reply_text ; //回复评论的内容
        public String formated_date;//时间

        /**
         * Missing keys give false, 0 or the empty string; reply_id and review_id are read as ints
         * here, unlike the string review_id of the enclosing review.
         */
        public static ReviewReply parse(JSONObject replyJSONObject){
            ReviewReply reviewReply = new ReviewReply();
            reviewReply.replier_is_admin = replyJSONObject.optBoolean("replier_is_admin");
            reviewReply.reply_id = replyJSONObject.optInt("reply_id");
            reviewReply.review_id = replyJSONObject.optInt("review_id");
            reviewReply.customer_name = replyJSONObject.optString("customer_name");
            reviewReply.reply_text = replyJSONObject.optString("reply_text");
            reviewReply.formated_date = replyJSONObject.optString("formated_date");
            return reviewReply;
        }
    }

    /**
     * itemJSONObject must be non-null; missing strings become empty and missing counts become 0.
     */
    public static BabyReview parseItem(JSONObject itemJSONObject) {
        BabyReview babyReview = new BabyReview();
        babyReview.customer_name = itemJSONObject.optString("customer_name");
        babyReview.review_id = itemJSONObject.optString("review_id");
        babyReview.item_id = itemJSONObject.optString("item_id");
        babyReview.order = itemJSONObject.optInt("order");
        // A missing or non-numeric review_rating reads as 0, like the counts.
        babyReview.review_rating = (float) itemJSONObject.optDouble("review_rating", 0);
        babyReview.formated_date = itemJSONObject.optString("formated_date");
        babyReview.review_text = itemJSONObject.optString("review_text");
        babyReview.review_like = itemJSONObject.optInt("review_like");
        babyReview.reply_count = itemJSONObject.optInt("reply_count");
        babyReview.review_unlike = itemJSONObject.optInt("review_unlike");
        babyReview.is_recommend = itemJSONObject.optBoolean("is_recommend");
        babyReview.has_imgs = itemJSONObject.optBoolean("has_imgs");

        JSONArray imgsArray = itemJSONObject.optJSONArray("review_imgs");
        JSONArray repliesArray = itemJSONObject.optJSONArray("review_replies");
        try {
            // The array is built only for a non-empty list, so an empty review_imgs JSON array
            // leaves review_imgs null, the same as a missing key.
            if(imgsArray != null && imgsArray.length() > 0){
                ReviewImg[] imgs = new ReviewImg[imgsArray.length()];
                for(int j = 0; j < imgsArray.length(); j++){
                    JSONObject tempImgJSONObject = imgsArray.getJSONObject(j);
                    ReviewImg reviewImg = ReviewImg.parse(tempImgJSONObject);
                    imgs[j] = reviewImg;
                }
                // Assigned only after every element has parsed: if element 2 of 3 is not an
                // object, getJSONObject throws, the half-filled array is dropped and review_imgs
                // stays null.
                babyReview.review_imgs = imgs;
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }

        try {
            // Replies follow the same rule: review_replies stays null unless the array is present,
            // non-empty and made only of objects.
            if(repliesArray != null && repliesArray.length() > 0){
                ReviewReply[] replies = new ReviewReply[repliesArray.length()];
                for(int j = 0; j < repliesArray.length(); j++){
                    JSONObject tempReplyJSONObject = repliesArray.getJSONObject(j);
                    ReviewReply reviewReply = ReviewReply.parse(tempReplyJSONObject);
                    replies[j] = reviewReply;
                }
                babyReview.review_replies = replies;
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }

        return babyReview;
    }

}
