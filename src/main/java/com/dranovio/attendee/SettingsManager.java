/*
 * Eager singleton that holds app-wide endpoints and per-show configuration. initialize must run
 * before the getters return useful values. It reads server URLs from string resources and
 * everything else from the raw settings properties file, builds URL objects, derives the beacon
 * JSON URL from the event-specific fetch base, and fills parallel about-show and Twitter arrays,
 * one slot per comma-separated show code. A URI or URL syntax, IO or null-pointer failure is
 * printed and ends initialization at that step, so later fields stay null. Setters let other code
 * replace some loaded values afterwards.
 */
package com.dranovio.attendee;

import android.content.res.Resources;

import java.io.IOException;
import java.io.InputStream;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;
import java.util.Properties;

/**
 * Class that reads the settings properties resource and string resources and
 * initializes all settings that the app should use.
 */
public class SettingsManager {

    /**
     * Created when the class loads; its fields stay null until initialize runs.
     */
    private static SettingsManager instance = new SettingsManager();
    URI webServiceURL;
    String pushServletURL;
    String resourceFetchBaseURL;
    String learnMoreURL;
    String validEventIds;
    String validShowCodes;
    String feedbackEmail;
    URL mapsURL;
    URI staticMapsURL;
    URL beaconURL;
    String[] twitterURL;
    String[] aboutShowURL;
    URL updateURL;
    URL dbConfigURL;

    private SettingsManager()
    {
    }

    public static SettingsManager getInstance()
    {
        return instance;
    }

    /**
     * Reads the raw settings resource and initializes the app
     * variables
     */
    public void initialize()
    {
        Resources aresources = AttendeeApp.getContext().getResources();
        try {
            InputStream is = aresources.openRawResource(R.raw.settings);
            Properties mSettings = new Properties();
            // getProperty returns null for any key absent from the file.
            mSettings.load(is);

            // Read server address
            webServiceURL = new URI(aresources.getString(R.string.webServiceURL));
            pushServletURL = aresources.getString(R.string.pushServletURL);
            resourceFetchBaseURL = aresources.getString(R.string.resourceFetchBaseURL);
            learnMoreURL = aresources.getString(R.string.learnMoreURL);

            // Read app config params
            validEventIds = mSettings.getProperty("eventID");
            try {
                validShowCodes = mSettings.getProperty("showCodes");
            } catch (NullPointerException ne) {
                ne.printStackTrace();
            }
            feedbackEmail = mSettings.getProperty("feedbackEmail");

            // A missing or malformed value throws here and is caught below, leaving the beacon,
            // update and database config URLs unset.
            mapsURL = new URL(mSettings.getProperty("mapURL"));
            // Built only when a fetch base is configured; base "base/" with event ids "42" gives
            // "base/42/beacon/beacon.json".
            if(!resourceFetchBaseURL.equals(""))
                beaconURL = new URL(getEventSpecificResourceFetchURL()+"/beacon/beacon.json");

            updateURL = new URL(mSettings.getProperty("updateURL"));
            dbConfigURL = new URL(mSettings.getProperty("dbConfigURL"));

            if (validShowCodes != null) { // show codes are set
                String[] validEventCodesArray = validShowCodes.split(",");
                // Both arrays get at least one slot: a string made only of commas splits into zero
                // parts, and then a single null slot remains.
                aboutShowURL = new String[validEventCodesArray.length > 0 ? validEventCodesArray.length : 1];
                twitterURL = new String[validEventCodesArray.length > 0 ? validEventCodesArray.length : 1];
                if (validEventCodesArray.length > 0) {
                    for (int index = 0; index < validEventCodesArray.length; index++) {
                        // Slot i pairs with the i-th show code; codes "A,B" read aboutShow_A and
                        // twitterURL_A into slot 0 and the _B keys into slot 1, and absent keys
                        // leave null entries.
                        aboutShowURL[index] = mSettings.getProperty("aboutShow" + "_" + validEventCodesArray[index]);
                        twitterURL[index] = mSettings.getProperty("twitterURL" + "_" + validEventCodesArray[index]);
                    }
                }
            } else {
                // Without show codes, one entry is read from each unsuffixed key.
                aboutShowURL = new String[1];
                aboutShowURL[0] = mSettings.getProperty("aboutShow");

                twitterURL = new String[1];
                twitterURL[0] = mSettings.getProperty("twitterURL");
            }

            is.close();

        } catch (URISyntaxException uriException)
        {
            uriException.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (NullPointerException ne) {
            ne.printStackTrace();
        }
    }

    /**
     * @return the webServiceURL
     */
    public URI getWebServiceURL() {
        return webServiceURL;
    }

    /**
     * @return the validEventIds
     */
    public String getValidEventIds() {
        return validEventIds;
    }

    /**
     * @return the validShowCodes
     */
    public String getValidShowCodes()
    {
        return validShowCodes;
    }

    /**
     * @param validShowCodes
     *            the validShowCodes to set
     */
    public void setValidShowCodes(String validShowCodes)
    {
        // Changing the show codes after initialize does not rebuild the about-show or Twitter
        // arrays.
        this.validShowCodes = validShowCodes;
    }

    /**
     * @return the aboutShowURL
     */
    public String[] getAboutShowURLs() {
        // Returns the stored array itself, so a caller's changes to its slots are visible to
        // everyone.
        return aboutShowURL;
    }

    /**
     * @return the feedbackEmail
     */
    public String getFeedbackEmail() {
        return feedbackEmail;
    }

    /**
     * @return the mapsURL
     */
    public URL getMapsURL() {
        return mapsURL;
    }

    /**
     * @return the beaconURL
     */
    public URL getBeaconURL() {
        return beaconURL;
    }

    /**
     * @return the updateURL
     */
    public URL getUpdateURL() {
        return updateURL;
    }

    /**
     * @return the staticMapsURL
     */
    public URI getStaticMapsURL() {
        return staticMapsURL;
    }

    /**
     * @return the twitterURL
     */
    public String[] getTwitterURL() {
        return twitterURL;
    }

    public String getPushServletURL() {
        return pushServletURL;
    }

    public void setPushServletURL(String aPushServletURL) {
        this.pushServletURL = aPushServletURL;
    }

    public String getResourceFetchBaseURL() {
        return resourceFetchBaseURL;
    }

    public void setResourceFetchBaseURL(String aResourceFetchBaseURL) {
        this.resourceFetchBaseURL = aResourceFetchBaseURL;
    }

    public String getLearnMoreURL() {
        return learnMoreURL;
    }

    public void setLearnMoreURL(String aLearnMoreURL) {
        this.learnMoreURL = aLearnMoreURL;
    }

    public String getEventSpecificResourceFetchURL() {
        // Plain concatenation with no separator, so any slash must already end the base; "base/"
        // plus "42" gives "base/42".
        return resourceFetchBaseURL + validEventIds;
    }

    public URL getDbConfigURL() {
        return dbConfigURL;
    }

    public void setDbConfigURL(URL dbConfigURL) {
        this.dbConfigURL = dbConfigURL;
    }

}
