package com.ixteto.baselibrary.data.schema;

import com.rallavel.greendao.annotation.EntityGenerateClass;
import com.rallavel.greendao.annotation.EntityGenerateMehtod;
import com.rallavel.greendao.annotation.EntityInject;

import de.greenrobot.daogenerator.Entity;

/**
 * The app's six entities. The entity classes in data.bean are written by hand and kept as they
 * are (setSkipGeneration), so only their DAOs are generated. Property order is the order of each
 * bean's all-arguments constructor, which the DAO's readEntity calls.
 */
@EntityGenerateClass
public class DaoEntities {

    @EntityGenerateMehtod
    public void dtcItemDetail(@EntityInject(value = "DTCItemDetail", implementsSerializable = true) Entity entity) {
        entity.setSkipGeneration(true);
        entity.addIdProperty();
        entity.addStringProperty("trbCde");
        entity.addStringProperty("trbCdeDes");
        entity.addStringProperty("causeDescribe");
        entity.addLongProperty("vehicleInfoIndex");
    }

    /**
     * The constructor takes scanRecordIndex before troubleCodeTypeId, so the columns do too.
     */
    @EntityGenerateMehtod
    public void troubleCode(@EntityInject("TroubleCode") Entity entity) {
        entity.setSkipGeneration(true);
        entity.addIdProperty();
        entity.addIntProperty("troubleCodeIndex");
        entity.addStringProperty("troubleCodeId");
        entity.addStringProperty("troubleCodeName");
        entity.addIntProperty("systemId");
        entity.addStringProperty("systemName");
        entity.addStringProperty("scanName");
        entity.addLongProperty("vehicleInfoIndex");
        entity.addBooleanProperty("isFreezeFrame");
        entity.addDateProperty("scanTime");
        entity.addLongProperty("scanRecordIndex");
        entity.addIntProperty("troubleCodeTypeId");
    }

    /** No key: one row per type id, language and name. */
    @EntityGenerateMehtod
    public void troubleCodeType(@EntityInject("TroubleCodeType") Entity entity) {
        entity.setSkipGeneration(true);
        entity.addIntProperty("troubleCodeTypeId");
        entity.addStringProperty("language");
        entity.addStringProperty("troubleCodeTypeName");
    }

    /** No key; versionNum is derived from appVersion and not stored. */
    @EntityGenerateMehtod
    public void appVersionInf(@EntityInject("AppVersionInf") Entity entity) {
        entity.setSkipGeneration(true);
        entity.addStringProperty("updateInf");
        entity.addStringProperty("appName");
        entity.addStringProperty("appDownloadUrl");
        entity.addStringProperty("appVersion");
        entity.addStringProperty("apkFilePath");
    }

    /** The car model (carMode) is stored in the CAR_MAKE column. A plain entity, not active. */
    @EntityGenerateMehtod
    public void vehicleInfo(@EntityInject("VehicleInfo") Entity entity) {
        entity.setSkipGeneration(true);
        entity.setActive(false);
        entity.addIdProperty();
        entity.addStringProperty("vciCode");
        entity.addStringProperty("carBrand");
        entity.addStringProperty("carMode").columnName("CAR_MAKE");
        entity.addStringProperty("carYear");
        entity.addStringProperty("language");
    }

    /** A plain entity, not active. */
    @EntityGenerateMehtod
    public void scanRecord(@EntityInject("ScanRecord") Entity entity) {
        entity.setSkipGeneration(true);
        entity.setActive(false);
        entity.addIdProperty();
        entity.addLongProperty("vehicleInfoIndex");
        entity.addDateProperty("scanTime");
        entity.addStringProperty("language");
    }
}
