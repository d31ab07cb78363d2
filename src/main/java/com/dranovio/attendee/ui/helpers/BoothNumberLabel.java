/*
 * Builds and draws one four-cornered booth label quad with OpenGL ES 1.1 vertex buffers. The quad
 * is either a flat per-vertex colour fill with a grey outline, or a texture drawn from a bitmap
 * with the booth number written on it. Callers set translation, scale and angle, then call
 * initBooth, which bakes those values into a vertex buffer and makes either a colour buffer or a
 * UV buffer. Render later draws from those buffer ids. generateBitmap makes a new texture and sets
 * textureId, which switches both initBooth and Render to the textured path, so initBooth has to
 * run again after it.
 */
package com.dranovio.attendee.ui.helpers;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.RectF;
import android.opengl.GLES11;
import android.opengl.GLU;
import android.opengl.GLUtils;
import android.text.TextPaint;
import android.util.Log;

import com.dranovio.attendee.AttendeeApp;
import com.dranovio.attendee.ui.FontUtil;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.nio.ShortBuffer;

import javax.microedition.khronos.opengles.GL10;

public class BoothNumberLabel
{


     public ShortBuffer drawListBuffer;
     public FloatBuffer vertexBuffer;
     public FloatBuffer colorBuffer;
     public FloatBuffer uvBuffer;

     public float[] vertices;
     public short[] indices;
     public float[] colors;
     public float[] uvs;

     /**
      * GL buffer names, where zero means not yet made. textureBufferId holds the colour buffer in
      * colour mode and the UV buffer in textured mode, because setColor and setImage both store
      * their result here.
      */
     int positionBufferId;
     int textureBufferId;
     /**
      * Zero selects colour mode in initBooth, getTransformedVertices and Render. Any other value
      * is used as the GL texture name to bind.
      */
     int textureId;
     int generatedTextureId;

     RectF base;
     PointF translation;
     float scale;
     float angle;

     TextPaint textPaint = new TextPaint();

     /**
      * RectF takes (left, top, right, bottom), so base.top stores the bottom argument and
      * base.bottom stores the top argument. getTransformedVertices reads them back crosswise,
      * which keeps each corner paired with the argument it came from.
      */
     public BoothNumberLabel(float left, float bottom, float right, float top, int texId, float[] color)
     {
          base = new RectF(left, bottom, right, top);

          this.translation = new PointF(0, 0);
          this.scale = 1.0f;
          this.angle = 0.0f;
          this.textureId = texId;
          this.colors = color;
     }

     /**
      * The offsets add up over calls and only reach the GPU the next time initBooth rebuilds the
      * vertex buffer.
      */
     public void translate(float deltax, float deltay)
     {
          this.translation.x += deltax;
          this.translation.y += deltay;
     }

     /**
      * The change is added, not multiplied: a scale of 1.0 with scale(0.5) gives 1.5, and a
      * negative change can push it to zero or below.
      */
     public void scale(float deltas)
     {
          this.scale += deltas;
     }

     /**
      * The angle is in radians, because getTransformedVertices passes it straight to Math.sin and
      * Math.cos.
      */
     public void rotate(float deltaa)
     {
          this.angle += deltaa;
     }

     /**
      * c holds 0–255 components and is divided by 255 in float, so {255, 128, 0} becomes about
      * (1.0, 0.502, 0.0) with alpha fixed at 1. The same RGBA is repeated for all four vertices,
      * so the fill is flat.
      */
     public void setColor(float[] c){
          float[] colors = {
                  c[0] / 255, c[1] / 255, c[2] / 255, 1.0f, //top left
                  c[0] / 255, c[1] / 255, c[2] / 255, 1.0f, //bottom left
                  c[0] / 255, c[1] / 255, c[2] / 255, 1.0f, //bottom right
                  c[0] / 255, c[1] / 255, c[2] / 255, 1.0f,  //top right
          };

          // Direct buffers in native byte order, 4 bytes per float, are what glBufferData needs to
          // read the data as GL floats.
          ByteBuffer cbb = ByteBuffer.allocateDirect(colors.length * 4);
          cbb.order(ByteOrder.nativeOrder());

          colorBuffer = cbb.asFloatBuffer();
          colorBuffer.put(colors);
          colorBuffer.position(0);

          int[] glVertexBuffer = new int[1];
          GLES11.glGenBuffers(1, glVertexBuffer, 0);
          GLES11.glBindBuffer(GLES11.GL_ARRAY_BUFFER, glVertexBuffer[0]);
          GLES11.glBufferData(GLES11.GL_ARRAY_BUFFER, colors.length * 4, this.colorBuffer, GLES11.GL_STATIC_DRAW);

          this.textureBufferId = glVertexBuffer[0];
          GLES11.glBindBuffer(GLES11.GL_ARRAY_BUFFER, 0);
     }

     /**
      * Each corner is scaled about the origin, rotated about the origin, and then shifted by
      * translation. For example, with scale 2, angle 0 and translation (1, 1), base left 1 and
      * bottom argument 3 give the first vertex (3, 7). The result is four xyz triples in the order
      * top-left, bottom-left, bottom-right, top-right.
      */
     public float[] getTransformedVertices()
     {
          float left = base.left * scale;
          float right = base.right * scale;
          float top = base.bottom * scale;
          float bottom = base.top * scale;
          PointF topleft = new PointF(left, bottom);
          PointF bottomleft = new PointF(left, top);
          PointF bottomright = new PointF(right, top);
          PointF topright = new PointF(right, bottom);

          float s = (float) Math.sin(angle);
          float c = (float) Math.cos(angle);
          float z;
          // Colour quads sit at depth 0.5 and textured quads at depth 2, so the two kinds of label
          // are at different depths.
          switch (this.textureId){
               case 0:
                    z = 0.5f;
                    break;
               default:
                    z = 2;
          }
          // This is the standard 2D rotation x' = x·cos − y·sin, y' = x·sin + y·cos. At angle 0
          // every corner stays the same.
          topleft.x = left * c - bottom * s;
          topleft.y = left * s + bottom * c;
          bottomleft.x = left * c - top * s;
          bottomleft.y = left * s + top * c;
          bottomright.x = right * c - top * s;
          bottomright.y = right * s + top * c;
          topright.x = right * c - bottom * s;
          topright.y = right * s + bottom * c;

          topleft.x = topleft.x + translation.x;
          topleft.y = topleft.y + translation.y;
          bottomleft.x = bottomleft.x + translation.x;
          bottomleft.y = bottomleft.y + translation.y;
          bottomright.x = bottomright.x + translation.x;
          bottomright.y = bottomright.y + translation.y;
          topright.x = topright.x + translation.x;
          topright.y = topright.y + translation.y;


          float[] finalVertices = new float[]
          {
               topleft.x, topleft.y, z,
               bottomleft.x, bottomleft.y, (z),
               bottomright.x, bottomright.y, (z),
               topright.x, topright.y, (z)
          };

          return finalVertices;
     }
     /**
      * Maps texture corners onto the vertex order from getTransformedVertices, so UV (0,0) goes to
      * the first vertex and (1,1) to the third.
      */
     public void setImage(){
          uvs = new float[]{
                  0.0f, 0.0f,
                  0.0f, 1.0f,
                  1.0f, 1.0f,
                  1.0f, 0.0f
          };

          ByteBuffer bb = ByteBuffer.allocateDirect(uvs.length * 4);
          bb.order(ByteOrder.nativeOrder());

          uvBuffer = bb.asFloatBuffer();
          uvBuffer.put(uvs);
          uvBuffer.position(0);

          int[] glVertexBuffer = new int[1];
          GLES11.glGenBuffers(1, glVertexBuffer, 0);
          GLES11.glBindBuffer(GLES11.GL_ARRAY_BUFFER, glVertexBuffer[0]);
          GLES11.glBufferData(GLES11.GL_ARRAY_BUFFER, uvs.length * 4, uvBuffer, GLES11.GL_STATIC_DRAW);

          this.textureBufferId = glVertexBuffer[0];
          GLES11.glBindBuffer(GLES11.GL_ARRAY_BUFFER, 0);
     }
     public void initBooth()
     {
          vertices = this.getTransformedVertices();

          // Two triangles share the diagonal from vertex 0 to vertex 2: (0,1,2) and (0,2,3).
          indices = new short[]{0, 1, 2, 0, 2, 3};

          ByteBuffer bb = ByteBuffer.allocateDirect(vertices.length * 4);
          bb.order(ByteOrder.nativeOrder());

          vertexBuffer = bb.asFloatBuffer();
          vertexBuffer.put(vertices);
          vertexBuffer.position(0);

          ByteBuffer dlb = ByteBuffer.allocateDirect(indices.length * 2);
          dlb.order(ByteOrder.nativeOrder());

          drawListBuffer = dlb.asShortBuffer();
          drawListBuffer.put(indices);
          drawListBuffer.position(0);

          // Rebuilding frees the previous GL buffers first, so calling initBooth again after
          // translate, scale or rotate does not pile up buffers. A zero id means nothing to free.
          if (this.positionBufferId != 0) {
               GLES11.glDeleteBuffers(1, new int[]{this.positionBufferId}, 0);
          }
          if (this.textureBufferId != 0) {
               GLES11.glDeleteBuffers(1, new int[]{this.textureBufferId}, 0);
          }

          int[] glVertexBuffer = new int[1];
          GLES11.glGenBuffers(1, glVertexBuffer, 0);
          GLES11.glBindBuffer(GLES11.GL_ARRAY_BUFFER, glVertexBuffer[0]);
          GLES11.glBufferData(GLES11.GL_ARRAY_BUFFER, vertices.length * 4, this.vertexBuffer, GLES11.GL_STATIC_DRAW);

          this.positionBufferId = glVertexBuffer[0];

          GLES11.glBindBuffer(GLES11.GL_ARRAY_BUFFER, 0);

          // The second buffer has to match how Render will read textureBufferId: 2 floats per
          // vertex for textures, or 4 for colours.
          if(this.textureId!=0){
               this.setImage();
          } else {
               this.setColor(this.colors);
          }

     }

     public void Render(GL10 gl)
     {
          // indices is only set by initBooth, so Render draws nothing until initBooth has run.
          if(indices != null)
          {
               if(this.textureId == 0){
                    GLES11.glPushMatrix();

                    GLES11.glBindBuffer(GLES11.GL_ARRAY_BUFFER, positionBufferId);

                    GLES11.glEnableClientState(GLES11.GL_VERTEX_ARRAY);
                    // The offset 0 refers to the buffer bound at this call. GL keeps that binding
                    // with the pointer, so unbinding right after does not break the draw.
                    GLES11.glVertexPointer(3, GLES11.GL_FLOAT, 0, 0);

                    GLES11.glBindBuffer(GLES11.GL_ARRAY_BUFFER, 0);

                    GLES11.glFrontFace(GLES11.GL_CW);

                         // A light grey outline is drawn first, around the four vertices as a
                         // closed loop.
                         GLES11.glColor4f(0.80f, 0.80f, 0.80f, 0.80f);

                         GLES11.glLineWidth(3.0f);

                    GLES11.glDrawArrays(GLES11.GL_LINE_LOOP, 0, 4);

                    GLES11.glBindBuffer(GLES11.GL_ARRAY_BUFFER, textureBufferId);

                    gl.glEnableClientState(GLES11.GL_COLOR_ARRAY);


                    GLES11.glColorPointer(4, GLES11.GL_FLOAT, 0, 0);

                    GLES11.glBindBuffer(GLES11.GL_ARRAY_BUFFER, 0);

                    // No element array buffer is bound, so the indices are read from the
                    // client-side drawListBuffer.
                    GLES11.glDrawElements(GLES11.GL_TRIANGLES, indices.length, GLES11.GL_UNSIGNED_SHORT, drawListBuffer);

                    GLES11.glDisableClientState(GLES11.GL_VERTEX_ARRAY);
                    GLES11.glDisableClientState(GLES11.GL_COLOR_ARRAY);

                    GLES11.glPopMatrix();
               } else {
                    GLES11.glPushMatrix();

                    GLES11.glBindBuffer(GLES11.GL_ARRAY_BUFFER, positionBufferId);

                    GLES11.glEnableClientState(GLES11.GL_VERTEX_ARRAY);
                    GLES11.glVertexPointer(3, GLES11.GL_FLOAT, 0, 0);

                    GLES11.glBindBuffer(GLES11.GL_ARRAY_BUFFER, 0);

                    GLES11.glBindBuffer(GLES11.GL_ARRAY_BUFFER, textureBufferId);

                    GLES11.glEnableClientState(GLES11.GL_TEXTURE_COORD_ARRAY);

                    GLES11.glTexCoordPointer(2, GLES11.GL_FLOAT, 0, 0);

                    GLES11.glBindBuffer(GLES11.GL_ARRAY_BUFFER, 0);

                    GLES11.glEnable(GLES11.GL_TEXTURE_2D);
                    GLES11.glEnable(GLES11.GL_BLEND);
                    GLES11.glBlendFunc(GLES11.GL_SRC_ALPHA, GLES11.GL_ONE_MINUS_SRC_ALPHA);

                    GLES11.glFrontFace(GLES11.GL_CW);

                    // White vertex colour keeps the texture's alpha unchanged under modulation.
                    // Together with the SRC_ALPHA blend, this shows only the drawn glyph pixels.
                    GLES11.glColor4f(1.0f, 1.0f, 1.0f, 1.0f);

                    GLES11.glBindTexture(GLES11.GL_TEXTURE_2D, textureId);

                    // This reports any GL error raised since the last check, not only errors from
                    // binding the texture.
                    int error = gl.glGetError();
                    if(error != GL10.GL_NO_ERROR) {
                         Log.e("OPENGL", "GL Texture Load Error: " + GLU.gluErrorString(error));
                    }

                    GLES11.glDrawElements(GLES11.GL_TRIANGLES, indices.length, GLES11.GL_UNSIGNED_SHORT, drawListBuffer);

                    GLES11.glDisable(GLES11.GL_BLEND);

                    GLES11.glDisableClientState(GLES11.GL_VERTEX_ARRAY);
                    GLES11.glDisableClientState(GLES11.GL_TEXTURE_COORD_ARRAY);

                    GLES11.glDisable(GLES11.GL_TEXTURE_2D);

                    GLES11.glPopMatrix();
               }
          }
     }

     public float getWidth()
     {
          return base.width();
     }

     public float getHeight()
     {
          return base.height();
     }

     /**
      * Only boothNumber is drawn. The bitmap is square, with a side of at least 150 pixels.
      */
     public void generateBitmap(GL10 gl, boolean hasLogo, boolean lbooth, String title, String boothNumber)
     {
          if (this.generatedTextureId != 0) {
               gl.glDeleteTextures(1, new int[]{this.generatedTextureId}, 0);
          }
          int[] texturenames = new int[1];
          gl.glGenTextures(texturenames.length, texturenames, 0);

          // The side is 150 scaled by the quad's aspect ratio. For example, width 300 and height
          // 100 give 450, while width 50 and height 100 give 75, which is raised to 150. abs
          // covers a negative height, since getHeight is top minus bottom as stored.
          int tempWidth = Math.abs((int) (((150 * this.getWidth()) / this.getHeight())));

          if (tempWidth < 150)
          {
               tempWidth = 150;
          }

          // ALPHA_8 stores only coverage, one byte per pixel. The colour comes from glColor4f in
          // Render.
          Bitmap bm = Bitmap.createBitmap(tempWidth, tempWidth, Bitmap.Config.ALPHA_8);
          bm.eraseColor(Color.TRANSPARENT);

          textPaint.setTextSize(18);

          textPaint.setAntiAlias(true);
          textPaint.setTextAlign(Paint.Align.LEFT);

          textPaint.setARGB(0xff, 0xff, 0xff, 0xff);
          textPaint.setTypeface(FontUtil.getTypeface(AttendeeApp.getContext(), "fontawesome-webfont.ttf"));

          Canvas canvas = new Canvas(bm);
          canvas.drawARGB(0, 0, 0, 0);
          if (lbooth)
          {
               // The text baseline is 4 px above the bitmap's bottom edge, starting 4 px from the
               // left.
               canvas.drawText(boothNumber, 4, (bm.getHeight() - 4), this.textPaint);
          }
          else
          {
               canvas.drawText(boothNumber, 4, (bm.getHeight() - 4), this.textPaint);
          }

          gl.glBindTexture(GLES11.GL_TEXTURE_2D, texturenames[0]);
          // Setting textureId also moves this label onto the textured path in initBooth and
          // Render.
          this.textureId = texturenames[0];
          this.generatedTextureId = texturenames[0];
          gl.glTexParameterf(GLES11.GL_TEXTURE_2D, GLES11.GL_TEXTURE_MIN_FILTER, GLES11.GL_LINEAR);
          gl.glTexParameterf(GLES11.GL_TEXTURE_2D, GLES11.GL_TEXTURE_MAG_FILTER, GLES11.GL_LINEAR);

          gl.glTexParameterf(GLES11.GL_TEXTURE_2D, GLES11.GL_TEXTURE_WRAP_S, GLES11.GL_CLAMP_TO_EDGE);
          gl.glTexParameterf(GLES11.GL_TEXTURE_2D, GLES11.GL_TEXTURE_WRAP_T, GLES11.GL_CLAMP_TO_EDGE);

          // Alignment 1 is needed because ALPHA_8 rows are one byte per pixel and the width need
          // not be a multiple of 4.
          gl.glPixelStorei(GLES11.GL_UNPACK_ALIGNMENT, 0x01);

          GLUtils.texImage2D(GLES11.GL_TEXTURE_2D, 0, bm, 0);

          // texImage2D has already uploaded the pixels to GL, so the bitmap's memory can be freed
          // here.
          bm.recycle();
     }
}
