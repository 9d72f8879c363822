/*
 * Version record for an app update: update notes, name, download URL, version string, local APK
 * path and a numeric versionNum. It is Parcelable for passing between components. It is also a
 * greenDAO entity that can delete, update or refresh itself once attached by __setDaoSession.
 * Static helpers turn dotted version strings such as "v2.1.3" into numbers and compare them.
 * isNeedUpdate builds on compareVersion. setApkSavePath derives the path that DownloadTask gives
 * an unzipped archive when the suffix is ".apk".
 */
package com.ixteto.baselibrary.data.bean;

import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.NonNull;

import com.ixteto.baselibrary.data.dao.AppVersionInfDao;
import com.ixteto.baselibrary.data.dao.DaoSession;
import com.ixteto.baselibrary.utils.StringUtils;
import com.ixteto.baselibrary.utils.log.Logger;

import de.greenrobot.dao.DaoException;

import java.io.File;

/**
 * description: APK-Version data
 *
 *
 */
public class AppVersionInf implements Parcelable {

    public final static String TAG = AppVersionInf.class.getSimpleName();

    private String updateInf;//版本更新说明
    private String appName;//软件名
    private String appDownloadUrl;//软件下载地址
    private String appVersion;//软件版本 （服务器）
    private String apkFilePath = null;
    /**
     * Set only through setAppVersion or the parcel. compareVersion does not read it; it recomputes
     * from the strings.
     */
    private long versionNum = 0 ; //由appVersion转换而来的数值，方便比较大小

    public AppVersionInf() {

    }

    /**
     * setAppVersion recomputes versionNum; a null version leaves it at 0.
     */
    public AppVersionInf(String updateInf, String appName, String appDownloadUrl, String appVersion, String savePath) {
        this.updateInf = updateInf;
        this.appName = appName;
        this.appDownloadUrl = appDownloadUrl;
        this.appVersion = appVersion;
        this.apkFilePath = savePath;
        setAppVersion(appVersion);
    }

    private transient DaoSession daoSession;

    /** Used to resolve relations */
    public void __setDaoSession(DaoSession daoSession) {
        this.daoSession = daoSession;
        // Passing null detaches the entity, after which delete, update and refresh throw.
        myDao = daoSession != null ? daoSession.getAppVersionInfDao() : null;
    }

    private transient AppVersionInfDao myDao;


    public String getUpdateInf() {
        return updateInf;
    }

    public void setUpdateInf(String updateInf) {
        this.updateInf = updateInf;
    }

    public String getAppName() {
        return appName;
    }

    public void setAppName(String appName) {
        this.appName = appName;
    }

    public String getAppDownloadUrl() {
        return appDownloadUrl;
    }

    public void setAppDownloadUrl(String appDownloadUrl) {
        this.appDownloadUrl = appDownloadUrl;
    }

    public String getAppVersion() {
        return appVersion;
    }

    public void setAppVersion(String appVersion) {
        // A null version is ignored and the previous one kept. versionNum is computed before the
        // string is stored, so a parse failure leaves both unchanged.
        if( appVersion != null ){
            versionNum = getVersionNum(appVersion);
            this.appVersion = appVersion;
        }
    }

    public String getApkFilePath() {
        return apkFilePath;
    }

    public void setApkFilePath(String apkSavePath) {
        this.apkFilePath = apkSavePath;
    }

    /**
     * Convenient call for {@link AbstractDao#delete(Object)}.
     * Entity must attached to an entity context.
     */
    public void delete() {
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

    /** Convenient call for {@link AbstractDao#refresh(Object)}. Entity must attached to an entity context. */
    public void refresh() {
        if (myDao == null) {
            throw new DaoException("Entity is detached from DAO context");
        }
        myDao.refresh(this);
    }

    public boolean isNeedUpdate(String appVersion) {
        boolean result = false;
        if( appVersion != null ){
            // True when the stored version is newer than the argument. Stored "2.1" against "2.0":
            // 201 versus 200, so compareVersion returns 1 and the result is true.
            result = ( compareVersion(appVersion,this.appVersion) > 0 );
        }

        return result;
    }
    /**
     * 根据下载地址的文件名确定apk的保存路径
     *
     */
    public void setApkSavePath(String appSavePath) {
        String apkFileName = null;
        if(  appDownloadUrl == null || appSavePath == null ){
            return;
        }
        // With download URL ".../app_2.1.zip" and save path "/sdcard/dl", apkFilePath becomes
        // "/sdcard/dl/app_2.1.apk". A name without a dot leaves apkFilePath unchanged.
        int startCuttingPosition = appDownloadUrl.lastIndexOf(File.separator) + 1 ;
        apkFileName = appDownloadUrl.substring(startCuttingPosition, appDownloadUrl.length());
        String apkFileNameDes = null ;

        if( apkFileName.contains(".") ){
            apkFileNameDes = apkFileName.substring(0,apkFileName.lastIndexOf(".")) + ".apk" ;
            //解压后的文件名
            apkFileName = apkFileNameDes;
            apkFilePath = appSavePath
                    + File.separator + apkFileName ;
        }
    }

    /**
     *比较软件版本号
     * @param version1
     * @param version2
     * @return 1 版本号1小于版本号2
     * @return -1 版本号1大于版本号2
     * @return 0 版本号相等
     */
    public static int compareVersion(String version1,String version2) {

        //null最小
        if(StringUtils.isEmpty(version2)){
            // version2 is checked first, so when both are empty the result is -1.
            return -1;
        }
        if(StringUtils.isEmpty(version1)){
            return 1;
        }

        //小数点位数
        int versionPointNum1 = getVersionPointNum(version1);
        int versionPointNum2 = getVersionPointNum(version2);
        //1.e.g v2.1 v2.0.1
        int pointNumCompareLength = versionPointNum1 < versionPointNum2 ? versionPointNum1 : versionPointNum2;

        // Only the segments both versions have are compared. "2.1" against "2.0.1" compares 201
        // with 200, so version1 is larger and -1 is returned.
        long versionNum1 = getVersionNum(version1,pointNumCompareLength);
        long versionNum2 = getVersionNum(version2,pointNumCompareLength);
        if( versionNum1 > versionNum2 ){
            return -1;
        }else if( versionNum1 < versionNum2 ){
            return 1;
        }else{
            // When the shared segments are equal, more segments wins. "2.0" against "2.0.1"
            // returns 1.
            if( versionPointNum1 > versionPointNum2 ){
                return -1;
            }else if( versionPointNum1 < versionPointNum2 ){
                return 1;
            }else{
                return 0;
            }
        }
    }

    /**
     * Removes every V after upper-casing, then folds the dot-separated parts with result*i*100 +
     * part. "2.1.3" gives 2, then 2*1*100+1=201, then 201*2*100+3=40203. A non-numeric part makes
     * Integer.parseInt throw NumberFormatException.
     */
    @NonNull
    public static long getVersionNum(String appVersion){

        String version = appVersion.toUpperCase().replace("V","");
        String[] versionArray = version.split("\\.");
        long calculationResult = 0;
        int versionLength = versionArray.length;
        Logger.debug(TAG,"----length="+versionLength+" appVersion="+version);
        if(versionArray != null ){
            for( int i = 0 ; i < versionArray.length ; i++  ){

                String currentVersionCode = versionArray[i];
                Logger.debug(TAG,"---version["+i+"]="+versionArray[i]);
                calculationResult = calculationResult * i * 100 + Integer.parseInt(currentVersionCode);

            }
        }
        return calculationResult;
    }

    /**
     * 只计算前 pointNumCompareLength 段版本号
     */
    @NonNull
    public static long getVersionNum(String appVersion,int pointNumCompareLength){

        // Same fold as the one-argument version, over only the first pointNumCompareLength parts.
        // The count is clamped to the real number of parts, and 0 or less gives 0.
        String version = appVersion.toUpperCase().replace("V","");
        String[] versionArray = version.split("\\.");
        long calculationResult = 0;
        int versionLength = versionArray.length;
        if( pointNumCompareLength > versionLength){
            pointNumCompareLength = versionLength;
        }
        Logger.debug(TAG,"----length="+pointNumCompareLength+" appVersion="+version);
        if(versionArray != null ){
            for( int i = 0 ; i < pointNumCompareLength ; i++  ){

                String currentVersionCode = versionArray[i];
                Logger.debug(TAG,"---version["+i+"]="+versionArray[i]);
                calculationResult = calculationResult * i * 100 + Integer.parseInt(currentVersionCode);

            }
        }
        return calculationResult;
    }

    /**
     * Counts dot-separated parts after removing V; "v2.0.1" gives 3. String.split drops trailing
     * empty parts, so "2." gives 1.
     */
    public static int getVersionPointNum(String appVersion){

        String version = appVersion.toUpperCase().replace("V","");
        String[] versionArray = version.split("\\.");

        return versionArray.length;
    }

    @Override
    public String toString() {
        StringBuffer stringBuffer = new StringBuffer();
        stringBuffer.append("--AppVersionInf: updateInf="+updateInf)
                .append(" ,appName="+appName)
                .append(" ,appDownloadUrl="+ appDownloadUrl)
                .append(" ,appVersion="+appVersion)
                .append(" ,versionNum="+versionNum)
                .append(" ,apkFilePath="+apkFilePath);
        return stringBuffer.toString();

    }

    /**
     * Parcelable requires this static creator to rebuild instances and arrays.
     */
    public static final Parcelable.Creator<AppVersionInf> CREATOR = new Creator<AppVersionInf>() {
        @Override
        public AppVersionInf createFromParcel(Parcel source) {
            return new AppVersionInf(source);
        }

        @Override
        public AppVersionInf[] newArray(int size) {
            return new AppVersionInf[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The write order must match the Parcel constructor's read order exactly; a new field goes
        // at the same position in both.
        dest.writeString(this.updateInf);
        dest.writeString(this.appName);
        dest.writeString(this.appDownloadUrl);
        dest.writeString(this.appVersion);
        dest.writeString(this.apkFilePath);
        dest.writeLong(this.versionNum);
    }

    protected AppVersionInf(Parcel in) {
        this.updateInf = in.readString();
        this.appName = in.readString();
        this.appDownloadUrl = in.readString();
        this.appVersion = in.readString();
        this.apkFilePath = in.readString();
        // versionNum is read back as stored, not recomputed from appVersion.
        this.versionNum = in.readLong();
    }
}
