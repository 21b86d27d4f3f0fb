// Stand-in for the Xiaomi account OAuth SDK (com.xiaomi.account.openauth / .auth), which no registry serves.
package com.xiaomi.account.openauth;

public class XMAuthericationException extends Exception {
    public XMAuthericationException(String message) {
        super(message);
    }

    public XMAuthericationException(Throwable cause) {
        super(cause);
    }
}
