/*
 * Opens the app's greenDAO SQLite database once and hands out the DAO object for each stored
 * entity. A double-checked, volatile singleton builds one DaoMaster over a writable database and
 * one DaoSession from it. Every DAO getter goes through getDaoSession, so all callers share that
 * session and its entity cache.
 */
package com.ixteto.baselibrary.data.source.local;

import android.content.Context;

import com.ixteto.baselibrary.data.dao.AppVersionInfDao;
import com.ixteto.baselibrary.data.dao.DTCItemDetailDao;
import com.ixteto.baselibrary.data.dao.DaoMaster;
import com.ixteto.baselibrary.data.dao.DaoSession;
import com.ixteto.baselibrary.data.dao.ScanRecordDao;
import com.ixteto.baselibrary.data.dao.TroubleCodeDao;
import com.ixteto.baselibrary.data.dao.TroubleCodeTypeDao;
import com.ixteto.baselibrary.data.dao.VehicleInfoDao;

public class GreenDaoDBHelper {

	public static final String DATABASE_NAME = "mob_vdt_data.db";
	private Context context;
	/**
	 * volatile makes the fully constructed helper visible to other threads that pass the
	 * unsynchronized null check.
	 */
	private static volatile GreenDaoDBHelper instance;

	private DaoMaster daoMaster;
	private DaoSession daoSession;

	/**
	 * Opens the database eagerly, so the first getInstance call does disk work on its caller's
	 * thread.
	 */
	private GreenDaoDBHelper(Context context) {
		this.context = context;
		getDaoMaster();
		getDaoSession();
	}

	public static GreenDaoDBHelper getInstance(Context context) {
		if (instance == null) {
			synchronized (GreenDaoDBHelper.class) {
				if (instance == null) {
					instance = new GreenDaoDBHelper(context);
				}
			}
		}
		return instance;
	}

	/**
	 * 取得DaoMaster
	 *
	 * @return
	 */
	public DaoMaster getDaoMaster() {
		if (daoMaster == null) {
			// greenDAO's DevOpenHelper drops and recreates all tables when the schema version
			// changes, so stored rows do not survive a schema upgrade.
			DaoMaster.OpenHelper helper = new DaoMaster.DevOpenHelper(context,
					DATABASE_NAME, null);
			daoMaster = new DaoMaster(helper.getWritableDatabase());
		}
		return daoMaster;
	}

	/**
	 * 取得DaoSession
	 *
	 * @return
	 */
	public DaoSession getDaoSession() {
		if (daoSession == null) {
			if (daoMaster == null) {
				getDaoMaster();
			}
			daoSession = daoMaster.newSession();
		}
		return daoSession;
	}

	/**
	 * 取得DTCItemDetailDao
	 *
	 * @return
	 */
	public DTCItemDetailDao getDtcItemDetailDao(){
		// The session creates its DAOs once, so this and the getters below return the same DAO
		// objects on every call.
		return getDaoSession().getDTCItemDetailDao();
	}

	/**
	 * 取得AppVersionInfDao
	 *
	 * @return
	 */
	public AppVersionInfDao getAppVersionInfDao(){
		return getDaoSession().getAppVersionInfDao();
	}

	/**
	 * 取得TroubleCodeDao
	 *
	 * @return
	 */
	public TroubleCodeDao getTroubleCodeDao(){
		return getDaoSession().getTroubleCodeDao();
	}

	/**
	 * 取得VehicleInfoDao
	 *
	 * @return
	 */
	public VehicleInfoDao getVehicleInfDao(){
		return getDaoSession().getVehicleInfoDao();
	}

	public ScanRecordDao getScanRecordDao(){
		return getDaoSession().getScanRecordDao();
	}
	public TroubleCodeTypeDao getTroubleCodeTypeDao(){
		return getDaoSession().getTroubleCodeTypeDao();
	}
}
