package com.rallavel.greendao.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Marks a method of an {@link EntityGenerateClass} class that the generator calls, with its
 * parameters injected by {@link EntityInject}, {@link SchemaInfoInject} or {@link SchemaInject}.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.METHOD)
public @interface EntityGenerateMehtod {
}
