// Stand-in for gcssloop's pager-layoutmanager (com.gcssloop.widget), which no registry serves:
// the snap helper that stops a fling on a page; here androidx's PagerSnapHelper.
package com.gcssloop.widget;

import androidx.recyclerview.widget.PagerSnapHelper;

public class PagerGridSnapHelper extends PagerSnapHelper {
}
