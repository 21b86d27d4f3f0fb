/*
 * Holds one report's values as a value object filled through its nested Builder. A caller chains
 * setters, and build copies every builder value into a new ReportInfo through the constructor.
 * Getters read back a subset of those values. The builder stays usable after build, so calling
 * build again produces another object from the same settings.
 */
package com.xiaomi.gamecenter.appjoint.report;

import com.wali.gamecenter.report.ReportType;
import com.wali.gamecenter.report.model.EXT;
import com.wali.gamecenter.report.model.PayInfo;
import com.xiaomi.gamecenter.sdk.robust.ChangeQuickRedirect;
import com.xiaomi.gamecenter.sdk.robust.PatchProxy;
import com.xiaomi.gamecenter.sdk.robust.PatchProxyResult;

import java.util.Map;

/**
 * No setters are declared, so each stored reference is fixed once the constructor runs.
 */
public class ReportInfo {
    private String pageName;
    private String pageId;
    private String loginType;
    private String payType;
    private String errCode;
    private String strategyId;
    private String trackId;
    private String uuid;
    /**
     * Returns the value given to Builder.setFromPage, which is stored in uuid.
     */
    public final String getFromPage() {
        return uuid;
    }
    public final String getSdkSource() {
        return sdkSource;
    }
    private String sdkSource;
    private String contentId;
    private String orderId;
    /**
     * cpOrderId and orderId are separate values, set through setCpOrderId and setOrderId
     * respectively.
     */
    public final String getCpOrderId() {
        return cpOrderId;
    }
    public final String getOrderId() {
        return orderId;
    }
    public final String getProductId() {
        return productId;
    }
    public final String getProductName() {
        return productName;
    }
    public final PayInfo getPayInfo() {
        return payInfo;
    }
    public final String getNotifyUrl() {
        return notifyUrl;
    }
    public final String getPageName() {
        return pageName;
    }
    public final String getPageId() {
        return pageId;
    }
    public final String getLoginType() {
        return loginType;
    }
    public final String getPayType() {
        return payType;
    }
    public final String getErrCode() {
        return errCode;
    }
    public final String getStrategyId() {
        return strategyId;
    }
    public final String getTrackId() {
        return trackId;
    }
    /**
     * Null unless the builder set a report type.
     */
    public final ReportType getReportType() {
        return reportType;
    }
    private String payChannel;
    private String payAmount;
    private String itemIndex;
    private String pageTab;
    private String eventId;
    private String eventName;
    private String userId;
    private String sessionId;
    private String sdkVersion;
    private String clientVersion;
    private ReportType reportType;
    private EXT extra;
    private String channel;
    private String unionId;
    private String origin;
    private Map<String, Long> timings;
    private String deviceModel;
    private String appVersion;
    private String network;
    private String region;
    private String os;
    private String productId;
    private String productName;
    private String gameId;
    private String gameName;
    private String serverId;
    private String roleId;
    private String roleName;
    private String level;
    private PayInfo payInfo;
    private String cpOrderId;
    private String notifyUrl;
    /**
     * Redirect hook for this class; Builder.build checks the Builder's own static hook instead.
     */
    public static ChangeQuickRedirect changeQuickRedirect;

    /**
     * Package-level entry point used by Builder.build. The byte argument is ignored and only
     * selects this overload.
     */
    ReportInfo(Builder builder, byte b) {
        this(builder);
    }

    /**
     * Copies each builder value by reference. Later setter calls on the builder replace the
     * builder's references and leave this object unchanged, but objects such as payInfo are shared
     * rather than copied.
     */
    private ReportInfo(Builder builder) {
        this.pageName = builder.pageName;
        this.pageId = builder.pageId;
        this.eventName = builder.eventName;
        this.eventId = builder.eventId;
        this.loginType = builder.loginType;
        this.payType = builder.payType;
        this.errCode = builder.errCode;
        this.itemIndex = builder.itemIndex;
        this.strategyId = builder.strategyId;
        this.userId = builder.userId;
        this.sessionId = builder.sessionId;
        this.trackId = builder.trackId;
        this.sdkVersion = builder.sdkVersion;
        this.clientVersion = builder.clientVersion;
        this.reportType = builder.reportType;
        this.pageTab = builder.pageTab;
        this.uuid = builder.uuid;
        this.extra = builder.extra;
        this.channel = builder.channel;
        this.sdkSource = builder.sdkSource;
        this.unionId = builder.unionId;
        this.origin = builder.origin;
        this.timings = builder.timings;
        this.deviceModel = builder.deviceModel;
        this.appVersion = builder.appVersion;
        this.network = builder.network;
        this.region = builder.region;
        this.os = builder.os;
        this.contentId = builder.contentId;
        this.orderId = builder.orderId;
        this.payChannel = builder.payChannel;
        this.payAmount = builder.payAmount;
        this.productId = builder.productId;
        this.productName = builder.productName;
        this.gameId = builder.gameId;
        this.gameName = builder.gameName;
        this.serverId = builder.serverId;
        this.roleId = builder.roleId;
        this.roleName = builder.roleName;
        this.level = builder.level;
        this.payInfo = builder.payInfo;
        this.cpOrderId = builder.cpOrderId;
        this.notifyUrl = builder.notifyUrl;
    }

    /**
     * Mutable collector for ReportInfo values. Every value starts as null and stays null unless a
     * setter assigns it.
     */
    public static final class Builder {
        private String pageName;
        private String pageId;
        private String eventName;
        private String eventId;
        private String loginType;
        private String payType;
        private String errCode;
        private String itemIndex;
        private String strategyId;
        private String userId;
        private String sessionId;
        private String trackId;
        private String sdkVersion;
        private String clientVersion;
        private ReportType reportType;
        private String pageTab;
        private String uuid;
        private EXT extra;
        private String channel;
        private String sdkSource;
        private String unionId;
        private String origin;
        private Map<String, Long> timings;
        private String deviceModel;
        private String appVersion;
        private String network;
        private String contentId;
        private String orderId;
        private String payChannel;
        private String payAmount;
        private String productId;
        private String productName;
        private String gameId;
        private String gameName;
        private String serverId;
        private String roleId;
        private String roleName;
        private String level;
        private PayInfo payInfo;
        private String cpOrderId;
        private String notifyUrl;
        private String region;
        private String os;

        public Builder() {
        }


        /**
         * Returns this builder so calls can be chained; every setter below follows the same
         * pattern.
         */
        public final Builder setReportType(ReportType reportType) {
            this.reportType = reportType;
            return this;
        }



        /**
         * The PayInfo is stored by reference, and getPayInfo later returns that same instance.
         */
        public final Builder setPayInfo(PayInfo payInfo) {
            this.payInfo = payInfo;
            return this;
        }



        /**
         * Redirect hook checked only by build.
         */
        public static ChangeQuickRedirect changeQuickRedirect;

        /**
         * Writes the same pageName value as setCode, so whichever of the two runs last wins.
         */
        public final Builder setPageName(String pageName) {
            this.pageName = pageName;
            return this;
        }

        /** The report code (kept as the page name, as the other reports do). */
        public final Builder setCode(String code) {
            this.pageName = code;
            return this;
        }

        /** An error text (kept as the error code field). */
        public final Builder setErrorMessage(String message) {
            this.errCode = message;
            return this;
        }

        /** The subscribe tag (kept as the product id, as the other reports do). */
        public final Builder setSubscribeTag(String subscribeTag) {
            this.productId = subscribeTag;
            return this;
        }



        /**
         * Returns a new ReportInfo on each call unless the redirect hook handles the call and
         * supplies its own result.
         */
        public final ReportInfo build() {
            PatchProxyResult proxy = PatchProxy.proxy(new Object[0], this, changeQuickRedirect,
                    false, 944, new Class[0], ReportInfo.class);
            if (proxy.isSupported) {
                return (ReportInfo) proxy.result;
            }
            return new ReportInfo(this, (byte) 0);
        }

        public final Builder setPageId(String pageId) {
            this.pageId = pageId;
            return this;
        }


        public final Builder setLoginType(String loginType) {
            this.loginType = loginType;
            return this;
        }


        public final Builder setPayType(String payType) {
            this.payType = payType;
            return this;
        }


        /**
         * Shares its value with setErrorMessage; the later call overwrites the earlier one.
         */
        public final Builder setErrCode(String errCode) {
            this.errCode = errCode;
            return this;
        }



        public final Builder setStrategyId(String strategyId) {
            this.strategyId = strategyId;
            return this;
        }

        public final Builder setTrackId(String trackId) {
            this.trackId = trackId;
            return this;
        }

        /**
         * The value is kept in the uuid slot and comes back from getFromPage.
         */
        public final Builder setFromPage(String uuid) {
            this.uuid = uuid;
            return this;
        }

        /**
         * Read back through getSdkSource.
         */
        public final Builder setSdkSource(String sdkSource) {
            this.sdkSource = sdkSource;
            return this;
        }

        public final Builder setContentId(String contentId) {
            this.contentId = contentId;
            return this;
        }
        public final Builder setOrderId(String orderId) {
            this.orderId = orderId;
            return this;
        }

        /**
         * Shares productId with setSubscribeTag; the later call wins.
         */
        public final Builder setProductId(String productId) {
            this.productId = productId;
            return this;
        }

        public final Builder setProductName(String productName) {
            this.productName = productName;
            return this;
        }

        public final Builder setCpOrderId(String cpOrderId) {
            this.cpOrderId = cpOrderId;
            return this;
        }

        /**
         * Stored as given; the URL is not checked here.
         */
        public final Builder setNotifyUrl(String notifyUrl) {
            this.notifyUrl = notifyUrl;
            return this;
        }
    }
}
