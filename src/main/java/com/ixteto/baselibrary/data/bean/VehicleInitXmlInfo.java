/*
 * Collects values for a vehicle: a name, version, date and two string lists, the supported
 * languages and the enhance vehicle modes. The add methods create each list lazily and keep it
 * free of duplicates, while the setters replace the whole list.
 */
package com.ixteto.baselibrary.data.bean;

import com.ixteto.baselibrary.utils.StringUtils;

import java.util.ArrayList;
import java.util.List;

public class VehicleInitXmlInfo {

    private String vehicleName;

    private List<String> supportLanguages;

    private String version;

    private String date;

    private List<String> enhanceVehicleModes;

    public String getVehicleName() {
        return vehicleName;
    }

    public void setVehicleName(String vehicleName) {
        this.vehicleName = vehicleName;
    }

    /**
     * Returns null until addLanguage adds a value or setLanguage sets a list.
     */
    public List<String> getLanguage() {
        return supportLanguages;
    }

    /**
     * The given list is stored by reference, so later addLanguage calls append to the caller's
     * list, and any duplicates already in it are kept.
     */
    public void setLanguage(List<String> language) {
        this.supportLanguages = language;
    }

    public String getVersion() {
        return version;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public List<String> getEnhanceVehicleMode() {
        return enhanceVehicleModes;
    }

    public void setEnhanceVehicleMode(List<String> enhanceVehicleModes) {
        this.enhanceVehicleModes = enhanceVehicleModes;
    }

    public void addLanguage(String language) {
        if (!StringUtils.isEmpty(language)) {
            if (null == supportLanguages){
                supportLanguages = new ArrayList<>();
            }
            // contains compares with equals, so adding "en" twice leaves one entry, and the
            // comparison is case-sensitive.
            if (!supportLanguages.contains(language)) {
                supportLanguages.add(language);
            }
        }
    }

    public void addEnhanceVehicleMode(String enhanceVehicleMode) {
        if (!StringUtils.isEmpty(enhanceVehicleMode)) {
            if (null == enhanceVehicleModes) {
                enhanceVehicleModes = new ArrayList<>();
            }

            if (!enhanceVehicleModes.contains(enhanceVehicleMode)) {
                enhanceVehicleModes.add(enhanceVehicleMode);
            }
        }
    }
}
