/*
 * Shows a confirmation popup for putting a session on the user's schedule or taking it off, and
 * sends the change to the server when the user confirms. onCreate loads the session from its uid
 * argument and fixes the add or remove mode from its isMine flag. fillContainerWithViews then
 * picks one message for the case: either a refusal with a single OK button, or a yes/no prompt
 * built by showDialog. On yes, the session is marked dirty, saved in the shared
 * ManagedObjectContext and sent through SetSessionFlagsWebAction, whose delegate is the host
 * fragment or activity. getTitledMessage builds every message with an optional bold heading.
 */
package com.dranovio.attendee.fragments;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.StyleSpan;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dranovio.attendee.AttendeeApp;
import com.dranovio.attendee.CSABaseActivity;
import com.dranovio.attendee.DoNotShowAgainDialog;
import com.dranovio.attendee.EventInfoActivity;
import com.dranovio.attendee.R;
import com.dranovio.attendee.SpeakerInfoActivity;
import com.dranovio.attendee.models.FilterMaster;
import com.dranovio.attendee.models.ManagedObjectContext;
import com.dranovio.attendee.models.Session;
import com.dranovio.attendee.util.AnalyticUtil;
import com.dranovio.attendee.util.AppTracker;
import com.dranovio.attendee.webservices.SetSessionFlagsWebAction;

public class SessionAdditionFragment  extends PopupFragment {

    private static final String LOG_TAG = "SessionAdditionFragment";

    /**
     * Argument keys. The bundle must hold SESSION_UID for newInstance to build a fragment, while
     * MESSAGE_TITLE is optional and is read as the heading of the prompt.
     */
    public static final String SESSION_UID = "SESSION_UID";
    public static final String MESSAGE_TITLE = "MESSAGE_TITLE";

    private String sessionUid = null;
    private String title;
    /**
     * Host fragment set by newInstance. When it is a SessionsFragment or MyScheduleFragment, it
     * decides the tracking calls and becomes the web action delegate.
     */
    Fragment fragment;
    private Session selectedSession;
    /**
     * True when the session was already on the schedule at creation, which switches every prompt,
     * button action and tracking call to removal.
     */
    private boolean mineStatus;

    /**
     * Returns null when the bundle is null or lacks SESSION_UID, so callers must check before
     * showing it. The host fragment lives only in the field, not in the arguments, so a fragment
     * the system recreates from its arguments has it null.
     */
    public static SessionAdditionFragment newInstance(Bundle args,Fragment fragment){
        SessionAdditionFragment speakerAdditionFragment;

        if(args != null && args.containsKey(SESSION_UID)){
            speakerAdditionFragment = new SessionAdditionFragment();
            speakerAdditionFragment.setArguments(args);
            speakerAdditionFragment.fragment = fragment;
        } else {
            Log.e(LOG_TAG,"Session Arguments invalid");
            speakerAdditionFragment = null;
        }
        return speakerAdditionFragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if(getArguments() != null){
            this.sessionUid = getArguments().getString(SESSION_UID);
            this.title = getArguments().getString(MESSAGE_TITLE);
            selectedSession = Session.getSession(ManagedObjectContext.getInstance(), sessionUid, AttendeeApp.getCurrentShow());
            // isMine is read once here, so the add or remove mode stays fixed for the fragment's
            // life even if the session's flag changes afterwards.
            mineStatus = selectedSession.isMine();
        }
    }

    @Override
    public void fillContainerWithViews(ViewGroup containerView, final TextView primaryAction, final  TextView secondaryAction) {

        final TextView promptUser = new TextView(getActivity());

        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);

        promptUser.setLayoutParams(params);
        promptUser.setGravity(Gravity.CENTER);
        promptUser.setTextSize(16.0f);
        promptUser.setMaxWidth(promptUser.getWidth()/16);

        containerView.addView(promptUser);


        // Back presses and outside touches no longer close the popup, so it closes only through a
        // dismiss call.
        setCancelable(false);


        // The click is tracked with the session uid and a fee label put into the string's
        // placeholders. The label is "free" only when the session is eligible and costs under 1.0,
        // so a cost of 0.5 gives "free", while 1.0 or any ineligible session gives "paid".
        AnalyticUtil.sendClickEventTrack(((CSABaseActivity) getActivity()).getEasyTracker(),
                getString(R.string.ui_event_category),
                getString(R.string.button_press_action),
                getString(R.string.add_to_schedule_track_button).replace("(opd_id)", selectedSession.getUID()).replace("(paid/fee)", selectedSession.isEligibleToAdd() && !(selectedSession.getCost() >= 1.0) ? "free" : "paid"));

        // When offline, only the optional no-connection notice is shown: the prompt stays empty
        // and no texts or click handlers are set on the actions.
        if (!AttendeeApp.isConnected()) {
            final SharedPreferences prefs = getActivity().getSharedPreferences("Settings", Context.MODE_PRIVATE);
            // This preference in the "Settings" file stays false until the user ticks
            // do-not-show-again, so until then the notice appears on every offline attempt.
            boolean doNotShowNoConnectionMessage = prefs.getBoolean("doNotShowNoConnectionMessage", false);
            if (!doNotShowNoConnectionMessage) {
                final SharedPreferences.Editor editor = prefs.edit();
                new DoNotShowAgainDialog(getActivity(), R.string.no_connection_title, R.string.no_conenctivity_message, new DoNotShowAgainDialog.DoNotShowAgainDialogDismissed(){
                    @Override
                    public void dialogDismissedWithDoNotShowStatus(boolean doNotShowAgain)
                    {
                        // commit writes the preference synchronously, so the choice holds the next
                        // time the popup opens offline.
                        editor.putBoolean("doNotShowNoConnectionMessage", doNotShowAgain);
                        editor.commit();
                    }
                });
            }
        }
        else{




        // Default handler that only closes the popup. Refusal cases keep it, while showDialog
        // replaces it with the confirm action.
        primaryAction.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

            //addingSessionLayout
            if(!mineStatus){
                // The checks run in order and the first match wins: sold out, not eligible, cost
                // of 1.0 or more, conflict with a scheduled session, then the confirm prompt. A
                // sold-out paid session therefore shows only the sold-out message.
                if(selectedSession.getIsSoldOut())
                {
                    promptUser.setText(getTitledMessage(title, R.string.soldout_event_message));
                    primaryAction.setText(R.string.ok_button);
                }
                else if (!selectedSession.isEligibleToAdd())
                    {
                        // The literal codes SES_REST and SES_PAID are passed as the heading, so
                        // getTitledMessage can turn them into readable names when no filter master
                        // matches.
                        promptUser.setText(getTitledMessage("SES_REST",R.string.eligible_to_add_error_msg));
                        primaryAction.setText(R.string.ok_button);
                    }
                else if (selectedSession.getCost() >= 1.0) {
                            promptUser.setText(getTitledMessage("SES_PAID",R.string.paid_restricted_event_add_message));
                            primaryAction.setText(R.string.ok_button);
                        }
                 else if (selectedSession.conflictsWithAnyMySessions()) {
                    promptUser.setText(getTitledMessage(title, R.string.session_conflict_message));
                    primaryAction.setText(R.string.ok_button);
                }

               else if(selectedSession.getAutoGenSessions().size() > 0){
                    String auoGenSessions="";
                    for(String session:selectedSession.getAutoGenSessions()){
                        if(session.length()>40){
                            auoGenSessions+= session.substring(0,40)+"\n";
                        }
                        else {
                        auoGenSessions+=session+"\n";
                        }
                    }
                    showDialog(promptUser,primaryAction,secondaryAction,title,auoGenSessions);
                }
                else {
                    // With no linked sessions, passing null makes showDialog use the plain titled
                    // prompt.
                    showDialog(promptUser, primaryAction, secondaryAction, title, null);
                }
            }//removingSessionLayout
            else{

                /*if the selected session is paid the user can't remove
                else remove
                */
              if(selectedSession.getCost()<=0.0){


                    // Removal is allowed only at a cost of zero or less. Unlike the adding
                    // threshold of 1.0, a cost of 0.5 already counts as paid here and gets the
                    // refusal message. The linked names are built as when adding, and an empty
                    // list leaves showDialog on its plain prompt.
                    String auoGenSessions="";
                for(String session:selectedSession.getAutoGenSessions()){
                    if(session.length()>40){
                        auoGenSessions+= session.substring(0,40)+"\n";
                    }
                    else {
                        auoGenSessions+=session+"\n";
                    }
                }
                showDialog(promptUser,primaryAction,secondaryAction,title,auoGenSessions);
            }
                else {
                    promptUser.setText(getTitledMessage("SES_PAID",R.string.paid_restricted_event_remove_message));

                    primaryAction.setText(R.string.ok_button);
                }
            }
            // Reached in every online case, so the OK or Yes button is always visible there.
            primaryAction.setVisibility(View.VISIBLE);
        }

    }

    /**
     * Turns the popup into a yes/no question and wires yes to the schedule change. A non-empty
     * auoGenSessions gives a message made of the add or remove prompt, the explanation and the
     * bold list of names; null or empty gives the titled prompt alone.
     */
    private void showDialog(final TextView promptUser,final  TextView primaryAction,final  TextView secondaryAction,String title,String auoGenSessions){
        int removeSessionPrompt=R.string.remove_session_prompt;
        if(auoGenSessions!=null && auoGenSessions.length()>0){
            String titleMsg;
            String addTitle;
            if(mineStatus){

              titleMsg=getResources().getString(R.string.autogen_session_remove_alert_msg);
               addTitle=getResources().getString(R.string.remove_session_prompt);
            }
            else {
                 titleMsg=getResources().getString(R.string.autogen_session_alert_msg);
                 addTitle=getResources().getString(R.string.add_session_prompt);
            }
            // The list starts after three one-character line breaks plus both texts. With a
            // 10-character prompt and a 20-character explanation, the bold range runs from 33 to
            // 33 plus the list length, which is the end of the string.
            Spannable span = new SpannableString("\n"+addTitle+"\n"+ titleMsg +"\n"+ auoGenSessions );
            // bold the list of auto-generated sessions after the three line breaks
            span.setSpan(new StyleSpan(android.graphics.Typeface.BOLD), addTitle.length()+titleMsg.length()+3, addTitle.length()+titleMsg.length()+auoGenSessions.length()+3  , Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

            promptUser.setText(span);
                  }
        else {
            promptUser.setText(getTitledMessage(title, (!mineStatus?R.string.add_session_prompt:removeSessionPrompt)));
        }
        primaryAction.setText(R.string.yes_button);

        secondaryAction.setText(R.string.no_button);
        secondaryAction.setVisibility(View.VISIBLE);

        primaryAction.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Hiding both actions stops a second tap from sending the change again. The popup
                // stays open showing the progress text instead of being dismissed.
                selectedSession.setDirty(true);

                promptUser.setText(mineStatus?R.string.remove_session_message:R.string.adding_session_message);

                primaryAction.setVisibility(View.GONE);
                secondaryAction.setVisibility(View.GONE);
                ManagedObjectContext.getInstance().save();

                // The add flag is the inverse of the starting mode, so a session that was already
                // on the schedule is sent as a removal.
                SetSessionFlagsWebAction setSessionFlagsWebAction = new SetSessionFlagsWebAction();
                setSessionFlagsWebAction.addUpdatedSession(selectedSession);
                setSessionFlagsWebAction.setAddOperation(!mineStatus);
                setSessionFlagsWebAction.execute();

                // A SessionsFragment or MyScheduleFragment host is tracked as a schedule change
                // and becomes the delegate. An EventInfoActivity or SpeakerInfoActivity, set
                // afterwards, replaces that delegate, and only EventInfoActivity gets its own
                // tracking call.
                if(fragment!=null && (fragment instanceof SessionsFragment || fragment instanceof MyScheduleFragment)){
                    if(mineStatus){
                        AppTracker.TrackEventRemoveSession(selectedSession.getUID());
                    }
                    else{
                        AppTracker.TrackEventAddSession(selectedSession.getUID());
                    }
                    if(fragment instanceof  SessionsFragment)
                        setSessionFlagsWebAction.setDelegate((SessionsFragment)fragment);
                    else if(fragment instanceof MyScheduleFragment)
                        setSessionFlagsWebAction.setDelegate((MyScheduleFragment)fragment);
                }
                if(getActivity() instanceof EventInfoActivity){
                    if(mineStatus){
                        AppTracker.TrackEventRemoveMyScheduleSessionInfo(selectedSession.getUID());
                    }
                    else{
                        AppTracker.TrackEventAddMyScheduleSessionInfo(selectedSession.getUID());
                    }
                    setSessionFlagsWebAction.setDelegate(((EventInfoActivity) getActivity()));
                }
                else if(getActivity() instanceof SpeakerInfoActivity){
                    setSessionFlagsWebAction.setDelegate(((SpeakerInfoActivity) getActivity()));
                }
            }
        });
        // No leaves the schedule unchanged and only closes the popup.
        secondaryAction.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }

    /*
     * Builds the message with the title in bold on top.
     * The title is replaced by the name of a matching filter master if one exists,
     * otherwise the restricted and paid session codes get a readable name.
     * */private Spannable getTitledMessage(String title,int messageResourceId){
        Spannable message;

        if (!TextUtils.isEmpty(title))
        {
            // A title that matches a filter master type is shown as that master's name. The SES_
            // codes are renamed only when no master matches.
            FilterMaster filterMasterDesc = ManagedObjectContext.getInstance().findFilterMasterByType(title);
            if(filterMasterDesc != null){
                title = filterMasterDesc.getName();
            }else if(title.equals("SES_REST"))
                title = "Restricted Session";
            else if(title.equals("SES_PAID"))
                title = "Paid Session";

            message = new SpannableString(title +
                    "\n\n" +getString(messageResourceId));
            // Only the heading is bold: for "Paid Session" that is characters 0 to 12, followed by
            // a blank line and then the message.
            message.setSpan(new StyleSpan(android.graphics.Typeface.BOLD), 0, title.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        } else{
            // A null or empty title gives the message with no heading.
            message = new SpannableString(getString(messageResourceId));
        }
        return message;
    }



}
