/*
 * Holds one label and value pair with a uid and an integer sequence, each mapped to a database
 * column through @Column and the names in the nested Columns class. Each instance is bound to the
 * ManagedObjectContext passed to its constructor.
 */
package com.dranovio.attendee.models;

import com.dranovio.persistence.annotation.Column;

public class AdditionalInfo extends HelperSQLObject {
	
	public static class Columns{
		public static final String UID = "uid";
		public static final String LABEL = "label";
		public static final String VALUE = "value";
		public static final String SEQUENCE = "sequence";
	}

	@Column(name = Columns.UID)
	public String uid;

	@Column(name = Columns.LABEL)
	public String label;

	@Column(name = Columns.VALUE)
	public String value;
	
	/**
	 * A primitive int, so sequence reads as 0 until it is set.
	 */
	@Column(name = Columns.SEQUENCE)
	public int sequence;

	public AdditionalInfo(ManagedObjectContext context) {
		super(context);
		this.context = context;
	}

	public String getUid() {
		return this.uid;
	}

	public String getLabel() {
		return label;
	}

	public String getValue() {
		return value;
	}

	public void setUid(String uid) {
		this.uid = uid;
	}

	public void setLabel(String label) {
		this.label = label;
	}

	public void setValue(String value) {
		this.value = value;
	}

	public int getSequence() {
		return sequence;
	}

	public void setSequence(int sequence) {
		this.sequence = sequence;
	}

}
