// Stand-in for the vivo union SDK (com.vivo.unionsdk), which no registry serves: the answer to a payment (0 paid, -1 cancelled, -100 unknown).
package com.vivo.unionsdk.open;

public interface VivoPayCallback {
    void onVivoPayResult(int resultCode, OrderResultInfo orderResultInfo);
}
