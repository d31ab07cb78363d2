/*
 * Reports screen views and user actions to analytics through AnalyticUtil, with one static method
 * for each tracked screen or action. Every method gets the application Context from AttendeeApp
 * and passes it to AnalyticUtil.getAnalyticTracker. All methods except trackPageScreenForMenu
 * build their reported text from R.string resources, so that text follows the device's current
 * resource configuration. Screen methods send one name through sendScreenView. Click methods send
 * three strings through sendClickEventTrack, and click methods that take a String add it as a
 * fifth argument to sendClickEventTrackForInfoScreen. The class has no fields, so calls share no
 * state here and may come in any order, but every method relies on AttendeeApp.getContext()
 * returning a usable Context.
 */
package com.dranovio.attendee.util;

import android.content.Context;

import com.dranovio.attendee.AttendeeApp;
import com.dranovio.attendee.R;

/**
 * Every member is public static and nothing is stored, so callers never create or hold an
 * instance. Method names use both a capital Track prefix and a lowercase track prefix. Java names
 * are case-sensitive, so each call site must match the exact spelling declared here.
 */
public class AppTracker {

    /**
     * Sends a screen view, not a click event. The name is read from a string resource, so adding a
     * translated strings file would change the name that is reported.
     */
    public static void TrackSplashScreen() {
        // The Context is fetched again on every call instead of being kept in a field, so this
        // class never holds a Context reference between calls.
        Context context = AttendeeApp.getContext();
        // Java evaluates arguments left to right, so the tracker is requested before the screen
        // name is resolved. A resource id that does not exist fails at compile time, because
        // R.string is generated from the resources.
        AnalyticUtil.sendScreenView(AnalyticUtil.getAnalyticTracker(context), context.getString(R.string.splash_screen));
    }

    /**
     * Same shape as the splash screen view. Only the resource that names the screen differs.
     */
    public static void TrackLoginScreen() {
        Context context = AttendeeApp.getContext();
        AnalyticUtil.sendScreenView(AnalyticUtil.getAnalyticTracker(context), context.getString(R.string.login_screen));
    }

    /**
     * Screen view for the archived messages list. It goes through the same sendScreenView path as
     * the other fixed-name screens.
     */
    public static void TrackArchivedMessagesScreen() {
        Context context = AttendeeApp.getContext();
        AnalyticUtil.sendScreenView(AnalyticUtil.getAnalyticTracker(context), context.getString(R.string.archived_messages_screen));
    }

    /**
     * First click event. After the tracker come three resource strings in a fixed order: a
     * *_category resource, an action-type resource such as menu_selection or click, and an item
     * resource. Every click method in this class keeps that order.
     */
    public static void TrackEventLoginMenuItemDashboard() {
        Context context = AttendeeApp.getContext();
        AnalyticUtil.sendClickEventTrack(AnalyticUtil.getAnalyticTracker(context), context.getString(R.string.dashboard_category), context.getString(R.string.menu_selection), context.getString(R.string.login_menu_item_dashboard));
    }

    /**
     * Uses the same dashboard category and menu_selection action as the login menu item. Only the
     * refresh_all item string tells the two events apart.
     */
    public static void TrackEventRefreshAll() {
        Context context = AttendeeApp.getContext();
        AnalyticUtil.sendClickEventTrack(AnalyticUtil.getAnalyticTracker(context), context.getString(R.string.dashboard_category), context.getString(R.string.menu_selection), context.getString(R.string.refresh_all));
    }

    /**
     * Dashboard event that sends R.string.click instead of menu_selection as its action.
     */
    public static void TrackEventBannerDashboard() {
        Context context = AttendeeApp.getContext();
        AnalyticUtil.sendClickEventTrack(AnalyticUtil.getAnalyticTracker(context), context.getString(R.string.dashboard_category), context.getString(R.string.click), context.getString(R.string.banner_dashboard));
    }

    /**
     * Login-screen button event under login_category with the plain click action. The later
     * login_category events from continue-as-guest onward use button_click instead.
     */
    public static void TrackEventLoginButton() {
        Context context = AttendeeApp.getContext();
        AnalyticUtil.sendClickEventTrack(AnalyticUtil.getAnalyticTracker(context), context.getString(R.string.login_category), context.getString(R.string.click), context.getString(R.string.login_button));
    }

    /**
     * Differs from the login button event only in its item resource. Category and action are the
     * same.
     */
    public static void TrackEventRegisterNowLogin() {
        Context context = AttendeeApp.getContext();
        AnalyticUtil.sendClickEventTrack(AnalyticUtil.getAnalyticTracker(context), context.getString(R.string.login_category), context.getString(R.string.click), context.getString(R.string.register_now_login));
    }

    /**
     * First method that carries an identifier. The caller's string is passed unchanged as the
     * fifth argument. This class neither checks nor formats it, so a null or empty value reaches
     * AnalyticUtil exactly as given.
     */
    public static void TrackEventVisitedExhibitor(String visitedExhibiorID) {
        Context context = AttendeeApp.getContext();
        AnalyticUtil.sendClickEventTrackForInfoScreen(AnalyticUtil.getAnalyticTracker(context), context.getString(R.string.exhibitor_category), context.getString(R.string.quick_action), context.getString(R.string.visited_exhibitor), visitedExhibiorID);
    }

    /**
     * Exhibitor quick action that carries the exhibitor id it received. It shares category and
     * action with the visited, notes, add and remove variants.
     */
    public static void TrackEventExhibitorBooth(String boothExhibitorID) {
        Context context = AttendeeApp.getContext();
        AnalyticUtil.sendClickEventTrackForInfoScreen(AnalyticUtil.getAnalyticTracker(context), context.getString(R.string.exhibitor_category), context.getString(R.string.quick_action), context.getString(R.string.exhibitor_booth), boothExhibitorID);
    }

    /**
     * Same exhibitor_category and quick_action pair as the neighbouring exhibitor actions. The
     * notes item resource is the only fixed difference.
     */
    public static void TrackEventExhibitorNotes(String exhibitorNotesID) {
        Context context = AttendeeApp.getContext();
        AnalyticUtil.sendClickEventTrackForInfoScreen(AnalyticUtil.getAnalyticTracker(context), context.getString(R.string.exhibitor_category), context.getString(R.string.quick_action), context.getString(R.string.exhibitor_notes), exhibitorNotesID);
    }

    /**
     * Adding an exhibitor is reported with its id. The matching removal below sends a separate
     * item resource, so the two events stay distinct.
     */
    public static void TrackEventAddMyExhibitor(String addMyExhibitorID) {
        Context context = AttendeeApp.getContext();
        AnalyticUtil.sendClickEventTrackForInfoScreen(AnalyticUtil.getAnalyticTracker(context), context.getString(R.string.exhibitor_category), context.getString(R.string.quick_action), context.getString(R.string.add_myexhibitor), addMyExhibitorID);
    }

    /**
     * Counterpart of the add event. It uses the remove_myexhibitor item and forwards the caller's
     * id the same way.
     */
    public static void TrackEventRemoveMyExhibitor(String removeMyExhibitorID) {
        Context context = AttendeeApp.getContext();
        AnalyticUtil.sendClickEventTrackForInfoScreen(AnalyticUtil.getAnalyticTracker(context), context.getString(R.string.exhibitor_category), context.getString(R.string.quick_action), context.getString(R.string.remove_myexhibitor), removeMyExhibitorID);
    }

    /**
     * Exhibitor selection uses the click action instead of quick_action, and still forwards the
     * caller's id.
     */
    public static void TrackEventExhibitorSelection(String exhibitorSelectionID) {
        Context context = AttendeeApp.getContext();
        AnalyticUtil.sendClickEventTrackForInfoScreen(AnalyticUtil.getAnalyticTracker(context), context.getString(R.string.exhibitor_category), context.getString(R.string.click), context.getString(R.string.exhibitor_selection), exhibitorSelectionID);
    }

    /**
     * List-level exhibitor event with no id. It is reported as a menu selection under the
     * exhibitor category.
     */
    public static void TrackEventExhibitorFilter() {
        Context context = AttendeeApp.getContext();
        AnalyticUtil.sendClickEventTrack(AnalyticUtil.getAnalyticTracker(context), context.getString(R.string.exhibitor_category), context.getString(R.string.menu_selection), context.getString(R.string.exhibitor_filter));
    }


    /**
     * Search on the exhibitor list. It takes no argument, so no search text or id is sent from
     * here.
     */
    public static void TrackEventExhibitorSearch() {
        Context context = AttendeeApp.getContext();
        AnalyticUtil.sendClickEventTrack(AnalyticUtil.getAnalyticTracker(context), context.getString(R.string.exhibitor_category), context.getString(R.string.menu_selection), context.getString(R.string.exhibitor_search));
    }

    /**
     * One of two exhibitor sort choices. Booth order and alphabetical order are separate methods
     * rather than one method with a parameter.
     */
    public static void TrackEventSortByBoothExhibitor() {
        Context context = AttendeeApp.getContext();
        AnalyticUtil.sendClickEventTrack(AnalyticUtil.getAnalyticTracker(context), context.getString(R.string.exhibitor_category), context.getString(R.string.menu_selection), context.getString(R.string.sort_by_booth_exhibitor));
    }

    /**
     * Alphabetical counterpart of the booth sort event, with the same category and action.
     */
    public static void TrackEventSortByAlphaExhibitor() {
        Context context = AttendeeApp.getContext();
        AnalyticUtil.sendClickEventTrack(AnalyticUtil.getAnalyticTracker(context), context.getString(R.string.exhibitor_category), context.getString(R.string.menu_selection), context.getString(R.string.sort_by_alpha_exhibitor));
    }

    /**
     * Scan event raised from the exhibitor list. Scan events from other screens use their own item
     * resources, such as scan_exhibitor_session or scan_exhibitor_speaker, so the screen of origin
     * is kept in the label.
     */
    public static void TrackEventScanExhibitorExhibitor() {
        Context context = AttendeeApp.getContext();
        AnalyticUtil.sendClickEventTrack(AnalyticUtil.getAnalyticTracker(context), context.getString(R.string.exhibitor_category), context.getString(R.string.menu_selection), context.getString(R.string.scan_exhibitor_exhibitor));
    }

    /**
     * Unlike the other list-screen banner events in this class, which send R.string.click, this
     * one sends menu_selection as its action.
     */
    public static void TrackEventBannerExhibitor() {
        Context context = AttendeeApp.getContext();
        AnalyticUtil.sendClickEventTrack(AnalyticUtil.getAnalyticTracker(context), context.getString(R.string.exhibitor_category), context.getString(R.string.menu_selection), context.getString(R.string.banner_exhibitor));
    }


    /**
     * My-schedule menu event with no id. It shares myschedule_category and menu_selection with the
     * export and scan events below.
     */
    public static void TrackEventAddScheduleMyschedule() {
        Context context = AttendeeApp.getContext();
        AnalyticUtil.sendClickEventTrack(AnalyticUtil.getAnalyticTracker(context), context.getString(R.string.myschedule_category), context.getString(R.string.menu_selection), context.getString(R.string.add_schedule_myschedule));
    }

    /**
     * Export of the whole schedule. It is a single event with no count or id attached.
     */
    public static void TrackEventExportAllToCalendarMyschedule() {
        Context context = AttendeeApp.getContext();
        AnalyticUtil.sendClickEventTrack(AnalyticUtil.getAnalyticTracker(context), context.getString(R.string.myschedule_category), context.getString(R.string.menu_selection), context.getString(R.string.export_all_to_calendar_myschedule));
    }

    /**
     * Scan event from the my-schedule screen. Its label differs from the exhibitor-list scan
     * event, while the action is the same menu_selection.
     */
    public static void TrackEventScanExhibitorMyschedule() {
        Context context = AttendeeApp.getContext();
        AnalyticUtil.sendClickEventTrack(AnalyticUtil.getAnalyticTracker(context), context.getString(R.string.myschedule_category), context.getString(R.string.menu_selection), context.getString(R.string.scan_exhibitor_myschedule));
    }

    /**
     * My-schedule banner event. It uses click as its action, as the dashboard, session and speaker
     * banners do.
     */
    public static void TrackEventBannerMyschedule() {
        Context context = AttendeeApp.getContext();
        AnalyticUtil.sendClickEventTrack(AnalyticUtil.getAnalyticTracker(context), context.getString(R.string.myschedule_category), context.getString(R.string.click), context.getString(R.string.banner_myschedule));
    }

    /**
     * Picking a calendar date on my-schedule. The chosen date is not passed, so only the
     * interaction itself is counted.
     */
    public static void TrackEventCalendarDateSelectionMyschedule() {
        Context context = AttendeeApp.getContext();
        AnalyticUtil.sendClickEventTrack(AnalyticUtil.getAnalyticTracker(context), context.getString(R.string.myschedule_category), context.getString(R.string.click), context.getString(R.string.calendar_date_selection_myschedule));
    }

    /**
     * Picking the "all" calendar option on my-schedule. It is a separate item resource from the
     * single-date event.
     */
    public static void TrackEventCalendarAllMyschedule() {
        Context context = AttendeeApp.getContext();
        AnalyticUtil.sendClickEventTrack(AnalyticUtil.getAnalyticTracker(context), context.getString(R.string.myschedule_category), context.getString(R.string.click), context.getString(R.string.calendar_all_myschedule));
    }

    /**
     * Appointment quick action on my-schedule with no id. The *MyscheduleInfo variants further
     * down send a similar action together with a caller-supplied string.
     */
    public static void TrackEventCancelAppointmentMyschedule() {
        Context context = AttendeeApp.getContext();
        AnalyticUtil.sendClickEventTrack(AnalyticUtil.getAnalyticTracker(context), context.getString(R.string.myschedule_category), context.getString(R.string.quick_action), context.getString(R.string.cancel_appointment_myschedule));
    }

    /**
     * Edit quick action for an appointment. The method name and resource name keep the spelling
     * shown here.
     */
    public static void TrackEventEditAppoinmentMyschedule() {
        Context context = AttendeeApp.getContext();
        AnalyticUtil.sendClickEventTrack(AnalyticUtil.getAnalyticTracker(context), context.getString(R.string.myschedule_category), context.getString(R.string.quick_action), context.getString(R.string.edit_appoinment_myschedule));
    }

    /**
     * Delete quick action. It shares category and action with cancel, edit and reschedule, and
     * only the item resource differs.
     */
    public static void TrackEventDeleteAppointmentMyschedule() {
        Context context = AttendeeApp.getContext();
        AnalyticUtil.sendClickEventTrack(AnalyticUtil.getAnalyticTracker(context), context.getString(R.string.myschedule_category), context.getString(R.string.quick_action), context.getString(R.string.delete_appointment_myschedule));
    }

    /**
     * Reschedule quick action. It sends no id, like the other appointment actions in this group.
     */
    public static void TrackEventRescheduleAppointmentMyschedule() {
        Context context = AttendeeApp.getContext();
        AnalyticUtil.sendClickEventTrack(AnalyticUtil.getAnalyticTracker(context), context.getString(R.string.myschedule_category), context.getString(R.string.quick_action), context.getString(R.string.reschedule_appointment_myschedule));
    }

    /**
     * Adding an appointment to the calendar. It is kept separate from the session add-to-calendar
     * event by its own item resource.
     */
    public static void TrackEventAddToCalendarAppointmentMyschedule() {
        Context context = AttendeeApp.getContext();
        AnalyticUtil.sendClickEventTrack(AnalyticUtil.getAnalyticTracker(context), context.getString(R.string.myschedule_category), context.getString(R.string.quick_action), context.getString(R.string.add_to_calendar_appointment_myschedule));
    }

    /**
     * Selecting an appointment uses click rather than quick_action, which matches the other
     * selection events on this screen.
     */
    public static void TrackEventAppointmentSelectionMyschedule() {
        Context context = AttendeeApp.getContext();
        AnalyticUtil.sendClickEventTrack(AnalyticUtil.getAnalyticTracker(context), context.getString(R.string.myschedule_category), context.getString(R.string.click), context.getString(R.string.appointment_selection_myschedule));
    }

    /**
     * Rating a session from my-schedule sends no id. TrackEventRateSession sends a similar action
     * under session_category together with an id.
     */
    public static void TrackEventRateSessionMyschedule() {
        Context context = AttendeeApp.getContext();
        AnalyticUtil.sendClickEventTrack(AnalyticUtil.getAnalyticTracker(context), context.getString(R.string.myschedule_category), context.getString(R.string.quick_action), context.getString(R.string.rate_session_myschedule));
    }

    /**
     * Removing a session from my-schedule. It is a quick action without an id.
     */
    public static void TrackEventRemoveSessionMyschedule() {
        Context context = AttendeeApp.getContext();
        AnalyticUtil.sendClickEventTrack(AnalyticUtil.getAnalyticTracker(context), context.getString(R.string.myschedule_category), context.getString(R.string.quick_action), context.getString(R.string.remove_session_myschedule));
    }

    /**
     * Opening session notes from my-schedule, reported as a quick action with no id.
     */
    public static void TrackEventSessionNotesMyschedule() {
        Context context = AttendeeApp.getContext();
        AnalyticUtil.sendClickEventTrack(AnalyticUtil.getAnalyticTracker(context), context.getString(R.string.myschedule_category), context.getString(R.string.quick_action), context.getString(R.string.session_notes_myschedule));
    }

    /**
     * Adding a session to the calendar from my-schedule. It is distinct from the appointment
     * calendar event only through the item resource.
     */
    public static void TrackEventAddToCalendarSessionMyschedule() {
        Context context = AttendeeApp.getContext();
        AnalyticUtil.sendClickEventTrack(AnalyticUtil.getAnalyticTracker(context), context.getString(R.string.myschedule_category), context.getString(R.string.quick_action), context.getString(R.string.add_to_calendar_session_myschedule));
    }

    /**
     * Removing a session from the calendar on my-schedule, under the same category and action as
     * the add event.
     */
    public static void TrackEventRemoveCalendarSessionMyschedule() {
        Context context = AttendeeApp.getContext();
        AnalyticUtil.sendClickEventTrack(AnalyticUtil.getAnalyticTracker(context), context.getString(R.string.myschedule_category), context.getString(R.string.quick_action), context.getString(R.string.remove_calendar_session_myschedule));
    }

    /**
     * Session selection on my-schedule with no id. The session-list version,
     * TrackEventSessionSelection, forwards one.
     */
    public static void TrackEventSessionSelectionMyschedule() {
        Context context = AttendeeApp.getContext();
        AnalyticUtil.sendClickEventTrack(AnalyticUtil.getAnalyticTracker(context), context.getString(R.string.myschedule_category), context.getString(R.string.click), context.getString(R.string.session_selection_myschedule));
    }


    /**
     * Session list search event. No search text is passed.
     */
    public static void TrackEventSessionSearch() {
        Context context = AttendeeApp.getContext();
        AnalyticUtil.sendClickEventTrack(AnalyticUtil.getAnalyticTracker(context), context.getString(R.string.session_category), context.getString(R.string.menu_selection), context.getString(R.string.session_search));
    }

    /**
     * Opening the session filter. Applying or clearing it is reported separately under
     * filter_category.
     */
    public static void TrackEventSessionFilter() {
        Context context = AttendeeApp.getContext();
        AnalyticUtil.sendClickEventTrack(AnalyticUtil.getAnalyticTracker(context), context.getString(R.string.session_category), context.getString(R.string.menu_selection), context.getString(R.string.session_filter));
    }

    /**
     * Generic sort event, separate from the sort-field events that follow. A caller that reports
     * both opening the sort and picking a field sends two events.
     */
    public static void TrackEventSessionSort() {
        Context context = AttendeeApp.getContext();
        AnalyticUtil.sendClickEventTrack(AnalyticUtil.getAnalyticTracker(context), context.getString(R.string.session_category), context.getString(R.string.menu_selection), context.getString(R.string.session_sort));
    }

    /**
     * Sort-by-start-time choice on the session list, reported as a menu selection.
     */
    public static void TrackEventSessionStartTimeSessionSort() {
        Context context = AttendeeApp.getContext();
        AnalyticUtil.sendClickEventTrack(AnalyticUtil.getAnalyticTracker(context), context.getString(R.string.session_category), context.getString(R.string.menu_selection), context.getString(R.string.session_start_time_session_sort));
    }

    /**
     * Sort-by-title choice. It differs from the start-time and location choices only in its item
     * resource.
     */
    public static void TrackEventSessionTitleSessionSort() {
        Context context = AttendeeApp.getContext();
        AnalyticUtil.sendClickEventTrack(AnalyticUtil.getAnalyticTracker(context), context.getString(R.string.session_category), context.getString(R.string.menu_selection), context.getString(R.string.session_title_session_sort));
    }

    /**
     * Sort-by-location choice, the last of the session sort-field events.
     */
    public static void TrackEventSessionLocationSessionSort() {
        Context context = AttendeeApp.getContext();
        AnalyticUtil.sendClickEventTrack(AnalyticUtil.getAnalyticTracker(context), context.getString(R.string.session_category), context.getString(R.string.menu_selection), context.getString(R.string.session_location_session_sort));
    }

    /**
     * Scan event from the session list. It has its own item resource so its origin stays separate
     * from other scan events.
     */
    public static void TrackEventScanExhibitorSession() {
        Context context = AttendeeApp.getContext();
        AnalyticUtil.sendClickEventTrack(AnalyticUtil.getAnalyticTracker(context), context.getString(R.string.session_category), context.getString(R.string.menu_selection), context.getString(R.string.scan_exhibitor_session));
    }

    /**
     * Session-list banner event with the click action and no id. The session info banner variant
     * carries an id.
     */
    public static void TrackEventBannerSession() {
        Context context = AttendeeApp.getContext();
        AnalyticUtil.sendClickEventTrack(AnalyticUtil.getAnalyticTracker(context), context.getString(R.string.session_category), context.getString(R.string.click), context.getString(R.string.banner_session));
    }

    /**
     * Session selection that forwards the session id given by the caller as the fifth argument.
     */
    public static void TrackEventSessionSelection(String sessionSelectionID) {
        Context context = AttendeeApp.getContext();
        AnalyticUtil.sendClickEventTrackForInfoScreen(AnalyticUtil.getAnalyticTracker(context), context.getString(R.string.session_category), context.getString(R.string.click), context.getString(R.string.session_selection), sessionSelectionID);
    }

    /**
     * Calendar date selection on the session list. It pairs with the my-schedule version but uses
     * session_category.
     */
    public static void TrackEventCalendarDateSelectionSession() {
        Context context = AttendeeApp.getContext();
        AnalyticUtil.sendClickEventTrack(AnalyticUtil.getAnalyticTracker(context), context.getString(R.string.session_category), context.getString(R.string.click), context.getString(R.string.calendar_date_selection_session));
    }

    /**
     * "All dates" choice on the session list calendar, with no id.
     */
    public static void TrackEventCalendarAllSession() {
        Context context = AttendeeApp.getContext();
        AnalyticUtil.sendClickEventTrack(AnalyticUtil.getAnalyticTracker(context), context.getString(R.string.session_category), context.getString(R.string.click), context.getString(R.string.calendar_all_session));
    }

    /**
     * Rating a session from the session list. The id is forwarded unchanged, and quick_action is
     * the action.
     */
    public static void TrackEventRateSession(String rateSessionID) {
        Context context = AttendeeApp.getContext();
        AnalyticUtil.sendClickEventTrackForInfoScreen(AnalyticUtil.getAnalyticTracker(context), context.getString(R.string.session_category), context.getString(R.string.quick_action), context.getString(R.string.rate_session), rateSessionID);
    }

    /**
     * Adding a session, with the caller's id. Removal below sends a separate item resource.
     */
    public static void TrackEventAddSession(String addSessionID) {
        Context context = AttendeeApp.getContext();
        AnalyticUtil.sendClickEventTrackForInfoScreen(AnalyticUtil.getAnalyticTracker(context), context.getString(R.string.session_category), context.getString(R.string.quick_action), context.getString(R.string.add_session), addSessionID);
    }

    /**
     * Removing a session, mirroring the add event, including forwarding the id.
     */
    public static void TrackEventRemoveSession(String removeSessionID) {
        Context context = AttendeeApp.getContext();
        AnalyticUtil.sendClickEventTrackForInfoScreen(AnalyticUtil.getAnalyticTracker(context), context.getString(R.string.session_category), context.getString(R.string.quick_action), context.getString(R.string.remove_session), removeSessionID);
    }

    /**
     * Session notes quick action with the session id attached.
     */
    public static void TrackEventSessionNotes(String sessionNotesID) {
        Context context = AttendeeApp.getContext();
        AnalyticUtil.sendClickEventTrackForInfoScreen(AnalyticUtil.getAnalyticTracker(context), context.getString(R.string.session_category), context.getString(R.string.quick_action), context.getString(R.string.session_notes), sessionNotesID);
    }

    /**
     * Add-to-calendar quick action for a session. Its id parameter is passed through as given.
     */
    public static void TrackEventAddToCalendarSession(String addToCalendarSessionID) {
        Context context = AttendeeApp.getContext();
        AnalyticUtil.sendClickEventTrackForInfoScreen(AnalyticUtil.getAnalyticTracker(context), context.getString(R.string.session_category), context.getString(R.string.quick_action), context.getString(R.string.add_to_calendar_session), addToCalendarSessionID);
    }

    /**
     * Remove-from-calendar quick action, the counterpart of the add-to-calendar event.
     */
    public static void TrackEventRemoveFromCalendarSession(String removeFromCalendarSessionID) {
        Context context = AttendeeApp.getContext();
        AnalyticUtil.sendClickEventTrackForInfoScreen(AnalyticUtil.getAnalyticTracker(context), context.getString(R.string.session_category), context.getString(R.string.quick_action), context.getString(R.string.remove_from_calendar_session), removeFromCalendarSessionID);
    }

    /**
     * Speaker list search, reported under speaker_category as a menu selection with no id.
     */
    public static void TrackEventSpeakerSearch() {
        Context context = AttendeeApp.getContext();
        AnalyticUtil.sendClickEventTrack(AnalyticUtil.getAnalyticTracker(context), context.getString(R.string.speaker_category), context.getString(R.string.menu_selection), context.getString(R.string.speaker_search));
    }

    /**
     * Opening the speaker filter. The apply and clear actions are separate filter_category events.
     */
    public static void TrackEventSpeakerFilter() {
        Context context = AttendeeApp.getContext();
        AnalyticUtil.sendClickEventTrack(AnalyticUtil.getAnalyticTracker(context), context.getString(R.string.speaker_category), context.getString(R.string.menu_selection), context.getString(R.string.speaker_filter));
    }

    /**
     * Generic speaker sort event, distinct from the three sort-field choices that follow.
     */
    public static void TrackEventSpeakerSort() {
        Context context = AttendeeApp.getContext();
        AnalyticUtil.sendClickEventTrack(AnalyticUtil.getAnalyticTracker(context), context.getString(R.string.speaker_category), context.getString(R.string.menu_selection), context.getString(R.string.speaker_sort));
    }

    /**
     * First-name sort choice on the speaker list.
     */
    public static void TrackEventFirstNameSpeakerSort() {
        Context context = AttendeeApp.getContext();
        AnalyticUtil.sendClickEventTrack(AnalyticUtil.getAnalyticTracker(context), context.getString(R.string.speaker_category), context.getString(R.string.menu_selection), context.getString(R.string.first_name_speaker_sort));
    }

    /**
     * Last-name sort choice, with the same category and action as the first-name choice.
     */
    public static void TrackEventLastNameSpeakerSort() {
        Context context = AttendeeApp.getContext();
        AnalyticUtil.sendClickEventTrack(AnalyticUtil.getAnalyticTracker(context), context.getString(R.string.speaker_category), context.getString(R.string.menu_selection), context.getString(R.string.last_name_speaker_sort));
    }

    /**
     * Company-name sort choice, the last of the speaker sort fields.
     */
    public static void TrackEventCompanyNameSpeakerSort() {
        Context context = AttendeeApp.getContext();
        AnalyticUtil.sendClickEventTrack(AnalyticUtil.getAnalyticTracker(context), context.getString(R.string.speaker_category), context.getString(R.string.menu_selection), context.getString(R.string.company_name_speaker_sort));
    }

    /**
     * Scan event from the speaker list. It has its own item resource, like the other per-screen
     * scan events.
     */
    public static void TrackEventScanExhibitorSpeaker() {
        Context context = AttendeeApp.getContext();
        AnalyticUtil.sendClickEventTrack(AnalyticUtil.getAnalyticTracker(context), context.getString(R.string.speaker_category), context.getString(R.string.menu_selection), context.getString(R.string.scan_exhibitor_speaker));
    }

    /**
     * Speaker-list banner event with the click action and no id.
     */
    public static void TrackEventBannerSpeaker() {
        Context context = AttendeeApp.getContext();
        AnalyticUtil.sendClickEventTrack(AnalyticUtil.getAnalyticTracker(context), context.getString(R.string.speaker_category), context.getString(R.string.click), context.getString(R.string.banner_speaker));
    }

    /**
     * Speaker selection that forwards the caller's speaker id, using the click action.
     */
    public static void TrackEventSpeakerSelection(String speakerSelectionID) {
        Context context = AttendeeApp.getContext();
        AnalyticUtil.sendClickEventTrackForInfoScreen(AnalyticUtil.getAnalyticTracker(context), context.getString(R.string.speaker_category), context.getString(R.string.click), context.getString(R.string.speaker_selection), speakerSelectionID);
    }

    /**
     * Adding a speaker as a quick action with the id attached. The name and parameter use the Id
     * casing shown.
     */
    public static void TrackEventAddSpeaker(String addSpeakerId) {
        Context context = AttendeeApp.getContext();
        AnalyticUtil.sendClickEventTrackForInfoScreen(AnalyticUtil.getAnalyticTracker(context), context.getString(R.string.speaker_category), context.getString(R.string.quick_action), context.getString(R.string.add_speaker), addSpeakerId);
    }

    /**
     * Removing a speaker, the mirror of the add event, also with an id.
     */
    public static void TrackEventRemoveSpeaker(String removeSpeakerId) {
        Context context = AttendeeApp.getContext();
        AnalyticUtil.sendClickEventTrackForInfoScreen(AnalyticUtil.getAnalyticTracker(context), context.getString(R.string.speaker_category), context.getString(R.string.quick_action), context.getString(R.string.remove_speaker), removeSpeakerId);
    }

    /**
     * Speaker notes quick action that forwards the given id.
     */
    public static void TrackEventSpeakerNotes(String speakerNotesId) {
        Context context = AttendeeApp.getContext();
        AnalyticUtil.sendClickEventTrackForInfoScreen(AnalyticUtil.getAnalyticTracker(context), context.getString(R.string.speaker_category), context.getString(R.string.quick_action), context.getString(R.string.speaker_notes), speakerNotesId);
    }

    /**
     * Speaker rating quick action with an id. It is reported under speaker_category, not
     * session_category.
     */
    public static void TrackEventSpeakerRating(String speakerRatingId) {
        Context context = AttendeeApp.getContext();
        AnalyticUtil.sendClickEventTrackForInfoScreen(AnalyticUtil.getAnalyticTracker(context), context.getString(R.string.speaker_category), context.getString(R.string.quick_action), context.getString(R.string.speaker_rating), speakerRatingId);
    }

    /**
     * Tap on the alphabetic index of the speaker list, sent with the click action and no id.
     */
    public static void TrackEventAlpabeticIndexSpeaker() {
        Context context = AttendeeApp.getContext();
        AnalyticUtil.sendClickEventTrack(AnalyticUtil.getAnalyticTracker(context), context.getString(R.string.speaker_category), context.getString(R.string.click), context.getString(R.string.alpabetic_index_speaker));
    }

    /**
     * Product search. The category resource here is products_category, plural, and every product
     * event in this class uses it.
     */
    public static void TrackEventProductSearch() {
        Context context = AttendeeApp.getContext();
        AnalyticUtil.sendClickEventTrack(AnalyticUtil.getAnalyticTracker(context), context.getString(R.string.products_category), context.getString(R.string.menu_selection), context.getString(R.string.product_search));
    }

    /**
     * Opening the product filter, reported as a menu selection.
     */
    public static void TrackEventProductFilter() {
        Context context = AttendeeApp.getContext();
        AnalyticUtil.sendClickEventTrack(AnalyticUtil.getAnalyticTracker(context), context.getString(R.string.products_category), context.getString(R.string.menu_selection), context.getString(R.string.product_filter));
    }

    /**
     * Sort-by-product-name choice. There is no separate generic product sort event, unlike
     * sessions and speakers.
     */
    public static void TrackEventProductNameProductSort() {
        Context context = AttendeeApp.getContext();
        AnalyticUtil.sendClickEventTrack(AnalyticUtil.getAnalyticTracker(context), context.getString(R.string.products_category), context.getString(R.string.menu_selection), context.getString(R.string.product_name_product_sort));
    }

    /**
     * Sort-by-company-name choice on products.
     */
    public static void TrackEventCompanyNameProductSort() {
        Context context = AttendeeApp.getContext();
        AnalyticUtil.sendClickEventTrack(AnalyticUtil.getAnalyticTracker(context), context.getString(R.string.products_category), context.getString(R.string.menu_selection), context.getString(R.string.company_name_product_sort));
    }

    /**
     * Product selection that forwards the product item id given by the caller.
     */
    public static void TrackEventProductSelection(String productItemId) {
        Context context = AttendeeApp.getContext();
        AnalyticUtil.sendClickEventTrackForInfoScreen(AnalyticUtil.getAnalyticTracker(context), context.getString(R.string.products_category), context.getString(R.string.click), context.getString(R.string.product_selection), productItemId);
    }

    /**
     * Adding a product takes no id, unlike adding a session or speaker, so only the action is
     * counted.
     */
    public static void TrackEventAddProduct() {
        Context context = AttendeeApp.getContext();
        AnalyticUtil.sendClickEventTrack(AnalyticUtil.getAnalyticTracker(context), context.getString(R.string.products_category), context.getString(R.string.quick_action), context.getString(R.string.add_product));
    }

    /**
     * Removing a product, also with no id, using the same quick_action pair as the add event.
     */
    public static void TrackEventRemoveProduct() {
        Context context = AttendeeApp.getContext();
        AnalyticUtil.sendClickEventTrack(AnalyticUtil.getAnalyticTracker(context), context.getString(R.string.products_category), context.getString(R.string.quick_action), context.getString(R.string.remove_product));
    }

    /**
     * Map search, reported as a menu selection under maps_category.
     */
    public static void TrackEventMapsSearch() {
        Context context = AttendeeApp.getContext();
        AnalyticUtil.sendClickEventTrack(AnalyticUtil.getAnalyticTracker(context), context.getString(R.string.maps_category), context.getString(R.string.menu_selection), context.getString(R.string.maps_search));
    }

    /**
     * Map button event. Maps buttons use the button_click action rather than click.
     */
    public static void TrackEventMyExhibitorMaps() {
        Context context = AttendeeApp.getContext();
        AnalyticUtil.sendClickEventTrack(AnalyticUtil.getAnalyticTracker(context), context.getString(R.string.maps_category), context.getString(R.string.button_click), context.getString(R.string.myexhibitor_maps));
    }

    /**
     * Visited-exhibitor map button, with the same category and action as the my-exhibitor button.
     */
    public static void TrackEventVisitedExhibitorMaps() {
        Context context = AttendeeApp.getContext();
        AnalyticUtil.sendClickEventTrack(AnalyticUtil.getAnalyticTracker(context), context.getString(R.string.maps_category), context.getString(R.string.button_click), context.getString(R.string.visited_exhibitor_maps));
    }

    /**
     * Featured-exhibitor map button, told apart only by its item resource.
     */
    public static void TrackEventFeaturedExhibitorMaps() {
        Context context = AttendeeApp.getContext();
        AnalyticUtil.sendClickEventTrack(AnalyticUtil.getAnalyticTracker(context), context.getString(R.string.maps_category), context.getString(R.string.button_click), context.getString(R.string.featured_exhibitor_maps));
    }

    /**
     * Matched-exhibitor map button under maps_category.
     */
    public static void TrackEventMatchedExhibitorMaps() {
        Context context = AttendeeApp.getContext();
        AnalyticUtil.sendClickEventTrack(AnalyticUtil.getAnalyticTracker(context), context.getString(R.string.maps_category), context.getString(R.string.button_click), context.getString(R.string.matched_exhibitor_maps));
    }

    /**
     * More-filter map button. Applying or clearing the map filter is reported separately under
     * filter_category.
     */
    public static void TrackEventMoreFilterMaps() {
        Context context = AttendeeApp.getContext();
        AnalyticUtil.sendClickEventTrack(AnalyticUtil.getAnalyticTracker(context), context.getString(R.string.maps_category), context.getString(R.string.button_click), context.getString(R.string.more_filter_maps));
    }

    /**
     * Booth selection on the map. It sends the click action and forwards the booth id unchanged.
     */
    public static void TrackEventBoothSelection(String boothId) {
        Context context = AttendeeApp.getContext();
        AnalyticUtil.sendClickEventTrackForInfoScreen(AnalyticUtil.getAnalyticTracker(context), context.getString(R.string.maps_category), context.getString(R.string.click), context.getString(R.string.booth_selection), boothId);
    }

    /**
     * Message archive reported with the swipe_action action.
     */
    public static void TrackEventArchiveMessage() {
        Context context = AttendeeApp.getContext();
        AnalyticUtil.sendClickEventTrack(AnalyticUtil.getAnalyticTracker(context), context.getString(R.string.messages_category), context.getString(R.string.swipe_action), context.getString(R.string.archive_message));
    }

    /**
     * Unarchive counterpart of the archive event, with the same category and action.
     */
    public static void TrackEventUnarchiveMessage() {
        Context context = AttendeeApp.getContext();
        AnalyticUtil.sendClickEventTrack(AnalyticUtil.getAnalyticTracker(context), context.getString(R.string.messages_category), context.getString(R.string.swipe_action), context.getString(R.string.unarchive_message));
    }

    /**
     * Feedback email button under about_app_category. No address or content is passed.
     */
    public static void TrackEventEmailFeedback() {
        Context context = AttendeeApp.getContext();
        AnalyticUtil.sendClickEventTrack(AnalyticUtil.getAnalyticTracker(context), context.getString(R.string.about_app_category), context.getString(R.string.button_click), context.getString(R.string.email_feedback));
    }

    /**
     * First exhibitor info-screen event using info_click. The caller's string is forwarded
     * unchanged.
     */
    public static void TrackEventLocateBoothExhibitorInfo(String locateBoothExhibitorInfo) {
        Context context = AttendeeApp.getContext();
        AnalyticUtil.sendClickEventTrackForInfoScreen(AnalyticUtil.getAnalyticTracker(context), context.getString(R.string.exhibitor_category), context.getString(R.string.info_click), context.getString(R.string.locate_booth_exhibitor_info), locateBoothExhibitorInfo);

    }

    /**
     * Info-screen add event. The parameter name starts with a capital letter but is used like the
     * others.
     */
    public static void TrackEventAddMyExhibitorExhibitorInfo(String AddMyExhibitorExhibitorInfo) {
        Context context = AttendeeApp.getContext();
        AnalyticUtil.sendClickEventTrackForInfoScreen(AnalyticUtil.getAnalyticTracker(context), context.getString(R.string.exhibitor_category), context.getString(R.string.info_click), context.getString(R.string.add_myexhibitor_exhibitor_info), AddMyExhibitorExhibitorInfo);
    }

    /**
     * Info-screen removal, the mirror of the add event, with the same info_click action.
     */
    public static void TrackEventRemoveMyExhibitorExhibitorInfo(String removeMyExhibitorExhibitorInfo) {
        Context context = AttendeeApp.getContext();
        AnalyticUtil.sendClickEventTrackForInfoScreen(AnalyticUtil.getAnalyticTracker(context), context.getString(R.string.exhibitor_category), context.getString(R.string.info_click), context.getString(R.string.remove_myexhibitor_exhibitor_info), removeMyExhibitorExhibitorInfo);
    }

    /**
     * Exhibitor notes opened from the info screen. Its id travels as the fifth argument.
     */
    public static void TrackEventExhibitorNotesExhibitorInfo(String exhibitorNotesExhibitorInfo) {
        Context context = AttendeeApp.getContext();
        AnalyticUtil.sendClickEventTrackForInfoScreen(AnalyticUtil.getAnalyticTracker(context), context.getString(R.string.exhibitor_category), context.getString(R.string.info_click), context.getString(R.string.exhibitor_notes_exhibitor_info), exhibitorNotesExhibitorInfo);
    }

    /**
     * Scheduling an appointment from the exhibitor info screen, reported as an info_click.
     */
    public static void TrackEventScheduleAppointmentExhibitorInfo(String scheduleAppointmentExhibitorInfo) {
        Context context = AttendeeApp.getContext();
        AnalyticUtil.sendClickEventTrackForInfoScreen(AnalyticUtil.getAnalyticTracker(context), context.getString(R.string.exhibitor_category), context.getString(R.string.info_click), context.getString(R.string.schedule_appointment_exhibitor_info), scheduleAppointmentExhibitorInfo);
    }

    /**
     * Viewing an existing appointment from the exhibitor info screen.
     */
    public static void TrackEventViewAppointmentExhibitorInfo(String viewAppointmentExhibitorInfo) {
        Context context = AttendeeApp.getContext();
        AnalyticUtil.sendClickEventTrackForInfoScreen(AnalyticUtil.getAnalyticTracker(context), context.getString(R.string.exhibitor_category), context.getString(R.string.info_click), context.getString(R.string.view_appointment_exhibitor_info), viewAppointmentExhibitorInfo);
    }

    /**
     * Marking an exhibitor as visited from its info screen. The list-level version uses
     * quick_action instead.
     */
    public static void TrackEventVisitedExhibitorExhibitorInfo(String visitedExhibitorExhibitorInfo) {
        Context context = AttendeeApp.getContext();
        AnalyticUtil.sendClickEventTrackForInfoScreen(AnalyticUtil.getAnalyticTracker(context), context.getString(R.string.exhibitor_category), context.getString(R.string.info_click), context.getString(R.string.visited_exhibitor_exhibitor_info), visitedExhibitorExhibitorInfo);
    }

    /**
     * Scan from the exhibitor info screen. Unlike its info_click siblings it sends menu_selection,
     * as the other scan *Info methods do.
     */
    public static void TrackEventScanExhibitorExhibitorInfo(String scanExhibitorExhibitorInfo) {
        Context context = AttendeeApp.getContext();
        AnalyticUtil.sendClickEventTrackForInfoScreen(AnalyticUtil.getAnalyticTracker(context), context.getString(R.string.exhibitor_category), context.getString(R.string.menu_selection), context.getString(R.string.scan_exhibitor_exhibitor_info), scanExhibitorExhibitorInfo);
    }

    /**
     * Literature view from the exhibitor info screen, reported as info_click with the given
     * string.
     */
    public static void TrackEventViewLiteratureExhibitorInfo(String viewLiteratureExhibitorInfo) {
        Context context = AttendeeApp.getContext();
        AnalyticUtil.sendClickEventTrackForInfoScreen(AnalyticUtil.getAnalyticTracker(context), context.getString(R.string.exhibitor_category), context.getString(R.string.info_click), context.getString(R.string.view_literature_exhibitor_info), viewLiteratureExhibitorInfo);
    }

    /**
     * Press release view, with the same category and action as the literature and video events.
     */
    public static void TrackEventViewPressReleaseExhibitorInfo(String viewPressReleaseExhibitorInfo) {
        Context context = AttendeeApp.getContext();
        AnalyticUtil.sendClickEventTrackForInfoScreen(AnalyticUtil.getAnalyticTracker(context), context.getString(R.string.exhibitor_category), context.getString(R.string.info_click), context.getString(R.string.view_press_release_exhibitor_info), viewPressReleaseExhibitorInfo);
    }

    /**
     * Video view from the exhibitor info screen.
     */
    public static void TrackEventViewVideosExhibitorInfo(String viewVideosExhibitorInfo) {
        Context context = AttendeeApp.getContext();
        AnalyticUtil.sendClickEventTrackForInfoScreen(AnalyticUtil.getAnalyticTracker(context), context.getString(R.string.exhibitor_category), context.getString(R.string.info_click), context.getString(R.string.view_videos_exhibitor_info), viewVideosExhibitorInfo);
    }

    /**
     * Exhibitor website tap. The string sent is whatever the caller passes, and no URL is built
     * here.
     */
    public static void TrackEventWebsiteExhibitorInfo(String websiteExhibitorInfo) {
        Context context = AttendeeApp.getContext();
        AnalyticUtil.sendClickEventTrackForInfoScreen(AnalyticUtil.getAnalyticTracker(context), context.getString(R.string.exhibitor_category), context.getString(R.string.info_click), context.getString(R.string.website_exhibitor_info), websiteExhibitorInfo);
    }

    /**
     * Exhibitor email tap, passed through unchanged like the website event.
     */
    public static void TrackEventEmailExhibitorInfo(String emailExhibitorInfo) {
        Context context = AttendeeApp.getContext();
        AnalyticUtil.sendClickEventTrackForInfoScreen(AnalyticUtil.getAnalyticTracker(context), context.getString(R.string.exhibitor_category), context.getString(R.string.info_click), context.getString(R.string.email_exhibitor_info), emailExhibitorInfo);
    }

    /**
     * Call-company tap on the exhibitor info screen.
     */
    public static void TrackEventCallCompanyExhibitorInfo(String callCompanyExhibitorInfo) {
        Context context = AttendeeApp.getContext();
        AnalyticUtil.sendClickEventTrackForInfoScreen(AnalyticUtil.getAnalyticTracker(context), context.getString(R.string.exhibitor_category), context.getString(R.string.info_click), context.getString(R.string.call_company_exhibitor_info), callCompanyExhibitorInfo);
    }

    /**
     * Viewing a product from the exhibitor info screen. It uses the click action rather than
     * info_click.
     */
    public static void TrackEventViewProductExhibitorInfo(String viewProductExhibitorInfo) {
        Context context = AttendeeApp.getContext();
        AnalyticUtil.sendClickEventTrackForInfoScreen(AnalyticUtil.getAnalyticTracker(context), context.getString(R.string.exhibitor_category), context.getString(R.string.click), context.getString(R.string.view_product_exhibitor_info), viewProductExhibitorInfo);
    }

    /**
     * Scan from the session info screen, sent with menu_selection and the caller's string.
     */
    public static void TrackEventScanExhibitorSessionInfo(String scanExhibitorSessionInfo) {
        Context context = AttendeeApp.getContext();
        AnalyticUtil.sendClickEventTrackForInfoScreen(AnalyticUtil.getAnalyticTracker(context), context.getString(R.string.session_category), context.getString(R.string.menu_selection), context.getString(R.string.scan_exhibitor_session_info), scanExhibitorSessionInfo);
    }

    /**
     * Rating from the session info screen uses info_click. The session-list rating uses
     * quick_action.
     */
    public static void TrackEventRateSessionSessionInfo(String rateSessionSessionInfo) {
        Context context = AttendeeApp.getContext();
        AnalyticUtil.sendClickEventTrackForInfoScreen(AnalyticUtil.getAnalyticTracker(context), context.getString(R.string.session_category), context.getString(R.string.info_click), context.getString(R.string.rate_session_session_info), rateSessionSessionInfo);
    }

    /**
     * Adding to my-schedule from the session info screen.
     */
    public static void TrackEventAddMyScheduleSessionInfo(String addMyScheduleSessionInfo) {
        Context context = AttendeeApp.getContext();
        AnalyticUtil.sendClickEventTrackForInfoScreen(AnalyticUtil.getAnalyticTracker(context), context.getString(R.string.session_category), context.getString(R.string.info_click), context.getString(R.string.add_myschedule_session_info), addMyScheduleSessionInfo);
    }

    /**
     * Removing from my-schedule on the session info screen, the mirror of the add event.
     */
    public static void TrackEventRemoveMyScheduleSessionInfo(String removeMyScheduleSessionInfo) {
        Context context = AttendeeApp.getContext();
        AnalyticUtil.sendClickEventTrackForInfoScreen(AnalyticUtil.getAnalyticTracker(context), context.getString(R.string.session_category), context.getString(R.string.info_click), context.getString(R.string.remove_myschedule_session_info), removeMyScheduleSessionInfo);
    }

    /**
     * Session notes opened from the session info screen.
     */
    public static void TrackEventSessionNotesSessionInfo(String sessionNotesSessionInfo) {
        Context context = AttendeeApp.getContext();
        AnalyticUtil.sendClickEventTrackForInfoScreen(AnalyticUtil.getAnalyticTracker(context), context.getString(R.string.session_category), context.getString(R.string.info_click), context.getString(R.string.session_notes_session_info), sessionNotesSessionInfo);
    }

    /**
     * Add-to-calendar from the session info screen, with info_click and the forwarded string.
     */
    public static void TrackEventAddToCalendarSessionInfo(String addToCalendarSessionInfo) {
        Context context = AttendeeApp.getContext();
        AnalyticUtil.sendClickEventTrackForInfoScreen(AnalyticUtil.getAnalyticTracker(context), context.getString(R.string.session_category), context.getString(R.string.info_click), context.getString(R.string.add_to_calendar_session_info), addToCalendarSessionInfo);
    }

    /**
     * Remove-from-calendar from the session info screen.
     */
    public static void TrackEventRemoveFromCalendarSessionInfo(String removeFromCalendarSessionInfo) {
        Context context = AttendeeApp.getContext();
        AnalyticUtil.sendClickEventTrackForInfoScreen(AnalyticUtil.getAnalyticTracker(context), context.getString(R.string.session_category), context.getString(R.string.info_click), context.getString(R.string.remove_from_calendar_session_info), removeFromCalendarSessionInfo);
    }

    /**
     * Selecting a session from within a session info screen uses click, with the id attached.
     */
    public static void TrackEventSessionSelectionSessionInfo(String sessionSelectionSessionInfo) {
        Context context = AttendeeApp.getContext();
        AnalyticUtil.sendClickEventTrackForInfoScreen(AnalyticUtil.getAnalyticTracker(context), context.getString(R.string.session_category), context.getString(R.string.click), context.getString(R.string.session_selection_session_info), sessionSelectionSessionInfo);
    }

    /**
     * Speaker selection made on a session info screen is reported under session_category, the
     * screen's category, not speaker_category.
     */
    public static void TrackEventSpeakerSelectionSessionInfo(String speakerSelectionSessionInfo) {
        Context context = AttendeeApp.getContext();
        AnalyticUtil.sendClickEventTrackForInfoScreen(AnalyticUtil.getAnalyticTracker(context), context.getString(R.string.session_category), context.getString(R.string.click), context.getString(R.string.speaker_selection_session_info), speakerSelectionSessionInfo);
    }

    /**
     * Handouts tap on the session info screen, reported as info_click.
     */
    public static void TrackEventHandoutsSessionInfo(String handoutsSessionInfo) {
        Context context = AttendeeApp.getContext();
        AnalyticUtil.sendClickEventTrackForInfoScreen(AnalyticUtil.getAnalyticTracker(context), context.getString(R.string.session_category), context.getString(R.string.info_click), context.getString(R.string.handouts_session_info), handoutsSessionInfo);
    }

    /**
     * Scan from the speaker info screen, sent with menu_selection like the other info-screen scan
     * events.
     */
    public static void TrackEventScanExhibitorSpeakerInfo(String scanExhibitorSpeakerInfo) {
        Context context = AttendeeApp.getContext();
        AnalyticUtil.sendClickEventTrackForInfoScreen(AnalyticUtil.getAnalyticTracker(context), context.getString(R.string.speaker_category), context.getString(R.string.menu_selection), context.getString(R.string.scan_exhibitor_speaker_info), scanExhibitorSpeakerInfo);
    }

    /**
     * Speaker rating from the speaker info screen, reported as info_click rather than
     * quick_action.
     */
    public static void TrackEventSpeakerRatingSpeakerInfo(String speakerRatingSpeakerInfo) {
        Context context = AttendeeApp.getContext();
        AnalyticUtil.sendClickEventTrackForInfoScreen(AnalyticUtil.getAnalyticTracker(context), context.getString(R.string.speaker_category), context.getString(R.string.info_click), context.getString(R.string.speaker_rating_speaker_info), speakerRatingSpeakerInfo);
    }

    /**
     * Adding a speaker from the speaker info screen.
     */
    public static void TrackEventAddSpeakerSpeakerInfo(String addSpeakerSpeakerInfo) {
        Context context = AttendeeApp.getContext();
        AnalyticUtil.sendClickEventTrackForInfoScreen(AnalyticUtil.getAnalyticTracker(context), context.getString(R.string.speaker_category), context.getString(R.string.info_click), context.getString(R.string.add_speaker_speaker_info), addSpeakerSpeakerInfo);
    }

    /**
     * Removing a speaker from the speaker info screen, the mirror of the add event.
     */
    public static void TrackEventRemoveSpeakerSpeakerInfo(String removeSpeakerSpeakerInfo) {
        Context context = AttendeeApp.getContext();
        AnalyticUtil.sendClickEventTrackForInfoScreen(AnalyticUtil.getAnalyticTracker(context), context.getString(R.string.speaker_category), context.getString(R.string.info_click), context.getString(R.string.remove_speaker_speaker_info), removeSpeakerSpeakerInfo);
    }

    /**
     * Speaker notes opened from the speaker info screen.
     */
    public static void TrackEventSpeakerNotesSpeakerInfo(String speakerNotesSpeakerInfo) {
        Context context = AttendeeApp.getContext();
        AnalyticUtil.sendClickEventTrackForInfoScreen(AnalyticUtil.getAnalyticTracker(context), context.getString(R.string.speaker_category), context.getString(R.string.info_click), context.getString(R.string.speaker_notes_speaker_info), speakerNotesSpeakerInfo);
    }

    /**
     * Session selection on the speaker info screen, sent with click under speaker_category.
     */
    public static void TrackEventSessionSelectionSpeakerInfo(String sessionSelectionSpeakerInfo) {
        Context context = AttendeeApp.getContext();
        AnalyticUtil.sendClickEventTrackForInfoScreen(AnalyticUtil.getAnalyticTracker(context), context.getString(R.string.speaker_category), context.getString(R.string.click), context.getString(R.string.session_selection_speaker_info), sessionSelectionSpeakerInfo);
    }

    /**
     * Speaker info banner. Unlike the list banner, it forwards the caller's string as a fifth
     * argument.
     */
    public static void TrackEventBannerSpeakerInfo(String bannerSpeakerInfo) {
        Context context = AttendeeApp.getContext();
        AnalyticUtil.sendClickEventTrackForInfoScreen(AnalyticUtil.getAnalyticTracker(context), context.getString(R.string.speaker_category), context.getString(R.string.click), context.getString(R.string.banner_speaker_info), bannerSpeakerInfo);
    }

    /**
     * Session info banner, the session_category counterpart of the speaker info banner.
     */
    public static void TrackEventBannerSessionInfo(String bannerSessionInfo) {
        Context context = AttendeeApp.getContext();
        AnalyticUtil.sendClickEventTrackForInfoScreen(AnalyticUtil.getAnalyticTracker(context), context.getString(R.string.session_category), context.getString(R.string.click), context.getString(R.string.banner_session_info), bannerSessionInfo);
    }

    /**
     * Scan from a my-schedule info screen, using menu_selection and the forwarded string.
     */
    public static void TrackEventScanExhibitorMyscheduleInfo(String scanExhibitorMyscheduleInfo) {
        Context context = AttendeeApp.getContext();
        AnalyticUtil.sendClickEventTrackForInfoScreen(AnalyticUtil.getAnalyticTracker(context), context.getString(R.string.myschedule_category), context.getString(R.string.menu_selection), context.getString(R.string.scan_exhibitor_myschedule_info), scanExhibitorMyscheduleInfo);
    }

    /**
     * The appointment events on the my-schedule info screen all send menu_selection. The
     * personal-appointment info events below send info_click.
     */
    public static void TrackEventAddToCalendarAppointmentMyscheduleInfo(String addToCalendarAppointmentMyscheduleInfo) {
        Context context = AttendeeApp.getContext();
        AnalyticUtil.sendClickEventTrackForInfoScreen(AnalyticUtil.getAnalyticTracker(context), context.getString(R.string.myschedule_category), context.getString(R.string.menu_selection), context.getString(R.string.add_to_calendar_appointment_myschedule_info), addToCalendarAppointmentMyscheduleInfo);
    }

    /**
     * Removing an appointment from the calendar on the my-schedule info screen.
     */
    public static void TrackEventRemoveCalendarAppointmentMyscheduleInfo(String removeCalendarAppointmentMyscheduleInfo) {
        Context context = AttendeeApp.getContext();
        AnalyticUtil.sendClickEventTrackForInfoScreen(AnalyticUtil.getAnalyticTracker(context), context.getString(R.string.myschedule_category), context.getString(R.string.menu_selection), context.getString(R.string.remove_calendar_appointment_myschedule_info), removeCalendarAppointmentMyscheduleInfo);
    }

    /**
     * Edit appointment on the my-schedule info screen. The method name is spelled as shown and
     * must be called that way.
     */
    public static void TrackEventEditAppoinmAentMyscheduleInfo(String editAppoinmentMyscheduleInfo) {
        Context context = AttendeeApp.getContext();
        AnalyticUtil.sendClickEventTrackForInfoScreen(AnalyticUtil.getAnalyticTracker(context), context.getString(R.string.myschedule_category), context.getString(R.string.menu_selection), context.getString(R.string.edit_appoinment_myschedule_info), editAppoinmentMyscheduleInfo);
    }

    /**
     * Cancel appointment on the my-schedule info screen, with the same category and action as edit
     * and delete.
     */
    public static void TrackEventCancelAppointmentMyscheduleInfo(String cancelAppointmentMyscheduleInfo) {
        Context context = AttendeeApp.getContext();
        AnalyticUtil.sendClickEventTrackForInfoScreen(AnalyticUtil.getAnalyticTracker(context), context.getString(R.string.myschedule_category), context.getString(R.string.menu_selection), context.getString(R.string.cancel_appointment_myschedule_info), cancelAppointmentMyscheduleInfo);
    }

    /**
     * Delete appointment on the my-schedule info screen, the last of this group.
     */
    public static void TrackEventDeleteAppointmentMyscheduleInfo(String deleteAppointmentMyscheduleInfo) {
        Context context = AttendeeApp.getContext();
        AnalyticUtil.sendClickEventTrackForInfoScreen(AnalyticUtil.getAnalyticTracker(context), context.getString(R.string.myschedule_category), context.getString(R.string.menu_selection), context.getString(R.string.delete_appointment_myschedule_info), deleteAppointmentMyscheduleInfo);
    }

    /**
     * Scan event from the messages screen with no extra string.
     */
    public static void TrackEventScanExhibitorMessages() {
        Context context = AttendeeApp.getContext();
        AnalyticUtil.sendClickEventTrack(AnalyticUtil.getAnalyticTracker(context), context.getString(R.string.messages_category), context.getString(R.string.menu_selection), context.getString(R.string.scan_exhibitor_messages));
    }

    /**
     * Info-screen scan from messages. It differs from the plain messages scan by its item resource
     * and the forwarded string.
     */
    public static void TrackEventScanExhibitorMessagesInfo(String scanExhibitorMessagesInfo) {
        Context context = AttendeeApp.getContext();
        AnalyticUtil.sendClickEventTrackForInfoScreen(AnalyticUtil.getAnalyticTracker(context), context.getString(R.string.messages_category), context.getString(R.string.menu_selection), context.getString(R.string.scan_exhibitor_messages_info), scanExhibitorMessagesInfo);
    }

    /**
     * Push notification toggle. The on and off states are separate methods, so the caller picks
     * one based on the new setting.
     */
    public static void TrackEventPushNotificationOn() {
        Context context = AttendeeApp.getContext();
        AnalyticUtil.sendClickEventTrack(AnalyticUtil.getAnalyticTracker(context), context.getString(R.string.settings_category), context.getString(R.string.click), context.getString(R.string.push_notification_on));
    }

    /**
     * Counterpart of the on event, under settings_category with the click action.
     */
    public static void TrackEventPushNotificationOff() {
        Context context = AttendeeApp.getContext();
        AnalyticUtil.sendClickEventTrack(AnalyticUtil.getAnalyticTracker(context), context.getString(R.string.settings_category), context.getString(R.string.click), context.getString(R.string.push_notification_off));
    }

    /**
     * Beacon event whose action resource is push_notification rather than a click type.
     */
    public static void TrackEventBeaconNotification() {
        Context context = AttendeeApp.getContext();
        AnalyticUtil.sendClickEventTrack(AnalyticUtil.getAnalyticTracker(context), context.getString(R.string.beacon_category), context.getString(R.string.push_notification), context.getString(R.string.beacon_notification));
    }

    /**
     * Beacon popup event, sent with the notify_action action.
     */
    public static void TrackEventBeaconPopup() {
        Context context = AttendeeApp.getContext();
        AnalyticUtil.sendClickEventTrack(AnalyticUtil.getAnalyticTracker(context), context.getString(R.string.beacon_category), context.getString(R.string.notify_action), context.getString(R.string.beacon_popup));
    }

    /**
     * Nearest-exhibitor search tap, reported under beacon_category with the click action.
     */
    public static void TrackEventNearestExhibitorSearch() {
        Context context = AttendeeApp.getContext();
        AnalyticUtil.sendClickEventTrack(AnalyticUtil.getAnalyticTracker(context), context.getString(R.string.beacon_category), context.getString(R.string.click), context.getString(R.string.nearest_exhibitor_search));
    }

    /**
     * Way-finding button, under maps_category with the same button_click action as the other map
     * buttons.
     */
    public static void TrackEventWayFinding() {
        Context context = AttendeeApp.getContext();
        AnalyticUtil.sendClickEventTrack(AnalyticUtil.getAnalyticTracker(context), context.getString(R.string.maps_category), context.getString(R.string.button_click), context.getString(R.string.way_finding));
    }

    /**
     * Find-direction button, told apart from way-finding only by its item resource.
     */
    public static void TrackEventFindDirection() {
        Context context = AttendeeApp.getContext();
        AnalyticUtil.sendClickEventTrack(AnalyticUtil.getAnalyticTracker(context), context.getString(R.string.maps_category), context.getString(R.string.button_click), context.getString(R.string.find_direction));
    }

    /**
     * Applying the exhibitor filter. All apply and clear filter events except the feed ones use
     * filter_category with button_click.
     */
    public static void TrackEventApplyFilterExhibitor() {
        Context context = AttendeeApp.getContext();
        AnalyticUtil.sendClickEventTrack(AnalyticUtil.getAnalyticTracker(context), context.getString(R.string.filter_category), context.getString(R.string.button_click), context.getString(R.string.apply_filter_exhibitor));
    }

    /**
     * Clearing the exhibitor filter, paired with the apply event above.
     */
    public static void TrackEventClearFilterExhibitor() {
        Context context = AttendeeApp.getContext();
        AnalyticUtil.sendClickEventTrack(AnalyticUtil.getAnalyticTracker(context), context.getString(R.string.filter_category), context.getString(R.string.button_click), context.getString(R.string.clear_filter_exhibitor));
    }

    /**
     * Applying the session filter under the shared filter category.
     */
    public static void TrackEventApplyFilterSession() {
        Context context = AttendeeApp.getContext();
        AnalyticUtil.sendClickEventTrack(AnalyticUtil.getAnalyticTracker(context), context.getString(R.string.filter_category), context.getString(R.string.button_click), context.getString(R.string.apply_filter_session));
    }

    /**
     * Clearing the session filter.
     */
    public static void TrackEventClearFilterSession() {
        Context context = AttendeeApp.getContext();
        AnalyticUtil.sendClickEventTrack(AnalyticUtil.getAnalyticTracker(context), context.getString(R.string.filter_category), context.getString(R.string.button_click), context.getString(R.string.clear_filter_session));
    }

    /**
     * Applying the product filter.
     */
    public static void TrackEventApplyFilterProduct() {
        Context context = AttendeeApp.getContext();
        AnalyticUtil.sendClickEventTrack(AnalyticUtil.getAnalyticTracker(context), context.getString(R.string.filter_category), context.getString(R.string.button_click), context.getString(R.string.apply_filter_product));
    }

    /**
     * Clearing the product filter.
     */
    public static void TrackEventClearFilterProduct() {
        Context context = AttendeeApp.getContext();
        AnalyticUtil.sendClickEventTrack(AnalyticUtil.getAnalyticTracker(context), context.getString(R.string.filter_category), context.getString(R.string.button_click), context.getString(R.string.clear_filter_product));
    }

    /**
     * Applying the speaker filter.
     */
    public static void TrackEventApplyFilterSpeaker() {
        Context context = AttendeeApp.getContext();
        AnalyticUtil.sendClickEventTrack(AnalyticUtil.getAnalyticTracker(context), context.getString(R.string.filter_category), context.getString(R.string.button_click), context.getString(R.string.apply_filter_speaker));
    }

    /**
     * Clearing the speaker filter.
     */
    public static void TrackEventClearFilterSpeaker() {
        Context context = AttendeeApp.getContext();
        AnalyticUtil.sendClickEventTrack(AnalyticUtil.getAnalyticTracker(context), context.getString(R.string.filter_category), context.getString(R.string.button_click), context.getString(R.string.clear_filter_speaker));
    }

    /**
     * Applying the map filter.
     */
    public static void TrackEventApplyFilterMap() {
        Context context = AttendeeApp.getContext();
        AnalyticUtil.sendClickEventTrack(AnalyticUtil.getAnalyticTracker(context), context.getString(R.string.filter_category), context.getString(R.string.button_click), context.getString(R.string.apply_filter_map));
    }

    /**
     * Clearing the map filter. This closes the apply and clear pairs for exhibitor, session,
     * product, speaker and map.
     */
    public static void TrackEventClearFilterMap() {
        Context context = AttendeeApp.getContext();
        AnalyticUtil.sendClickEventTrack(AnalyticUtil.getAnalyticTracker(context), context.getString(R.string.filter_category), context.getString(R.string.button_click), context.getString(R.string.clear_filter_map));
    }

    /**
     * Product category tap on the product info screen, sent with info_click and the caller's
     * string.
     */
    public static void TrackEventProductCategoryProductInfo(String productCategoryInfo) {
        Context context = AttendeeApp.getContext();
        AnalyticUtil.sendClickEventTrackForInfoScreen(AnalyticUtil.getAnalyticTracker(context), context.getString(R.string.products_category), context.getString(R.string.info_click), context.getString(R.string.product_category_product_info), productCategoryInfo);
    }


    /**
     * Scan from the personal appointment info screen. Like the other scan *Info events it uses
     * menu_selection.
     */
    public static void TrackEventScanExhibitorPersonalAppointmentInfo(String scanExhibitorPersonalAppointmentInfo) {
        Context context = AttendeeApp.getContext();
        AnalyticUtil.sendClickEventTrackForInfoScreen(AnalyticUtil.getAnalyticTracker(context), context.getString(R.string.myschedule_category), context.getString(R.string.menu_selection), context.getString(R.string.scan_exhibitor_personal_appointment_info), scanExhibitorPersonalAppointmentInfo);
    }

    /**
     * Add-to-calendar on the personal appointment info screen, sent with info_click.
     */
    public static void TrackEventAddToCalendarPersonalAppointmentInfo(String addToCalendarPersonalAppointmentInfo) {
        Context context = AttendeeApp.getContext();
        AnalyticUtil.sendClickEventTrackForInfoScreen(AnalyticUtil.getAnalyticTracker(context), context.getString(R.string.myschedule_category), context.getString(R.string.info_click), context.getString(R.string.add_to_calendar_personal_appointment_info), addToCalendarPersonalAppointmentInfo);
    }

    /**
     * Removing a personal appointment from the calendar, with the same info_click action.
     */
    public static void TrackEventRemoveCalendarPersonalAppointmentInfo(String removeCalendarPersonalAppointmentInfo) {
        Context context = AttendeeApp.getContext();
        AnalyticUtil.sendClickEventTrackForInfoScreen(AnalyticUtil.getAnalyticTracker(context), context.getString(R.string.myschedule_category), context.getString(R.string.info_click), context.getString(R.string.remove_calendar_personal_appointment_info), removeCalendarPersonalAppointmentInfo);
    }

    /**
     * Edit on the personal appointment info screen. The name is spelled as shown.
     */
    public static void TrackEventEditPersonalAppoinmentPersonalAppointmentInfo(String editPersonalAppoinmentPersonalAppointmentInfo) {
        Context context = AttendeeApp.getContext();
        AnalyticUtil.sendClickEventTrackForInfoScreen(AnalyticUtil.getAnalyticTracker(context), context.getString(R.string.myschedule_category), context.getString(R.string.info_click), context.getString(R.string.edit_personal_appoinment_personal_appointment_info), editPersonalAppoinmentPersonalAppointmentInfo);
    }

    /**
     * Cancel on the personal appointment info screen, the last personal-appointment event.
     */
    public static void TrackEventCancelPersonalAppointmentPersonalAppointmentInfo(String cancelPersonalAppointmentPersonalAppointmentInfo) {
        Context context = AttendeeApp.getContext();
        AnalyticUtil.sendClickEventTrackForInfoScreen(AnalyticUtil.getAnalyticTracker(context), context.getString(R.string.myschedule_category), context.getString(R.string.info_click), context.getString(R.string.cancel_personal_appointment_personal_appointment_info), cancelPersonalAppointmentPersonalAppointmentInfo);
    }

    /**
     * Login button on the exhibitor list, reported under exhibitor_category rather than
     * login_category.
     */
    public static void TrackEventLoginButtonExhibitors() {
        Context context = AttendeeApp.getContext();
        AnalyticUtil.sendClickEventTrack(AnalyticUtil.getAnalyticTracker(context), context.getString(R.string.exhibitor_category), context.getString(R.string.click), context.getString(R.string.login_button_exhibitors));
    }

    /**
     * Login button on the session list, under session_category.
     */
    public static void TrackEventLoginButtonSession() {
        Context context = AttendeeApp.getContext();
        AnalyticUtil.sendClickEventTrack(AnalyticUtil.getAnalyticTracker(context), context.getString(R.string.session_category), context.getString(R.string.click), context.getString(R.string.login_button_session));
    }

    /**
     * Login button on the speaker list, under speaker_category.
     */
    public static void TrackEventLoginButtonSpeaker() {
        Context context = AttendeeApp.getContext();
        AnalyticUtil.sendClickEventTrack(AnalyticUtil.getAnalyticTracker(context), context.getString(R.string.speaker_category), context.getString(R.string.click), context.getString(R.string.login_button_speaker));
    }

    /**
     * Login button on the product list, under products_category.
     */
    public static void TrackEventLoginButtonProducts() {
        Context context = AttendeeApp.getContext();
        AnalyticUtil.sendClickEventTrack(AnalyticUtil.getAnalyticTracker(context), context.getString(R.string.products_category), context.getString(R.string.click), context.getString(R.string.login_button_products));
    }

    /**
     * Login button on the exhibitor info screen, sent with info_click plus the forwarded string.
     */
    public static void TrackEventLoginButtonExhibitorInfo(String loginButtonExhibitorInfo) {
        Context context = AttendeeApp.getContext();
        AnalyticUtil.sendClickEventTrackForInfoScreen(AnalyticUtil.getAnalyticTracker(context), context.getString(R.string.exhibitor_category), context.getString(R.string.info_click), context.getString(R.string.login_button_exhibitor_info), loginButtonExhibitorInfo);
    }

    /**
     * Login button on the session info screen, sent the same way as the exhibitor info login.
     */
    public static void TrackEventLoginButtonSessionInfo(String loginButtonSessionInfo) {
        Context context = AttendeeApp.getContext();
        AnalyticUtil.sendClickEventTrackForInfoScreen(AnalyticUtil.getAnalyticTracker(context), context.getString(R.string.session_category), context.getString(R.string.info_click), context.getString(R.string.login_button_session_info), loginButtonSessionInfo);
    }

    /**
     * Login button on the speaker info screen.
     */
    public static void TrackEventLoginButtonSpeakerInfo(String loginButtonSpeakerInfo) {
        Context context = AttendeeApp.getContext();
        AnalyticUtil.sendClickEventTrackForInfoScreen(AnalyticUtil.getAnalyticTracker(context), context.getString(R.string.speaker_category), context.getString(R.string.info_click), context.getString(R.string.login_button_speaker_info), loginButtonSpeakerInfo);
    }

    /**
     * Guest entry under login_category. It uses button_click, not the click action of
     * TrackEventLoginButton.
     */
    public static void TrackEventContinueAsGuest() {
        Context context = AttendeeApp.getContext();
        AnalyticUtil.sendClickEventTrack(AnalyticUtil.getAnalyticTracker(context), context.getString(R.string.login_category), context.getString(R.string.button_click), context.getString(R.string.continue_as_guest));
    }

    /**
     * Last-name login option. No name value is sent, only the event.
     */
    public static void TrackEventLoginUsingLastName() {
        Context context = AttendeeApp.getContext();
        AnalyticUtil.sendClickEventTrack(AnalyticUtil.getAnalyticTracker(context), context.getString(R.string.login_category), context.getString(R.string.button_click), context.getString(R.string.login_using_last_name));
    }

    /**
     * Already-verified button in the login flow.
     */
    public static void TrackEventAlreadyVerified() {
        Context context = AttendeeApp.getContext();
        AnalyticUtil.sendClickEventTrack(AnalyticUtil.getAnalyticTracker(context), context.getString(R.string.login_category), context.getString(R.string.button_click), context.getString(R.string.already_verified));
    }

    /**
     * Resend-verification button, with the same login_category and button_click pair.
     */
    public static void TrackEventResendEmailVerification() {
        Context context = AttendeeApp.getContext();
        AnalyticUtil.sendClickEventTrack(AnalyticUtil.getAnalyticTracker(context), context.getString(R.string.login_category), context.getString(R.string.button_click), context.getString(R.string.resend_email_verification));
    }

    /**
     * Login button reported under gamification_category.
     */
    public static void TrackEventLoginButtonGamification() {
        Context context = AttendeeApp.getContext();
        AnalyticUtil.sendClickEventTrack(AnalyticUtil.getAnalyticTracker(context), context.getString(R.string.gamification_category), context.getString(R.string.button_click), context.getString(R.string.login_button_gamification));
    }

    /**
     * Email login option, another button_click event in login_category.
     */
    public static void TrackEventLoginWithEmail() {
        Context context = AttendeeApp.getContext();
        AnalyticUtil.sendClickEventTrack(AnalyticUtil.getAnalyticTracker(context), context.getString(R.string.login_category), context.getString(R.string.button_click), context.getString(R.string.login_with_email));
    }

    /**
     * Login button shown in the filter area, reported under filter_category.
     */
    public static void TrackEventLoginButtonFilter() {
        Context context = AttendeeApp.getContext();
        AnalyticUtil.sendClickEventTrack(AnalyticUtil.getAnalyticTracker(context), context.getString(R.string.filter_category), context.getString(R.string.button_click), context.getString(R.string.login_button_filter));
    }

    /**
     * From here the methods start with a lowercase track prefix. This one reports a session rating
     * made from a speaker info screen, using quick_action.
     */
    public static void trackEventRateSessionSpeakerInfo(String rateSessionSpeakerInfo) {
        Context context = AttendeeApp.getContext();
        AnalyticUtil.sendClickEventTrackForInfoScreen(AnalyticUtil.getAnalyticTracker(context), context.getString(R.string.speaker_category), context.getString(R.string.quick_action), context.getString(R.string.rate_session_speaker_info), rateSessionSpeakerInfo);
    }

    /**
     * Adding a session from a speaker info screen, as a quick_action with the forwarded string.
     */
    public static void trackEventAddSessionSpeakerInfo(String addSessionSpeakerInfo) {
        Context context = AttendeeApp.getContext();
        AnalyticUtil.sendClickEventTrackForInfoScreen(AnalyticUtil.getAnalyticTracker(context), context.getString(R.string.speaker_category), context.getString(R.string.quick_action), context.getString(R.string.add_session_speaker_info), addSessionSpeakerInfo);
    }

    /**
     * Removing a session from a speaker info screen.
     */
    public static void trackEventRemoveSessionSpeakerInfo(String removeSessionSpeakerInfo) {
        Context context = AttendeeApp.getContext();
        AnalyticUtil.sendClickEventTrackForInfoScreen(AnalyticUtil.getAnalyticTracker(context), context.getString(R.string.speaker_category), context.getString(R.string.quick_action), context.getString(R.string.remove_session_speaker_info), removeSessionSpeakerInfo);
    }

    /**
     * Session notes from a speaker info screen.
     */
    public static void trackEventSessionNotesSpeakerInfo(String sessionNotesSpeakerInfo) {
        Context context = AttendeeApp.getContext();
        AnalyticUtil.sendClickEventTrackForInfoScreen(AnalyticUtil.getAnalyticTracker(context), context.getString(R.string.speaker_category), context.getString(R.string.quick_action), context.getString(R.string.session_notes_speaker_info), sessionNotesSpeakerInfo);
    }

    /**
     * Add-to-calendar from a speaker info screen. The name uses the lowercase "Addto" spelling
     * shown.
     */
    public static void trackEventAddtoCalendarSpeakerInfo(String addtoCalendarSpeakerInfo) {
        Context context = AttendeeApp.getContext();
        AnalyticUtil.sendClickEventTrackForInfoScreen(AnalyticUtil.getAnalyticTracker(context), context.getString(R.string.speaker_category), context.getString(R.string.quick_action), context.getString(R.string.add_to_calendar_speaker_info), addtoCalendarSpeakerInfo);
    }

    /**
     * Remove-from-calendar from a speaker info screen. The name uses the "Removefrom" spelling
     * shown.
     */
    public static void trackEventRemovefromCalendarSpeakerInfo(String removefromCalendarSpeakerInfo) {
        Context context = AttendeeApp.getContext();
        AnalyticUtil.sendClickEventTrackForInfoScreen(AnalyticUtil.getAnalyticTracker(context), context.getString(R.string.speaker_category), context.getString(R.string.quick_action), context.getString(R.string.remove_from_calendar_speaker_info), removefromCalendarSpeakerInfo);
    }

    /**
     * Speaker email tap. Unlike the session actions above it, it uses info_click.
     */
    public static void trackEventEmailSpeakerInfo(String emailSpeakerInfo) {
        Context context = AttendeeApp.getContext();
        AnalyticUtil.sendClickEventTrackForInfoScreen(AnalyticUtil.getAnalyticTracker(context), context.getString(R.string.speaker_category), context.getString(R.string.info_click), context.getString(R.string.email_speaker_info), emailSpeakerInfo);
    }

    /**
     * Speaker website tap, also sent with info_click.
     */
    public static void trackEventWebsiteSpeakerInfo(String websiteSpeakerInfo) {
        Context context = AttendeeApp.getContext();
        AnalyticUtil.sendClickEventTrackForInfoScreen(AnalyticUtil.getAnalyticTracker(context), context.getString(R.string.speaker_category), context.getString(R.string.info_click), context.getString(R.string.website_speaker_info), websiteSpeakerInfo);
    }

    /**
     * Session evaluation entry on the session info screen, sent with info_click.
     */
    public static void trackEventSessionEvaluationSessionInfo(String sessionEvaluationSessionInfo) {
        Context context = AttendeeApp.getContext();
        AnalyticUtil.sendClickEventTrackForInfoScreen(AnalyticUtil.getAnalyticTracker(context), context.getString(R.string.session_category), context.getString(R.string.info_click), context.getString(R.string.session_evaluation_session_info), sessionEvaluationSessionInfo);
    }

    /**
     * Toll-free number tap on the exhibitor info screen.
     */
    public static void trackEventTollFreeExhibitorInfo(String tollFreeExhibitorInfo) {
        Context context = AttendeeApp.getContext();
        AnalyticUtil.sendClickEventTrackForInfoScreen(AnalyticUtil.getAnalyticTracker(context), context.getString(R.string.exhibitor_category), context.getString(R.string.info_click), context.getString(R.string.toll_free_exhibitor_info), tollFreeExhibitorInfo);
    }

    /**
     * The only screen view whose name is built from caller text instead of a resource. For
     * example, "Maps" is reported as "Maps Screen", and a null argument becomes "null Screen"
     * through string concatenation.
     */
    public static void trackPageScreenForMenu(String menuName) {
        // The Context is used here only to obtain the tracker. No resource lookup happens, so the
        // reported name is never translated.
        Context context = AttendeeApp.getContext();
        AnalyticUtil.sendScreenView(AnalyticUtil.getAnalyticTracker(context), menuName + " Screen");
    }

    /**
     * Fixed-name screen view for the attendee list.
     */
    public static void trackAttendeeListScreen() {
        Context context = AttendeeApp.getContext();
        AnalyticUtil.sendScreenView(AnalyticUtil.getAnalyticTracker(context), context.getString(R.string.attendee_list_screen));
    }

    /**
     * Screen view for the friend list.
     */
    public static void trackFriendListScreen() {
        Context context = AttendeeApp.getContext();
        AnalyticUtil.sendScreenView(AnalyticUtil.getAnalyticTracker(context), context.getString(R.string.friend_list_screen));
    }

    /**
     * Screen view for the notification screen.
     */
    public static void trackNotificationScreen() {
        Context context = AttendeeApp.getContext();
        AnalyticUtil.sendScreenView(AnalyticUtil.getAnalyticTracker(context), context.getString(R.string.notification_screen));
    }

    /**
     * Screen view for the profile detail screen.
     */
    public static void trackProfileDetailScreen() {
        Context context = AttendeeApp.getContext();
        AnalyticUtil.sendScreenView(AnalyticUtil.getAnalyticTracker(context), context.getString(R.string.profile_detail_screen));
    }

    /**
     * Screen view for the chat list.
     */
    public static void trackChatListScreen() {
        Context context = AttendeeApp.getContext();
        AnalyticUtil.sendScreenView(AnalyticUtil.getAnalyticTracker(context), context.getString(R.string.chat_list_screen));
    }

    /**
     * Screen view for a single chat conversation. No conversation id is sent.
     */
    public static void trackChatConversationScreen() {
        Context context = AttendeeApp.getContext();
        AnalyticUtil.sendScreenView(AnalyticUtil.getAnalyticTracker(context), context.getString(R.string.chat_conversation_screen));
    }

    /**
     * Screen view for the attendee filter screen.
     */
    public static void trackAttendeeFilterScreen() {
        Context context = AttendeeApp.getContext();
        AnalyticUtil.sendScreenView(AnalyticUtil.getAnalyticTracker(context), context.getString(R.string.attendee_filter_screen));
    }

    /**
     * Screen view for the feeds list, the last of the fixed-name screens.
     */
    public static void trackFeedsListScreen() {
        Context context = AttendeeApp.getContext();
        AnalyticUtil.sendScreenView(AnalyticUtil.getAnalyticTracker(context), context.getString(R.string.feeds_list_screen));
    }

    /**
     * Connection request from the attendee list, under attendee_category with button_click.
     */
    public static void trackEventAddConnectionAttendee() {
        Context context = AttendeeApp.getContext();
        AnalyticUtil.sendClickEventTrack(AnalyticUtil.getAnalyticTracker(context), context.getString(R.string.attendee_category), context.getString(R.string.button_click), context.getString(R.string.add_connection_attendee));
    }

    /**
     * Approving a connection from the attendee list.
     */
    public static void trackEventApproveConnectionAttendee() {
        Context context = AttendeeApp.getContext();
        AnalyticUtil.sendClickEventTrack(AnalyticUtil.getAnalyticTracker(context), context.getString(R.string.attendee_category), context.getString(R.string.button_click), context.getString(R.string.approve_connection_attendee));
    }

    /**
     * Declining a connection from the attendee list.
     */
    public static void trackEventDeclineConnectionAttendee() {
        Context context = AttendeeApp.getContext();
        AnalyticUtil.sendClickEventTrack(AnalyticUtil.getAnalyticTracker(context), context.getString(R.string.attendee_category), context.getString(R.string.button_click), context.getString(R.string.decline_connection_attendee));
    }

    /**
     * Unblocking from the attendee list.
     */
    public static void trackEventUnblockConnectionAttendee() {
        Context context = AttendeeApp.getContext();
        AnalyticUtil.sendClickEventTrack(AnalyticUtil.getAnalyticTracker(context), context.getString(R.string.attendee_category), context.getString(R.string.button_click), context.getString(R.string.unblock_connection_attendee));
    }

    /**
     * Blocking from the attendee list, the counterpart of unblock.
     */
    public static void trackEventBlockConnectionAttendee() {
        Context context = AttendeeApp.getContext();
        AnalyticUtil.sendClickEventTrack(AnalyticUtil.getAnalyticTracker(context), context.getString(R.string.attendee_category), context.getString(R.string.button_click), context.getString(R.string.block_connection_attendee));
    }

    /**
     * Cancelling a pending connection from the attendee list.
     */
    public static void trackEventCancelConnectionAttendee() {
        Context context = AttendeeApp.getContext();
        AnalyticUtil.sendClickEventTrack(AnalyticUtil.getAnalyticTracker(context), context.getString(R.string.attendee_category), context.getString(R.string.button_click), context.getString(R.string.cancel_connection_attendee));
    }

    /**
     * Removing a connection from the attendee list.
     */
    public static void trackEventRemoveConnectionAttendee() {
        Context context = AttendeeApp.getContext();
        AnalyticUtil.sendClickEventTrack(AnalyticUtil.getAnalyticTracker(context), context.getString(R.string.attendee_category), context.getString(R.string.button_click), context.getString(R.string.remove_connection_attendee));
    }

    /**
     * Starting a chat from the attendee list, with no attendee id attached.
     */
    public static void trackEventChatAttendee() {
        Context context = AttendeeApp.getContext();
        AnalyticUtil.sendClickEventTrack(AnalyticUtil.getAnalyticTracker(context), context.getString(R.string.attendee_category), context.getString(R.string.button_click), context.getString(R.string.chat_attendee));
    }

    /**
     * Approval from the notification screen. It shares button_click with the attendee version but
     * uses notification_category and its own item resource.
     */
    public static void trackEventApproveConnectionNotification() {
        Context context = AttendeeApp.getContext();
        AnalyticUtil.sendClickEventTrack(AnalyticUtil.getAnalyticTracker(context), context.getString(R.string.notification_category), context.getString(R.string.button_click), context.getString(R.string.approve_connection_notification));
    }

    /**
     * Unblock from the notification screen.
     */
    public static void trackEventUnblockConnectionNotification() {
        Context context = AttendeeApp.getContext();
        AnalyticUtil.sendClickEventTrack(AnalyticUtil.getAnalyticTracker(context), context.getString(R.string.notification_category), context.getString(R.string.button_click), context.getString(R.string.unblock_connection_notification));
    }

    /**
     * Block from the notification screen.
     */
    public static void trackEventBlockConnectionNotification() {
        Context context = AttendeeApp.getContext();
        AnalyticUtil.sendClickEventTrack(AnalyticUtil.getAnalyticTracker(context), context.getString(R.string.notification_category), context.getString(R.string.button_click), context.getString(R.string.block_connection_notification));
    }

    /**
     * Cancel from the notification screen.
     */
    public static void trackEventCancelConnectionNotification() {
        Context context = AttendeeApp.getContext();
        AnalyticUtil.sendClickEventTrack(AnalyticUtil.getAnalyticTracker(context), context.getString(R.string.notification_category), context.getString(R.string.button_click), context.getString(R.string.cancel_connection_notification));
    }

    /**
     * Decline from the notification screen.
     */
    public static void trackEventDeclineConnectionNotification() {
        Context context = AttendeeApp.getContext();
        AnalyticUtil.sendClickEventTrack(AnalyticUtil.getAnalyticTracker(context), context.getString(R.string.notification_category), context.getString(R.string.button_click), context.getString(R.string.decline_connection_notification));
    }

    /**
     * Connection request from a profile. It uses button_click together with a forwarded string,
     * where most other info-screen events use info_click.
     */
    public static void trackEventAddConnectionProfileInfo(String addConnectionProfileInfo) {
        Context context = AttendeeApp.getContext();
        AnalyticUtil.sendClickEventTrackForInfoScreen(AnalyticUtil.getAnalyticTracker(context), context.getString(R.string.profile_category), context.getString(R.string.button_click), context.getString(R.string.add_connection_profile_info), addConnectionProfileInfo);
    }

    /**
     * Approving a connection from a profile, with the caller's string attached.
     */
    public static void trackEventApproveConnectionProfileInfo(String approveConnectionProfileInfo) {
        Context context = AttendeeApp.getContext();
        AnalyticUtil.sendClickEventTrackForInfoScreen(AnalyticUtil.getAnalyticTracker(context), context.getString(R.string.profile_category), context.getString(R.string.button_click), context.getString(R.string.approve_connection_profile_info), approveConnectionProfileInfo);
    }

    /**
     * Declining a connection from a profile.
     */
    public static void trackEventDeclineConnectionProfileInfo(String declineConnectionProfileInfo) {
        Context context = AttendeeApp.getContext();
        AnalyticUtil.sendClickEventTrackForInfoScreen(AnalyticUtil.getAnalyticTracker(context), context.getString(R.string.profile_category), context.getString(R.string.button_click), context.getString(R.string.decline_connection_profile_info), declineConnectionProfileInfo);
    }

    /**
     * Unblocking from a profile.
     */
    public static void trackEventUnblockConnectionProfileInfo(String unblockConnectionProfileInfo) {
        Context context = AttendeeApp.getContext();
        AnalyticUtil.sendClickEventTrackForInfoScreen(AnalyticUtil.getAnalyticTracker(context), context.getString(R.string.profile_category), context.getString(R.string.button_click), context.getString(R.string.unblock_connection_profile_info), unblockConnectionProfileInfo);
    }

    /**
     * Cancelling a connection request from a profile.
     */
    public static void trackEventCancelConnectionProfileInfo(String cancelConnectionProfileInfo) {
        Context context = AttendeeApp.getContext();
        AnalyticUtil.sendClickEventTrackForInfoScreen(AnalyticUtil.getAnalyticTracker(context), context.getString(R.string.profile_category), context.getString(R.string.button_click), context.getString(R.string.cancel_connection_profile_info), cancelConnectionProfileInfo);
    }

    /**
     * Blocking from a profile.
     */
    public static void trackEventBlockConnectionProfileInfo(String blockConnectionProfileInfo) {
        Context context = AttendeeApp.getContext();
        AnalyticUtil.sendClickEventTrackForInfoScreen(AnalyticUtil.getAnalyticTracker(context), context.getString(R.string.profile_category), context.getString(R.string.button_click), context.getString(R.string.block_connection_profile_info), blockConnectionProfileInfo);
    }

    /**
     * Starting a chat from a profile, forwarding the given string.
     */
    public static void trackEventChatProfileInfo(String chatProfileInfo) {
        Context context = AttendeeApp.getContext();
        AnalyticUtil.sendClickEventTrackForInfoScreen(AnalyticUtil.getAnalyticTracker(context), context.getString(R.string.profile_category), context.getString(R.string.button_click), context.getString(R.string.chat_profile_info), chatProfileInfo);
    }

    /**
     * Chat from the connections list, under friend_category.
     */
    public static void trackEventChatConnections() {
        Context context = AttendeeApp.getContext();
        AnalyticUtil.sendClickEventTrack(AnalyticUtil.getAnalyticTracker(context), context.getString(R.string.friend_category), context.getString(R.string.button_click), context.getString(R.string.chat_connections));
    }

    /**
     * Removing a connection from the connections list, under friend_category.
     */
    public static void trackEventRemoveConnectionConnections() {
        Context context = AttendeeApp.getContext();
        AnalyticUtil.sendClickEventTrack(AnalyticUtil.getAnalyticTracker(context), context.getString(R.string.friend_category), context.getString(R.string.button_click), context.getString(R.string.remove_connection_connections));
    }

    /**
     * Applying the attendee filter, which joins the other filters under filter_category.
     */
    public static void trackEventApplyFilterAttendees() {
        Context context = AttendeeApp.getContext();
        AnalyticUtil.sendClickEventTrack(AnalyticUtil.getAnalyticTracker(context), context.getString(R.string.filter_category), context.getString(R.string.button_click), context.getString(R.string.apply_filter_attendees));
    }

    /**
     * Clearing the attendee filter.
     */
    public static void trackEventClearFilterAttendees() {
        Context context = AttendeeApp.getContext();
        AnalyticUtil.sendClickEventTrack(AnalyticUtil.getAnalyticTracker(context), context.getString(R.string.filter_category), context.getString(R.string.button_click), context.getString(R.string.clear_filter_attendees));
    }

    /**
     * Applying the feeds filter is reported under feed_category, not filter_category like the
     * other apply-filter events.
     */
    public static void trackEventApplyFilterFeeds() {
        Context context = AttendeeApp.getContext();
        AnalyticUtil.sendClickEventTrack(AnalyticUtil.getAnalyticTracker(context), context.getString(R.string.feed_category), context.getString(R.string.button_click), context.getString(R.string.apply_filter_feeds));
    }

    /**
     * Clearing the feeds filter, under the same feed_category as the apply event.
     */
    public static void trackEventClearFilterFeeds() {
        Context context = AttendeeApp.getContext();
        AnalyticUtil.sendClickEventTrack(AnalyticUtil.getAnalyticTracker(context), context.getString(R.string.feed_category), context.getString(R.string.button_click), context.getString(R.string.clear_filter_feeds));
    }
}
