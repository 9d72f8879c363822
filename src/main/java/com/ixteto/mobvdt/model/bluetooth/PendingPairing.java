package com.ixteto.mobvdt.model.bluetooth;

/**
 * The saved VCI address the home page waits to see again, and whether its reconnect has already
 * been started (pending).
 */
public class PendingPairing {

    private String address;
    private boolean pending;

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public boolean isPending() {
        return pending;
    }

    public void setPending(boolean pending) {
        this.pending = pending;
    }
}
