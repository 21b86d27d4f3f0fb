/*
 * Holds the answer types for user account requests, each a nested class extending UserResult and
 * so NetResult, with plain getters and setters for the fields of one answer. Login and tourist
 * login share the same shape, and register and password reset both carry a uid and token. None of
 * the setters check or copy their input.
 */
package com.elrotro.mgarden.utils.netutils;

import java.util.List;
import java.util.Map;

public class UserResult extends NetResult {
    /**
     * Answer to a profile update; changed fields come back as a loose map, so callers must cast
     * each value themselves.
     */
    public static class UpdateInfoResult extends UserResult {
        private int is_init_account;
        private Map<String, Object> info;

        /** The user fields the server changed (e.g. headThumb). */
        public Map<String, Object> getInfo() {
            return info;
        }

        public void setInfo(Map<String, Object> info) {
            this.info = info;
        }

        public int getIs_init_account() {
            return is_init_account;
        }

        public void setIs_init_account(int is_init_account) {
            this.is_init_account = is_init_account;
        }
    }

    /**
     * Answer to a login; info is a typed UserInfo, while ch, cls and level are lists of string
     * maps, one map per entry.
     */
    public static class LoginResult extends UserResult {
        private List<Map<String, String>> ch;
        private List<Map<String, String>> cls;
        private UserInfo info;
        private int is_init_account;
        private List<Map<String, String>> level;

        public List<Map<String, String>> getCh() {
            return ch;
        }

        public List<Map<String, String>> getCls() {
            return cls;
        }

        public UserInfo getInfo() {
            return info;
        }

        public int getIs_init_account() {
            return is_init_account;
        }

        public List<Map<String, String>> getLevel() {
            return level;
        }

        public void setCh(List<Map<String, String>> c) {
            ch = c;
        }

        public void setCls(List<Map<String, String>> c) {
            cls = c;
        }

        public void setInfo(UserInfo i) {
            info = i;
        }

        public void setIs_init_account(int i) {
            is_init_account = i;
        }

        public void setLevel(List<Map<String, String>> l) {
            level = l;
        }
    }


    /**
     * Answer to a registration; the uid and token it carries are the kind of values that
     * ClassListApi requests take as parameters.
     */
    public static class RegisterResult extends UserResult {
        private String token;
        private String uid;

        public String getToken() {
            return this.token;
        }

        public String getUid() {
            return this.uid;
        }

        public void setToken(String t) {
            this.token = t;
        }

        public void setUid(String u) {
            this.uid = u;
        }
    }

    /**
     * Has the same fields as RegisterResult but is a separate type, so one cannot be passed where
     * the other is expected.
     */
    public static class ResetPwdResult extends UserResult {
        private String token;
        private String uid;

        public String getToken() {
            return this.token;
        }

        public String getUid() {
            return this.uid;
        }

        public void setToken(String t) {
            this.token = t;
        }

        public void setUid(String u) {
            this.uid = u;
        }
    }

    /** Answer of the tourist (visitor) login: the same as a login. */
    public static class TouristLoginResponse extends LoginResult {
    }
}
