/*
 * Declares a public class with no fields or methods.
 */
package com.dranovio.attendee.util;

public class GsonRequest {}
