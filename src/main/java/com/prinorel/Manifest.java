/*
 * Holds the app's custom permission names as string constants.
 */
package com.prinorel;

public final class Manifest {
    public static final class permission {
        public static final String MAPS_RECEIVE="com.prinorel.permission.MAPS_RECEIVE";
        public static final String RETURN_PHOTO="com.prinorel.permission.RETURN_PHOTO";
    }
}
