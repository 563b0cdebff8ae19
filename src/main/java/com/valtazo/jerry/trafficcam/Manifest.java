/*
 * Exposes the app's custom C2D_MESSAGE permission name as a constant.
 */
package com.valtazo.jerry.trafficcam;

public final class Manifest {
    public static final class permission {

        public static final String C2D_MESSAGE = "com.valtazo.jerry.trafficcam.permission.C2D_MESSAGE";
    }
}
