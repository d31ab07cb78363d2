/*
 * Robolectric shadows for PdfRenderer and its Page, backed by PDFBox. The renderer shadow loads
 * the document when constructed and keeps it. openPage builds a real Page through its
 * (PdfRenderer, int) constructor, which the page shadow intercepts to take the document from the
 * renderer's shadow. A page reports its media box in rounded points and renders itself scaled to
 * the bitmap's width, blended onto the pixels already there. Closing the renderer closes the
 * document.
 */
package com.dranovio.attendee;

import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.pdf.PdfRenderer;
import android.os.ParcelFileDescriptor;

import org.apache.pdfbox.Loader;
import org.apache.pdfbox.io.RandomAccessReadBuffer;
import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.common.PDRectangle;
import org.apache.pdfbox.rendering.ImageType;
import org.apache.pdfbox.rendering.PDFRenderer;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.awt.image.BufferedImage;
import java.io.FileInputStream;
import java.io.IOException;

/**
 * Stand-in for the device's PDF engine: Robolectric has no native PDF library behind
 * android.graphics.pdf.PdfRenderer, so this shadow hands the document to PDFBox. A page is rendered to fill
 * the whole bitmap (the app passes no clip and no matrix), over what the bitmap holds.
 */
@Implements(PdfRenderer.class)
public class ShadowPdfRenderer {

    /**
     * Robolectric injects the shadowed renderer here. It is passed to the Page constructor so the
     * page shadow can find this shadow.
     */
    @RealObject
    private PdfRenderer realRenderer;
    private PDDocument document;

    @Implementation
    protected void __constructor__(ParcelFileDescriptor input) throws IOException {
        // RandomAccessReadBuffer copies the stream into memory, so later pages read from the
        // buffer rather than the descriptor.
        document = Loader.loadPDF(new RandomAccessReadBuffer(new FileInputStream(input.getFileDescriptor())));
    }

    @Implementation
    protected int getPageCount() {
        return document.getNumberOfPages();
    }

    @Implementation
    protected PdfRenderer.Page openPage(int index) {
        // Calling the real constructor through reflection lets Robolectric route it to
        // ShadowPage's constructor.
        return ReflectionHelpers.callConstructor(PdfRenderer.Page.class,
                ClassParameter.from(PdfRenderer.class, realRenderer), ClassParameter.from(int.class, index));
    }

    @Implementation
    protected void close() throws IOException {
        document.close();
    }

    @Implements(PdfRenderer.Page.class)
    public static class ShadowPage {

        private PDDocument document;
        private int index;
        private PDRectangle size;

        @Implementation
        protected void __constructor__(PdfRenderer renderer, int index) {
            document = ((ShadowPdfRenderer) Shadow.extract(renderer)).document;
            this.index = index;
            // The media box is read once, in PDF points.
            size = document.getPage(index).getMediaBox();
        }

        @Implementation
        protected int getWidth() {
            return Math.round(size.getWidth());
        }

        @Implementation
        protected int getHeight() {
            return Math.round(size.getHeight());
        }

        @Implementation
        protected void render(Bitmap destination, Rect destClip, Matrix transform, int renderMode) throws IOException {
            // The scale is bitmap width over page width: a 612-point page into a 1224 px bitmap
            // renders at 2x, with height scaled alike. The clip, matrix and render mode are not
            // used.
            BufferedImage image = new PDFRenderer(document).renderImage(index,
                    destination.getWidth() / size.getWidth(), ImageType.ARGB);
            // Rounding can leave the image a pixel off the bitmap, and min keeps the copy inside
            // both. Only the top-left region is written.
            int width = Math.min(image.getWidth(), destination.getWidth());
            int height = Math.min(image.getHeight(), destination.getHeight());
            int[] pixels = image.getRGB(0, 0, width, height, null, 0, width);
            int[] below = new int[width * height];
            destination.getPixels(below, 0, width, 0, 0, width, height);
            for (int i = 0; i < pixels.length; i++) {
                // the page is drawn over what the bitmap holds, as on a device
                int alpha = pixels[i] >>> 24;
                int blended = 0;
                for (int shift = 0; shift < 32; shift += 8) {
                    int over = shift == 24 ? 255 : (pixels[i] >>> shift) & 0xff;
                    blended |= ((over * alpha + ((below[i] >>> shift) & 0xff) * (255 - alpha)) / 255) << shift;
                }
                pixels[i] = blended;
            }
            destination.setPixels(pixels, 0, width, 0, 0, width, height);
        }

        @Implementation
        protected void close() {
        }
    }
}
