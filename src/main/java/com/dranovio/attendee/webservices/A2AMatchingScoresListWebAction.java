/*
 * Requests attendee-to-attendee matching scores and writes them into the local attendee table. The
 * constructor fills in the request parameters and restores the saved update id. setResultsData
 * then walks each registrant's score list, turns every score into one row of values and inserts
 * that registrant's rows in one call. The update id from a successful answer is saved only after
 * all registrants are stored, and a static flag records that an answer has been handled.
 */
package com.dranovio.attendee.webservices;

import android.content.ContentValues;
import android.text.TextUtils;

import com.dranovio.attendee.AttendeeApp;
import com.dranovio.attendee.SettingsManager;
import com.dranovio.attendee.models.AttendeeDBHelper;

import java.util.ArrayList;

import org.json.simple.JSONArray;
import org.json.simple.JSONObject;

public class A2AMatchingScoresListWebAction extends NativeWebAction
{
    private final String TAG = "A2AMatchingScoreWeb";

    private static class JSON
    {
        public static final String SUCCESS = "success";
        public static final String UPDATE_ID = "updateId";
        public static final String REGISTRANTS = "registrants";
        public static final String EVENT_ID = "eventId";
        public static final String TOKEN = "token";
        public static final String SCORES = "scores";
        public static final String SESSION_SCORE = "sessionsScore";
        public static final String DEMOGRAPHICS_SCORE = "demographicsScore";
        public static final String PRODUCT_INTEREST_SCORE = "productInterestScore";
    }

    /**
     * Static, so every instance shares it; once any answer has been handled it stays true for the
     * rest of the process, whatever that answer held.
     */
    private static boolean hasExecuted = false;

    public A2AMatchingScoresListWebAction()
    {
        setAction("a2aMatchingScores.jsp");
        getParameters().put("token", AttendeeApp.getToken());
        getParameters().put("eventId", SettingsManager.getInstance().getValidEventIds());
        // A saved id is restored only when it is non-null; otherwise the action keeps whatever
        // update id its base class starts with.
        if (savedLastUpdateId() != null)
        {
            setLastUpdateId(savedLastUpdateId());
        }
    }

    public static boolean hasExecuted()
    {
        return hasExecuted;
    }

    private static void setHasExecuted(boolean status)
    {
        hasExecuted = status;
    }

    /**
     * Replaces the stored update id with an empty string and persists it, so a later instance
     * restores the empty value instead of the last received id.
     */
    public void removeLastUpdateId()
    {
        setLastUpdateId("");
        saveLastUpdateId();
    }

    public void setResultsData(Object resultsData)
    {
        // Set before any check, so a null or unsuccessful answer still counts as executed.
        setHasExecuted(true);
        JSONObject results = (JSONObject)resultsData;
        if( results != null )
        {
            Long success = (Long) results.get(JSON.SUCCESS);
            Long updateId = (Long) results.get(JSON.UPDATE_ID);
            JSONArray registrants = (JSONArray) results.get(JSON.REGISTRANTS);
            // json-simple reads whole numbers as Long, so a body with success 1 passes this check;
            // a missing key, any other value or a missing registrants array skips storing and
            // leaves the saved update id as it was.
            if( success != null && success == 1 && registrants != null)
            {
                for (int regIndex = 0; regIndex < registrants.size(); regIndex++)
                {
                    JSONObject registrantObj = (JSONObject)registrants.get(regIndex);
                    String eventId = (String) registrantObj.get(JSON.EVENT_ID);
                    JSONArray scoresList = (JSONArray) registrantObj.get(JSON.SCORES);

                    // A registrant with no scores array, or an empty one, adds no rows.
                    if(scoresList != null && scoresList.size() > 0)
                    {
                        ArrayList<ContentValues> contentValuesArrayList = new ArrayList<ContentValues>();

                        for (int scoreIndex = 0; scoreIndex < scoresList.size(); scoreIndex++)
                        {
                            JSONObject scoreObj = (JSONObject)scoresList.get(scoreIndex);
                            String token = (String) scoreObj.get(JSON.TOKEN);
                            Double sessionsScore = 0.0;
                            Double demographicsScore = 0.0;
                            Double productInterestScore = 0.0;
                            // Each score goes through toString and parseDouble, so integer (Long)
                            // and decimal (Double) JSON values are both accepted: 3 becomes 3.0
                            // and 0.75 stays 0.75; an absent score stays 0.0.
                            if(scoreObj.get(JSON.SESSION_SCORE) != null)
                                sessionsScore = Double.parseDouble(scoreObj.get(JSON.SESSION_SCORE).toString());
                            if(scoreObj.get(JSON.DEMOGRAPHICS_SCORE) != null)
                                demographicsScore = Double.parseDouble(scoreObj.get(JSON.DEMOGRAPHICS_SCORE).toString());
                            if(scoreObj.get(JSON.PRODUCT_INTEREST_SCORE) != null)
                                productInterestScore = Double.parseDouble(scoreObj.get(JSON.PRODUCT_INTEREST_SCORE).toString());

                            ContentValues values = new ContentValues();
                            // Every row of one registrant takes that registrant's eventId; a null
                            // or empty token is stored as an empty string.
                            values.put("eventId", eventId);
                            values.put("token", (TextUtils.isEmpty(token) ? "" : token));
                            values.put("demographicScore", demographicsScore);
                            values.put("productInterestScore", productInterestScore);
                            values.put("sessionScore", sessionsScore);
                            contentValuesArrayList.add(values);
                        }
                        if (contentValuesArrayList.size() > 0)
                        {
                            // One insert call per registrant, carrying all of that registrant's
                            // score rows together.
                            AttendeeDBHelper.insert("attendee", contentValuesArrayList, false, true);
                        }
                    }
                }
                if (updateId != null)
                {
                    // The Long is turned into text by string concatenation, so an updateId of 42
                    // is saved as "42".
                    setLastUpdateId(updateId +"");
                    saveLastUpdateId();
                }
            }
        }
    }
}
