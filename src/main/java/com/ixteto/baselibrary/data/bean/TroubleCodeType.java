/*
 * A greenDAO entity naming one trouble code type in one language, keyed by troubleCodeTypeId, with
 * int constants for the type values 0 to 3. After __setDaoSession attaches a session, delete,
 * update and refresh act through its TroubleCodeTypeDao; before that, or after attaching null,
 * they throw DaoException. It is also Parcelable, sending only the id, language and name, so a
 * rebuilt copy has no session until it is attached again.
 */
package com.ixteto.baselibrary.data.bean;

import android.os.Parcel;
import android.os.Parcelable;

import com.ixteto.baselibrary.data.dao.DaoSession;
import com.ixteto.baselibrary.data.dao.TroubleCodeTypeDao;

import de.greenrobot.dao.DaoException;

public class TroubleCodeType implements Parcelable {

    /**
     * The id is boxed so it can be null; writeValue and readValue carry a null id through the
     * parcel unchanged.
     */
    private Integer troubleCodeTypeId;
    private String language;
    private String troubleCodeTypeName;

    /**
     * 定义故障类型
     */
    public static final int TROUBLE_CODE_TYPE_CONFIRED = 0;//确认的故障类型
    public static final int TROUBLE_CODE_TYPE_PENDING = 1;//未决的故障类型
    public static final int TROUBLE_CODE_TYPE_PERMAMENT = 2;//永久的故障类型
    public static final int TROUBLE_CODE_TYPE_ENHANCED = 3;//增强的故障类型

    /** Used to resolve relations */
    private transient DaoSession daoSession;

    /** Used for active entity operations. */
    private transient TroubleCodeTypeDao myDao;

    public TroubleCodeType() {
    }

    /**
     * This constructor leaves the session unset, so the DAO methods throw until __setDaoSession is
     * called with a session.
     */
    public TroubleCodeType(Integer troubleCodeTypeId, String language,
            String troubleCodeTypeName) {
        this.troubleCodeTypeId = troubleCodeTypeId;
        this.language = language;
        this.troubleCodeTypeName = troubleCodeTypeName;
    }

    /** called by internal mechanisms, do not call yourself. */
    public void __setDaoSession(DaoSession daoSession) {
        this.daoSession = daoSession;
        // Both transient fields are set together, so myDao is null exactly when the session is
        // null.
        myDao = daoSession != null ? daoSession.getTroubleCodeTypeDao() : null;
    }

    public Integer getTroubleCodeTypeId() {
        return troubleCodeTypeId;
    }

    public void setTroubleCodeTypeId(Integer troubleCodeTypeId) {
        this.troubleCodeTypeId = troubleCodeTypeId;
    }

    public String getLanguage() {
        return language;
    }

    public void setLanguage(String language) {
        this.language = language;
    }

    public String getTroubleCodeTypeName() {
        return troubleCodeTypeName;
    }

    public void setTroubleCodeTypeName(String troubleCodeTypeName) {
        this.troubleCodeTypeName = troubleCodeTypeName;
    }

    /**
     * Convenient call for {@link AbstractDao#delete(Object)}.
     * Entity must attached to an entity context.
     */
    public void delete() {
        // A copy rebuilt from a parcel or made by a constructor fails this check, since the DAO is
        // never parcelled or passed in.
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

    @Override
    public String toString() {
        // The output includes the session and DAO, so it changes once the entity is attached.
        return "TroubleCodeType{" +
                "troubleCodeTypeId=" + troubleCodeTypeId +
                ", language='" + language + '\'' +
                ", troubleCodeTypeName='" + troubleCodeTypeName + '\'' +
                ", daoSession=" + daoSession +
                ", myDao=" + myDao +
                '}';
    }

    public int describeContents() {
        return 0;
    }

    public void writeToParcel(Parcel dest, int flags) {
        // The write order of id, language, then name must match the reads in the Parcel
        // constructor; a mismatch would shift every later field.
        dest.writeValue(this.troubleCodeTypeId);
        dest.writeString(this.language);
        dest.writeString(this.troubleCodeTypeName);
    }

    protected TroubleCodeType(Parcel in) {
        this.troubleCodeTypeId = (Integer) in.readValue(Integer.class.getClassLoader());
        this.language = in.readString();
        this.troubleCodeTypeName = in.readString();
    }

    /**
     * Gives Android the factory that turns a Parcel back into a TroubleCodeType through the
     * protected constructor, and sizes arrays for bulk reads.
     */
    public static final Creator<TroubleCodeType> CREATOR = new Creator<TroubleCodeType>() {
        public TroubleCodeType createFromParcel(Parcel source) {
            return new TroubleCodeType(source);
        }

        public TroubleCodeType[] newArray(int size) {
            return new TroubleCodeType[size];
        }
    };
}
