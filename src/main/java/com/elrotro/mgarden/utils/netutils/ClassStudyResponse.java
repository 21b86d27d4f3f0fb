/*
 * Response wrapper carrying a single ClassStudyInfo in info, null until set.
 */
package com.elrotro.mgarden.utils.netutils;

public class ClassStudyResponse extends NetResult {
    private ClassStudyInfo info;

    public ClassStudyInfo getInfo() {
        return info;
    }

    public void setInfo(ClassStudyInfo info) {
        this.info = info;
    }
}
