package com.rallavel.greendao.annotation;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Schema settings, given as the schemaConfig of a {@link GenerateConfig}.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target({})
public @interface SchemaConfig {

    /** Package of the entity classes. */
    String defaultJavaPackage();

    int version();

    /** Package of the DAO classes; "" means the entity package. */
    String defaultJavaPackageDao() default "";

    /** Package of the DAO tests; "" means the DAO package. */
    String defaultJavaPackageTest() default "";

    boolean enableKeepSectionsByDefault();

    boolean enableActiveEntitiesByDefault();
}
