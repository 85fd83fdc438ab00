/*
 * Holds a single constant: a reseller id kept as a string.
 */
package com.garrilin.streannott.util.constants;

public class Constants {
    public static final String RESELLER_ID_ACTUALIDAD = "5b749eab2cdc3a9d7757d2c5";
}
