/*
 * Category row keyed by uid and type. getExhibitorCategoryForExhibitor returns the stored one or
 * creates and saves a new one through the context.
 */
package com.dranovio.attendee.models;

import com.dranovio.persistence.annotation.Column;
import com.dranovio.persistence.annotation.Table;

@Table(name = "ProductCategory")
public class ProductCategory extends HelperSQLObject {

	@Column(name = Columns.UID)
	public String uid;

	@Column(name = Columns.NAME)
	public String name;
	
	@Column(name = Columns.TYPE)
	public String type;
	
	@Column(name = Columns.SEQUENCE)
	public int sequence;

	public ProductCategory(ManagedObjectContext currentContext) {
		super(currentContext);
		this.context = currentContext;
	}

	public static ProductCategory getExhibitorCategoryForExhibitor(ManagedObjectContext context, String newUID, String type) {
		// The lookup uses both uid and type, so the same uid with another type yields a separate
		// category.
		ProductCategory returnCategory = context.findExhibitorCategoryByUID(
				newUID, type);

		if (returnCategory == null) {
			returnCategory = createNewExhibitorCategory(context, newUID, type);
		}

		return returnCategory;
	}

	/**
	 * Only uid and type are set, leaving name null and sequence 0 until they are set. The new row
	 * is added to the context and saved at once.
	 */
	public static ProductCategory createNewExhibitorCategory(ManagedObjectContext context, String newUID, String type) {

		ProductCategory newCategory = new ProductCategory(context);
		newCategory.setUID(newUID);
		newCategory.setRecordDirty(true);
		newCategory.setType(type);

		context.addObject(newCategory);
		context.save();

		return newCategory;
	}

	public String getUID() {
		return this.uid;
	}

	public String getName() {
		return this.name;
	}

	public void setUID(String newUID) {
		this.uid = newUID;
	}

	public void setName(String newName) {
		this.name = newName;
	}

	@Override
	public String toString() {
		// Returns name, which is null for a freshly created category.
		return this.name;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public int getSequence() {
		return sequence;
	}

	public void setSequence(int sequence) {
		this.sequence = sequence;
	}
	

	public static class Columns {
		public static final String UID = "uid";
		public static final String NAME = "name";
		public static final String TYPE = "type";
		public static final String SEQUENCE = "sequence";
	}

}
