/*
 * greenDAO entity for one trouble-code record keyed by a Long id: the code text, its description,
 * a cause text and a vehicleInfoIndex value. Setters change only the object. Writing back needs
 * update() after __setDaoSession has attached it to a session; delete and refresh likewise need
 * it. It is Serializable, but the session references are transient, so a deserialized copy comes
 * back detached.
 */
package com.ixteto.baselibrary.data.bean;

import com.ixteto.baselibrary.data.dao.DTCItemDetailDao;
import com.ixteto.baselibrary.data.dao.DaoSession;

import de.greenrobot.dao.DaoException;

import java.io.Serializable;

/**
 * 故障码表
 */
public class DTCItemDetail implements Serializable{

    private Long id;
    private String trbCde;
    private String trbCdeDes;
    private String causeDescribe;
    private Long vehicleInfoIndex;

    /**
     * transient keeps Java serialization from writing the session and DAO. They must be reattached
     * with __setDaoSession after deserializing.
     */
    private transient DaoSession daoSession;

    private transient DTCItemDetailDao myDao;

    public DTCItemDetail() {
    }

    public DTCItemDetail(Long id) {
        this.id = id;
    }

    public DTCItemDetail(Long id, String trbCde, String trbCdeDes, String causeDescribe, Long vehicleInfoIndex) {
        this.id = id;
        this.trbCde = trbCde;
        this.trbCdeDes = trbCdeDes;
        this.causeDescribe = causeDescribe;
        this.vehicleInfoIndex = vehicleInfoIndex;
    }

    /**
     * Used to resolve relations
     */
    public void __setDaoSession(DaoSession daoSession) {
        // null detaches the entity, and later delete, update or refresh calls throw DaoException.
        this.daoSession = daoSession;
        myDao = daoSession != null ? daoSession.getDTCItemDetailDao() : null;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getTrbCde() {
        return trbCde;
    }

    public void setTrbCde(String trbCde) {
        this.trbCde = trbCde;
    }

    public String getTrbCdeDes() {
        return trbCdeDes;
    }

    public void setTrbCdeDes(String trbCdeDes) {
        this.trbCdeDes = trbCdeDes;
    }

    public String getCauseDescribe() {
        return causeDescribe;
    }

    public void setCauseDescribe(String causeDescribe) {
        this.causeDescribe = causeDescribe;
    }

    public Long getVehicleInfoIndex() {
        return vehicleInfoIndex;
    }

    public void setVehicleInfoIndex(Long vehicleInfoIndex) {
        this.vehicleInfoIndex = vehicleInfoIndex;
    }



    /**
     * Convenient call for {@link AbstractDao#delete(Object)}.
     * Entity must attached to an entity context.
     */
    public void delete() {
        // Throws DaoException unless a session was attached first; otherwise removes this record
        // through its DAO.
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
        // Includes the session and DAO through their own toString, so the output differs between
        // attached and detached copies.
        return "DTCItemDetail{" +
                "id=" + id +
                ", trbCde='" + trbCde + '\'' +
                ", trbCdeDes='" + trbCdeDes + '\'' +
                ", causeDescribe='" + causeDescribe + '\'' +
                ", vehicleInfoIndex=" + vehicleInfoIndex +
                ", daoSession=" + daoSession +
                ", myDao=" + myDao +
                '}';
    }
}
