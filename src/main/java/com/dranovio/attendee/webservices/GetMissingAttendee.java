/*
 * Finds which of a set of attendee uids and tokens are absent from the local attendee table and
 * asks the server for those through A2ARegistrantsListWebAction. execute builds a quoted, escaped
 * IN list for each set, queries the table once with both lists joined by OR, and compares the rows
 * with the inputs. The token "-1" marks a row known only by its uid: such input tokens are left
 * out of the query, and matching rows count as found by uid. The optional delegate is handed to
 * the one request started and then dropped.
 */
package com.dranovio.attendee.webservices;

import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.dranovio.attendee.AttendeeApp;
import com.dranovio.attendee.models.AttendeeDBHelper;
import com.dranovio.webservices.WebActionDelegate;

import java.util.HashSet;

public class GetMissingAttendee {
    private final String TAG = "GetMissingAttendee";
    /**
     * Set through setDelegate before execute; cleared once a request is started, so it serves only
     * that request.
     */
    private WebActionDelegate mWebActionDelegate;
    private HashSet<String> attendeeUidSet;
    private HashSet<String> attendeeTokenSet;

    public GetMissingAttendee(HashSet<String> uidSet, HashSet<String> tokenSet) {
        attendeeUidSet = uidSet;
        attendeeTokenSet = tokenSet;
    }

    public void setDelegate(WebActionDelegate webActionDelegate) {
        mWebActionDelegate = webActionDelegate;
    }

    public void execute() {

        // Looks up the given uids and tokens in the local DB and requests the missing ones from the server

        Log.e(TAG, attendeeUidSet.toString());
        Log.e(TAG, attendeeTokenSet.toString());

        // Nothing happens unless at least one set is non-empty and the local database is open.
        if ((attendeeUidSet != null && attendeeUidSet.size() > 0) || (attendeeTokenSet != null && attendeeTokenSet.size() > 0)) {

            SQLiteDatabase db = AttendeeDBHelper.getAttendeeDB();
            if (db != null && db.isOpen()) {

                StringBuilder selectionUid = new StringBuilder();
                if (attendeeUidSet.size() > 0) {
                    for (String uid : attendeeUidSet) {
                        // sqlEscapeString wraps each value in single quotes and doubles inner
                        // quotes, so {a, b} gives 'a','b' once the trailing comma is removed.
                        selectionUid.append(DatabaseUtils.sqlEscapeString(uid)).append(",");
                    }
                    if (selectionUid.length() > 0) {
                        selectionUid.deleteCharAt(selectionUid.lastIndexOf(","));
                    }
                }
                StringBuilder selectionToken = new StringBuilder();
                if (attendeeTokenSet.size() > 0) {
                    for (String token : attendeeTokenSet) {
                        // Skipping "-1" means a token set holding only "-1" leaves selectionToken
                        // empty and the query uses the uid list alone.
                        if (token.equals("-1"))
                            continue;
                        selectionToken.append(DatabaseUtils.sqlEscapeString(token)).append(",");
                    }
                    if (selectionToken.length() > 0) {
                        selectionToken.deleteCharAt(selectionToken.lastIndexOf(","));
                    }
                }
                Log.e(TAG, ":::" + selectionUid.toString() + "_" + selectionToken.toString());
                String whereClause = "";
                // Example: uids {a} and tokens {t1} give uid IN ('a') OR token IN ('t1'); an empty
                // side is left out, and with both empty no query runs.
                if (selectionUid.length() > 0)
                    whereClause = "uid IN (" + selectionUid + ")";
                if (selectionToken.length() > 0) {
                    if (selectionUid.length() > 0) {
                        whereClause += " OR ";
                    }

                    whereClause += "token IN (" + selectionToken + ")";
                }
                Log.e(TAG, "whereClause" + whereClause);

                if (whereClause.length() != 0) {

                    StringBuilder missingUid = new StringBuilder();
                    StringBuilder missingToken = new StringBuilder();
                    Cursor cursor = db.rawQuery("SELECT * FROM attendee WHERE " + whereClause, null);
                    if (cursor != null && cursor.getCount() > 0) {
                        HashSet<String> availableUidSet = new HashSet<>();
                        HashSet<String> availableTokenSet = new HashSet<>();
                        cursor.moveToFirst();
                        do {
                            String uid = cursor.getString(cursor.getColumnIndex("uid"));
                            String token = cursor.getString(cursor.getColumnIndex("token"));
                            // A row whose token is "-1" counts as a found uid and any other row as
                            // a found token, so a row matched by uid that holds a real token does
                            // not count as a found uid.
                            if (token.equals("-1")) {
                                availableUidSet.add(uid);
                            } else {
                                availableTokenSet.add(token);
                            }
                        } while (cursor.moveToNext());
                        cursor.close();

                        for (String uid : attendeeUidSet) {
                            if (!availableUidSet.contains(uid)) {
                                // These lists hold the raw values, without the quotes used in the
                                // query.
                                missingUid.append("").append(uid).append(",");
                            }
                        }
                        for (String token : attendeeTokenSet) {
                            if (!availableTokenSet.contains(token)) {
                                missingToken.append("").append(token).append(",");
                            }
                        }
                        String token = "";
                        if (missingUid.length() > 0) {
                            missingUid.deleteCharAt(missingUid.lastIndexOf(","));
                        }
                        if (missingToken.length() > 0) {
                            missingToken.deleteCharAt(missingToken.lastIndexOf(","));
                            token = missingToken.toString();
                        } else {
                            if (missingUid.length() > 0)
                                token = "-1";
                        }
                        // Clears a token list that is just "-1" when no uid is missing, e.g.
                        // tokens {-1} with every uid found, so no request is made.
                        if (missingUid.length() == 0 && token.equals("-1"))
                            token = "";
                        if (missingUid.length() > 0 || token.length() > 0) {
                            A2ARegistrantsListWebAction aRegistrantsListWebAction = new A2ARegistrantsListWebAction(missingUid.toString(), token);
                            if (mWebActionDelegate != null)
                                aRegistrantsListWebAction.setDelegate(mWebActionDelegate);
                            aRegistrantsListWebAction.execute();
                            mWebActionDelegate = null;
                        }
                    } else {
                        if (cursor != null)
                            cursor.close();
                        // No rows matched, so every queried value counts as missing; the quotes
                        // from sqlEscapeString are stripped, e.g. 'a','b' becomes a,b, and an
                        // empty token list becomes "-1".
                        missingUid = selectionUid;
                        missingToken = selectionToken;
                        if (missingUid.length() > 0 || missingToken.length() > 0) {
                            String uid = "";
                            if (missingUid.length() > 0) {
                                uid = missingUid.toString().replaceAll("'", "");
                            }
                            String token = "";
                            if (missingToken.length() > 0) {
                                token = missingToken.toString().replaceAll("'", "");
                            } else {
                                token = "-1";
                            }
                            Log.e(TAG, "FINAL:" + uid + "_" + token);
                            // In this branch the request starts only while AttendeeApp reports a
                            // connection; otherwise nothing is requested.
                            if (AttendeeApp.isConnected()) {
                                A2ARegistrantsListWebAction aRegistrantsListWebAction = new A2ARegistrantsListWebAction(uid, token);
                                if (mWebActionDelegate != null)
                                    aRegistrantsListWebAction.setDelegate(mWebActionDelegate);
                                aRegistrantsListWebAction.execute();
                                mWebActionDelegate = null;
                            }
                        }

                    }
                }
            }
        }
    }

}
