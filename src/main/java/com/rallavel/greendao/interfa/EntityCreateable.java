package com.rallavel.greendao.interfa;

import com.rallavel.greendao.pojo.SchemaInfo;

import de.greenrobot.daogenerator.Schema;

/**
 * Adds entities to the schema; implementations are found by SimpleGenerateService and need a
 * public no-argument constructor.
 */
public interface EntityCreateable {

    void createEntity(Schema schema, SchemaInfo schemaInfo);
}
