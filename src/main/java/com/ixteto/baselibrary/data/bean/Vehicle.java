package com.ixteto.baselibrary.data.bean;

import com.ixteto.baselibrary.utils.LocaleSettings;

import java.util.List;

/**
 * One vehicle of the brand file (VehicleBrandLoader): its model id, brand names in English and
 * Chinese, parent company and the VIN patterns that identify it, each with its sales area.
 */
public class Vehicle {
    private String vehicleModel;
    private String brandNameEn;
    private String brandNameCn;
    private String parentCompany;
    private List<VIN> vinList;

    public String getVehicleModel() {
        return vehicleModel;
    }

    public void setVehicleModel(String vehicleModel) {
        this.vehicleModel = vehicleModel;
    }

    public String getBrandNameEn() {
        return brandNameEn;
    }

    public void setBrandNameEn(String brandNameEn) {
        this.brandNameEn = brandNameEn;
    }

    public String getBrandNameCn() {
        return brandNameCn;
    }

    public void setBrandNameCn(String brandNameCn) {
        this.brandNameCn = brandNameCn;
    }

    public void setParentCompany(String parentCompany) {
        this.parentCompany = parentCompany;
    }

    public List<VIN> getVinList() {
        return vinList;
    }

    public void setVinList(List<VIN> vinList) {
        this.vinList = vinList;
    }

    /**
     * The brand name in the app language, as the brand list shows it.
     */
    public String getBrand() {
        return LocaleSettings.isChinese() ? brandNameCn : brandNameEn;
    }

    /**
     * The A-Z section of the brand list: the upper-cased first letter of the English brand name,
     * "#" when it does not start with a letter, null when there is no English name.
     */
    public String getSortKey() {
        if (brandNameEn == null || brandNameEn.trim().length() == 0) {
            return null;
        }
        char first = Character.toUpperCase(brandNameEn.trim().charAt(0));
        return (first >= 'A' && first <= 'Z') ? String.valueOf(first) : "#";
    }

    /**
     * A VIN pattern of the vehicle and the area it applies to.
     */
    public static class VIN {
        private String vin;
        private String area;

        public String getVin() {
            return vin;
        }

        public void setVin(String vin) {
            this.vin = vin;
        }

        public String getArea() {
            return area;
        }

        public void setArea(String area) {
            this.area = area;
        }
    }
}
