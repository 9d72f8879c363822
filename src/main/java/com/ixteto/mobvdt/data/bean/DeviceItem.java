package com.ixteto.mobvdt.data.bean;

/**
 * A Bluetooth device in the VCI list. pairStatus 1 marks the device the app is paired with and 0
 * any other; bonded is the system bond, binding is true while a bond is being made. rssi is the
 * signal strength of the last discovery.
 */
public class DeviceItem {
    private String name;
    private String address;
    private boolean bonded;
    private boolean binding;
    private int pairStatus;
    private int rssi;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public boolean isBonded() {
        return bonded;
    }

    public void setBonded(boolean bonded) {
        this.bonded = bonded;
    }

    public boolean isBinding() {
        return binding;
    }

    public void setBinding(boolean binding) {
        this.binding = binding;
    }

    public int getPairStatus() {
        return pairStatus;
    }

    public void setPairStatus(int pairStatus) {
        this.pairStatus = pairStatus;
    }

    public int getRssi() {
        return rssi;
    }

    public void setRssi(int rssi) {
        this.rssi = rssi;
    }
}
