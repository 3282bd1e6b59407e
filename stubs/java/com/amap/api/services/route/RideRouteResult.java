// Stand-in for AMap's RideRouteResult: the project only plans driving routes, so this is never produced.
package com.amap.api.services.route;

public class RideRouteResult {
}
