/*
 * Exposes one permission name as a String constant for code.
 */
package com.sylelor.wrapper;

public final class Manifest {
    public static final class permission {
        public static final String MAPS_RECEIVE="com.example.map.permission.MAPS_RECEIVE";
    }
}
