/*
 * Stand-in for the AMap search SDK: result of a walking route search (never produced here).
 */
package com.amap.api.services.route;

public class WalkRouteResult {
}
