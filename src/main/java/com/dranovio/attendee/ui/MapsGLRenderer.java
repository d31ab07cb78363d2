/*
 * Renders an exhibition floor map with OpenGL ES 1.x fixed-function calls: the map image, coloured
 * booth rectangles, exhibitor logos, per-booth text labels picked by zoom level, a routing path
 * with source and destination pins, and an optional location dot. The constructors read booth data
 * for the named map from the BlockDataSource singleton and pick colours; the second one also
 * centres on, and filters to, the booths of one organisation. onSurfaceCreated builds the GL
 * objects, onSurfaceChanged sets the viewport and notifies the delegate, and onDrawFrame draws
 * everything and then rebuilds the projection from center and zoom for the following frame.
 * Callers pan and zoom through the center and zoom setters, and highlightFilteredBooths applies
 * the filteredExhibitors set to the booth rectangles.
 */
package com.dranovio.attendee.ui;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.PointF;
import android.graphics.RectF;
import android.opengl.GLSurfaceView;
import android.opengl.GLU;
import android.opengl.Matrix;
import android.text.TextUtils;
import android.util.Log;

import com.dranovio.attendee.AttendeeApp;
import com.dranovio.attendee.R;
import com.dranovio.attendee.models.Exhibitor;
import com.dranovio.attendee.models.ManagedObjectContext;
import com.dranovio.attendee.models.UserCoordinate;
import com.dranovio.attendee.ui.helpers.BitmapRequestManager;
import com.dranovio.attendee.ui.helpers.BlockDataSource;
import com.dranovio.attendee.ui.helpers.BoothNumberLabel;
import com.dranovio.attendee.ui.helpers.BoothRectangle;
import com.dranovio.attendee.ui.helpers.ConnectingPath;
import com.dranovio.attendee.ui.helpers.ImageTexture;
import com.dranovio.attendee.ui.helpers.MatrixGrabber;
import com.dranovio.attendee.ui.helpers.MatrixTrackingGL;
import com.dranovio.attendee.ui.helpers.Pin;
import com.dranovio.attendee.ui.helpers.RoutingManager;
import com.dranovio.attendee.ui.helpers.TextLabel;
import com.dranovio.attendee.ui.helpers.TextureManager;
import com.dranovio.attendee.util.IOUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedList;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;
import javax.microedition.khronos.opengles.GL11;

public class MapsGLRenderer implements GLSurfaceView.Renderer {
    /**
     * Fixed drawing position for the map texture; passed to mapTexture.draw on every frame and not
     * changed by this class.
     */
    static final PointF origin = new PointF(0, 0);
    /**
     * Created fresh in onSurfaceCreated and set to null by clearObjects; onDrawFrame skips both
     * lists while they are null.
     */
    public ArrayList<BoothRectangle> boothRectangles;
    public ArrayList<BoothNumberLabel> logos;
    public int viewWidth;
    public int viewHeight;
    private MatrixGrabber matrixGrabber;
    private Context context;
    private String mapName;
    private ConnectingPath connectingPath;
    private ImageTexture mapTexture;
    private Pin markerPin, sourcePin, destinationPin;
    private BoothRectangle currentLocation;
    /**
     * Map offset that is added to world coordinates before scaling, so the default (-500, -800)
     * puts map point (500, 800) in the middle of the view.
     */
    private PointF center = new PointF(-500, -800);
    /**
     * Scale factor for the projection; it also chooses which label set each booth shows in
     * onDrawFrame.
     */
    private float zoom = 1.5f;
    /**
     * Booth geometry and labels for this map, shared with BlockDataSource; null when the data
     * source has no entry under mapName, in which case onSurfaceCreated builds nothing.
     */
    private ArrayList<BlockDataSource.ExhibitData> boothData;
    /**
     * Limits for setCenterX and setCenterY: x in [-1024, 0) and y in [-2048, 0), following
     * RectF.contains.
     */
    private RectF outerBounds;
    private float minZoom, maxZoom;
    private int boothColor, featuredResourceColor, matchedResourceColor;
    private HashSet<String> filteredExhibitors;
    private float mModelview[];
    private float mProjection[];
    /**
     * Channel values from 0 to 255 as produced by colorToRGB, not 0 to 1.
     */
    public float normalColor[], featuredColor[], matchedColor[];
    private float[] mvp;
    private MapsRendererDelegate delegate;
    private boolean drawn;
    public boolean bitmapsLoaded;
    private String boothToCenterOn;
    /**
     * Temporary variables of modelviews
     **/
    float[] modelMatrix = new float[16];
    float[] projectionMatrix = new float[16];
    int[] viewportMatrix = new int[16];

    /**
     * Used for debug logs.
     */
    private static final String TAG = "MapsGLRenderer";

    /**
     * Scratch plane coefficients overwritten six times by each objectVisible call.
     */
    private volatile float[] plane = new float[4];

    /**
     * Booth colour comes from a colour string in resources; the booth selection flags are cleared
     * so no booth starts out selected.
     */
    public MapsGLRenderer(Context con, String name) {
        this.mapTexture = new ImageTexture();
        this.outerBounds = new RectF(-1024, -2048, 0, 0);
        this.maxZoom = 49;
        this.minZoom = 0.7f;
        this.boothData = null;
        this.boothColor = 0;
        this.featuredResourceColor = 0;
        this.matchedResourceColor = 0;
        this.filteredExhibitors = new HashSet<String>();
        this.mModelview = new float[16];
        this.mProjection = new float[16];
        normalColor = new float[3];
        featuredColor = new float[3];
        matchedColor = new float[3];
        this.delegate = null;
        this.drawn = false;
        this.bitmapsLoaded = false;
        this.context = con;
        this.mapName = name;
        this.matrixGrabber = new MatrixGrabber();
        // init data

        this.boothColor = Color.parseColor(context.getResources().getString(R.string.mapBoothColor));
        this.featuredResourceColor = context.getResources().getColor(R.color.featuredExhibitorBackgroundColor);
        this.matchedResourceColor = context.getResources().getColor(R.color.matchedBoothColor);
        // Looked up by map name; may be null, which resetBooths and onSurfaceCreated both handle.
        this.boothData = BlockDataSource.getInstance().getData().get(mapName);
        normalColor = colorToRGB(boothColor);
        featuredColor = colorToRGB(featuredResourceColor);
        matchedColor = colorToRGB(matchedResourceColor);
        resetBooths();
    }


    /**
     * Like the two-argument constructor, but uses the toolbar colour made brighter and then
     * centres the view on every booth whose orgId equals boothToCenterOn. This loop reads
     * boothData.size(), so this constructor needs booth data to exist for the map name.
     */
    public MapsGLRenderer(Context con, String name, String boothToCenterOn) {
        this.mapTexture = new ImageTexture();
        this.outerBounds = new RectF(-1024, -2048, 0, 0);
        this.maxZoom = 49;
        this.minZoom = 0.7f;
        this.boothData = null;
        this.boothColor = 0;
        this.featuredResourceColor = 0;
        this.matchedResourceColor = 0;
        this.filteredExhibitors = new HashSet<String>();
        this.mModelview = new float[16];
        this.mProjection = new float[16];
        normalColor = new float[3];
        featuredColor = new float[3];
        matchedColor = new float[3];
        this.delegate = null;
        this.drawn = false;
        this.bitmapsLoaded = false;
        this.context = con;
        this.mapName = name;
        this.boothToCenterOn = boothToCenterOn;
        this.matrixGrabber = new MatrixGrabber();
        // init data

        this.boothColor = context.getResources().getColor(R.color.toolbarBackgroundColor);
        this.featuredResourceColor = context.getResources().getColor(R.color.featuredExhibitorBackgroundColor);
        this.matchedResourceColor = context.getResources().getColor(R.color.matchedBoothColor);
        this.boothData = BlockDataSource.getInstance().getData().get(mapName);

        // Each RGB channel is multiplied by 3 and capped at 255, so a channel of 60 becomes 180
        // and a channel of 100 becomes 255.
        int tempColor = lightenColor(this.boothColor, 3);
        normalColor = colorToRGB(tempColor);
        featuredColor = colorToRGB(featuredResourceColor);
        matchedColor = colorToRGB(matchedResourceColor);
        // Clears earlier selections before the centring calls below mark the matched booths as
        // selected.
        resetBooths();
        ArrayList<BlockDataSource.ExhibitData> booths = new ArrayList<>();
        for (int i = 0; i < boothData.size(); i++) {
            BlockDataSource.ExhibitData data = boothData.get(i);
            if (data.getOrgId().equals(this.boothToCenterOn))
                booths.add(data);
        }
        // Exactly one booth matching the orgId is centred on directly. Two or more go through
        // centerOnMultipleBooths, and the filter set is replaced with the matched orgIds.
        if (booths.size() == 1) {
            centerOnIndividualBooth(booths.get(0));
            HashSet<String> filteredExhibitors = new HashSet<>();
            filteredExhibitors.add(this.boothToCenterOn);
            this.setFilteredExhibitors(filteredExhibitors);
        } else if (!booths.isEmpty()) {
            centerOnMultipleBooths(booths);
            HashSet<String> filteredExhibitors = new HashSet<>();
            for (int i = 0; i < booths.size(); i++) {
                BlockDataSource.ExhibitData data = booths.get(i);
                filteredExhibitors.add(data.getOrgId());
            }
            this.setFilteredExhibitors(filteredExhibitors);
        }
    }

    /**
     * Returns the live set, so changes made by the caller show up in the next
     * highlightFilteredBooths call.
     */
    public HashSet<String> getFilteredExhibitors() {
        return filteredExhibitors;
    }

    public void setFilteredExhibitors(HashSet<String> filteredExhibitors) {
        this.filteredExhibitors = filteredExhibitors;
    }

    public boolean isDrawn() {
        return drawn;
    }

    public void setDrawn(boolean status) {
        this.drawn = status;
    }

    public PointF getCenter() {
        return center;
    }

    /**
     * The move is ignored when the new x, paired with the current y, falls outside outerBounds;
     * for example -1100 leaves center.x unchanged.
     */
    public void setCenterX(float x) {
        if (outerBounds.contains(x, center.y))
            center.x = x;
    }

    public void setCenterY(float y) {
        if (outerBounds.contains(center.x, y))
            center.y = y;
    }

    public float getZoom() {
        return zoom;
    }

    public void setZoom(float zoomValue) {
        zoom = zoomValue;
    }

    public void setMapsRendererDelegate(MapsRendererDelegate mapsDelegate) {
        this.delegate = mapsDelegate;
    }


    /**
     * Marks every given booth as selected and centres on the midpoint of the booth centres. The
     * expression works out to -(smallestX + largestX) / 2, so centres at x 100 and 300 give
     * center.x = -200. Zoom goes to two below maxZoom, which is 47 with the defaults. These
     * assignments bypass outerBounds, and an empty list would make Collections.min throw, which
     * the constructor avoids by calling this only for two or more booths.
     */
    private void centerOnMultipleBooths(ArrayList<BlockDataSource.ExhibitData> booths) {
        ArrayList<Float> centerXs = new ArrayList<>();
        ArrayList<Float> centerYs = new ArrayList<>();
        if (booths != null) {
            for (int i = 0; i < booths.size(); i++) {
                BlockDataSource.ExhibitData booth = booths.get(i);
                booth.setSelected(true);
                centerXs.add(booth.getRect().centerX());
                centerYs.add(booth.getRect().centerY());
            }

            float smallestX = Collections.min(centerXs);//left
            float largestX = Collections.max(centerXs);//right
            float smallestY = Collections.min(centerYs);//bottom
            float largestY = Collections.max(centerYs);//top

            center.x = -smallestX + (-largestX - (-smallestX)) / 2;
            center.y = -smallestY + (-largestY - (-smallestY)) / 2;

            zoom = maxZoom - 2;

        }
    }

    /**
     * Negates the booth centre so that it lands in the middle of the view. Booths narrower than 20
     * units get zoom 8 and wider ones get zoom 7; a width of exactly 20 leaves zoom unchanged. A
     * null booth changes nothing.
     */
    public void centerOnIndividualBooth(BlockDataSource.ExhibitData booth) {
        if (booth != null) {
            booth.setSelected(true);
            center.x = -booth.getRect().centerX();
            center.y = -booth.getRect().centerY();
            if (booth.getRect().width() < 20) zoom = 8;
            else if (booth.getRect().width() > 20) zoom = 7;
        }
    }

    public void cleanup(GL10 gl) {
        mapTexture.unloadTexture(gl);
    }

    /**
     * Runs on the GL thread whenever a surface is created, so every list and GL object is rebuilt
     * here from boothData. Textures must be uploaded before initiateBooths because it only makes
     * logos for booths whose texture holder is already present.
     */
    public void onSurfaceCreated(GL10 gl, EGLConfig config) {
        logos = new ArrayList<>();
        boothRectangles = new ArrayList<>();
        if (boothData != null) {
            TextureManager.getInstance().uploadToGPU(context, gl);

            initiateBooths();

            mapTexture.loadGLTexture(gl, context, mapName + ".jpg", boothData);

            LinkedList<PointF> routingPoints = RoutingManager.getInstance().getRoutingPoints();

            // The location dot is built only when the current show enables locate-me and a stored
            // position exists. The stored y is flipped as 1500 - y into map coordinates.
            if (AttendeeApp.getCurrentShow().isLocateMeEnabled()) {
                UserCoordinate recentCoordinate = IOUtil.getInstance().getMostRecentPosition();
                if (recentCoordinate != null) {
                    float coordX = (float) recentCoordinate.getX();
                    float coordY = (float) recentCoordinate.getY();
                    Log.e("MapsGlRendererMarker", "Marker:" + coordX + "," + coordY);
                    markerPin = new Pin(new PointF(coordX, 1500 - coordY), 7);
                    markerPin.init(gl, BitmapFactory.decodeResource(context.getResources(), R.drawable.bluedot));
                }
            }

            // The path is built only when the routing manager has at least one point; otherwise
            // connectingPath stays null and onDrawFrame skips it.
            if (routingPoints != null && routingPoints.size() > 0) {
                connectingPath = new ConnectingPath(routingPoints);
                connectingPath.initBooth();
                Log.e("MapsV3-", "Initalized the Connecting Path");
            } else
                Log.e("MapsV3-", "No Connecting path found");


            // For each booth, place route pins, work out the logo and icon state, and build and
            // upload the three text labels.
            for (int i = 0; i < boothData.size(); i++) {
                BlockDataSource.ExhibitData data = boothData.get(i);
                boolean hasLogo = false, lbooth = false;

                //Check if position is source or destination booth
                if ((RoutingManager.getInstance().getSourceBoothNumber() != null) &&
                        RoutingManager.getInstance().getSourceBoothNumber().equals(data.getSubtitle())) {
                    // The source pin sits on the booth edge facing the last path segment, and at
                    // least three points are needed. Example: if the last two points are (50, 10)
                    // and (30, 10), the y values match and 50 > 30, so the pin goes on the right
                    // edge at centerX + width/2. Otherwise it goes on the top or bottom edge
                    // depending on which way y changes.
                    if (routingPoints != null && routingPoints.size() > 2) {
                        int routingPointsSize = routingPoints.size();
                        if (routingPoints.get(routingPointsSize - 2).y == routingPoints.get(routingPointsSize - 1).y) {
                            if (routingPoints.get(routingPointsSize - 2).x > routingPoints.get(routingPointsSize - 1).x) {
                                sourcePin = new Pin(new PointF(data.getRect().centerX() + data.getRect().width() / 2, data.getRect().centerY()), 2);
                            } else {
                                sourcePin = new Pin(new PointF(data.getRect().centerX() - data.getRect().width() / 2, data.getRect().centerY()), 2);
                            }
                        } else {
                            if (routingPoints.get(routingPointsSize - 2).y < routingPoints.get(routingPointsSize - 1).y) {
                                sourcePin = new Pin(new PointF(data.getRect().centerX(), data.getRect().centerY() - data.getRect().height() / 2), 2);
                            } else
                                sourcePin = new Pin(new PointF(data.getRect().centerX(), data.getRect().centerY() + data.getRect().height() / 2), 2);
                        }
                    }

                }

                if ((RoutingManager.getInstance().getDestinationBoothNumber() != null) &&
                        RoutingManager.getInstance().getDestinationBoothNumber().equals(data.getSubtitle())) {
                    // Same placement as the source pin, but based on the first path segment, from
                    // point 0 to point 1.
                    if (routingPoints != null && routingPoints.size() > 2) {
                        if (routingPoints.get(1).y == routingPoints.get(0).y) {
                            if (routingPoints.get(1).x > routingPoints.get(0).x) {
                                destinationPin = new Pin(new PointF(data.getRect().centerX() + data.getRect().width() / 2, data.getRect().centerY()), 2);
                            } else {
                                destinationPin = new Pin(new PointF(data.getRect().centerX() - data.getRect().width() / 2, data.getRect().centerY()), 2);
                            }
                        } else {
                            if (routingPoints.get(1).y < routingPoints.get(0).y) {
                                destinationPin = new Pin(new PointF(data.getRect().centerX(), data.getRect().centerY() - data.getRect().height() / 2), 2);
                            } else
                                destinationPin = new Pin(new PointF(data.getRect().centerX(), data.getRect().centerY() + data.getRect().height() / 2), 2);
                        }
                    }
                }


                Exhibitor cuExhibitor = ManagedObjectContext.getInstance().findExhibitorByUID(data.getOrgId());
                if (checkValidExhibitor(cuExhibitor))
                    hasLogo = true;
                // A booth with more than four corners is not a plain rectangle; this flag is
                // passed to the label classes.
                if (data.getCorners().length > 4)
                    lbooth = true;
                // Icon glyph strings are collected from the exhibitor's match type, visited,
                // prematched and featured states, separated by spaces; when no exhibitor is found
                // the builder stays empty and no booth-number badge is made.
                StringBuilder icons = new StringBuilder();
                if (cuExhibitor != null) {
                    if (!TextUtils.isEmpty(cuExhibitor.getMatchType()))
                        icons.append(context.getResources().getString(R.string.fa_myexhibitors_on));
                    if (cuExhibitor.getVisited() != null)
                        icons.append(" " + context.getResources().getString(R.string.fa_visited_on));
                    if (cuExhibitor.isPrematched())
                        icons.append(" " + context.getResources().getString(R.string.fa_matched_on));
                    if (cuExhibitor.isFeatured())
                        icons.append(" " + context.getResources().getString(R.string.fa_featured_on));
                }
                BoothNumberLabel boothNum = null;
                if (!TextUtils.isEmpty(icons)) {
                    // The badge is a square whose side equals the shorter side of the booth,
                    // anchored at the left edge: for a 12 by 4 booth it covers left to left + 4
                    // and bottom down to bottom - 4.
                    if (data.getRect().width() > data.getRect().height())
                        boothNum = new BoothNumberLabel(data.getRect().left, data.getRect().bottom,
                                data.getRect().left + data.getRect().height(), data.getRect().bottom - data.getRect().height(), 1, null);
                    else
                        boothNum = new BoothNumberLabel(data.getRect().left, data.getRect().top + data.getRect().width(),
                                data.getRect().left + data.getRect().width(), data.getRect().top, 1, null);
                }
                // Three label levels per booth: number and title, title alone, and number alone.
                // onDrawFrame picks one by zoom.
                TextLabel high = new TextLabel(new String[]{"Booth:" + data.getSubtitle(), data.getTitle()}, data.getRect(), hasLogo, lbooth);
                TextLabel medium = new TextLabel(new String[]{data.getTitle()}, data.getRect(), hasLogo, lbooth);
                TextLabel low = new TextLabel(new String[]{data.getSubtitle()}, data.getRect(), hasLogo, lbooth);


                data.labelMap.put("high", high);
                data.labelMap.put("medium", medium);
                data.labelMap.put("low", low);
                // The "none" key maps to null so that low zoom draws no label at all.
                data.labelMap.put("none", null);
                data.boothnumber = boothNum;
                if (boothNum != null) {
                    boothNum.initBooth();
                    boothNum.generateBitmap(gl, hasLogo, lbooth, data.getTitle(), icons.toString());
                }
                high.loadGLTexture(gl);
                medium.loadGLTexture(gl);
                low.loadGLTexture(gl);
            }
            // Called after every label has been uploaded.
            TextLabel.cleanupBitmaps();
            gl.glEnable(GL10.GL_TEXTURE_2D);
            gl.glShadeModel(GL10.GL_SMOOTH);
            // Set the background color to white ( rgba ).
            gl.glClearColor(1.0f, 1.0f, 1.0f, 1.0f);

            // Enable Z-buffer test.
            gl.glClearDepthf(1.0f);
            gl.glEnable(GL10.GL_DEPTH_TEST);
            gl.glDepthFunc(GL10.GL_LEQUAL);
            // Nice perspective.
            gl.glHint(GL10.GL_PERSPECTIVE_CORRECTION_HINT, GL10.GL_NICEST);
            // Rectangles are built only after the GL state above is set; each one then starts in
            // the normal highlight state.
            generateBooths();
            // Attempt to initialize our booth.

            if (boothRectangles.size() > 0) {
                for (int i = 0; i < boothRectangles.size(); i++) {
                    BoothRectangle rect = boothRectangles.get(i);
                    rect.setHighlightedStatus(BoothRectangle.NORMAL_HIGHLIGHT);
                    rect.initBooth();
                }

            }

            if (logos.size() > 0) {
                for (int i = 0; i < logos.size(); i++)
                    logos.get(i).initBooth();
            }
            // Pins are given their bitmaps only if the booth loop above created them, which needs
            // matching booth numbers and a path of more than two points.
            if (sourcePin != null)
                sourcePin.init(gl, BitmapFactory.decodeResource(context.getResources(), R.drawable.greendot));
            if (destinationPin != null)
                destinationPin.init(gl, BitmapFactory.decodeResource(context.getResources(), R.drawable.reddot));

        }

    }

    /**
     * Draw order: map, booth rectangles, logos, route path and pins, then the labels of visible
     * booths and the location dot. The projection is rebuilt at the end, so pan and zoom changes
     * appear one frame later. The first frame uses the projection set up in onSurfaceChanged.
     */
    public void onDrawFrame(GL10 gl) {

        gl.glClear(GL10.GL_COLOR_BUFFER_BIT
                | GL10.GL_DEPTH_BUFFER_BIT);

        gl.glMatrixMode(GL10.GL_MODELVIEW);
        gl.glLoadIdentity();
        // Moves all geometry to depth -1000, which lies inside the 0.001 to 50000 range of the
        // orthographic projection set at the end of the frame.
        gl.glTranslatef(0.0f, 0.0f, -1000.0f);
        //set the color to white
        gl.glColor4f(1f, 1f, 1f, 1f);
        // Face culling stays on only while geometry is drawn and is turned off again before the
        // matrices are rebuilt.
        gl.glEnable(GL10.GL_CULL_FACE);
        gl.glCullFace(GL10.GL_FRONT);
        mapTexture.draw(gl, origin);

        if (boothRectangles != null) {
            for (int i = 0; i < boothRectangles.size(); i++) {
                BoothRectangle rect = boothRectangles.get(i);
                rect.Render(gl);
            }
        }

        if (logos != null) {
            for (int i = 0; i < logos.size(); i++) {
                BoothNumberLabel logo = logos.get(i);
                logo.Render(gl);
            }
        }


        if (connectingPath != null)
            connectingPath.Render(gl);
        if (sourcePin != null)
            sourcePin.Render(gl);
        if (destinationPin != null)
            destinationPin.Render(gl);
        // Captured after the path and pins are drawn, so the visibility test below uses the
        // current modelview and the projection from the end of the previous frame.
        mvp = getModelProjectionMatrix(gl);


        if (boothData != null) {
            for (int i = 0; i < boothData.size(); i++) {
                BlockDataSource.ExhibitData data = boothData.get(i);
                RectF rect = data.getRect();
                // Each booth is tested as a sphere around its centre with a radius of half its
                // width, and only booths that pass draw a label.
                if (objectVisible(mvp, rect.centerX(), rect.centerY(), zoom, rect.width() / 2)) {
                    gl.glColor4f(1f, 1f, 1f, 1f);

                    TextLabel labelToDraw = data.labelMap.get("medium");
                    BoothNumberLabel boothNum = data.boothnumber;
                    // zoom above 6 shows the number-and-title label plus the icon badge; above 4
                    // up to 6 the title label; above 1 up to 4 the number label; below 1 no label.
                    // A zoom of exactly 1 keeps the default title label. For example zoom 5 draws
                    // only the title.
                    if (zoom > 6) {

                        if (boothNum != null)
                            boothNum.Render(gl);
                        labelToDraw = data.labelMap.get("high");
                    } else if (zoom > 4)
                        labelToDraw = data.labelMap.get("medium");
                    else if (zoom > 1)
                        labelToDraw = data.labelMap.get("low");
                    else if (zoom < 1)
                        labelToDraw = data.labelMap.get("none");
                    if (labelToDraw != null)
                        labelToDraw.drawAtNaturalLocation(gl);
                }
            }

            if (markerPin != null) {
                // The position is read again on every frame so the dot follows new fixes; without
                // one, the pin draws at the point it was created with.
                UserCoordinate recentCoordinate = IOUtil.getInstance().getMostRecentPosition();
                if (recentCoordinate != null) {
                    float coordX = (float) recentCoordinate.getX();
                    float coordY = (float) recentCoordinate.getY();
                    markerPin.Render(gl, new PointF(coordX, 1500 - coordY));
                } else
                    markerPin.Render(gl);
            }
            gl.glDisable(GL10.GL_CULL_FACE);

            // Leaves the matrix mode on projection; the next frame switches back to modelview
            // first thing.
            gl.glLoadIdentity();
            gl.glMatrixMode(GL10.GL_PROJECTION);
            gl.glLoadIdentity();
            // Half the view width and height are int divisions, so a 1081-pixel width gives -540
            // to 540. A world point p then appears at (p + center) * zoom from the middle of the
            // view.
            gl.glOrthof(-viewWidth / 2, viewWidth / 2, -viewHeight / 2, viewHeight / 2, .001f, 50000);
            gl.glScalef(zoom, zoom, zoom);
            gl.glTranslatef(center.x, center.y, 0.f);
        }

    }


    /**
     * Clears the selected flag of every booth; does nothing when there is no booth data.
     */
    public void resetBooths() {
        if (boothData != null)
            for (int i = 0; i < boothData.size(); i++) {
                BlockDataSource.ExhibitData data = boothData.get(i);
                data.setSelected(false);
            }
    }

    public float getMinZoom() {
        return minZoom;
    }

    public float getMaxZoom() {
        return maxZoom;
    }

    public void setMinZoom(float zoom) {
        this.minZoom = zoom;
    }

    public void setMaxZoom(float zoom) {
        this.maxZoom = zoom;
    }


    /**
     * The given GL object must be a MatrixTrackingGL or the cast throws. It also refreshes
     * matrixGrabber, which getViewRay reads, and copies the current matrices and viewport into the
     * temporary fields. The matrix mode is switched back to modelview so drawing after this call
     * still affects the modelview stack.
     */
    private float[] getModelProjectionMatrix(GL10 gl) {
        matrixGrabber.getCurrentState(gl);

        mModelview = matrixGrabber.mModelView;
        mProjection = matrixGrabber.mProjection;
        MatrixTrackingGL matrixGL = (MatrixTrackingGL) gl;
        matrixGL.glMatrixMode(GL10.GL_PROJECTION);
        matrixGL.getMatrix(projectionMatrix, 0);
        matrixGL.glMatrixMode(GL10.GL_MODELVIEW);
        matrixGL.getMatrix(modelMatrix, 0);
        gl.glGetIntegerv(GL11.GL_VIEWPORT, viewportMatrix, 0);


        float[] mvpMatrix = new float[16];
        // Android matrices are column-major, so projection times modelview maps object space
        // straight to clip space.
        Matrix.multiplyMM(mvpMatrix, 0, mProjection, 0, mModelview, 0);
        return mvpMatrix;
    }

    /**
     * Frustum test using clip planes read from the combined matrix. Elements 3, 7, 11 and 15 form
     * the fourth row; adding or subtracting the first, second or third row gives the left/right,
     * bottom/top and near/far planes. Each plane is normalised so that the dot product is a true
     * signed distance, and the object is rejected as soon as its centre is more than size behind
     * any plane.
     */
    private boolean objectVisible(float[] MVPMatrix, float x, float y, float z, float size) {
        float distance;
        int A = 0, B = 1, C = 2, D = 3;
        //Left clipping plane
        plane[A] = (MVPMatrix[3] + MVPMatrix[0]);
        plane[B] = (MVPMatrix[7] + MVPMatrix[4]);
        plane[C] = (MVPMatrix[11] + MVPMatrix[8]);
        plane[D] = (MVPMatrix[15] + MVPMatrix[12]);

        // A zero magnitude would fill the plane with NaN and the comparison below would then fail,
        // so the object would not be rejected by that plane.
        float magnitude = (float) Math.sqrt(plane[A] * plane[A] + plane[B] * plane[B] + plane[C] * plane[C]);
        plane[A] /= magnitude;
        plane[B] /= magnitude;
        plane[C] /= magnitude;
        plane[D] /= magnitude;

        distance = plane[A] * x + plane[B] * y + plane[C] * z + plane[D];

        if (distance <= -size) return false;
        //Right clipping plane

        plane[A] = (MVPMatrix[3] - MVPMatrix[0]);
        plane[B] = (MVPMatrix[7] - MVPMatrix[4]);
        plane[C] = (MVPMatrix[11] - MVPMatrix[8]);
        plane[D] = (MVPMatrix[15] - MVPMatrix[12]);

        magnitude = (float) Math.sqrt(plane[A] * plane[A] + plane[B] * plane[B] + plane[C] * plane[C]);
        plane[A] /= magnitude;
        plane[B] /= magnitude;
        plane[C] /= magnitude;
        plane[D] /= magnitude;

        distance = plane[A] * x + plane[B] * y + plane[C] * z + plane[D];

        if (distance <= -size) return false;

        //Bottom clipping plane

        plane[A] = (MVPMatrix[3] + MVPMatrix[1]);
        plane[B] = (MVPMatrix[7] + MVPMatrix[5]);
        plane[C] = (MVPMatrix[11] + MVPMatrix[9]);
        plane[D] = (MVPMatrix[15] + MVPMatrix[13]);

        magnitude = (float) Math.sqrt(plane[A] * plane[A] + plane[B] * plane[B] + plane[C] * plane[C]);
        plane[A] /= magnitude;
        plane[B] /= magnitude;
        plane[C] /= magnitude;
        plane[D] /= magnitude;

        distance = plane[A] * x + plane[B] * y + plane[C] * z + plane[D];

        if (distance <= -size) return false;

        //Top clipping plane

        plane[A] = (MVPMatrix[3] - MVPMatrix[1]);
        plane[B] = (MVPMatrix[7] - MVPMatrix[5]);
        plane[C] = (MVPMatrix[11] - MVPMatrix[9]);
        plane[D] = (MVPMatrix[15] - MVPMatrix[13]);

        magnitude = (float) Math.sqrt(plane[A] * plane[A] + plane[B] * plane[B] + plane[C] * plane[C]);
        plane[A] /= magnitude;
        plane[B] /= magnitude;
        plane[C] /= magnitude;
        plane[D] /= magnitude;

        distance = plane[A] * x + plane[B] * y + plane[C] * z + plane[D];

        if (distance <= -size) return false;
        //Near clipping plane

        plane[A] = (MVPMatrix[3] + MVPMatrix[2]);
        plane[B] = (MVPMatrix[7] + MVPMatrix[6]);
        plane[C] = (MVPMatrix[11] + MVPMatrix[10]);
        plane[D] = (MVPMatrix[15] + MVPMatrix[14]);

        magnitude = (float) Math.sqrt(plane[A] * plane[A] + plane[B] * plane[B] + plane[C] * plane[C]);
        plane[A] /= magnitude;
        plane[B] /= magnitude;
        plane[C] /= magnitude;
        plane[D] /= magnitude;

        distance = plane[A] * x + plane[B] * y + plane[C] * z + plane[D];

        if (distance <= -size) return false;
        //Far clipping plane

        plane[A] = (MVPMatrix[3] - MVPMatrix[2]);
        plane[B] = (MVPMatrix[7] - MVPMatrix[6]);
        plane[C] = (MVPMatrix[11] - MVPMatrix[10]);
        plane[D] = (MVPMatrix[15] - MVPMatrix[14]);

        magnitude = (float) Math.sqrt(plane[A] * plane[A] + plane[B] * plane[B] + plane[C] * plane[C]);
        plane[A] /= magnitude;
        plane[B] /= magnitude;
        plane[C] /= magnitude;
        plane[D] /= magnitude;

        distance = plane[A] * x + plane[B] * y + plane[C] * z + plane[D];

        if (distance <= -size) return false;

        return true;
    }

    /**
     * Called when the surface size changes.
     */
    public void onSurfaceChanged(GL10 gl, int width, int height) {
        viewWidth = width;
        viewHeight = height;
        gl.glViewport(0, 0, width, height);
        // Clear the modelview.
        gl.glLoadIdentity();
        // Set projection matrix as the current matrix.
        gl.glMatrixMode(GL10.GL_PROJECTION);
        // Define the ortho projection.
        // if the coordinates of your objects exceed the values above then they will not be drawn.
        gl.glOrthof(0, viewWidth, 0, viewHeight, 1, -1);
        // Set modelview as the current matrix.
        gl.glMatrixMode(GL10.GL_MODELVIEW);
        // Clear the modelview.
        gl.glLoadIdentity();

        if (delegate != null)
            this.delegate.finishedLoading();
    }

    /**
     * Adds a logo quad only for exhibitors that have an image URL and whose texture holder is
     * already present in TextureManager. The quad starts 0.3 units in from the left and bottom
     * edges, and its size comes from getTextureMetrics.
     */
    private void initiateBooths() {


        //create logo labels for booths whose textures are already loaded
        for (int i = 0; i < boothData.size(); i++) {
            BlockDataSource.ExhibitData data = boothData.get(i);
            Exhibitor cuExhibitor = ManagedObjectContext.getInstance().findExhibitorByUID(data.getOrgId());
            if (checkValidExhibitor(cuExhibitor)) {
                TextureManager.TextureHolder textureHolder = TextureManager.getInstance().getBoothTextureHolder().get(cuExhibitor.uid);
                if (textureHolder != null) {
                    RectF boothRect = new RectF();
                    float[] logoMetrics = getTextureMetrics(data.getRect(), textureHolder);
                    boothRect.left = data.getRect().left;
                    boothRect.top = data.getRect().bottom;
                    logos.add(new BoothNumberLabel(boothRect.left + 0.3f,
                            boothRect.top - 0.3f, boothRect.left + logoMetrics[0], boothRect.top - logoMetrics[1], textureHolder.textureId, null));
                }
            }


        }

        if (logos.size() > 0) {
            for (int i = 0; i < logos.size(); i++) {
                BoothNumberLabel logo = logos.get(i);
                logo.initBooth();
            }
        }
    }


    /**
     * True only for a non-null exhibitor whose imageURL is neither null nor empty.
     */
    public boolean checkValidExhibitor(Exhibitor exhibitData) {
        if (exhibitData != null) {
            String imageURL = exhibitData.imageURL;
            if (!TextUtils.isEmpty(imageURL))
                return true;
        }
        return false;


    }

    /**
     * Turns a screen tap into map coordinates using the matrices captured by the last
     * getModelProjectionMatrix call, so results are valid only after at least one frame has been
     * drawn. The tap y is flipped because screen y grows downward while GL window y grows upward.
     * The current zoom is passed as the window depth.
     */
    public float[] getViewRay(float[] tap) {

        int[] view = new int[]{0, 0, viewWidth, viewHeight};

        float item[] = new float[4];

        GLU.gluUnProject(tap[0], viewHeight - tap[1], zoom,
                matrixGrabber.mModelView, 0, matrixGrabber.mProjection, 0, view, 0, item, 0);
        // The result is homogeneous, so it is divided by its fourth component unless that is zero;
        // the returned vector always has 0 as its last element.
        if (item[3] != 0) {
            item[0] /= item[3];
            item[1] /= item[3];
            item[2] /= item[3];
        }
        return new float[]{item[0], item[1], item[2], 0};
    }

    /**
     * Creates one BoothRectangle per booth. Until bitmapsLoaded is set, it also queues a logo
     * download for each exhibitor with an image and puts a null placeholder into the texture map.
     */
    public void generateBooths() {
        //queue logo requests and create the booth rectangles


        for (int i = 0; i < boothData.size(); i++) {
            BlockDataSource.ExhibitData data = boothData.get(i);
            float[] rgba;
            try {
                Exhibitor cuExhibitor = ManagedObjectContext.getInstance().findExhibitorByUID(data.getOrgId());
                //Configure exhibitor icons
                if (checkValidExhibitor(cuExhibitor)) {
                    if (!bitmapsLoaded) {
                        BitmapRequestManager.getInstance().addBitmapRequest(cuExhibitor.uid, cuExhibitor.imageURL, false);
                        TextureManager.getInstance().getBoothTextureHolder().put(cuExhibitor.uid, null);
                        TextureManager.getInstance().addToQueue(cuExhibitor.uid);
                    }
                }
                // A booth's own colour is used unless it is empty or the literal text "null". A
                // code that hex2Rgb cannot parse throws, and the catch below logs it and skips
                // that booth's rectangle.
                if (!TextUtils.isEmpty(data.getColorCode()) && data.getColorCode() != null && !data.getColorCode().equalsIgnoreCase("null")) {
                    rgba = hex2Rgb(data.getColorCode());
                } else
                    rgba = normalColor;

                BoothRectangle booth = new BoothRectangle(data, rgba);
                boothRectangles.add(booth);

            } catch (Exception e) {
                Log.d(TAG, "Exception : " + e.toString());
            }
        }


    }

    /**
     * percent is used as a plain multiplier and alpha is kept. Example: 0xFF204060 with factor 3
     * gives channels 96, 192 and 255 (288 capped).
     */
    public static int lightenColor(int color, float percent) {
        float r = Color.red(color) * percent;
        float g = Color.green(color) * percent;
        float b = Color.blue(color) * percent;

        int ir = (int) r;
        int ig = (int) g;
        int ib = (int) b;

        ir = ir > 255 ? 255 : ir;
        ig = ig > 255 ? 255 : ig;
        ib = ib > 255 ? 255 : ib;

        int a = Color.alpha(color);

        return Color.argb(a, ir, ig, ib);
    }

    /**
     * Fits the logo inside a panel that is the booth width minus 0.5 by half the booth height,
     * keeping the image's aspect ratio. Because useFit is false, a panel relatively wider than the
     * image gets the full panel height and a narrower panel gets the full panel width. Example: a
     * 10.5 by 8 booth gives a 10 by 4 panel (ratio 2.5), so a 200 by 100 image becomes 8 by 4.
     */
    private float[] getTextureMetrics(RectF parentRect, TextureManager.TextureHolder texture) {
        float outputWidth, outputHeight;
        float pannelWidth = parentRect.width() - 0.5f;
        float pannelHeight = parentRect.height() / 2;
        boolean useFit = false;
        float imageWidth = texture.getWidth(),
                imageHeight = texture.getHeight();
        float pannelRatio = pannelWidth / pannelHeight, imageRatio = imageWidth / imageHeight;
        if (pannelRatio > imageRatio) {//Pannel is wider than image
            if (useFit) {
                outputWidth = pannelWidth;
                outputHeight = pannelWidth * (imageHeight / imageWidth);
            } else {
                outputWidth = pannelHeight * (imageWidth / imageHeight);
                outputHeight = pannelHeight;
            }
        } else if (pannelRatio < imageRatio) {//Pannel is taller than image
            if (useFit) {
                outputWidth = pannelHeight * (imageWidth / imageHeight);
                outputHeight = pannelHeight;
            } else {
                outputWidth = pannelWidth;
                outputHeight = pannelWidth * (imageHeight / imageWidth);
            }
        } else {
            outputWidth = pannelWidth;
            outputHeight = pannelHeight;
        }
        return new float[]{outputWidth, outputHeight};
    }

    /**
     * Alpha is dropped and each channel stays in 0 to 255: 0xFF3366CC gives 51, 102 and 204.
     */
    public static float[] colorToRGB(int color) {
        int red = (color & 0x00FF0000) >> 16;
        int green = (color & 0x0000FF00) >> 8;
        int blue = (color & 0x000000FF);

        return new float[]{red, green, blue};
    }

    /**
     * Reads the first six characters as three two-digit hex pairs, so "3366CC" gives 51, 102 and
     * 204. A shorter string or non-hex digits throw, and null returns an empty array.
     */
    public static float[] hex2Rgb(String colorStr) {
        float[] rgb;
        if (colorStr != null) {
            rgb = new float[]{
                    Integer.valueOf(colorStr.substring(0, 2), 16),
                    Integer.valueOf(colorStr.substring(2, 4), 16),
                    Integer.valueOf(colorStr.substring(4, 6), 16)
            };
        } else rgb = new float[0];
        return rgb;
    }

    //set each booth's highlight status depending on whether it matches the filter
    public void highlightFilteredBooths(boolean disableOthers) {
        if (boothRectangles != null) {
            for (int i = 0; i < boothRectangles.size(); i++) {
                BoothRectangle rect = boothRectangles.get(i);
                if (filteredExhibitors.isEmpty()) {
                    rect.setHighlightedStatus(BoothRectangle.NORMAL_HIGHLIGHT);
                } else {
                    if (filteredExhibitors.contains(rect.getOrgId()) || (TextUtils.isEmpty(rect.getOrgId()) && filteredExhibitors.contains(rect.getBoothNumber()))) {
                        rect.setHighlightedStatus(BoothRectangle.OUTLINED_HIGHLIGHT);
                    } else if (disableOthers) {
                        rect.setHighlightedStatus(BoothRectangle.DISABLE_HIGHLIGHT);
                    } else {
                        rect.setHighlightedStatus(BoothRectangle.NORMAL_HIGHLIGHT);
                    }

                }
            }
        }
    }

    /**
     * Drops the rectangle and logo lists without releasing their GL resources; onDrawFrame skips
     * null lists, and the next onSurfaceCreated builds new ones.
     */
    public void clearObjects() {
        logos = null;
        boothRectangles = null;
    }


    /**
     * Notified from onSurfaceChanged after the viewport and projection have been set.
     */
    public interface MapsRendererDelegate {
        void finishedLoading();
    }
}
