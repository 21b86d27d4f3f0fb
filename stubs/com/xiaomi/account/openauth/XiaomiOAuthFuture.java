// Stand-in for the Xiaomi account OAuth SDK (com.xiaomi.account.openauth / .auth), which no registry serves.
package com.xiaomi.account.openauth;

import android.accounts.OperationCanceledException;

import java.io.IOException;

public interface XiaomiOAuthFuture<V> {
    V getResult() throws IOException, OperationCanceledException, XMAuthericationException;
}
