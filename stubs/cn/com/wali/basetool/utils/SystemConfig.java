// Stand-in for the Xiaomi game-center base tools (cn.com.wali.basetool), which no registry serves.
package cn.com.wali.basetool.utils;

public class SystemConfig {
    private static String carrier = "";

    public static void setCarrier(String value) {
        carrier = value == null ? "" : value;
    }

    public static String getCarrier() {
        return carrier;
    }
}
