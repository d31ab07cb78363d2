/*
 * Filter option belonging to a filter master, stored by uid with a name and a display sequence.
 * getProductFilterCriteria returns the stored criteria for a uid, or creates one tied to the
 * master's uid and saves it at once.
 */
package com.dranovio.attendee.models;

import com.dranovio.persistence.annotation.Column;
import com.dranovio.persistence.annotation.Table;

@Table(name = "ProductFilterCriteria")
public class ProductFilterCriteria extends HelperSQLObject {

	@Column(name = Columns.UID)
	public String uid;

	@Column(name = Columns.MASTER_UID)
	public String filterMasterUid;

	@Column(name = Columns.NAME)
	public String name;

	@Column(name = Columns.SEQUENCE)
	public int sequence;

	public ProductFilterCriteria(ManagedObjectContext context) {
		super(context);
	}

	public String getUid() {
		return this.uid;
	}

	public String getName() {
		return name;
	}

	public int getSequence() {
		return sequence;
	}

	public void setUid(String uid) {
		this.uid = uid;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setSequence(int sequence) {
		this.sequence = sequence;
	}

	public String getFilterMasterUid() {
		return this.filterMasterUid;
	}

	public void setFilterMasterUid(String filterMasterUid) {
		this.filterMasterUid = filterMasterUid;
	}

	public static ProductFilterCriteria getProductFilterCriteria(
			ManagedObjectContext context, String uID, String name,
			FilterMaster filterMaster, int sequence) {
		// An existing row is returned as it is; the name, filterMaster and sequence arguments do
		// not update it.
		ProductFilterCriteria productFilterCriteria = context
				.findProductFilterCriteriaByUID(uID);
		if (productFilterCriteria == null) {
			// filterMaster is dereferenced only on this path, so it must be non-null whenever the
			// uid is not yet stored.
			productFilterCriteria = createExhibitorFilterCriteria(context, uID,
					name, filterMaster.getUid(), sequence);
		}

		return productFilterCriteria;
	}

	/**
	 * Stores the master's uid string rather than an object reference, then marks the row dirty,
	 * adds it to the context and saves.
	 */
	public static ProductFilterCriteria createExhibitorFilterCriteria(
			ManagedObjectContext context, String newUID, String name,
			String filterMasterUid, int sequence) {
		ProductFilterCriteria productFilterCriteria = new ProductFilterCriteria(
				context);
		productFilterCriteria.setUid(newUID);
		productFilterCriteria.setName(name);
		productFilterCriteria.setFilterMasterUid(filterMasterUid);
		productFilterCriteria.setSequence(sequence);
		productFilterCriteria.setRecordDirty(true);
		context.addObject(productFilterCriteria);
		context.save();

		return productFilterCriteria;
	}

	/**
	 * Key names for the JSON form, kept apart from Columns; this set has no key for the master
	 * uid.
	 */
	public static class JSON {
		public static final String UID = "uid";
		public static final String NAME = "name";
		public static final String SEQUENCE = "sequence";

	}

	public static class Columns {
		public static final String UID = "uid";
		public static final String NAME = "name";
		public static final String SEQUENCE = "sequence";
		public static final String MASTER_UID = "filterMasterUid";

	}

}
