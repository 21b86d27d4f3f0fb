/*
 * Value holder that pairs a list of MonitorTagData entries with a ua string and a domain label.
 * The two-argument constructor sets domain to "sdkpay", and the three-argument one takes the
 * domain as given.
 */
package com.xiaomi.gamecenter.appjoint.log;

import com.xiaomi.gamecenter.sdk.robust.ChangeQuickRedirect;

import java.util.List;

public class MonitorData {
    public static ChangeQuickRedirect changeQuickRedirect;
    private List<MonitorTagData> tags;
    private String ua;
    private String domain;

    public MonitorData(List<MonitorTagData> tags, String ua) {
        // Keeps the caller's list reference, so later changes to that list show through getTags.
        this.tags = tags;
        this.ua = ua;
        this.domain = "sdkpay";
    }

    public MonitorData(List<MonitorTagData> tags, String ua, String domain) {
        this.tags = tags;
        this.ua = ua;
        this.domain = domain;
    }

    public String getDomain() {
        return domain;
    }

    public List<MonitorTagData> getTags() {
        return tags;
    }

    public String getUa() {
        return ua;
    }

    public void setDomain(String domain) {
        this.domain = domain;
    }

    public void setTags(List<MonitorTagData> tags) {
        this.tags = tags;
    }

    public void setUa(String ua) {
        this.ua = ua;
    }
}
