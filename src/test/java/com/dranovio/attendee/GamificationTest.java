/*
 * Robolectric tests that drive the app through AppRunner. Each one starts the stub servers, posts
 * an attendee's saved flags and then signs in, so the app shows the posted state after sign-in. It
 * then moves by tapping labels and checks views, dialogs, toasts, the exported CSV and a
 * notification. The booths helper reads the game's list rows so the expected lists can be compared
 * as plain strings.
 */
package com.dranovio.attendee;

import android.Manifest;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Environment;
import android.support.v7.widget.RecyclerView;
import android.webkit.WebView;
import android.widget.TextView;

import com.dranovio.attendee.widgets.GamificationCardView;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.Result;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The game's booths and rules, and the briefcase export, for a signed-in attendee. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h2000dp")
public class GamificationTest {

    /**
     * What Alice saved on another device (a session, a booth scanned for the game) reaches the app: only
     * booths with a game question are in the game and the scanned one counts; scanning the other one adds
     * it to her exhibitors and reaches the show's goal. The briefcase exports her saved items.
     */
    @Test
    public void gameCountsBoothsScannedForItAndTheBriefcaseExportsSavedItems() throws Exception {
        // The stub servers are started before anything is posted or signed in against.
        AppRunner.startServers();
        AppRunner.post("setSessionFlagsV2.0_ASPS.jsp", "{\"token\": \"100201\", \"changes\": [{\"uid\": \"SES-201\", \"mine\": 1}]}");
        // Booth 101 is posted as mine, visited and with matchType "G", and the game list below
        // shows it as visited before any scan in the app.
        AppRunner.post("setExhibitorFlags.jsp", "{\"token\": \"100201\", \"changes\": [{\"uid\": \"EXH-101\", \"mine\": 1, \"visited\": \"Y\", \"matchType\": \"G\"}]}");
        AppRunner runner = new AppRunner();
        runner.signIn("alice@harborexpo.example", "harbor123");

        runner.openSlideMenu();
        runner.click("Game");
        assertTrue(shadowOf((WebView) runner.getCurrent().findViewById(R.id.gamefication_content_webview))
                .getLastLoadedUrl().endsWith("/1001/gamesRule.html"));
        // Only two booths are listed, and only the posted one carries the visited mark.
        assertEquals(Arrays.asList("Booth: #101 visited", "Booth: #102"), booths(runner));
        runner.click("Scan");
        // the camera reads the code of booth 102
        ((CaptureActivity) runner.getCurrent()).handleDecodeExternally(new Result("CSICSI||||EXH-102", null, null, BarcodeFormat.QR_CODE));
        // settle lets the work started by the scan finish before its dialog is tapped.
        runner.settle();
        // The first OK closes the dialog the scan raises, and the congratulation appears only
        // after it.
        runner.click("OK");
        // describe() is also the failure message, so a failing run prints the whole screen.
        assertTrue(runner.describe(), runner.describe().contains("Congratulations! You have visited every booth."));
        runner.click("OK");
        assertEquals(Arrays.asList("Booth: #101 visited", "Booth: #102 visited"), booths(runner));

        // The export writes to external storage, so the write permission is granted and storage is
        // marked mounted first.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        runner.openSlideMenu();
        runner.click("Briefcase");
        runner.click("Export");
        // With no row ticked, Export only shows this toast.
        assertEquals("Select any one briefcase item", ShadowToast.getTextOfLatestToast());
        runner.click("My Schedule");
        runner.click("My Exhibitors");
        runner.click("Export");
        // The CSV sits in a folder named after the app under external storage, and each export
        // writes to this same path.
        File csv = new File(Environment.getExternalStorageDirectory(), runner.getCurrent().getString(R.string.app_name) + "/MyBriefCase.csv");
        String exported = new String(Files.readAllBytes(csv.toPath()), "UTF-8");
        // A session row is type, title and an empty third field.
        assertTrue(exported, exported.contains("\"Session\",\"Opening Keynote: Ports of the Future\",\"\","));
        assertTrue(exported, exported.contains("\"Keynote slides\""));
        assertTrue(exported, exported.contains("Blue Harbor Logistics\",\"\","));
        assertTrue(exported, exported.contains("blueharbor-brochure.pdf"));
        // Northwind Cranes is exported from the flags, even though only Blue Harbor was posted as
        // the attendee's own.
        assertTrue(exported, exported.contains("\"Exhibitor\",\"Northwind Cranes\",\"\","));
        // a row ticked and unticked again is left out
        runner.click("My Schedule");
        runner.click("My Exhibitors");
        runner.click("My Exhibitors");
        runner.click("Export");
        // The second export overwrites the file, so it is read again.
        exported = new String(Files.readAllBytes(csv.toPath()), "UTF-8");
        assertFalse(exported, exported.contains("Northwind Cranes"));
        NotificationManager notifications = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
        // The export also posts a notification with id 100.
        assertNotNull(shadowOf(notifications).getNotification(100));
    }

    /** A speaker noted in two of her sessions is exported with each note under its own session's name, once. */
    @Test
    public void briefcaseExportsEachSpeakerNoteUnderItsSession() throws Exception {
        AppRunner.startServers();
        // Two notes for the same speaker are posted, one per session, SES-201 and SES-207.
        AppRunner.post("speakersFlagsV2.0.jsp", "{\"token\": \"100201\", \"changes\": [{\"mySpeakers\": [{\"spk_uid\": \"SPK-301\", \"mine\": 1}], \"notes\": ["
                + "{\"spk_uid\": \"SPK-301\", \"ses_uid\": \"SES-201\", \"notes\": \"Ask about cranes\"},"
                + "{\"spk_uid\": \"SPK-301\", \"ses_uid\": \"SES-207\", \"notes\": \"Get the slides\"}]}]}");
        AppRunner runner = new AppRunner();
        runner.signIn("alice@harborexpo.example", "harbor123");

        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        runner.openSlideMenu();
        runner.click("Briefcase");
        runner.click("My Speakers");
        runner.click("Export");
        File csv = new File(Environment.getExternalStorageDirectory(), runner.getCurrent().getString(R.string.app_name) + "/MyBriefCase.csv");
        String exported = new String(Files.readAllBytes(csv.toPath()), "UTF-8");
        // Both notes share one quoted field as "session title:note", each ending in a newline and
        // in the order posted, on a single speaker row.
        assertTrue(exported, exported.contains("\"Speaker\",\"Dana Whitfield\",\"Port of Portland Authority\","
                + "\"Opening Keynote: Ports of the Future:Ask about cranes\nClosing Keynote: The Connected Harbor:Get the slides\n\""));
    }

    /** The booths the game lists, each with its visited mark. */
    private static List<String> booths(AppRunner runner) {
        // getChildCount counts only the rows laid out on screen. The class's h2000dp qualifier
        // gives a screen tall enough for every booth.
        RecyclerView booths = (RecyclerView) runner.getCurrent().findViewById(R.id.gamification_booths_recyclerview);
        List<String> shown = new ArrayList<>();
        for (int i = 0; i < booths.getChildCount(); i++) {
            GamificationCardView card = (GamificationCardView) booths.getChildAt(i).findViewById(R.id.gcv_row);
            // The label text comes from the card's labelTextView, and " visited" is added when the
            // card reports isVisited().
            shown.add(((TextView) card.findViewById(R.id.labelTextView)).getText() + (card.isVisited() ? " visited" : ""));
        }
        return shown;
    }
}
