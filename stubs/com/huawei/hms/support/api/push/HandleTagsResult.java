// Stand-in for Huawei HMS push (com.huawei.hms.support.api.push), which no registry serves: the result
// of setting push tags (the status says HMS is missing).
package com.huawei.hms.support.api.push;

import com.huawei.hms.support.api.client.Result;

public class HandleTagsResult extends Result {
}
