/*
 * Represents one piece of exhibitor literature, a titled link with a display order, stored in the
 * ExhibitorLiterature table. getLiteratureForExhibitor asks the ManagedObjectContext for the
 * record by litid. On a miss it falls back to createNewExhibitorLiterature, which returns a dirty
 * placeholder already added to the context. The accessors rename the columns, so litid, title, url
 * and displaySeq are reached as literature ID, title, URL and order.
 */
package com.dranovio.attendee.models;

import com.dranovio.persistence.annotation.Column;
import com.dranovio.persistence.annotation.Table;

@Table(name="ExhibitorLiterature")
public class ExhibitorLiterature extends HelperSQLObject {

    @Column(name = "litid")
    public String litid;

    @Column(name = "title")
    public String title;

    @Column(name = "url")
    public String url;

    /**
     * Display position; a newly created record keeps the int default of 0 until setLiteratureOrder
     * is called.
     */
    @Column(name = "displaySeq")
    public int displaySeq;

    public ExhibitorLiterature(ManagedObjectContext currentContext) {
        super(currentContext);
        context = currentContext;
    }

    /**
     * Never returns null for a lookup miss; the caller gets a new record with empty title and URL
     * and the given id.
     */
    public static ExhibitorLiterature getLiteratureForExhibitor(ManagedObjectContext context,
                                                                String litID){
        ExhibitorLiterature theLiterature = context.findExhibitorLiteratureByID(litID);
        if(theLiterature == null){
            theLiterature = createNewExhibitorLiterature(context, litID);
        }
        return theLiterature;
    }

    public static ExhibitorLiterature createNewExhibitorLiterature(ManagedObjectContext context,
                                                                   String newID){
        ExhibitorLiterature newLiterature = new ExhibitorLiterature(context);
        newLiterature.setLiteratureID(newID);
        newLiterature.setLiteratureTitle("");
        newLiterature.setLiteratureURL("");
        newLiterature.setRecordDirty(true);
        context.addObject(newLiterature);
        return newLiterature;
    }

    public String getLiteratureID(){
        return litid;
    }

    public String getLiteratureTitle(){
        return title;
    }

    public String getLiteratureURL(){
        return url;
    }

    public void setLiteratureID(String newID){
        this.litid = newID;
    }

    public void setLiteratureTitle(String newTitle){
        this.title = newTitle;
    }

    public void setLiteratureURL(String newURL){
        this.url = newURL;
    }

    /**
     * Returns the title alone, so the result is null if setLiteratureTitle was given null.
     */
    @Override
    public String toString() {
        return title;
    }

    public int getLiteratureOrder(){
        return this.displaySeq;
    }

    public void setLiteratureOrder(int order){
        this.displaySeq = order;
    }
}
