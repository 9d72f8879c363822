/*
 * Holds one scan report record: an id, scan time, vciCode, car year and brand, a vehicle info
 * index and a status flag. It offers a readable toString and implements Parcelable, where
 * writeToParcel and the Parcel constructor must agree on field order. Null values of id and
 * scanTime are encoded so they survive the round trip.
 */
package com.ixteto.baselibrary.data.bean;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.Date;

public class ReportEntity implements Parcelable  {
    /**
     * Kept as a boxed Long, so it can be null.
     */
    private Long id;
    private Date scanTime; //date
    private String  vciCode;
    private String  caryear;
    private String  carBrand;
    private int vehicleInfoIndex;
    private boolean status;

    public boolean getStatus() {
        return status;
    }

    public void setStatus(boolean status) {
        this.status = status;
    }

    public Long getId() {
        return id;
    }
    public void setId(Long id) {
        this.id = id;
    }

    public Date getScanTime() {
        return scanTime;
    }

    public void setScanTime(Date scanTime) {
        this.scanTime = scanTime;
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

    public String getCaryear() {
        return caryear;
    }

    public void setCaryear(String caryear) {
        this.caryear = caryear;
    }

    public int getVehicleInfoIndex() {
        return vehicleInfoIndex;
    }

    public void setVehicleInfoIndex(int vehicleInfoIndex) {
        this.vehicleInfoIndex = vehicleInfoIndex;
    }

    @Override
    public String toString() {
        return "ReportEntity{" +
                "id=" + id +
                ", scanTime=" + scanTime +
                ", vciCode='" + vciCode + '\'' +
                ", caryear='" + caryear + '\'' +
                ", carBrand='" + carBrand + '\'' +
                ", vehicleInfoIndex=" + vehicleInfoIndex +
                '}';
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // writeValue tags the type, so a null id is written and read back as null.
        dest.writeValue(this.id);
        // A null scanTime is written as -1 milliseconds, and the constructor turns -1 back into
        // null. A Date of exactly -1 ms would therefore also read back as null.
        dest.writeLong(this.scanTime != null ? this.scanTime.getTime() : -1);
        dest.writeString(this.vciCode);
        dest.writeString(this.caryear);
        dest.writeString(this.carBrand);
        dest.writeInt(this.vehicleInfoIndex);
    }

    public ReportEntity() {
    }

    protected ReportEntity(Parcel in) {
        // readValue returns Object, so the result is cast to Long. The read order matches
        // writeToParcel: id, scan time, three strings, then the index.
        this.id = (Long) in.readValue(Long.class.getClassLoader());
        long tmpScanTime = in.readLong();
        this.scanTime = tmpScanTime == -1 ? null : new Date(tmpScanTime);
        this.vciCode = in.readString();
        this.caryear = in.readString();
        this.carBrand = in.readString();
        this.vehicleInfoIndex = in.readInt();
    }

    /**
     * CREATOR is the static factory Parcelable needs to rebuild records and arrays.
     */
    public static final Creator<ReportEntity> CREATOR = new Creator<ReportEntity>() {
        @Override
        public ReportEntity createFromParcel(Parcel source) {
            return new ReportEntity(source);
        }

        @Override
        public ReportEntity[] newArray(int size) {
            return new ReportEntity[size];
        }
    };
}
