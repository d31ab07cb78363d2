/*
 * Downloads the speaker list and syncs speakers, their additional info and their session links
 * into the shared ManagedObjectContext, then removes speakers that are no longer linked. The
 * constructor sends the saved update id only when the app-version flag is known and false.
 * setResultsData clears that flag, applies each entry's adds and deletes, records the new update
 * id and then runs three removal passes over the speakers that were loaded before those passes
 * began. A speaker is deleted if it has no Session_Speaker row, no Show_Speaker row, or a session
 * count of zero.
 */
package com.dranovio.attendee.webservices;

import android.text.TextUtils;

import com.dranovio.attendee.AttendeeApp;
import com.dranovio.attendee.SettingsManager;
import com.dranovio.attendee.models.ManagedObjectContext;
import com.dranovio.attendee.models.Session;
import com.dranovio.attendee.models.Session_Speaker;
import com.dranovio.attendee.models.Show;
import com.dranovio.attendee.models.Show_Speaker;
import com.dranovio.attendee.models.Speaker;
import com.dranovio.attendee.models.SpeakerAdditionalInfo;

import java.util.Iterator;
import java.util.List;

import org.json.simple.JSONArray;
import org.json.simple.JSONObject;

public class SpeakerListWebAction extends NativeWebAction {
    JSONObject results;
    public SpeakerListWebAction()
    {
        setAction("speakersListV2.0.jsp");
        // isAppVersionUpdated returns a Boolean, so the null check guards the unboxing; when it is
        // null or true, no saved update id is set.
        if(AttendeeApp.isAppVersionUpdated() !=null && !AttendeeApp.isAppVersionUpdated()){
            String savedLastUpdateId = savedLastUpdateId();
            if(savedLastUpdateId != null){
                setLastUpdateId(savedLastUpdateId());
            }
        }
    }



    /**
     * The version flag is cleared before any parsing, so the next request sends the saved id even
     * if this parse throws part way.
     */
    @Override
    @SuppressWarnings("unchecked")
    public void setResultsData(Object resultsData)
    {

        AttendeeApp.setAppVersionUpdated(false);
        JSONObject results = (JSONObject)resultsData;
        ManagedObjectContext context = ManagedObjectContext.getInstance();

        // The response itself must be non-null here, since get is called on it with no check.
        JSONArray speakers = (JSONArray)results.get("speakers");

        if (speakers != null)
        {
            // This show is replaced by AttendeeApp.getCurrentShow() as soon as an entry carries
            // adds, so the speakers created below use the app's current show.
            Show currentShow = context.findShowByUID(SettingsManager.getInstance().getValidEventIds());
            for (int i = 0; i < speakers.size(); ++i)
            {
                JSONObject speakerJsonObj = (JSONObject)speakers.get(i);
                String s = (String)speakerJsonObj.get("eventId");
                String showCode = (String)speakerJsonObj.get("showCode");
                JSONArray  adds = (JSONArray)speakerJsonObj.get("adds");
                JSONArray  deletes = (JSONArray)speakerJsonObj.get("deletes");
                if(adds != null) {
                    currentShow = AttendeeApp.getCurrentShow();
                    for (int j = 0; j < adds.size(); j++) {
                        JSONObject addsJsonObj = (JSONObject) adds.get(j);
                        String uid = (String) addsJsonObj.get("uid");
                        // Each listed field is overwritten from the entry; a key missing from the
                        // JSON sets that field to null.
                        Speaker speaker = Speaker.getSpeaker(context, uid, currentShow);
                        speaker.setFirstName((String) addsJsonObj.get("firstName"));
                        speaker.setLastName((String) addsJsonObj.get("lastName"));
                        speaker.setCompany((String) addsJsonObj.get("company"));

                        speaker.setPhotoUrl((String) addsJsonObj.get("image"));
                        speaker.setBio((String) addsJsonObj.get("bio"));
                        speaker.setShowCode(showCode);
                        speaker.setRecordDirty(true);
                        JSONArray additionalInfo = (JSONArray) addsJsonObj.get("additionalInfo");
                        JSONArray speakerXSession = (JSONArray) addsJsonObj.get("speaker_x_session");

                        // All stored additional info for this uid is deleted first, each row with
                        // its own save, so the response replaces the list in full and a speaker
                        // without additionalInfo ends up with none.
                        List<SpeakerAdditionalInfo> allSpeakerAdditionalInfoList = context.getAllSpeakerAdditionalInfoByUid(uid);
                        for(SpeakerAdditionalInfo speakerAdditionalInfo : allSpeakerAdditionalInfoList){
                            if(speakerAdditionalInfo != null){
                                context.deleteObject(speakerAdditionalInfo);
                                context.save();
                            }
                        }
                        // The email becomes an extra row labelled "email", but only when
                        // additionalInfo is non-empty, so a speaker with an email and no
                        // additionalInfo gets no email row.
                        if ((additionalInfo != null) && (additionalInfo.size() > 0)) {
                            if(!TextUtils.isEmpty((String) addsJsonObj.get("email"))){
                                SpeakerAdditionalInfo speakerInfo = SpeakerAdditionalInfo.getSpeakerAdditionalInfo(context);
                                speakerInfo.setUid(uid);
                                speakerInfo.setLabel("email");
                                speakerInfo.setValue((String) addsJsonObj.get("email"));
                                speakerInfo.setRecordDirty(true);
                            }
                            for (int k = 0; k < additionalInfo.size(); k++) {
                                JSONObject ai = (JSONObject) additionalInfo.get(k);
                                SpeakerAdditionalInfo speakerAdditionalInfo = SpeakerAdditionalInfo.getSpeakerAdditionalInfo(context);
                                speakerAdditionalInfo.setUid(uid);
                                speakerAdditionalInfo.setLabel((String) ai.get("label"));
                                speakerAdditionalInfo.setValue((String) ai.get("value"));
                                speakerAdditionalInfo.setRecordDirty(true);
                            }
                        }
                        // A present speaker_x_session array replaces all of the speaker's session
                        // links; sessions not found locally are skipped, and each link's sequence
                        // must be a Long.
                        if (speakerXSession != null) {
                            speaker.deleteAllSessionForSpeaker();
                            for (int sxs = 0; sxs < speakerXSession.size(); sxs++) {
                                JSONObject speakerXSessionJsonObj = (JSONObject) speakerXSession.get(sxs);
                                Session session = context.findSessionByUID((String) speakerXSessionJsonObj.get("ses_uid"));
                                if (session != null) {
                                    speaker.addSession(session, ((Long) speakerXSessionJsonObj.get("sequence")).intValue());
                                    speaker.setRecordDirty(true);
                                }
                            }
                            context.save();
                        }
                    }
                    context.save();
                }
                // Deleted speakers are looked up by uid under the current show and removed without
                // a save here; the save after the first removal pass commits them.
                if(deletes !=null){
                    for(int di=0;di<deletes.size();di++){

                        String d = deletes.get(di).toString();
                        Speaker speaker = Speaker.getSpeaker(context, d, AttendeeApp.getCurrentShow());
                        context.deleteObject(speaker);
                    }
                }
            }
            // The update id is only recorded when the response had a speakers array, since this
            // check sits inside that branch.
            if (results.get("updateId") != null) {
                setLastUpdateId(((Long) results.get("updateId")) + "");
                saveLastUpdateId();
            }
            // First pass: every speaker is checked against a fresh scan of all Session_Speaker
            // rows, so the cost grows with speakers times links.
            List<Speaker> speakerList = context.getAllSpeakers();
            for (Speaker speaker : speakerList) {
                Iterator<Session_Speaker> sessionIterator = context.getAllSession_Speaker().iterator();
                int matchFound = 0;
                while (sessionIterator.hasNext()) {
                    if (sessionIterator.next().getID(Speaker.class) == speaker.getID()) {
                        matchFound++;
                    }
                }
                if (matchFound == 0) {
                    context.deleteObject(speaker);
                }
            }
            context.save();

            // Second pass applies the same rule to Show_Speaker rows, over the same list loaded
            // before the first pass.
            for (Speaker speaker : speakerList) {
                Iterator<Show_Speaker> showSpeakerIterator = context.getAllShow_Speakers().iterator();
                int matchFound = 0;
                while(showSpeakerIterator.hasNext()){
                    Show_Speaker show_speaker = showSpeakerIterator.next();
                    if(show_speaker.getID(Speaker.class) == speaker.getID()){
                        matchFound++;
                    }
                }
                if(matchFound == 0) {
                    context.deleteObject(speaker);
                }
            }
            context.save();
            // Third pass asks the context for each speaker's session count and removes those with
            // zero.
            for(Speaker speaker : speakerList)
            {
                if(context.getSessionCountForSpeaker(speaker) == 0)
                {
                    context.deleteObject(speaker);
                }
            }
            context.save();
        }
    }
}
