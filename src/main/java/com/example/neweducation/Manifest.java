/*
 * Holds the app's custom permission name strings as constants, grouped in a nested permission
 * class.
 */
package com.example.neweducation;

public final class Manifest {
    public static final class permission {
        public static final java.lang.String C2D_MESSAGE="com.example.neweducation.permission.C2D_MESSAGE";
        public static final java.lang.String MESSAGE="com.example.neweducation.push.permission.MESSAGE";
        public static final java.lang.String MIPUSH_RECEIVE="com.example.neweducation.permission.MIPUSH_RECEIVE";
    }

}
