/*
 * Holds one trouble code record with its system, scan name, type id, scan time, vehicleInfoIndex
 * and scanRecordIndex, plus an in-memory list of DTCItemDetail. As a greenDAO active entity,
 * __setDaoSession wires in the session and its TroubleCodeDao, and only after that do delete,
 * update and refresh work through that DAO. It is also Parcelable: writeToParcel and the Parcel
 * constructor share one field order, and CREATOR rebuilds instances from it. Several getters
 * substitute defaults for null while the fields themselves stay null.
 */
package com.ixteto.baselibrary.data.bean;

import android.os.Parcel;
import android.os.Parcelable;

import com.ixteto.baselibrary.data.dao.DaoSession;
import com.ixteto.baselibrary.data.dao.TroubleCodeDao;

import de.greenrobot.dao.DaoException;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class TroubleCode implements Parcelable {
    private Long id;
    private Integer troubleCodeIndex;
    private String troubleCodeId;
    private String troubleCodeName;
    private Integer systemId;
    private String systemName;
    private String scanName;
    private Long vehicleInfoIndex;
    private Boolean isFreezeFrame;
    private Date scanTime;
    private Integer troubleCodeTypeId;
    private Long scanRecordIndex;
    /**
     * No constructor fills this list; it is set through setDTCItemDetail and travels through the
     * parcel, but it is not a parameter of the full constructor.
     */
    private List<DTCItemDetail> detailList;
    /**
     * Used to resolve relations
     */
    private transient DaoSession daoSession;
    /**
     * Used for active entity operations.
     */
    private transient TroubleCodeDao myDao;

    public TroubleCode() {
    }

    public TroubleCode(Long id) {
        this.id = id;
    }

    /**
     * The parameter order puts scanRecordIndex before troubleCodeTypeId, unlike the field order,
     * so positional calls must follow this signature.
     */
    public TroubleCode(Long id, Integer troubleCodeIndex, String troubleCodeId,
                       String troubleCodeName, Integer systemId, String systemName,
                       String scanName, Long vehicleInfoIndex, Boolean isFreezeFrame,
                       Date scanTime, Long scanRecordIndex, Integer troubleCodeTypeId) {
        this.id = id;
        this.troubleCodeIndex = troubleCodeIndex;
        this.troubleCodeId = troubleCodeId;
        this.troubleCodeName = troubleCodeName;
        this.systemId = systemId;
        this.systemName = systemName;
        this.scanName = scanName;
        this.vehicleInfoIndex = vehicleInfoIndex;
        this.isFreezeFrame = isFreezeFrame;
        this.scanTime = scanTime;
        this.scanRecordIndex = scanRecordIndex;
        this.troubleCodeTypeId = troubleCodeTypeId;
    }

    /**
     * called by internal mechanisms, do not call yourself.
     */
    public void __setDaoSession(DaoSession daoSession) {
        this.daoSession = daoSession;
        // Passing null detaches the entity: myDao becomes null, and delete, update and refresh
        // then throw DaoException.
        myDao = daoSession != null ? daoSession.getTroubleCodeDao() : null;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public Integer getTroubleCodeIndex() {
        return this.troubleCodeIndex;
    }

    public void setTroubleCodeIndex(Integer troubleCodeIndex) {
        this.troubleCodeIndex = troubleCodeIndex;
    }

    public String getTroubleCodeId() {
        return this.troubleCodeId;
    }

    public void setTroubleCodeId(String troubleCodeId) {
        this.troubleCodeId = troubleCodeId;
    }

    public String getTroubleCodeName() {
        return this.troubleCodeName;
    }

    public void setTroubleCodeName(String troubleCodeName) {
        this.troubleCodeName = troubleCodeName;
    }

    public Integer getSystemId() {
        return systemId;
    }

    public void setSystemId(Integer systemId) {
        this.systemId = systemId;
    }

    public String getSystemName() {
        return this.systemName;
    }

    public void setSystemName(String systemName) {
        this.systemName = systemName;
    }

    public String getScanName() {
        return scanName;
    }

    public void setScanName(String scanName) {
        this.scanName = scanName;
    }

    public Long getVehicleInfoIndex() {
        // The int literal and the Long are promoted to long, so a null field comes back as 0L. The
        // field itself stays null, as toString and the parcel show.
        return this.vehicleInfoIndex == null ? 0 : this.vehicleInfoIndex;
    }

    public void setVehicleInfoIndex(Long vehicleInfoIndex) {
        this.vehicleInfoIndex = vehicleInfoIndex;
    }

    public Boolean getIsFreezeFrame() {
        // A null reads as false here, but the stored field and the parcel keep null.
        return this.isFreezeFrame == null ? false : this.isFreezeFrame;
    }

    public void setIsFreezeFrame(Boolean isFreezeFrame) {
        this.isFreezeFrame = isFreezeFrame;
    }

    public Date getScanTime() {
        return this.scanTime;
    }

    public void setScanTime(Date scanTime) {
        this.scanTime = scanTime;
    }

    public Integer getTroubleCodeTypeId() {
        // A null type id reads as 0, numerically the same as
        // TroubleCodeType.TROUBLE_CODE_TYPE_CONFIRED.
        return troubleCodeTypeId == null ? 0 : troubleCodeTypeId;
    }

    public void setTroubleCodeTypeId(Integer troubleCodeTypeId) {
        this.troubleCodeTypeId = troubleCodeTypeId;
    }


    public Long getScanRecordIndex() {
        return scanRecordIndex;
    }

    public void setScanRecordIndex(Long scanRecordIndex) {
        this.scanRecordIndex = scanRecordIndex;
    }

    /**
     * Convenient call for {@link AbstractDao#delete(Object)}.
     * Entity must attached to an entity context.
     */
    public void delete() {
        // myDao is only set by __setDaoSession with a non-null session. A bean built by a
        // constructor or from a parcel therefore fails here until it is attached, since the
        // transient DAO is never parcelled.
        if (myDao == null) {
            throw new DaoException("Entity is detached from DAO context");
        }
        myDao.delete(this);
    }

    /**
     * Convenient call for {@link AbstractDao#update(Object)}.
     * Entity must attached to an entity context.
     */
    public void update() {
        if (myDao == null) {
            throw new DaoException("Entity is detached from DAO context");
        }
        myDao.update(this);
    }

    /**
     * Convenient call for {@link AbstractDao#refresh(Object)}.
     * Entity must attached to an entity context.
     */
    public void refresh() {
        if (myDao == null) {
            throw new DaoException("Entity is detached from DAO context");
        }
        myDao.refresh(this);
    }


    public void setDTCItemDetail(List<DTCItemDetail> listDetails) {
        // Stores the caller's list reference itself, so later changes to that list show through
        // getDetailList.
        detailList = listDetails;
    }

    public List<DTCItemDetail> getDetailList() {
        return detailList;
    }

    @Override
    public String toString() {
        // The text includes the session and DAO objects and so depends on their own toString
        // output; id and systemId are left out.
        return "TroubleCode{" +
                "troubleCodeIndex=" + troubleCodeIndex +
                ", troubleCodeId='" + troubleCodeId + '\'' +
                ", troubleCodeName='" + troubleCodeName + '\'' +
                ", systemName='" + systemName + '\'' +
                ", scanName='" + scanName + '\'' +
                ", vehicleInfoIndex=" + vehicleInfoIndex +
                ", isFreezeFrame=" + isFreezeFrame +
                ", scanTime=" + scanTime +
                ", troubleCodeTypeId=" + troubleCodeTypeId +
                ", scanRecordIndex=" + scanRecordIndex +
                ", daoSession=" + daoSession +
                ", myDao=" + myDao +
                ", detailList=" + detailList +
                '}';
    }

    public int describeContents() {
        return 0;
    }

    public void writeToParcel(Parcel dest, int flags) {
        // writeValue is used for the boxed fields so that null survives the round trip. Every
        // write here must be matched, in the same order, by a read in the Parcel constructor.
        dest.writeValue(this.id);
        dest.writeValue(this.troubleCodeIndex);
        dest.writeValue(this.systemId);
        dest.writeString(this.troubleCodeId);
        dest.writeString(this.troubleCodeName);
        dest.writeString(this.systemName);
        dest.writeString(this.scanName);
        dest.writeValue(this.vehicleInfoIndex);
        dest.writeValue(this.isFreezeFrame);
        // A Date is sent as its epoch milliseconds, with -1 standing for null, because writeLong
        // cannot carry null.
        dest.writeLong(this.scanTime != null ? this.scanTime.getTime() : -1);
        dest.writeValue(this.scanRecordIndex);
        dest.writeValue(this.troubleCodeTypeId);
        dest.writeList(this.detailList);
    }

    protected TroubleCode(Parcel in) {
        this.id = (Long) in.readValue(Long.class.getClassLoader());
        this.troubleCodeIndex = (Integer) in.readValue(Integer.class.getClassLoader());
        this.systemId = (Integer) in.readValue(Integer.class.getClassLoader());
        this.troubleCodeId = in.readString();
        this.troubleCodeName = in.readString();
        this.systemName = in.readString();
        this.scanName = in.readString();
        this.vehicleInfoIndex = (Long) in.readValue(Long.class.getClassLoader());
        this.isFreezeFrame = (Boolean) in.readValue(Boolean.class.getClassLoader());
        long tmpScanTime = in.readLong();
        // Undoes the -1 encoding: a stored 1000 becomes new Date(1000), while -1 becomes null.
        this.scanTime = tmpScanTime == -1 ? null : new Date(tmpScanTime);
        this.scanRecordIndex = (Long) in.readValue(Long.class.getClassLoader());
        this.troubleCodeTypeId = (Integer) in.readValue(Integer.class.getClassLoader());
        // readList fills a fresh list, so a null detailList on the sending side arrives as an
        // empty list, not null.
        this.detailList = new ArrayList<DTCItemDetail>();
        in.readList(this.detailList, DTCItemDetail.class.getClassLoader());
    }

    /**
     * Lets Android rebuild TroubleCode objects and arrays from a Parcel through the protected
     * constructor.
     */
    public static final Creator<TroubleCode> CREATOR = new Creator<TroubleCode>() {
        public TroubleCode createFromParcel(Parcel source) {
            return new TroubleCode(source);
        }

        public TroubleCode[] newArray(int size) {
            return new TroubleCode[size];
        }
    };
}
