package com.rallavel.greendao.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Marks the one class of a scanned package that holds the generator settings
 * (read by AnnotationGenerateService.getGenerateInfo).
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface GenerateConfig {

    /** Directory the DAO sources are written to. */
    String outDir();

    /** Directory for the generated DAO unit tests; "" keeps the GenerateInfo default (none). */
    String outDirTest() default "";

    SchemaConfig schemaConfig();
}
