package com.dranovio.persistence.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Marks a public field as a table column. With joinColumnIndex -1 the column is called name;
 * any other index takes the name of that entry of the class's JoinColumns.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface Column {
	String name() default "";

	int joinColumnIndex() default -1;
}
