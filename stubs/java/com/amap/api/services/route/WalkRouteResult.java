// Stand-in for AMap's WalkRouteResult: the project only plans driving routes, so this is never produced.
package com.amap.api.services.route;

public class WalkRouteResult {
}
