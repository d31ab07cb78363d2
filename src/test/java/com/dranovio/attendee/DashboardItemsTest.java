package com.dranovio.attendee;

import com.dranovio.attendee.models.Dashboard;
import com.dranovio.attendee.models.Item;
import com.dranovio.attendee.models.Section;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;

/** Which of the server's dashboard items DashboardItemsManager puts in the slide menu, and in what order. */
@RunWith(RobolectricTestRunner.class)
public class DashboardItemsTest {

    private static final String DASHBOARD = "{\"sections\": [{\"name\": \"Event\", \"items\": ["
            + "{\"identifier\": \"maps\", \"displayName\": \"Maps\", \"displayOrder\": 3},"
            + "{\"identifier\": \"sessions\", \"displayName\": \"Sessions\", \"displayOrder\": 1},"
            + "{\"identifier\": \"speakers\", \"displayName\": \"\", \"displayOrder\": 2},"
            + "{\"identifier\": \"whwc\", \"displayName\": \"Who is here\", \"displayOrder\": 2},"
            + "{\"identifier\": \"myBriefcase\", \"displayName\": \"Briefcase\", \"displayOrder\": 2},"
            + "{\"identifier\": \"lottery\", \"displayName\": \"Lottery\", \"displayOrder\": 2}], \"additionalItems\": ["
            + "{\"displayName\": \"Floor Plan\", \"displayOrder\": 1, \"url\": \"http://127.0.0.1/floor.pdf\"},"
            + "{\"identifier\": \"registernow\", \"displayName\": \"Register Now\", \"displayOrder\": 4, \"url\": \"http://127.0.0.1/register.html\"},"
            + "{\"identifier\": \"attendee_dashboard\", \"displayName\": \"My Account\", \"displayOrder\": 5, \"url\": \"http://127.0.0.1/account.html\"}]},"
            + "{\"name\": \"Info\", \"items\": [{\"identifier\": \"aboutapp\", \"displayName\": \"About the App\", \"displayOrder\": 1}]}]}";

    /**
     * Unnamed, hidden and unknown items stay out; an additional item without an identifier gets one from its
     * name; items sort by display order (plain items first where equal); sign-in swaps the registration for the
     * user's own items, and the registration address is kept only while the dashboard offers it.
     */
    @Test
    public void menuKeepsTheItemsTheUserMayUseInDisplayOrder() throws Exception {
        assertEquals(Arrays.asList("sessions:Sessions", "floorplan:Floor Plan", "maps:Maps", "registernow:Register Now", "|",
                "aboutapp:About the App", "|"), menu(DASHBOARD));
        assertEquals("http://127.0.0.1/register.html", DashboardItemsManager.registerNowUrl);

        AttendeeApp.setAuthenticationToken("T-1");
        assertEquals(Arrays.asList("sessions:Sessions", "floorplan:Floor Plan", "myBriefcase:Briefcase", "maps:Maps",
                "attendee_dashboard:My Account", "|", "aboutapp:About the App", "|"), menu(DASHBOARD));
        assertEquals("http://127.0.0.1/register.html", DashboardItemsManager.registerNowUrl);
        menu(DASHBOARD.replace("registernow", "register"));
        assertEquals("", DashboardItemsManager.registerNowUrl);
    }

    /** Has DashboardItemsManager process the dashboard as it does a downloaded one, and lists each section's items. */
    private static List<String> menu(String json) throws Exception {
        DashboardItemsManager manager = DashboardItemsManager.getInstance();
        manager.dashboardObj = DashboardItemsManager.gson.fromJson(json, Dashboard.class);
        Method process = DashboardItemsManager.class.getDeclaredMethod("processJSON", boolean.class);
        process.setAccessible(true);
        process.invoke(manager, false);
        List<String> menu = new ArrayList<>();
        for (Section section : manager.dashboardObj.getSections()) {
            for (Item item : section.getItems()) {
                menu.add(item.getIdentifier() + ":" + item.getDisplayName());
            }
            menu.add("|");
        }
        return menu;
    }
}
