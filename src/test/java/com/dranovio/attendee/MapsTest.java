package com.dranovio.attendee;

import android.database.Cursor;
import android.graphics.PointF;
import android.os.Bundle;
import android.support.v4.widget.CursorAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.ListPopupWindow;
import android.widget.ListView;
import android.widget.TextView;

import com.dranovio.attendee.ui.MapsGLRenderer;
import com.dranovio.attendee.ui.helpers.BoothRectangle;
import com.dranovio.attendee.ui.helpers.MatrixTrackingGL;
import com.dranovio.attendee.ui.helpers.RoutingManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowBluetoothAdapter;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.microedition.khronos.opengles.GL;
import javax.microedition.khronos.opengles.GL10;
import javax.microedition.khronos.opengles.GL11;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = {ShadowPdfRenderer.class, ShadowPdfRenderer.ShadowPage.class})
public class MapsTest {

    /**
     * An attendee opens Maps, picks a hall from the list (floor maps, then static maps), the map draws its
     * booths, a search finds a booth, and a route between two booths runs along the hall's aisles.
     */
    @Test
    public void findsABoothAndRoutesBetweenTwoBooths() throws Exception {
        AppRunner runner = new AppRunner();
        runner.signIn("alice@harborexpo.example", "harbor123");
        runner.click("Maps");
        assertTrue(runner.describe().contains("\"Hall A\"\n"));
        assertTrue(runner.describe().contains("\"Venue Overview\"\n"));
        runner.click("Venue Overview");
        runner.pressBack();
        assertEquals(MapsListActivity.class, runner.getCurrent().getClass());
        runner.pressBack();
        runner.click("Hall B");
        MapsGLRenderer renderer = ReflectionHelpers.getField(runner.getCurrent(), "renderer");
        drawSurface(renderer);
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertEquals(2, renderer.boothRectangles.size());

        runner.menu("search_menu_item");
        runner.type("search_src_text", "tide");
        choose(runner, "search_src_text", "Tidewater Software");
        assertEquals(new PointF(-275, -1000), renderer.getCenter());
        for (BoothRectangle booth : renderer.boothRectangles) {
            assertEquals(booth.getOrgId().equals("EXH-103") ? BoothRectangle.OUTLINED_HIGHLIGHT : BoothRectangle.NORMAL_HIGHLIGHT,
                    booth.getHighlightedStatus());
        }

        runner.click("fab");
        choose(runner, "source_location_textview", "Anchor Cold Storage");
        choose(runner, "destination_location_textview", "Tidewater Software");
        runner.click("fab");
        assertTrue(runner.getCurrent() instanceof MapsActivity);
        // from the destination's door back to the source's, over the aisle B1-B2 rather than round by B3
        assertEquals(Arrays.asList(new PointF(275, 1100), new PointF(275, 1180), new PointF(725, 1180), new PointF(725, 1100)),
                RoutingManager.getInstance().getRoutingPoints());
    }

    /**
     * The route screen opened from a hall's map and recreated from its saved state (the device turned)
     * still offers that hall's booths.
     */
    @Test
    public void recreatedRouteScreenStillListsTheHallsBooths() throws Exception {
        AppRunner runner = new AppRunner();
        runner.signIn("alice@harborexpo.example", "harbor123");
        runner.click("Maps");
        runner.click("Hall B");
        drawSurface(ReflectionHelpers.getField(runner.getCurrent(), "renderer"));
        runner.click("fab");
        RouteActivity route = (RouteActivity) runner.getCurrent();
        Bundle saved = new Bundle();
        route.onSaveInstanceState(saved);

        RouteActivity recreated = Robolectric.buildActivity(RouteActivity.class, route.getIntent()).setup(saved).get();
        AutoCompleteTextView destination = recreated.findViewById(R.id.destination_location_textview);
        // the suggestions that the empty field offers
        Cursor rows = ((CursorAdapter) destination.getAdapter()).runQueryOnBackgroundThread("");
        List<String> companies = new ArrayList<>();
        while (rows.moveToNext()) {
            companies.add(rows.getString(rows.getColumnIndex("company")));
        }
        assertEquals(Arrays.asList("Anchor Cold Storage", "Tidewater Software"), companies);
    }

    /**
     * During the show, on a device without Bluetooth, the route screen's nearest
     * exhibitor booth is not found, and the screen stays.
     */
    @Test
    public void nearestBoothWithoutBluetoothIsNotFound() throws Exception {
        ShadowBluetoothAdapter.setIsBluetoothSupported(false);
        AppRunner runner = new AppRunner();
        runner.signIn("alice@harborexpo.example", "harbor123");
        runner.click("Maps");
        runner.click("Hall B");
        drawSurface(ReflectionHelpers.getField(runner.getCurrent(), "renderer"));
        runner.click("fab");
        choose(runner, "source_location_textview", "Nearest Exhibitor Booth");

        assertEquals(RouteActivity.class, runner.getCurrent().getClass());
        assertEquals(runner.getCurrent().getString(R.string.exhibitor_search_failed_message), ShadowToast.getTextOfLatestToast());
        assertEquals("", ((TextView) runner.getCurrent().findViewById(R.id.source_location_textview)).getText().toString());
    }

    /**
     * Plays the device's GL thread for the map: creates and sizes the surface and draws a frame, with a GL
     * that draws nothing and names each texture it is asked for.
     */
    static void drawSurface(MapsGLRenderer renderer) {
        int[] textures = {0};
        GL10 gl = new MatrixTrackingGL((GL) Proxy.newProxyInstance(MatrixTrackingGL.class.getClassLoader(),
                new Class[]{GL.class, GL10.class, GL11.class}, (proxy, method, args) -> {
                    if (method.getName().equals("glGenTextures")) {
                        for (int i = 0; i < (int) args[0]; i++) {
                            ((int[]) args[1])[(int) args[2] + i] = ++textures[0];
                        }
                    }
                    return method.getReturnType() == boolean.class ? false : method.getReturnType() == int.class ? 0 : null;
                }));
        renderer.onSurfaceCreated(gl, null);
        renderer.onSurfaceChanged(gl, 480, 640);
        renderer.onDrawFrame(gl);
    }

    /** Taps the suggestion of a text field's drop-down whose company is the given name. */
    static void choose(AppRunner runner, String field, String company) throws Exception {
        AutoCompleteTextView view = runner.getCurrent().findViewById(
                runner.getCurrent().getResources().getIdentifier(field, "id", runner.getCurrent().getPackageName()));
        view.showDropDown();
        runner.settle();
        ListView list = ((ListPopupWindow) ReflectionHelpers.getField(view, "mPopup")).getListView();
        for (int i = 0; i < list.getCount(); i++) {
            Cursor row = (Cursor) list.getItemAtPosition(i);
            if (company.equals(row.getString(row.getColumnIndex("company")))) {
                list.performItemClick(list.getAdapter().getView(i, null, list), i, list.getItemIdAtPosition(i));
                runner.settle();
                return;
            }
        }
        fail("no suggestion " + company);
    }
}
