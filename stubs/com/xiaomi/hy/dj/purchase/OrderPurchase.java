// Stand-in for the Xiaomi HyDJ payment SDK (com.xiaomi.hy.dj), which no registry serves.
package com.xiaomi.hy.dj.purchase;

public class OrderPurchase extends Purchase {
    private String miOrderId;
    private String personalCertId;

    public String getMiOrderId() {
        return miOrderId;
    }

    public void setMiOrderId(String miOrderId) {
        this.miOrderId = miOrderId;
    }

    public String getPersonalCertId() {
        return personalCertId;
    }

    public void setPersonalCertId(String personalCertId) {
        this.personalCertId = personalCertId;
    }

    @Override
    public String toString() {
        return "OrderPurchase{miOrderId=" + miOrderId + ", displayName=" + getDisplayName() + ", feeValue=" + getFeeValue()
                + ", personalCertId=" + personalCertId + "}";
    }
}
