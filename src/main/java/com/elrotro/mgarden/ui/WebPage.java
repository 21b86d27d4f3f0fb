/*
 * Builds a SkeletonGroup from the given animation name, adding no behavior.
 */
package com.elrotro.mgarden.ui;

import com.elrotro.mgarden.utils.anim.SkeletonGroup;

public class WebPage extends SkeletonGroup {
    public WebPage(String animName) {
        super(animName);
    }
}
