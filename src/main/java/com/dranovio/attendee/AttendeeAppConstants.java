/*
 * Holds the app's fixed values as static fields of one final class. These are file names ending in
 * .jsp, .php or .cfg, parameter and key strings, relative paths and file names, status words,
 * filter codes, integer request and page numbers, and two nested enums. The class has no behaviour
 * and no state beyond these fields. Most are static final literals, which the compiler copies into
 * every class that reads them, so a changed value reaches that class only after it is recompiled.
 * Five fields are not final, and many different names share the same string value.
 */
package com.dranovio.attendee;

/**
 * Declared final so no subclass can add to or hide these values. Every member is static, so each
 * is read as AttendeeAppConstants.NAME and no instance is needed.
 */
public final class AttendeeAppConstants {
	/**
	 * This is a filter-page number. With EXHIBITOR_FILTERS (1), SESSION_FILTERS (2),
	 * SPEAKER_FILTERS (3), NPS_FILTERS (4), MAPS_FILTERS (5) and FEEDS_FILTERS (7) it fills the
	 * run 1 to 7 once each. A switch over these values can therefore tell every page apart, and a
	 * new page needs a value outside that run.
	 */
	final static public int ATTENDEES_FILTERS = 6;
	/**
	 * Permission codes 111 and 112 differ from each other and from every other int request code
	 * here: GALLERY_CAMERA 222, the printer codes 444 and 555, and the filter codes 1111 to 7777.
	 * Dispatching on the code value therefore cannot confuse them, and a new code should avoid all
	 * of these numbers.
	 */
	public final static int MY_PERMISSIONS_REQUEST_WRITE_EXTERNAL_STORAGE = 111;
	public final static int MY_PERMISSIONS_REQUEST_WRITE_CALENDAR = 112;
	/**
	 * Every attendee filter key starts with "A2A_", and the values are distinct from one another.
	 * ATTENDEE_LIST_INTERVAL ("A2A_LIST_INTERVAL") also starts with that prefix, so a test on the
	 * prefix alone matches more than the filter keys.
	 */
	public static final String ATTENDEE_SHOW_FILTER = "A2A_SHOW";
	public static final String ATTENDEE_MYCONNECTION = "A2A_MYCONN";
	public static final String ATTENDEE_TITLE_FILTER="A2A_TITLE";
	public static final String ATTENDEE_MEMBERSHIP_FILTER="A2A_MEMB";
	public static final String ATTENDEE_REGTC2_FILTER="A2A_REGTC2";
	public static final String ATTENDEE_REG4EC_FILTER="A2A_REG4EC";
	public static final String ATTENDEE_REG3EC_FILTER="A2A_REG3EC";
	public static final String ATTENDEE_REG2EC_FILTER="A2A_REG2EC";
	public static final String ATTENDEE_DEMOGRAPHICS_FILTER="A2A_DEM";
	public static final String ATTENDEE_ALLSESSION_FILTER="A2A_ALLSES";
	public static final String ATTENDEE_MYSESSION_FILTER="A2A_MYSES";
	public static final String ATTENDEE_COMPANY_FILTER="A2A_COMP";
	public static final String ATTENDEE_STATE_FILTER="A2A_STATE";
	public static final String ATTENDEE_CITY_FILTER="A2A_CITY";
	public static final String ATTENDEE_COUNTRY_FILTER="A2A_COUN";
	public static final String ATTENDEE_PRODUCTS_INTEREST_FILTER = "A2A_PCT";
	public static final String ATTENDEE_REGEC_FILTER = "A2A_REGEC";
	public final static int ATTENDEE_FILTER_REQUEST_CODE = 6666;
	/**
	 * Action names here are bare file names with no slash, host or query string. Any path or base
	 * address has to be supplied by whatever code builds the request from them.
	 */
	public static final String ATTENDEE_FILTER_ACTION_NAME = "attendeeFilter.jsp";
	public static final String ATTENDEE_SESSION_ENABLED = "ATTENDEE_SESSION_ENABLED";
	public static final String APPOINTMENTS_ACTION_NAME =  "appointmentsList.jsp";
	public static final String EXPRS_BAR_CODE = "exprsBarCode";
	public static final String EXPRESS_REG = "express_reg";
	public static final String SET_APPOINTMENTS_ACTION_NAME = "setAppointments.jsp";
	/**
	 * Keys are compared exactly, because String.equals is case-sensitive. A value stored under
	 * "appointmentStartDate" is not found under any other casing of that word.
	 */
	public final static String APPOINTMENT_START_DATE = "appointmentStartDate";
	public final static String APPOINTMENT_END_DATE = "appointmentEndDate";
	public final static String APPOINTMENTS_ENABLED = "appointmentsEnabled";
	public final static String DO_NOT_SHOW_UPDATE = "doNotShowUpdateEnabled";
	/**
	 * NPS_EXHIBITORS, NPS_PRODUCTS and NPS_PRODUCT_CATEGORIES all equal 1, and the three TRENDED_
	 * values all equal 2. Within each group the names cannot be told apart by value. A switch that
	 * lists two of them as case labels fails to compile with a duplicate label, and
	 * EXHIBITOR_FILTERS and ERROR_INVALID_JSON are also 1.
	 */
	public final static int NPS_EXHIBITORS = 1;
	public final static int NPS_PRODUCTS = 1;
	public final static int NPS_PRODUCT_CATEGORIES = 1;
	public final static int TRENDED_EXHIBITORS = 2;
	public final static int TRENDED_PRODUCTS = 2;
	public final static int TRENDED_PRODUCT_CATEGORIES = 2;
	/**
	 * The int EXHIBITOR_EXH_CATEGORIES (4) and the three short strings "exh", "nps" and "trd" are
	 * separate kinds of value. The strings are distinct lower-case codes, so compare them with
	 * equals, not by length or prefix.
	 */
	public final static int EXHIBITOR_EXH_CATEGORIES = 4;
	public final static String EXHIBITOR_PRODUCT_CATEGORIES = "exh";
	public final static String PRODUCT_CATEGORIES_NPS = "nps";
	public final static String PRODUCT_CATEGORIES_TRENDED = "trd";
	/**
	 * Status words are upper-case literals, and equals is case-sensitive, so "approved" would not
	 * match APPROVED_STATUS. All twelve status values in this class are distinct strings: these
	 * four and the eight from REQUESTED_STATUS on.
	 */
	public final static String PENDING_STATUS = "PENDING";
	public final static String APPROVED_STATUS = "APPROVED";
	public static final String CANCELLED_STATUS = "CANCELLED";
	public static final String DENIED_STATUS = "DENIED";
	public final static String EXHIBITORS = "Exhibitors";
	public static final String ALIAS = "alias";
	public static final String COMPANY = "company";
	public static final String TITLE = "title";
	public static final String ATTENDEE_UID = "attendeeUid";
	/**
	 * "uid" and "name" are generic keys. UID, EXTRA__UID_KEY, BROADCAST_MESSAGES_UID,
	 * SPEAKER_LIST_UID and the notes uid keys share the same "uid" string, and NAME_PARAMETER
	 * shares "name". Any map keyed by strings treats each of these sets as one key.
	 */
	public static final String EXHIBITOR_UID = "uid";
	public static final String EXHIBITOR_NAME = "name";
	public static final String EXHIBITOR_MATCH_TYPE = "matchType";
	public static final String EXHIBITOR_PREMATCHED = "prematched";
	public static final String ATTENDEE_NAME = "attendeeName";
	public final static String APP_COMMUNITY_TOUR_ENABLED = "appCommunityTourEnabled";
	public final static String ATTENDEE_PRODUCT_ENABLED = "ATTENDEE_PRODUCT_ENABLED";
	public final static String ATTENDEE_PORTAL = "attendee_dashboard";
	/**
	 * UNBLOCK_STATUS holds "UNBLOCKED", not "UNBLOCK", so match incoming text against the value
	 * rather than the field name.
	 */
	public static final String REQUESTED_STATUS = "REQUESTED";
	public static final String BLOCKED_STATUS = "BLOCKED";
	public static final String UNBLOCK_STATUS = "UNBLOCKED";
	public static final String IDENIED_STATUS = "IDENIED";
	public static final String IBLOCKED_STATUS = "IBLOCKED";
	public static final String NOTCONNECTED_STATUS = "NOTCONNECTED";
	public static final String YDENIED_STATUS = "YDENIED";
	public static final String YBLOCKED_STATUS = "YBLOCKED";
	public static final String DISPLAY_NAME = "DISPLAY_NAME";
	public static final String ATTENDEE_EVENTID = "attendeeEventId";
	public static final String TYPE_USER_PASS = "USER_PASS";
	public static final String GOOGLE_AUTHENTICATION_CLIENT_ID = "GOOGLE_AUTHENTICATION_CLIENT_ID";
	public static final String TYPE_TOKEN_LASTNAME = "TOKEN_LASTNAME";
	/**
	 * The social keys mix styles. Some are camelCase, such as "FacebookUsername" and
	 * "TwitterUserId", and others are upper case with underscores, such as "FACEBOOK_USER_ID".
	 * Each key must be copied exactly as written.
	 */
	public static final String FACEBOOK_USERNAME = "FacebookUsername";
	public static final String TWITTER_USERNAME = "TwitterUsername";
	public static final String LINKEDIN_USERNAME = "LinkedInUsername";
	public static final String INSTAGRAM_USERNAME="InstagramUsername";
	public static final String GOOGLE_AUTHENTICATION_USERNAME = "GOOGLE_AUTHENTICATION_USERNAME";
	public static final String ATTENDEE_LIST="attendeeList";
	public static final String TWITTER_USER_ID = "TwitterUserId";
	public static final String FACEBOOK_USER_ID = "FACEBOOK_USER_ID";
	public static final String TWITTER_PROFILE_IMAGE_URL = "TWITTER_PROFILE_IMAGE_URL";
	public static final String FACEBOOK_USER_IMAGE_URL = "FACEBOOK_USER_IMAGE_URL";
	public final static String ALL_SHOWS = "All";
	/**
	 * Both paths begin with a slash and carry no host. Joining one onto a base that already ends
	 * in a slash gives a double slash, for example "base/" + "/gamesRule.html" becomes
	 * "base//gamesRule.html".
	 */
	public final static String BRIEF_CASE_URL = "/briefcase/briefcase.html";
	public final static String GAMIFICATION_RULES_URL = "/gamesRule.html";
	public final static String IS_MAPS_TOUR_SHOWN = "IS_MAPS_TOUR_SHOWN";
	public final static String INVOKE_PROFILE_DETAIL_FLAG = "invokeProfileDetailFlag";
	public final static String INVOKE_EDIT_PROFILE_FLAG = "invokeEditProfileFlag";
	public final static String ABOUT_SHOW = "aboutShow";
	/**
	 * Each filter request code is one digit repeated four times. The digit matches the filter-page
	 * number for exhibitor (1111/1), session (2222/2), maps (5555/5), attendees (6666/6) and feed
	 * (7777/7). It does not match for products, where 3333 pairs with NPS_FILTERS 4, or for
	 * speakers, where 4444 pairs with SPEAKER_FILTERS 3. A code therefore cannot be computed as
	 * 1111 times the page number.
	 */
	public final static int NPS_FILTER_REQUEST_CODE = 3333;
	public final static int SPEAKERS_FILTER_REQUEST_CODE = 4444;
	public final static int MAPS_FILTER_REQUEST_CODE = 5555;
	public final static int EXHIBITOR_FILTER_REQUEST_CODE = 1111;
	public final static int SESSION_FILTER_REQUEST_CODE = 2222;
	public final static int GALLERY_CAMERA = 222;
	/**
	 * Both printer codes are static but not final, so they are not compile-time constants and
	 * cannot be switch case labels. An assignment anywhere changes the value for every later
	 * reader. Their current values, 555 and 444, differ from each other and from every other int
	 * request code here.
	 */
	public static int PRINTER_REQUIREMENT_NFC_CODE = 555;
	public static int PRINTER_REQUIREMENT_BLUETOOTH_CODE = 444;
	public final static int FEED_FILTER_REQUEST_CODE = 7777;
	public final static int EXHIBITOR_FILTERS = 1;
	public final static int SESSION_FILTERS = 2;
	public final static int SPEAKER_FILTERS = 3;
	public final static int MAPS_FILTERS = 5;
	public final static int NPS_FILTERS = 4;
	public static final String CAME_FROM_ATTENDEE_LIST = "CAME_FROM_ATTENDEE_LIST";
	public static final String CAME_FROM_GAMIFICATION = "CAME_FROM_GAMIFICATION";
	public static final String MAPS = "maps";
	public static final String MAPS_COUNT="MAPS_COUNT";
	/**
	 * This path, DASHBOARD_RELATIVE_PATH, DASHBOARD_ADDITIONAL_RELATIVE_PATH and the sponsor,
	 * splash and social-media paths all carry a slash at both ends. A file name can therefore be
	 * appended directly, for example "/maps/" + "floor.png" gives "/maps/floor.png".
	 * DASHBOARD_ICONS_RELATIVE_PATH has no leading slash.
	 */
	public static final String MAPIMAGE_URL_RELATIVE_PATH =  "/maps/";
	public static final String LOCATE_ORG_ID = "MAPS_LOCATE_ORG_ID";
	/**
	 * "A2A_REGTC" is a prefix of ATTENDEE_REGTC2_FILTER ("A2A_REGTC2"). A startsWith test on this
	 * key also matches the other, so compare the two with equals.
	 */
	public static final String ATTENDEE_REGTC_FILTER = "A2A_REGTC";
	public static final String LIST_ALL_REGISTRANTS = "listAllRegistrants";
	public static final String MISSING_UID = "missingUid";
	public static final String MISSING_TOKEN = "missingToken";
	/**
	 * The event-code keys run reg_evtcode, then reg2 to reg5, with no "reg1". REG_TYPE_EVTCODE
	 * ("reg_type_evtcode") and REGTYPE_EVTCODE ("regtype_evtcode") are different strings despite
	 * their near-identical names.
	 */
	public static final String REG_TYPE_EVTCODE = "reg_type_evtcode";
	public static final String REG_EVTCODE = "reg_evtcode";
	public static final String REG2_EVTCODE = "reg2_evtcode";
	public static final String REG3_EVTCODE = "reg3_evtcode";
	public static final String REG4_EVTCODE = "reg4_evtcode";
	public static final String REG5_EVTCODE = "reg5_evtcode";
	/**
	 * Several file names carry a version inside the name, for example loginV2.jsp, the V2.0 list
	 * and filter pages, and sessionsFlagsV2.0_ASPS.jsp. Pointing at another server version means
	 * editing the string itself.
	 */
	public static final String LOGIN_ACTION_NAME =  "loginV2.jsp";
	public static final String EXHIBITOR_LIST_ACTION_NAME =  "exhibitorListV2.0.jsp";
	public static final String EXHIBITOR_CATEGORIES_ACTION_NAME =  "exhibitorCategories.jsp";
	public static final String EXHIBITOR_NOTES_ACTION_NAME =  "exhibitorNotes.jsp";
	public static final String EXHIBITOR_VISITS_ACTION_NAME =  "exhibitorVisits.jsp";
	public static final String EXHIBITOR_FLAGS_ACTION_NAME =  "exhibitorFlags.jsp";
	public static final String EXHIBITOR_CONTACT_ME_ACTION_NAME =  "exhContactME.jsp";
	public static final String SET_EXHIBITOR_CONTACT_ME_ACTION_NAME =  "setExhContactME.jsp";
	public static final String SET_EXHIBITOR_URL_TRACKING_ACTION_NAME =  "setExhUrlTracking.jsp";
	public static final String EXHIBITOR_LEAD_RETRIEVAL_ACTION_NAME =  "exhLeadRetrievalTracking.jsp";
	public static final String PRODUCT_LIST_ACTION_NAME =  "npsList.jsp";
	public static final String PRODUCT_FLAG_WEB_ACTION_NAME =  "npsFlags.jsp";
	public static final String SET_EXHIBITOR_NOTES_ACTION_NAME =  "setExhibitorNotes.jsp";
	public static final String SET_EXHIBITOR_FLAGS_ACTION_NAME =  "setExhibitorFlags.jsp";
	public static final String EXHIBITOR_FILTERS_ACTION_NAME =  "exhibitorFiltersV2.0.jsp";
	public static final String EXPRESS_BARCODE_ACTION_NAME =  "ExpressBarCode.jsp";
	/**
	 * These group names differ from DASHBOARD_INCLUDED_FILTER and DASHBOARD_EXCLUDED_FILTER
	 * ("INCLUDE" and "EXCLUDE"), so the two pairs cannot stand in for each other.
	 */
	public static final String INCLUDED_FILTER_GROUP = "INCLUDED_FILTER_GROUP";
	public static final String EXCLUDED_FILTER_GROUP = "EXCLUDED_FILTER_GROUP";
	public static final String SESSION_LIST_ACTION_NAME =  "sessionsListV2.0.jsp";
	public static final String SESSION_FLAGS_ACTION_NAME =  "sessionsFlagsV2.0_ASPS.jsp";
	public static final String SET_SESSION_FLAGS_ACTION_NAME =  "setSessionFlagsV2.0_ASPS.jsp";
	public static final String SESSION_FILTER_ACTION_NAME =  "sessionFiltersV2.0.jsp";
	public static final String NPS_FILTERS_ACTION_NAME =  "npsFiltersV2.0.jsp";
	public static final String SPEAKER_LIST_ACTION_NAME =  "speakersListV2.0.jsp";
	public static final String SPEAKER_FLAGS_ACTION_NAME =  "speakersFlagsV2.0.jsp";
	public static final String SPEAKER_FILTERS_ACTION_NAME =  "speakerFiltersV2.0.jsp";
	public static final String SHOW_INFO_ACTION_NAME =  "showInfo.jsp";
	/**
	 * This is the only file name in the class ending in .php. All the others end in .jsp, apart
	 * from DB_CONFIG_ACTION_NAME.
	 */
	public static final String UPDATE_CHECK_ACTION_NAME =  "updatecheck.php";
	public static final String UPDATE_COMMUNITY_PROFILE_ACTION_NAME =  "updateCommunityProfile.jsp";
	public static final String SET_USERCOORDINATES_ACTION_NAME =  "setUserCoordinates.jsp";
	/**
	 * The four steps follow one pattern, passwordHelpStep<n>.jsp for n from 1 to 4. Choosing a
	 * step by number has no constant for any value outside that range.
	 */
	public static final String PASSWORD_HELP_STEP1_ACTION_NAME =  "passwordHelpStep1.jsp";
	public static final String PASSWORD_HELP_STEP2_ACTION_NAME =  "passwordHelpStep2.jsp";
	public static final String PASSWORD_HELP_STEP3_ACTION_NAME =  "passwordHelpStep3.jsp";
	public static final String PASSWORD_HELP_STEP4_ACTION_NAME =  "passwordHelpStep4.jsp";
	public static final String SPEAKER_NOTES = "mySpeakerNotes";
	/**
	 * Filter codes are upper case with a group prefix: SPK_, NPS_, EXH_ or SES_. Within each
	 * prefix the values are distinct, so startsWith("SES_") picks out one group. The suffix PCT
	 * appears in three groups: "EXH_PCT" (PRODUCT_CATEGORY_FILTER), "NPS_PCT" and "A2A_PCT". A
	 * suffix check alone is therefore ambiguous.
	 */
	public static final String MY_SPEAKER_FILTER = "SPK_MINE";
	public static final String MY_PRODUCT_FILTER = "NPS_MINE";
	public static final String MY_EXHIBITOR_FILTER = "EXH_MINE";
	public static final String SHARE_CONTACT_INFO_FLAG = "shareContactInfoFlag";
	public static final String MY_SESSION_FILTER = "SES_MINE";
	public static final String PAID_SESSION_FILTER = "SES_PAID";
	public static final String FREE_SESSION_FILTER = "SES_FREE";
	public static final String SESSION_CATEGORY_FILTER = "SES_CAT";
	public static final String NPS_ADDITIONAL_FILTER = "NPS_ADD";
	public static final String NPS_EXHIBITOR_FILTER = "NPS_EXH";
	public static final String SPECIAL_EXHIBITOR_FILTER = "EXH_ADD";
	public static final String RECOMMENDED_EXHIBITOR_FILTER = "EXH_MATCH";
	public static final String SESSION_RESTRICTED_FILTER = "SES_REST";
	public static final String SPEAKER_SESSION_FILTER = "SPK_SES";
	public static final String SPEAKER_DATE_FILTER = "SPK_DATE";
	public static final String SPEAKER_SPECIAL_FILTER = "SPK_ADD";
	public static final String SESSION_NON_RESTRICTED_FILTER = "SES_NONRES";
	public static final String SESSION_NOTE_FILTER = "SES_NOTE";
	public static final String SESSION_RANK_FILTER = "SES_RANK";
	public static final String SPEAKER_NOTES_FILTER = "SPK_NOTE";
	public static final String SOLD_SESSION_FILTER = "SES_SOLD";
	public static final String SPEAKER_RANK_FILTER = "SPK_RANK";
	public static final String SPK_UID = "spk_uid";
	public final static String PRODUCT_MORE_INFORMATION = "productMoreInformation";
	public static final String SESSION_GAMIFICATION_FILTER = "SES_GAME";
	public static final String SPECIAL_SESSION_FILTER = "SES_ADD";
	public static final String FEATURED_EXHIBITOR_FILTER = "EXH_FEA";
	public static final String SCANNED_EXHIBITOR_FILTER = "EXH_SCAN";
	public static final String VISITED_EXHIBITOR_FILTER = "EXH_VISIT";
	public static final String NOTE_EXHIBITOR_FILTER = "EXH_NOTE";
	public static final String MAPS_EXHIBITOR_FILTER = "EXH_MAPS";
	public static final String RECEIVER_ID_REGISTERED_FOR_TOKEN = "receiverIdRegisteredForToken";
	public static final String RECEIVER_ID_UPDATE_ACTION_NAME = "receiverIdUpdate.jsp";
	public static final String SHOW_EXHIBITOR_FILTER = "EXH_SHOW";
	public static final String PRODUCT_CATEGORY_FILTER = "EXH_PCT";
	public static final String NPS_PRODUCT_CATEGORIES_FILTER = "NPS_PCT";
	public static final String LOGIN_UPDATED_VERSION = "loginVersionUpdated";
	/**
	 * TOKEN_PARAMETER, BADGENUM_PARAMETER and TOKEN all hold "token", so they name one parameter.
	 * They cannot carry two different values under separate names. AUTH_TOKEN_NAME ("authToken")
	 * is a different key.
	 */
	public static final String PASSWORD_PARAMETER = "password";
	public static final String MESSAGE_TITLE_PARAMETER = "message_title";
	public final static String USERNAME_PARAMETER = "user";
	public static final String TEMP_TOKEN_PARAMETER = "tempToken";
	public static final String TOKEN_PARAMETER = "token";
	public static final String BADGENUM_PARAMETER = "token";
	public static final String VERIFICATION_CODE_PARAMETER = "verificationCode";
	public static final String RESET_CODE_PARAMETER = "resetCode";
	/**
	 * FIRSTNAME_PARAMETER shares "firstName" with FIRST_NAME and SPEAKER_LIST_FIRST_NAME.
	 * LASTNAME_PARAMETER shares "lastName" with LAST_NAME and SPEAKER_LIST_LAST_NAME, so a change
	 * to one spelling leaves the others unchanged.
	 */
	public static final String FIRSTNAME_PARAMETER = "firstName";
	public static final String LASTNAME_PARAMETER = "lastName";
	public static final String PHONE_PARAMETER = "phone";
	public static final String TYPE_PARAMETER = "type";
	public static final String UPDATE_COUNT_PARAMETER = "updateCount";
	/**
	 * ERROR_PARAMETER and ERROR are both "error". MESSAGE_PARAMETER is the short "msg", unrelated
	 * to the "messages" keys.
	 */
	public final static String ERROR_PARAMETER = "error";
	public final static String MESSAGE_PARAMETER = "msg";
	public final static String UID = "uid";
	public final static String PRODUCT_UPDATE_ID = "updateId";
	public final static String STATE = "state";
	public final static String IS_EXHIBITOR = "isExhibitor";
	public final static String IS_OWN_PROFILE = "isOwnProfile";
	public final static String MYEXHIBITORS = "myexhibitors";
	public final static String MYSCHEDULE = "myschedule";
	public final static String MY_BRIEFCASE = "myBriefcase";
	public final static String BIO = "bio";
	public final static String CITY = "city";
	public final static String COUNTRY = "country";
	public final static String LAST_NAME = "lastName";
	public final static String FIRST_NAME = "firstName";
	public final static String EMAIL = "email";
	public final static String IS_SHOW_MAPS = "IS_SHOW_MAPS";
	public final static String IS_APP_VERSION_UPDATED = "IS_APP_VERSION_UPDATED";
	public final static String IS_SPONSORS_LOADED = "IS_SPONSORS_LOADED";
	public final static String HAS_ACK_VERIFICATION = "hasAckVerification";
	public final static String HAS_VERIFIED_ACCOUNT = "hasVerified";
	public final static String VERIFIED = "verified";
	public final static String ACCOUNT_VERIFY_ACTION_NAME =  "sendEmailVerification.jsp";
	public final static String VERIFY_EMAIL_CHECK_ACTION_NAME = "verifyEmailCheck.jsp";
	/**
	 * Y_PARAMETER and X_PARAMETER are single capital letters. MASK_CHAR holds a lower-case "x", so
	 * it never equals X_PARAMETER.
	 */
	public final static String Y_PARAMETER = "Y";
	public final static String X_PARAMETER = "X";
	public final static String ERROR = "error";
	public final static String EXHIBITOR_WEBSITE = "website";
	public final static String EXHIBITOR_PHONE = "phone";
	public final static String FRIEND_REQUEST_LIMIT =  "friendRequestLimit";
	public final static String ERROR_DESCRIPTION_PARAMETER = "description";
	public final static String ERROR_CODE_PARAMETER = "code";
	public final static String EXHIBITOR_CONTENT_STATUS = "status";
	public final static String POST_RESULT_PARAMETER = "postResults";
	/**
	 * This is the only int error code in the class. It shares the value 1 with EXHIBITOR_FILTERS
	 * and the NPS_ numbers, so only the context in which it is read tells them apart.
	 */
	public final static int ERROR_INVALID_JSON = 1;
	public final static String APP_COMMUNITY = "appcommunity";
	/**
	 * "mine" is also the value of SET_PRODUCT_FLAG_MINE, SET_SPEAKER_FLAG_MINE and EXHIBITOR_MINE.
	 * Within one map these four names address the same entry.
	 */
	public final static String MINE = "mine";
	public final static String RECYCLER_VIEW_ITEM_ID = "RECYCLER_VIEW_ITEM_ID";
	public static final String IMAGE_UPLOAD_ACTION_NAME =  "uploadProfilePic.jsp";
	public final static String NEW_PRODUCT_SHOWCASE = "newproduct";
	/**
	 * NPS_ENABLE ("newProductShowcaseEnable") and SHOW_NEW_PRODUCTS_ENABLED
	 * ("newProductShowcaseEnabled") differ only by a final letter. They are two separate keys and
	 * never match each other.
	 */
	public final static String NPS_ENABLE = "newProductShowcaseEnable";
	/**
	 * "showCode" is also the value of SET_SPEAKER_FLAG_SHOW_CODE and SPEAKER_LIST_SHOWCODE, and
	 * "eventId" is shared with SET_SPEAKER_FLAG_EVENT_ID and EVENT_ID. ATTENDEE_EVENTID
	 * ("attendeeEventId") and SETTINGS_EVENT_IDS ("eventID") are different strings.
	 */
	public final static String SET_PRODUCT_FLAG_SHOW_CODE = "showCode";
	public final static String SET_PRODUCT_FLAG_EVENT_ID = "eventId";
	public final static String SET_PRODUCT_FLAG_PRODUCT_UID = "prod_uid";
	public final static String SET_PRODUCT_FLAG_MY_PRODUCTS = "myProducts";
	public final static String SET_PRODUCT_FLAG_MINE = "mine";
	public final static String SET_EXHIBITOR_FLAGS_VISITED = "visited";
	public final static String SET_SPEAKER_FLAG_SHOW_CODE = "showCode";
	public final static String SET_SPEAKER_FLAG_EVENT_ID = "eventId";
	public final static String SET_SPEAKER_FLAG_NOTES = "notes";
	public final static String SET_SPEAKER_FLAG_RATE = "rate";
	/**
	 * A float literal, so arithmetic with it runs in float. Dividing an int by it keeps the
	 * fraction instead of truncating, for example 750 / MAP_HEIGHT is 0.5f.
	 */
	public final static float MAP_HEIGHT = 1500f;
	/**
	 * Shares "spk_uid" with SPK_UID. SET_SPEAKER_FLAG_SES_UID likewise equals SES_UID ("ses_uid"),
	 * while EXTRA_SESSION_UID is the different "session_uid".
	 */
	public final static String SET_SPEAKER_FLAG_SPK_UID = "spk_uid";
	/**
	 * "rating" is shared with SET_SESSION_FLAG_RATING but differs from SET_SPEAKER_FLAG_RATE
	 * ("rate"). The two speaker keys therefore name separate fields.
	 */
	public final static String SET_SPEAKER_FLAG_RATING = "rating";
	public final static String SET_SPEAKER_FLAG_MY_SPEAKERS = "mySpeakers";
	public final static String SET_SPEAKER_FLAG_MINE = "mine";
	public final static String SET_SPEAKER_FLAG_CHANGES = "changes";
	public final static String SET_SESSION_FLAG_RATING = "rating";
	public final static String SET_SESSION_FLAG_NOTES = "notes";
	public final static String SET_SPEAKER_FLAG_SES_UID = "ses_uid";
	public final static String PATH_TRACING_ENABLED_PARAMETER = "PathTracing";
	public final static String GIMBAL_ENABLED_PARAMETER = "GimbalMonitoring";
	public final static String LOCATE_ME_ENABLED_PARAMETER = "LocateMe";
	/**
	 * Held as text, not as a java.util.UUID. Comparing it as a string is case-sensitive, so parse
	 * both sides first when the casing of other UUID text may differ.
	 */
	public static final String BEACON_RANGE = "8DEEFBB9-F738-4297-8040-96668BB44281";
	public static final String BEACON_LAYOUT =  "m:2-3=0215,i:4-19,i:20-21,i:22-23,p:24-24";
	public static final String BEACON_WAKELOCK = "BEACON_WAKELOCK";
	public static final String BEACONS_ENABLED = "beaconsEnabled";
	public final static String RSSI_TRIANGULATION_PARAMETER = "RSSIValue";
	public final static int BEACON_UNKNOWN_PROXIMITY = 5;
	/**
	 * MESSAGES and BROADCAST_MESSAGES_MESSAGES are both "messages". CHANGES shares "changes" with
	 * the broadcast, notes, flags and speaker keys. MESSAGES_PARAMETER ("Messages") differs by its
	 * capital letter and does not match them.
	 */
	public final static String MESSAGES = "messages";
	public final static String CHANGES = "changes";
	public final static String BROADCAST_MESSAGE_LIST_ACTION_NAME = "broadcastMsgFromShow.jsp";
	public final static String BROADCAST_MESSAGE_FLAGS_ACTION_NAME = "broadcastMsgFlags.jsp";
	public final static String SET_BROADCAST_MESSAGE_FLAGS_ACTION_NAME = "setBroadcastMsgFlags.jsp";
	public final static String ADS_ENABLED = "ADS_ENABLED";
	public final static String CONTACT_ME_ENABLED = "contactMeEnabled";
	public final static String MY_EXHIBITORS_ENABLED = "myExhibitorsEnabled";
	public final static String SECURE_LOGIN_ENABLED = "secureLogin";
	public final static String WAYFINDING_TOUR_ENABLED = "wayfindingTourEnabled";
	public final static String SESSION_LIST_ENABLED_FLAG = "SESSION_LIST_ENABLED_FLAG";
	/**
	 * The two appointment types are the single lower-case letters "e" and "p".
	 * PERSONAL_APT_EXHIBITOR ("OTHER") is a separate upper-case word and matches neither.
	 */
	public final static String APT_TYPE_EXHIBITOR = "e";
	public final static String APT_TYPE_PERSONAL = "p";
	public static final String BROADCAST_MESSAGES_BODY = "body";
	public static final String BROADCAST_MESSAGES_MESSAGES = "messages";
	public static final String BROADCAST_MESSAGES_CHANGES = "changes";
	public static final String BROADCAST_MESSAGES_SUBJECT = "subject";
	public static final String BROADCAST_MESSAGES_UID = "uid";
	public static final String BROADCAST_MESSAGES_IS_READ = "isRead";
	public static final String BROADCAST_MESSAGES_IDS = "ids";
	public static final String BROADCAST_MESSAGES_DATETIME = "datetime";
	public static final String PERSONAL_APT_EXHIBITOR = "OTHER";
	/**
	 * Both service actions start with this class's own package name followed by a dot, which keeps
	 * them apart from actions of other packages. The two differ only in their last word.
	 */
	public static final String BEACON_SERVICE_WAKEUP = "com.dranovio.attendee.BEACON_SERVICE_WAKEUP";
	public static final String BEACON_SERVICE_SHUTDOWN = "com.dranovio.attendee.BEACON_SERVICE_SHUTDOWN";
	/**
	 * Kept as a zone ID string. java.util.TimeZone.getTimeZone silently returns GMT for an ID it
	 * does not know, and ZoneId.of throws for one, so this text must remain a valid zone ID.
	 */
	public static final String DEFAULT_SHOW_TIME_ZONE = "US/Central";
	public static final String SHOW_NEW_PRODUCTS_ENABLED = "newProductShowcaseEnabled";
	public static final String SELECTED_FILTER = "selectedFilters";
	/**
	 * The seven cache names (MySchedule, AllSchedule, Schedule, Message, MyExhibitor, AllExhibitor
	 * and Exhibitor) are distinct strings. A cache keyed by name keeps each list apart.
	 */
	public static final String MY_SCHEDULE_LIST_CONTROLLER_CACHE_NAME = "MySchedule";
	public static final String ALL_SCHEDULE_LIST_CONTROLLER_CACHE_NAME = "AllSchedule";
	public static final String SCHEDULE_LIST_CONTROLLER_CACHE_NAME = "Schedule";
	/**
	 * The filter types are declared in the order 0, 3, 1, 2. Together they cover 0 to 3 once each,
	 * so a new type would take 4.
	 */
	public static final String EXTRA_EXHIBITOR_FILTER = "filter";
	public static final String EXTRA_EXHIBITOR_FILTER_TYPE_KEY = "filterType";
	public static final int EXTRA_EXHIBITOR_FILTER_TYPE_BY_CATEGORY = 0;
	public static final int EXTRA_EXHIBITOR_FILTER_TYPE_BY_MYEXHIBITOR = 3;
	public static final int EXTRA_EXHIBITOR_FILTER_TYPE_RECOMMENDED = 1;
	public static final int EXTRA_EXHIBITOR_FILTER_TYPE_BY_ALL_EXHIBITORS = 2;
	public static final String MESSAGE_LIST_CONTROLLER_CACHE_NAME = "Message";
	public static final String MY_EXHIBITOR_LIST_CONTROLLER_CACHE_NAME = "MyExhibitor";
	public static final String ALL_EXHIBITOR_LIST_CONTROLLER_CACHE_NAME = "AllExhibitor";
	public static final String EXHIBITOR_LIST_CONTROLLER_CACHE_NAME = "Exhibitor";
	public static final String CONNECTIONS_LIST_ACTION_NAME = "connectionsList.jsp";
	/**
	 * A full address with scheme, host, port and trailing slash. PRODUCTION_URL, by contrast, has
	 * neither a scheme nor any slash.
	 */
	public final static String CHAT_SERVER_URL = "http://chat.example:1744/";
	public static final String ConUID = "ConUID";
	public static final String ReceiverUID = "ReceiverUID";
	/**
	 * These labels carry their own separator, a space then a colon. Appended text follows the
	 * colon directly.
	 */
	public static final String EXHIBITOR_CATEGORIES_EXHIBITOR_LABEL = "Exhibitors :";
	public static final String PRODUCT_CATEGORIES_PRODUCTS_LABEL = "Products :";
	public static final String MY_CONNECTION_STATUS = "My Connections";
	public static final String HAS_PURCHASED_SMART = "hasPurchasedSMART";
	public static final String NOTIFICATION_COUNT = "NOTIFICATION_COUNT";
	public static final String REQUEST_COUNT = "REQUEST_COUNT";
	public static final String FIRST_AUTHENTICATED_SESSION_CALL = "firstAuthSessionCall";
	public static final String UNKNOWN_LOCATION_STRING = "Unknown Location";
	public static final String UNKNOWN_TYPE_STRING = "Unkown Type";
	public static final String MAP_ETAG = "MAP_ETAG";
	/**
	 * Both extensions keep their leading dot. If joined as path + name + extension, the result
	 * looks like "/additional_items/" + "guide" + ".pdf", which gives
	 * "/additional_items/guide.pdf".
	 */
	public static final String DASHBOARD_ADDITIONAL_RELATIVE_PATH = "/additional_items/";
	public static final String DASHBOARD_ADDITONAL_JSON_EXN = ".json";
	public static final String DASHBOARD_ADDITONAL_PDF_EXN = ".pdf";
	/**
	 * Has no leading slash, so it fits straight after a path that ends in one. For example
	 * "/dashboard/" + "icons/" + "icon_dash_" + "home" + ".png" gives
	 * "/dashboard/icons/icon_dash_home.png".
	 */
	public static final String DASHBOARD_ICONS_RELATIVE_PATH = "icons/";
	public static final String DASHBOARD_ICON_EXN = ".png";
	public static final String DASHBOARD_ICON_PREFIX = "icon_dash_";
	public static final String DASHBOARD_RELATIVE_PATH = "/dashboard/";
	public static final String DASHBOARD_JSON = "dashboard.json";
	/**
	 * "FILTER" is also the value of USER_CONFIG_FILTER, so the two share one string despite
	 * belonging to different groups.
	 */
	public static final String DASHBOARD_TYPE_ALL = "ALL";
	public static final String DASHBOARD_TYPE_FILTER = "FILTER";
	public static final String DASHBOARD_INCLUDED_FILTER = "INCLUDE";
	public static final String DASHBOARD_EXCLUDED_FILTER = "EXCLUDE";
	public static final String DASHBOARD_EXTRAS_ACTION_NAME = "dashboardextras.jsp";
	public static final String GAMIFICATION_ENABLED = "gamificationEnabled";
	public static final String GAMIFICATION_SUCCESS_THRESHOLD = "gamificationSuccessThreshold";
	/**
	 * These extra keys are short upper-case words, distinct from the lower-case "title" and "url"
	 * keys elsewhere in the class.
	 */
	public static final String EXTRA_IDENTIFIER = "IDENTIFIER";
	public static final String EXTRA_CONTENT_TITLE = "TITLE";
	public static final String EXTRA_CONTENT_URL = "URL";
	public static final String EXTRA_CONTENT_HTML = "HTML";
	public static final String EXTRA_FROM_EXH_INFO = "fromExhInfo";
	public static final String EXTRA_APPOINTMENT_ID = "appointment_id";
	public static final String EXTRA_PERSONAL_APPOINTMENT_ID = "personal_appointment_id";
	public static final String EXTRA_SESSION_UID = "session_uid";
	public static final String EXTRA__UID_KEY = "uid";
	public static final String EXTRA_ADDRESS = "address";
	public static final String EXTRA_ADDRESSLIST = "addresslist";
	/**
	 * SELECTED_FILTER ("selectedFilters") is a prefix of SELECTED_FILTER_COUNT
	 * ("selectedFiltersCount"). REGISTERED_ON_SERVER is likewise a prefix of
	 * REGISTERED_ON_SERVER_FLAG. Only equals keeps each pair apart.
	 */
	public static final String FILTER_PAGE_TYPE = "filterPageType";
	public static final String SELECTED_FILTER_COUNT = "selectedFiltersCount";
	public static final String PROFILE_DISABLE_FLAG="profileDisabledFlag";
	public static final String MEMBERSHIP_FLAG = "membershipFlag";
	public static final String REGISTERED_ON_SERVER_FLAG = "isRegisteredOnServerFlag";
	public static final String REGISTERED_ON_SERVER = "isRegisteredOnServer";
	public static final String VALID_REG_TYPE = "validRegType";
	public static final String HAS_DISPLAYED_DEMO = "hasDisplayedDemo";
	public static final String PARENT_TYPE = "parentclass";
	public static final String SHOW_TITLE = "showTitle";
	public static final String LAST_SAVED_BEACON_SHOWN_TIME = "lastSavedBeaconShownTime";
	public static final String BEACON_ETAG = "BEACON_ETAG";
	public final static String MESSAGE_TEXT_PARAMETER = "message_text";
	public final static String MESSAGE_UID_PARAMETER = "message_uid";
	public final static String SHOW_EXHIBITOR_SEARCHING = "exhibitorSearch";
	public final static String SHOW_EXHIBITOR_MATCHING = "exhibitorMatch";
	public final static String OPT_IN_FLAG = "optInFlag";
	public final static String GAMIFICATION = "gamification";
	public static final String EXHIBITOR_PDF = "pdf";
	public final static String DISMISS_UNAUTH_TIMESTAMP="dismissTimeStamp";
	public final static String DISMISS_UNAUTH_TYPE_2="unauthType2";
	public final static String EXHIB_USER = "exhibUser";
	public final static String EXHIB_PASSWORD = "exhibPassword";
	public final static String AUTH_TOKEN_NAME = "authToken";
	public static final String PROTOCOL_VERSION = "protocolVersion";
	public static final String YOUTUBE_VIDEO_KEY = "YOUTUBE_VIDEO_KEY";
	public static final String YOUTUBE_FAVORITES = "YOUTUBE_FAVORITES";
	/**
	 * This value and SHOW_DISPLAY_SESSION_UID_ENABLED are the same string,
	 * "shouldPrependSessionUid". The two names address one key, and editing only one literal would
	 * split them.
	 */
	public final static String SHOW_SHOULD_PRPEND_SESSION_UID = "shouldPrependSessionUid";
	public final static String SPEAKER_DETAILS_ENABLED = "speakerDetailsEnabled";
	public final static String SESSION_DETAILS_ENABLED = "sessionDetailsEnabled";
	/**
	 * Field names and their strings do not always agree. SHOW_SPEAKER_RATE_ENABLED holds
	 * "speakerRankingEnabled" and SHOW_MYSCHEDULE_ENABLED holds "myAgenda". Data is keyed by the
	 * string, not by the field name.
	 */
	public final static String SHOW_SPEAKER_RATE_ENABLED = "speakerRankingEnabled";
	public final static String SHOW_SESSION_RATE_ENABLED = "sessionRankingEnabled";
	public final static String SHOW_LITERATURE_ENABLED = "literatureEnabled";
	public final static String SHOW_LITERATURE_TITLE = "literatureTitle";
	public final static String SHOW_VIDEO_ENABLED = "videosEnabled";
	public final static String SHOW_PRESS_RELEASE_ENABLED = "pressReleaseEnabled";
	public final static String SHOW_MYSCHEDULE_ENABLED = "myAgenda";
	public final static String SCHEDULE_EXPORT_ENABLED = "scheduleExportEnabled";
	public final static String DOWNLOAD_PDF_ENABLED = "downloadPdfEnabled";
	public final static String SHOW_DISPLAY_SESSION_UID_ENABLED = "shouldPrependSessionUid";
	/**
	 * A comma-separated field list with no spaces and fifteen entries. The last entry,
	 * "likes.limit(50)", asks for likes with a limit of 50, and no entry contains a comma of its
	 * own.
	 */
	public static final String FACEBOOK_POST_PARAMS = "actions,caption,created_time,story,description,link,name,full_picture,picture,message,admin_creator,message_tags,status_type,story_tags,likes.limit(50)";
	public static final String FACEBOOK_POST_ID = "FACEBOOK_POST_ID";
	/**
	 * Four comma-separated entries with no spaces, in the same format as FACEBOOK_POST_PARAMS.
	 */
	public static final String FACEBOOK_USER_REQUEST_PARAMS = "email,publish_actions,public_profile,user_friends";
	public static final String MAP_NAME = "MAP_NAME";
	/**
	 * ABOUTAPP and ABOUTSHOW are lower case. ABOUT_SHOW and SETTINGS_ABOUT_SHOW_URL are
	 * "aboutShow", which differs from ABOUTSHOW only in case, so equals treats them as different
	 * keys.
	 */
	public static final String ABOUTAPP = "aboutapp";
	/**
	 * "title" is also the value of TITLE, BEACON_TITLE and the literature, video and press title
	 * keys. "eventId" is likewise shared by several flag keys.
	 */
	public static final String EVENT_TITLE = "title";
	public static final String EVENT_ID = "eventId";
	public static final String ABOUTSHOW = "aboutshow";
	public static final String REGISTER_NOW = "registernow";
	public static final String REGISTER_NOW_URL = "registernowurl";
	public static final String SPEAKERS = "speakers";
	
	/**
	 * A bare host with no scheme and no slash. PLATFORM_PATH has a trailing slash but no leading
	 * one, so joining the two directly would run them together without a separator.
	 */
	public final static String PRODUCTION_URL = "www.events.example";
	public final static String PLATFORM_PATH = "android/";
	/**
	 * SETTINGS_PLIST and SETTINGS_TITLE are both "Settings", so the two names are interchangeable
	 * by value.
	 */
	public final static String SETTINGS_PLIST = "Settings";
	public final static String SETTINGS_TITLE = "Settings";
	/**
	 * The settings keys are camelCase. SETTINGS_BEACON_PART_URL is a path starting with a slash
	 * rather than a key, and SETTINGS_EVENT_IDS ("eventID") differs in case from EVENT_ID
	 * ("eventId").
	 */
	public final static String SETTINGS_WEB_SERVICE_URL = "webServiceURL";
	public final static String SETTINGS_UPDATE_URL = "updateURL";
	public final static String SETTINGS_DB_CONFIG_URL = "dbConfigURL";
	public final static String SETTINGS_MAPS_URL = "mapURL";
	public final static String SETTINGS_STATIC_MAPS_URL = "staticMapsURL";
	public final static String SETTINGS_BEACON_URL = "beaconURL";
	public final static String SETTINGS_BEACON_PART_URL = "/beacon/beacon.json";
	public final static String SETTINGS_TWITTER_URL = "twitterURL";
	public final static String SETTINGS_ABOUT_SHOW_URL = "aboutShow";
	public final static String SETTINGS_EVENT_IDS = "eventID";
	/**
	 * Same string as SHOW_CODES, "showCodes", so both names address one key.
	 */
	public final static String SETTINGS_SHOW_CODES = "showCodes";
	public final static String SETTINGS_FEEDBACK_EMAIL = "feedbackEmail";
	public final static String SETTINGS_BACKGROUND_COLOR = "backgroundColor";
	public final static String SETTINGS_TOOLBAR_BACKGROUND_COLOR = "toolbarBackgroundColor";
	public final static String SETTINGS_PRIMARY_FONT_COLOR = "primaryFontColor";
	public final static String SETTINGS_DO_NOT_SHOW_GUEST_MESSAGE = "doNotShowGuestMessage";
	public final static String SETTINGS_DO_NOT_SHOW_NO_CONNECTION_MESSAGE = "doNotShowNoConnectionMessage";
	/**
	 * The speaker and exhibitor lists use identical strings for adds, deletes, updates and
	 * updateId. Code written against these values therefore reads the change sets of both lists
	 * the same way.
	 */
	public final static String SPEAKER_LIST_UID = "uid";
	public final static String SPEAKER_LIST_FIRST_NAME = "firstName";
	public final static String SPEAKER_LIST_LAST_NAME = "lastName";
	public final static String SPEAKER_LIST_COMPANY = "company";
	public final static String SPEAKER_LIST_IMAGE = "image";
	public final static String SPEAKER_LIST_BIO = "bio";
	public final static String SPEAKER_LIST_EMAIL = "email";
	public final static String SPEAKER_LIST_SPEAKER_X_SESSION = "speaker_x_session";
	public final static String SPEAKER_LIST_ADDITIONAL_INFO =  "additionalInfo";
	public final static String SPEAKER_LIST_SHOWCODE = "showCode";
	public final static String SPEAKER_LIST_ADDS = "adds";
	public final static String SPEAKER_LIST_DELETES = "deletes";
	public final static String SPEAKER_LIST_UPDATES = "updates";
	public final static String SPEAKER_LIST_UPDATE_ID = "updateId";
	/**
	 * "notes" is shared with SET_SPEAKER_FLAG_NOTES and SET_SESSION_FLAG_NOTES. SPEAKER_NOTES
	 * ("mySpeakerNotes") is a separate key.
	 */
	public final static String SPEAKER_NOTES_NOTE = "notes";
	public final static String EXHIBITOR_NOTES_UID = "uid";
	public final static String EXHIBITOR_NOTES_CONTENT = "content";
	public final static String EXHIBITOR_NOTES_CHANGES = "changes";
	public final static String EXHIBITOR_NOTES_UPDATE_ID = "updateId";
	/**
	 * The set-notes keys repeat the notes keys "uid", "content" and "changes", and add "ids" for
	 * the returned identifiers, the same string as EXHIBITOR_FLAGS_UIDS.
	 */
	public final static String SET_EXHIBITOR_NOTES_UID  = "uid";
	public final static String SET_EXHIBITOR_NOTES_CONTENT =  "content";
	public final static String SET_EXHIBITOR_NOTES_CHANGES =  "changes";
	public final static String SET_EXHIBITOR_NOTES_UIDS =  "ids";
	public final static String EXHIBITOR_FLAGS_CHANGES = "changes";
	public final static String EXHIBITOR_FLAGS_UIDS = "ids";
	public final static String EXHIBITOR_FLAGS_UPDATE_ID = "updateId";
	/**
	 * "contactMEs" here and "contactME" in SET_EXHIBITOR_CONTACT_ME_UIDS differ only by the final
	 * s. One is a prefix of the other, so compare them with equals.
	 */
	public final static String EXHIBITOR_CONTACT_ME_UIDS =  "contactMEs";
	public final static String EXHIBITOR_CONTACT_ME_ID = "id";
	public final static String EXHIBITOR_CONTACT_ME_UPDATE_ID = "updateId";
	public final static String SET_EXHIBITOR_CONTACT_ME_UIDS =  "contactME";
	public final static String SET_EXHIBITOR_CONTACT_ME_SUCCESS_UIDS =  "ids";
	public final static String SET_EXHIBITOR_URL_TRACKING_UIDS =  "urlId";
	public final static String EXHIBITOR_LEAD_RETRIEVAL_UPDATE_ID = "updateId";
	public final static String EXHIBITOR_LEAD_RETRIEVAL_ORDERS = "orderHolders";
	/**
	 * These three fields are static but not final. They are not compile-time constants, cannot be
	 * switch case labels, and are changed for every later reader by any assignment. PRODUCT_UID
	 * ("product_uid") also differs from SET_PRODUCT_FLAG_PRODUCT_UID ("prod_uid").
	 */
	public static String PRODUCT_UID = "product_uid";
	public static String PRODUCT_CATEGORY_UID = "product_category_uid";
	public static String EXHIBITOR_CATEGORY_UID = "exhibitor_category_uid";
	public static final String EXHIBITOR_CATEGORIES = "categories";
	public static final String EXHIBITOR_VISITS_EXHIBITOR_ID = "id";
	public static final String EXHIBITOR_VISITS_UPDATE_ID = "updateId";
	public static final String EXHIBITOR_VISITS_DATE = "date";
	public static final String EXHIBITOR_VISITS_VISITS = "visits";
	public final static String EXHIBITOR_LIST_ADDS = "adds";
	public final static String EXHIBITOR_LIST_DELETES = "deletes";
	public final static String EXHIBITOR_LIST_UPDATES = "updates";
	public final static String EXHIBITOR_LIST_UPDATE_ID = "updateId";
	public final static String EXHIBITOR_LIST_LITERATURE = "documents";
	public final static String EXHIBITOR_LIST_VIDEO = "videos";
	public final static String EXHIBITOR_LIST_PRESS = "press";
	/**
	 * Exhibitor extra fields use "field_name" and "field_value". Speaker extra fields use "label"
	 * and "value", so the two shapes need different keys.
	 */
	public static final String EXHIBITOR_ADDITIONAL_INFO = "additional_info";
	public static final String EXHIBITOR_ADDITIONAL_INFO_FIELD_NAME = "field_name";
	public static final String EXHIBITOR_ADDITIONAL_INFO_FIELD_VALUE = "field_value";
	public static final String SPEAKER_ADDITIONAL_INFO_SPEAKER_ID = "speaker_uid";
	public static final String SPEAKER_ADDITIONAL_INFO_LABEL = "label";
	public static final String SPEAKER_ADDITIONAL_INFO_VALUE = "value";
	public final static String HOTELS = "hotels";
	/**
	 * Literature, video and press entries each use the same four item keys: "url", "title", "id"
	 * and "order". Only their list keys differ: "documents", "videos" and "press".
	 */
	public final static String EXHIBITOR_LITERATURE_URL = "url";
	public final static String EXHIBITOR_LITERATURE_TITLE = "title";
	public final static String EXHIBITOR_LITERATURE_ID = "id";
	public final static String EXHIBITOR_LITERATURE_ORDER = "order";
	public final static String EXHIBITOR_VIDEO_URL = "url";
	public final static String EXHIBITOR_VIDEO_TITLE = "title";
	public final static String EXHIBITOR_VIDEO_ID = "id";
	public final static String EXHIBITOR_VIDEO_ORDER = "order";
	public final static String EXHIBITOR_PRESS_URL = "url";
	public final static String EXHIBITOR_PRESS_TITLE = "title";
	public final static String EXHIBITOR_PRESS_ID = "id";
	public final static String EXHIBITOR_PRESS_ORDER = "order";
	public final static String SESSIONS = "sessions";
	public final static String PLACE = "place";
	public final static String TIME_ZONE = "timeZone";
	public final static String CHAT_EVENT_TYPE = "chatEventType";
	public final static String CHAT_HISTORY = "chatHistory";
	public final static String BEACON_NEAR_MESSAGE = "nearMessage";
	public final static String EVENT_STARTTIME = "startTime";
	public final static String EVENT_ENDTIME = "endTime";
	public final static String EVENT_DESC = "desc";
	public final static String SHOW_LOCATION = "location";
	public final static String SEQUENCE = "sequence";
	public final static String TARGETED_ID_PARAMETER = "targetedID";
	public final static String BEACON_TARGETED_ID = "beaconTargetedId";
	public final static String BEACON_TITLE = "title";
	public final static String BEACON_TYPE = "beaconType";
	public final static String BEACON_MINOR = "beaconMinor";
	public final static String CHAT_MESSAGES = "chat";
	public final static String REGTYPE_EVTCODE = "regtype_evtcode";
	public final static String PAGE_TYPE = "page_type";
	public final static String MESSAGES_PARAMETER = "Messages";
	public final static String LAST_UPDATE_ID = "lastUpdateId";
	public final static String APP_LAUNCH_COUNT = "launchCount";
	public final static String BEACONS_PARAMETER = "Beacons";
	public final static String BEACON_UUID_PARAMETER = "UUID";
	/**
	 * Unlike this key, ATTENDEE_LIST_INTERVAL starts with "A2A_", the prefix shared with the
	 * attendee filter keys.
	 */
	public final static String REG_LIST_DOWNLOAD_INTERVAL = "regListDownloadInterval";
	public final static String ATTENDEE_LIST_INTERVAL = "A2A_LIST_INTERVAL";
	/**
	 * The success key has a failure counterpart, NOTIFY_DATA_UPDATE_FAILURE ("dataUpdateFailure"),
	 * declared further down.
	 */
	public final static String NOTIFY_DATA_UPDATE_SUCCESS = "dataUpdateSuccess";
	/**
	 * Most user-config values are upper-case words. USER_CONFIG_FIELD_NAME,
	 * USER_CONFIG_FIELD_VALUE and USER_CONFIG_APP_COMMUNITY ("AppCommunity") are mixed case, and
	 * APP_COMMUNITY ("appcommunity") is a different string.
	 */
	public final static String USER_CONFIG_ENABLE_ALL = "ENABLE_ALL";
	public final static String USER_CONFIG_FIELD_NAME = "fieldName";
	public final static String USER_CONFIG_LIST = "LIST";
	public final static String USER_CONFIG_FILTER = "FILTER";
	public final static String USER_CONFIG_SCAN = "SCAN";
	public final static String USER_CONFIG_PROFILE = "PROFILE";
	public final static String USER_CONFIG_REQUEST = "REQUEST";
	public final static String USER_CONFIG_SEARCH = "SEARCH";
	public final static String USER_CONFIG_APP_COMMUNITY = "AppCommunity";
	public final static String USER_CONFIG_CHAT = "CHAT";
	public final static String USER_CONFIG_COMMUNITY = "COMMUNITY";
	public final static String USER_CONFIG_FIELD_VALUE = "fieldValue";
	public final static String USER_CONFIG_DONOTLIST = "DONOTLIST";
	public static final String NOTIFY_DATA_UPDATE_FAILURE = "dataUpdateFailure";
	public static final String CHAT_RESTART_FLAG = "CHAT_RESTART_FLAG";
	public final static String COMMUNITY_PHOTO_URL = "communityPhotoURL";
	/**
	 * JSON file names are bare, with no path. If appended to the matching relative path,
	 * "/sponsors/" + SPONSORS_JSON gives "/sponsors/sponsors.json".
	 */
	public static final String SPLASH_SPONSORS_JSON = "splash.json";
	public static final String SPONSORS_JSON = "sponsors.json";
	public static final String SOCIAL_MEDIA = "socialmedia";
	public static final String SOCIAL_MEDIA_JSON = "socialmedia.json";
	public static final String SOCIAL_MEDIA_URL_RELATIVE_PATH =  "/socialmedia/";
	public static final String STATIC_MAPS_JSON = "static_maps.json";
	public static final String SPLASH_SPONSORS_URL_RELATIVE_PATH = "/splash/";
	public static final String SPONSORS_URL_RELATIVE_PATH = "/sponsors/";
	public static final String SPONSORS_LIST_ACTION_NAME =  "sponsorsList.jsp";
	public final static String MINOR_PARAMETER = "minor";
	public final static String DEVICE_PARAMETER = "uniqueDeviceId";
	public final static String DEVICE_PLATFORM_PARAMETER = "device_platform";
	public final static String TOKEN = "token";
	public final static String SEND_TEXT_TO_PARAMETER = "sendSmsMsgTo";
	public final static String SEND_EMAIL_TO_PARAMETER = "sendEmailTo";
	public final static String ZIPCODE_PARAMETER = "zipCode";
	public final static String NAME_PARAMETER = "name";
	public final static String EMAIL_PARAMETER = "email";
	public final static String SUCCESS = "success";
	/**
	 * A single comma with no space. Splitting "a, b" on it leaves " b" with its leading space.
	 */
	public final static String COMMA_SEPERATOR = ",";
	/**
	 * Typed Object although it holds a one-letter String. It is therefore not a compile-time
	 * constant, and String methods need a cast. MASK_CHAR.equals("x") is still true, because the
	 * call runs on the held String, and string concatenation uses its toString, giving "x".
	 */
	public static final Object MASK_CHAR = "x";
	public static final String PRODUCT_TYPE = "product_type";
	public static final String PRODUCT_THUMB_IMAGE = "Thumb";
	public static final String PRODUCT_FULL_IMAGE = "Full";
	public static final int SHOW_MESSAGE_PREVIEW_LENGTH = 100;
	public static final String PROPERTY_APP_VERSION = "appVersion";
	public static final String PROPERTY_REG_ID = "registration_id";
	public static final String EXTRA_HOME_TITLE = "HOME_TITLE";
	public static final String SERVICE_ACTION_NAME = "SERVICE_ACTION_NAME";
	public static final String DATA_SERVICE_RUNNING = "dataServiceRunning";
	public static final String SCAN_EXHIBITORS = "scan_exhibitor";
	public static final String SES_UID = "ses_uid";
	// products related string start.
	public static final String PRODUCT_LIST_TITLE = "product_title";
	// products related string end.
	public static final String COMMUNITY_FLAG_LIST = "communityFlagsList.jsp";
	/**
	 * Both values end in an underscore, so any suffix appended to them stays separated. For
	 * example "showCodeDesc_" + "ABC" gives "showCodeDesc_ABC".
	 */
	public static final String SHOW_CODE_DESC = "showCodeDesc_";
	public static final String SHOW_DESCRIPTION_NAME = "showDescription_";
	public static final String SHOW_APP_URL = "showUrl";
	public static final String SHOW_TWITTER_URL = "twitterUrl";
	public static final String SHOW_START_DATE = "showStartDate";
	public static final String SHOW_END_DATE = "showEndDate";
	public static final String SHOW_DATE_STRING = "showDateString";
	public static final String SHOW_CODES =  "showCodes";
	/**
	 * COMMUNITY_FLAG_LIST and this field hold .jsp file names, like the fields ending in
	 * ACTION_NAME, even though their own names lack that suffix.
	 */
	public static final String A2A_GET_MISSING_REGISTRANT =  "a2aGetMissingRegistrant.jsp";
	public static final String A2A_REGISTRANTS_ACTION_NAME =  "a2aRegistrantsListDelta.jsp";
	public static final String A2A_MATCHING_SCORES_ACTION_NAME =  "a2aMatchingScores.jsp";
	public static final String A2A_MODULE_CONFIG_ACTION_NAME = "a2aModuleConfig.jsp";
	public static final String ATTENDEE_DB_SIZE = "attendeeDbSize";
	public static final String ATTENDEE_DB_DOWNLOADED = "ATTENDEE_DB_DOWNLOADED";
	public static final String FONT_AWESOME_FONT_NAME = "fontawesome-webfont.ttf";
	/**
	 * Ends in .cfg, not .jsp, although its name follows the ACTION_NAME pattern.
	 */
	public static final String DB_CONFIG_ACTION_NAME = "mobile.cfg";
	public static final String SURVEY = "survey";
	/**
	 * "updateId" is shared with the list, notes, flags, visits, contact and lead keys, and with
	 * PRODUCT_UPDATE_ID.
	 */
	public static final String BROADCAST_MESSAGES_UPDATE_ID = "updateId";
	public static final String RECEIVER_ID_PARAMETER = "receiverId";
	/**
	 * A long literal, so arithmetic with other longs stays in long. Its unit is not fixed anywhere
	 * in this class.
	 */
	public static final long DEBUG_TIMEOUT = 3000L;
	/**
	 * The name starts with SETTING_ rather than SETTINGS_, but its value is camelCase like the
	 * other font and colour keys.
	 */
	public static final String SETTING_SECONDARY_FONT_COLOR = "secondaryFontColor";
	public static final String GUEST = "Guest";

	/**
	 * Nested enums are implicitly static, so this one is used as
	 * AttendeeAppConstants.TYPING_STATUS without an instance. values() returns TYPING and then
	 * NOT_TYPING, in declared order.
	 */
	public enum TYPING_STATUS {
		TYPING,
		NOT_TYPING,
	}

	/**
	 * Ordinals follow declaration order: DRAFT 0, SENT 1, DELIVERED 2, SEEN 3. compareTo follows
	 * the same order. Inserting or reordering constants changes those ordinals and any value saved
	 * by ordinal, while the trailing comma is legal and has no effect.
	 */
	public enum DELIVERY_STATUS {
		DRAFT,
		SENT,
		DELIVERED,
		SEEN,
	}

	public static final String PROFILE_SCORE_LIST = "PROFILE_SCORE_LIST";
	public static final String FEEDS_LIST_ACTION_NAME = "feedsList.jsp";
	public static final String SOCIAL_FEEDS = "feed";
	public static final String NOTE_ID = "noteID";
	/**
	 * The last filter-page number, 7. It completes the run 1 to 7 with no repeats.
	 */
	public static final int FEEDS_FILTERS = 7;
	public static final String DISABLE_SCANNED_FILTER = "disableScannedFilter";
	public static final String DISABLE_NOTES_FILTER = "disableNotesFilter";
	public static final String DISABLE_CANCEL_BUTTON = "disableCancelButton";
	/**
	 * Ends with a space, so a booth number can be appended directly. For example "Booth# : " +
	 * "412" gives "Booth# : 412".
	 */
	public static final String TRENDED_CATEGORIES_BOOTH_LABEL = "Booth# : ";
	public static final String NOTIFICATION_SETTINGS = "notification_settings";
	/**
	 * Among the category numbers, the NPS_ values are 1, the TRENDED_ values are 2, and
	 * EXHIBITOR_EXH_CATEGORIES is 4. This field is the only one of them with the value 3.
	 */
	public static final int TRENDED_PRODUCT_CATEGORIES_LOCATE_BOOTH = 3;
	/**
	 * Another "mine" key. Within one map it addresses the same entry as MINE and the two flag-mine
	 * keys.
	 */
	public static final String EXHIBITOR_MINE = "mine";
	
}
