/*
 * Captures display metrics, status bar height, a product version system property and this app's
 * package version once, in initInfo, into static fields that the getters only return. initInfo
 * must run first; before that the getters give 0, 0.0 or null, and the nested PackageUtil gives -1
 * and "0". initInfo calls getScreenSizeOfDevice, which reads the stored context, and ends by
 * calling PackageUtil.initPackageInfo.
 */
package com.vivo.utils;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Point;
import android.util.DisplayMetrics;
import android.view.WindowManager;

public class DeviceInfo
{
    private static final String TAG = "BBKCloud.DeviceInfo";
    private static final int INVALID_VERCODE = -1;
    private static final String INVALID_VERNAME = "0";
    private static Context mContext = null;
    private static float mScreenDensity = 0.0f;
    private static int mScreenWidth = 0;
    private static int mScreenHeight = 0;
    private static int mStatusBarHeight = 0;
    private static double mScreenInch = 0.0;
    private static String sSoftwareVersion = null;
    private static String sDeviceModel = null;
    private static String sDeviceSoftwareVersion = null;

    /**
     * 初始化设备信息
     */
    public static void initInfo(Context ctx)
    {
        DeviceInfo.mContext = ctx;
        Resources resource = ctx.getResources();
        try
        {
            DisplayMetrics dm;
            dm = resource.getDisplayMetrics();
            mScreenWidth = dm.widthPixels;
            mScreenHeight = dm.heightPixels;
            mScreenDensity = dm.density;
            // Must come after the context is stored above, since getScreenSizeOfDevice reads
            // mContext; any exception in this block replaces all four values, including those just
            // read, with the fallbacks below.
            mScreenInch = DeviceInfo.getScreenSizeOfDevice();
        }
        catch (Exception e)
        {
            VLog.e(TAG, "get Resource is null or getDisplaymetrics is null");
            mScreenWidth = 720;
            mScreenHeight = 1080;
            mScreenDensity = 2.0f;
            mScreenInch = 5.0;
        }
        // Reset so a failed lookup leaves 0, not a value from an earlier call; the resource id is
        // read reflectively by name.
        mStatusBarHeight = 0;
        try
        {
            int statusBarId = (Integer) ReflectionHelper.getStaticProperty("com.android.internal.R$dimen", "status_bar_height");
            mStatusBarHeight = resource.getDimensionPixelSize(statusBarId);

        }
        catch (Exception e)
        {
            VLog.e(TAG, "Status Bar Height: get failed");
        }

        // A missing property gives null and leaves the three version fields as they were, but a
        // failed reflective read gives an empty string, which passes this check.
        String ver = SystemPropertiesReflectHelper.getValue("ro.vivo.product.version", null);
        if (ver != null)
        {
            sSoftwareVersion = ver;
            try
            {
                // the first part is the model, the third the software version
                String[] splitStrs = ver.split("_");
                // For "A_B_C" the model is "A" and the software version "C"; with fewer than three
                // parts the index throws after the model is already set.
                sDeviceModel = splitStrs[0];
                sDeviceSoftwareVersion = splitStrs[2];
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
        }
        PackageUtil.initPackageInfo(ctx);
    }

    public static String getSoftwareVersion()
    {
        return sSoftwareVersion;
    }

    public static String getDeviceModel()
    {
        return sDeviceModel;
    }

    public static String getDeviceSoftwareVersion()
    {
        return sDeviceSoftwareVersion;
    }

    /**
     * 通过距离计算屏幕尺寸
     */
    private static double getScreenSizeOfDevice()
    {
        // Uses the full physical size from getRealSize, not the widthPixels/heightPixels kept by
        // initInfo; if getRealSize throws, the point stays (0,0) and the result is 0.
        Point point = new Point();
        Context context = DeviceInfo.mContext;
        WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        try
        {
            windowManager.getDefaultDisplay().getRealSize(point);
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }

        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        // Pixels over dots per inch give each side in inches, and the diagonal follows by
        // Pythagoras: 1080x2340 at 400 dpi on both axes gives sqrt(2.7² + 5.85²) ≈ 6.44.
        double x = Math.pow(point.x / dm.xdpi, 2);
        double y = Math.pow(point.y / dm.ydpi, 2);
        double screenInches = Math.sqrt(x + y);
        return screenInches;
    }

    public static int getDeviceWidth()
    {
        return mScreenWidth;
    }

    public static double getDeviceScreenInch()
    {
        return mScreenInch;
    }

    public static int getDeviceHeight()
    {
        return mScreenHeight;
    }

    public static int getDeviceStatusBarHeight()
    {
        return mStatusBarHeight;
    }

    public static float getDeviceDensity()
    {
        return mScreenDensity;
    }

    public static class PackageUtil
    {
        /**
         * Stays -1, and the name "0", until initPackageInfo reads this app's package info; a null
         * versionName is stored as null.
         */
        private static int mVerCode = DeviceInfo.INVALID_VERCODE;    // 保存程序获取的版本号
        private static String mVerName = DeviceInfo.INVALID_VERNAME; // 保存程序获取的版本名

        protected static void initPackageInfo(Context ctx)
        {
            PackageManager pm = ctx.getPackageManager();
            if (pm != null)
            {
                PackageInfo pi;
                try
                {
                    pi = pm.getPackageInfo(ctx.getPackageName(), 0);
                    if (pi != null)
                    {
                        PackageUtil.mVerCode = pi.versionCode;
                        PackageUtil.mVerName = pi.versionName;
                    }
                }
                catch (PackageManager.NameNotFoundException e)
                {
                    e.printStackTrace();
                }
            }
        }

        public static int getVerCode()
        {
            return PackageUtil.mVerCode;
        }

        public static String getVerName()
        {
            return PackageUtil.mVerName;
        }
    }
}
