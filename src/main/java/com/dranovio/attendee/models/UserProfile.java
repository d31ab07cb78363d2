/*
 * Maps one attendee row onto public fields, each named by a constant of the nested Columns class.
 * The static lookups build an attendee URI from a uid or a token, query the ContentResolver, and
 * fill a fresh UserProfile from the first row through findUserProfile. getMyUserProfile tries the
 * stored uid before the stored token. getUserProfile falls back to a new record carrying the uid,
 * while findUserProfileByUid returns null instead. The rest is plain accessors.
 */
package com.dranovio.attendee.models;

import android.content.ContentResolver;
import android.database.Cursor;
import android.net.Uri;
import android.text.TextUtils;

import com.dranovio.attendee.AttendeeApp;
import com.dranovio.attendee.provider.AppContract;
import com.dranovio.persistence.annotation.Column;
import com.dranovio.persistence.annotation.Table;

/**
 * An attendee row of the community database, the signed-in user's own included. Rows are read
 * through the content resolver (AppContract.Attendee), not a managed object context, so both
 * constructors hand null to the superclass; callers write changes back with getContentValues().
 */
@Table(name = "UserProfile")
public class UserProfile extends HelperSQLObject {
    /**
     * uid is the key the lookups put in the attendee URI.
     */
    @Column(name = Columns.UID)
    public String uid;
    /**
     * The token lookup in getMyUserProfile uses AttendeeApp.getToken(), not this field.
     */
    @Column(name = Columns.TOKEN)
    public String token;
    @Column(name = Columns.EVENT_ID)
    public String eventId;
    /**
     * First, last and nick name are stored under name_first, name_last and name_alias, so these
     * field names differ from their columns.
     */
    @Column(name = Columns.FIRST_NAME)
    public String firstName;
    @Column(name = Columns.LAST_NAME)
    public String lastName;
    @Column(name = Columns.NICK_NAME)
    public String nickName;
    @Column(name = Columns.TITLE)
    public String title;
    @Column(name = Columns.COMPANY)
    public String company;
    @Column(name = Columns.EMAIL)
    public String email;
    @Column(name = Columns.CITY)
    public String city;
    @Column(name = Columns.STATE)
    public String state;
    @Column(name = Columns.COUNTRY)
    public String country;
    @Column(name = Columns.BIO)
    public String bio;
    /**
     * Stored under comm_photo_url.
     */
    @Column(name = Columns.IMAGE_URL)
    public String imageUrl;
    @Column(name = Columns.TWITTER_USER)
    public String twitterUser;
    @Column(name = Columns.FACEBOOK_USER)
    public String facebookUser;
    @Column(name = Columns.LINKEDIN_USER)
    public String linkedInUser;
    @Column(name = Columns.INSTAGRAM_USER)
    public String instagramUser;
    @Column(name = Columns.EXHIB_USER)
    public String exhibUser;
    @Column(name = Columns.EXHIB_PASSWORD)
    public String exhibPassword;
    /**
     * regtype_evtcode and reg_type_code keep the column spelling as field names; the six evtcode
     * fields that follow map to reg_evtcode through reg6_evtcode.
     */
    @Column(name = Columns.REGTYPE_EVTCODE)
    public String regtype_evtcode;
    @Column(name = Columns.REG_TYPE_CODE)
    public String reg_type_code;
    @Column(name = Columns.REG_EVTCODE)
    public String regEvtCode;
    @Column(name = Columns.REG2_EVTCODE)
    public String reg2EvtCode;
    @Column(name = Columns.REG3_EVTCODE)
    public String reg3EvtCode;
    @Column(name = Columns.REG4_EVTCODE)
    public String reg4EvtCode;
    @Column(name = Columns.REG5_EVTCODE)
    public String reg5EvtCode;
    @Column(name = Columns.REG6_EVTCODE)
    public String reg6EvtCode;
    @Column(name = Columns.AUTO_LOGIN_USER_NAME)
    public String autoLoginUserName;
    /**
     * Held as a String, unlike the boolean flags below, so it keeps whatever text the column
     * gives.
     */
    @Column(name = Columns.IS_NETWORKING_ENABLED)
    public String isNetworkingEnabled;
    /**
     * Each boolean flag is false on a profile made by getUserProfile's fallback until a setter
     * changes it.
     */
    @Column(name = Columns.OPT_IN_FLAG)
    public boolean optInFlag;
    @Column(name = Columns.SHARE_CONTACT_INFO_FLAG)
    public boolean shareContactInfoFlag;
    @Column(name = Columns.PROFILE_DISABLED_FLAG)
    public boolean profileDisabledFlag;
    @Column(name = Columns.IS_VALID_REG_TYPE_FOR_EXPRESS_BARCODE)
    public boolean isValidRegTypeForExpressBarcode;
    @Column(name = Columns.MEMBERSHIP_FLAG)
    public boolean memberShipFlag;
    @Column(name = Columns.HAS_PURCHASED_SMART)
    public boolean hasPurchasedSmart;
    @Column(name = Columns.IS_EXHIBITOR)
    public boolean isExhibitor;
    @Column(name = Columns.IS_BLOCKED)
    public boolean isBlocked;
    @Column(name = Columns.IS_CONTACT_SHARING_ENABLED)
    public boolean isContactSharingEnabled;
    /**
     * This class only reads and writes isDirty through its accessors; nothing here sets it on its
     * own.
     */
    @Column(name = Columns.IS_DIRTY)
    public boolean isDirty;
    /**
     * findUserProfile sets this false on every row it reads; only getUserProfile's fallback sets
     * it true.
     */
    @Column(name = Columns.IS_NEW_RECORD)
    public boolean isNewRecord;

    /**
     * Every static lookup creates profiles through this constructor, which gives the superclass a
     * null context.
     */
    public UserProfile() {
        super(null);
    }

    /**
     * The signed-in user's row: looked up by the stored attendee uid, or by the stored token when
     * no uid is kept yet. Null when neither finds a row.
     */
    public static UserProfile getMyUserProfile() {
        UserProfile userProfile = null;
        // Read from AttendeeApp, not from any row; the same goes for the token below.
        String uid = AttendeeApp.getAttendeeUid();
        // TextUtils.isEmpty is true for both null and an empty string, so either one skips the uid
        // query.
        if (!TextUtils.isEmpty(uid)) {
            // buildAttendeeUri and buildAttendeeTokenUri select the row by different keys, uid or
            // token, but findUserProfile handles both alike.
            userProfile = findUserProfile(AppContract.Attendee.buildAttendeeUri(uid));
        }
        String token = AttendeeApp.getToken();
        // The token query runs only when the uid query found nothing: either no uid is stored, or
        // a uid is stored but has no matching row. When the uid's row exists, the token is never
        // used.
        if (userProfile == null && !TextUtils.isEmpty(token)) {
            userProfile = findUserProfile(AppContract.Attendee.buildAttendeeTokenUri(token));
        }
        // Null when both values are empty or neither query finds a row.
        return userProfile;
    }

    /**
     * The stored row with this uid, or a new unsaved profile carrying the uid, with isNewRecord
     * true.
     */
    public static UserProfile getUserProfile(String uid) {
        // Example: with no row for uid "a1", this returns a profile whose uid is "a1", with
        // isNewRecord true and every other field at its Java default.
        UserProfile userProfile = findUserProfileByUid(uid);
        if (userProfile == null) {
            // Nothing is written to the database here; the new profile exists only in memory.
            userProfile = new UserProfile();
            userProfile.setUid(uid);
            userProfile.setIsNewRecord(true);
        }
        return userProfile;
    }

    /**
     * Only finds, never creates: null when no row has this uid.
     */
    public static UserProfile findUserProfileByUid(String uid) {
        // A null uid returns null without a query; an empty uid still queries.
        if (uid == null) {
            return null;
        }
        return findUserProfile(AppContract.Attendee.buildAttendeeUri(uid));
    }

    public static UserProfile getAttendeeUserProfileByUid(String uid) {
        // Gives the same result as findUserProfileByUid, including null for a null or unknown uid.
        return findUserProfileByUid(uid);
    }

    private static UserProfile findUserProfile(Uri uri) {
        // Uses the application context from AttendeeApp, so no caller context is needed.
        ContentResolver resolver = AttendeeApp.getContext().getContentResolver();
        // The URI carries the key, so selection, arguments and sort order are null; the projection
        // is the column list derived from this class.
        Cursor cursor = resolver.query(uri, HelperSQLObject.getColumnNames(UserProfile.class), null, null, null);
        UserProfile userProfile = null;
        if (cursor != null) {
            // moveToFirst is false for an empty cursor; only the first row is read, even if
            // several match.
            if (cursor.moveToFirst()) {
                userProfile = new UserProfile();
                userProfile.initFromCursor(cursor);
                userProfile.setIsNewRecord(false);
            }
            // Closed whether or not a row was found; a null cursor leaves the result null.
            cursor.close();
        }
        return userProfile;
    }

    /**
     * The values are the database column names. Several differ from their field names, for example
     * name_first for firstName and membershipFlag for memberShipFlag.
     */
    public static class Columns {
        public static final String UID = "uid";
        public static final String TOKEN = "token";
        public static final String EVENT_ID = "eventId";
        public static final String FIRST_NAME = "name_first";
        public static final String LAST_NAME = "name_last";
        public static final String NICK_NAME = "name_alias";
        public static final String TITLE = "title";
        public static final String COMPANY = "company";
        public static final String EMAIL = "email";
        public static final String CITY = "city";
        public static final String STATE = "state";
        public static final String COUNTRY = "country";
        public static final String BIO = "bio";
        public static final String IMAGE_URL = "comm_photo_url";
        public static final String TWITTER_USER = "twitter_username";
        public static final String FACEBOOK_USER = "facebook_username";
        public static final String LINKEDIN_USER = "linkedIn_username";
        public static final String INSTAGRAM_USER = "instagram_username";
        public static final String EXHIB_USER = "exhibUser";
        public static final String EXHIB_PASSWORD = "exhibPassword";
        public static final String REGTYPE_EVTCODE = "regtype_evtcode";
        public static final String REG_TYPE_CODE = "reg_type_code";
        public static final String REG_EVTCODE = "reg_evtcode";
        public static final String REG2_EVTCODE = "reg2_evtcode";
        public static final String REG3_EVTCODE = "reg3_evtcode";
        public static final String REG4_EVTCODE = "reg4_evtcode";
        public static final String REG5_EVTCODE = "reg5_evtcode";
        public static final String REG6_EVTCODE = "reg6_evtcode";
        public static final String AUTO_LOGIN_USER_NAME = "autoLoginUserName";
        public static final String IS_NETWORKING_ENABLED = "isNetworkingEnabled";
        public static final String OPT_IN_FLAG = "optInFlag";
        public static final String SHARE_CONTACT_INFO_FLAG = "shareContactInfoFlag";
        public static final String PROFILE_DISABLED_FLAG = "profileDisabledFlag";
        public static final String IS_VALID_REG_TYPE_FOR_EXPRESS_BARCODE = "isValidRegTypeForExpressBarcode";
        public static final String MEMBERSHIP_FLAG = "membershipFlag";
        /**
         * The column ends in SMART in capitals, while the field is hasPurchasedSmart.
         */
        public static final String HAS_PURCHASED_SMART = "hasPurchasedSMART";
        public static final String IS_EXHIBITOR = "isExhibitor";
        public static final String IS_BLOCKED = "isBlocked";
        public static final String IS_CONTACT_SHARING_ENABLED = "isContactSharingEnabled";
        public static final String IS_DIRTY = "isDirty";
        public static final String IS_NEW_RECORD = "isNewRecord";
    }

    public String getUid() {
        return uid;
    }

    /**
     * setUid does not change isNewRecord; a profile keeps the flag it was created or loaded with.
     */
    public void setUid(String uid) {
        this.uid = uid;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public void setEventId(String eventId) {
        this.eventId = eventId;
    }

    public String getFirstName() {
        return firstName;
    }

    public void setFirstName(String firstName) {
        this.firstName = firstName;
    }

    public String getLastName() {
        return lastName;
    }

    public void setLastName(String lastName) {
        this.lastName = lastName;
    }

    public String getNickName() {
        return nickName;
    }

    public void setNickName(String nickName) {
        this.nickName = nickName;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getCompany() {
        return company;
    }

    public void setCompany(String company) {
        this.company = company;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public String getState() {
        return state;
    }

    public void setState(String state) {
        this.state = state;
    }

    public String getCountry() {
        return country;
    }

    public void setCountry(String country) {
        this.country = country;
    }

    public String getBio() {
        return bio;
    }

    public void setBio(String bio) {
        this.bio = bio;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public String getTwitterUser() {
        return twitterUser;
    }

    public void setTwitterUser(String twitterUser) {
        this.twitterUser = twitterUser;
    }

    public String getFacebookUser() {
        return facebookUser;
    }

    public void setFacebookUser(String facebookUser) {
        this.facebookUser = facebookUser;
    }

    public void setLinkedInUser(String linkedInUser) {
        this.linkedInUser = linkedInUser;
    }

    public void setInstagramUser(String instagramUser) {
        this.instagramUser = instagramUser;
    }

    public void setExhibUser(String exhibUser) {
        this.exhibUser = exhibUser;
    }

    public void setExhibPaswword(String exhibPassword) {
        this.exhibPassword = exhibPassword;
    }

    public String getRegtype_evtcode() {
        return regtype_evtcode;
    }

    public void setRegtype_evtcode(String regtype_evtcode) {
        this.regtype_evtcode = regtype_evtcode;
    }

    public String getReg_type_code() {
        return reg_type_code;
    }

    public void setReg_type_code(String reg_type_code) {
        this.reg_type_code = reg_type_code;
    }

    public String getRegEvtCode() {
        return regEvtCode;
    }

    public void setRegEvtCode(String regEvtCode) {
        this.regEvtCode = regEvtCode;
    }

    public String getReg2EvtCode() {
        return reg2EvtCode;
    }

    public void setReg2EvtCode(String reg2EvtCode) {
        this.reg2EvtCode = reg2EvtCode;
    }

    public String getReg3EvtCode() {
        return reg3EvtCode;
    }

    public void setReg3EvtCode(String reg3EvtCode) {
        this.reg3EvtCode = reg3EvtCode;
    }

    public String getReg4EvtCode() {
        return reg4EvtCode;
    }

    public void setReg4EvtCode(String reg4EvtCode) {
        this.reg4EvtCode = reg4EvtCode;
    }

    public String getReg5EvtCode() {
        return reg5EvtCode;
    }

    public void setReg5EvtCode(String reg5EvtCode) {
        this.reg5EvtCode = reg5EvtCode;
    }

    public String getReg6EvtCode() {
        return reg6EvtCode;
    }

    public void setReg6EvtCode(String reg6EvtCode) {
        this.reg6EvtCode = reg6EvtCode;
    }

    public String getAutoLoginUserName() {
        return autoLoginUserName;
    }

    public void setAutoLoginUserName(String autoLoginUserName) {
        this.autoLoginUserName = autoLoginUserName;
    }

    /**
     * Takes a String, matching the field's type.
     */
    public void setIsNetworkingEnabled(String isNetworkingEnabled) {
        this.isNetworkingEnabled = isNetworkingEnabled;
    }

    /**
     * getOptInFlag and getShareContactInfoFlag use a get prefix, though they return booleans.
     */
    public boolean getOptInFlag() {
        return optInFlag;
    }

    public void setOptInFlag(boolean optInFlag) {
        this.optInFlag = optInFlag;
    }

    public boolean getShareContactInfoFlag() {
        return shareContactInfoFlag;
    }

    public void setShareContactInfoFlag(boolean shareContactInfoFlag) {
        this.shareContactInfoFlag = shareContactInfoFlag;
    }

    /**
     * Reads profileDisabledFlag under a shorter name.
     */
    public boolean isProfileDisabled() {
        return profileDisabledFlag;
    }

    public void setProfileDisabledFlag(boolean profileDisabledFlag) {
        this.profileDisabledFlag = profileDisabledFlag;
    }

    public void setIsValidRegTypeForExpressBarcode(boolean isValidRegTypeForExpressBarcode) {
        this.isValidRegTypeForExpressBarcode = isValidRegTypeForExpressBarcode;
    }

    /**
     * Reads the field mapped to the membershipFlag column.
     */
    public boolean getMemberShipFlag() {
        return memberShipFlag;
    }

    public void setMemberShipFlag(boolean memberShipFlag) {
        this.memberShipFlag = memberShipFlag;
    }

    public void setHasPurchasedSmart(boolean hasPurchasedSmart) {
        this.hasPurchasedSmart = hasPurchasedSmart;
    }

    public void setIsExhibitor(boolean isExhibitor) {
        this.isExhibitor = isExhibitor;
    }

    public void setIsBlocked(boolean isBlocked) {
        this.isBlocked = isBlocked;
    }

    public void setIsContactSharingEnabled(boolean isContactSharingEnabled) {
        this.isContactSharingEnabled = isContactSharingEnabled;
    }

    /**
     * Returns the stored flag as last read or set; nothing in this class computes it.
     */
    public boolean isDirty() {
        return isDirty;
    }

    public void setIsDirty(boolean isDirty) {
        this.isDirty = isDirty;
    }

    /**
     * True only for a profile made by getUserProfile's fallback, unless a caller changes it.
     */
    public boolean isNewRecord() {
        return isNewRecord;
    }

    public void setIsNewRecord(boolean isNewRecord) {
        this.isNewRecord = isNewRecord;
    }
}
