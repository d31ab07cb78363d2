/*
 * Represents one exhibitor video, a titled link with a display order, stored in the ExhibitorVideo
 * table. getVideoForExhibitor asks the ManagedObjectContext for the record by vidid. On a miss it
 * uses createNewExhibitorVideo, which returns a dirty placeholder with empty title and URL already
 * added to the context.
 */
package com.dranovio.attendee.models;

import com.dranovio.persistence.annotation.Column;
import com.dranovio.persistence.annotation.Table;

@Table(name="ExhibitorVideo")
public class ExhibitorVideo extends HelperSQLObject {

    @Column(name = "vidid")
    public String vidid;

    @Column(name = "title")
    public String title;

    @Column(name = "url")
    public String url;

    /**
     * Display position; stays at the int default of 0 for a new record until setVideoOrder is
     * called.
     */
    @Column(name = "displaySeq")
    public int displaySeq;

    public ExhibitorVideo(ManagedObjectContext currentContext) {
        super(currentContext);
        context = currentContext;
    }

    /**
     * A lookup miss creates and returns a new record instead of null.
     */
    public static ExhibitorVideo getVideoForExhibitor(ManagedObjectContext context,
                                                                String vidID){
        ExhibitorVideo theVideo = context.findExhibitorVideoByID(vidID);
        if(theVideo == null){
            theVideo = createNewExhibitorVideo(context, vidID);
        }
        return theVideo;
    }

    public static ExhibitorVideo createNewExhibitorVideo(ManagedObjectContext context,
                                                                   String newID){
        ExhibitorVideo newVideo = new ExhibitorVideo(context);
        newVideo.setVideoID(newID);
        newVideo.setVideoTitle("");
        newVideo.setVideoURL("");
        newVideo.setRecordDirty(true);
        context.addObject(newVideo);
        return newVideo;
    }

    public String getVideoID(){
        return vidid;
    }

    public String getVideoTitle(){
        return title;
    }

    public String getVideoURL(){
        return url;
    }

    public void setVideoID(String newID){
        this.vidid = newID;
    }

    public void setVideoTitle(String newTitle){
        this.title = newTitle;
    }

    public void setVideoURL(String newURL){
        this.url = newURL;
    }

    /**
     * Returns only the title, which is null if it was set to null.
     */
    @Override
    public String toString() {
        return title;
    }

    public int getVideoOrder(){
        return this.displaySeq;
    }

    public void setVideoOrder(int order){
        this.displaySeq = order;
    }
}
