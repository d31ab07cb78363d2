/*
 * Drives the signed-in app through its profile screens with AppRunner, then checks the results in
 * two places: on the server through its JSP endpoints, and in the local attendee database. The
 * first test edits the title. It then answers the photo picker with a PNG written to the cache
 * directory, crops and uploads it, and changes another attendee on the server before delivering a
 * push broadcast so the app pulls the change. The second test clears the city field, refills it,
 * and reads the screen through describe(). registrant fetches one attendee's record in the form
 * other attendees' apps receive it.
 */
package com.dranovio.attendee;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;

import com.dranovio.attendee.models.AttendeeDBHelper;

import org.json.simple.JSONArray;
import org.json.simple.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ProfileTest {

    /**
     * The user's own profile from the menu header: an edited title and a new photo are stored on the
     * server; another attendee's changed profile reaches the user's attendee list with a "delta" push.
     */
    @Test
    public void editedProfileAndUploadedPhotoReachTheServer() throws Exception {
        // The permissions are granted on the shadow application before the runner starts, so the
        // app finds them already held when it checks.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.CAMERA);
        AppRunner runner = new AppRunner();
        runner.signIn("alice@harborexpo.example", "harbor123");
        runner.click("slide_menu_header");
        assertEquals(ProfileActivity.class, runner.getCurrent().getClass());
        runner.click("profile_edit");
        assertEquals(EditProfileActivity.class, runner.getCurrent().getClass());
        runner.type("edit_title", "Harbor Pilot");
        runner.click("edit_save");
        // The edit is checked on the server rather than on screen: ATT-1 is read back through the
        // same reply other apps get.
        assertEquals("Harbor Pilot", registrant("ATT-1").get("title"));

        // The profile activity is held because the picker's result must be delivered to this same
        // instance below.
        Activity profile = runner.getCurrent();
        assertEquals(ProfileActivity.class, profile.getClass());
        assertTrue(runner.describe().contains("#title_txt_view \"Harbor Pilot\""));
        runner.click("profile_image_view");
        runner.click("Gallery");
        // A real 400 x 400 blue PNG in the cache directory gives the upload flow a decodable file
        // behind a file: Uri.
        File photo = new File(RuntimeEnvironment.getApplication().getCacheDir(), "photo.png");
        Bitmap bitmap = Bitmap.createBitmap(400, 400, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.BLUE);
        try (FileOutputStream out = new FileOutputStream(photo)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // Clicking Gallery starts an activity for result. The test takes that intent from the
        // shadow and replies with RESULT_OK and the photo's Uri, as a picker would. The original
        // intent is passed back so Robolectric can match the request.
        Intent gallery = shadowOf(profile).getNextStartedActivityForResult().intent;
        shadowOf(profile).receiveResult(gallery, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
        runner.settle();
        // settle has run the work queued by the result, and that work must have opened the crop
        // and upload screen.
        assertEquals(UploadActivity.class, runner.getCurrent().getClass());
        runner.click("crop_btn");
        runner.click("upload_btn");
        String url = (String) registrant("ATT-1").get("photoURL");
        // The url doubles as the failure message. Only the path up to the uid and a dash is fixed,
        // so the rest of the file name is not checked.
        assertTrue(url, url.contains("/community/photos/ATT-1-"));

        // This changes a profile directly on the server with token 100202, and the app is not
        // told. The check at the end reads the change as ATT-2.
        AppRunner.post("updateCommunityProfile.jsp", "{\"token\":\"100202\",\"title\":\"Harbor Master\"}");
        Context app = RuntimeEnvironment.getApplication();
        // An ordered broadcast of the C2DM receive action is sent to this package and category
        // with type "delta", as a push would arrive. settle then lets the app fetch and store the
        // change.
        app.sendOrderedBroadcast(new Intent("com.google.android.c2dm.intent.RECEIVE").setPackage(app.getPackageName())
                .addCategory(app.getPackageName()).putExtra("type", "delta"), null);
        runner.settle();
        Cursor ben = AttendeeDBHelper.findUserProfileByUID("ATT-2");
        assertEquals("Harbor Master", ben.getString(ben.getColumnIndex("title")));
    }

    /** A detail emptied in the editor leaves the own profile, and comes back when it is filled in again. */
    @Test
    public void clearedDetailShowsAgainWhenFilledIn() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        AppRunner runner = new AppRunner();
        runner.signIn("alice@harborexpo.example", "harbor123");
        runner.click("slide_menu_header");
        runner.click("profile_edit");
        // Typing an empty string is the case under test: an emptied detail.
        runner.type("edit_city", "");
        runner.click("edit_save");
        assertEquals(ProfileActivity.class, runner.getCurrent().getClass());
        // describe lists views as "#id \"text\"". Without the id at all, the city view is gone,
        // not merely blank.
        assertFalse(runner.describe().contains("#city_txt_view"));
        runner.click("profile_edit");
        runner.type("edit_city", "Salem");
        runner.click("edit_save");
        String profile = runner.describe();
        assertTrue(profile, profile.contains("#city_txt_view \"Salem\""));
    }

    /** The attendee's details as the server hands them to other attendees' apps. */
    static JSONObject registrant(String uid) throws Exception {
        // The uid goes in the query with no body. The record sits at
        // registrants[0].contactDetails.adds[0]; any other shape fails here with a cast or index
        // exception.
        JSONObject answer = AppRunner.post("a2aGetMissingRegistrant.jsp?missingUid=" + uid, null);
        JSONObject registrants = (JSONObject) ((JSONArray) answer.get("registrants")).get(0);
        return (JSONObject) ((JSONArray) ((JSONObject) registrants.get("contactDetails")).get("adds")).get(0);
    }
}
