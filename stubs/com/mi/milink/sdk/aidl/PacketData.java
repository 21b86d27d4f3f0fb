// Stand-in for the Xiaomi MiLink long-connection SDK (com.mi.milink), which no registry serves.
package com.mi.milink.sdk.aidl;

/**
 * Unlike MiLink's class, this holder is not Parcelable.
 */
public class PacketData {
    private String command;
    private byte[] data;
    private int responseCode;

    public String getCommand() {
        return command;
    }

    public void setCommand(String command) {
        this.command = command;
    }

    public byte[] getData() {
        return data;
    }

    public void setData(byte[] data) {
        this.data = data;
    }

    public int getResponseCode() {
        return responseCode;
    }

    public void setResponseCode(int responseCode) {
        this.responseCode = responseCode;
    }
}
