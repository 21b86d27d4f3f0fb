// Stand-in for the Xiaomi account OAuth SDK (com.xiaomi.account.openauth / .auth), which no registry serves.
package com.xiaomi.account.auth;

import android.accounts.OperationCanceledException;

import com.xiaomi.account.openauth.XMAuthericationException;
import com.xiaomi.account.openauth.XiaomiOAuthFuture;

import java.io.IOException;
import java.util.concurrent.CancellationException;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.FutureTask;
import java.util.concurrent.Callable;

public class XiaomiOAuthFutureImpl<V> extends FutureTask<V> implements XiaomiOAuthFuture<V> {
    public XiaomiOAuthFutureImpl(Callable<V> callable) {
        super(callable);
    }

    @Override
    public V getResult() throws IOException, OperationCanceledException, XMAuthericationException {
        try {
            return get();
        } catch (CancellationException e) {
            throw new OperationCanceledException();
        } catch (InterruptedException e) {
            throw new OperationCanceledException();
        } catch (ExecutionException e) {
            Throwable cause = e.getCause();
            if (cause instanceof IOException) {
                throw (IOException) cause;
            }
            if (cause instanceof OperationCanceledException) {
                throw (OperationCanceledException) cause;
            }
            throw new XMAuthericationException(cause);
        }
    }
}
