/*
 * Keeps an in-memory cache of persistent entities, one list per entity class, loaded through a
 * shared CSAttendeeSQL backend. It also queues pending inserts, updates and deletes until save()
 * writes them in one backend transaction. The single instance is built eagerly: its constructor
 * opens the backend and loads the base entity tables. lazyLoadEntities must run afterwards to load
 * the link tables and then fill relationship fields. Most lookups scan the cached lists and
 * resolve ids or UIDs through link-table rows. The query methods instead assemble SQL text and
 * hand back raw Cursors, which the caller owns and closes. The backend handle is reference counted
 * through openBackend and closeBackend, and the count also drives when it is really closed.
 */
package com.dranovio.attendee.models;

import android.annotation.SuppressLint;
import android.database.Cursor;
import android.text.TextUtils;
import android.util.Log;

import com.dranovio.attendee.AttendeeApp;
import com.dranovio.attendee.ExhibitorFragment;
import com.dranovio.persistence.annotation.JoinColumn;
import com.dranovio.persistence.annotation.JoinTable;
import com.dranovio.utility.Predicate;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeSet;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Process-wide cache and unit of work for the attendee data. Callers reach it only through
 * getInstance(), because the constructor is private. Objects that this class reads are the same
 * instances it stores, so changes made by callers are visible to every later lookup without a
 * reload.
 */
public class ManagedObjectContext {
    private static final String DEBUG_TAG = "MANAGEDOBJERROR";
    /**
     * Built during class initialisation, so the first touch of ManagedObjectContext runs the whole
     * first loading phase on that thread. Every later getInstance() returns this same object.
     */
    private static final ManagedObjectContext instance = new ManagedObjectContext(); //singleton
    // map of managed objects
    private Map<Class<?>, List<? extends HelperSQLObject>> objects;
    // list of newly added objects
    private List<HelperSQLObject> addedObjects;
    // list of objects that were updated
    private List<HelperSQLObject> updatedObjects;
    // list of objects to be deleted
    private List<HelperSQLObject> deletedObjects;

    /**
     * Shared handle that may become null once closeBackend brings the open count to zero. For that
     * reason many methods below test it and reopen it lazily before use.
     */
    private CSAttendeeSQL backend; // the attendee database interface
    /**
     * Counts openBackend calls not yet matched by closeBackend. The constructor's own open leaves
     * it at 1. Example: the constructor gives 1, save() opens (2) and closes (1), so the
     * connection stays open after a save.
     */
    private int openCount; // how many times the backend is currently "open"
    /**
     * Returns the eagerly built singleton; there is no lazy creation and no locking here.
     */
    public static ManagedObjectContext getInstance() {
        return instance;
    }
    // constructor
    private ManagedObjectContext() {
        // The collections must exist before any loadEntities call, because loadEntities writes
        // into objects. addObject and the other queue methods also rely on the three lists being
        // non-null.
        objects = new HashMap<Class<?>, List<? extends HelperSQLObject>>();
        addedObjects = new ArrayList<HelperSQLObject>();
        updatedObjects = new ArrayList<HelperSQLObject>();
        deletedObjects = new ArrayList<HelperSQLObject>();
        // The field is still null at this point, so openBackend creates the CSAttendeeSQL, stores
        // it in the field and returns it. The open count becomes 1, and nothing in the constructor
        // releases it.
        backend = openBackend();

        // Phase markers are logged at error level under the tag V3, so the load time of the base
        // tables can be read from the log.
        Log.e("V3", "*** PHASE I start: " + Calendar.getInstance().getTime());
        // Each call queries every row of one entity table and replaces that class's list in
        // objects. If a class is loaded again further down, it is queried again and the earlier
        // list is swapped out. Link tables are not loaded here, so relationship lookups return
        // empty results until lazyLoadEntities runs.
        loadEntities(Show.class, backend);
        loadEntities(ExhibitorNote.class, backend);
        loadEntities(Exhibitor.class, backend);
        loadEntities(Appointment.class, backend);
        loadEntities(BroadcastMessage.class, backend);
        loadEntities(Session.class, backend);
        loadEntities(Speaker.class, backend);
        loadEntities(ProductCategory.class, backend);
        loadEntities(ExhibitorLiterature.class, backend);
        loadEntities(ExhibitorPressRelease.class, backend);
        loadEntities(ExhibitorVideo.class, backend);
        loadEntities(ExhibitorAdditionalInfo.class, backend);
        loadEntities(SessionsFilterCriteria.class, backend);
        loadEntities(Product.class, backend);
        loadEntities(Image.class, backend);
        loadEntities(SpeakerRating.class, backend);
        loadEntities(SpeakerNote.class, backend);
        loadEntities(FilterGroup.class, backend);
        loadEntities(FilterMaster.class, backend);
        loadEntities(FilterFont.class, backend);
        loadEntities(ExhibitorFilterCriteria.class, backend);
        loadEntities(ExhibitorLiterature.class, backend);
        loadEntities(ExhibitorPressRelease.class, backend);
        loadEntities(ExhibitorVideo.class, backend);
        loadEntities(ExhibitorAdditionalInfo.class, backend);
        loadEntities(SpeakerFilterCriteria.class, backend);
        loadEntities(SessionNote.class, backend);
        loadEntities(SessionRating.class, backend);
        loadEntities(SessionsFilterCriteria.class, backend);
        loadEntities(SessionHandout.class, backend);
        loadEntities(SpeakerAdditionalInfo.class, backend);
        loadEntities(ProductFilterCriteria.class, backend);

        loadEntities(PathwayPoint.class, backend);
        loadEntities(SessionNote.class, backend);
        loadEntities(SessionRating.class, backend);
        loadEntities(AttendeeFilterCriteria.class, backend);

        Log.e("V3", "*** PHASE I stop: " + Calendar.getInstance().getTime());
    }

    /**
     * Second loading phase for the link (join) tables. It must be called after construction,
     * because the relationship restore at its end needs both the entity lists and these link
     * lists. Until it runs, getListForType hands back empty lists for these link classes.
     */
    public void lazyLoadEntities() {
        Log.e("V3", "*** PHASE II start: " + Calendar.getInstance().getTime());
        // The order among these link loads does not matter to each other, since each only fills
        // its own map entry. All of them must come before restoreRelationships.
        loadEntities(Appointment_Exhibitor.class, backend);
        loadEntities(Session_Speaker.class, backend);
        loadEntities(Exhibitor_Category.class, backend);

        loadEntities(Exhibitor_Literature.class, backend);
        loadEntities(Exhibitor_PressRelease.class, backend);
        loadEntities(Exhibitor_Video.class, backend);
        loadEntities(Exhibitor_AdditionalInfo.class, backend);

        loadEntities(Product_Image.class, backend);
        loadEntities(Product_ExhibitorCategories.class, backend);
        loadEntities(Exhibitor_Product.class, backend);
        loadEntities(Exhibitor_FilterCriteria.class, backend);
        loadEntities(Show_Speaker.class, backend);
        loadEntities(Session_Handouts.class, backend);
        loadEntities(Session_CreditHours.class, backend);
        loadEntities(Session_FilterCriteria.class, backend);
        loadEntities(Session_x_Session_Relation.class, backend);
        loadEntities(Show_FilterGroup.class, backend);
        loadEntities(Speaker_FilterCriteria.class, backend);
        loadEntities(Product_FilterCriteria.class, backend);

        // Runs last so that findEntityForRelationship sees every link row loaded above. Moving it
        // earlier would set relationship fields to null wherever a link list was still empty.
        restoreRelationships();
    }

    /**
     * Synchronized so that two threads cannot both see a null backend and each create a
     * connection. Every call raises openCount by one and expects a matching closeBackend; without
     * that match, the connection is never closed.
     */
    public synchronized CSAttendeeSQL openBackend() {
        if (backend == null) {
            backend = new CSAttendeeSQL();
        }

        openCount++;
        return backend;
    }

    /**
     * Map-related tables are not part of either loading phase and are read only on request. The
     * field backend may be null here, in which case loadEntities opens a new handle.
     */
    public void loadMapsData(){
        loadEntities(Booth.class, backend);
        loadEntities(Corner.class, backend);
        loadEntities(Booth_Corner.class, backend);
    }

    /**
     * Drops the three map lists from the cache without touching the database. After this,
     * getListForType for these classes creates fresh empty lists, and lookups such as
     * findBoothByBoothID return null until loadMapsData runs again.
     */
    public void removeMapsData(){
        removeEntities(Booth_Corner.class);
        removeEntities(Booth.class);
        removeEntities(Corner.class);
    }

    /**
     * Extra calls made while the count is already zero are ignored. The real close happens only on
     * the call that brings the count from 1 to 0; the field is then nulled, so the next user
     * reopens it.
     */
    public synchronized void closeBackend() {
        if (openCount > 0) {
            openCount--;
            if (openCount == 0) {
                if (backend != null) {
                    backend.close();
                    backend = null;
                }
            }
        }
    }

    // load all entities of a certain class
    private <T extends HelperSQLObject> List<T> loadEntities(Class<T> type, CSAttendeeSQL backend) {
        // A null handle is replaced by opening one, which raises openCount. loadEntities itself
        // never calls closeBackend for that open.
        if(backend == null) {
            backend = openBackend();
        }

        // The backend receives this context along with the type, and returns the full table
        // contents as a list.
        List<T> entities = backend.getAllEntitiesOfType(type, this);
        // put replaces any earlier list for the class. Callers still holding the old list keep a
        // detached copy that no longer receives adds or removals.
        objects.put(type, entities);
        return entities;
    }

    /**
     * Only the cache entry goes away; rows in the database and any queued inserts or deletes for
     * that class are left untouched.
     */
    private <T extends HelperSQLObject> void removeEntities(Class<T> type) {
        objects.remove(type);
    }

    /**
     * Returns null straight away for a null or empty UID. Otherwise it returns the first
     * FilterGroup whose uid equals UID. Each element's getUid() is called for the comparison, so
     * the cached groups are expected to carry a non-null uid.
     */
    public FilterGroup findFilterGroupByUID(String UID){
        FilterGroup filtergroup=null;
        if(UID != null && UID.length()>0) {
            // The CopyOnWriteArrayList copy gives the loop a fixed snapshot, so objects added to
            // the cached list during the scan neither appear in it nor disturb it.
            CopyOnWriteArrayList<FilterGroup> filterGroups = new CopyOnWriteArrayList<FilterGroup>(getListForType(FilterGroup.class));
            for (FilterGroup filterGroup : filterGroups) {
                if(filterGroup.getUid().equals(UID)){
                    filtergroup=filterGroup;
                    break;
                }
            }
        }
        return filtergroup;
    }

    /**
     * Same snapshot-and-scan pattern as the group lookup: the first FilterMaster whose uid equals
     * UID wins, and a null or empty UID returns null without scanning.
     */
    public FilterMaster findFilterMasterByUID(String UID){
        FilterMaster filtermaster=null;
        if(UID != null && UID.length()>0) {
            CopyOnWriteArrayList<FilterMaster> filterMasters = new CopyOnWriteArrayList<FilterMaster>(getListForType(FilterMaster.class));
            for (FilterMaster filterMaster : filterMasters) {
                if(filterMaster.getUid().equals(UID)){
                    filtermaster=filterMaster;
                    break;
                }
            }
        }
        return filtermaster;
    }

    /**
     * Matches on getFilterType() instead of uid. When several masters share a type, the first in
     * cache order is returned. A null or empty type returns null.
     */
    public FilterMaster findFilterMasterByType(String type){
        FilterMaster filtermaster=null;
        if(type != null && type.length()>0) {
            CopyOnWriteArrayList<FilterMaster> filterMasters = new CopyOnWriteArrayList<FilterMaster>(getListForType(FilterMaster.class));
            for (FilterMaster filterMaster : filterMasters) {
                if(filterMaster.getFilterType().equals(type)){
                    filtermaster=filterMaster;
                    break;
                }
            }
        }
        return filtermaster;
    }

    /**
     * First FilterFont whose uid equals UID, found in a snapshot of the cached list. Null or empty
     * input returns null.
     */
    public FilterFont findFilterFontByUID(String UID){
        FilterFont filterFont=null;
        if(UID != null && UID.length()>0) {
            CopyOnWriteArrayList<FilterFont> filterFonts = new CopyOnWriteArrayList<FilterFont>(getListForType(FilterFont.class));
            for (FilterFont filterFontTmp : filterFonts) {
                if(filterFontTmp.getUid().equals(UID)){
                    filterFont=filterFontTmp;
                    break;
                }
            }
        }
        return filterFont;
    }

    /**
     * First ExhibitorFilterCriteria with a matching uid. Null or empty input returns null, and the
     * scan runs over a snapshot copy.
     */
    public ExhibitorFilterCriteria findExhibitorFilterCriteriaByUID(String UID){
        ExhibitorFilterCriteria exhibitorFilter=null;
        if(UID != null && UID.length()>0) {
            CopyOnWriteArrayList<ExhibitorFilterCriteria> exhibitorFilterCriterias = new CopyOnWriteArrayList<ExhibitorFilterCriteria>(getListForType(ExhibitorFilterCriteria.class));
            for (ExhibitorFilterCriteria exhibitorFilterCriteria : exhibitorFilterCriterias) {
                if(exhibitorFilterCriteria.getUid().equals(UID)){
                    exhibitorFilter=exhibitorFilterCriteria;
                    break;
                }
            }
        }
        return exhibitorFilter;
    }

    /**
     * Compares numeric ids and iterates the live cached list directly, without a snapshot. There
     * is no guard for an id of 0, so it matches any criteria object whose id is still 0.
     */
    public ExhibitorFilterCriteria findExhibitorFilterCriteriaByID(long UID){
        ExhibitorFilterCriteria exhibitorFilter=null;

        List<ExhibitorFilterCriteria> exhibitorFilterCriterias = getListForType(ExhibitorFilterCriteria.class);
        for (ExhibitorFilterCriteria exhibitorFilterCriteria : exhibitorFilterCriterias) {
            if(exhibitorFilterCriteria.getID() == UID){
                exhibitorFilter=exhibitorFilterCriteria;
                break;
            }
        }

        return exhibitorFilter;
    }

    /**
     * First ProductFilterCriteria whose uid equals UID, searched in a snapshot. A null or empty
     * UID returns null.
     */
    public ProductFilterCriteria findProductFilterCriteriaByUID(String UID)
    {
        ProductFilterCriteria productFilters = null;
        if(UID != null && UID.length()>0)
        {
            CopyOnWriteArrayList<ProductFilterCriteria> productFilterCriterias = new CopyOnWriteArrayList<ProductFilterCriteria>(getListForType(ProductFilterCriteria.class));
            for (ProductFilterCriteria ProductFilterCriteria : productFilterCriterias)
            {
                if(ProductFilterCriteria.getUid().equals(UID))
                {
                    productFilters = ProductFilterCriteria;
                    break;
                }
            }
        }
        return productFilters;
    }


    /**
     * Adds one Exhibitor_FilterCriteria link between the two objects unless the cached link list
     * already holds a row with both ids. The duplicate scan holds the list's own monitor; creating
     * and saving the link happens after that lock is released.
     */
    public void addFilterCriteriaToExhibitor(Exhibitor exhibitor, ExhibitorFilterCriteria filterCriteria){
        List<Exhibitor_FilterCriteria> exhibiFilters = getListForType(Exhibitor_FilterCriteria.class);
        //check to see whether we already have that mapping
        synchronized (exhibiFilters) {
            for (Exhibitor_FilterCriteria eachExhibiFilters : exhibiFilters) {
                if (eachExhibiFilters.getID(Exhibitor.class) == exhibitor.getID() && eachExhibiFilters.getID(ExhibitorFilterCriteria.class) == filterCriteria.getID()) { //exact match found, do nothing
                    return;
                }
            }
        }
        // The link constructor receives this context. The two setID calls pass null as the third
        // argument, as the other two-column links do; only PathwayPoint_PathwayPoint passes
        // positions 0 and 1.
        Exhibitor_FilterCriteria newExhibitor_FilterCriteria = new Exhibitor_FilterCriteria(this);
        newExhibitor_FilterCriteria.setID(Exhibitor.class, exhibitor.getID(), null);
        newExhibitor_FilterCriteria.setID(ExhibitorFilterCriteria.class, filterCriteria.getID(), null);
        addObject(newExhibitor_FilterCriteria);
        // Marking the link dirty before save() matters little for a fresh insert: save writes
        // everything in addedObjects and then clears each object's dirty flag.
        newExhibitor_FilterCriteria.setRecordDirty(true);
        // Persists immediately, so the new link gets its database id before this method returns.
        // Any other queued changes are written in the same transaction.
        save();
    }

    /**
     * Same duplicate check as for exhibitor filters. Here, though, the new Show_FilterGroup is
     * created, queued and saved while still holding the lock on the cached link list, so a
     * concurrent caller of this method waits until the save finishes.
     */
    public void addShowToFilterGroup(Show show, FilterGroup filterGroup){
        List<Show_FilterGroup> showFiltergroups = getListForType(Show_FilterGroup.class);
        //check to see whether we already have that mapping
        synchronized (showFiltergroups) {
            for (Show_FilterGroup eachShow : showFiltergroups) {
                if (eachShow.getID(Show.class) == show.getID() && eachShow.getID(FilterGroup.class) == filterGroup.getID()) { //exact match found, do nothing
                    return;
                }
            }
            Show_FilterGroup newProductExhibitors = new Show_FilterGroup(this);
            newProductExhibitors.setID(Show.class, show.getID(), null);
            newProductExhibitors.setID(FilterGroup.class, filterGroup.getID(), null);
            addObject(newProductExhibitors);
            newProductExhibitors.setRecordDirty(true);
            // Besides the persisted link, the in-memory FilterGroup gets a direct reference to its
            // show. Code that reads showFilterGroup sees it at once, without going through the
            // link table.
            filterGroup.showFilterGroup=show;

            ManagedObjectContext.getInstance().save();
        }
    }

    /**
     * Linear scan of the live cached list. A point matches only when id is non-empty, its nodeId
     * equals id, mapName is non-null and non-empty, and its mapName equals mapName. With an empty
     * id or mapName the loop still runs but can never match, so the result is null.
     */
    public PathwayPoint findPathwayPointById(String id, String mapName) {
        PathwayPoint returnPoint = null;
        List<PathwayPoint> pathwayPoints = getListForType(PathwayPoint.class);

        for (int i = 0; i < pathwayPoints.size(); i++) {
            PathwayPoint point = pathwayPoints.get(i);
            String obtainedId = point.nodeId;
            // obtainedId.equals(id) is called on the point's nodeId, so every cached point is
            // expected to carry a non-null nodeId.
            if (!TextUtils.isEmpty(id) && obtainedId.equals(id) && mapName!=null && !mapName.equals("") && mapName.equals(point.mapName)) { //exact match found
                returnPoint = point;
                break;
            }
        }

        return returnPoint;
    }

    /**
     * Narrows the points to one map first, using a text predicate, then returns the first point
     * whose nodeId equals id. An empty id returns null after the scan.
     */
    public PathwayPoint findPathwayPointByIdAndMapName(String id, String mapName) {
        PathwayPoint returnPoint = null;
        // The map name is placed between double quotes without escaping, so a name containing a
        // double quote changes the predicate text. The predicate is never empty here, so
        // findAllPathwayPointsThatMatchPredicate returns a list rather than null.
        List<PathwayPoint> pathwayPoints = findAllPathwayPointsThatMatchPredicate("mapName =\"" + mapName + "\"");
        for (int i = 0; i < pathwayPoints.size(); i++) {
            PathwayPoint point = pathwayPoints.get(i);
            String obtainedId = point.nodeId;
            if (!id.equals("") && obtainedId.equals(id)) { //exact match found
                returnPoint = point;
                break;
            }
        }
        return returnPoint;
    }

    public List<FilterMaster> findFilterMasterForShowThatMatchPredicate(Show show, String pred) {
        List<FilterMaster> returnList = new ArrayList<FilterMaster>();
        List<FilterMaster> FilterMasters = findAllFilterMasterForShow(show);
        if (pred != null && !pred.equals("")) {
            Predicate predicate = new Predicate(pred, FilterMaster.class);
            for (FilterMaster filterMaster : FilterMasters) {
                if (predicate.matches(filterMaster)) {
                    returnList.add(filterMaster);
                }
            }
        } else {
            returnList.addAll(FilterMasters);
        }
        return returnList;
    }

    public List<FilterMaster> findAllFilterMasterForShow(Show show) {
        return null;
    }

    /**
     * Turns a category id into exhibitor UIDs by walking every Exhibitor_Category link. Each link
     * whose ProductCategory id equals selectedId contributes its exhibitor's UID, if that
     * exhibitor is cached. An exhibitor linked twice to the same category is listed twice.
     */
    public ArrayList<String> findExhibitorIdForCategory(int selectedId){
        CopyOnWriteArrayList<Exhibitor_Category> allExhibiCategories = null;
        // The cast assumes the cached list is an ArrayList. That holds for lists created by
        // getListForType; for lists produced by the backend it depends on what
        // getAllEntitiesOfType returns.
        allExhibiCategories = new CopyOnWriteArrayList<Exhibitor_Category>((ArrayList<Exhibitor_Category>)getListForType(Exhibitor_Category.class));
        ArrayList<String> selectedExhiitors = new ArrayList<String>();
        for(Exhibitor_Category eachExhibitorCategory: allExhibiCategories){
            // Null entries in the link list are skipped instead of being dereferenced.
            if(eachExhibitorCategory==null){
                continue;
            }
            if(eachExhibitorCategory.getID(ProductCategory.class)== selectedId){
              Exhibitor exhibitor = findExhibitorByID(eachExhibitorCategory.getID(Exhibitor.class));
              if(exhibitor!=null){
                  selectedExhiitors.add(exhibitor.getUID());
              }
            }
        }
        return selectedExhiitors;
    }


    /**
     * Finid the exhibitors for a category with ID
     *
     * @param selectedId the category ID
     * @return array of exhibitor uids
     */
    public ArrayList<String> findExhibitorIdForFilterCriteria(int selectedId)
    {
        // Same resolution as the category version, but through Exhibitor_FilterCriteria links
        // keyed by ExhibitorFilterCriteria id. It iterates the live list with no snapshot and no
        // null-element check, and keeps duplicates.
        ArrayList<Exhibitor_FilterCriteria> allExhibiCategories = (ArrayList<Exhibitor_FilterCriteria>)getListForType(Exhibitor_FilterCriteria.class);

        ArrayList<String> selectedExhiitors = new ArrayList<String>();

        for(Exhibitor_FilterCriteria eachExhibitorCategory: allExhibiCategories)
        {
            if(eachExhibitorCategory.getID(ExhibitorFilterCriteria.class)== selectedId){
                Exhibitor exhibitor = findExhibitorByID(eachExhibitorCategory.getID(Exhibitor.class));
                if(exhibitor!=null){
                    selectedExhiitors.add(exhibitor.getUID());
                }
            }
        }

        return selectedExhiitors;
    }

    /**
     * Finid the exhibitors for a category with UID
     *
     * @param selectedUId the category UID
     * @return array of exhibitor uids
     */
    public ArrayList<String> findExhibitorIdForFilterCriteriaByUID(String selectedUId)
    {
        // Resolves the UID to a criteria object first. When no criteria has that UID, the link
        // list is never scanned and an empty list is returned.
        ExhibitorFilterCriteria exhibiFilterCriteria = findExhibitorFilterCriteriaByUID(selectedUId);
        CopyOnWriteArrayList<Exhibitor_FilterCriteria> allExhibiCategories = null;

        allExhibiCategories = new CopyOnWriteArrayList<Exhibitor_FilterCriteria>((ArrayList<Exhibitor_FilterCriteria>)getListForType(Exhibitor_FilterCriteria.class));

        ArrayList<String> selectedExhiitors = new ArrayList<String>();

        // The test that the copy is non-null always passes, since it was just constructed. The
        // real gate is finding the criteria object.
        if (exhibiFilterCriteria != null && allExhibiCategories != null) {
            for (Exhibitor_FilterCriteria eachExhibitorCategory : allExhibiCategories) {
                if (eachExhibitorCategory != null && eachExhibitorCategory.getID(ExhibitorFilterCriteria.class) == exhibiFilterCriteria.getID()) {
                    Exhibitor exhibitor = findExhibitorByID(eachExhibitorCategory.getID(Exhibitor.class));
                    if (exhibitor != null) {
                        selectedExhiitors.add(exhibitor.getUID());
                    }
                }
            }
        }

        return selectedExhiitors;
    }

    /**
     * Finid the session for a category with id
     *<p>
     * @param selectedId
     * @return
     */
    public ArrayList<String> findSessionIdForFilterCriteria(int selectedId)
    {
        // Collects UIDs of sessions linked to a SessionsFilterCriteria id. Sessions missing from
        // the cache, excluded from the all-sessions listing, or flagged isDeleted are left out.
        // Duplicates are filtered with contains, a linear check, so the work grows with the square
        // of the result size.
        ArrayList<Session_FilterCriteria> allSessionCategories = (ArrayList<Session_FilterCriteria>)getListForType(Session_FilterCriteria.class);

        ArrayList<String> selectedSessions = new ArrayList<String>();

        for(Session_FilterCriteria eachSessionCategory : allSessionCategories)
        {
            if(eachSessionCategory.getID(SessionsFilterCriteria.class)== selectedId)
            {
                Session sessionUID = findSessionByID(eachSessionCategory.getID(Session.class));

                // Both flags are checked here, so a session that is deleted in memory but not yet
                // saved already disappears from filter results.
                if (sessionUID != null && !sessionUID.isExcludeFromAllSessions() && !sessionUID.isDeleted)
                {
                    String s_UID = sessionUID.getUID();
                    if(!selectedSessions.contains(s_UID))
                    {
                        selectedSessions.add(s_UID);
                    }
                }
            }
        }
        return selectedSessions;
    }

    /**
     * Finid the product for a category with id
     *<p>
     * @param selectedId
     * @return
     */
    public ArrayList<String> findProductsIdForFilterCriteria(int selectedId)
    {
        // Same link walk for products, keyed by ProductFilterCriteria id. A product UID already
        // present is not added again, so each product appears at most once.
        ArrayList<Product_FilterCriteria> allProductCategories = (ArrayList<Product_FilterCriteria>)getListForType(Product_FilterCriteria.class);

        ArrayList<String> selectedProducts = new ArrayList<String>();

        for(Product_FilterCriteria eachProductCategory : allProductCategories)
        {
            if(eachProductCategory.getID(ProductFilterCriteria.class)== selectedId)
            {
                Product ProductUID = findProductByID(eachProductCategory.getID(Product.class));

                if (ProductUID != null && !selectedProducts.contains(ProductUID.getUid()))
                {
                    selectedProducts.add(ProductUID.getUid());
                }
            }
        }
        return selectedProducts;
    }

    /**
     * Finid the sessions for a category with UID
     *
     * @param selectedUId the category UID
     * @return array of sessions uids
     */
    public ArrayList<String> findSessionIdForFilterCriteriaByUID(String selectedUId)
    {
        // UID-based variant of the session lookup. It returns an empty list when the UID matches
        // no criteria, and applies the same exclusion and de-duplication rules as the id-based
        // version.
        SessionsFilterCriteria sessionFilterCriteria = findSessionsFilterCriteriaByUID(selectedUId);
        CopyOnWriteArrayList<Session_FilterCriteria> allSessionCategories = new CopyOnWriteArrayList<Session_FilterCriteria>(getListForType(Session_FilterCriteria.class));

        ArrayList<String> selectedSessions = new ArrayList<String>();

        if (sessionFilterCriteria != null)
        {
            for(Session_FilterCriteria eachSessionCategory : allSessionCategories)
            {
                if(eachSessionCategory.getID(SessionsFilterCriteria.class) == sessionFilterCriteria.getID())
                {
                    Session session = findSessionByID(eachSessionCategory.getID(Session.class));

                    if (session != null && !session.isExcludeFromAllSessions() && !session.isDeleted)
                    {
                        if(!selectedSessions.contains(session.getUID()))
                        {
                            selectedSessions.add(session.getUID());
                        }
                    }
                }
            }
        }
        return selectedSessions;
    }

    /**
     * Gets the backend, opening it if needed
     * @return the manage object backend manager
     */
    public CSAttendeeSQL getBackend()
    {
        // Opens the backend only when the field is null. Such an open raises openCount and is not
        // released here, so the handle then stays open until some caller makes a closeBackend call
        // beyond its own opens.
        if(backend == null)
        {
            backend = openBackend();
        }

        return backend;
    }

    /**
     * Gets the map of managed objects
     * @return the map of managed objects
     */
    public  Map<Class<?>, List<? extends HelperSQLObject>> getObjects()
    {
        // Hands out the live internal map rather than a copy. Anything a caller puts into or
        // removes from it changes what every lookup in this class sees.
        return objects;
    }

    /**
     * Find the speakers for a category with UID
     *
     * @param selectedUId the category UID
     * @return array of speakers uids
     */
    public ArrayList<String> findSpeakerIdForFilterCriteriaByUID(String selectedUId)
    {
        // Resolves the criteria by UID and then collects the UID of every cached speaker linked to
        // it. Null link entries are skipped, an unknown UID yields an empty list, and duplicate
        // links yield duplicate UIDs.
        SpeakerFilterCriteria speakerFilterCriteria = findSpeakerFilterCriteriaByUID(selectedUId);
        ArrayList<Speaker_FilterCriteria> allSpeakerCategories = (ArrayList<Speaker_FilterCriteria>)getListForType(Speaker_FilterCriteria.class);

        ArrayList<String> selectedSpeakers = new ArrayList<String>();
        if(speakerFilterCriteria != null)
        {
            for(Speaker_FilterCriteria eachSpeakerCategory: allSpeakerCategories)
            {
                if(eachSpeakerCategory != null && eachSpeakerCategory.getID(SpeakerFilterCriteria.class) == speakerFilterCriteria.getID())
                {
                    Speaker speaker = findSpeakerByID(eachSpeakerCategory.getID(Speaker.class));
                    if(speaker!=null)
                    {
                        selectedSpeakers.add(speaker.getUID());
                    }
                }
            }
        }
        return selectedSpeakers;
    }


    /**
     * Find the product for a category with UID
     *
     * @param selectedUId the category UID
     * @return array of products uids
     */
    public ArrayList<String> findProductIdForFilterCriteriaByUID(String selectedUId)
    {
        // Product counterpart of the speaker lookup. It keeps duplicates and returns an empty list
        // when the UID matches no ProductFilterCriteria.
        ProductFilterCriteria productFilterCriteria = findProductFilterCriteriaByUID(selectedUId);
        ArrayList<Product_FilterCriteria> allProductCategories = (ArrayList<Product_FilterCriteria>)getListForType(Product_FilterCriteria.class);

        ArrayList<String> selectedProducts = new ArrayList<String>();
        if(productFilterCriteria != null)
        {
            for(Product_FilterCriteria eachProductCategory: allProductCategories)
            {
                if(eachProductCategory.getID(ProductFilterCriteria.class) == productFilterCriteria.getID())
                {
                    Product product = findProductByID(eachProductCategory.getID(Product.class));
                    if (product != null)
                    {
                        selectedProducts.add(product.getUid());
                    }
                }
            }
        }
        return selectedProducts;
    }

    /**
     * Walks Product_Category links for the given ProductCategory id and returns the UIDs of the
     * cached products they point to, in link order. Product_Category is not among the classes
     * loaded by the constructor or lazyLoadEntities, so its list holds only what was added to the
     * cache in this session.
     */
    public ArrayList<String> findProductIdForCategory(int selectedId)
    {
        CopyOnWriteArrayList<Product_Category> allProductCategories = null;
        allProductCategories = new CopyOnWriteArrayList<Product_Category>((ArrayList<Product_Category>)getListForType(Product_Category.class));

        ArrayList<String> selectedProducts = new ArrayList<String>();
        for(Product_Category eachCategory: allProductCategories)
        {
            if(eachCategory.getID(ProductCategory.class)== selectedId){
                Product product = findProductByID(eachCategory.getID(Product.class));
                if (product != null) {
                    selectedProducts.add(product.getUid());
                }
            }
        }
        return selectedProducts;
    }

    /**
     * Returns UIDs of products linked to the exhibitor id through Exhibitor_Product rows, in link
     * order, skipping products missing from the cache.
     */
    public ArrayList<String> findProductIdForExhibitor(int selectedId)
    {
        CopyOnWriteArrayList<Exhibitor_Product> allExhibitorProducts = null;
        allExhibitorProducts = new CopyOnWriteArrayList<Exhibitor_Product>((ArrayList<Exhibitor_Product>) getListForType(Exhibitor_Product.class));

        ArrayList<String> selectedProducts = new ArrayList<String>();
        for(Exhibitor_Product eachCategory: allExhibitorProducts)
        {
            if(eachCategory.getID(Exhibitor.class)== selectedId){
                Product product = findProductByID(eachCategory.getID(Product.class));
                if (product != null) {
                    selectedProducts.add(product.getUid());
                }
            }
        }
        return selectedProducts;
    }

    /**
     * Private id lookup over a snapshot of the speakers. It returns the first speaker whose id
     * equals the argument, or null.
     */
    private Speaker findSpeakerByID(long id) {
        CopyOnWriteArrayList<Speaker> allSpeakers = new CopyOnWriteArrayList<Speaker>(getListForType(Speaker.class));
        for (Speaker speaker : allSpeakers) {
            if (speaker.getID() == id) {
                return speaker;
            }
        }
        return null;
    }

    /**
     * Returns speaker UIDs for a session id by walking Session_Speaker links. The order is the
     * link list order, not the sequence field; findAllSpeakersForSession is the method that sorts
     * by sequence.
     */
    public ArrayList<String> findSpeakerIdForSession(int selectedId) {
        CopyOnWriteArrayList<Session_Speaker> allSessionSpeakers = null;
        allSessionSpeakers = new CopyOnWriteArrayList<Session_Speaker>((ArrayList<Session_Speaker>) getListForType(Session_Speaker.class));

        ArrayList<String> selectedSpeakers = new ArrayList<String>();
        for (Session_Speaker eachCategory : allSessionSpeakers) {
            if (eachCategory.getID(Session.class) == selectedId) {
                Speaker speaker = findSpeakerByID(eachCategory.getID(Speaker.class));
                if (speaker != null) {
                    selectedSpeakers.add(speaker.getUID());
                }
            }
        }
        return selectedSpeakers;
    }

    /**
     * Get the Exhibitor for a given appointment
     *
     * @param appointment
     *            the appointment used to look for an Exhibitor
     * @return the Exhibitor found or NULL if non is found
     */
    public Exhibitor getExhibitorForAppointment(Appointment appointment){
        // Uses only the first Appointment_Exhibitor link whose appointment id matches, then stops.
        // If that link points at an exhibitor missing from the cache, the result is null even when
        // a later link would resolve. A null appointment returns null.
        Exhibitor selectedExhibitor = null;
        CopyOnWriteArrayList<Appointment_Exhibitor> allappointments = null;
        allappointments = new CopyOnWriteArrayList<Appointment_Exhibitor>(getListForType(Appointment_Exhibitor.class));
        if(appointment != null){
            for(Appointment_Exhibitor eachApt : allappointments){
                if(eachApt.getID(Appointment.class) == appointment.getID()){
                    selectedExhibitor = findExhibitorByID(eachApt.getID(Exhibitor.class));
                    break;
                }
            }
        }
        return selectedExhibitor;
    }

    /**
     * Returns a new ArrayList, so callers may sort or edit the result without changing the cached
     * list.
     */
    public List<BroadcastMessage> getAllBroadcastMessages() {
        List<BroadcastMessage> list = new ArrayList<BroadcastMessage>(getListForType(BroadcastMessage.class));
        return list;
    }

    /**
     * Filters with a parsed Predicate when pred is non-empty, otherwise copies every message. When
     * sortField is non-empty, the result is ordered through EntityComparator, which reads the
     * public field of that name by reflection. Both steps work on the new list, never on the
     * cache.
     */
    public List<BroadcastMessage> getAllBroadcastMessagesThatMatchPredicate(String pred, String sortField, boolean ascending) {
        List<BroadcastMessage> returnList = new ArrayList<BroadcastMessage>();
        List<BroadcastMessage> broadcastMessages = getListForType(BroadcastMessage.class);
        if (pred != null && !pred.equals("")) {
            Predicate predicate = new Predicate(pred, BroadcastMessage.class);
            for (BroadcastMessage bm : broadcastMessages) {
                if (predicate.matches(bm)) {
                    returnList.add(bm);
                }
            }
        } else {
            returnList.addAll(broadcastMessages);
        }
        if (sortField != null && !sortField.equals("")) {
            // Sorting applies to whichever list was built above, so an empty pred together with a
            // sort field returns all messages in sorted order.
            Collections.sort(returnList, new EntityComparator(sortField, ascending));
        }
        return returnList;
    }

    /**
     * Snapshot copy of all cached appointments in cache order.
     */
    public List<Appointment> getAllAppointments() {
        List<Appointment> list = new ArrayList<Appointment>(getListForType(Appointment.class));
        return list;
    }

    /**
     * Stops at the first featured exhibitor, so the cost depends on how early one appears in the
     * cached list.
     */
    public boolean isFeaturedExhibitorsAvailable(){
        boolean found = false;
        List<Exhibitor> exhibitorList = getListForType(Exhibitor.class);
        for(Exhibitor exhibitor: exhibitorList){
            if(exhibitor.isFeatured()){
                found= true;
                break;
            }
        }

        return found;
    }

    public boolean isVisitedExhibitorAvailable(){
        // Unlike most checks here, this one asks the database rather than the cache. It counts
        // Exhibitor rows with a non-zero visited column whose name does not contain dummy, ordered
        // by name, and reuses the column list defined by ExhibitorFragment.
        Cursor c = query(
                Exhibitor.class,
                ExhibitorFragment.EXHIBITOR_COLUMNS,
                "visited!=0 " + " AND name NOT LIKE '%dummy%'",
                "name", true);

        if(c!=null){
            c.moveToFirst();
            // Only the row count is used. The cursor is closed before returning, so no resource
            // outlives the call; a null cursor is treated as not found.
            boolean found = c.getCount()>0;
            c.close();
            if(found){
                return true;
            }else{
                return false;
            }

        }
        return false;
    }

    /**
     * Builds the union of all enabled filters: an exhibitor's UID goes in when any enabled flag
     * matches it. The HashSet keeps a UID from being listed twice when it matches several flags.
     * With every flag false the set is empty.
     */
    public HashSet<String> getAllExhibitorsForFilter(boolean myexhibitors, boolean matched, boolean visited, boolean featured) {
        List<Exhibitor> list = new ArrayList<Exhibitor>(getListForType(Exhibitor.class));
        HashSet<String> exhibitorsList = new HashSet<String>();

        for(Exhibitor exhibitor: list){
            if(myexhibitors && exhibitor.isMine()){
                exhibitorsList.add(exhibitor.getUID());
            }
            if(featured && exhibitor.isFeatured()){
                exhibitorsList.add(exhibitor.getUID());
            }
            if(matched && exhibitor.isPrematched()){
                exhibitorsList.add(exhibitor.getUID());
            }
            // The visited filter tests only for a non-null visited value, not its content.
            if(visited && exhibitor.getVisited()!= null){
                exhibitorsList.add(exhibitor.getUID());
            }
        }
        return exhibitorsList;
    }

    public List<ProductCategory> getAllExhibitorCategories() {
        List<ProductCategory> list = new ArrayList<ProductCategory>(getListForType(ProductCategory.class));
        return list;
    }

    /**
     * Holds the context monitor for the whole scan and sort, the same monitor that addObject,
     * addDeletedObject and save take, so those calls cannot change the queues meanwhile.
     * Appointments are collected into a List<Event>, which compiles because Appointment is
     * assignable to Event.
     */
    public List<Event> getAllAppointmentsThatMatchPredicate(String pred, String sortField, boolean ascending) {
    	 synchronized (this) {
             List<Event> returnList = new ArrayList<Event>();
             List<Appointment> appointments = getListForType(Appointment.class);
             if (pred != null && !pred.equals("")) {
                 Predicate predicate = new Predicate(pred, Appointment.class);
                 for (Appointment appt : appointments) {
                     if (predicate.matches(appt)) {
                         returnList.add(appt);
                     }
                 }
             } else {
                 returnList.addAll(appointments);
             }
             Log.d("Selected appoinments",returnList.size()+"************");
             if (sortField != null && !sortField.equals("")) {
                 Collections.sort(returnList, new EntityComparator(sortField, ascending));
             }
             return returnList;
         }
    }

    /**
     * Scans a snapshot of the exhibitors, then filters by the optional predicate and sorts by the
     * optional field exactly like the broadcast-message version.
     */
    public List<Exhibitor> getAllExhibitorsThatMatchPredicate(String pred, String sortField, boolean ascending) {
        List<Exhibitor> returnList = new ArrayList<Exhibitor>();
        CopyOnWriteArrayList<Exhibitor> exhibitors = new CopyOnWriteArrayList<Exhibitor>(getListForType(Exhibitor.class));
        if (pred != null && !pred.equals("")) {
            Predicate predicate = new Predicate(pred, Exhibitor.class);
            for (Exhibitor exh : exhibitors) {
                if (predicate.matches(exh)) {
                    returnList.add(exh);
                }
            }
        } else {
            returnList.addAll(exhibitors);
        }
        if (sortField != null && !sortField.equals("")) {
            Collections.sort(returnList, new EntityComparator(sortField, ascending));
        }
        return returnList;
    }

    /**
     * Predicate filter and optional reflective sort over the cached speakers. The input list is
     * the live cache, but the result is a fresh list.
     */
    public List<Speaker> getAllSpeakersThatMatchPredicate(String pred, String sortField, boolean ascending) {
        List<Speaker> returnList = new ArrayList<Speaker>();
        List<Speaker> speakers = getListForType(Speaker.class);
        if (pred != null && !pred.equals("")) {
            Predicate predicate = new Predicate(pred, Speaker.class);
            for (Speaker speaker : speakers) {
                if (predicate.matches(speaker)) {
                    returnList.add(speaker);
                }
            }
        } else {
            returnList.addAll(speakers);
        }
        if (sortField != null && !sortField.equals("")) {
            Collections.sort(returnList, new EntityComparator(sortField, ascending));
        }
        return returnList;
    }

    /**
     * Same filter-and-sort pattern for speaker ratings; an empty pred returns every rating.
     */
    public List<SpeakerRating> getAllSpeakerRatingsThatMatchPredicate(String pred, String sortField, boolean ascending) {
        List<SpeakerRating> returnList = new ArrayList<SpeakerRating>();
        List<SpeakerRating> speakerRatings = getListForType(SpeakerRating.class);
        if (pred != null && !pred.equals("")) {
            Predicate predicate = new Predicate(pred, SpeakerRating.class);
            for (SpeakerRating speakerRating : speakerRatings) {
                if (predicate.matches(speakerRating)) {
                    returnList.add(speakerRating);
                }
            }
        } else {
            returnList.addAll(speakerRatings);
        }
        if (sortField != null && !sortField.equals("")) {
            Collections.sort(returnList, new EntityComparator(sortField, ascending));
        }
        return returnList;
    }

    /**
     * Same filter-and-sort pattern for speaker notes, producing a new list.
     */
    public List<SpeakerNote> getAllSpeakerNotesThatMatchPredicate(String pred, String sortField, boolean ascending) {
        List<SpeakerNote> returnList = new ArrayList<SpeakerNote>();
        List<SpeakerNote> speakerNotes = getListForType(SpeakerNote.class);
        if (pred != null && !pred.equals("")) {
            Predicate predicate = new Predicate(pred, SpeakerNote.class);
            for (SpeakerNote speakerNote : speakerNotes) {
                if (predicate.matches(speakerNote)) {
                    returnList.add(speakerNote);
                }
            }
        } else {
            returnList.addAll(speakerNotes);
        }
        if (sortField != null && !sortField.equals("")) {
            Collections.sort(returnList, new EntityComparator(sortField, ascending));
        }
        return returnList;
    }

    public List<SessionNote> getAllSessionNotesThatMatchPredicate(String pred, String sortField, boolean ascending) {
        List<SessionNote> returnList = new ArrayList<SessionNote>();
        List<SessionNote> sessionNotes = getListForType(SessionNote.class);
        if (pred != null && !pred.equals("")) {
            Predicate predicate = new Predicate(pred, SpeakerNote.class);
            for (SessionNote sessionNote : sessionNotes) {
                if (predicate.matches(sessionNote)) {
                    returnList.add(sessionNote);
                }
            }
        } else {
            returnList.addAll(sessionNotes);
        }
        if (sortField != null && !sortField.equals("")) {
            Collections.sort(returnList, new EntityComparator(sortField, ascending));
        }
        return returnList;
    }

    public List<SessionRating> getAllSessionRatingsThatMatchPredicate(String pred, String sortField, boolean ascending) {
        List<SessionRating> returnList = new ArrayList<SessionRating>();
        List<SessionRating> sessionRatings = getListForType(SessionRating.class);
        if (pred != null && !pred.equals("")) {
            Predicate predicate = new Predicate(pred, SpeakerRating.class);
            for (SessionRating sessionRating : sessionRatings) {
                if (predicate.matches(sessionRating)) {
                    returnList.add(sessionRating);
                }
            }
        } else {
            returnList.addAll(sessionRatings);
        }
        if (sortField != null && !sortField.equals("")) {
            Collections.sort(returnList, new EntityComparator(sortField, ascending));
        }
        return returnList;
    }

    /**
     * Filter-and-sort for products. An empty pred returns all products, sorted only when sortField
     * is given.
     */
    public List<Product> getAllProductThatMatchPredicate(String pred, String sortField, boolean ascending) {
        List<Product> returnList = new ArrayList<Product>();
        List<Product> products = getListForType(Product.class);
        if (pred != null && !pred.equals("")) {
            Predicate predicate = new Predicate(pred, Product.class);
            for (Product product : products) {
                if (predicate.matches(product)) {
                    returnList.add(product);
                }
            }
        } else {
            returnList.addAll(products);
        }
        if (sortField != null && !sortField.equals("")) {
            Collections.sort(returnList, new EntityComparator(sortField, ascending));
        }
        return returnList;
    }

    /**
     * Copy of all cached sessions, including ones without a date or duration.
     */
    public List<Session> getAllSessions() {
        List<Session> list = new ArrayList<Session>(getListForType(Session.class));
        return list;
    }

    public List<Show> getAllShows() {
        List<Show> list = new ArrayList<Show>(getListForType(Show.class));
        return list;
    }

    public List<Show_Speaker> getAllShow_Speakers() {
        // Returned as a CopyOnWriteArrayList copy, so a caller may iterate it while other threads
        // change the cache, and edits to it do not reach the cache.
        CopyOnWriteArrayList<Show_Speaker> allShowSpeaker = new CopyOnWriteArrayList<Show_Speaker>(getListForType(Show_Speaker.class));
        return allShowSpeaker;
    }

    public List<Session_Speaker> getAllSession_Speaker() {
        CopyOnWriteArrayList<Session_Speaker> allSessionSpeaker = new CopyOnWriteArrayList<Session_Speaker>(getListForType(Session_Speaker.class));
        return allSessionSpeaker;
    }


    public List<Session_Handouts> getAllSession_Handout() {
        CopyOnWriteArrayList<Session_Handouts> allSessionHandout = new CopyOnWriteArrayList<Session_Handouts>(getListForType(Session_Handouts.class));
        return allSessionHandout;
    }



    /**
     * With a predicate, only sessions that have a dateTime and a non-zero duration are tested.
     * Without one, every session is returned, including undated ones. Sorting uses
     * EntityComparator on the named public field.
     */
    public List<Event> getAllSessionsThatMatchPredicate(String pred, String sortField, boolean ascending) {
        List<Event> returnList = new ArrayList<Event>();
        List<Session> sessions = getListForType(Session.class);
        synchronized (this) {
            if (pred != null && !pred.equals("")) {
                Predicate predicate = new Predicate(pred, Session.class);
                for (Session sess : sessions) {
                    // This date and duration gate applies in the predicate branch only. The same
                    // list can therefore contain undated sessions or not, depending on whether
                    // pred is empty.
                    if (sess.getDateTime() != null && sess.getDuration() != 0l)
                    {
                        if (predicate.matches(sess))
                        {
                            returnList.add(sess);
                        }
                    }
                }
            }
            else
            {
                // Empty-predicate path: all sessions, unfiltered.
                returnList.addAll(sessions);
            }
            if (sortField != null && !sortField.equals(""))
            {
                Collections.sort(returnList, new EntityComparator(sortField, ascending));
            }

            return returnList;
        }
    }

    /**
     * UID-only version of the session filter. Unlike the other filter methods, an empty or null
     * predicate yields an empty list here, not every session.
     */
    public List<String> getAllSessionUidsThatMatchPredicate(String pred)
    {
        List<String> returnList = new ArrayList<String>();
        List<Session> sessions = getListForType(Session.class);
        synchronized (this) {
            if (pred != null && !pred.equals("")) {
                Predicate predicate = new Predicate(pred, Session.class);
                for (Session sess : sessions) {
                    if (sess.getDateTime() != null && sess.getDuration() != 0l)
                    {
                        if (predicate.matches(sess))
                        {
                            returnList.add(sess.getUID());
                        }
                    }
                }
            }
            return returnList;
        }
    }


    /**
     * Filter-and-sort for session filter criteria. Empty pred returns them all, and the sort step
     * runs only for a non-empty sortField.
     */
    public List<SessionsFilterCriteria> getAllSessionsFilterCriteriaThatMatchPredicate(String pred, String sortField, boolean ascending){
        List<SessionsFilterCriteria> returnList = new ArrayList<SessionsFilterCriteria>();
        List<SessionsFilterCriteria> sessionFilterCriteria = getListForType(SessionsFilterCriteria.class);
        if (pred != null && !pred.equals(""))
        {
            Predicate predicate = new Predicate(pred, SessionsFilterCriteria.class);
            for (SessionsFilterCriteria filterCriteria : sessionFilterCriteria)
            {
                if (predicate.matches(filterCriteria))
                {
                    returnList.add(filterCriteria);
                }
            }
        }
        else
        {
            returnList.addAll(sessionFilterCriteria);
        }
        if (sortField != null && !sortField.equals(""))
        {
            Collections.sort(returnList, new EntityComparator(sortField, ascending));
        }
        return returnList;

    }

    @SuppressWarnings("unchecked")
    public <T extends HelperSQLObject> List<T> getListForType(Class<T> clazz) {
        // The unchecked cast relies on the invariant that each map key's list holds only instances
        // stored under that exact class, which addObject keeps by keying on getClass().
        List<T> list = (List<T>) objects.get(clazz);
        // A missing class gets an empty ArrayList that is stored in the map. The result is
        // therefore never null, and later adds to it are kept. It is the live cached list, not a
        // copy.
        if (list == null) {
            list = new ArrayList<T>();
            objects.put(clazz, list);
        }
        return list;
    }

    /**
     * Queues a new object for insert and makes it visible to lookups at once. Objects already
     * queued, compared with equals, are ignored, so repeated calls add it once. Synchronized on
     * the context, like save.
     */
    public synchronized void addObject(HelperSQLObject object) {
        if (!addedObjects.contains(object)) {
            // Keyed by the object's runtime class, so an instance of a subclass lands in its
            // subclass's list, not in the list of a declared parent type.
            List<HelperSQLObject> list = (List<HelperSQLObject>) getListForType(object.getClass());
            list.add(object);
            addedObjects.add(object);
        }
    }

    /**
     * Creates a link row between two entities through reflection and queues it for insert; it does
     * not save the link itself. The link class must have a public constructor taking a
     * ManagedObjectContext, otherwise the reflection exception is printed and no link is added.
     */
    public <T extends LinkTable, E extends HelperSQLObject> void addRelationship(Class<T> relationshipType, E a, E b) {
        if (a != null && b != null) {
            // An id of 0 marks an object not yet inserted. Saving first gives pending objects
            // their database ids, because save() stores each generated id with setID, so the link
            // receives real ids instead of 0.
            if (a.getID() == 0 || b.getID() == 0) {
                // need to save in order to get ids
                save();
            }
            synchronized (this) {
                try {
                    // getConstructor finds public constructors only; a link class whose context
                    // constructor is not public fails with NoSuchMethodException.
                    Constructor<T> constructor = relationshipType.getConstructor(new Class<?>[]{ManagedObjectContext.class});

                    T link = constructor.newInstance(this);
                    // The two ends of a PathwayPoint_PathwayPoint link can be of the same class,
                    // so the positions 0 and 1 passed as the third argument keep the two columns
                    // apart. Other link types pass null.
                    if (relationshipType.equals(PathwayPoint_PathwayPoint.class)) {
                        link = constructor.newInstance(this);
                        link.setID(a.getClass(), a.getID(), 0);
                        link.setID(b.getClass(), b.getID(), 1);
                    } else {
                        link.setID(a.getClass(), a.getID(), null);
                        link.setID(b.getClass(), b.getID(), null);
                    }
                    // The link reaches the cache and the insert queue only when every reflective
                    // step succeeded.
                    addObject(link);
                } catch (IllegalAccessException e) {
                    e.printStackTrace();
                } catch (InvocationTargetException e) {
                    e.printStackTrace();
                } catch (InstantiationException e) {
                    e.printStackTrace();
                } catch (NoSuchMethodException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Same as the void version but returns the created link, or null when either object is null or
     * construction failed. It never uses positional setID arguments, so ends of the same class are
     * not told apart by position.
     */
    public <T extends LinkTable, E extends HelperSQLObject> T addRelationship(Class<T> relationshipType, E a, E b, boolean toOverload) {
        T link = null;
        if (a != null && b != null) {
            if (a.getID() == 0 || b.getID() == 0) {
                // need to save in order to get ids
                save();
            }
            synchronized (this) {
                try {
                    Constructor<T> constructor = relationshipType.getConstructor(new Class<?>[]{ManagedObjectContext.class});
                    link = constructor.newInstance(this);
                    link.setID(a.getClass(), a.getID(), null);
                    link.setID(b.getClass(), b.getID(), null);
                    addObject(link);
                } catch (IllegalAccessException e) {
                    e.printStackTrace();
                } catch (InvocationTargetException e) {
                    e.printStackTrace();
                } catch (InstantiationException e) {
                    e.printStackTrace();
                } catch (NoSuchMethodException e) {
                    e.printStackTrace();
                }
            }
        }
        return link;
    }

    /**
     * Three-column variant: saves first if any of the three objects has id 0, then builds one link
     * carrying all three ids and queues it. Any null argument makes it do nothing.
     */
    public <T extends LinkTable, E extends HelperSQLObject> void addDoubleRelationships(Class<T> relationshipType, E a, E b, E c)
    {
        if (a != null && b != null && c != null)
        {
            // One save covers all three objects, since save inserts every queued object in a
            // single transaction.
            if (a.getID() == 0 || b.getID() == 0 || c.getID() == 0)
            {
                // need to save in order to get ids
                save();
            }

            synchronized (this) {
                try {
                    Constructor<T> constructor = relationshipType.getConstructor(new Class<?>[]{ManagedObjectContext.class});
                    T link = constructor.newInstance(this);
                    link.setID(a.getClass(), a.getID(), null);
                    link.setID(b.getClass(), b.getID(), null);
                    link.setID(c.getClass(), c.getID(), null);
                    addObject(link);
                }
                catch (IllegalAccessException e)
                {
                    e.printStackTrace();
                }
                catch (InvocationTargetException e)
                {
                    e.printStackTrace();
                }
                catch (InstantiationException e)
                {
                    e.printStackTrace();
                }
                catch (NoSuchMethodException e)
                {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Writes the note to the database straight away instead of queuing it, then records its id on
     * the exhibitor and saves. An exhibitor with a positive note id has its note updated in place.
     * Otherwise the note is inserted, gets the new id and is appended to the cached ExhibitorNote
     * list.
     */
    public void addNotesToExhibitor(Exhibitor exh, ExhibitorNote exhibitorNote) {
        CSAttendeeSQL backend = openBackend();
        long noteID = 0;
        // The branch depends on the exhibitor's stored note id, not the note's own id. On update,
        // noteID is taken from the note object, so the exhibitor ends up pointing at whatever id
        // that note carries.
        if(exh.getNoteID() > 0){
            noteID = exhibitorNote.id;
            backend.updateObject(exhibitorNote);

        }else{
            // insertObject returns the new row id. Assigning it back keeps the cached note
            // consistent with its row, which findAllNotesForExibitor needs to match by id.
            noteID = backend.insertObject(exhibitorNote);
            exhibitorNote.setID(noteID);
            List<ExhibitorNote> list = getListForType(ExhibitorNote.class);
            list.add(exhibitorNote);
        }
        // The exhibitor is marked dirty here, and the open made at the start is released before
        // save(), keeping openCount balanced.
        exh.setNoteID(noteID);
        exh.setRecordDirty(true);
        closeBackend();

        save();
    }

    /**
     * Queues an object for deletion once, compared with equals, and drops it from its cached list
     * right away, so lookups stop returning it before save() runs.
     */
    public synchronized void addDeletedObject(HelperSQLObject object) {
        if (!deletedObjects.contains(object)) {
            deletedObjects.add(object);
            // Removal uses the runtime-class list, mirroring addObject.
            getListForType(object.getClass()).remove(object);
        }
    }

    /**
     * Queues an update unless the object is already waiting for update or for insert. A pending
     * insert writes the object's current state anyway.
     */
    public synchronized void addUpdatedObject(HelperSQLObject object) {
        if (!updatedObjects.contains(object) && !addedObjects.contains(object)) {
            updatedObjects.add(object);
            // The dirty flag is cleared when the object is queued, not when it is written. An
            // object is therefore not dirty while its update still waits for save().
            object.isRecordDirty = false;
        }
    }

    /**
     * Generic id lookup over the live cached list for the type. The cast is safe under the
     * per-class list invariant, and the method returns null when no object has that id.
     */
    public <T extends HelperSQLObject> T findEntityByID(Class<T> type, long id) {
        for (HelperSQLObject object : getListForType(type)) {
            if (object.getID() == id) {
                return (T) object;
            }
        }
        return null;
    }

    // restore relationships of all managed objects
    private void restoreRelationships() {
        // Fills single-valued relationship fields on every cached entity by following link tables
        // in memory. It holds the context monitor throughout, so queue operations wait.
        synchronized (this) {
            // iterate over all classes in our map to load relationships
            HashMap<Class<?>, List<? extends HelperSQLObject>> copyOfObjects = new HashMap<Class<?>, List<? extends HelperSQLObject>>();
            // Iterating a copy is needed because findEntityForRelationship calls getListForType,
            // which may put a new key into objects. Changing the HashMap while iterating its
            // values would throw ConcurrentModificationException.
            copyOfObjects.putAll(objects);
            for (List<? extends HelperSQLObject> entityList : copyOfObjects.values()) {
                for (HelperSQLObject entity : entityList) {
                    // getFields returns public fields only, including inherited ones, so
                    // non-public relationship fields are never filled.
                    Field[] fields = entity.getClass().getFields();
                    for (Field field : fields) {
                        // Only fields accepted by the isRelationship check and declared as a
                        // HelperSQLObject type qualify. Collection-typed relationship fields fail
                        // the isAssignableFrom test and are left alone.
                        if (HelperSQLObject.isRelationship(field) && HelperSQLObject.class.isAssignableFrom(field.getType())) {
                            Class<? extends HelperSQLObject> type = (Class<? extends HelperSQLObject>) field.getType();
                            JoinTable joinTable = field.getAnnotation(JoinTable.class);
                            if (joinTable != null) {
                                try {
                                    // The found entity, or null when no link matches, is written
                                    // into the field. An earlier value is overwritten even when
                                    // the lookup finds nothing.
                                    field.set(entity, findEntityForRelationship(type, entity.getClass(), joinTable.value(), entity.getID()));
                                } catch (IllegalAccessException e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                    }
                }
            }
        }
    }

    // look up a relationship entity to be placed in an entity's field
    public <T extends HelperSQLObject, J extends LinkTable> T findEntityForRelationship(Class<T> entityType,
                                                                                       Class<? extends HelperSQLObject> objectType, Class<J> joinType, long id) {
        // Two nested linear scans, so the cost is links times entities. Both lists come from the
        // cache, so an unloaded link table gives null.
        List<T> entities = getListForType(entityType);
        List<J> links = getListForType(joinType);
        for (J link : links) {
            // A link matches when its column for objectType holds the given id. Its entityType
            // column then gives the id to look for among the entities.
            if (link.getID(objectType) == id) {
                for (T object : entities) {
                    // Returns the first resolvable match. A matching link whose target is missing
                    // from the cache does not end the search; later links are still tried.
                    if (object.getID() == link.getID(entityType)) {
                        return object;
                    }
                }
            }
        }
        return null;
    }

    // find all related entities using a relationship annotation
    public <T extends HelperSQLObject> List<T> findRelatedEntities(Class<? extends LinkTable> relationshipType, HelperSQLObject entity) {
        // Delegates with the entity's runtime class and id, so the entity must belong to a class
        // the join columns are declared for.
        return findRelatedEntities(relationshipType, entity.getClass(), entity.getID());
    }

    public <T extends HelperSQLObject> List<T> findRelatedEntities(Class<? extends LinkTable> relationshipType, HelperSQLObject entity, String orderBy) {
        return findRelatedEntities(relationshipType, entity.getClass(), entity.getID(), orderBy);
    }

    public <T extends HelperSQLObject> List<T> findRelatedEntitiesByShowCode(Class<? extends LinkTable> relationshipType, HelperSQLObject entity, String showCode) {
        // A null entity returns null instead of an empty list.
        return entity != null ? findRelatedEntitiesByShowCode(relationshipType, entity.getClass(), entity.getID(), showCode) : null;
    }

    /**
     * Reads the related ids from the link table in the database, not from the cached link list,
     * then picks those entities from the cache. Rows saved in the database but not loaded into the
     * cache give no result, and cached links that are not yet saved are not seen.
     */
    public <T extends HelperSQLObject> List<T> findRelatedEntities(Class<? extends LinkTable> relationshipType,
                                                                   Class<? extends HelperSQLObject> parentType, long id) {
        // step1: determine destination type
        JoinColumn[] columns = LinkTable.getJoinColumns(relationshipType, parentType);
        // getJoinColumns is expected to return the parent-side column first and the related column
        // second. The related type comes from the second column's references() value.
        JoinColumn parentColumn = columns[0];
        JoinColumn relatedColumn = columns[1];
        String parentColumnName = parentColumn.name();
        String relatedColumnName = relatedColumn.name();
        // The cast assumes that references() on the related column names a HelperSQLObject
        // subclass, whose cached list is searched below.
        Class<? extends HelperSQLObject> relatedType = (Class<? extends HelperSQLObject>) relatedColumn.references();

        // step2: query the join table for ids of the related entities
        Cursor cursor = query(relationshipType, new String[]{relatedColumnName}, parentColumnName + "=?", new String[]{String.valueOf(id)},
                parentColumnName, true);
        // The array is sized from the row count before reading, and the cursor is closed once the
        // ids are copied, so the later search holds no database resource.
        int count = cursor.getCount();
        long ids[] = new long[count];
        if (cursor.moveToFirst()) {
            int i = 0;
            do {
                ids[i++] = cursor.getLong(0);
            } while (cursor.moveToNext());
        }
        cursor.close();
        // binary search below needs sorted ids
        Arrays.sort(ids);

        // step3: retrieve the related entities from the table
        List<T> entities = new ArrayList<T>(count);
        // Result order follows the cached list, not the link rows, and each cached entity is added
        // at most once. Example: link ids {7, 3, 7} sorted to {3, 7, 7} add the entities with id 3
        // and 7 once each, in cache order.
        for (HelperSQLObject entity : getListForType(relatedType)) {
            // binarySearch is only valid on the sorted array; a non-negative result means the id
            // is present.
            if (Arrays.binarySearch(ids, entity.getID()) >= 0) {
                entities.add((T) entity);
            }
        }
        return entities;
    }

    /**
     * Ordered variant: the link table is queried sorted by orderBy, which is also selected as a
     * second column. The ids are then resolved in that query order, so the result follows the
     * link's ordering column.
     */
    public <T extends HelperSQLObject> List<T> findRelatedEntities(Class<? extends LinkTable> relationshipType,
                                                                   Class<? extends HelperSQLObject> parentType, long id, String orderBy) {
        // step1: determine destination type
        JoinColumn[] columns = LinkTable.getJoinColumns(relationshipType, parentType);
        JoinColumn parentColumn = columns[0];
        JoinColumn relatedColumn = columns[1];
        String parentColumnName = parentColumn.name();
        String relatedColumnName = relatedColumn.name();
        Class<? extends HelperSQLObject> relatedType = (Class<? extends HelperSQLObject>) relatedColumn.references();
        // step2: query the join table for ids of the related entities
        Cursor cursor = query(relationshipType, new String[]{relatedColumnName, orderBy}, parentColumnName + "=?", new String[]{String
                .valueOf(id)}, orderBy, true);
        // Only column 0, the related id, is read; the orderBy column serves the SQL ordering
        // alone.
        int count = cursor.getCount();
        long ids[] = new long[count];
        if (cursor.moveToFirst()) {
            int i = 0;
            do {
                ids[i++] = cursor.getLong(0);
            } while (cursor.moveToNext());
        }
        cursor.close();
        // step3: retrieve the related entities from the table
        List<T> entities = new ArrayList<T>(count);
        // A snapshot of the related entities is scanned once for every id. Duplicate ids in the
        // link table produce duplicate entries: ids {5, 5} add entity 5 twice.
        CopyOnWriteArrayList<HelperSQLObject> allObjs = new CopyOnWriteArrayList<HelperSQLObject>(getListForType(relatedType));
        // The long[] values are boxed to Long here and unboxed again in the comparison, so the
        // match is numeric, not by reference.
        for (Long key : ids) {
            for (HelperSQLObject entity : allObjs) {
                if (key == entity.getID()) {
                    entities.add((T) entity);
                }
            }
        }
        return entities;
    }

    /**
     * Same lookup as findRelatedEntities, plus an optional showCode filter on the link table. A
     * non-empty showCode requires the join table to have a showCode column, otherwise the query
     * fails.
     */
    public <T extends HelperSQLObject> List<T> findRelatedEntitiesByShowCode(Class<? extends LinkTable> relationshipType,
                                                                             Class<? extends HelperSQLObject> parentType, long id, String showCode) {
        // step1: determine destination type
        JoinColumn[] columns = LinkTable.getJoinColumns(relationshipType, parentType);
        JoinColumn parentColumn = columns[0];
        JoinColumn relatedColumn = columns[1];
        String parentColumnName = parentColumn.name();
        String relatedColumnName = relatedColumn.name();
        Class<? extends HelperSQLObject> relatedType = (Class<? extends HelperSQLObject>) relatedColumn.references();
        Cursor c;
        // TextUtils.isEmpty treats null and an empty string alike, so both fall back to the
        // unfiltered query.
        if (TextUtils.isEmpty(showCode)) {
            // step2: query the join table for ids of the related entities
            c = query(relationshipType, new String[]{relatedColumnName}, parentColumnName + "=?", new String[]{String.valueOf(id)},
                    parentColumnName, true);
        } else {
            // step2: query the join table for ids of the related entities
            c = query(relationshipType, new String[]{relatedColumnName}, parentColumnName + "=? AND showCode=?", new String[]{String.valueOf(id), showCode},
                    parentColumnName, true);
        }
        // Rows are resolved in query order against the live cached list, and duplicate ids give
        // duplicate entries, like the ordered variant.
        int count = c.getCount();
        long ids[] = new long[count];
        if (c.moveToFirst()) {
            int i = 0;
            do {
                ids[i++] = c.getLong(0);
            } while (c.moveToNext());
        }
        c.close();
        // step3: retrieve the related entities from the table
        List<T> entities = new ArrayList<T>(count);
        // Unlike the ordered variant, this scan iterates the live list, not a snapshot.
        for (Long key : ids) {
            for (HelperSQLObject entity : getListForType(relatedType)) {
                if (key == entity.getID()) {
                    entities.add((T) entity);
                }
            }
        }
        return entities;
    }

    /**
     * Collects distinct speakers linked to the session through the cached Session_Speaker rows,
     * then orders them by each speaker's sequence within that session.
     */
    public List<Speaker> findAllSpeakersForSession(long sessionID) {
        List<Speaker> speakerList = new ArrayList<Speaker>();
        CopyOnWriteArrayList<Session_Speaker> ss = new CopyOnWriteArrayList<Session_Speaker>(getListForType(Session_Speaker.class));
        Speaker speaker;
        for (Session_Speaker ses_spk : ss) {
            if (ses_spk.getID(Session.class) == sessionID) {
                speaker = findSpeakerWithID(ses_spk.getID(Speaker.class));
                if (speaker != null && !speakerList.contains(speaker)) {
                    speakerList.add(speaker);
                }
            }
        }
        // SpeakerComparator looks up the link rows again for every comparison, so sorting n
        // speakers scans the link list about n log n times.
        Collections.sort(speakerList, new SpeakerComparator(sessionID));
        return speakerList;
    }

    /**
     * Returns the first link tying this speaker to this session, or null. Both arguments are boxed
     * Longs compared with the getID results.
     */
    public Session_Speaker findSession_SpeakerWithID(Long id, Long sessionId) {
        CopyOnWriteArrayList<Session_Speaker> ss = new CopyOnWriteArrayList<Session_Speaker>(getListForType(Session_Speaker.class));
        for (Session_Speaker speaker : ss) {
            if (speaker.getID(Speaker.class) == id && speaker.getID(Session.class) == sessionId) {
                return speaker;
            }
        }
        return null;
    }

    public Speaker findSpeakerWithID(Long id) {
        for (Speaker speaker : getListForType(Speaker.class)) {
            if (speaker.getID() == id) {
                return speaker;
            }
        }
        return null;
    }

    /**
     * Orders speakers by their sequence on the given session's link row, ties broken by first
     * name. Example: sequences 2 and 1 put the speaker with 1 first; equal sequences put Anna
     * before Ben.
     */
    class SpeakerComparator implements Comparator<Speaker>{

        /**
         * Session whose link rows supply the sequences; fixed at construction.
         */
        long sessionId;


        SpeakerComparator(long id){
            sessionId = id;
        }

        @Override
        public int compare(Speaker s1, Speaker s2) {
            // Speakers without a link for this session sort after those with one. Two unlinked
            // speakers compare as equal (0).
            int i = 0;
            Session_Speaker session_speaker1 = findSession_SpeakerWithID(s1.getID(), sessionId);
            Session_Speaker session_speaker2 = findSession_SpeakerWithID(s2.getID(), sessionId);

            // Both links exist, so the sequence decides, with getFirstName as the tie-breaker;
            // first names are expected to be non-null there.
            if (session_speaker1!=null && session_speaker2!=null){
                if (session_speaker1.getSequence() > session_speaker2.getSequence())
                    i = 1;
                else if (session_speaker1.getSequence() < session_speaker2.getSequence())
                    i = -1;
                else
                    i = s1.getFirstName().compareTo(s2.getFirstName());
            } else if (session_speaker1 != null) {
                i = -1;
            } else if (session_speaker2 != null) {
                i = 1;
            }

            return i;
        }

    }

    /**
     * Returns a list of zero or one note: the first cached ExhibitorNote whose id equals the
     * exhibitor's note id. An exhibitor with no note id only matches a note whose id equals that
     * unset value.
     */
    public List<ExhibitorNote> findAllNotesForExibitor(Exhibitor exh){
        List<ExhibitorNote> exhibitorNotes = new ArrayList<ExhibitorNote>();

        for(ExhibitorNote note: getListForType(ExhibitorNote.class)){
            // The loop stops at the first match, so the list never holds more than one note.
            if(exh.getNoteID() == note.getID()){
                exhibitorNotes.add(note);
                break;
            }
        }
        return exhibitorNotes;
    }

    /**
     * Synchronized on the context, so it cannot run while addObject or save change the cached
     * lists through this object. Each exhibitor's getUID() must be non-null for the equals call.
     */
    public Exhibitor findExhibitorByUID(String uid) {
        synchronized (this) {
            for (Exhibitor exhibitor : getListForType(Exhibitor.class)) {
                if (exhibitor.getUID().equals(uid)) {
                    return exhibitor;
                }
            }
        }
        return null;
    }

    /**
     * Unlocked linear scan by numeric id over the live list; returns null when absent.
     */
    public Exhibitor findExhibitorByID(long id) {
        for (Exhibitor exhibitor : getListForType(Exhibitor.class)) {
            if (exhibitor.getID() == id) {
                return exhibitor;
            }
        }
        return null;
    }

    /**
     * A category matches only when both UID and type are equal, so the same UID may exist once per
     * type. Each cached category's UID and type are expected non-null.
     */
    public ProductCategory findExhibitorCategoryByUID(String UID, String type) {
        List<ProductCategory> categories = getListForType(ProductCategory.class);
        for (int i = 0; i < categories.size(); i++) {
            if (categories.get(i).getUID().equals(UID) && categories.get(i).getType().equals(type)) {
                return categories.get(i);
            }
        }
        return null;
    }

    /**
     * Index-based scan by numeric id; returns the first match or null.
     */
    public ProductCategory findExhibitorCategoryByID(long ID) {
        List<ProductCategory> categories = getListForType(ProductCategory.class);
        for (int i = 0; i < categories.size(); i++) {
            if (categories.get(i).getID() == ID) {
                return categories.get(i);
            }
        }
        return null;
    }

    /**
     * Same id scan for session handouts. The local is named categories, but the list holds
     * SessionHandout objects.
     */
    public SessionHandout findSessionHandoutByID(long ID) {
        List<SessionHandout> categories = getListForType(SessionHandout.class);
        for (int i = 0; i < categories.size(); i++) {
            if (categories.get(i).getID() == ID) {
                return categories.get(i);
            }
        }
        return null;
    }

    /**
     * Matches on the literature's own string id, not the numeric database id, and returns the
     * first equal one.
     */
    public ExhibitorLiterature findExhibitorLiteratureByID(String litID) {
        List<ExhibitorLiterature> allLiterature = getListForType(ExhibitorLiterature.class);
        for (int i = 0; i < allLiterature.size(); i++) {
            if (allLiterature.get(i).getLiteratureID().equals(litID)) {
                return allLiterature.get(i);
            }
        }
        return null;
    }

    public ExhibitorPressRelease findExhibitorPressReleaseByID(String prsID) {
        List<ExhibitorPressRelease> allPressRelease = getListForType(ExhibitorPressRelease.class);
        for (int i = 0; i < allPressRelease.size(); i++) {
            if (allPressRelease.get(i).getPressReleaseID().equals(prsID)) {
                return allPressRelease.get(i);
            }
        }
        return null;
    }

    public ExhibitorVideo findExhibitorVideoByID(String vidID) {
        List<ExhibitorVideo> allVideo = getListForType(ExhibitorVideo.class);
        for (int i = 0; i < allVideo.size(); i++) {
            if (allVideo.get(i).getVideoID().equals(vidID)) {
                return allVideo.get(i);
            }
        }
        return null;
    }

    /**
     * First additional-info record whose unique id string equals the argument, or null.
     */
    public ExhibitorAdditionalInfo findExhibitorAdditionalInfoByUniqueId(String additionalInfoUniqueId){
        List<ExhibitorAdditionalInfo> allAdditionalInfo=getListForType(ExhibitorAdditionalInfo.class);
        for(int i=0;i<allAdditionalInfo.size();i++){
            if(allAdditionalInfo.get(i).getUniqueId().equals(additionalInfoUniqueId)){
                return allAdditionalInfo.get(i);
            }
        }
        return null;
    }

    /**
     * Walks the cached Exhibitor_Literature links, so it returns nothing until lazyLoadEntities
     * has loaded them. Each match is resolved with findEntityByID, and unresolvable links are
     * skipped.
     */
    public List<ExhibitorLiterature> findAllLiteratureForExhibitor(Exhibitor exhibitor) {
        List<ExhibitorLiterature> selectedLiterature = new ArrayList<ExhibitorLiterature>();
        ExhibitorLiterature literature;
        // This loop iterates the live link list. The press-release, video and additional-info
        // variants that follow use the same pattern.
        for (Exhibitor_Literature link : getListForType(Exhibitor_Literature.class)) {
            if (link.getID(Exhibitor.class) == exhibitor.getID()) {
                literature = findEntityByID(ExhibitorLiterature.class, link.getID(ExhibitorLiterature.class));
                if (literature != null) {
                    selectedLiterature.add(literature);
                }
            }
        }
        return selectedLiterature;
    }

    public List<ExhibitorPressRelease> findAllPressReleaseForExhibitor(Exhibitor exhibitor) {
        List<ExhibitorPressRelease> selectedPressRelease = new ArrayList<ExhibitorPressRelease>();

        ExhibitorPressRelease pressRelease;
        for (Exhibitor_PressRelease link : getListForType(Exhibitor_PressRelease.class)) {
            if (link.getID(Exhibitor.class) == exhibitor.getID()) {
                pressRelease = findEntityByID(ExhibitorPressRelease.class, link.getID(ExhibitorPressRelease.class));
                if (pressRelease != null) {
                    selectedPressRelease.add(pressRelease);
                }
            }
        }
        return selectedPressRelease;
    }

    public List<ExhibitorVideo> findAllVideoForExhibitor(Exhibitor exhibitor) {
        List<ExhibitorVideo> selectedVideo = new ArrayList<ExhibitorVideo>();
        ExhibitorVideo video;
        for (Exhibitor_Video link : getListForType(Exhibitor_Video.class)) {
            if (link.getID(Exhibitor.class) == exhibitor.getID()) {
                video = findEntityByID(ExhibitorVideo.class, link.getID(ExhibitorVideo.class));
                if (video != null) {
                    selectedVideo.add(video);
                }
            }
        }
        return selectedVideo;
    }

    /**
     * Every additional-info record linked to the exhibitor, in link order, skipping links whose
     * target is not cached.
     */
    public List<ExhibitorAdditionalInfo> findAllAdditionalInfoForExhibitor(Exhibitor exhibitor){
        List<ExhibitorAdditionalInfo> selectedAdditionalInfo=new ArrayList<ExhibitorAdditionalInfo>();
        ExhibitorAdditionalInfo additionalInfo;
        for(Exhibitor_AdditionalInfo link:getListForType(Exhibitor_AdditionalInfo.class)){
            if(link.getID(Exhibitor.class)==exhibitor.getID()){
                additionalInfo=findEntityByID(ExhibitorAdditionalInfo.class,link.getID(ExhibitorAdditionalInfo.class));
                if(additionalInfo!=null){
                    selectedAdditionalInfo.add(additionalInfo);
                }
            }
        }
        return selectedAdditionalInfo;
    }

    //returns the exhibitor's additional info whose field name contains the filter
    public List<ExhibitorAdditionalInfo> findAllAdditionalInfoForExhibitor(Exhibitor exhibitor, String filter){
        // Same as the unfiltered version, but keeps only records whose field name contains filter
        // as a case-sensitive substring. The links are scanned as a snapshot.
        List<ExhibitorAdditionalInfo> selectedAdditionalInfo=new ArrayList<ExhibitorAdditionalInfo>();

        ExhibitorAdditionalInfo additionalInfo;
        CopyOnWriteArrayList<Exhibitor_AdditionalInfo> additionalInfoList = new CopyOnWriteArrayList<Exhibitor_AdditionalInfo>(getListForType(Exhibitor_AdditionalInfo.class));

        for(Exhibitor_AdditionalInfo link:additionalInfoList){
            if(link.getID(Exhibitor.class)==exhibitor.getID()){
                additionalInfo=findEntityByID(ExhibitorAdditionalInfo.class,link.getID(ExhibitorAdditionalInfo.class));
                // String.contains with an empty filter is true, so an empty filter keeps every
                // linked record.
                if(additionalInfo!=null && additionalInfo.getFieldName().contains(filter)){
                    selectedAdditionalInfo.add(additionalInfo);
                }
            }
        }
        return selectedAdditionalInfo;
    }

    /**
     * Produces one entry per Exhibitor_AdditionalInfo link. An exhibitor with three info links
     * appears three times, so callers wanting distinct exhibitors must de-duplicate.
     */
    public List<Exhibitor> getAllExhibitorsWithAddtionalInfo()
    {
        List<Exhibitor> exhibitorList = new ArrayList<Exhibitor>();
        Exhibitor exhibitor;
        for (Exhibitor_AdditionalInfo link : getListForType(Exhibitor_AdditionalInfo.class))
        {
            exhibitor = findEntityByID(Exhibitor.class, link.getID(Exhibitor.class));
            if (exhibitor != null)
            {
                exhibitorList.add(exhibitor);
            }
        }
        return exhibitorList;
    }

    /**
     * Appointments with a null UID are skipped instead of throwing. A null argument matches
     * nothing and yields null.
     */
    public Appointment findAppointmentByUID(String UID) {
        Appointment returnAppointment = null;
        List<Appointment> appointments = getListForType(Appointment.class);
        for (int i = 0; i < appointments.size(); i++) {
            Appointment appointment = appointments.get(i);
            String appointmentUID = appointment.getUID();
            if (appointmentUID != null && appointmentUID.equals(UID)) { //match found
                returnAppointment = appointment;
                break;
            }
        }
        return returnAppointment;
    }

    /**
     * First appointment whose numeric id equals the argument, or null.
     */
    public Appointment findAppointmentByID(long _id) {
        Appointment returnAppointment = null;
        List<Appointment> appointments = getListForType(Appointment.class);
        for (int i = 0; i < appointments.size(); i++) {
            Appointment appointment = appointments.get(i);
            if (appointment.getID() == _id) { //match found
                returnAppointment = appointment;
                break;
            }
        }
        return returnAppointment;
    }

    /**
     * First broadcast message with an equal UID. Each cached message is expected to carry a
     * non-null UID.
     */
    public BroadcastMessage findBroadcastMessageByUID(String UID) {
        BroadcastMessage returnBroadcastMessage = null;
        List<BroadcastMessage> broadcastMessages = getListForType(BroadcastMessage.class);
        for (int i = 0; i < broadcastMessages.size(); i++) {
            if (broadcastMessages.get(i).getUID().equals(UID)) { //exact match found
                returnBroadcastMessage = broadcastMessages.get(i);
                break;
            }
        }
        return returnBroadcastMessage;
    }

    /**
     * Null or empty UID returns null without scanning; otherwise it returns the first match from a
     * snapshot of the sessions.
     */
    public Session findSessionByUID(String UID) {
        // The snapshot means sessions added while this runs are ignored rather than causing a
        // failure.
        if (!TextUtils.isEmpty(UID)) {
            Session session = null;
            CopyOnWriteArrayList<Session> sessions = new CopyOnWriteArrayList<Session>(getListForType(Session.class));
            for (int i = 0; i < sessions.size(); i++) {
                if (sessions.get(i).getUID().equals(UID)) { //exact match found
                    session = sessions.get(i);
                    break;
                }
            }
            return session;
        }else{
            return null;
        }
    }

    /**
     * An id of 0 returns null at once. That is the same value addRelationship treats as not yet
     * inserted, so unsaved sessions are never returned by id.
     */
    public Session findSessionByID(long ID) {
        if(ID != 0){
            CopyOnWriteArrayList<Session> sessions = new CopyOnWriteArrayList<Session>(getListForType(Session.class));
            for (int i = 0; i < sessions.size(); i++) {
                if (sessions.get(i).getID() == ID) { //exact match found
                    return sessions.get(i);
                }
            }
            return null;
        }else{
            return null;
        }
    }

    /**
     * Getting session and conflict Session with parent child information
     * <p>
     * @param UID
     * @return Map
     */
    public Map<String, Session> findParentChildSessionByUID(String UID) {
        // A null UID returns null. Otherwise the result is an insertion-ordered map, possibly
        // empty if the session is not cached.
        Map<String, Session> sessionMap = null;
        if (UID == null) {
            return null;
        }

        // LinkedHashMap keeps insertion order: the current session's key first, then up to two
        // related sessions, then the parentsession_ entry.
        sessionMap = new LinkedHashMap<String, Session>();

        // Stays empty when the session is unknown, which skips the whole related-session search
        // below.
        String parentUid = "";
        boolean isParent = false;
        // A parent stores its own UID as parentUid, while a child stores the UID of its parent.
        // The search below then looks for sessions whose parentUid equals that value.
        Session currentSession = findSessionByUID(UID);

        /**
         * Current session is parent or child
         */
        if (currentSession != null) {
            if (currentSession.getIsParent()) {
                sessionMap.put("parent", currentSession);
                isParent = true;
                parentUid = currentSession.getUID();
            } else {
                isParent = false;
                sessionMap.put("child", currentSession);
                parentUid = currentSession.getParentUid();
            }
        }

        // The parentsession_ entry is added only when a parent UID is known, so a child without a
        // parent UID yields just the child entry.
        if (!TextUtils.isEmpty(parentUid)) {
            List<Session> sessionList = getListForType(Session.class);

            // Sorts the shared cached Session list in place by date and then name. Every later
            // reader of getListForType(Session.class) sees this new order.
            Collections.sort(sessionList, new SessionComparator());
            Session moreSession = null;
            // i counts found related sessions; the loops stop once two have been stored.
            int i = 1;
            String tagName;
            /**
             * Finding related session if current session is parent then take other child session
             * as related session
             */
            if (isParent) {
                // The current session is a parent, so the sessions found are its children, stored
                // under session1 and session2.
                tagName = "session";
                for (Iterator<Session> iterator = sessionList.iterator(); iterator.hasNext();) {
                    // Tested before taking the next element, so at most two related sessions are
                    // stored even when more exist.
                    if (i > 2) {
                        break;
                    }

                    moreSession = iterator.next();
                    if (moreSession != currentSession && !TextUtils.isEmpty(moreSession.getParentUid())
                            && moreSession.getParentUid().equals(parentUid)) {
                        sessionMap.put((tagName + i), moreSession);
                        i++;
                    }
                }

            } else {
                // The current session is a child, so its siblings are stored under others1 and
                // others2. Example: sorted [P, A, C, B, D], current C with parent P and A, B, D
                // children of P gives others1=A, others2=B, and D is not reached.
                tagName = "others";
                for (Iterator<Session> iterator = sessionList.iterator(); iterator.hasNext();) {
                    if (i > 2) {
                        break;
                    }

                    moreSession = iterator.next();
                    if (moreSession != currentSession && !TextUtils.isEmpty(moreSession.getParentUid())
                            && moreSession.getParentUid().equals(parentUid) && !moreSession.getUID().equals(UID)) {
                        sessionMap.put((tagName + i), moreSession);
                        i++;
                    }
                }

            }

            // Looked up by UID even when the current session is itself that parent.
            Session parentSessionName = findSessionByUID(parentUid);
            // The key becomes parentsession_true or parentsession_false, telling callers which
            // role the current session had. The value is null if the parent is not cached.
            sessionMap.put("parentsession_" + isParent, parentSessionName);
        }

        return sessionMap;
    }

    /**
     * Orders sessions by dateTime, earliest first, with ties broken by name. Sessions with a date
     * come before those without, and two undated sessions compare as equal.
     */
    class SessionComparator implements Comparator<Session> {
        @Override
        public int compare(Session s1, Session s2) {
            int i = 0;

            // before and after are compared on the two dates, so equal instants fall through to
            // the name comparison, which expects non-null names.
            if (s1.getDateTime() != null && s2.getDateTime() != null) {
                if (s1.getDateTime().after(s2.getDateTime())) {
                    i = 1;
                } else if (s1.getDateTime().before(s2.getDateTime())) {
                    i = -1;
                } else {
                    i = s1.getName().compareTo(s2.getName());
                }
            } else if (s1.getDateTime() != null) {
                i = -1;
            } else if (s2.getDateTime() != null) {
                i = 1;
            }
            return i;
        }

    }

    /**
     * First speaker, from a snapshot, whose UID equals uid. A null uid matches none and gives
     * null.
     */
    public Speaker findSpeakerByUID(String uid){
        CopyOnWriteArrayList<Speaker> allSpeakers = new CopyOnWriteArrayList<Speaker>(getListForType(Speaker.class));
        for(Speaker speaker: allSpeakers){
            if(speaker.getUID().equals(uid)){
                return speaker;
            }
        }

        return null;
    }

    /**
     * UserProfile is not among the classes loaded at start-up, so this searches only profiles
     * added to the cache during this run.
     */
    public UserProfile findUserProfileByUID(String uid){
        CopyOnWriteArrayList<UserProfile> allUserProfiles = new CopyOnWriteArrayList<UserProfile>(getListForType(UserProfile.class));
        for(UserProfile userProfile: allUserProfiles){
            if(userProfile.getUid().equals(uid)){
                return userProfile;
            }
        }

        return null;
    }

    /**
     * A null uid returns null. Otherwise it returns the first additional-info record with that
     * uid; getAllSpeakerAdditionalInfoByUid returns all of them.
     */
    public SpeakerAdditionalInfo findSpeakerAdditionalInfoByUid(String uid){
        if(uid != null){
            CopyOnWriteArrayList<SpeakerAdditionalInfo> allSpeakerAdditionalInfo = new CopyOnWriteArrayList<SpeakerAdditionalInfo>(getListForType(SpeakerAdditionalInfo.class));
            for(SpeakerAdditionalInfo speakerAdditionalInfo: allSpeakerAdditionalInfo){
                if(speakerAdditionalInfo.getUid().equals(uid)){
                    return speakerAdditionalInfo;
                }
            }
        }
        return null;
    }

    /**
     * Scans when at least one of the two UIDs is non-null. A note matches only when both its
     * speaker and session UIDs equal the arguments, so a null argument then matches no note.
     */
    public SpeakerNote findSpeakerNotesBySpeakerSessionUid(String speakerUid, String sessionUid){
        // The note's own UIDs are the receivers of equals, so cached notes are expected to have
        // both UIDs set.
        if(speakerUid != null || sessionUid!=null){
            CopyOnWriteArrayList<SpeakerNote> allSpeakerNotes = new CopyOnWriteArrayList<SpeakerNote>(getListForType(SpeakerNote.class));
            for(SpeakerNote speakerNote: allSpeakerNotes){
                if(speakerNote.getSpeakerUID().equals(speakerUid) && speakerNote.getSessionUID().equals(sessionUid)){
                    return speakerNote;
                }
            }
        }
        return null;
    }

    /**
     * A note is looked for only if the session is in the cache. A note for an uncached session
     * returns null even when it exists.
     */
    public SessionNote findSessionNotesBySessionUid(String sessionUid){
        if(sessionUid != null){
            // This check gates the note search; the session object itself is not used afterwards.
            Session session = findSessionByUID(sessionUid);
            if(session!=null){
                CopyOnWriteArrayList<SessionNote> allSessionNotes = new CopyOnWriteArrayList<SessionNote>(getListForType(SessionNote.class));
                for(SessionNote sessionNote: allSessionNotes){
                    if(sessionNote.getSessionUID().equals(sessionUid)){
                        return sessionNote;
                    }
                }
            }
        }
        return null;
    }

    /**
     * Splits a comma-separated UID list and asks SessionNote.getSessionNote for each non-empty
     * piece, keeping input order. A null argument returns null.
     */
    public ArrayList<SessionNote> getSessionNotesBySessionUids(String sessionUids){
        if(sessionUids != null){
            ArrayList<SessionNote> sessionNotes=new ArrayList<SessionNote>();
            // String.split drops trailing empty pieces but keeps inner ones. Example: "a,,b,"
            // gives ["a", "", "b"], and the check below reduces that to two lookups.
            String sessionUid[]=sessionUids.split(",");
            for(String uid:sessionUid){
                // Whatever getSessionNote returns for a UID is added unchanged, so the list has
                // one entry per non-empty UID.
                if(!uid.equals("")) {
                    sessionNotes.add(SessionNote.getSessionNote(ManagedObjectContext.getInstance(), uid));
                }
            }
            return sessionNotes;
        }
        return null;
    }


    /**
     * Rating counterpart of the notes method: the same splitting and empty-piece rules, with one
     * getSessionRating result per non-empty UID.
     */
    public ArrayList<SessionRating> getSessionRatingBySessionUids(String sessionUids){
        if(sessionUids != null){
            ArrayList<SessionRating> sessionRatings=new ArrayList<SessionRating>();
            String sessionUid[]=sessionUids.split(",");
            for(String uid:sessionUid){
                if(!uid.equals("")){
                    sessionRatings.add(SessionRating.getSessionRating(ManagedObjectContext.getInstance(), uid));
                }
            }
            return sessionRatings;
        }
        return null;
    }

    /**
     * All notes by this speaker that have a non-empty body; blank notes are left out. A null UID
     * returns null, no UID match returns an empty list.
     */
    public ArrayList<SpeakerNote> findAllSpeakerNotesBySpeakerUid(String speakerUid){
        if(speakerUid != null){
            ArrayList<SpeakerNote> speakerNotes=new ArrayList<SpeakerNote>();
            CopyOnWriteArrayList<SpeakerNote> allSpeakerNotes = new CopyOnWriteArrayList<SpeakerNote>(getListForType(SpeakerNote.class));
            for(SpeakerNote speakerNote: allSpeakerNotes){
                if(speakerNote.getSpeakerUID().equals(speakerUid)){
                    // TextUtils.isEmpty treats a null body like an empty one.
                    if(!TextUtils.isEmpty(speakerNote.getBody())){
                        speakerNotes.add(speakerNote);
                    }
                }
            }
            return speakerNotes;
        }
        return null;
    }

    /**
     * Ratings for the speaker with a rating above zero; unset ratings are excluded.
     */
    public ArrayList<SpeakerRating> findAllSpeakerRatingsBySpeakerUid(String speakerUid){
        if(speakerUid != null){
            ArrayList<SpeakerRating> speakerRatings=new ArrayList<SpeakerRating>();
            CopyOnWriteArrayList<SpeakerRating> allSpeakerRatings = new CopyOnWriteArrayList<SpeakerRating>(getListForType(SpeakerRating.class));
            for(SpeakerRating speakerRating: allSpeakerRatings){
                if(speakerRating.getSpeakerUID().equals(speakerUid)){
                    // Zero and negative ratings are dropped here. getSpeakerRatingAverage below,
                    // by contrast, counts every rating in its denominator.
                    if(speakerRating.getRating()>0){
                        speakerRatings.add(speakerRating);
                    }
                }
            }
            return speakerRatings;
        }
        return null;
    }

    /**
     * Both UIDs must be non-null. Returns the first rating matching both, or null.
     */
    public SpeakerRating findSpeakerRatingBySpeakerSessionUid(String speakerUID, String sessionUID){
        if(speakerUID != null && sessionUID!=null){
            CopyOnWriteArrayList<SpeakerRating> allSpeakerRatings = new CopyOnWriteArrayList<SpeakerRating>(getListForType(SpeakerRating.class));
            for(SpeakerRating speakerRating: allSpeakerRatings){
                if(speakerRating.getSpeakerUID().equals(speakerUID) && speakerRating.getSessionUID().equals(sessionUID)){
                    return speakerRating;
                }
            }
        }
        return null;
    }

    /**
     * First rating for the session UID, or null. A null UID returns null without scanning.
     */
    public SessionRating findSessionRatingBySessionUid(String sessionUID){
        if(sessionUID != null){
            CopyOnWriteArrayList<SessionRating> allSessionRatings= new CopyOnWriteArrayList<SessionRating>(getListForType(SessionRating.class));
            for(SessionRating sessionRating: allSessionRatings){
                if(sessionRating.getSessionUID().equals(sessionUID)){
                    return sessionRating;
                }
            }
        }
        return null;
    }

    /**
     * Despite the parameter name, it compares against each show's uid and returns the first equal
     * one from a snapshot.
     */
    public Show findShowByEventID(String uid) {
        CopyOnWriteArrayList<Show> allShows = new CopyOnWriteArrayList<Show>(getListForType(Show.class));
        for (Show show : allShows) {
            if (show.getUid().equals(uid)) {
                return show;
            }
        }
        return null;
    }

    /**
     * Averages all of the speaker's ratings, zeros included. Example: ratings 4, 0 and 5 give rate
     * 9 and totalSession 3, so 3.0. Returns 0 for a null UID or when the sum is 0.
     */
    public float getSpeakerRatingAverage(String speakerUID){
        if(speakerUID!=null){
            int rate = 0;
            int totalSession = 0;
            // Every rating with a matching speaker UID counts, whichever session it belongs to.
            for (SpeakerRating speakerRating: getListForType(SpeakerRating.class)){
                if(speakerRating.getSpeakerUID().equals(speakerUID)){
                    totalSession++;
                    rate+=speakerRating.getRating();
                }
            }

            // Testing the sum rather than the count also avoids dividing by zero when no ratings
            // match. The float cast makes the division fractional: 9/2 gives 4.5, not 4.
            if(rate > 0){
                return (float) rate/totalSession;
            }
        }

        return 0;
    }

    /**
     * One entry per session the speaker is linked to, from SpeakerRating.getSpeakerRating for that
     * speaker and session. The list may therefore include entries for sessions that were never
     * rated.
     */
    public List<SpeakerRating> getSpeakerRatingBySpeakerUID(String speakerUID){
        if(speakerUID!=null){
            List<SpeakerRating> speakerRatingList=new ArrayList<SpeakerRating>();
            SpeakerRating speakerRating;

            List<Session> sessions=getSessionForSpeakerUID(speakerUID);
            for(Session session: sessions){
                // The sessions come from findRelatedEntities, which reads the link table in the
                // database, so links that are not yet saved are not counted.
                speakerRating=SpeakerRating.getSpeakerRating(ManagedObjectContext.getInstance(),speakerUID,session.getUID());
                speakerRatingList.add(speakerRating);
            }
            return speakerRatingList;
        }
        return null;
    }

    /**
     * Note counterpart: one getSpeakerNote result for each session linked to the speaker in the
     * database.
     */
    public List<SpeakerNote> getSpeakerNotesBySpeakerUID(String speakerUID){
        if(speakerUID!=null){
            List<SpeakerNote> speakerNotesList=new ArrayList<SpeakerNote>();
            SpeakerNote speakerNotes;
            List<Session> sessions=getSessionForSpeakerUID(speakerUID);
            for(Session session: sessions){
                speakerNotes=SpeakerNote.getSpeakerNote(ManagedObjectContext.getInstance(),speakerUID,session.getUID());
                speakerNotesList.add(speakerNotes);
            }
            return speakerNotesList;
        }
        return null;
    }

    /**
     * Counts related sessions via a database query on the link table. A null speaker gives 0.
     */
    public int getSessionCountForSpeaker(Speaker speaker){
        int result = 0;

        if(speaker!=null){
            synchronized (this) {
                // findRelatedEntities returns a list built inside that method, so the null test
                // only shields against a null result.
                List<Session> sessions = findRelatedEntities(Session_Speaker.class,speaker);

                if(sessions != null){
                    result = sessions.size();
                }
            }
        }

        return result;
    }

    /**
     * Finds the speaker through Speaker.getSpeaker scoped to the current show, then its sessions
     * through the database link table. Only a null UID is turned into a null result here.
     */
    public List<Session> getSessionForSpeakerUID(String speakerUID) {
        if(speakerUID==null){
            return null;
        }
        // The speaker is resolved for AttendeeApp's current show, so the same UID can give
        // different sessions as the current show changes.
        List<Session> sessions=findRelatedEntities(Session_Speaker.class,Speaker.getSpeaker(ManagedObjectContext.getInstance(),speakerUID, AttendeeApp.getCurrentShow()));
        return sessions;
    }

    /**
     * Returns the rating of the first cached SessionRating for that UID, or 0 when none exists or
     * the UID is null.
     */
    public float getSessionRatingBySessionUID(String sessionUid){
        if(sessionUid!=null){
            for(SessionRating sessionRating: getListForType(SessionRating.class)){
                if(sessionRating.getSessionUID().equals(sessionUid)){
                    return sessionRating.getRating();
                }
            }
        }
        return 0;
    }

    /**
     * True when every element is non-null and of exactly the class clazz. Subclass instances count
     * as a mismatch. Example: [A, null] with clazz A gives 1 != 2, so false; an empty collection
     * gives 0 == 0, so true.
     */
    public static  <T> boolean find(Collection<?> arrayList, Class<T> clazz){
        int counter=0;

        for (Object o : arrayList) {
            if(o == null){
                continue;
            }

            if(o.getClass() == clazz){
                counter++;
            }
        }

        // Nulls are skipped by the counter but still counted in size(), which makes any null
        // element turn the result false.
        return counter == arrayList.size();

    }

    /**
     * Copy of the cached speakers.
     */
    public List<Speaker> getAllSpeakers() {
        List<Speaker> list = new ArrayList<Speaker>(getListForType(Speaker.class));
        return list;
    }

    public List<SpeakerNote> getAllSpeakerNotes() {
        List<SpeakerNote> list = new ArrayList<SpeakerNote>(getListForType(SpeakerNote.class));
        return list;
    }

    public List<SpeakerRating> getAllSpeakerRatings() {
        List<SpeakerRating> list = new ArrayList<SpeakerRating>(getListForType(SpeakerRating.class));
        return list;
    }

    // delete all relationships between 2 objects
    public <T extends LinkTable, E extends HelperSQLObject> void removeRelationship(Class<T> relationshipType, E a, E b) {
        // Every cached link of the given type that joins these two objects' ids is queued for
        // deletion once and removed from the cache. Nothing is written to the database until
        // save(). A null argument does nothing.
        if (a != null && b != null) {
            // Matches are collected first and removed after the loop. Removing inside the for-each
            // would break the iteration of the list.
            List<LinkTable> removedLinks = new ArrayList<LinkTable>();
            synchronized (this) {
                for (LinkTable l : getListForType(relationshipType)) {
                    // Each side's column is selected by its runtime class. For a link whose two
                    // ends share a class, both lookups read the same column.
                    if (a.getID() == l.getID(a.getClass()) && b.getID() == l.getID(b.getClass())) {
                        if (!deletedObjects.contains(l)) {
                            deletedObjects.add(l);
                            removedLinks.add(l);
                        }
                    }
                }
                // removeAll works by equals, so every equal link object in the list goes,
                // including one skipped because it was already queued.
                getListForType(relationshipType).removeAll(removedLinks);
            }
        }
    }

    /**
     * Writes all queued changes in one backend transaction. When every queue is empty it returns
     * without opening the backend.
     */
    public synchronized void save() {
        boolean isContextDirty = false;
        // An object counts in only one of these lists at a time for inserts versus updates,
        // because addUpdatedObject refuses objects already in addedObjects.
        if (!addedObjects.isEmpty() || !deletedObjects.isEmpty() || !updatedObjects.isEmpty()) {
            isContextDirty = true;
        }

        if (isContextDirty) {
            // A local handle obtained with openBackend and released by closeBackend at the end.
            // The net effect on openCount is zero, so the shared connection stays open.
            CSAttendeeSQL backend = openBackend();
            // Inserts, deletes and updates share this transaction, so they are committed together
            // or not at all.
            backend.beginTransaction();
            try {
                // inserts
                if (!addedObjects.isEmpty()) {
                    for (HelperSQLObject object : addedObjects) {
                        // Inserts run first so that new objects get their generated ids, which
                        // later updates or links in the same save may need.
                        long id = backend.insertObject(object);
                        //set the new id for the object
                        object.setID(id);
                        // The inserted object now matches its row, so its dirty flag is cleared.
                        object.setRecordDirty(false);
                        // An update queued for this object in the meantime is dropped, because the
                        // insert just wrote its current state.
                        updatedObjects.remove(object);
                    }
                    addedObjects.clear();
                }
                // deletes
                if (!deletedObjects.isEmpty()) {
                    // Deletion is handed to the backend as one batch of objects of mixed types.
                    backend.deleteRecordsFromTable(deletedObjects);
                }
                // updates
                if (!updatedObjects.isEmpty()) {
                    // Updates run last, after inserts and deletes, for objects already in the
                    // database.
                    for (HelperSQLObject object : updatedObjects) {
                        backend.updateObject(object);
                    }
                    updatedObjects.clear();
                }
                // done
                backend.setTransactionSuccessful();
            } finally {
                //even if an exception occurs the transaction is ended => no commit
                backend.endTransaction();
            }

            // Balances the open made above, so a save leaves openCount where it was.
            closeBackend();
        }
    }

    /**
     * Only sets the deleted flag through setDeleted and queues nothing itself. Queuing and cache
     * removal happen only if setDeleted in HelperSQLObject routes to addDeletedObject.
     */
    public void deleteObject(HelperSQLObject object) {
        // deleteExhibitorCategoryByUID and deleteProductByUID call save() right after this, so any
        // queuing setDeleted triggers is written at once.
        object.setDeleted(true);
    }

    /**
     * Thin wrapper over the backend query with no selection arguments. The predicate must be
     * complete SQL with literal values. The caller owns the returned Cursor.
     */
    public <T extends HelperSQLObject> Cursor query(Class<T> type, String[] columns, String predicate, String orderField, boolean ascending) {
        if (backend == null) {
            backend = openBackend();
        }

        // A null predicateArgs is passed, so the predicate must not contain ? placeholders.
        Cursor c = backend.query(type, columns, predicate, null, orderField, ascending);
        return c;
    }

    /**
     * Parameterised form without ordering: predicateArgs fill the ? marks in predicate, and
     * ascending is passed as false alongside a null order field.
     */
    public <T extends HelperSQLObject> Cursor query(Class<T> type, String[] columns, String predicate, String[] predicateArgs) {
        if (backend == null) {
            backend = openBackend();
        }

        Cursor c = backend.query(type, columns, predicate, predicateArgs, null, false);
        return c;
    }

    /**
     * Full form with both selection arguments and ordering; it lazily opens the backend like the
     * others.
     */
    public <T extends HelperSQLObject> Cursor query(Class<T> type, String[] columns, String predicate, String[] predicateArgs, String orderField, boolean ascending) {
        if (backend == null) {
            backend = openBackend();
        }

        Cursor c = backend.query(type, columns, predicate, predicateArgs, orderField, ascending);
        return c;
    }

    /**
     * Queries sessions for dates only, ordering is ascending based on first session of each date
     *
     * @return A cursor containing startDate,endDate, _id and dateString columns
     */
    public Cursor queryDatesForSession() {
        // Returns one row per distinct dateString, with the earliest and latest dateTime of that
        // day, ordered by each day's first session. Sessions with dateTime 0 or less are left out.
        StringBuilder sql = new StringBuilder();
        // min(dateTime) in ORDER BY sorts days by their earliest session, not by the dateString
        // text.
        sql.append("Select  _id, dateString, min(dateTime) as startDate, max(dateTime) as endDate from Session where dateTime>0 group by dateString order by min(dateTime)");

        if (backend == null) {
            backend = openBackend();
        }

        // Raw SQL with no arguments.
        Cursor c = backend.query(sql.toString(), null);

        return c;
    }

    /**
     * Returns uid and firstName of speakers linked to sessions strictly inside the open interval
     * (startDate, endDate), ordered by first name without regard to case.
     */
    public Cursor querySpeakerForSessionDates(long startDate, long endDate) {
        // In the generated join, a is the Speaker table, b the Session_Speaker link and c the
        // Session table, which is why the condition names c.dateTime and the ordering a.firstName.
        Cursor c = queryRelatedEntities(Session_Speaker.class, Speaker.class, Session.class, new String[]{
                        "uid",
                        "firstName",
                },
                "c.dateTime>" + startDate
                        + " AND " + "c.dateTime<" + endDate,
                "a.firstName", true);

        return c;
    }
    public ArrayList<String> querySpeakerUIDForSessionDates(long startDate, long endDate)
    {
        // Runs the same speaker-by-date query and copies each row's uid into a list, in first-name
        // order. The cursor is closed before returning.
        ArrayList<String> speakers = new ArrayList<String>();
        Cursor c = queryRelatedEntities(Session_Speaker.class, Speaker.class, Session.class, new String[]{
                        "uid",
                        "firstName",
                },
                "c.dateTime>" + startDate
                        + " AND " + "c.dateTime<" + endDate,
                "a.firstName", true);

        // getCount guards against an empty cursor, and moveToFirst confirms that the first row is
        // readable before the position loop.
        if(c!= null && c.getCount() > 0 && c.moveToFirst())
        {
            // Each row is visited by absolute position; rows that cannot be reached are skipped.
            for( int i=0; i< c.getCount(); i++)
            {
                if(c.moveToPosition(i))
                {
                    String UID =  c.getString(c.getColumnIndex("uid"));
                    speakers.add(UID);
                }
            }
        }
        // Closed even when empty, so the cursor never leaks from this method.
        if (c != null)
            c.close();
        return speakers;
    }

    /**
     * Return a cursor that contains joined appointments and sessions
     *
     * @param appoinmentPredicate the predicate for appointments
     * @param sessionPredicate    the predicate for session
     * @param orderBy             Ordering of results
     * @param sortingFilter       Filter applied to the combined results
     * @return the cursor containing the results
     */
    public Cursor queryAppointmentsAndSessions(String appoinmentPredicate, String sessionPredicate, String orderBy, String sortingFilter) {
        // Merges appointments and sessions into one list of 22 columns. UNION requires both
        // SELECTs to return the same number of columns, so a column added to one branch must be
        // added to the other. The result's column names are those of the appointment branch.
        StringBuilder sql = new StringBuilder();
        // The outer SELECT wrapper is added only when a filter or ordering will follow. That lets
        // sortingFilter and ORDER BY act on the combined rows rather than on the session branch
        // alone.
        if (!TextUtils.isEmpty(sortingFilter) || orderBy != null) {
            sql.append("select * from(");
        }

        //Add Appointments to query
        sql.append("select _id,uid,title, description, dateString, dateTime, type, calendarEventId, status as status, location,'' as imageURL, '' as parentUid,0 as isParent, '' as isParentPrimary, endDateTime,0 as mine, 0 as isRateAdded,0 as isNoteAdded,0 as cost,0 as isSoldOut, '' as calendarEventId,read");
        // Appointment rows lack the session-only columns, so the SELECT fills them with constants.
        // UNION also removes rows that are identical across branches.
        sql.append(" from Appointment ");

        // The appointment predicate is appended verbatim as SQL and applies only to the
        // appointment branch.
        if (!TextUtils.isEmpty(appoinmentPredicate)) {
            sql.append(" where ");
            sql.append(appoinmentPredicate);
        }
        //Union Query

        sql.append(" union ");
        //Add Sessions to query
        sql.append("select _id, uid, name as title, desc as description, dateString, dateTime,'s' as type, calendarEventId, '999' as status,location, imageURL, parentUid,isParent, isParentPrimary, endDateTime,mine, isRateAdded, isNoteAdded, cost, isSoldOut, calendarEventId,0 as read");
        sql.append(" from Session ");

        if (!TextUtils.isEmpty(sessionPredicate)) {
            sql.append(" where ");
            sql.append(sessionPredicate);
        }

        // Closes the wrapper opened at the start, under the same condition, so the parentheses
        // stay balanced.
        if (!TextUtils.isEmpty(sortingFilter) || orderBy != null) {
            sql.append(")");
        }
        // sortingFilter applies to the combined rows, so it can only name columns of the shared
        // column list, for example type, which is 's' for session rows.
        if (!TextUtils.isEmpty(sortingFilter)) {
            sql.append(" where ").append(sortingFilter);
        }
        // orderBy is appended verbatim; a non-null but empty string still produces ORDER BY with
        // no terms.
        if (orderBy != null) {
            sql.append(" ORDER BY ").append(orderBy);
        }
        if (backend == null) {
            backend = openBackend();
        }

        Cursor c = backend.query(sql.toString(), null);

        return c;
    }


    /**
     * Return a cursor that contains joined exhibitors and sessions
     *
     * @param exhibitorPredicate the predicate for exhibitors
     * @param sessionPredicate    the predicate for sessions
     * @param orderBy             Ordering of results
     * @return the cursor containing the results
     */
    public Cursor queryExhibitorsAndSessionsForGamification(String exhibitorPredicate, String sessionPredicate, String orderBy) {
        // Lists exhibitors that have at least one additional-info record together with sessions,
        // as one 7-column result. Exhibitor rows get the constant '999' in the isGamificationAdded
        // column.
        StringBuilder sql = new StringBuilder();

        // Always wrapped, so the optional ORDER BY applies to the combined rows.
        sql.append("select * from(");

        //Add Exhibitors to query
        sql.append("SELECT DISTINCT a._id as id, a.name as name, a.uid as uid, a.desc as description, a.imageURL as imageURL, a.location as location,'999' as isGamificationAdded");
        // The two inner joins keep only exhibitors with an additional-info link whose target row
        // exists. DISTINCT collapses the repeats an exhibitor with several info rows would
        // produce.
        sql.append(" from Exhibitor a INNER JOIN Exhibitor_AdditionalInfo b ON a._id=b.exhibitor_id INNER JOIN ExhibitorAdditionalInfo c ON c._id=b.additionalinfo_id");


        // The exhibitor predicate extends the last ON clause with AND instead of a WHERE, so it
        // may refer to aliases a, b and c.
        if(!TextUtils.isEmpty(exhibitorPredicate))
        {
            sql.append(" AND ");
            sql.append( "( " + exhibitorPredicate +" )");
        }

        //Union Query
        sql.append(" union ");
        //Add Sessions to query
        sql.append("select _id as id, name as name, uid as uid, '' as description, '' as imageURL, location as location, isGamificationAdded as isGamificationAdded");
        // Session rows fill description and imageURL with empty strings to match the exhibitor
        // branch column for column.
        sql.append(" from Session ");

        if(!TextUtils.isEmpty(sessionPredicate))
        {
            sql.append(" where ");
            sql.append(sessionPredicate);
        }

        // Closes the select * from( wrapper opened above.
        sql.append(" )");

        if(orderBy!=null)
        {
            sql.append(" ORDER BY ").append(orderBy);
        }

        if(backend == null)
        {
            backend = openBackend();
        }
        Cursor c = backend.query(sql.toString(), null);

        return c;
    }

    /**
     * Query min startDate and max endDate
     *
     * @param tableName
     * @param minColumn
     * @param maxColumn
     * @return Cursor
     */
    public Cursor queryMinStartDateMaxEndDate(String tableName, String minColumn, String maxColumn) {
        // Returns a single row holding the smallest minColumn and largest maxColumn of the table,
        // counting only rows where both columns are positive. Table and column names are spliced
        // into the SQL text as given.
        StringBuilder sql = new StringBuilder();
        // The outer min and max over a one-row subquery just pass its values through under the
        // names minvalue and maxvalue.
        sql.append("select min(A) as minvalue, max(B) as maxvalue").
                append(" from ").
                append("(").
                append("select  min(" + minColumn + ") as A, max(" + maxColumn + ") as B").
                append(" from " + tableName).
                append(" where " + minColumn + " > 0 and " + maxColumn + " > 0").
                append(")");

        if (backend == null) {
            backend = openBackend();
        }

        Cursor c = backend.query(sql.toString(), null);

        return c;
    }

    /**
     * Query min startDate and max endDate for both Appointment and Session tables
     *
     * @param appointmentPredicate
     * @param sessionPredicate
     * @return Cursor
     */
    public Cursor queryAppointmentsAndSessionsStartEndDate(String appointmentPredicate, String sessionPredicate) {
        // Computes the overall start and end across appointments and sessions. Example:
        // appointments spanning 100 to 300 and sessions spanning 50 to 200 give startdate 50 and
        // enddate 300.
        StringBuilder sql = new StringBuilder();
        // The outer min and max combine the one-row result of each branch. A branch whose
        // predicate matches no rows yields NULLs, which min and max ignore.
        sql.append("select min(A) as startdate, max(B) as enddate").
                append(" from ").
                append("(");

        //Add Appointments to query
        sql.append("select  min(dateTime) as A, max(endDateTime) as B").
                append(" from Appointment ");
        // The predicate narrows only the appointment branch and is appended verbatim.
        if (!TextUtils.isEmpty(appointmentPredicate)) {
            sql.append(" where ");
            sql.append(appointmentPredicate);
        }

        //Union Query
        sql.append(" union ");
        //Add Sessions to query
        sql.append("select min(dateTime) as A, max(endDateTime) as B").
                append(" from Session ");
        if (!TextUtils.isEmpty(sessionPredicate)) {
            sql.append(" where ");
            sql.append(sessionPredicate);
        }

        // Closes the subquery started by the outer select.
        sql.append(")");

        if (backend == null) {
            backend = openBackend();
        }

        Cursor c = backend.query(sql.toString(), null);

        return c;
    }

    // joins entities with their group table (by group uid) and the group's link table
    public <T extends HelperSQLObject> Cursor queryFilterRelatedEntities(Class<? extends LinkTable> relationshipType,
                                                                         Class<? extends HelperSQLObject> parentTypeOne, Class<? extends HelperSQLObject> parentTypeTwo, String notClass, String[] columns, String predicate,
                                                                         String orderField, boolean ascending) {
        // step1: determine destination type
        JoinColumn[] joinColumns = LinkTable.getJoinColumns(relationshipType, parentTypeOne);
        // Joins entities to their group table by group uid and then to the group's link table.
        // Unlike the other join builders, the joined table b is the type referenced by the
        // parent-side column. Alias a is parentTypeOne, matched by a.groupUid = b.uid, and c is
        // the link table, joined on c.<parent column> = b._id.
        JoinColumn parentColumn = joinColumns[0];
        JoinColumn relatedColumn = joinColumns[1];
        String parentColumnName = parentColumn.name();
        String relatedColumnName = relatedColumn.name();
        // The type comes from parentColumn here, not relatedColumn, so the group table is the one
        // the link's parent column points at.
        Class<? extends HelperSQLObject> relatedType = (Class<? extends HelperSQLObject>) parentColumn.references();

        String tableNameOne = HelperSQLObject.getTableName(parentTypeOne);
        String tableNameTwo = HelperSQLObject.getTableName(relatedType);
        String joinTableName = HelperSQLObject.getTableName(relationshipType);

        // Ascending order adds COLLATE NOCASE, descending adds DESC. Example: orderField sequence
        // with ascending true gives sequence COLLATE NOCASE.
        String orderBy = orderField != null ? orderField + " " + (ascending ? "COLLATE NOCASE" : "DESC") : null;

        StringBuilder sql = new StringBuilder();
        // DISTINCT keeps one row per selected column set when several link rows reach the same
        // entity.
        sql.append("SELECT DISTINCT ").append(convertColumnsToString("a", columns)).append(" FROM ").append(tableNameOne).append(" a")
                .append(" INNER JOIN ").append(tableNameTwo).append(" b").
                append(" ON ").
                append("a.groupUid").
                append('=').append("b.uid").
                append(" INNER JOIN ").append(joinTableName).append(" c").
                append(" ON ").append("c.").append(parentColumnName).
                append('=').append("b._id");

        // Both predicate and notClass are appended with AND onto the last ON clause, each in its
        // own parentheses.
        if (predicate != null && predicate.length() > 0) {
            sql.append(" AND (").append(predicate).append(')');
        }
        if (notClass != null && notClass.length() > 0) {
            sql.append(" AND (").append(notClass).append(')');
        }

        // The same order term is applied to the group alias and then the entity alias, with a.name
        // last. Example: b.sequence COLLATE NOCASE, a.sequence COLLATE NOCASE, a.name.
        if (orderBy != null) {
            // orderField must name a column that exists in both the group table and the entity
            // table, because it is prefixed with both aliases.
            sql.append(" ORDER BY ").append("b."+orderBy+", a."+orderBy);
            sql.append(", a.name");
        }

        if (backend == null) {
            backend = openBackend();
        }

        Cursor c = backend.query(sql.toString(), null);
        return c;
    }

    // query entities of one type joined through the link table with the related table
    public <T extends HelperSQLObject> Cursor queryRelatedEntities(Class<? extends LinkTable> relationshipType,
                                                                   Class<? extends HelperSQLObject> parentTypeOne, Class<? extends HelperSQLObject> parentTypeTwo, String[] columns, String predicate,
                                                                   String orderField, boolean ascending) {
        // step1: determine destination type
        JoinColumn[] joinColumns = LinkTable.getJoinColumns(relationshipType, parentTypeOne);
        // Builds an inner join of three tables: parentTypeOne as a, the link table as b, matched
        // by a._id = b.<parent column>, and the related table as c, matched by c._id = b.<related
        // column>. Columns are selected from a only.
        JoinColumn parentColumn = joinColumns[0];
        JoinColumn relatedColumn = joinColumns[1];
        String parentColumnName = parentColumn.name();
        String relatedColumnName = relatedColumn.name();
        // The related table comes from the link's second join column, so the caller does not name
        // it.
        Class<? extends HelperSQLObject> relatedType = (Class<? extends HelperSQLObject>) relatedColumn.references();

        String tableNameOne = HelperSQLObject.getTableName(parentTypeOne);
        String tableNameTwo = HelperSQLObject.getTableName(relatedType);
        String joinTableName = HelperSQLObject.getTableName(relationshipType);

        // orderField is used without an alias prefix, so callers pass it qualified, such as
        // a.firstName.
        String orderBy = orderField != null ? orderField + " " + (ascending ? "COLLATE NOCASE" : "DESC") : null;

        StringBuilder sql = new StringBuilder();
        // DISTINCT stops a parent linked to several related rows from appearing more than once.
        sql.append("SELECT DISTINCT ").append(convertColumnsToString("a", columns)).append(" FROM ").append(tableNameOne).append(" a")
                .append(" INNER JOIN ").append(joinTableName).append(" b").
                append(" ON ").
                append("a._id").
                append('=').append("b." + parentColumnName).
                append(" INNER JOIN ").append(tableNameTwo).append(" c").
                append(" ON ").append("c._id").
                append('=').append("b." + relatedColumnName);

        // The predicate is attached with AND to the ON clause of the c join, so it can filter on
        // columns of any alias. The speaker date query uses c.dateTime this way.
        if (predicate != null && predicate.length() > 0) {
            sql.append(" AND (").append(predicate).append(')');
        }
        if (orderBy != null) {
            sql.append(" ORDER BY ").append(orderBy);
        }

        if (backend == null) {
            backend = openBackend();
        }

        Cursor c = backend.query(sql.toString(), null);
        return c;
    }

    public <T extends HelperSQLObject> Cursor queryRelatedEntities(Class<? extends LinkTable> relationshipType,
                                                                   Class<? extends HelperSQLObject> parentType, String[] columns, String predicate,
                                                                   String orderField, boolean ascending) {
        // Delegates to the seven-argument form with a null second type; that form derives the
        // joined table from the link's columns.
        return queryRelatedEntities(relationshipType, parentType, (Class<? extends HelperSQLObject>) null, columns, predicate, orderField, ascending);
    }

    public <T extends HelperSQLObject> Cursor queryRelatedEntities(Class<? extends HelperSQLObject> parentType, Class<? extends HelperSQLObject> childType,
                                                                   String relationColumn, String childColumn, String[] columns, String predicate,
                                                                   String orderField, boolean ascending)
    {
        // step1: determine destination type
        String tableNameOne = HelperSQLObject.getTableName(parentType);
        String tableNameTwo = HelperSQLObject.getTableName(childType);
        String orderBy = null;
        // Ordering by dateTime adds a.name as a secondary key. Example: dateTime ascending gives
        // a.dateTime, a.name COLLATE NOCASE, with the collation applying to the last term.
        if(orderField != null) {
           // Any other field is prefixed with a. and used alone.
           orderBy = orderField.equals("dateTime") ? "a." + orderField + ", a.name" : "a." + orderField;
            orderBy = orderBy + " " + (ascending ? "COLLATE NOCASE" : "DESC");
        }

        StringBuilder sql = new StringBuilder();

        // DISTINCT removes the repeats that a parent with several matching child rows would
        // produce.
        sql.append("SELECT DISTINCT ").append(convertColumnsToString("a", columns)).append(" FROM ").append(tableNameOne).append(" a")
                .append(" LEFT JOIN ").append(tableNameTwo).append(" b").
                append(" ON ").
                append("a." +childColumn).
                append('=').append("b." + relationColumn);

        // The predicate is used as written and may reference both a and b.
        if (predicate != null && predicate.length() > 0)
        {
            sql.append(" WHERE ").append(predicate);
        }
        if (orderBy != null)
        {
            sql.append(" ORDER BY ").append(orderBy);
        }

        if (backend == null)
        {
            backend = openBackend();
        }

        Cursor c = backend.query(sql.toString(), null);
        return c;
    }

    // query the related table for entities linked to the given parent id
    public <T extends HelperSQLObject> Cursor queryRelatedEntities(Class<? extends LinkTable> relationshipType,
                                                                   Class<? extends HelperSQLObject> parentType, long parentId, String[] columns, String predicate,
                                                                   String orderField, boolean ascending) {
        // step1: determine destination type
        JoinColumn[] joinColumns = LinkTable.getJoinColumns(relationshipType, parentType);
        // Selects related entities, alias a, linked to one parent id through the link table, alias
        // b. The parent id is bound as a ? argument instead of being spliced into the SQL.
        JoinColumn parentColumn = joinColumns[0];
        JoinColumn relatedColumn = joinColumns[1];
        String parentColumnName = parentColumn.name();
        String relatedColumnName = relatedColumn.name();
        Class<? extends HelperSQLObject> relatedType = (Class<? extends HelperSQLObject>) relatedColumn.references();

        String tableName = HelperSQLObject.getTableName(relatedType);
        String joinTableName = HelperSQLObject.getTableName(relationshipType);

        // Same ordering rule as the other join builders: COLLATE NOCASE when ascending, DESC
        // otherwise, with orderField used unprefixed.
        String orderBy = orderField != null ? orderField + " " + (ascending ? "COLLATE NOCASE" : "DESC") : null;

        StringBuilder sql = new StringBuilder();
        // The WHERE on b.<parent column> = ? limits the rows to links of this parent.
        sql.append("SELECT DISTINCT ").append(convertColumnsToString("a", columns)).append(" FROM ").append(tableName).append(" a")
                .append(" INNER JOIN ").append(joinTableName).append(" b").
                append(" ON ").
                append("a._id").
                append('=').append("b." + relatedColumnName).
                append(" WHERE ").append("(b." + parentColumnName + "=?)");

        // Only null skips the extra clause; an empty string still appends AND ().
        if (predicate != null) {
            sql.append(" AND (").append(predicate).append(')');
        }
        if (orderBy != null) {
            sql.append(" ORDER BY ").append(orderBy);
        }

        // The single parent id is passed as a string argument for the ? placeholder.
        String[] parentIdArr = {String.valueOf(parentId)};

        if (backend == null) {
            backend = openBackend();
        }

        // Only this overload of the join builders binds arguments; the others pass null.
        Cursor c = backend.query(sql.toString(), parentIdArr);
        return c;
    }

    /**
     * Queries related entities
     *
     * @param <T>              generic
     * @param relationshipType join table class
     * @param parentType       parent table
     * @param parentId         array of parent id
     * @param columns          columns to be returned
     * @param predicate        option predicate portion
     * @param orderField       OPTIONAL order by
     * @param ascending        <code>true</code> ascending, otherwise descending
     * @return the cursor containing the results
     */
    public <T extends HelperSQLObject> Cursor queryRelatedEntities(Class<? extends LinkTable> relationshipType, Class<? extends HelperSQLObject> parentType, String[] parentId,
                                                                   String[] columns, String predicate, String orderField, boolean ascending)
    {
        // step1: determine destination type
        JoinColumn[] joinColumns = LinkTable.getJoinColumns(relationshipType, parentType);
        // Multi-parent version: selects related entities linked to any of the given parent ids
        // with an IN list of placeholders. Each id string is bound, not concatenated. An empty
        // parentId array makes makePlaceholders throw.
        JoinColumn parentColumn = joinColumns[0];
        JoinColumn relatedColumn = joinColumns[1];
        String parentColumnName = parentColumn.name();
        String relatedColumnName = relatedColumn.name();
        Class<? extends HelperSQLObject> relatedType = (Class<? extends HelperSQLObject>) relatedColumn.references();

        String tableName = HelperSQLObject.getTableName(relatedType);
        String joinTableName = HelperSQLObject.getTableName(relationshipType);

        String orderBy = orderField != null ? orderField + " " + (ascending ? "COLLATE NOCASE" : "DESC") : null;

        StringBuilder sql = new StringBuilder();
        // The IN list has exactly one ? per element of parentId, so the array passed to query
        // lines up with the placeholders.
        sql.append("SELECT DISTINCT ").append(convertColumnsToString("a", columns)).append(" FROM ").append(tableName).append(" a")
                .append(" INNER JOIN ").append(joinTableName).append(" b").
                append(" ON ").
                append("a._id").
                append('=').append("b." + relatedColumnName).
                append(" WHERE ").append(" b." + parentColumnName).append(" IN (" + makePlaceholders(parentId.length) + ")");

        if (predicate != null) {
            sql.append(" AND (").append(predicate).append(')');
        }
        if (orderBy != null) {
            sql.append(" ORDER BY ").append(orderBy);
        }

        if (backend == null)
        {
            backend = openBackend();
        }

        // The parentId strings themselves are passed as the selection arguments.
        Cursor c = backend.query(sql.toString(), parentId);
        return c;
    }

    /**
     * Returns len question marks separated by commas. Example: len 3 gives ?,?,? of length 5,
     * which equals the capacity 3*2-1 reserved below.
     */
    String makePlaceholders(int len) {
        // Zero or negative lengths raise a RuntimeException instead of returning an empty string.
        if (len < 1) {
            // It will lead to an invalid query anyway ..
            throw new RuntimeException("No placeholders");
        } else {
            // The capacity fits the output exactly, so the builder never grows.
            StringBuilder sb = new StringBuilder(len * 2 - 1);
            sb.append("?");
            for (int i = 1; i < len; i++) {
                sb.append(",?");
            }
            return sb.toString();
        }
    }

    /**
     * Queries related entities using child to parent relationships
     *
     * @param relationshipType Relationship type from child to parent
     * @param parent        Parent Object
     * @return Cursor containing the results
     */
    public <T extends HelperSQLObject> Cursor queryRelatedEntities(Class<? extends LinkTable> relationshipType,
                                                                   HelperSQLObject parent,
                                                                   String[] columns,
                                                                   String predicate,
                                                                   String orderField, boolean ascending)
    {
        // Uses the parent's runtime class to pick the join columns and its id as the bound parent
        // value.
        return queryRelatedEntities(relationshipType, parent.getClass(), parent.getID(), columns, predicate, orderField, ascending);
    }

    /**
     * Qualifies each column with the alias and joins them with comma and space. Example: alias a
     * with {uid, firstName} gives a.uid, a.firstName.
     */
    private static String convertColumnsToString(String tableName, String[] columns){
        // A null or empty column array falls through to the alias's wildcard.
        if (columns != null && columns.length != 0) {
            StringBuilder s = new StringBuilder();
            for (int i = 0, end = columns.length; i < end; i++)
            {
                s.append(tableName).append('.').append(columns[i]);
                if (i != columns.length - 1)
                {
                    s.append(", ");
                }
            }
            return s.toString();
        } else {
            // Example: alias a with no columns gives a.*.
            return tableName + ".*";
        }
    }

    /**
     * First SessionsFilterCriteria with an equal UID, from a snapshot; null when none. Each cached
     * criteria is expected to have a non-null UID.
     */
    public SessionsFilterCriteria findSessionsFilterCriteriaByUID(String newUID)
    {
        CopyOnWriteArrayList<SessionsFilterCriteria> criteria = new CopyOnWriteArrayList<SessionsFilterCriteria>(getListForType(SessionsFilterCriteria.class));
        for (int i = 0; i < criteria.size(); i++)
        {
            if (criteria.get(i).getUID().equals(newUID))
            { //match found
                return criteria.get(i);
            }
        }
        return null;
    }

    /**
     * Despite the parameter name, it matches the numeric database id. Live list scan, returns the
     * first match or null.
     */
    public SessionsFilterCriteria findSessionsFilterCriteriaByID(long newUID)
    {
        List<SessionsFilterCriteria> criteria = getListForType(SessionsFilterCriteria.class);
        for (int i = 0; i < criteria.size(); i++)
        {
            if (criteria.get(i).getID() == newUID)
            {
                return criteria.get(i);
            }
        }
        return null;
    }
    /**
     * First AttendeeFilterCriteria whose UID equals the argument, scanning the live list.
     */
    public AttendeeFilterCriteria findAttendeeFilterCriteriaByUID(String newUID)
    {
        List<AttendeeFilterCriteria> criteria = getListForType(AttendeeFilterCriteria.class);
        for (int i = 0; i < criteria.size(); i++)
        {
            if (criteria.get(i).getUID().equals(newUID))
            { //match found
                return criteria.get(i);
            }
        }
        return null;
    }

    /**
     * Numeric id lookup for attendee filter criteria; returns null when absent.
     */
    public AttendeeFilterCriteria findAttendeeFilterCriteriaByID(long newUID)
    {
        List<AttendeeFilterCriteria> criteria = getListForType(AttendeeFilterCriteria.class);
        for (int i = 0; i < criteria.size(); i++)
        {
            if (criteria.get(i).getID() == newUID)
            {
                return criteria.get(i);
            }
        }
        return null;
    }

    /**
     * Numeric id lookup for product filter criteria over the live list.
     */
    public ProductFilterCriteria findProductFilterCriteriaByID(long newUID)
    {
        List<ProductFilterCriteria> criteria = getListForType(ProductFilterCriteria.class);
        for (int i = 0; i < criteria.size(); i++)
        {
            if (criteria.get(i).getID() == newUID)
            {
                return criteria.get(i);
            }
        }
        return null;
    }

    /**
     * Numeric id lookup for speaker filter criteria; returns the first match.
     */
    public SpeakerFilterCriteria findSpeakerFilterCriteriaByID(long newUID)
    {
        List<SpeakerFilterCriteria> criteria = getListForType(SpeakerFilterCriteria.class);
        for (int i = 0; i < criteria.size(); i++)
        {
            if (criteria.get(i).getID() == newUID)
            {
                return criteria.get(i);
            }
        }
        return null;
    }
    /**
     * Returns every session filter criteria whose name and filter-master UID both equal the
     * arguments, not just the first. It returns an empty list when either argument is empty.
     */
    public List<SessionsFilterCriteria> findSessionsFilterCriteriaByName_FilterMasterId(String name,String filterMasterUid)
    {
        List<SessionsFilterCriteria> sessionsFilterCriteriaList = new ArrayList<SessionsFilterCriteria>();
        // Both inputs must be non-empty before any scan happens.
        if(!TextUtils.isEmpty(name) && !TextUtils.isEmpty(filterMasterUid))
        {
            List<SessionsFilterCriteria> criteria = getListForType(SessionsFilterCriteria.class);
            for (int i = 0; i < criteria.size(); i++)
            {
                String filterName = criteria.get(i).getName();
                String filterUid = criteria.get(i).getFilterMasterUid();
                // Criteria with an empty name or master UID are skipped instead of compared.
                if(!TextUtils.isEmpty(filterName) && filterName.equals(name) && !TextUtils.isEmpty(filterUid) && filterUid.equals(filterMasterUid)){
                    //match found
                    sessionsFilterCriteriaList.add(criteria.get(i));
                }
            }
        }
        return sessionsFilterCriteriaList;
    }
    /**
     * All session filter criteria belonging to one filter master, in cache order; empty for an
     * empty master UID.
     */
    public List<SessionsFilterCriteria> findSessionsFilterCriteriaByFilterMasterId(String filterMasterUid)
    {
        List<SessionsFilterCriteria> sessionsFilterCriteriaList = new ArrayList<SessionsFilterCriteria>();
        if(!TextUtils.isEmpty(filterMasterUid))
        {
            List<SessionsFilterCriteria> criteria = getListForType(SessionsFilterCriteria.class);
            for (int i = 0; i < criteria.size(); i++)
            {
                String filterUid = criteria.get(i).getFilterMasterUid();
                if(!TextUtils.isEmpty(filterUid) && filterUid.equals(filterMasterUid)){
                    //match found
                    sessionsFilterCriteriaList.add(criteria.get(i));
                }
            }
        }
        return sessionsFilterCriteriaList;
    }
    /**
     * First speaker filter criteria with an equal UID, or null.
     */
    public SpeakerFilterCriteria findSpeakerFilterCriteriaByUID(String newUID){
        List<SpeakerFilterCriteria> criteria = getListForType(SpeakerFilterCriteria.class);
        for (int i = 0; i < criteria.size(); i++) {
            if (criteria.get(i).getUID().equals(newUID)) { //match found
                return criteria.get(i);
            }
        }
        return null;
    }

    /**
     * The empty check sits inside the loop, so an empty booth number scans every booth and returns
     * null. Booths are present only after loadMapsData.
     */
    public Booth findBoothByBoothNumber(String boothNumber) {
        Booth returnBooth = null;
        List<Booth> booths = getListForType(Booth.class);

        for (int i = 0; i < booths.size(); i++) {
            Booth booth = booths.get(i);
            String obtainedBoothNumber = booth.getBoothNumber();
            // Each booth's number is the receiver of equals, so cached booths are expected to have
            // a number.
            if (!boothNumber.equals("") && obtainedBoothNumber.equals(boothNumber)) { //exact match found
                returnBooth = booth;
                break;
            }
        }

        return returnBooth;
    }

    /**
     * An id of 0 never matches, even against a booth whose id is still 0, so unsaved booths are
     * not found by id.
     */
    public Booth findBoothByBoothID(long boothId) {
        Booth returnBooth = null;
        List<Booth> booths = getListForType(Booth.class);

        for (int i = 0; i < booths.size(); i++) {
            Booth booth = booths.get(i);
            long obtainedBoothNumber = booth.getID();
            // The id check is repeated for every booth, but it only depends on the argument.
            if (boothId != 0 && obtainedBoothNumber == boothId) { //exact match found
                returnBooth = booth;
                break;
            }
        }

        return returnBooth;
    }

    /**
     * First booth whose organisation id equals OrgId, or null.
     */
    public Booth findBoothByBoothOrgID(String OrgId) {
        Booth returnBooth = null;
        List<Booth> booths = getListForType(Booth.class);

        for (int i = 0; i < booths.size(); i++) {
            Booth booth = booths.get(i);
            if (booth.getOrg_id().equals(OrgId)) { //exact match found
                returnBooth = booth;
                break;
            }
        }

        return returnBooth;
    }

    /**
     * All booths of an organisation, in cache order; empty when none match.
     */
    public ArrayList<Booth> getAllBoothsByOrgId(String OrgId) {
        ArrayList<Booth> returnBooths = new ArrayList<Booth>();
        List<Booth> allbooths = getListForType(Booth.class);

        for (int i = 0; i < allbooths.size(); i++) {
            Booth booth = allbooths.get(i);
            if (booth.getOrg_id().equals(OrgId)) { //exact match found
                returnBooths.add(booth);
            }
        }

        return returnBooths;
    }

    /**
     * Copy of the cached booth-corner links; empty unless loadMapsData has run.
     */
    public List<Booth_Corner> getAllBoothCorners() {
        List<Booth_Corner> list = new ArrayList<Booth_Corner>(getListForType(Booth_Corner.class));
        return list;
    }

    public List<PathwayPoint_PathwayPoint> getAllPathwayPoint_PathwayPoints() {
        List<PathwayPoint_PathwayPoint> list = new ArrayList<PathwayPoint_PathwayPoint>(getListForType(PathwayPoint_PathwayPoint.class));
        return list;
    }

    public List<Booth> getAllBooths() {
        List<Booth> list = new ArrayList<Booth>(getListForType(Booth.class));
        return list;
    }

    /**
     * Every additional-info record for a speaker UID. A null UID returns null, not an empty list.
     */
    public List<SpeakerAdditionalInfo> getAllSpeakerAdditionalInfoByUid(String uid){
        if(uid!=null){
            List<SpeakerAdditionalInfo> speakerAdditionalInfoList=new ArrayList<SpeakerAdditionalInfo>();
            for(SpeakerAdditionalInfo additionalInfo: getListForType(SpeakerAdditionalInfo.class)){
                if(additionalInfo.getUid().equals(uid)){
                    speakerAdditionalInfoList.add(additionalInfo);
                }
            }
            return speakerAdditionalInfoList;
        }
        return null;
    }

    public List<PathwayPoint> getAllPathwayPoints() {
        List<PathwayPoint> list = new ArrayList<PathwayPoint>(getListForType(PathwayPoint.class));
        return list;
    }

    /**
     * Unlike most filter methods, an empty or null predicate returns null, not all booths. The
     * booth list itself is empty until loadMapsData has run.
     */
    public List<Booth> findAllBoothsThatMatchPredicate(String pred) {
        List<Booth> returnList = new ArrayList<Booth>();
        List<Booth> allBooths = getAllBooths();
        if (pred != null && !pred.equals("")) {
            Predicate predicate = new Predicate(pred, Booth.class);
            for (Booth booth : allBooths) {
                if (predicate.matches(booth)) {
                    returnList.add(booth);
                }
            }
        } else {
            // Callers must handle this null separately from an empty match list.
            returnList = null;
        }
        return returnList;
    }

    /**
     * Same contract as the booth version: null for an empty predicate, otherwise the points
     * matching the parsed predicate.
     */
    public List<PathwayPoint> findAllPathwayPointsThatMatchPredicate(String pred) {
        List<PathwayPoint> returnList = new ArrayList<PathwayPoint>();
        List<PathwayPoint> allPathwayPoints = getAllPathwayPoints();
        if (pred != null && !pred.equals("")) {
            Predicate predicate = new Predicate(pred, PathwayPoint.class);
            for (PathwayPoint pathwayPoint : allPathwayPoints) {
                if (predicate.matches(pathwayPoint)) {
                    returnList.add(pathwayPoint);
                }
            }
        } else {
            // findPathwayPointByIdAndMapName always passes a non-empty predicate, so it never
            // receives this null.
            returnList = null;
        }
        return returnList;
    }

    public List<Corner> getAllCorners() {
        List<Corner> list = new ArrayList<Corner>(getListForType(Corner.class));
        return list;
    }

    /**
     * Id 0 never matches, so corners without a saved id cannot be looked up.
     */
    public Corner findCornerByCornerID(long cornerId) {
        Corner returnCorner = null;
        List<Corner> corners = getListForType(Corner.class);

        for (int i = 0; i < corners.size(); i++) {
            Corner corner = corners.get(i);
            long currentCornerId = corner.getID();
            if (cornerId != 0 && currentCornerId == cornerId) { //exact match found
                returnCorner = corner;
                break;
            }
        }

        return returnCorner;
    }

    /**
     * Id 0 never matches; otherwise it returns the first point with that id.
     */
    public PathwayPoint findPathwayPointByID(long pointId) {
        PathwayPoint returnPoint = null;
        List<PathwayPoint> pathwayPoints = getListForType(PathwayPoint.class);

        for (int i = 0; i < pathwayPoints.size(); i++) {
            PathwayPoint ppt = pathwayPoints.get(i);
            long currentPointId = ppt.getID();
            if (pointId != 0 && currentPointId == pointId) { //exact match found
                returnPoint = ppt;
                break;
            }
        }

        return returnPoint;
    }

    /**
     * Resolves each Booth_Corner link of the booth to a corner and keeps each corner once,
     * compared with equals, in link order.
     */
    public List<Corner> findAllCornersForBooth(Booth booth) {
        List<Corner> mCorners = new ArrayList<Corner>();
        Corner c;
        for (Booth_Corner booth_corner : getListForType(Booth_Corner.class)) {
            if (booth_corner.getID(Booth.class) == booth.getID()) {
                c = findCornerByCornerID(booth_corner.getID(Corner.class));
                // contains is linear, so building the list costs roughly corners squared per
                // booth.
                if (!mCorners.contains(c)) {
                    mCorners.add(c);
                }
            }
        }
        return mCorners;
    }

    /**
     * Matches corners by their own map name and booth id strings rather than through link rows.
     * Returns null when either argument is empty, and an empty list when nothing matches.
     */
    public List<Corner> findAllCornersForBoothIdAndMapName(String mapName, String boothId) {
        List<Corner> list;
        // Corners whose map name or booth id is null are skipped before the comparison.
        if (!TextUtils.isEmpty(mapName) && !TextUtils.isEmpty(boothId)) {
            list = new ArrayList<Corner>();
            for (Corner corner : getListForType(Corner.class)) {
                if (corner.getMapName() != null && corner.getBoothId() != null &&
                        corner.getMapName().equals(mapName) &&
                        corner.getBoothId().equals(boothId) && !list.contains(corner)) {
                    list.add(corner);
                }
            }
        } else {
            list = null;
        }
        return list;
    }

    /**
     * Collects the nodeId strings of points reached from ppt through PathwayPoint_PathwayPoint
     * links, without duplicates, in link order.
     */
    public List<String> findAllConnectingPointsForPathwayPoint(PathwayPoint ppt) {

        List<String> returnPathwayPointIds = new ArrayList<String>();
        // A snapshot, so links added while it runs do not disturb the loop.
        CopyOnWriteArrayList<PathwayPoint_PathwayPoint> pathwayPointPathwayPoints = new CopyOnWriteArrayList<PathwayPoint_PathwayPoint>(getListForType(PathwayPoint_PathwayPoint.class));
        for (PathwayPoint_PathwayPoint pathwayPoint_pathwayPoint : pathwayPointPathwayPoints) {
            // A link is selected by the value getID returns for the PathwayPoint class.
            if (pathwayPoint_pathwayPoint.getID(PathwayPoint.class) == ppt.getID()) {
                // The connecting point is taken from the link's getID_0 value, which is resolved
                // through the id lookup.
                PathwayPoint connectingPoint = findPathwayPointByID(pathwayPoint_pathwayPoint.getID_0());

                // De-duplication is by nodeId string, so two links reaching the same node add it
                // once.
                if (connectingPoint != null && !returnPathwayPointIds.contains(connectingPoint.nodeId)) {
                    returnPathwayPointIds.add(connectingPoint.nodeId);
                }
            }
        }
        return returnPathwayPointIds;
    }

    /**
     * Null or empty UID returns null. Otherwise it returns the first product with an equal uid.
     */
    public Product findProductByUID(String newUID) {
        if (newUID == null || newUID.length() <= 0) {
            return null;
        }
        List<Product> products = getListForType(Product.class);
        for (Product product : products) {
            if (product.getUid().equals(newUID)) {
                return product;
            }
        }
        return null;
    }

    /**
     * Numeric id lookup over the live product list; returns null when absent.
     */
    public Product findProductByID(long ID)
    {
        List<Product> products = getListForType(Product.class);
        for (Product product : products)
        {
            if (product.getID() == ID)
            {
                return product;
            }
        }
        return null;
    }

    /**
     * First Image with an equal uid; null or empty input returns null without scanning.
     */
    public Image findImageByUID(String newUID) {
        if (newUID == null || newUID.length() <= 0) {
            return null;
        }
        List<Image> images = getListForType(Image.class);
        for (Image image : images) {
            if (image.getUid().equals(newUID)) {
                return image;
            }
        }
        return null;
    }

    /**
     * Numeric id lookup for images; returns null when absent.
     */
    public Image findImageByID(long newID) {
        List<Image> images = getListForType(Image.class);
        for (Image image : images) {
            if (image.getID()== newID) {
                return image;
            }
        }
        return null;
    }

    /**
     * Queues a Product_Image link unless one with the same product and image ids is already
     * cached. Nothing is saved here, so the link's own id stays 0 until the next save().
     */
    public void addProductImage(Product productCategory, Image image)
    {
        List<Product_Image> productImages = getListForType(Product_Image.class);
        // Synchronized on the cached link list itself, so two calls cannot both pass the duplicate
        // check and both queue the same link.
        synchronized (productImages)
        {
            // A null product returns at once. A product with id 0 skips the duplicate check and
            // still gets a link carrying product id 0.
            if(productCategory == null || productCategory.getID() == 0)
            {
                if (productCategory == null)
                {
                    return;
                }
            }
            else
            {
                for (Product_Image eProductImage : productImages)
                {
                    if (eProductImage.getID(Product.class) == productCategory.getID())
                    {
                        //if there is a match
                        if (eProductImage.getID(Image.class) == image.getID())
                        {
                            return;
                        }
                    }
                }
            }
            // Reached either after an unsuccessful duplicate check or directly for an unsaved
            // product.
            Product_Image newProductImage = new Product_Image(this);
            newProductImage.setID(Product.class, productCategory.getID(), null);
            newProductImage.setID(Image.class, image.getID(), null);
            addObject(newProductImage);
        }
        // The image keeps a direct reference to its product for in-memory use, set even when the
        // link already existed.
        image.productCategory = productCategory;
    }

    /**
     * For each category, queues a Product_ExhibitorCategories link unless an equal pair is already
     * cached. The categories list, including null or empty, is then assigned to the product's
     * field.
     */
    public void addProductExhibitorCategories(List<ProductCategory> exhibitorCategory, Product productCategory)
    {
        if(exhibitorCategory != null && exhibitorCategory.size() > 0)
        {
            List<Product_ExhibitorCategories> productExhibitorCategories = getListForType(Product_ExhibitorCategories.class);
            //check to see whether we already have that mapping
            synchronized (exhibitorCategory) {
                // Each category runs its own full scan of the existing links, so the cost is
                // categories times links.
                for (int i = 0; i < exhibitorCategory.size(); i++) {
                    boolean exists = false;
                    for (Product_ExhibitorCategories eachProduct : productExhibitorCategories) {
                        // Both the product id and the category id must match for a link to count
                        // as existing.
                        if (eachProduct.getID(Product.class) == productCategory.getID()) {
                            //if there is a match
                            if (eachProduct.getID(ProductCategory.class) == exhibitorCategory.get(i).getID()) { //exact match found, do nothing
                                exists = true;
                            }
                        }
                    }
                    // An existing link only skips this category; the remaining ones are still
                    // processed.
                    if (exists) {
                        continue;
                    }
                    Product_ExhibitorCategories newProductExhibitors = new Product_ExhibitorCategories(this);
                    newProductExhibitors.setID(Product.class, productCategory.getID(), null);
                    newProductExhibitors.setID(ProductCategory.class, exhibitorCategory.get(i).getID(), null);
                    addObject(newProductExhibitors);
                }
            }
        }
        // Runs even when the list was null or empty, which replaces the product's previous
        // category list.
        productCategory.productExhibitorCategory = exhibitorCategory;
    }

    /**
     * Queues an Exhibitor_Product link for this product and exhibitor unless one is cached. Like
     * addProductImage, it returns for a null exhibitor and skips the duplicate check when the
     * exhibitor's id is 0.
     */
    public void addProductExhibitor(Exhibitor productExhibitor, Product productCategory) {
        List<Exhibitor_Product> productExhibitors = getListForType(Exhibitor_Product.class);
        synchronized (productExhibitors)
        {
            // The lock is taken on the cached link list, so concurrent calls cannot both miss an
            // existing pair.
            if (productExhibitor == null || productExhibitor.getID() == 0)
            {
                if (productExhibitor == null)
                {
                    return;
                }
            }
            else
            {
                for (Exhibitor_Product eachProductExhibitor : productExhibitors) {
                    if (eachProductExhibitor.getID(Product.class) == productCategory.getID())
                    {
                        //if there is a match
                        if (eachProductExhibitor.getID(Exhibitor.class) == productExhibitor.getID())
                        {
                            //if there is a match
                            return;
                        }
                    }
                }
            }
            // Queued, not saved; the caller decides when save() runs.
            Exhibitor_Product newProductExhibitor = new Exhibitor_Product(this);
            newProductExhibitor.setID(Product.class, productCategory.getID(), null);
            newProductExhibitor.setID(Exhibitor.class, productExhibitor.getID(), null);
            addObject(newProductExhibitor);
        }
        // The in-memory product field is set even when the link already existed.
        productCategory.productExhibitor = productExhibitor;
    }

    /**
     * Sorts the live cached product list in place by name and returns that same list. Other users
     * of the product cache see the new order, and edits to the result change the cache.
     */
    public List<Product> findAllProduct() {
        List<Product> newlist = getListForType(Product.class);
        // EntityComparator reads the public name field reflectively; products whose name cannot be
        // compared count as equal.
        Collections.sort(newlist, new EntityComparator("name", true));
        return newlist;
    }

    /**
     * Products linked to the exhibitor through the cached Exhibitor_Product rows, in link order,
     * with one entry per link.
     */
    public List<Product> findProductsForExhibitor(Exhibitor exhibitor) {
        List<Exhibitor_Product> exhib_prods = getListForType(Exhibitor_Product.class);
        List<Product> products = new ArrayList<Product>();
        for (Exhibitor_Product eachExhibitorProduct : exhib_prods) {
            if (eachExhibitorProduct.getID(Exhibitor.class) == exhibitor.getID()) {
                products.add(findProductByID(eachExhibitorProduct.getID(Product.class)));
            }
        }
        return products;
    }

    /**
     * With a predicate, keeps only categories that match it and have at least one product link.
     * Without one, every category is kept. The result is finally sorted by sequence.
     */
    public List<ProductCategory> findExhibitorCategoriesThatMatchesPredicate(String pred, String sortField, boolean ascending) {
        List<ProductCategory> newList = new ArrayList<ProductCategory>();
        List<ProductCategory> allProductCategories = getListForType(ProductCategory.class);
        if (pred != null && !pred.equals("")) {
            Predicate predicate = new Predicate(pred, ProductCategory.class);
            for (ProductCategory productCategory : allProductCategories) {
                // findProductsForProductCategory scans all product links for every category, so
                // the filter costs categories times links.
                if (predicate.matches(productCategory) && findProductsForProductCategory(productCategory).size() > 0) {
                    newList.add(productCategory);
                }
            }
        } else {
            newList.addAll(allProductCategories);
        }
        if (sortField != null && !sortField.equals("")) {
            // This optional field sort is followed by the sequence sort below, so sequence decides
            // the final order.
            Collections.sort(newList, new EntityComparator(sortField, ascending));
        }
        // The list is sorted in place by sequence and returned.
        return sortProductCategoriesBySequence(newList);
    }

    /**
     * Every exhibitor that owns at least one product, each listed once in order of first
     * appearance among the cached links.
     */
    public List<Exhibitor> findExhibitorsForProducts() {
        List<Exhibitor_Product> exhibitorProducts = getListForType(Exhibitor_Product.class);
        ArrayList<Exhibitor> exhibitorsList = new ArrayList<Exhibitor>();
        Exhibitor nExhibitor;
        for (Exhibitor_Product eachProduct : exhibitorProducts) {
            nExhibitor = findExhibitorByID(eachProduct.getID(Exhibitor.class));
            // contains with equals keeps repeated links from listing an exhibitor twice.
            if (!exhibitorsList.contains(nExhibitor)) {
                exhibitorsList.add(nExhibitor);
            }
        }
        return exhibitorsList;
    }

    /**
     * Categories linked to the product, skipping uncached ones, returned sorted by sequence.
     */
    public List<ProductCategory> findExhibitorsCategoryForProduct(Product productCategory) {
        List<Product_ExhibitorCategories> exhibitorProducts = getListForType(Product_ExhibitorCategories.class);
        ArrayList<ProductCategory> exhibitorsCategoryList = new ArrayList<ProductCategory>();
        ProductCategory eCat;
        for (Product_ExhibitorCategories eachProdExbCat : exhibitorProducts) {
            if (eachProdExbCat.getID(Product.class) == productCategory.getID()) {
                eCat = findExhibitorCategoryByID(eachProdExbCat.getID(ProductCategory.class));
                if (eCat != null) {
                    exhibitorsCategoryList.add(eCat);
                }
            }
        }
        // Sorted in place through the shared sequence comparator.
        return sortProductCategoriesBySequence(exhibitorsCategoryList);
    }

    /**
     * Images linked to the product, in link order, skipping links whose image is not cached.
     */
    public List<Image> findImagesForProduct(Product product) {
        List<Product_Image> productImages = getListForType(Product_Image.class);
        List<Image> images = new ArrayList<Image>();
        Image newImage;
        for (Product_Image eachProductImage : productImages) {
            if (product.getID() == eachProductImage.getID(Product.class)) {
                newImage = findImageByID(eachProductImage.getID(Image.class));
                if (newImage != null) {
                    images.add(newImage);
                }
            }
        }
        return images;
    }

    /**
     * Sorts the given list in place by ascending sequence and returns the same list; an empty list
     * is returned untouched.
     */
    public List<ProductCategory> sortProductCategoriesBySequence(List<ProductCategory> answerList) {
        if (answerList.size() > 0) {
            Collections.sort(answerList, new Comparator<ProductCategory>() {
                @SuppressLint("UseValueOf")
                @Override
                public int compare(ProductCategory object1, ProductCategory object2)
                {
                    // Boxing lets Integer.compareTo handle the sequence comparison.
                    Integer intObj1 = new Integer(object1.getSequence());
                    Integer intObj2 = new Integer(object2.getSequence());
                    int compare = intObj1.compareTo(intObj2);
                    if (compare == 0)
                    {
                        // Equal sequences are separated by the first character of the name only.
                        // Example: Bolts and Axles with the same sequence put Axles first because
                        // 'A' is lower than 'B'.
                        if (object1.getName().charAt(0) > object2.getName().charAt(0))
                        {
                            compare = 1;
                        }
                        else
                        {
                            compare = -1;
                        }
                    }
                    return compare;
                }
            });
        }
        return answerList;
    }

    /**
     * Products linked to a category through the cached Product_ExhibitorCategories rows, one entry
     * per link, in link order.
     */
    public List<Product> findProductsForProductCategory(ProductCategory exhibitorCategory) {
        List<Product> productLists = new ArrayList<Product>();
        List<Product_ExhibitorCategories> exhibitorProducts = getListForType(Product_ExhibitorCategories.class);
        for (Product_ExhibitorCategories prodExhibi : exhibitorProducts) {
            if (prodExhibi.getID(ProductCategory.class) == exhibitorCategory.getID()) {
                productLists.add(findProductByID(prodExhibi.getID(Product.class)));
            }
        }
        return productLists;
    }

    /**
     * Returns true when a category with this UID and type exists and was passed to deleteObject
     * and save(); false when none was found.
     */
    public boolean deleteExhibitorCategoryByUID(String uid, String type) {
        boolean deleted = false;
        ProductCategory exhibitorCat = findExhibitorCategoryByUID(uid, type);
        if (exhibitorCat != null) {
            // The category is flagged through deleteObject and then save() is called at once.
            deleteObject(exhibitorCat);
            save();
            deleted = true;
        } else {
            deleted = false;
        }
        return deleted;
    }

    /**
     * Same flag-and-save pattern for a product found by UID; returns whether one was found.
     */
    public boolean deleteProductByUID(String uid) {
        boolean deleted = false;
        Product productCat = findProductByUID(uid);
        if (productCat != null) {
            deleteObject(productCat);
            save();
            deleted = true;
        } else {
            deleted = false;
        }
        return deleted;
    }

    /**
     * Get a set of additional info of a speaker by speaker UID
     *
     * @param speakerUID
     * @return set of additional info of a speaker
     */
    public TreeSet<SpeakerAdditionalInfo> getAdditionalInfoBySpeakerUID(String speakerUID) {
        // Collects the additional-info records whose uid equals the speaker's UID into a TreeSet.
        // The set orders them by their natural ordering and drops any that compare equal to one
        // already present.
        synchronized (this) {
            // A TreeSet without a comparator requires SpeakerAdditionalInfo to be Comparable,
            // otherwise adding a second element throws ClassCastException.
            TreeSet<SpeakerAdditionalInfo> speakerAdditionalInfoSet = new TreeSet<SpeakerAdditionalInfo>();
            Speaker speaker = findSpeakerByUID(speakerUID);
            if (speaker != null) {
                CopyOnWriteArrayList<SpeakerAdditionalInfo> speakerAdditionalInfoList = new CopyOnWriteArrayList<SpeakerAdditionalInfo>(getListForType(SpeakerAdditionalInfo.class));

                for (SpeakerAdditionalInfo speakerAdditionalInfo : speakerAdditionalInfoList) {
                    // Compares against the cached speaker's UID, so an unknown speaker UID gives
                    // an empty set.
                    if (speakerAdditionalInfo.getUid().equals(speaker.getUID())) {
                        speakerAdditionalInfoSet.add(speakerAdditionalInfo);
                    }
                }
            }

            return speakerAdditionalInfoSet;
        }
    }
    /**
     * First show with an equal uid, from the live list; null when absent.
     */
    public Show findShowByUID(String uid) {
        for (Show show : getListForType(Show.class)) {
            if (show.getUid().equals(uid)) {
                return show;
            }
        }
        return null;
    }

    /**
     * First handout whose uid equals the argument, from a snapshot.
     */
    public SessionHandout findSessionHandoutByUid(String uid) {
        CopyOnWriteArrayList<SessionHandout> sessionHandouts = new CopyOnWriteArrayList<SessionHandout>(getListForType(SessionHandout.class));

        for (SessionHandout sessionHandout : sessionHandouts) {
            if (sessionHandout.getUid().equals(uid)) {
                return sessionHandout;
            }
        }

        return null;
    }

    /**
     * Every handout carrying the uid, in cache order; empty when none.
     */
    public ArrayList<SessionHandout> findAllSessionHandoutByUid(String uid) {
        CopyOnWriteArrayList<SessionHandout> sessionHandouts = new CopyOnWriteArrayList<SessionHandout>(getListForType(SessionHandout.class));
        ArrayList<SessionHandout> sessionHandoutArrayList = new ArrayList<SessionHandout>();

        for (SessionHandout sessionHandout : sessionHandouts) {
            if (sessionHandout.getUid().equals(uid)) {
                sessionHandoutArrayList.add(sessionHandout);
            }
        }

        return sessionHandoutArrayList;
    }
    /**
     * Credit-hour rows whose session id string equals uid. Each row's session id is expected
     * non-null.
     */
    public ArrayList<Session_CreditHours> findSession_CreditHoursByUid(String uid) {
        ArrayList<Session_CreditHours> sessionCreditHoursArrayList = new ArrayList<Session_CreditHours>();

        CopyOnWriteArrayList<Session_CreditHours> creditHoursList = new CopyOnWriteArrayList<Session_CreditHours>(getListForType(Session_CreditHours.class));
        for (Session_CreditHours sessionCreditHours : creditHoursList) {
            if (sessionCreditHours.getSessionId().equals(uid)) {
                sessionCreditHoursArrayList.add(sessionCreditHours);
            }
        }

        return sessionCreditHoursArrayList;
    }

    /**
     * Relation rows with code C whose first session UID equals sessionUId and whose second UID is
     * set. The rows themselves are returned, so callers read the other session from
     * getSession2Uid.
     */
    public ArrayList<Session_x_Session_Relation> findConflictIdsBySessionUid(String sessionUId){//get ConflictIds and store in here
        ArrayList<Session_x_Session_Relation> sessionXSessionRelations = new ArrayList<>();
        CopyOnWriteArrayList<Session_x_Session_Relation> sessionRelationCopyOnWriteArrayList = new CopyOnWriteArrayList<>(getListForType(Session_x_Session_Relation.class));

        for(Session_x_Session_Relation sessionXSessionRelation : sessionRelationCopyOnWriteArrayList){
            // Null rows and rows without a code are skipped before the code comparison.
            if(sessionXSessionRelation !=null && sessionXSessionRelation.getRelationshipCode() !=null && sessionXSessionRelation.getRelationshipCode().equals("C")){
                if(sessionXSessionRelation.getSession1Uid() !=null && sessionXSessionRelation.getSession1Uid().equals(sessionUId)){
                    if(sessionXSessionRelation.getSession2Uid() !=null) {
                        sessionXSessionRelations.add(sessionXSessionRelation);
                    }
                }
            }
        }
        return sessionXSessionRelations;
    }

    /**
     * Same selection as the C relations, but for rows with relationship code A.
     */
    public ArrayList<Session_x_Session_Relation> findAutoGenIdsBySessionUid(String sessionUId){//get AutoGenIds and store in here
        ArrayList<Session_x_Session_Relation> sessionXSessionRelations = new ArrayList<>();
        CopyOnWriteArrayList<Session_x_Session_Relation> sessionRelationCopyOnWriteArrayList = new CopyOnWriteArrayList<>(getListForType(Session_x_Session_Relation.class));
        for(Session_x_Session_Relation sessionXSessionRelation : sessionRelationCopyOnWriteArrayList){
            if(sessionXSessionRelation !=null && sessionXSessionRelation.getRelationshipCode() !=null && sessionXSessionRelation.getRelationshipCode().equals("A")) {
                if (sessionXSessionRelation.getSession1Uid() !=null && sessionXSessionRelation.getSession1Uid().equals(sessionUId)){
                    if(sessionXSessionRelation.getSession2Uid() !=null) {
                        sessionXSessionRelations.add(sessionXSessionRelation);
                    }
                }
            }
        }
       return sessionXSessionRelations;
    }

       /**
        * Returns at most three children of the parent, in cache order. The break fires once count
        * exceeds 2, that is after the third child has been added.
        */
       public ArrayList<Session> getChildSessionsForParentSessionUID(String parentSessionUID) {
        ArrayList<Session> childSessions=new ArrayList<Session>();
        int count=0;
        for(Session s:getListForType(Session.class)){
            if(s.getParentUid()!=null){
                if(s.getParentUid().equals(parentSessionUID)){
                    childSessions.add(s);
                    count++;
                }
            }

            // Checked after every session, including ones that are not children, so no fourth
            // child is ever added.
            if(count>2){
                break;
            }
        }
        return childSessions;
    }
    /**
     * Raw query for sessions whose mine column equals 1; the caller closes the Cursor.
     */
    public Cursor queryMySessions()
    {
        StringBuilder sql = new StringBuilder();
        sql.append("select * from Session where mine=1");
        if (backend == null)
        {
            backend = openBackend();
        }
        Cursor c = backend.query(sql.toString(), null);
        return c;
    }

    /**
     * Speakers with mine equal to 1, read from the database rather than the cache.
     */
    public Cursor queryMySpeakers()
    {
        StringBuilder sql = new StringBuilder();
        sql.append("select * from Speaker where mine=1");
        if (backend == null)
        {
            backend = openBackend();
        }
        Cursor c = backend.query(sql.toString(), null);
        return c;
    }


    /**
     * Products with mine equal to 1, as a raw Cursor.
     */
    public Cursor queryMyProducts()
    {
        StringBuilder sql = new StringBuilder();
        sql.append("select * from Product where mine=1");
        if (backend == null)
        {
            backend = openBackend();
        }
        Cursor c = backend.query(sql.toString(), null);
        return c;
    }

    /**
     * Exhibitors with mine equal to 1, as a raw Cursor.
     */
    public Cursor queryMyExhibitor()
    {
        StringBuilder sql = new StringBuilder();
        sql.append("select * from Exhibitor where mine=1");
        if (backend == null)
        {
            backend = openBackend();
        }
        Cursor c = backend.query(sql.toString(), null);
        return c;
    }

    /**
     * Queries the FilterMaster table directly with an optional WHERE predicate and optional
     * ordering, both spliced in as text.
     */
    public Cursor queryFilterMaster(String predicate, String orderField, boolean ascending) {

        String tableNameOne = "FilterMaster";
        // Same ordering rule as the join builders: COLLATE NOCASE when ascending, DESC otherwise.
        String orderBy = orderField != null ? orderField + " " + (ascending ? "COLLATE NOCASE" : "DESC") : null;

        StringBuilder sql = new StringBuilder();
        sql.append("SELECT DISTINCT ").append(" * ")
                .append(" FROM ").append(tableNameOne);

        if (predicate != null && predicate.length() > 0) {
            sql.append(" WHERE ").append(predicate);
        }
        if (orderBy != null) {
            sql.append(" ORDER BY ").append(orderBy);
        }

        if (backend == null) {
            backend = openBackend();
        }

        Cursor c = backend.query(sql.toString(), null);
        return c;
    }
    /**
     * Compares entities by the public field named at construction, read through reflection.
     * Descending order is produced by swapping the two operands instead of negating the result.
     */
    static class EntityComparator implements Comparator<HelperSQLObject>{

        private String field;
        private boolean ascending;

        /**
         * The field name must be a public field of the compared classes, because getField sees
         * public members only.
         */
        public EntityComparator(String sortField, boolean asc){
            this.field=sortField;
            this.ascending = asc;
        }

        @Override
        public int compare(HelperSQLObject ho1, HelperSQLObject ho2) {
            // Stays 0 when a field is missing, either value is null, or the value is not
            // Comparable, so such entities count as equal and keep their relative order in
            // Collections.sort.
            int i=0;
            try {
                Object o1 = null;
                Object o2 = null;

                // Example: a descending sort by name gives o1 the second entity's name and o2 the
                // first's, so Zed sorts before Amy.
                if(this.ascending){
                    o1 = ho1.getClass().getField(field).get(ho1);
                    o2 = ho2.getClass().getField(field).get(ho2);
                }else{
                    o2 = ho1.getClass().getField(field).get(ho1);
                    o1 = ho2.getClass().getField(field).get(ho2);
                }

                // compareTo is called raw, so both values must be mutually comparable, such as two
                // Strings or two Dates.
                if (o1 != null && o2 != null && o1 instanceof Comparable) {
                    i = ((Comparable) o1).compareTo(o2);
                }

            }catch(Exception e) {
                String message = e.getMessage();
                if (message == null) {
                    e.toString();
                }
            }
            // Any exception from reflection or compareTo ends up here with the 0 result, so a bad
            // field name silently leaves the order unchanged.
            return i;
        }

    }
}
