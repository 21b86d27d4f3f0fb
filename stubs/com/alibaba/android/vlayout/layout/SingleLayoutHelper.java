// Stand-in for vlayout (com.alibaba.android.vlayout), which no registry serves: a section of one item.
package com.alibaba.android.vlayout.layout;

import com.alibaba.android.vlayout.LayoutHelper;

public class SingleLayoutHelper extends LayoutHelper {
}
