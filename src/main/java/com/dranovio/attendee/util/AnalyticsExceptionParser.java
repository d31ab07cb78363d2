package com.dranovio.attendee.util;

import com.google.android.gms.analytics.ExceptionParser;

import java.io.PrintWriter;
import java.io.StringWriter;

/**
 * Custom Exception Parser fot Error tracking
 */

public class AnalyticsExceptionParser implements ExceptionParser {
    public AnalyticsExceptionParser() {
    }

    /**
     * @param p_thread    The name of thread on which exception occurred.
     * @param p_throwable The p_throwable to report.
     * @return A description of the exception.
     */
    @Override
    public String getDescription(String p_thread, Throwable p_throwable) {
        // The full stack trace, including any causes, is captured as text.
        StringWriter sw = new StringWriter();
        PrintWriter pw = new PrintWriter(sw);
        p_throwable.printStackTrace(pw);

        // Format: "Thread: <name>, Exception: <stack trace>".
        return "Thread: " + p_thread + ", Exception: "
                + sw.toString();
    }
}
