package com.dranovio.persistence.annotation;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * One id column of a link table: its name and the model class whose id it holds.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target({})
public @interface JoinColumn {
	String name();

	Class<?> references();
}
