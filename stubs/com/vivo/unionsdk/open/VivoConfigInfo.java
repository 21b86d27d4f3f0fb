// Stand-in for the vivo union SDK's start settings (com.vivo.unionsdk), which no registry serves.
package com.vivo.unionsdk.open;

public class VivoConfigInfo {

    private boolean showAssit = true;

    public void setShowAssit(boolean showAssit) {
        this.showAssit = showAssit;
    }

    public boolean isShowAssit() {
        return showAssit;
    }
}
