/*
 * Maps one filter criterion row onto the SessionsFilterCriteria table: its uid, display name, sort
 * sequence and the uid of its filter master. getSessionsFilterCriteria looks a criterion up by uid
 * in the shared ManagedObjectContext. It calls createNewSessionsFilterCriteria only when that
 * lookup finds nothing, so callers reuse one object per known uid. A new criterion is marked dirty
 * and registered with the context, where it waits for a later save.
 */
package com.dranovio.attendee.models;

import com.dranovio.persistence.annotation.Column;
import com.dranovio.persistence.annotation.Table;

@SuppressWarnings("unused")
@Table(name = "SessionsFilterCriteria")
public class SessionsFilterCriteria extends HelperSQLObject
{
      ///////////////////////////////////
      //  Base Columns
      ///////////////////////////////////
      public static class Columns
      {
            public static final String UID = "uid";
            public static final String NAME = "name";
            public static final String SEQUENCE = "sequence";
            public static final String FILTER_MASTER_UID = "filterMasterUid";
      }
      
      ///////////////////////////////////
      //  JSON
      ///////////////////////////////////
      public static class JSON extends Event.JSON
      {
            /**
             * Feed keys for this criterion, on top of the keys inherited from Event.JSON; the
             * feed's names differ from the columns, e.g. the name arrives under "desc" and the
             * sequence under "seq_num".
             */
            public static final String UID        = "id";
            public static final String NAME       = "desc";
            public static final String SEQUENCE   = "seq_num";
      }
      
      ///////////////////////////////////
      //  Columns
      ///////////////////////////////////
    
      @Column(name = Columns.UID)
      public String uid;
      @Column(name = Columns.NAME)
      public String name;
      @Column(name = Columns.SEQUENCE)
      public int sequence;
      @Column(name = Columns.FILTER_MASTER_UID)
      public String filterMasterUid;
    
      
      ///////////////////////////////////
      //  Constructors
      ///////////////////////////////////
      public SessionsFilterCriteria(ManagedObjectContext currentContext)
      {
            super(currentContext);
            this.context = currentContext;
      }
      
      ///////////////////////////////////
      //  Static
      ///////////////////////////////////
      
      public static SessionsFilterCriteria getSessionsFilterCriteria(ManagedObjectContext context, String newUID)
      {
            // A null result means no criterion with this uid is known to the context yet.
            SessionsFilterCriteria returnCriteria = context.findSessionsFilterCriteriaByUID(newUID);
            
            if (returnCriteria == null)
            {
                  returnCriteria = createNewSessionsFilterCriteria(context, newUID);
            }
            
            return returnCriteria;
      }
      
      /**
       * Builds a criterion with only its uid set; name and filterMasterUid stay null and sequence
       * stays 0 until the caller fills them in. Unlike Show.createNewShow and
       * Speaker.createNewSpeaker, it does not call save, so the new row is written only by a later
       * save of the context.
       */
      public static SessionsFilterCriteria createNewSessionsFilterCriteria(ManagedObjectContext context, String newUID)
      {
            SessionsFilterCriteria newCriterion = new SessionsFilterCriteria(context);
            
            newCriterion.setUID(newUID);
            
            // Marks the record dirty so the next context save writes it even though only the uid
            // has been set.
            newCriterion.setRecordDirty(true);
            
            context.addObject(newCriterion);
            
            return newCriterion;
      }
      
    
      // getters and setters
      ///////////////////////////////////
      public String getUID()
      {
            return uid;
      }
      public String getName()
      {
            return name;
      }
      
      
      public void setUID(String newUID)
      {
            this.uid = newUID;
      }
      public void setName(String newName)
      {
            this.name = newName;
      }
      
    
      public int getSequence()
      {
            return sequence;
      }
    
      public void setSequence(int sequence)
      {
            this.sequence = sequence;
      }
    
      public void setFilterMasterUid(String filterMasterUid)
      {
            this.filterMasterUid = filterMasterUid;
      }
    
      public String getFilterMasterUid()
      {
            return filterMasterUid;
      }
    
      ///////////////////////////////////
      //  Overrides
      ///////////////////////////////////
      @Override
      public String toString()
      {
            // Returns the name as given, which is null until setName is called.
            return this.name;
      }
}
