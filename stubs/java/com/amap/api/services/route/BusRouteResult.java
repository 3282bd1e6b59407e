// Stand-in for AMap's BusRouteResult: the project only plans driving routes, so this is never produced.
package com.amap.api.services.route;

public class BusRouteResult {
}
