package com.dranovio.attendee.ui.helpers;

import android.graphics.PointF;
import android.os.AsyncTask;

import com.dranovio.attendee.util.Astar;

import java.util.LinkedList;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Holds one A* router per map and the last route asked for. The route runs from the destination
 * back to the source, as Astar returns it.
 */
public class RoutingManager {

    private static RoutingManager instance;

    private Map<String, Astar> astarInstances = new ConcurrentHashMap<String, Astar>();

    private RoutingDelegate routingDelegate;

    private LinkedList<PointF> routingPoints;

    private String sourceBoothNumber;

    private String destinationBoothNumber;

    private int routeRequest;

    public static synchronized RoutingManager getInstance() {
        if (instance == null)
            instance = new RoutingManager();
        return instance;
    }

    private RoutingManager() {
    }

    public void setRoutingDelegate(RoutingDelegate routingDelegate) {
        this.routingDelegate = routingDelegate;
    }

    public void setAstarInstance(String mapName, Astar astar) {
        astarInstances.put(mapName, astar);
    }

    public boolean isReady(String mapName) {
        Astar astar = astarInstances.get(mapName);
        return astar != null && astar.isInitialized();
    }

    /**
     * Loads the booths and pathway points of the map into its router. Runs on the caller's
     * thread, which is a background one for both callers.
     */
    public void initializeAstar(String mapName) {
        Astar astar = astarInstances.get(mapName);
        if (astar == null) {
            astar = new Astar(mapName);
            astarInstances.put(mapName, astar);
        }
        if (routingDelegate != null)
            routingDelegate.isInitializing(mapName);
        astar.initializeData();
        if (routingDelegate != null && astar.isInitialized())
            routingDelegate.finishedInitializing(mapName);
    }

    /**
     * Source and destination are booth numbers, which are also the ids of the booths' pathway
     * points. The search runs in the background; finishedRouting comes on the main thread. A booth
     * with no pathway point on the map gives an empty route.
     */
    public void getRouteForSourceAndDestination(final String source, final String destination, final String mapName) {
        sourceBoothNumber = source;
        destinationBoothNumber = destination;
        final int request = ++routeRequest;
        if (routingDelegate != null)
            routingDelegate.routingUnderProgress(source, destination);

        new AsyncTask<Void, Void, LinkedList<PointF>>() {
            @Override
            protected LinkedList<PointF> doInBackground(Void... params) {
                Astar astar = astarInstances.get(mapName);
                if (astar == null || !astar.isInitialized()
                        || astar.findINode(source) == null || astar.findINode(destination) == null)
                    return new LinkedList<PointF>();
                return astar.findShortestPath(source, destination);
            }

            @Override
            protected void onPostExecute(LinkedList<PointF> points) {
                if (request != routeRequest)
                    return;
                routingPoints = points;
                if (routingDelegate != null)
                    routingDelegate.finishedRouting();
            }
        }.execute();
    }

    public LinkedList<PointF> getRoutingPoints() {
        return routingPoints;
    }

    public String getSourceBoothNumber() {
        return sourceBoothNumber;
    }

    public String getDestinationBoothNumber() {
        return destinationBoothNumber;
    }

    public void clearRoutes() {
        routeRequest++;
        routingPoints = null;
        sourceBoothNumber = null;
        destinationBoothNumber = null;
    }

    public interface RoutingDelegate {
        void isInitializing(String mapName);

        void finishedInitializing(String mapName);

        void routingUnderProgress(String source, String destination);

        void finishedRouting();
    }
}
