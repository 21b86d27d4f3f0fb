// Stand-in for Huawei HMS push (com.huawei.hms.support.api.push), which no registry serves. No HMS is
// here: token and tag requests answer at once with a failed result.
package com.huawei.hms.support.api.push;

import com.huawei.hms.api.Api;
import com.huawei.hms.api.HuaweiApiClient;
import com.huawei.hms.support.api.client.PendingResult;

import java.util.Map;

public class HuaweiPush {
    public static final Api<Api<?>> PUSH_API = new Api<>("HuaweiPush.API");

    public static final HuaweiPushApiImpl HuaweiPushApi = new HuaweiPushApiImpl();

    public static class HuaweiPushApiImpl {
        public PendingResult<TokenResult> getToken(HuaweiApiClient client) {
            return new PendingResult<>(new TokenResult());
        }

        public PendingResult<HandleTagsResult> setTags(HuaweiApiClient client, Map<String, String> tags) {
            return new PendingResult<>(new HandleTagsResult());
        }
    }
}
