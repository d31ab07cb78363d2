package com.dranovio.attendee;

import android.graphics.PointF;
import android.os.Looper;

import com.dranovio.attendee.models.Booth;
import com.dranovio.attendee.models.Corner;
import com.dranovio.attendee.models.ManagedObjectContext;
import com.dranovio.attendee.models.PathwayPoint;
import com.dranovio.attendee.ui.helpers.PolygonTriangulation;
import com.dranovio.attendee.ui.helpers.RoutingManager;
import com.dranovio.attendee.ui.helpers.Triangulate;
import com.dranovio.attendee.util.Astar;
import com.dranovio.attendee.util.AsyncTask;
import com.dranovio.attendee.webservices.MapsWebAction;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MapsRoutingTest {

    /**
     * The server's maps.json as the launch stores it: booths (numbers as text, colours without '#'), their
     * corners in order, the aisle points with their links and the reply's ETag; a run with that ETag keeps
     * the stored rows, one with another ETag builds them anew. A* over those aisles takes the shortest way
     * between two booths' doors, listed from the destination back to the source, and finds none to a booth
     * that no aisle reaches.
     */
    @Test
    public void mapsReplyIsStoredOnceAndRoutedOverItsAisles() throws Exception {
        new AppRunner().launch();
        ManagedObjectContext context = ManagedObjectContext.getInstance();
        String eTag = SettingsManager.getInstance().getMapsURL().openConnection().getHeaderField("ETag");
        assertEquals(eTag, AttendeeApp.getStoredMapEtag());

        context.loadMapsData();
        Booth blueHarbor = context.findBoothByBoothNumber("101");
        assertEquals(Arrays.asList("Blue Harbor Logistics", "Hall A", "EXH-101", "90CAF9"),
                Arrays.asList(blueHarbor.getCompany(), blueHarbor.getPlace(), blueHarbor.getOrg_id(), blueHarbor.getColor()));
        assertEquals("", context.findBoothByBoothNumber("102").getColor());
        List<Corner> corners = context.findAllCornersForBoothIdAndMapName("Hall A", blueHarbor.getBoothId());
        assertEquals(Arrays.asList("100.0,100.0", "300.0,100.0", "300.0,250.0", "100.0,250.0"), xy(corners));
        assertEquals(Arrays.asList("A1", "A3", "A4", "102"),
                context.findAllConnectingPointsForPathwayPoint(context.findPathwayPointById("A2", "Hall A")));
        blueHarbor.setCompany("Renamed here");
        blueHarbor.setRecordDirty(true);
        context.save();
        context.removeMapsData();

        runMapsWebAction(eTag);
        context.loadMapsData();
        assertEquals("Renamed here", context.findBoothByBoothNumber("101").getCompany());
        context.removeMapsData();
        runMapsWebAction("\"an older map\"");
        context.loadMapsData();
        assertEquals("Blue Harbor Logistics", context.findBoothByBoothNumber("101").getCompany());
        context.removeMapsData();
        assertEquals(eTag, AttendeeApp.getStoredMapEtag());

        Astar hallB = new Astar("Hall B");
        hallB.initializeData();
        Astar hallA = new Astar("Hall A");
        hallA.initializeData();
        assertEquals(Arrays.asList(new PointF(800, 1250), new PointF(800, 1180), new PointF(500, 1180), new PointF(200, 1180),
                new PointF(200, 1250)), hallA.findShortestPath("101", "103"));
        PathwayPoint walledIn = new PathwayPoint(context, "203");
        walledIn.x = 950;
        walledIn.y = 500;
        hallB.addPathwayPoints(walledIn);
        hallB.addBooth(new Booth(context, "203"));
        assertTrue(hallB.findShortestPath("201", "203").isEmpty());
    }

    /**
     * Booth outlines cut into triangles for drawing: a concave L-shaped booth given clockwise yields
     * counter-clockwise triangles (the faces the map draws) that cover it exactly and leave its notch out;
     * the index form for a booth's vertex buffer does the same; an outline that crosses itself is refused.
     */
    @Test
    public void boothOutlinesAreCutIntoTrianglesThatCoverThem() {
        List<PointF> triangles = new ArrayList<>();
        assertTrue(Triangulate.Process(new PointF[]{new PointF(0, 0), new PointF(0, 20), new PointF(10, 20),
                new PointF(10, 10), new PointF(20, 10), new PointF(20, 0)}, triangles));
        assertEquals(300, coveredArea(triangles, new PointF(15, 15)), 0.001);

        float[] vertices = {0, 0, 2, 10, 0, 2, 20, 0, 2, 20, 10, 2, 0, 10, 2};
        triangles.clear();
        for (short index : PolygonTriangulation.Process(vertices)) {
            triangles.add(new PointF(vertices[index * 3], vertices[index * 3 + 1]));
        }
        assertEquals(200, coveredArea(triangles, new PointF(10, 20)), 0.001);

        assertNull(PolygonTriangulation.Process(new float[]{0, 0, 2, 10, 10, 2, 10, 0, 2, 0, 10, 2}));
    }

    /** A route asked for and cleared before its search ends, as when the map closes meanwhile, stays cleared. */
    @Test
    public void routeClearedBeforeItsSearchEndsStaysCleared() throws Exception {
        new AppRunner().launch();
        RoutingManager routing = RoutingManager.getInstance();
        routing.initializeAstar("Hall A");
        routing.getRouteForSourceAndDestination("101", "103", "Hall A");
        routing.clearRoutes();
        for (int i = 0; i < 40; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertNull(routing.getRoutingPoints());
    }

    /** Runs the maps request as the data update does, with the ETag it has stored, and waits for it. */
    private static void runMapsWebAction(String storedETag) throws InterruptedException {
        MapsWebAction.setHasExecuted(false);
        new MapsWebAction().executeOnExecutor(AsyncTask.SERIAL_EXECUTOR, storedETag);
        for (int i = 0; i < 600 && !MapsWebAction.hasExecuted(); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(MapsWebAction.hasExecuted());
    }

    private static List<String> xy(List<Corner> corners) {
        List<String> xy = new ArrayList<>();
        for (Corner corner : corners) {
            xy.add(corner.getX() + "," + corner.getY());
        }
        return xy;
    }

    /** The area of the triangles, each of which must be counter-clockwise and must not hold the given point. */
    private static float coveredArea(List<PointF> triangles, PointF outside) {
        assertEquals(0, triangles.size() % 3);
        float area = 0;
        for (int i = 0; i < triangles.size(); i += 3) {
            PointF a = triangles.get(i), b = triangles.get(i + 1), c = triangles.get(i + 2);
            float twice = (b.x - a.x) * (c.y - a.y) - (b.y - a.y) * (c.x - a.x);
            assertTrue(twice > 0);
            assertFalse(cross(a, b, outside) > 0 && cross(b, c, outside) > 0 && cross(c, a, outside) > 0);
            area += twice / 2;
        }
        return area;
    }

    private static float cross(PointF from, PointF to, PointF p) {
        return (to.x - from.x) * (p.y - from.y) - (to.y - from.y) * (p.x - from.x);
    }
}
