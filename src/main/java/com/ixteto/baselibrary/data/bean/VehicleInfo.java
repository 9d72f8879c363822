/*
 * Carries one vehicle's fields through getters and setters that check nothing. The full
 * constructor covers the six stored fields. vehicleArea can only be set afterwards and has no
 * getter, so no code in this class reads it back.
 */
package com.ixteto.baselibrary.data.bean;

/**
 * greenDAO entity: the vehicle a scan was made on (VIN, brand, model, year) in one language.
 * The model (carMode) is stored in the CAR_MAKE column. vehicleArea is not stored.
 */
public class VehicleInfo {

    private Long id;
    private String vciCode;
    private String carBrand;
    private String carMode;
    private String carYear;
    private String language;
    private String vehicleArea;

    public VehicleInfo() {
    }

    /**
     * Only the key is set; the other fields stay null.
     */
    public VehicleInfo(Long id) {
        this.id = id;
    }

    /**
     * vehicleArea is left null here; only setVehicleArea fills it.
     */
    public VehicleInfo(Long id, String vciCode, String carBrand, String carMode, String carYear,
                       String language) {
        this.id = id;
        this.vciCode = vciCode;
        this.carBrand = carBrand;
        this.carMode = carMode;
        this.carYear = carYear;
        this.language = language;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getVciCode() {
        return vciCode;
    }

    public void setVciCode(String vciCode) {
        this.vciCode = vciCode;
    }

    public String getCarBrand() {
        return carBrand;
    }

    public void setCarBrand(String carBrand) {
        this.carBrand = carBrand;
    }

    public String getCarMode() {
        return carMode;
    }

    /**
     * carMode holds the model despite its name, so callers pass the model text here.
     */
    public void setCarMode(String carMode) {
        this.carMode = carMode;
    }

    public String getCarYear() {
        return carYear;
    }

    public void setCarYear(String carYear) {
        this.carYear = carYear;
    }

    public String getLanguage() {
        return language;
    }

    public void setLanguage(String language) {
        this.language = language;
    }

    /**
     * This is the only writer of vehicleArea, and the value stays in this object alone.
     */
    public void setVehicleArea(String vehicleArea) {
        this.vehicleArea = vehicleArea;
    }
}
