/*
 * Labels each API call so one RequestResultListener can tell which request finished;
 * BaseJsonObjectRequest stores the label and passes it back unchanged in onSuccess and onFailure.
 * It plays no part in the URL, parameters or HTTP method, so a _GET suffix does not force a GET.
 */
package com.garvirio.android.request;

/**
 * 请求类型
 */
public enum RequestType {

    TYPE_INVALID,

    TYPE_AD_DETAIL_GET,                       //广告详情
    TYPE_CATEGORY_MENU_GET,                   //获取目录树

    TYPE_CATEGORY_PRICES_GET,                 //获取分类下的价格列表

    TYPE_CHECKOUT_ADDRESS_ADD,        //账单地址为空时自动添加地址
    TYPE_CHECKOUT_CYBERSOURCE_ADDRESS_UPDATE, //使用CYBERSOURCE支付时改变账单地址
    TYPE_CHECKOUT_DETAIL_GET,  //获取待支付订单详情
    TYPE_CHECKOUT_SUCCESS_GET,  //支付成功后的订单详情
    TYPE_CHECKOUT_GC_IFRAME_GET,   //信用卡信息编辑iframe url
    TYPE_CHECKOUT_PAYMENT_DETAIL_GET,   //获取支付iframe url
    TYPE_CHECKOUT_PAYMENT_COMPLETE_GET,   //使用在线支付后Layout界面返回的url
    TYPE_CHECKOUT_LIMITREWARD_UPDATE,   //线上支付优惠券

    TYPE_PAYPALEXPRESS_DETAIL_GET,  //paypal express支付方式下获取订单详情

    TYPE_CHANGE_ADDRESS_GET,            //改变地址
    TYPE_UPDATE_COUPON_GET,             //使用优惠券
    TYPE_REMOVE_COUPON_GET,             //移除优惠券
    TYPE_UPDATE_SHIPPING_METHOD_GET,    //改变物流方式
    TYPE_SHIPPING_DUTY_GET,                         //海关税
    TYPE_SHIPPING_INSURANCE_GET,                         //物流保险
    TYPE_UPDATE_PAYMENT_METHOD_GET,     //物流支付方式
    TYPE_PLACEORDER_GET,                //生成订单
    TYPE_PAYPAL_EXPRESS_URL_GET,        //PayPal Express支付流程确认

    TYPE_INSURANCE_DUTY_AND_TAX_GET,        //购物车部分运费和保险获取

    TYPE_FLASHSALE_MENU_GET,                //闪购菜单
    TYPE_FLASHSALE_PROMOTION_GET,           //闪购产品列表
    TYPE_FLASHSALE_PROMOTION_REFRESH_GET,   //闪购单个产品刷新

    TYPE_INDEX_BESTDEALS_GET,
    TYPE_INDEX_FREESHIPPING_GET,
    TYPE_ITEM_GET,
    TYPE_ITEM_REVIEWS_GET,                                //获取产品评论列表
    TYPE_ITEM_ULTIMATELY_BUY_GET,                         //产品最后购买用户
    TYPE_ITEMS_GET,

    TYPE_KEYWORDS_AUTOCOMPLETE_GET,                       //通过关键字自动获取联想词
    TYPE_NS_DETAIL_GET,

    TYPE_ORDER_DETAIL_GET,  //订单详情
    TYPE_ORDER_ORDERS_GET,  //获取订单列表
    TYPE_ORDER_UPDATE_GET,  //更新订单地址信息
    TYPE_ORDER_CHECKOUT_COMPLETE_GET,
    TYPE_ORDER_ONLINEPAY_COMPLETE_GET,
    TYPE_ORDER_TRACKINGS_GET,//物流信息
    TYPE_ORDER_PP_ORDERS_COLLECT_GET,

    TYPE_PROMOTION_TODAY_SALES_GET,

    TYPE_USER_ADDRESS_ADD,
    TYPE_USER_ADDRESS_GET,
    TYPE_USER_ADDRESS_REMOVE,
    TYPE_USER_ADDRESS_UPDATE,
    TYPE_USER_BILL_ADDRESSES_GET,     //获取用户收账单地址
    TYPE_USER_BILL_FORMAT_ADDRESSES_GET,//获取格式化后的用户收账单地址
    TYPE_USER_SHIP_ADDRESSES_GET,     //获取用户收货地址
    TYPE_USER_SHIP_FORMAT_ADDRESSES_GET,//获取格式化后的用户收货地址
    TYPE_USER_FAVORITE_ADD,           //添加用户收藏
    TYPE_USER_FAVORITE_ISMY,          //检查所选产品是否已添加用户收藏
    TYPE_USER_FAVORITE_REMOVE,        //用户收藏删除
    TYPE_USER_FAVORITES_GET,          //获取个人收藏列表
    TYPE_USER_IS_EXISTS,              //用户是否存在
    TYPE_USER_LOGIN,                  //登录
    TYPE_USER_LOGOFF,                 //登出
    TYPE_USER_PASSWORD_FORGET,        //密码忘记
    TYPE_USER_PASSWORD_UPDATE,        //密码修改
    TYPE_USER_PROFILE_GET,            //获取用户信息
    TYPE_USER_PROFILE_UPDATE,         //更新用户信息
    TYPE_USER_REGISTER,               //注册
    TYPE_USER_REGISTER_TOKEN_GET,     //验证邮箱是否已经注册
    TYPE_USER_SOCIAL_LOGIN,           //第三方登录
    TYPE_RECOMMEND_NEWARRIVALS_GET,
    TYPE_SHOPPINGCART_GET,
    TYPE_SHOPPINGCART_ADD,
    TYPE_SHOPPINGCART_UPDATE,
    TYPE_SHOPPINGCART_REMOVE,
    TYPE_SYS_COUNTRY_PHONECODES_GET,
    TYPE_SYS_COUNTRIES_GET,                     //获取系统支持的国家列表
    TYPE_SYS_CURRENCIES_GET,                    //获取系统支持的货币列表
    TYPE_SYS_DEVICE_REGISTER,
    TYPE_SYS_KNOWLEDGES_GET,                    //获取帮助中心列表
    TYPE_SYS_LANGUAGES_GET,                     //获取系统支持的语言列表
    TYPE_SYS_SID_GET,
    TYPE_SYS_SORTS_GET,
    TYPE_SYS_ZONES_GET,                         //获取系统支持的国家省或州列表
    TYPE_APPREWARD_CLAIM,                       //app 优惠奖励数据接口
    TYPE_APPREWARD_IS_SHOW_REWARDS_PROMPT,      //是否显示优惠奖励提示
    TYPE_APPREWARD_REWARD_STATUS,               //获取优惠奖励的状态信息
    TYPE_BOUGHTTOGETHERS_GET,                   //获取一起买的产品列表
    TYPE_BOUGHTTOGETHERS_RECENTLYVIEW_GET,      //一起被购买的recentlyView
    TYPE_CATEGORIES_TREE_GET,                   //获取列表分类树状结构
    TYPE_CATEGORIES_HOME_TOPNAV_GET,            //获得首页添加的顶导航栏信息
    TYPE_FAVORITES_SEARCH,                      //搜索收藏列表
    TYPE_HOMEPAGES_LATEST_GET,                  //获取首页推荐分类列表
    TYPE_ITEMS_SPECIFICATIONS,                  //获取商品的规格列表
    TYPE_USER_REWARD_CREDITS,                   //获取用户的积分信息
    TYPE_ORDER_DELETE_DRAFT_ORDER_GET,              //删除草稿订单
    TYPE_ORDER_CANCEL_PENDING_ORDER_GET,        //取消未销售成功订单
    TYPE_ORDER_CONFIRMDELIVERY_GET,             //更新状态为confirm-delivery
    /**
     * The semicolon ends the constant list; new constants go before it, and inserting one mid-list
     * shifts the ordinal() of every later constant.
     */
    TYPE_TICKET_REASONS_GET;                    // 获取TicketPage中Reason列表
}
