// Small working replacement of AMap's RouteSearch (driving only): one path from the start through the
// passed points to the end, one step per stretch, each stretch as long as the great-circle distance
// times a road factor. The result reaches the listener later on the main thread, code 1000.
package com.amap.api.services.route;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.amap.api.maps.AMapUtils;
import com.amap.api.maps.model.LatLng;
import com.amap.api.services.core.LatLonPoint;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public class RouteSearch {
    private static final int SUCCESS = 1000;
    // Roads are longer than the straight line between two stops.
    private static final float ROAD_FACTOR = 1.3f;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private OnRouteSearchListener listener;

    public interface OnRouteSearchListener {
        void onBusRouteSearched(BusRouteResult busRouteResult, int errorCode);

        void onDriveRouteSearched(DriveRouteResult driveRouteResult, int errorCode);

        void onWalkRouteSearched(WalkRouteResult walkRouteResult, int errorCode);

        void onRideRouteSearched(RideRouteResult rideRouteResult, int errorCode);
    }

    public static class FromAndTo {
        private final LatLonPoint from;
        private final LatLonPoint to;

        public FromAndTo(LatLonPoint from, LatLonPoint to) {
            this.from = from;
            this.to = to;
        }

        public LatLonPoint getFrom() {
            return from;
        }

        public LatLonPoint getTo() {
            return to;
        }
    }

    public static class DriveRouteQuery {
        private final FromAndTo fromAndTo;
        private final List<LatLonPoint> passedByPoints;

        /** mode, avoidpolygons and avoidRoad change nothing here: every path is the straight stretches. */
        public DriveRouteQuery(FromAndTo fromAndTo, int mode, List<LatLonPoint> passedByPoints, List<List<LatLonPoint>> avoidpolygons, String avoidRoad) {
            this.fromAndTo = fromAndTo;
            this.passedByPoints = passedByPoints;
        }

        public FromAndTo getFromAndTo() {
            return fromAndTo;
        }

        public List<LatLonPoint> getPassedByPoints() {
            return passedByPoints;
        }
    }

    public RouteSearch(Context context) {
    }

    public void setRouteSearchListener(OnRouteSearchListener listener) {
        this.listener = listener;
    }

    public void calculateDriveRouteAsyn(DriveRouteQuery query) {
        List<LatLonPoint> stops = new ArrayList<LatLonPoint>();
        stops.add(query.getFromAndTo().getFrom());
        if (query.getPassedByPoints() != null) {
            stops.addAll(query.getPassedByPoints());
        }
        stops.add(query.getFromAndTo().getTo());
        float distance = 0;
        List<DriveStep> steps = new ArrayList<DriveStep>();
        for (int i = 1; i < stops.size(); i++) {
            LatLonPoint a = stops.get(i - 1);
            LatLonPoint b = stops.get(i);
            distance += AMapUtils.calculateLineDistance(new LatLng(a.getLatitude(), a.getLongitude()),
                    new LatLng(b.getLatitude(), b.getLongitude())) * ROAD_FACTOR;
            steps.add(new DriveStep(Arrays.asList(a, b)));
        }
        final DriveRouteResult result = new DriveRouteResult(
                Collections.singletonList(new DrivePath(distance, steps)),
                query.getFromAndTo().getFrom(), query.getFromAndTo().getTo());
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onDriveRouteSearched(result, SUCCESS);
                }
            }
        });
    }
}
