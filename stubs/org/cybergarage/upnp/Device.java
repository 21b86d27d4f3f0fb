// Stand-in for CyberLink UPnP (org.cybergarage.upnp), which no registry serves: a UPnP device
// known by its UDN and friendly name (no description is fetched from the network).
package org.cybergarage.upnp;

public class Device {

    private String udn = "";
    private String friendlyName = "";
    private String deviceType = "urn:schemas-upnp-org:device:MediaRenderer:1";

    public Device() {
    }

    public Device(String udn, String friendlyName) {
        this.udn = udn;
        this.friendlyName = friendlyName;
    }

    public String getUDN() {
        return udn;
    }

    public void setUDN(String udn) {
        this.udn = udn;
    }

    public String getFriendlyName() {
        return friendlyName;
    }

    public void setFriendlyName(String friendlyName) {
        this.friendlyName = friendlyName;
    }

    public String getDeviceType() {
        return deviceType;
    }

    public void setDeviceType(String deviceType) {
        this.deviceType = deviceType;
    }
}
