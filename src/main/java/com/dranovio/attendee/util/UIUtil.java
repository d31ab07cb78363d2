package com.dranovio.attendee.util;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;
import android.support.v4.content.ContextCompat;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.text.style.UnderlineSpan;
import android.text.util.Linkify;
import android.util.Patterns;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import com.dranovio.attendee.AttendeeApp;
import com.dranovio.attendee.webservices.NativeWebAction;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * App-wide view and text helpers, and the identifiers of the attendee community: connection
 * states, display-config connection types and the chat ids. A chat user id is "user_" + attendee
 * uid; a chat list id is the owner's uid, "_", and the connection uid.
 */
public class UIUtil {

    private static final String USER_ID_PREFIX = "user_";
    private static final String SMART_APP_PACKAGE = "com.dranovio.exhibitor";
    private static final long ANIMATION_DURATION = 300;

    /**
     * States of a connection between two attendees, stored by name. I/Y say who acted: IDENIED is
     * "I declined", YDENIED "you (the other attendee) declined".
     */
    public enum ConnectionStatus {
        NOTCONNECTED, REQUESTED, PENDING, APPROVED, IDENIED, YDENIED, CANCELLED, IBLOCKED, YBLOCKED, UNBLOCKED
    }

    /**
     * Which attendees a profile field is displayed to.
     */
    public enum ConnectionType {
        CONNECTIONS, NON_CONNECTIONS, BOTH
    }

    public enum AnimationVisibleType {
        VISIBLE, GONE
    }

    /**
     * Fades the view in (VISIBLE) or out, hiding it at the end (GONE).
     */
    public static void animateActionButton(final View view, AnimationVisibleType type) {
        view.animate().cancel();
        if (type == AnimationVisibleType.VISIBLE) {
            if (view.getVisibility() != View.VISIBLE) {
                view.setAlpha(0f);
                view.setVisibility(View.VISIBLE);
            }
            view.animate().alpha(1f).setDuration(ANIMATION_DURATION).setListener(null);
        } else if (view.getVisibility() != View.GONE) {
            view.animate().alpha(0f).setDuration(ANIMATION_DURATION).setListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    view.setVisibility(View.GONE);
                }
            });
        }
    }

    /**
     * Runs the bar from 0 up to progress.
     */
    public static void animationProgress(ProgressBar progressBar, double progress) {
        ObjectAnimator animator = ObjectAnimator.ofInt(progressBar, "progress", 0, (int) Math.round(progress));
        animator.setDuration(1000);
        animator.start();
    }

    public static String capitalizeFirstLetter(String text) {
        if (TextUtils.isEmpty(text)) {
            return text;
        }
        return text.substring(0, 1).toUpperCase() + text.substring(1);
    }

    /**
     * True while any web action of a data update is running.
     */
    public static boolean showProgressBar() {
        return NativeWebAction.getRunningWebservicescount() > 0;
    }

    public static ProgressDialog createProgressDialog(Context context) {
        ProgressDialog progressDialog = new ProgressDialog(context);
        progressDialog.setMessage("Loading...");
        progressDialog.setIndeterminate(true);
        progressDialog.setCancelable(false);
        return progressDialog;
    }

    public static float convertPixelsToDp(float px, Context context) {
        return px / (context.getResources().getDisplayMetrics().densityDpi / 160f);
    }

    public static boolean isEmailValid(String email) {
        return !TextUtils.isEmpty(email) && Patterns.EMAIL_ADDRESS.matcher(email).matches();
    }

    public static boolean isNumeric(String text) {
        return !TextUtils.isEmpty(text) && TextUtils.isDigitsOnly(text);
    }

    /**
     * Keeps the first character of the name and the domain, e.g. "jane@example.com" becomes
     * "j***@example.com".
     */
    public static String maskEmail(String email) {
        int at = email.indexOf('@');
        if (at <= 0) {
            return email;
        }
        return email.charAt(0) + "***" + email.substring(at);
    }

    /**
     * The text in the colour resource, optionally underlined, as for a link.
     */
    public static CharSequence getColorText(Context context, int colorResId, String text, boolean underline) {
        SpannableString spannable = new SpannableString(text);
        spannable.setSpan(new ForegroundColorSpan(ContextCompat.getColor(context, colorResId)), 0, text.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        if (underline) {
            spannable.setSpan(new UnderlineSpan(), 0, text.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        return spannable;
    }

    /**
     * The HTML as styled text, with plain URLs, mail addresses etc. (by linkifyMask) made links.
     */
    public static Spannable linkifyHtml(String html, int linkifyMask) {
        Spannable text = new SpannableString(Html.fromHtml(html == null ? "" : html));
        Linkify.addLinks(text, linkifyMask);
        return text;
    }

    /**
     * Shows the URL when one is given, otherwise the HTML text.
     */
    public static WebView setupWebView(WebView webView, String htmlText, String url) {
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebViewClient(new WebViewClient());
        if (!TextUtils.isEmpty(url)) {
            webView.loadUrl(url);
        } else {
            webView.loadDataWithBaseURL(null, htmlText, "text/html", "UTF-8", null);
        }
        return webView;
    }

    /**
     * A sponsor image bundled in the assets, or null when there is none.
     */
    public static Bitmap loadSponsorImageFromAsset(Context context, String image) {
        try {
            InputStream in = context.getAssets().open(image);
            try {
                return BitmapFactory.decodeStream(in);
            } finally {
                in.close();
            }
        } catch (IOException e) {
            return null;
        }
    }

    /**
     * A new file for a camera picture, "IMG_<time>.jpg" in the app's pictures folder.
     */
    public static File getOutputMediaFile() {
        Context context = AttendeeApp.getContext();
        File dir = context.getExternalFilesDir(Environment.DIRECTORY_PICTURES);
        if (dir == null) {
            dir = new File(context.getFilesDir(), Environment.DIRECTORY_PICTURES);
        }
        dir.mkdirs();
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.US).format(new Date());
        return new File(dir, "IMG_" + timeStamp + ".jpg");
    }

    public static boolean isSmartAppInstalled(Context context) {
        try {
            context.getPackageManager().getPackageInfo(SMART_APP_PACKAGE, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /**
     * The question asked before a connection action: button 1 is the main action for the
     * status, 2 declines and 3 blocks a pending request.
     */
    public static String getMessageForTitle(int button, String status) {
        if (button == 2) {
            return "Decline this connection request?";
        }
        if (button == 3) {
            return "Block this attendee?";
        }
        if (ConnectionStatus.APPROVED.name().equals(status)) {
            return "Remove this connection?";
        }
        if (ConnectionStatus.PENDING.name().equals(status)) {
            return "Accept this connection request?";
        }
        if (ConnectionStatus.IBLOCKED.name().equals(status)) {
            return "Unblock this attendee?";
        }
        if (ConnectionStatus.REQUESTED.name().equals(status)) {
            return "Cancel your connection request?";
        }
        return "Send a connection request to this attendee?";
    }

    /**
     * The "(" characters of a filter expression token, put back before its clause.
     */
    public static String getOpenParentheses(String token) {
        return repeat('(', token);
    }

    /**
     * The ")" characters of a filter expression token, put back after its clause.
     */
    public static String getCloseParentheses(String token) {
        return repeat(')', token);
    }

    private static String repeat(char parenthesis, String token) {
        StringBuilder result = new StringBuilder();
        for (int i = 0; i < token.length(); i++) {
            if (token.charAt(i) == parenthesis) {
                result.append(parenthesis);
            }
        }
        return result.toString();
    }

    /**
     * A built filter clause is usable when its parentheses pair up and none encloses nothing.
     */
    public static boolean isPredicateValid(String predicate) {
        int depth = 0;
        for (int i = 0; i < predicate.length(); i++) {
            char c = predicate.charAt(i);
            if (c == '(') {
                depth++;
            } else if (c == ')') {
                depth--;
                if (depth < 0) {
                    return false;
                }
            }
        }
        return depth == 0 && !predicate.replaceAll("\\s", "").contains("()");
    }

    public static String getUserId(String uid) {
        return USER_ID_PREFIX + uid;
    }

    public static String stripUserId(String userId) {
        if (userId != null && userId.startsWith(USER_ID_PREFIX)) {
            return userId.substring(USER_ID_PREFIX.length());
        }
        return userId;
    }

    public static String getChatListId(String uid, String connectionUid) {
        return uid + "_" + connectionUid;
    }

    /**
     * The connection uid of a chat list id made by getChatListId for the signed-in attendee.
     */
    public static String stripChatListId(String chatListId) {
        String prefix = AttendeeApp.getAttendeeUid() + "_";
        if (chatListId != null && chatListId.startsWith(prefix)) {
            return chatListId.substring(prefix.length());
        }
        return chatListId;
    }

    /**
     * The sender part of a new chat message id; callers append the time.
     */
    public static String getChatMessageId() {
        return getUserId(AttendeeApp.getAttendeeUid());
    }
}
