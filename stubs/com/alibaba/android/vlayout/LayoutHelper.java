// Stand-in for vlayout (com.alibaba.android.vlayout), which no registry serves:
// the layout description of one sub-adapter; the stand-in lays every section out as a vertical list.
package com.alibaba.android.vlayout;

public abstract class LayoutHelper {

    private int itemCount;

    public int getItemCount() {
        return itemCount;
    }

    public void setItemCount(int itemCount) {
        this.itemCount = itemCount;
    }
}
