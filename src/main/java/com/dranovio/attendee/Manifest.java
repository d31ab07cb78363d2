package com.dranovio.attendee;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class Manifest {
    /**
     * Permission name for receiving C2D messages, generated rather than hand-edited.
     */
    public static final class permission {
        /**
         * Allows an application to receive C2D messages via C&#050;DM.
         */
        public static final String C2D_MESSAGE="com.dranovio.csattendee.e837a.permission.C2D_MESSAGE";
    }
}
