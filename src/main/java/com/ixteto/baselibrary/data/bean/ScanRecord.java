/*
 * Holds one scan row's fields as getters and setters that check nothing. The vehicle is linked by
 * its VehicleInfo id value rather than by an object, so reaching the vehicle takes a lookup by
 * vehicleInfoIndex.
 */
package com.ixteto.baselibrary.data.bean;

import java.util.Date;

/**
 * greenDAO entity: one trouble code scan of a vehicle (VehicleInfo id) at a time, in the language
 * it was made in. Its trouble codes refer to it by TroubleCode.scanRecordIndex.
 */
public class ScanRecord {

    private Long id;
    private Long vehicleInfoIndex;
    private Date scanTime;
    private String language;

    public ScanRecord() {
    }

    /**
     * Only the key is set; the other fields stay null.
     */
    public ScanRecord(Long id) {
        this.id = id;
    }

    /**
     * Sets all four fields, keeping nulls as given.
     */
    public ScanRecord(Long id, Long vehicleInfoIndex, Date scanTime, String language) {
        this.id = id;
        this.vehicleInfoIndex = vehicleInfoIndex;
        this.scanTime = scanTime;
        this.language = language;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public Long getVehicleInfoIndex() {
        return vehicleInfoIndex;
    }

    public void setVehicleInfoIndex(Long vehicleInfoIndex) {
        this.vehicleInfoIndex = vehicleInfoIndex;
    }

    public Date getScanTime() {
        return scanTime;
    }

    public void setScanTime(Date scanTime) {
        this.scanTime = scanTime;
    }

    public String getLanguage() {
        return language;
    }

    public void setLanguage(String language) {
        this.language = language;
    }

    @Override
    public String toString() {
        // Only language is quoted; scanTime prints through Date.toString, and null fields print as
        // null.
        return "ScanRecord{" +
                "id=" + id +
                ", vehicleInfoIndex=" + vehicleInfoIndex +
                ", scanTime=" + scanTime +
                ", language='" + language + '\'' +
                '}';
    }
}
