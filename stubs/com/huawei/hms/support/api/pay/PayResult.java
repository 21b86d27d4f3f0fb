// Stand-in for Huawei HMS (com.huawei.hms), which no registry serves: the answer to a Huawei pay order; never paid here.
package com.huawei.hms.support.api.pay;

import com.huawei.hms.support.api.client.Result;

public class PayResult extends Result {
}
