/*
 * Stand-in for the AMap search SDK: result of a forward geocode (never produced here).
 */
package com.amap.api.services.geocoder;

public class GeocodeResult {
}
