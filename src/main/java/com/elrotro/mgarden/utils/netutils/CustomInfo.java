/*
 * Holds one custom exercise record as four strings, set and returned exactly as given. Nothing
 * here parses the creation time or checks that the ids are present.
 */
package com.elrotro.mgarden.utils.netutils;

/** A custom exercise a user made. */
public class CustomInfo {
    private String id;
    private String clzId;
    private String createTime;
    private String context;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getClzId() {
        return clzId;
    }

    public void setClzId(String clzId) {
        this.clzId = clzId;
    }

    public String getCreateTime() {
        return createTime;
    }

    public void setCreateTime(String createTime) {
        this.createTime = createTime;
    }

    public String getContext() {
        return context;
    }

    public void setContext(String context) {
        this.context = context;
    }
}
