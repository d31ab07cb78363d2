package com.dranovio.persistence.annotation;

import com.dranovio.attendee.models.LinkTable;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Names the link table through which a relationship field is filled.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface JoinTable {
	Class<? extends LinkTable> value();
}
