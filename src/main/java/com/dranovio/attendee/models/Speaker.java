/*
 * Maps a speaker row onto the Speaker table, holding the name, bio, company, photo URL and
 * per-attendee flags. It also manages the speaker's links to a show, to sessions and to filter
 * criteria. getSpeaker reuses a speaker found by uid, or else calls createNewSpeaker, which
 * registers and saves the speaker and then links it to the given show through Show_Speaker.
 * addSession and deleteAllSessionForSpeaker work on the Session_Speaker link rows held by the
 * context, scanning a copied list and matching rows by ids. toString gives the display name.
 */
package com.dranovio.attendee.models;

import com.dranovio.persistence.annotation.Column;
import com.dranovio.persistence.annotation.JoinTable;
import com.dranovio.persistence.annotation.OneToOne;
import com.dranovio.persistence.annotation.Table;

import java.util.concurrent.CopyOnWriteArrayList;

/**
 * @brief Speaker object that is loaded through the JSON
 *  as well as displayed throughout the application.
 */
@Table(name = "Speaker")
@SuppressWarnings("unused")
public class Speaker extends HelperSQLObject
{
      ///////////////////////////////////
      //  Base Columns
      ///////////////////////////////////
      public static class Columns
      {
            public static final String UID = "uid";
            public static final String BIO       = "bio";
            public static final String FIRSTNAME = "firstName";
            public static final String LASTNAME = "lastName";
            public static final String COMPANY = "company";
            public static final String PHOTOURL = "photoUrl";
            public static final String MINE = "mine";
            public static final String SHOWCODE = "showCode";
            public static final String DIRTY = "dirty";
            public static final String ISNOTEADDED = "isNoteAdded";
            public static final String ISRATEADDED = "isRateAdded";
      }
      ///////////////////////////////////
      //  Columns
      ///////////////////////////////////
      @Column(name = Columns.UID) public String uid;
      @Column(name = Columns.BIO) public String bio;
      @Column(name = Columns.FIRSTNAME) public String firstName;
      @Column(name = Columns.LASTNAME) public String lastName;
      @Column(name = Columns.COMPANY) public String company;
      @Column(name = Columns.PHOTOURL) public String photoUrl;
      @Column(name = Columns.MINE) public boolean mine;
      @Column(name = Columns.SHOWCODE) public String showCode;
      /**
       * A persisted column kept apart from the record-dirty flag set through setRecordDirty; the
       * factory methods here set only the record flag and leave this false.
       */
      @Column (name = Columns.DIRTY)   public boolean dirty;

      /////////////////////////////////////////////
      /// Additional columns
      /// isNoteAdded    = Has the show attendee added a note to this speaker?
      /// isRateAdded    = Has the show attendee rated this speaker?
      /////////////////////////////////////////////
      @Column(name = Columns.ISNOTEADDED) public boolean isNoteAdded;
      @Column(name = Columns.ISRATEADDED) public boolean isRateAdded;

      /////////////////////////////////////////////
      // Relationships
      /////////////////////////////////////////////
      @JoinTable(Show_Speaker.class)
      @OneToOne
      public Show show;


      ///////////////////////////////////
      //  Constructors and Static Methods
      ///////////////////////////////////
      public static Speaker getSpeaker(ManagedObjectContext context, String uid, Show show)
      {
            // Lookup is by uid alone; show is used only when a new speaker is created, so an
            // existing speaker is neither relinked nor checked against it.
            Speaker speaker = context.findSpeakerByUID(uid);

            if (speaker == null)
            {
                  speaker = createNewSpeaker(context, uid, show);
            }

            return speaker;
      }

      public static Speaker createNewSpeaker(ManagedObjectContext context, String uid, Show show)
      {
            Speaker speaker = new Speaker(context);
            speaker.setUID(uid);
            // Marks the record dirty so the save just below writes the new row.
            speaker.setRecordDirty(true);

            context.addObject(speaker);
            // The first save stores the speaker before any link refers to it; the second save
            // below stores the Show_Speaker link.
            context.save();

            // A null show leaves the speaker with no Show_Speaker link.
            if(show != null)
            {
                show.addShowSpeaker(speaker);

            }

            context.save();

            return speaker;
      }

      /**
       * @param context - the SQL Query Manager
       */
      public Speaker(ManagedObjectContext context)
      {
            super(context);
      }

      // getters and setters
      ///////////////////////////////////
      public String getUID()
      {
            return uid;
      }
      public String getBio()
      {
            return bio;
      }
      public String getFirstName()
      {
            return firstName;
      }
      public String getLastName()
      {
            return lastName;
      }
    
      public String getCompany()
      {
            return company;
      }
    
      public String getPhotoUrl()
      {
            return photoUrl;
      }
      public boolean getMine()
      {
            return mine;
      }

      public String getShowCode()
      {
            return showCode;
      }
      public boolean getDirty()
      {
            return dirty;
      }

      public void setShowCode(String showCode)
      {
            this.showCode = showCode;
      }

      public void setUID(String uid)
      {
            this.uid = uid;
      }
      public void setBio(String bio)
      {
            this.bio = bio;
      }
    
      public void setFirstName(String firstName)
      {
            this.firstName = firstName;
      }
    
      public void setLastName(String lastName)
      {
            this.lastName = lastName;
      }
    
    
      public void setCompany(String company)
      {
            this.company = company;
      }
    
      public void setPhotoUrl(String photoUrl)
      {
            this.photoUrl = photoUrl;
      }

      public void setMine(boolean mine)
      {
            this.mine = mine;
      }

      public void setDirty(boolean dirty)
      {
            this.dirty = dirty;
      }

      ///////////////////////////////////////////
      public boolean isNoteAdded()
      {
            return isNoteAdded;
      }

      public void setIsNoteAdded(boolean isNoteAdded)
      {
            this.isNoteAdded = isNoteAdded;
      }

      //////////////////////////////////////////////
      public boolean isRateAdded()
      {
            return isRateAdded;
      }

      public void setIsRateAdded(boolean isRateAdded)
      {
            this.isRateAdded = isRateAdded;
      }

      /**
       * Adds a Session_Speaker link, then finds the link row for this speaker and session and
       * stamps it with sequence, marking it dirty; nothing is saved here. If more than one row
       * holds the same pair, each one gets the sequence.
       */
      public void addSession(Session session, int sequence)
      {
            this.context.addRelationship(Session_Speaker.class, this, session);

            // The copy is taken after addRelationship, so the link just added is among the rows
            // scanned.
            CopyOnWriteArrayList<Session_Speaker> allSeses = new CopyOnWriteArrayList<>(context.getListForType(Session_Speaker.class));
            for(Session_Speaker session_speaker : allSeses)
            {
                  // A row matches only when both ids agree, e.g. session id 12 and speaker id 5
                  // pick the row whose Session id is 12 and whose Speaker id is 5.
                  if(session.getID() == session_speaker.getID(Session.class) && this.getID() == session_speaker.getID(Speaker.class))
                  {
                        //This is the right session now lets make the changes
                        session_speaker.setSequence(sequence);
                        session_speaker.setRecordDirty(true);
                  }
            }
      }

      /**
       * Deletes every Session_Speaker link row for this speaker and then saves; the sessions
       * themselves are not deleted.
       */
      public void deleteAllSessionForSpeaker()
      {
            // Looping over a copy rather than the context's own list keeps the loop on the
            // original rows while deleteObject removes them from the context.
            CopyOnWriteArrayList<Session_Speaker> allSeses = new CopyOnWriteArrayList<>(context.getListForType(Session_Speaker.class));
            for(Session_Speaker session_speaker : allSeses)
            {
                  if(this.getID() == session_speaker.getID(Speaker.class))
                  {
                        this.context.deleteObject(session_speaker);

                  }
            }
            context.save();
      }

      ///////////////////////////////////
      //  Overrides
      ///////////////////////////////////
      @Override
      public String toString()
      {
        // Empty unless both names are set: first "A" with last null gives "", while first "A" with
        // last "B" gives "A B".
        String result = "";

            if (firstName != null && lastName != null)
            {
                result = firstName + " " + lastName;
            }
          return result;
      }

      /**
       * Records a Speaker_FilterCriteria link between this speaker and the criterion through the
       * context; no save is made here.
       */
      public void addSpeakerFilterCriteria(SpeakerFilterCriteria speakerFilterCriteria)
      {
            context.addRelationship(Speaker_FilterCriteria.class, this, speakerFilterCriteria);
      }
}
