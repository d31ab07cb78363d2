/*
 * Keeps a float copy of each matrix and its stack beside the real GL, so getMatrix can read the
 * current matrix back. Each override calls the wrapped GL first and then repeats the operation on
 * the copy for the mode chosen by the last glMatrixMode. The copy follows GL's post-multiplication
 * rule, current = current * new. glPushMatrix and glPopMatrix keep a stack of copies per mode.
 * Fixed-point variants are converted to float before they are applied.
 */
package com.dranovio.attendee.ui.helpers;

import android.opengl.Matrix;

import java.nio.Buffer;
import java.nio.FloatBuffer;
import java.nio.IntBuffer;
import java.util.ArrayDeque;

import javax.microedition.khronos.opengles.GL;
import javax.microedition.khronos.opengles.GL10;

/**
 * Wraps the GL10 that GLSurfaceView hands out and keeps its own copy of the modelview, projection
 * and texture matrices, because GL ES 1.0 cannot read them back. Every call is passed on to the
 * wrapped GL; the matrix calls are also applied to the copies. Matrix calls made through the
 * static GLES11 methods bypass the copies.
 */
public class MatrixTrackingGL implements GL10 {

    /**
     * The GL that receives every call; the constructor casts the given GL to GL10, so an object
     * that does not implement GL10 fails there with ClassCastException.
     */
    private GL10 mgl;

    /**
     * Current matrix per mode, indexed by mode - GL_MODELVIEW.
     */
    private float[][] matrices = new float[3][16];

    /**
     * One stack per mode, in the same order as matrices; each entry is a saved copy, not a
     * reference to the live matrix. Java cannot create generic arrays, hence the raw array and the
     * suppressed warning.
     */
    @SuppressWarnings("unchecked")
    private ArrayDeque<float[]>[] stacks = new ArrayDeque[]{
            new ArrayDeque<float[]>(), new ArrayDeque<float[]>(), new ArrayDeque<float[]>()};

    /**
     * Index into matrices and stacks. 0 is modelview, which is also the mode GL starts in, so
     * calls made before any glMatrixMode go to the modelview copy.
     */
    private int mode = 0;

    /**
     * Scratch array for the factor matrix of rotate, ortho, frustum and the array form of
     * glMultMatrixf, so those calls allocate nothing.
     */
    private float[] temp = new float[16];

    /**
     * Scratch array for multiply: Matrix.multiplyMM must not write into one of its own inputs, so
     * the product lands here first and is then copied over the current matrix.
     */
    private float[] result = new float[16];

    public MatrixTrackingGL(GL gl) {
        mgl = (GL10) gl;
        // All three copies start at identity, the state a fresh GL context starts in, and every
        // stack starts empty.
        for (float[] matrix : matrices) {
            Matrix.setIdentityM(matrix, 0);
        }
    }

    /**
     * Copies the current matrix of the current mode into m at offset.
     */
    public void getMatrix(float[] m, int offset) {
        // Copies rather than handing out the array, so callers cannot change the tracked state; m
        // needs room for 16 floats from offset.
        System.arraycopy(matrices[mode], 0, m, offset, 16);
    }

    /**
     * Current matrix = current matrix * m.
     */
    private void multiply(float[] m) {
        // Post-multiplies as GL does: with current = T, a translation by 5 in x, and m = S, a
        // scale by 2, a point p becomes T*S*p, scaled first and moved second, so (1, 0, 0) ends at
        // (7, 0, 0).
        Matrix.multiplyMM(result, 0, matrices[mode], 0, m, 0);
        System.arraycopy(result, 0, matrices[mode], 0, 16);
    }

    /**
     * 16.16 fixed point: 65536 becomes 1.0, 98304 becomes 1.5, and negative values keep their sign
     * through the division.
     */
    private static float fixedToFloat(int x) {
        return x / 65536.0f;
    }

    /**
     * Converts the 16 fixed-point values starting at offset into a new float array, keeping their
     * order.
     */
    private static float[] fixedToFloat(int[] m, int offset) {
        float[] f = new float[16];
        for (int i = 0; i < 16; i++) {
            f[i] = fixedToFloat(m[offset + i]);
        }
        return f;
    }

    /**
     * Reads 16 floats from the buffer's current position through a duplicate, so the caller's
     * buffer keeps its position; with fewer than 16 remaining, get throws
     * BufferUnderflowException.
     */
    private static float[] read(FloatBuffer m) {
        float[] f = new float[16];
        m.duplicate().get(f);
        return f;
    }

    /**
     * Same as the FloatBuffer read, followed by the fixed-point to float conversion.
     */
    private static float[] read(IntBuffer m) {
        int[] i = new int[16];
        m.duplicate().get(i);
        return fixedToFloat(i, 0);
    }

    public void glMatrixMode(int mode) {
        mgl.glMatrixMode(mode);
        // GL_MODELVIEW, GL_PROJECTION and GL_TEXTURE are consecutive constants, so subtracting
        // GL_MODELVIEW gives 0, 1 and 2; only these three modes map to an index in the arrays.
        this.mode = mode - GL10.GL_MODELVIEW;
    }

    public void glLoadIdentity() {
        mgl.glLoadIdentity();
        // Resets the live copy in place; saved stack entries are separate arrays and keep their
        // values.
        Matrix.setIdentityM(matrices[mode], 0);
    }

    public void glLoadMatrixf(float[] m, int offset) {
        mgl.glLoadMatrixf(m, offset);
        // Copies the 16 values from offset, so later changes to the caller's array do not reach
        // the copy.
        System.arraycopy(m, offset, matrices[mode], 0, 16);
    }

    public void glLoadMatrixf(FloatBuffer m) {
        mgl.glLoadMatrixf(m);
        // Replaces the array object instead of writing into it; the stacks hold their own clones,
        // so saved entries stay as they were.
        matrices[mode] = read(m);
    }

    public void glLoadMatrixx(int[] m, int offset) {
        mgl.glLoadMatrixx(m, offset);
        // The 16 fixed-point values from offset are converted into a fresh array that becomes the
        // current matrix.
        matrices[mode] = fixedToFloat(m, offset);
    }

    public void glLoadMatrixx(IntBuffer m) {
        mgl.glLoadMatrixx(m);
        matrices[mode] = read(m);
    }

    public void glMultMatrixf(float[] m, int offset) {
        mgl.glMultMatrixf(m, offset);
        // multiply reads its argument from index 0, so the 16 values at offset are first copied to
        // the start of temp.
        System.arraycopy(m, offset, temp, 0, 16);
        multiply(temp);
    }

    public void glMultMatrixf(FloatBuffer m) {
        mgl.glMultMatrixf(m);
        multiply(read(m));
    }

    public void glMultMatrixx(int[] m, int offset) {
        mgl.glMultMatrixx(m, offset);
        multiply(fixedToFloat(m, offset));
    }

    public void glMultMatrixx(IntBuffer m) {
        mgl.glMultMatrixx(m);
        multiply(read(m));
    }

    public void glPushMatrix() {
        mgl.glPushMatrix();
        // Pushes a clone because the live array keeps changing after the push: a translation after
        // glPushMatrix must not alter the matrix that glPopMatrix later brings back.
        stacks[mode].push(matrices[mode].clone());
    }

    public void glPopMatrix() {
        mgl.glPopMatrix();
        // On an empty stack the copy keeps its current matrix; otherwise the popped clone becomes
        // the live array, since nothing else holds a reference to it.
        if (!stacks[mode].isEmpty())
            matrices[mode] = stacks[mode].pop();
    }

    public void glTranslatef(float x, float y, float z) {
        mgl.glTranslatef(x, y, z);
        // This in-place form of translateM applies the translation on the right, as glTranslatef
        // does: starting from identity, translating by (10, 20, 0) puts 10 and 20 into elements 12
        // and 13 of the column-major array.
        Matrix.translateM(matrices[mode], 0, x, y, z);
    }

    public void glTranslatex(int x, int y, int z) {
        mgl.glTranslatex(x, y, z);
        // Each fixed argument is converted separately, so 655360 becomes a translation of 10.0.
        Matrix.translateM(matrices[mode], 0, fixedToFloat(x), fixedToFloat(y), fixedToFloat(z));
    }

    public void glRotatef(float angle, float x, float y, float z) {
        mgl.glRotatef(angle, x, y, z);
        // setRotateM takes the angle in degrees and an axis, like glRotatef; building the rotation
        // in temp and then multiplying keeps it on the right of the current matrix.
        Matrix.setRotateM(temp, 0, angle, x, y, z);
        multiply(temp);
    }

    public void glRotatex(int angle, int x, int y, int z) {
        mgl.glRotatex(angle, x, y, z);
        // The fixed-point angle is in degrees as well: 5898240 is 90 times 65536, a quarter turn.
        Matrix.setRotateM(temp, 0, fixedToFloat(angle), fixedToFloat(x), fixedToFloat(y), fixedToFloat(z));
        multiply(temp);
    }

    public void glScalef(float x, float y, float z) {
        mgl.glScalef(x, y, z);
        // Scales in place on the right: starting from identity, a scale by (2, 3, 1) sets elements
        // 0 and 5 to 2 and 3.
        Matrix.scaleM(matrices[mode], 0, x, y, z);
    }

    public void glScalex(int x, int y, int z) {
        mgl.glScalex(x, y, z);
        Matrix.scaleM(matrices[mode], 0, fixedToFloat(x), fixedToFloat(y), fixedToFloat(z));
    }

    public void glOrthof(float left, float right, float bottom, float top, float near, float far) {
        mgl.glOrthof(left, right, bottom, top, near, far);
        // orthoM builds the projection, and multiplying rather than loading matches glOrthof, so
        // without a preceding glLoadIdentity successive calls stack up. orthoM(0, 2, 0, 2, -1, 1)
        // maps x 0 to -1 and x 2 to 1. orthoM throws IllegalArgumentException for a pair of equal
        // bounds, after the real GL has already received the call.
        Matrix.orthoM(temp, 0, left, right, bottom, top, near, far);
        multiply(temp);
    }

    public void glOrthox(int left, int right, int bottom, int top, int near, int far) {
        mgl.glOrthox(left, right, bottom, top, near, far);
        // All six bounds are converted from fixed point before the matrix is built.
        Matrix.orthoM(temp, 0, fixedToFloat(left), fixedToFloat(right), fixedToFloat(bottom),
                fixedToFloat(top), fixedToFloat(near), fixedToFloat(far));
        multiply(temp);
    }

    public void glFrustumf(float left, float right, float bottom, float top, float near, float far) {
        mgl.glFrustumf(left, right, bottom, top, near, far);
        // frustumM throws IllegalArgumentException when near or far is not positive or a pair of
        // bounds is equal; the real GL has already received the call by then.
        Matrix.frustumM(temp, 0, left, right, bottom, top, near, far);
        multiply(temp);
    }

    public void glFrustumx(int left, int right, int bottom, int top, int near, int far) {
        mgl.glFrustumx(left, right, bottom, top, near, far);
        Matrix.frustumM(temp, 0, fixedToFloat(left), fixedToFloat(right), fixedToFloat(bottom),
                fixedToFloat(top), fixedToFloat(near), fixedToFloat(far));
        multiply(temp);
    }

    // Calls below change no matrix and are only passed on.

    public void glActiveTexture(int a0) {
        // Everything from here on is forwarded and never touches the copies, so the copies reflect
        // only the matrix calls above.
        mgl.glActiveTexture(a0);
    }

    public void glAlphaFunc(int a0, float a1) {
        mgl.glAlphaFunc(a0, a1);
    }

    public void glAlphaFuncx(int a0, int a1) {
        mgl.glAlphaFuncx(a0, a1);
    }

    /**
     * Texture bindings go straight to the real GL and are not recorded.
     */
    public void glBindTexture(int a0, int a1) {
        mgl.glBindTexture(a0, a1);
    }

    public void glBlendFunc(int a0, int a1) {
        mgl.glBlendFunc(a0, a1);
    }

    public void glClear(int a0) {
        mgl.glClear(a0);
    }

    public void glClearColor(float a0, float a1, float a2, float a3) {
        mgl.glClearColor(a0, a1, a2, a3);
    }

    public void glClearColorx(int a0, int a1, int a2, int a3) {
        mgl.glClearColorx(a0, a1, a2, a3);
    }

    public void glClearDepthf(float a0) {
        mgl.glClearDepthf(a0);
    }

    public void glClearDepthx(int a0) {
        mgl.glClearDepthx(a0);
    }

    public void glClearStencil(int a0) {
        mgl.glClearStencil(a0);
    }

    public void glClientActiveTexture(int a0) {
        mgl.glClientActiveTexture(a0);
    }

    public void glColor4f(float a0, float a1, float a2, float a3) {
        mgl.glColor4f(a0, a1, a2, a3);
    }

    public void glColor4x(int a0, int a1, int a2, int a3) {
        mgl.glColor4x(a0, a1, a2, a3);
    }

    public void glColorMask(boolean a0, boolean a1, boolean a2, boolean a3) {
        mgl.glColorMask(a0, a1, a2, a3);
    }

    public void glColorPointer(int a0, int a1, int a2, Buffer a3) {
        mgl.glColorPointer(a0, a1, a2, a3);
    }

    public void glCompressedTexImage2D(int a0, int a1, int a2, int a3, int a4, int a5, int a6, Buffer a7) {
        mgl.glCompressedTexImage2D(a0, a1, a2, a3, a4, a5, a6, a7);
    }

    public void glCompressedTexSubImage2D(int a0, int a1, int a2, int a3, int a4, int a5, int a6, int a7, Buffer a8) {
        mgl.glCompressedTexSubImage2D(a0, a1, a2, a3, a4, a5, a6, a7, a8);
    }

    public void glCopyTexImage2D(int a0, int a1, int a2, int a3, int a4, int a5, int a6, int a7) {
        mgl.glCopyTexImage2D(a0, a1, a2, a3, a4, a5, a6, a7);
    }

    public void glCopyTexSubImage2D(int a0, int a1, int a2, int a3, int a4, int a5, int a6, int a7) {
        mgl.glCopyTexSubImage2D(a0, a1, a2, a3, a4, a5, a6, a7);
    }

    public void glCullFace(int a0) {
        mgl.glCullFace(a0);
    }

    public void glDeleteTextures(int a0, int[] a1, int a2) {
        mgl.glDeleteTextures(a0, a1, a2);
    }

    public void glDeleteTextures(int a0, IntBuffer a1) {
        mgl.glDeleteTextures(a0, a1);
    }

    public void glDepthFunc(int a0) {
        mgl.glDepthFunc(a0);
    }

    public void glDepthMask(boolean a0) {
        mgl.glDepthMask(a0);
    }

    public void glDepthRangef(float a0, float a1) {
        mgl.glDepthRangef(a0, a1);
    }

    public void glDepthRangex(int a0, int a1) {
        mgl.glDepthRangex(a0, a1);
    }

    public void glDisable(int a0) {
        mgl.glDisable(a0);
    }

    public void glDisableClientState(int a0) {
        mgl.glDisableClientState(a0);
    }

    public void glDrawArrays(int a0, int a1, int a2) {
        mgl.glDrawArrays(a0, a1, a2);
    }

    /**
     * Drawing uses the matrices held by the real GL; the copies only mirror them and never feed
     * back into rendering.
     */
    public void glDrawElements(int a0, int a1, int a2, Buffer a3) {
        mgl.glDrawElements(a0, a1, a2, a3);
    }

    public void glEnable(int a0) {
        mgl.glEnable(a0);
    }

    public void glEnableClientState(int a0) {
        mgl.glEnableClientState(a0);
    }

    public void glFinish() {
        mgl.glFinish();
    }

    public void glFlush() {
        mgl.glFlush();
    }

    public void glFogf(int a0, float a1) {
        mgl.glFogf(a0, a1);
    }

    public void glFogfv(int a0, float[] a1, int a2) {
        mgl.glFogfv(a0, a1, a2);
    }

    public void glFogfv(int a0, FloatBuffer a1) {
        mgl.glFogfv(a0, a1);
    }

    public void glFogx(int a0, int a1) {
        mgl.glFogx(a0, a1);
    }

    public void glFogxv(int a0, int[] a1, int a2) {
        mgl.glFogxv(a0, a1, a2);
    }

    public void glFogxv(int a0, IntBuffer a1) {
        mgl.glFogxv(a0, a1);
    }

    public void glFrontFace(int a0) {
        mgl.glFrontFace(a0);
    }

    public void glGenTextures(int a0, int[] a1, int a2) {
        mgl.glGenTextures(a0, a1, a2);
    }

    public void glGenTextures(int a0, IntBuffer a1) {
        mgl.glGenTextures(a0, a1);
    }

    /**
     * Returns the wrapped GL's error state; the copies were updated whether or not a matrix call
     * raised an error.
     */
    public int glGetError() {
        return mgl.glGetError();
    }

    /**
     * Queries go to the real GL; nothing here answers them from the copies.
     */
    public void glGetIntegerv(int a0, int[] a1, int a2) {
        mgl.glGetIntegerv(a0, a1, a2);
    }

    public void glGetIntegerv(int a0, IntBuffer a1) {
        mgl.glGetIntegerv(a0, a1);
    }

    public String glGetString(int a0) {
        return mgl.glGetString(a0);
    }

    public void glHint(int a0, int a1) {
        mgl.glHint(a0, a1);
    }

    public void glLightModelf(int a0, float a1) {
        mgl.glLightModelf(a0, a1);
    }

    public void glLightModelfv(int a0, float[] a1, int a2) {
        mgl.glLightModelfv(a0, a1, a2);
    }

    public void glLightModelfv(int a0, FloatBuffer a1) {
        mgl.glLightModelfv(a0, a1);
    }

    public void glLightModelx(int a0, int a1) {
        mgl.glLightModelx(a0, a1);
    }

    public void glLightModelxv(int a0, int[] a1, int a2) {
        mgl.glLightModelxv(a0, a1, a2);
    }

    public void glLightModelxv(int a0, IntBuffer a1) {
        mgl.glLightModelxv(a0, a1);
    }

    public void glLightf(int a0, int a1, float a2) {
        mgl.glLightf(a0, a1, a2);
    }

    public void glLightfv(int a0, int a1, float[] a2, int a3) {
        mgl.glLightfv(a0, a1, a2, a3);
    }

    public void glLightfv(int a0, int a1, FloatBuffer a2) {
        mgl.glLightfv(a0, a1, a2);
    }

    public void glLightx(int a0, int a1, int a2) {
        mgl.glLightx(a0, a1, a2);
    }

    public void glLightxv(int a0, int a1, int[] a2, int a3) {
        mgl.glLightxv(a0, a1, a2, a3);
    }

    public void glLightxv(int a0, int a1, IntBuffer a2) {
        mgl.glLightxv(a0, a1, a2);
    }

    public void glLineWidth(float a0) {
        mgl.glLineWidth(a0);
    }

    public void glLineWidthx(int a0) {
        mgl.glLineWidthx(a0);
    }

    public void glLogicOp(int a0) {
        mgl.glLogicOp(a0);
    }

    public void glMaterialf(int a0, int a1, float a2) {
        mgl.glMaterialf(a0, a1, a2);
    }

    public void glMaterialfv(int a0, int a1, float[] a2, int a3) {
        mgl.glMaterialfv(a0, a1, a2, a3);
    }

    public void glMaterialfv(int a0, int a1, FloatBuffer a2) {
        mgl.glMaterialfv(a0, a1, a2);
    }

    public void glMaterialx(int a0, int a1, int a2) {
        mgl.glMaterialx(a0, a1, a2);
    }

    public void glMaterialxv(int a0, int a1, int[] a2, int a3) {
        mgl.glMaterialxv(a0, a1, a2, a3);
    }

    public void glMaterialxv(int a0, int a1, IntBuffer a2) {
        mgl.glMaterialxv(a0, a1, a2);
    }

    public void glMultiTexCoord4f(int a0, float a1, float a2, float a3, float a4) {
        mgl.glMultiTexCoord4f(a0, a1, a2, a3, a4);
    }

    public void glMultiTexCoord4x(int a0, int a1, int a2, int a3, int a4) {
        mgl.glMultiTexCoord4x(a0, a1, a2, a3, a4);
    }

    public void glNormal3f(float a0, float a1, float a2) {
        mgl.glNormal3f(a0, a1, a2);
    }

    public void glNormal3x(int a0, int a1, int a2) {
        mgl.glNormal3x(a0, a1, a2);
    }

    public void glNormalPointer(int a0, int a1, Buffer a2) {
        mgl.glNormalPointer(a0, a1, a2);
    }

    public void glPixelStorei(int a0, int a1) {
        mgl.glPixelStorei(a0, a1);
    }

    public void glPointSize(float a0) {
        mgl.glPointSize(a0);
    }

    public void glPointSizex(int a0) {
        mgl.glPointSizex(a0);
    }

    public void glPolygonOffset(float a0, float a1) {
        mgl.glPolygonOffset(a0, a1);
    }

    public void glPolygonOffsetx(int a0, int a1) {
        mgl.glPolygonOffsetx(a0, a1);
    }

    public void glReadPixels(int a0, int a1, int a2, int a3, int a4, int a5, Buffer a6) {
        mgl.glReadPixels(a0, a1, a2, a3, a4, a5, a6);
    }

    public void glSampleCoverage(float a0, boolean a1) {
        mgl.glSampleCoverage(a0, a1);
    }

    public void glSampleCoveragex(int a0, boolean a1) {
        mgl.glSampleCoveragex(a0, a1);
    }

    public void glScissor(int a0, int a1, int a2, int a3) {
        mgl.glScissor(a0, a1, a2, a3);
    }

    public void glShadeModel(int a0) {
        mgl.glShadeModel(a0);
    }

    public void glStencilFunc(int a0, int a1, int a2) {
        mgl.glStencilFunc(a0, a1, a2);
    }

    public void glStencilMask(int a0) {
        mgl.glStencilMask(a0);
    }

    public void glStencilOp(int a0, int a1, int a2) {
        mgl.glStencilOp(a0, a1, a2);
    }

    public void glTexCoordPointer(int a0, int a1, int a2, Buffer a3) {
        mgl.glTexCoordPointer(a0, a1, a2, a3);
    }

    public void glTexEnvf(int a0, int a1, float a2) {
        mgl.glTexEnvf(a0, a1, a2);
    }

    public void glTexEnvfv(int a0, int a1, float[] a2, int a3) {
        mgl.glTexEnvfv(a0, a1, a2, a3);
    }

    public void glTexEnvfv(int a0, int a1, FloatBuffer a2) {
        mgl.glTexEnvfv(a0, a1, a2);
    }

    public void glTexEnvx(int a0, int a1, int a2) {
        mgl.glTexEnvx(a0, a1, a2);
    }

    public void glTexEnvxv(int a0, int a1, int[] a2, int a3) {
        mgl.glTexEnvxv(a0, a1, a2, a3);
    }

    public void glTexEnvxv(int a0, int a1, IntBuffer a2) {
        mgl.glTexEnvxv(a0, a1, a2);
    }

    public void glTexImage2D(int a0, int a1, int a2, int a3, int a4, int a5, int a6, int a7, Buffer a8) {
        mgl.glTexImage2D(a0, a1, a2, a3, a4, a5, a6, a7, a8);
    }

    public void glTexParameterf(int a0, int a1, float a2) {
        mgl.glTexParameterf(a0, a1, a2);
    }

    public void glTexParameterx(int a0, int a1, int a2) {
        mgl.glTexParameterx(a0, a1, a2);
    }

    public void glTexSubImage2D(int a0, int a1, int a2, int a3, int a4, int a5, int a6, int a7, Buffer a8) {
        mgl.glTexSubImage2D(a0, a1, a2, a3, a4, a5, a6, a7, a8);
    }

    public void glVertexPointer(int a0, int a1, int a2, Buffer a3) {
        mgl.glVertexPointer(a0, a1, a2, a3);
    }

    /**
     * The viewport is forwarded but not recorded, and getMatrix exposes only the matrices.
     */
    public void glViewport(int a0, int a1, int a2, int a3) {
        mgl.glViewport(a0, a1, a2, a3);
    }
}
