/*
 * Holds the signed-in user's profile as a process-wide singleton and, through init, persists or
 * restores it and then starts the requests that depend on who is signed in. init either writes a
 * supplied profile into user preferences or rebuilds one from them: on iOS it uses reflective
 * setter calls, elsewhere a JSON round trip. It then stores the result in the shared instance that
 * get() returns. When the stored uid and token are both non-empty, it fires background requests
 * whose callbacks write results into user or settings preferences or hand them to the app manager.
 * dispose swaps in an empty profile rather than null.
 */
package com.elrotro.mgarden.utils.netutils;

import com.alibaba.fastjson.JSON;
import com.badlogic.gdx.Application;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Preferences;
import com.elrotro.mgarden.data.HomeCouponTimeResponse;
import com.elrotro.mgarden.data.ParentPwdResponse;
import com.elrotro.mgarden.data.SingEngineResponse;
import com.elrotro.mgarden.utils.ad.AdManager;
import com.elrotro.mgarden.utils.ad.LevelManager;
import com.elrotro.mgarden.utils.ad.MenuManager;
import com.elrotro.mgarden.utils.ad.ChannelConfig;
import com.elrotro.mgarden.utils.ad.PopupManager;
import com.elrotro.mgarden.utils.ad.PreferenceStore;
import com.elrotro.mgarden.utils.ad.PropResourceManager;
import com.elrotro.mgarden.utils.platform.BaseLearningControl;
import com.elrotro.mgarden.utils.platform.Platform;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.HashMap;
import java.util.Map;

public class UserInfo {

	/**
	 * Assigned only by init, and only when the incoming profile's phone starts with "8"; nothing
	 * shown clears it afterwards.
	 */
	public static String VISITOR_UID = "";
	private static UserInfo instance;
	private int id;
	private String uid;
	private String openId;
	private boolean isLogin = false;
	private boolean hasPassword = false;
	private int sex;
	private int category;
	private int isOnline;
	private int isIos;
	private int status;
	private int kernel;
	private String token;
	private String name;
	private String alias;
	private String realName;
	private String password;
	private String idCard;
	private String channelId;
	private String headThumb;
	private String phone;
	private String obj1;
	private String obj2;
	private String obj3;
	private String obj4;
	private String obj5;
	private String obj6;
	private String obj7;
	private String verificationCode;
	private long birthday;
	private long createTime;
	private long updateTime;

	public String getOpenId() {
		return openId;
	}

	public void setOpenId(String openId) {
		this.openId = openId;
	}

	public boolean isLogin() {
		return isLogin;
	}

	public void setLogin(boolean login) {
		isLogin = login;
	}

	public boolean isHasPassword() {
		return hasPassword;
	}

	public void setHasPassword(boolean hasPassword) {
		this.hasPassword = hasPassword;
	}

	/**
	 * A null argument means "restore the last saved profile"; a non-null one replaces what is
	 * saved. The order matters: instance must be assigned before the later UserInfo.get() calls,
	 * which read it.
	 */
	public static final void init(UserInfo info) {
		// getPhone turns a null phone into an empty string, so this prefix test cannot throw on a
		// missing phone.
		if (info != null && info.getPhone().startsWith("8")) {
			VISITOR_UID = info.uid;
		}
		Preferences preferences = PreferenceStore.getUserPreferences();
		if (info == null) {
			if (Gdx.app.getType() == Application.ApplicationType.iOS) {
				info = getUserInfoFromPref(preferences);
			} else {
				// Non-iOS restore converts the whole preference map to JSON and back into a
				// UserInfo, so preference keys must match the field names.
				info = JSON.parseObject(JSON.toJSONString(preferences.get()), UserInfo.class);
			}
		} else {
			// The profile goes through JSON into a map so that each field becomes its own
			// preference entry, the same shape the restore paths read back.
			preferences.put(JSON.parseObject(JSON.toJSONString(info)));
			preferences.flush();
		}

		instance = info;

		// Only a profile with a token also records uid and token under fixed keys and sets the
		// settings flag isAlreadyLogin; either way the profile is synced to the app manager.
		if (instance.token != null && instance.token.length() > 0) {
			preferences.putString("uid", instance.getUid());
			preferences.putString("token", instance.getToken());
			preferences.flush();
			Platform.get().getAppManager().syncIOSUserInfo(instance);
			PreferenceStore.getSettingsPreferences().putBoolean("isAlreadyLogin", true).flush();

			AppAction.getShowSubject();       // 新课表首课显示
		} else {
			Platform.get().getAppManager().syncIOSUserInfo(instance);
		}

		// Popups, ads and channel classes only need a uid, so they load even for a profile without
		// a token.
		if (instance.getUid() != null && instance.getUid().length() != 0) {
			PopupManager.getInstance().loadPopups("4");
			AdManager.getInstance().loadScreenAds();
			AdManager.getInstance().requestPopupAd();
			AdManager.getInstance().requestFissionPopup();
			ChannelConfig.fetchLzOpenClass();
			ChannelConfig.fetchNeOpenClass();
		}

		// Everything below needs both uid and token; a restored profile with either one empty
		// stops here.
		if (UserInfo.get() == null || UserInfo.get().getUid() == null || UserInfo.get().getUid().length() == 0
				|| UserInfo.get().getToken() == null || UserInfo.get().getToken().length() == 0) {
			return;
		}

		// Profiles whose phone starts with "8" are skipped for the beginner reward request.
		if(!UserInfo.get().getPhone().startsWith("8")) {
			// 新手奖励
			AdManager.getInstance().requestBeginnerReward(UserInfo.get().getUid(), UserInfo.get().getToken());
		}

		MenuManager.getInstance().refreshMenus(UserInfo.get().getUid());
		LevelManager.getInstance();
		getParentPasswordStatus(UserInfo.get().getUid(), UserInfo.get().getToken());
		getCouponTime();
		getSingEngineToken();
		PropResourceManager.getInstance().requestPropUpdate();

		// Captured as final so the async callback writes under the same uid even if the instance
		// changes before the response arrives.
		final String uid = UserInfo.get().getUid();
		// The growth-room check runs once per uid: for uid "42" the settings key is
		// "GrowthStatus#42". It is stored only on a successful Boolean answer, so a failed or
		// malformed reply leaves the key absent and the next init asks again.
		if (!PreferenceStore.getSettingsPreferences().contains(String.format("GrowthStatus#%s", uid))) {
			Map<String, String> params = new HashMap<String, String>();
			params.put("uid", uid);

			// The debug flag picks the test host, otherwise the production host; the same switch
			// appears in the other request helpers.
			String url = String.format("%s/common/anon/checkGrowthRoom", Platform.get().getAppManager().isDebug() ? "http://test.app.example:7777" : "https://cloud.app.example:7776");

			NetAction.doPost(url, params, new NetAction.Callback<GrowthRoomStatusResponse>() {
				@Override
				public void success(GrowthRoomStatusResponse response) {
					// Requires result 1 and a growthStatus entry; a missing or non-Boolean value
					// is ignored.
					if (1 == response.result && response.info != null && response.info.containsKey("growthStatus")) {
						Object value = response.info.get("growthStatus");
						if (value != null && value instanceof Boolean) {
							PreferenceStore.getSettingsPreferences().putBoolean(String.format("GrowthStatus#%s", uid), (Boolean) value).flush();
						}
					}
				}
			});
		}
	}

	/**
	 * Reads uid and token from the shared instance, so it must run after init has assigned it. A
	 * response with info stores its time under CouponTime in user preferences.
	 */
	private static void getCouponTime() {
		Map<String, String> params = new HashMap<String, String>();
		params.put("uid", instance.getUid());
		params.put("token", instance.getToken());

		String accessUrl = Platform.get().getAppManager().isDebug() ? "http://10.0.1.73:7777/store/coupon/getFirstCouponTime" : "https://cloud.app.example:7776/store/coupon/getFirstCouponTime";

		NetAction.doGetBackground(accessUrl, params, new NetAction.Callback<HomeCouponTimeResponse>() {
			@Override
			public void success(HomeCouponTimeResponse response) {
				if(response.getInfo() != null) {
					PreferenceStore.getUserPreferences().putLong("CouponTime", response.getInfo().getTime()).flush();
				}
			}
		});
	}

	/**
	 * Asks for an engine token of type "en" and forwards it to the app manager only when the
	 * returned string is non-null and non-empty.
	 */
	private static void getSingEngineToken() {
		Map<String, String> params = new HashMap<String, String>();
		params.put("uid", instance.getUid());
		params.put("token", instance.getToken());
		params.put("type", "en");

		String accessUrl = Platform.get().getAppManager().isDebug() ? "http://10.0.1.73:7777/book/getXSToken" : "https://cloud.app.example:7776/book/getXSToken";

		NetAction.doGetBackground(accessUrl, params, new NetAction.Callback<SingEngineResponse>() {
			@Override
			public void success(SingEngineResponse response) {
				if(response.getInfo() != null && !response.getInfo().isEmpty()) {
					Platform.get().getAppManager().syncSingEngineToken(response.getInfo());
				}
			}
		});
	}

	/**
	 * Posts to a relative path rather than a full URL; the response status is stored under
	 * PARENT_PASSWORD_STATUS in settings preferences.
	 */
	static void getParentPasswordStatus(String uid, String token) {
		Map<String, String> params = new HashMap<String, String>();
		params.put("uid", uid);
		params.put("token", token);

		NetAction.doPostBackground("myt_file/gameAction_openParentPsw.do", params,
				new NetAction.Callback<ParentPwdResponse>() {
					@Override
					public void success(ParentPwdResponse response) {
						Preferences prefs = PreferenceStore.getSettingsPreferences();
						prefs.putInteger("PARENT_PASSWORD_STATUS", response.getStatus());
						prefs.flush();

					}
				});
	}

	/**
	 * Rebuilds a profile field by field: each instance field's preference entry, read under the
	 * field's own name, is passed to its matching setter. Boolean fields named "is..." drop that
	 * prefix, so isLogin maps to setLogin. The int isOnline keeps it and maps to setIsOnline, and
	 * hasPassword becomes setHasPassword.
	 */
	private static UserInfo getUserInfoFromPref(Preferences preferences) {
		UserInfo userInfo = new UserInfo();
		try {
			for (Field field : UserInfo.class.getDeclaredFields()) {
				// Static fields such as instance and VISITOR_UID are not profile data and have no
				// setters.
				if (Modifier.isStatic(field.getModifiers())) {
					continue;
				}
				String name = field.getName();
				if (field.getType() == boolean.class && name.startsWith("is")) {
					name = name.substring(2);
				}
				name = name.substring(0, 1).toUpperCase() + name.substring(1);
				// Every non-static field needs a setter whose parameter type matches the field. A
				// missing one throws, which ends the loop and leaves later fields at their
				// defaults.
				Method setMethod = UserInfo.class.getDeclaredMethod("set" + name, field.getType());
				setMethod.setAccessible(true);
				if (field.getType() == String.class) {
					// Going through setters rather than fields also runs their side effects;
					// setToken, for example, updates the learning control's login state.
					setMethod.invoke(userInfo, preferences.getString(field.getName()));
				} else if (field.getType() == int.class) {
					setMethod.invoke(userInfo, preferences.getInteger(field.getName()));
				} else if (field.getType() == long.class) {
					setMethod.invoke(userInfo, preferences.getLong(field.getName()));
				} else if (field.getType() == boolean.class) {
					setMethod.invoke(userInfo, preferences.getBoolean(field.getName()));
				} else if (field.getType() == float.class) {
					setMethod.invoke(userInfo, preferences.getFloat(field.getName()));
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		return userInfo;
	}

	/**
	 * Leaves a blank profile rather than null, so get() stays non-null and getUid and getToken
	 * return empty strings.
	 */
	public static final void dispose() {
		instance = new UserInfo();
	}

	public static UserInfo get() {
		return instance;
	}

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	/**
	 * Never returns null; a missing uid reads as "".
	 */
	public String getUid() {
		return uid == null ? "" : uid;
	}

	public void setUid(String uid) {
		this.uid = uid;
	}

	public int getSex() {
		return sex;
	}

	public void setSex(int sex) {
		this.sex = sex;
	}

	public int getCategory() {
		return category;
	}

	public void setCategory(int category) {
		this.category = category;
	}

	public int getIsOnline() {
		return isOnline;
	}

	public void setIsOnline(int isOnline) {
		this.isOnline = isOnline;
	}

	public int getIsIos() {
		return isIos;
	}

	public void setIsIos(int isIos) {
		this.isIos = isIos;
	}

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public int getKernel() {
		return kernel;
	}

	public void setKernel(int kernel) {
		this.kernel = kernel;
	}

	/**
	 * Never returns null; a missing token reads as "".
	 */
	public String getToken() {
		return token == null ? "" : token;
	}

	public void setToken(String token) {
		// A null token pauses the learning control and marks it logged out, while any non-null
		// token, even an empty one, marks it logged in.
		this.token = token;
		if (this.token == null) {
			BaseLearningControl.getInstance(Gdx.app).pause();
			BaseLearningControl.getInstance(Gdx.app).setLogin(false);
		} else {
			BaseLearningControl.getInstance(Gdx.app).setLogin(true);
		}
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	/**
	 * Falls back to a fixed default display name when no alias is set.
	 */
	public String getAlias() {
		return alias == null ? "小星宝宝" : alias;
	}

	public void setAlias(String alias) {
		this.alias = alias;
	}

	public String getRealName() {
		return realName;
	}

	public void setRealName(String realName) {
		this.realName = realName;
	}

	public String getPassword() {
		return password;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	public String getIdCard() {
		return idCard;
	}

	public void setIdCard(String idCard) {
		this.idCard = idCard;
	}

	public String getChannelId() {
		return channelId;
	}

	public void setChannelId(String channelId) {
		this.channelId = channelId;
	}

	public String getHeadThumb() {
		return headThumb;
	}

	public void setHeadThumb(String headThumb) {
		this.headThumb = headThumb;
	}

	/**
	 * Returning "" for null lets init call startsWith on the phone without a null check.
	 */
	public String getPhone() {
		return phone == null ? "" : phone;
	}

	public void setPhone(String phone) {
		this.phone = phone;
	}

	public String getObj1() {
		return obj1;
	}

	public void setObj1(String obj1) {
		this.obj1 = obj1;
	}

	public String getObj2() {
		return obj2;
	}

	public void setObj2(String obj2) {
		this.obj2 = obj2;
	}

	public String getObj3() {
		return obj3;
	}

	public void setObj3(String obj3) {
		this.obj3 = obj3;
	}

	public String getObj4() {
		return obj4;
	}

	public void setObj4(String obj4) {
		this.obj4 = obj4;
	}

	public String getObj5() {
		return obj5;
	}

	public void setObj5(String obj5) {
		this.obj5 = obj5;
	}

	public String getObj6() {
		return obj6;
	}

	public void setObj6(String obj6) {
		this.obj6 = obj6;
	}

	public String getObj7() {
		return obj7;
	}

	public void setObj7(String obj7) {
		this.obj7 = obj7;
	}

	public String getVerificationCode() {
		return verificationCode;
	}

	public void setVerificationCode(String verificationCode) {
		this.verificationCode = verificationCode;
	}

	public long getBirthday() {
		return birthday;
	}

	public void setBirthday(long birthday) {
		this.birthday = birthday;
	}

	public long getCreateTime() {
		return createTime;
	}

	public void setCreateTime(long createTime) {
		this.createTime = createTime;
	}

	public long getUpdateTime() {
		return updateTime;
	}

	public void setUpdateTime(long updateTime) {
		this.updateTime = updateTime;
	}
}
