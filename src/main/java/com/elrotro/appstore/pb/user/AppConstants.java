/*
 * Gathers shared constants: function entries that each pair a label with an icon drawable, the
 * preferences file name and the keys stored in it, and the relative paths of the shop web pages.
 */
package com.elrotro.appstore.pb.user;

import com.elrotro.appstore.config.R;

public interface AppConstants {

  public enum FunctionId {
    FUNCTION_ID_LIFE_GROWING_UP("生活成长", R.drawable.home_ic_life),
    FUNCTION_ID_QUOTIENT_TRAINING("逆商培养", R.drawable.home_ic_culture),
    FUNCTION_ID_EMOTIONAL_CULTIVATION("情绪养成", R.drawable.home_ic_emotion),
    FUNCTION_ID_CHARACTER_SHAPING("品格塑造", R.drawable.home_ic_character),
    FUNCTION_ID_EMOTIONAL_INTELLIGENCE_ADVANCED("情商进阶", R.drawable.home_ic_eq),
    FUNCTION_ID_PARENT_CHILD_COMMUNICATION("亲子沟通", R.drawable.home_ic_communicate),
    FUNCTION_ID_GOOD_NIGHT_STORY("晚安故事", R.drawable.home_ic_story),
    FUNCTION_ID_PARENTS_WHISPER("父母悄悄话", R.drawable.home_ic_whisper),
    FUNCTION_ID_EXPERTS_QUESTION_ANSWER("专家问答", R.drawable.home_ic_qa),
    FUNCTION_ID_MORE("更多", R.drawable.home_ic_more);


    /**
     * These fields are public and not final, so a reassignment changes that constant for every
     * caller.
     */
    public String label;//标签
    public int iconRes;//icon

    FunctionId(String label, int iconRes) {
      this.label = label;
      this.iconRes = iconRes;
    }
  }

  /**
   * 用于存储preference本地数据的xml文件
   */
  String prefsFileName = "mkb.xml";

  /**
   * 用于存储preference数据中的字段
   */
  String userIdKey = "SP_KEY_USER_ID";
  /**
   * Keys are plain strings, so two keys with the same text would share one preference entry; every
   * value here is distinct.
   */
  String userPhoneKey = "SP_KEY_USER_PHONE";
  String userNicknameKey = "SP_KEY_USER_NICKNAME";
  String headPortraitsKey = "SP_KEY_HEAD_PORTRAITS";
  String couponNumKey = "SP_KEY_COUPON_NUM";
  String lastUserIdKey = "SP_KEY_THE_LAST_USER_ID";
  String pointNumKey = "SP_KEY_POINT_NUM";
  String currentPayGoodsIdKey = "SP_CURRENT_PAY_GOODS_ID";
  String ageLevelKey = "SP_KEY_AGE_LEVEL";
  String needComplementInfoKey = "SP_KEY_NEED_COMPLEMENT_INFO";
  String sexKey = "SP_KEY_SEX";
  String userTokenKey = "SP_KEY_USER_TOKEN";
  String isShowUserGuideKey = "SP_KEY_IS_SHOW_USER_GUIDE";

  int unitValue = 1;

  /**
   * These paths start with a slash and carry no host, so a base URL must be prefixed before they
   * are loaded.
   */
  String indexUrl = "/myhtml/shopMall/index.html";//首页
  String orderListUrl = "/myhtml/shopMall/html/myOrderList.html";//订单
  String pointsUrl = "/myhtml/shopMall/html/myPoints.html";//积分
  String couponUrl = "/myhtml/shopMall/html/myCoupon.html";//优惠券
  String kefuUrl = "/myhtml/shopMall/html/kefu.html";//客服
  String addressUrl = "/myhtml/shopMall/html/address.html";//地址
  String chosenUrl = "/myhtml/shopMall/html/mytChosen.html";
}
