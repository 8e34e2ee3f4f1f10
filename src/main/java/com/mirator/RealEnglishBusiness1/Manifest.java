/*
 * Holds the C2D_MESSAGE permission name as a nested string constant.
 */
package com.mirator.RealEnglishBusiness1;

public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE="com.mirator.RealEnglishBusiness1.permission.C2D_MESSAGE";
    }
}
