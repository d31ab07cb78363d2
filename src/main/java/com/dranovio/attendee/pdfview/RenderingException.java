/*
 * Checked exception for rendering failures that carries only a detail message passed to Exception.
 */
package com.dranovio.attendee.pdfview;

public class RenderingException extends Exception {

    private static final long serialVersionUID = 1010978161527539002L;

    public RenderingException(String detailMessage) {
        super(detailMessage);
    }

}
