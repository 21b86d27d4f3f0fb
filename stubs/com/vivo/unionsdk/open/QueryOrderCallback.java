// Stand-in for the vivo union SDK (com.vivo.unionsdk), which no registry serves: the answer to an order query (0 paid, 1/2/3 not paid).
package com.vivo.unionsdk.open;

public interface QueryOrderCallback {
    void onResult(int resultCode, OrderResultInfo orderResultInfo);
}
