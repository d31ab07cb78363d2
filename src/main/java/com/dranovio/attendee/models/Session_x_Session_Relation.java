package com.dranovio.attendee.models;

import com.dranovio.persistence.annotation.Column;
import com.dranovio.persistence.annotation.Table;

@Table(name = "Session_x_Session_Relation")
public class Session_x_Session_Relation extends HelperSQLObject {

  public Session_x_Session_Relation(ManagedObjectContext context) {
    super(context);
  }

  public static class Columns {
    public final static String SESSION1_UID = "session1_uid";
    public final static String SESSION2_UID = "session2_uid";
    public final static String RELATIONSHIP_CODE = "relationship_code";

  }

  @Column(name = Columns.SESSION1_UID)
  public String session1Uid;

  @Column(name = Columns.SESSION2_UID)
  public String session2Uid;

  @Column(name = Columns.RELATIONSHIP_CODE)
  public String relationshipCode;

  public static Session_x_Session_Relation getSession_x_Session_Relation(
      ManagedObjectContext context) {

    // always creates a new record
    Session_x_Session_Relation session_x_session_relation = new Session_x_Session_Relation(context);
    // Marked dirty and registered with the context right away, before any uid or code is set; no
    // save happens here.
    session_x_session_relation.setRecordDirty(true);
    context.addObject(session_x_session_relation);

    return session_x_session_relation;
  }

  public String getSession1Uid() {
    return session1Uid;
  }

  public void setSession1Uid(String session1Uid) {
    this.session1Uid = session1Uid;
  }

  public String getSession2Uid() {
    return session2Uid;
  }

  public void setSession2Uid(String session2Uid) {
    this.session2Uid = session2Uid;
  }

  public String getRelationshipCode() {
    return relationshipCode;
  }

  public void setRelationshipCode(String relationshipCode) {
    this.relationshipCode = relationshipCode;
  }
}
