// Stand-in for Huawei HMS (com.huawei.hms), which no registry serves: the Huawei account sign-out result.
package com.huawei.hms.support.api.hwid;

import com.huawei.hms.support.api.client.Result;

public class SignOutResult extends Result {
}
