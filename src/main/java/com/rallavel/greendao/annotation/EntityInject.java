package com.rallavel.greendao.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Injects a new de.greenrobot.daogenerator.Entity, added to the schema under this name.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.PARAMETER)
public @interface EntityInject {

    /** Entity class name. */
    String value();

    boolean implementsSerializable() default false;

    /** Table name; "" keeps greenDAO's default. */
    String tableName() default "";
}
