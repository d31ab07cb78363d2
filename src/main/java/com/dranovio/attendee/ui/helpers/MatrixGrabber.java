package com.dranovio.attendee.ui.helpers;

import javax.microedition.khronos.opengles.GL10;

/**
 * Reads the modelview and projection matrices back from a MatrixTrackingGL.
 */
public class MatrixGrabber {

    public float[] mModelView = new float[16];

    public float[] mProjection = new float[16];

    /**
     * gl must be the MatrixTrackingGL set through GLSurfaceView.setGLWrapper. Leaves the matrix
     * mode at GL_MODELVIEW.
     */
    public void getCurrentState(GL10 gl) {
        MatrixTrackingGL trackingGL = (MatrixTrackingGL) gl;
        trackingGL.glMatrixMode(GL10.GL_PROJECTION);
        trackingGL.getMatrix(mProjection, 0);
        trackingGL.glMatrixMode(GL10.GL_MODELVIEW);
        trackingGL.getMatrix(mModelView, 0);
    }
}
