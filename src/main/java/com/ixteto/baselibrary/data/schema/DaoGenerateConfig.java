package com.ixteto.baselibrary.data.schema;

import com.rallavel.greendao.annotation.GenerateConfig;
import com.rallavel.greendao.annotation.SchemaConfig;
import com.rallavel.greendao.service.AnnotationGenerateService;

/**
 * Settings of the app's greenDAO schema, read by the com.rallavel.greendao generator, and its
 * start: main() generates DaoMaster, DaoSession and the entity DAOs into outDir (relative to the
 * working directory, i.e. run it from the project directory). The build runs it from android.sh.
 */
@GenerateConfig(outDir = "target/generated-sources/dao",
        schemaConfig = @SchemaConfig(defaultJavaPackage = "com.ixteto.baselibrary.data.bean",
                version = 1,
                defaultJavaPackageDao = "com.ixteto.baselibrary.data.dao",
                enableKeepSectionsByDefault = false,
                enableActiveEntitiesByDefault = true))
public class DaoGenerateConfig {

    public static void main(String[] args) throws Exception {
        new AnnotationGenerateService(DaoGenerateConfig.class.getPackage().getName()).generate();
    }
}
