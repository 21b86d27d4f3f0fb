/*
 * Holds process-wide configuration in static fields that init fills once from the Application: the
 * package name, the version code, the test-server flag and a set of web page URLs. init also
 * starts SecurePrefs setup on a background pool and registers deep-link paths in the shared URI
 * matcher, under an authority derived from the package name. Other classes read
 * AppConfig.application directly, ToastUtils and the view models among them, so init has to run
 * before any of them is used.
 */
package com.elrotro.appstore.mhr;

import android.app.Application;
import android.content.Context;
import android.os.AsyncTask;

import com.elrotro.appstore.mhr.util.AppConstants;
import com.elrotro.appstore.mhr.util.SecurePrefs;

public class AppConfig {
    public static String packageName;
    public static Application application;
    public static int versionCode;
    /**
     * Chooses non-production hosts for the page URLs when true; only init sets it.
     */
    public static boolean isTestServer;

    /**
     * These URL fields stay null until init has run.
     */
    public static String userAgreementUrl;
    public static String childProtectionUrl;
    public static String thirdPartyUrl;
    public static String privacyUrl;
    public static String howToLearnUrl;
    public static String courseSolutionsUrl;

    public static String addHeadMaster2Url;
    public static String addHeadMaster3Url;
    public static String addHeadMasterTabUrl;
    public static String lessonIntroduceUrl;

    /**
     * Each URL is a base host chosen by isTestServer plus a fixed path. The base is chosen again
     * before every format, so each page's host can be changed on its own without touching the
     * others.
     */
    public static void init(Application app, int versionCode, boolean isTestServer) {
        AppConfig.application = app;
        AppConfig.versionCode = versionCode;
        AppConfig.isTestServer = isTestServer;

        // This reads the static field that was just assigned, so app must not be null.
        packageName = application.getPackageName();

        String baseUrl = isTestServer ? "http://test.courses.example:83" : "https://www.courses.example";
        userAgreementUrl = String.format("%s/myhtml/change_app/CourseCenter/html/userAgreement_qiumai.html", baseUrl);

        baseUrl = isTestServer ? "http://dev.courses.example:83" : "https://www.courses.example";
        childProtectionUrl = String.format("%s/myhtml/change_app/CourseCenter/html/userChildProtection_qiumai.html", baseUrl);

        baseUrl = isTestServer ? "http://test.courses.example:83" : "https://www.courses.example";
        thirdPartyUrl = String.format("%s/myhtml/change_app/CourseCenter/html/userThirdParty_qiumai.html", baseUrl);

        baseUrl = isTestServer ? "http://test.courses.example:83" : "https://www.courses.example";
        privacyUrl = String.format("%s/myhtml/change_app/CourseCenter/html/userPrivacy_qiumai.html", baseUrl);

        baseUrl = isTestServer ? "http://test.courses.example:83" : "https://www.courses.example";
        howToLearnUrl = String.format("%s/myhtml/readingClass/app/howToLearn.html", baseUrl);

        baseUrl = isTestServer ? "http://test.courses.example:83" : "https://www.courses.example";
        courseSolutionsUrl = String.format("%s/myhtml/readingClass/app/courseSolutions.html", baseUrl);

        baseUrl = isTestServer ? "http://test.courses.example:83" : "https://www.courses.example";
        addHeadMaster2Url = String.format("%s/myhtml/change_app/CourseCenter/html/addHeadMaster_2.html", baseUrl);

        baseUrl = isTestServer ? "http://test.courses.example:83" : "https://www.courses.example";
        addHeadMaster3Url = String.format("%s/myhtml/change_app/CourseCenter/html/addHeadMaster_3.html", baseUrl);

        baseUrl = isTestServer ? "http://test.courses.example:83" : "https://www.courses.example";
        addHeadMasterTabUrl = String.format("%s/myhtml/change_app/CourseCenter/html/addHeadMaster_tab.html", baseUrl);

        baseUrl = isTestServer ? "http://test.courses.example:83" : "https://www.courses.example";
        lessonIntroduceUrl = String.format("%s/myhtml/readingClass/app/lessonIntroduce.html", baseUrl);

        // SecurePrefs is set up off the calling thread, so init can return before that setup has
        // finished; code that reads SecurePrefs right after startup may run ahead of it.
        AsyncTask.THREAD_POOL_EXECUTOR.execute(AppConfig::initPrefs);

        registerRoutes(application);
    }

    private static void initPrefs() {
        SecurePrefs.init(application);
    }

    /**
     * Routes live under "<package>.mhr"; for example, package a.b gives the authority a.b.mhr.
     */
    private static void registerRoutes(Context context) {
        String authority = String.format("%s.mhr", context.getPackageName());

        AppConstants.URI_MATCHER.addURI(authority, "/main/tab/course", 272);
        AppConstants.URI_MATCHER.addURI(authority, "/main/tab/home", 280);
        // '#' matches only a numeric segment and '*' matches any segment, so both
        // /main/tab/course/12/34 and /main/tab/course/ab/cd resolve to 275. The bare
        // /main/tab/course path keeps its own code, 272.
        AppConstants.URI_MATCHER.addURI(authority, "/main/tab/course/#/#", 275);
        AppConstants.URI_MATCHER.addURI(authority, "/main/tab/course/*/*", 275);
        AppConstants.URI_MATCHER.addURI(authority, "/main/tab/expand", 274);
        AppConstants.URI_MATCHER.addURI(authority, "/main/tab/us", 273);
        AppConstants.URI_MATCHER.addURI(authority, "/main/tab/addteacher", 276);
    }
}
