// Stand-in for Huawei HMS push (com.huawei.hms.support.api.push), which no registry serves: the result
// of asking for a push token (no token here: the status says HMS is missing).
package com.huawei.hms.support.api.push;

import com.huawei.hms.support.api.client.Result;

public class TokenResult extends Result {
}
