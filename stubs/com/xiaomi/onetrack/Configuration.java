// Stand-in for Xiaomi OneTrack analytics (com.xiaomi.onetrack), which no registry serves.
package com.xiaomi.onetrack;

public class Configuration {
    final String appId;
    final String channel;
    final OneTrack.Mode mode;

    private Configuration(Builder b) {
        appId = b.appId;
        channel = b.channel;
        mode = b.mode;
    }

    public String getAppId() {
        return appId;
    }

    public String getChannel() {
        return channel;
    }

    public static class Builder {
        String appId;
        String channel;
        OneTrack.Mode mode = OneTrack.Mode.APP;
        boolean autoTrackActivityAction;
        boolean useCustomPrivacyPolicy;
        boolean exceptionCatcherEnable;

        public Builder setAppId(String appId) {
            this.appId = appId;
            return this;
        }

        public Builder setAutoTrackActivityAction(boolean value) {
            this.autoTrackActivityAction = value;
            return this;
        }

        public Builder setChannel(String channel) {
            this.channel = channel;
            return this;
        }

        public Builder setMode(OneTrack.Mode mode) {
            this.mode = mode;
            return this;
        }

        public Builder setUseCustomPrivacyPolicy(boolean value) {
            this.useCustomPrivacyPolicy = value;
            return this;
        }

        public Builder setExceptionCatcherEnable(boolean value) {
            this.exceptionCatcherEnable = value;
            return this;
        }

        public Configuration build() {
            return new Configuration(this);
        }
    }
}
