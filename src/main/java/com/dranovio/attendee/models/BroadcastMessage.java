/*
 * Models a broadcast message stored in the BroadcastMessage table and keyed by a uid string.
 * Static helpers run predicate queries through the shared ManagedObjectContext instance, and
 * getMessage returns the context's message for a uid or creates and registers an empty one.
 * Besides the message fields it keeps its own dirty, proximity and archived columns, and equals
 * and hashCode cover only uid, body, recipient, sender, subject, dateTime and read.
 */
package com.dranovio.attendee.models;

import com.dranovio.persistence.annotation.Column;
import com.dranovio.persistence.annotation.Table;

import java.util.Date;
import java.util.List;

@Table(name = "BroadcastMessage")
public class BroadcastMessage extends HelperSQLObject {

	@Column(name = "uid")
	public String uid; // unique id for the message
	@Column(name = "body")
	public String body;
	@Column(name = "recipient")
	public String recipient;
	@Column(name = "sender")
	public String sender;
	@Column(name = "subject")
	public String subject;
	@Column(name = "dateTime")
	public Date dateTime;
	@Column(name = "read")
	public boolean read;
	
	/**
	 * Shorthand for the three-argument form with a null order field and ascending set to false.
	 */
	public static List<BroadcastMessage> broadcastMessagesThatMatchPredicate(String predicate)
	{
		return broadcastMessagesThatMatchPredicate(predicate, null, false);
	}
	
	/**
	 * Takes no context argument and always queries through ManagedObjectContext.getInstance().
	 */
	public static List<BroadcastMessage> broadcastMessagesThatMatchPredicate(
			String predicate, String orderField,boolean orderAscending) {
		ManagedObjectContext context = ManagedObjectContext.getInstance();
		return context.getAllBroadcastMessagesThatMatchPredicate(predicate, orderField, orderAscending);
	}  
	
	/**
	 * Get-or-create by uid: on a miss it returns a new message with only its uid and an ID of 0
	 * set, and every other field left at its default.
	 */
	public static BroadcastMessage getMessage(ManagedObjectContext context, String uid) {
		BroadcastMessage message = context.findBroadcastMessageByUID(uid);
		if (message == null)
		{
			message = createNewBroadcastMessage(context, uid);
		}
		return message;
	}

	public static BroadcastMessage createNewBroadcastMessage(
			ManagedObjectContext context, String uid) {
		BroadcastMessage message = new BroadcastMessage(context);
		// An ID of 0 marks a row not yet in the database; CSAttendeeSQL.deleteRecordsFromTable
		// skips records whose ID is not above zero.
		message.setID(0L);
		message.setUID(uid);
		message.setRecordDirty(true);
		context.addObject(message);
		return message;
	}
	
	public BroadcastMessage(ManagedObjectContext currentContext) {
		super(currentContext);
		context = currentContext;
	}

	public String getUID() {
		return uid;
	}

	public String getBody() {
		return body;
	}

	public Date getDateTime() {
		return dateTime;
	}

	public boolean getRead() {
		return read;
	}

	public String getRecipient() {
		return recipient;
	}

	public String getSender() {
		return sender;
	}

	public String getSubject() {
		return subject;
	}
    
    
    /**
     * A stored column named dirty, separate from the record-dirty flag set through setRecordDirty.
     */
    @Column(name = "dirty")
    public boolean dirty;
    
    @Column(name = "proximity")
	public int proximity;

	@Column(name = "archived")
	public boolean archived;

	public void setUID(String newID) {
		uid = newID;
	}

	public void setBody(String newBody) {
		body = newBody;
	}

	public void setDateTime(Date newDateTime) {
		dateTime = newDateTime;
	}

	public void setRead(boolean value) {
		read = value;
	}

	public void setRecipient(String newRecipient) {
		recipient = newRecipient;
	}

	public void setSender(String newSender) {
		sender = newSender;
	}

	public void setSubject(String newSubject) {
		subject = newSubject;
	}

    public boolean getDirty()
    {
        return dirty;
    }

    public void setDirty(boolean value){
        dirty = value;
        // Unlike the other setters here, this one also flags the record as changed.
        setRecordDirty(true);
    }

	@Override
	public String toString() {
		// A null subject yields an empty string, so toString never returns null.
		return getSubject() == null ? "" : getSubject();
	}

	public int getProximity() {
		return proximity;
	}

	public void setProximity(int proximity) {
		this.proximity = proximity;
	}

	public boolean isArchived() {
		return archived;
	}

	public void setArchived(boolean archived) {
		this.archived = archived;
	}

	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result + ((body == null) ? 0 : body.hashCode());
		result = prime * result
				+ ((dateTime == null) ? 0 : dateTime.hashCode());
		// 1231 and 1237 are the values Boolean.hashCode gives for true and false; dirty, proximity
		// and archived are left out, matching equals.
		result = prime * result + (read ? 1231 : 1237);
		result = prime * result
				+ ((recipient == null) ? 0 : recipient.hashCode());
		result = prime * result + ((sender == null) ? 0 : sender.hashCode());
		result = prime * result + ((subject == null) ? 0 : subject.hashCode());
		result = prime * result + ((uid != null) ? uid.hashCode() : 0);
		return result;
	}
	
	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (getClass() != obj.getClass())
			return false;
		BroadcastMessage other = (BroadcastMessage) obj;
		if (body == null) {
			if (other.body != null)
				return false;
		} else if (!body.equals(other.body))
			return false;
		if (dateTime == null) {
			if (other.dateTime != null)
				return false;
		} else if (!dateTime.equals(other.dateTime))
			return false;
		if (read != other.read)
			return false;
		if (recipient == null) {
			if (other.recipient != null)
				return false;
		} else if (!recipient.equals(other.recipient))
			return false;
		if (sender == null) {
			if (other.sender != null)
				return false;
		} else if (!sender.equals(other.sender))
			return false;
		if (subject == null) {
			if (other.subject != null)
				return false;
		} else if (!subject.equals(other.subject))
			return false;
		if (uid == null) {
			if (other.uid != null)
				return false;
		} else if (!uid.equals(other.uid))
			return false;
		return true;
	}
}
