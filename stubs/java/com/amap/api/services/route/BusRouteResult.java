/*
 * Stand-in for the AMap search SDK: result of a bus route search (never produced here).
 */
package com.amap.api.services.route;

public class BusRouteResult {
}
