// Stand-in for the MSA device-id SDK (com.bun.miitmdid), which no registry serves: the device's ids.
package com.bun.miitmdid.interfaces;

public interface IdSupplier {
    boolean isSupported();

    String getOAID();

    String getVAID();

    String getAAID();
}
