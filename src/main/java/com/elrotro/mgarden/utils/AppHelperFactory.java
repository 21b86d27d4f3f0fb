/*
 * Picks which BaseStage the app opens with. A particular uid first switches review mode on. In
 * review mode the package name is mapped to a lesson stage; otherwise the home stage is always
 * returned.
 */
package com.elrotro.mgarden.utils;

import com.elrotro.mgarden.utils.netutils.UserInfo;
import com.elrotro.mgarden.utils.ad.AppSettings;
import com.elrotro.mgarden.utils.guide.BaseStage;
import com.elrotro.mgarden.by.if_.lesson.ChineseLessonScreen;
import com.elrotro.mgarden.math.of.MathStage;
import com.elrotro.mgarden.english.EnglishScene;
import com.elrotro.mgarden.pinyin.PinyinScreen;
import com.elrotro.mgarden.dialog.HomeStage;

public class AppHelperFactory {

	public static BaseStage getAppHelper(String packageName) {

		// 指定账号强制开启审核模式
		if (UserInfo.get()!=null &&UserInfo.get().getUid()!=null && UserInfo.get().getUid().equals("100000018")) {
			// The flag is set before the check below, so this uid always takes the review-mode
			// branch, and nothing here turns it back off.
			AppSettings.getInstance().setExamine(true);
		}
		if (AppSettings.getInstance().isExamineMode()) {
			// packageName must not be null here, or equals throws.
			if (packageName.equals("com.elrotro.mgarden")) {
				// 语文
				return new ChineseLessonScreen();
			} else if (packageName.equals("com.elrotro.appstore.ma")) {
				// 数学
				return new MathStage();
			} else if (packageName.equals("com.elrotro.appstore.rz")
					|| packageName.equals("com.elrotro.appstore.sz")) {
				// 识字,认知
				return new ChineseLessonScreen();
			} else if (packageName.equals("com.elrotro.appstore.en")) {
				//英语
				return new EnglishScene();
			} else if (packageName.equals("com.elrotro.appstore.lo")) {
				// This is the levelscene MathStage, a different class from the imported math.of
				// MathStage used above.
				return new com.elrotro.mgarden.levelscene.MathStage();
			} else if (packageName.equals("com.elrotro.pinyin")) {
				//拼音
				return new PinyinScreen();
			} else {
				// Unmatched package names fall back to the Chinese lesson screen.
				return new ChineseLessonScreen();
			}
		} else {
			return new HomeStage();
		}

	}
}
