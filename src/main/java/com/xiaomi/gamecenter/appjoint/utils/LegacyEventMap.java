/*
 * Builds a map of event properties from up to four legacy fields, storing each under its own
 * legacy_ key only when it is non-null. A missing field leaves no key at all rather than a null
 * value, and the final fields keep the values passed in even if the map is later edited.
 */
package com.xiaomi.gamecenter.appjoint.utils;

import java.util.HashMap;

public final class LegacyEventMap
        extends HashMap<String, Object> {
    final String code;
    final String type;
    final String step;
    final String scene;

    LegacyEventMap(String code, String type, String step, String scene) {
        this.code = code;
        this.type = type;
        this.step = step;
        this.scene = scene;
        if (this.code != null) {
            put("legacy_code", this.code);
        }
        if (this.type != null) {
            put("legacy_type", this.type);
        }
        if (this.step != null) {
            put("legacy_step", this.step);
        }
        if (this.scene != null) {
            put("legacy_scene", this.scene);
        }
    }
}
