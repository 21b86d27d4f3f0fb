/*
 * Fixed log record that its nested Builder fills and toJson turns into a JSONObject for upload.
 * Each Builder setter stores one value and returns the builder so calls chain. The package-private
 * constructor copies every builder field once, so changing the builder afterwards leaves built
 * records as they were. toJson writes all seventeen fields under keys named like the fields.
 */
package com.xiaomi.gamecenter.appjoint.log;

import com.xiaomi.gamecenter.sdk.robust.ChangeQuickRedirect;
import com.xiaomi.gamecenter.sdk.robust.PatchProxy;
import com.xiaomi.gamecenter.sdk.robust.PatchProxyResult;

import org.json.JSONException;
import org.json.JSONObject;

public class UploadJsonLogEntity {
    public static ChangeQuickRedirect changeQuickRedirect;
    /**
     * The only public field, so other code can read the event name without serializing.
     */
    public final String event;
    private final String extra;
    private final String fuid;
    private final String game;
    private final String imei;
    private final String level;
    private final String migameDeviceId;
    private final String msg;
    private final String network;
    private final String oaid;
    /**
     * Stored as an int, while tid and timestamp are longs, and each goes into the JSON as a
     * number.
     */
    private final int pid;
    private final String subevent;
    private final long tid;
    private final long timestamp;
    private final String ua;
    private final String uploadIndex;
    private final String version;

    /**
     * Copies values, not the builder, so one builder can make several records with different
     * settings.
     */
    UploadJsonLogEntity(Builder builder) {
        this.migameDeviceId = builder.migameDeviceId;
        this.fuid = builder.fuid;
        this.imei = builder.imei;
        this.oaid = builder.oaid;
        this.pid = builder.pid;
        this.tid = builder.tid;
        this.level = builder.level;
        this.timestamp = builder.timestamp;
        this.version = builder.version;
        this.ua = builder.ua;
        this.network = builder.network;
        this.event = builder.event;
        this.subevent = builder.subevent;
        this.msg = builder.msg;
        this.extra = builder.extra;
        this.game = builder.game;
        this.uploadIndex = builder.uploadIndex;
    }

    public JSONObject toJson() {
        PatchProxyResult proxy = PatchProxy.proxy(new Object[0], this, changeQuickRedirect, false, 735, new Class[0], JSONObject.class);
        if (proxy.isSupported) {
            return (JSONObject) proxy.result;
        }
        // An org.json put with a null value removes the key, so any field never set on the builder
        // is left out of the JSON.
        JSONObject jSONObject = new JSONObject();
        try {
            jSONObject.put("migameDeviceId", this.migameDeviceId);
            jSONObject.put("fuid", this.fuid);
            jSONObject.put("imei", this.imei);
            jSONObject.put("oaid", this.oaid);
            // Numeric fields never set on the builder are always written, with the value 0.
            jSONObject.put("pid", this.pid);
            jSONObject.put("tid", this.tid);
            jSONObject.put("level", this.level);
            jSONObject.put("timestamp", this.timestamp);
            jSONObject.put("version", this.version);
            jSONObject.put("ua", this.ua);
            jSONObject.put("network", this.network);
            jSONObject.put("event", this.event);
            jSONObject.put("subevent", this.subevent);
            jSONObject.put("msg", this.msg);
            jSONObject.put("extra", this.extra);
            jSONObject.put("game", this.game);
            jSONObject.put("uploadIndex", this.uploadIndex);
        } catch (JSONException unused) {
        }
        return jSONObject;
    }

    /**
     * Fields start as null or 0 and are set only through the chained setters, none of which check
     * their input.
     */
    public static class Builder {
        public static ChangeQuickRedirect changeQuickRedirect;
        private String event;
        private String extra;
        private String fuid;
        private String game;
        private String imei;
        private String level;
        private String migameDeviceId;
        private String msg;
        private String network;
        private String oaid;
        private int pid;
        private String subevent;
        private long tid;
        private long timestamp;
        private String ua;
        private String uploadIndex;
        private String version;

        /**
         * Like every setter here, a later call overwrites the earlier value.
         */
        public final Builder setPid(int i) {
            this.pid = i;
            return this;
        }

        public final Builder setTid(long j) {
            this.tid = j;
            return this;
        }

        public final Builder setMigameDeviceId(String migameDeviceId) {
            this.migameDeviceId = migameDeviceId;
            return this;
        }

        /**
         * Any long is accepted and sent unchanged under "timestamp".
         */
        public final Builder setTimestamp(long j) {
            this.timestamp = j;
            return this;
        }

        public final Builder setFuid(String fuid) {
            this.fuid = fuid;
            return this;
        }

        public final Builder setImei(String imei) {
            this.imei = imei;
            return this;
        }

        public final Builder setOaid(String oaid) {
            this.oaid = oaid;
            return this;
        }

        public final Builder setLevel(String level) {
            this.level = level;
            return this;
        }

        public final Builder setVersion(String version) {
            this.version = version;
            return this;
        }

        public final Builder setUa(String ua) {
            this.ua = ua;
            return this;
        }

        public final Builder setNetwork(String network) {
            this.network = network;
            return this;
        }

        public final Builder setEvent(String event) {
            this.event = event;
            return this;
        }

        public final Builder setSubevent(String subevent) {
            this.subevent = subevent;
            return this;
        }

        public final Builder setMsg(String msg) {
            this.msg = msg;
            return this;
        }

        public final Builder setExtra(String extra) {
            this.extra = extra;
            return this;
        }

        public final Builder setGame(String game) {
            this.game = game;
            return this;
        }

        /**
         * Kept as a string and sent under "uploadIndex"; leaving it unset drops that key from
         * toJson.
         */
        public final Builder setUploadIndex(String uploadIndex) {
            this.uploadIndex = uploadIndex;
            return this;
        }
    }
}
