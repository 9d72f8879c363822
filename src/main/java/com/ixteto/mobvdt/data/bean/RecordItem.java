package com.ixteto.mobvdt.data.bean;

import java.util.Date;

/**
 * One saved live-data report (an HTML file in Util.getExcelDirPath()), read from its file name
 * <vin>&<model>&<brand>&<time>.html, the order HtmlReportWriter writes the parts in.
 */
public class RecordItem {
    private String vin;
    private String carModel;
    private String brand;
    /** The time part of the file name, "yyyy-MM-dd HH-mm-ss"; it also keys the file for deletion. */
    private String timeText;
    /** timeText parsed, for sorting; null when it does not parse. */
    private Date date;

    public String getVin() {
        return vin;
    }

    public void setVin(String vin) {
        this.vin = vin;
    }

    public String getCarModel() {
        return carModel;
    }

    public void setCarModel(String carModel) {
        this.carModel = carModel;
    }

    public String getBrand() {
        return brand;
    }

    public void setBrand(String brand) {
        this.brand = brand;
    }

    public String getTimeText() {
        return timeText;
    }

    public void setTimeText(String timeText) {
        this.timeText = timeText;
    }

    public Date getDate() {
        return date;
    }

    public void setDate(Date date) {
        this.date = date;
    }
}
