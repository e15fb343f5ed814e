/*
 * Each getter reads a system property at call time and caches nothing.
 */
package com.braredex.uhouzz;

/**
 * Values the app keeps hidden until run time (customer-service and mini-program ids). Nothing is
 * stored here: each getter reads the system property named after it ("crobd.j", "crobd.k",
 * "crobd.r"), which is empty unless a test or the start sets it.
 */
public class Crobd {

    public Crobd() {
    }

    public static String getJ() {
        // The "" default means the getters never return null, only empty when the property is
        // unset.
        return System.getProperty("crobd.j", "");
    }

    public static String getK() {
        return System.getProperty("crobd.k", "");
    }

    public static String getR() {
        return System.getProperty("crobd.r", "");
    }
}
