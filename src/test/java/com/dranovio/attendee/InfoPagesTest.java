/*
 * Robolectric tests that open the show's pages from the login screen, dashboard, slide menu and an
 * exhibitor's video list, and check which activity opens. The webView and lastUrl helpers check
 * the URL or HTML a web view was last given through its shadow. The guide test compares the PDF
 * downloaded into the cache dir with the stub server's file, then draws its first page through the
 * shadowed PDF renderer and counts dark pixels. The two-show test changes the shared
 * SettingsManager show codes and puts them back in a finally block.
 */
package com.dranovio.attendee;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Point;
import android.support.v4.view.ViewPager;
import android.webkit.WebView;

import com.dranovio.attendee.pdfview.PDFPagesProvider;

import com.dranovio.attendee.webservices.DataUpdater;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The show's pages: register now, featured content, social media, about the show and the app,
 * additional items (the attendee's web page, a list with a list of places, a PDF) and the video viewers.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h2000dp", shadows = {ShadowPdfRenderer.class, ShadowPdfRenderer.ShadowPage.class})
public class InfoPagesTest {

    /**
     * From the login screen to the show's pages: register now, then, signed in, each page from the dashboard
     * and the slide menu shows or fetches its content.
     */
    @Test
    public void theShowPagesOpenFromTheLoginScreenAndTheDashboard() throws Exception {
        // a sync that an earlier start left running ends, as when the dashboard closes
        DataUpdater.getInstance().stop();
        // The app is launched without signing in, so the login screen is current.
        AppRunner runner = new AppRunner();
        runner.launch();
        runner.click("register_now_link");
        assertEquals(OpenWebViewActivity.class, runner.getCurrent().getClass());
        // The register link opens the web viewer on the show's additional register page.
        assertTrue(lastUrl(runner, R.id.webView_attendee_content).endsWith("/1001/additional/register.html"));
        runner.pressBack();
        runner.click("login_by_email_button");
        runner.type("login_edittext_1", "alice@harborexpo.example");
        runner.type("login_edittext_2", "harbor123");
        runner.click("login_button");

        // the featured content pages turn by themselves; the user swipes to the show's welcome
        ((ViewPager) runner.getCurrent().findViewById(R.id.featured_content_viewpager)).setCurrentItem(1);
        runner.click("Welcome");
        assertEquals(OpenWebViewActivity.class, runner.getCurrent().getClass());
        // The welcome page is given to the web view as HTML data with a base URL, not as a URL, so
        // its content is read from getLastLoadDataWithBaseURL.
        assertTrue(shadowOf(webView(runner, R.id.webView_attendee_content)).getLastLoadDataWithBaseURL().data.contains("Welcome to Harbor Expo!"));
        runner.pressBack();
        ((ViewPager) runner.getCurrent().findViewById(R.id.featured_content_viewpager)).setCurrentItem(2);
        runner.click("Blue Harbor Logistics");
        assertTrue(lastUrl(runner, R.id.webView_attendee_content).endsWith("/1001/exhibitors/blueharbor.html"));
        runner.pressBack();
        runner.click("Harbor Expo in 60 seconds");
        assertEquals(VideoPlayerActivity.class, runner.getCurrent().getClass());
        // The video plays in its own activity's web view, whose URL holds the video's id.
        assertTrue(lastUrl(runner, R.id.video_player_webview).contains("/hxvideo0001"));
        runner.pressBack();

        runner.openSlideMenu();
        runner.click("Social Media");
        runner.click("socialIcon");
        assertEquals(OpenWebViewActivity.class, runner.getCurrent().getClass());
        assertTrue(lastUrl(runner, R.id.webView_attendee_content).contains("/1001/socialmedia/"));
        runner.pressBack();

        runner.openSlideMenu();
        runner.click("About the Show");
        // describe() lists each view as "#id \"text\"", which is the form matched here.
        assertTrue(runner.describe().contains("#about_show_title_text_view \"Harbor Expo\""));
        runner.openSlideMenu();
        runner.click("About the App");
        assertTrue(runner.describe(), runner.describe().contains("#versionTextView \"1.0-1\""));

        runner.openSlideMenu();
        runner.click("My Registration");
        // The registration URL carries the signed-in attendee's user name and registration number
        // as query parameters.
        assertTrue(lastUrl(runner, R.id.webView_attendee_content).endsWith("/1001/additional/registration.html?user=alice.morgan&reg=100201"));
        runner.openSlideMenu();
        runner.click("Visitor Info");
        runner.click("Hotels");
        assertEquals(DashboardAdditionalItemActivity.class, runner.getCurrent().getClass());
        runner.click("Harbor Inn");
        // A place opens the bundled address.html asset, and the place itself goes to it as an
        // intent extra.
        assertEquals("file:///android_asset/address.html", lastUrl(runner, R.id.webView_attendee_content));
        assertTrue(runner.getCurrent().getIntent().getStringExtra("address").endsWith("|100 Harbor Way, Portland, OR 97209"));
        runner.pressBack();
        // Two backs leave the place page and then the hotel list.
        runner.pressBack();

        // The cache dir is read before the guide opens, because the viewer's download lands there.
        File cache = RuntimeEnvironment.getApplication().getCacheDir();
        runner.openSlideMenu();
        runner.click("Show Guide");
        assertEquals(OpenPDFActivity.class, runner.getCurrent().getClass());
        // the viewer fetched the guide and draws its page: the title line is printed near the top, the rest is blank
        File[] downloads = cache.listFiles((dir, name) -> name.startsWith("download") && name.endsWith(".pdf"));
        // A single matching file shows the guide was fetched once.
        assertEquals(1, downloads.length);
        assertTrue(Arrays.equals(Files.readAllBytes(new File("stubs/server/data/www/resources/1001/additional/showguide.pdf").toPath()),
                Files.readAllBytes(downloads[0].toPath())));
        // The page provider is the viewer's private field, read by reflection.
        PDFPagesProvider pages = ReflectionHelpers.getField(runner.getCurrent(), "pdfPagesProvider");
        assertEquals(new Point(612, 792), pages.getPageSize(0));
        // Drawn at width 612, the 612 by 792 page keeps its ratio, so the bitmap is 792 rows high.
        Bitmap page = pages.getPageBitmap(0, 612);
        assertEquals(792, page.getHeight());
        // Rows 50 to 79 hold the printed title line, and from row 80 to the last row no pixel is
        // dark.
        assertTrue(darkPixels(page, 50, 80) > 100);
        assertEquals(0, darkPixels(page, 80, 792));
    }

    /** With two shows configured, About the Show, Social Media and Speakers each offer the choice of show. */
    @Test
    public void showPagesOfferTheChoiceOfShowWhenTwoAreConfigured() throws Exception {
        DataUpdater.getInstance().stop();
        AppRunner runner = new AppRunner();
        runner.signIn("alice@harborexpo.example", "harbor123");
        // The show codes are a comma-separated string, and adding ",CONF" makes two shows
        // configured.
        String showCodes = SettingsManager.getInstance().getValidShowCodes();
        SettingsManager.getInstance().setValidShowCodes(showCodes + ",CONF");
        try {
            runner.openSlideMenu();
            runner.click("About the Show");
            // With two shows, each page shows the colocation spinner for choosing one.
            assertTrue(runner.describe().contains("#colocationspinner"));
            runner.openSlideMenu();
            runner.click("Social Media");
            assertTrue(runner.describe().contains("#colocationspinner"));
            runner.openSlideMenu();
            runner.click("Speakers");
            assertTrue(runner.describe().contains("#colocationspinner"));
        } finally {
            // SettingsManager is a shared singleton, so the original codes are restored even when
            // an assertion fails.
            SettingsManager.getInstance().setValidShowCodes(showCodes);
        }
    }

    // Counts the pixels in rows fromRow up to but not including toRow, across every column, whose
    // red channel is below 128. Only red is tested. With toRow 792 on a 792-row page, the last row
    // checked is 791.
    private static int darkPixels(Bitmap page, int fromRow, int toRow) {
        int dark = 0;
        for (int y = fromRow; y < toRow; y++) {
            for (int x = 0; x < page.getWidth(); x++) {
                dark += Color.red(page.getPixel(x, y)) < 128 ? 1 : 0;
            }
        }
        return dark;
    }

    /** An exhibitor's videos, as its detail page opens them: the list, and a tapped video in the web viewer. */
    @Test
    public void exhibitorVideosOpenInTheWebViewer() throws Exception {
        AppRunner runner = new AppRunner();
        runner.launch();
        // The video list is started directly with an exhibitor's uid extra, as its detail page
        // would start it.
        runner.start(new Intent(RuntimeEnvironment.getApplication(), ViewVideoActivity.class).putExtra("uid", "EXH-101"));
        runner.click("A day at the hub");
        assertEquals(OpenWebViewActivity.class, runner.getCurrent().getClass());
        assertTrue(lastUrl(runner, R.id.webView_attendee_content).endsWith("/1001/exhibitors/blueharbor-video.html"));

        runner.start(new Intent(RuntimeEnvironment.getApplication(), ViewVideoActivity.class).putExtra("uid", "EXH-102"));
        // An exhibitor with no videos gets the empty-list label instead of a list.
        assertTrue(runner.describe().contains("#no_videos_label \"No videos available\""));
    }

    private static WebView webView(AppRunner runner, int id) {
        return (WebView) runner.getCurrent().findViewById(id);
    }

    private static String lastUrl(AppRunner runner, int id) {
        return shadowOf(webView(runner, id)).getLastLoadedUrl();
    }
}
