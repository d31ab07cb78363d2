/*
 * Models an exhibitor booth stored in the Booth table, with each public field tied by @Column to a
 * column name from Columns, while JSON holds separate key names for the same data. getBooth is the
 * entry point for incoming booth data: it asks the context for a booth with the given number, then
 * either overwrites that booth's fields or calls createNewBooth, which fills a new object and
 * hands it to the context. Both paths mark the record dirty. Identity rests on boothNumber alone,
 * in equals, hashCode and the lookup.
 */
package com.dranovio.attendee.models;

import com.dranovio.persistence.annotation.Column;
import com.dranovio.persistence.annotation.Table;

@Table(name="Booth")
public class Booth extends INode {

	/*
	 * Booth table columns
	 */
	public static class Columns {
		public static final String BOOTH = "boothNumber";
		public static final String COMPANY = "company";
		public static final String PLACE = "place";
		public static final String CUST_ID = "cust_id";
		public static final String ORG_ID = "org_id";
		public static final String BOOTH_ID = "boothId";
		public static final String COLOR = "color";

	}

	/**
	 * Key names for booth data in JSON; they differ from the column names, e.g. BOOTH_ID is
	 * "BOOTHID" here but "boothId" as a column, and BOOTH_NUMBER exists only in this set.
	 */
	public static class JSON {
		public static final String BOOTH = "BOOTH";
		public static final String COMPANY = "COMPANY";
		public static final String CUST_ID = "CUST_ID";
		public static final String ORG_ID = "ORG_ID";
		public static final String BOOTH_ID = "BOOTHID";
		public static final String COLOR = "COLOR";
		public static final String BOOTH_NUMBER = "BOOTHNUMBER";
	}

	/*
	 * fields of the Booth
	 */
	
	@Column(name=Columns.BOOTH)
	public String boothNumber;
	@Column(name=Columns.COMPANY)
	public String company;
	@Column(name=Columns.CUST_ID)
	public String cust_id;
	@Column(name=Columns.ORG_ID)
	public String org_id;
	@Column(name=Columns.PLACE)
	public String place;
	@Column(name=Columns.BOOTH_ID)
	public String boothId;
	@Column(name=Columns.COLOR)
	public String color;

	public Booth(ManagedObjectContext context) {
		super(context);
	}

	public Booth(ManagedObjectContext context, String boothNumber) {
		super(context);
		this.boothNumber = boothNumber;
	}


	/*
	 * Returns the booth with the given number, updating it, or creates a new one
	 */
	public static Booth getBooth(ManagedObjectContext context, String boothId, String boothNumber, String companyName, String place, String cust_id, String org_id, String color) {
		// The lookup uses the booth number, so boothId is applied only when a new booth is
		// created; an existing booth keeps the boothId it already has.
		Booth booth = context.findBoothByBoothNumber(boothNumber);
		if(booth == null)
			booth = createNewBooth(context, boothId, boothNumber, companyName, place, cust_id, org_id, color);
		else {
			booth.setBoothNumber(boothNumber);
			booth.setCompany(companyName);
			booth.setPlace(place);
			booth.setCust_id(cust_id);
			booth.setOrg_id(org_id);
			booth.setColor(color);
			// Flags the updated booth as changed, as createNewBooth does for a new one.
			booth.setRecordDirty(true);
		}
		return booth;
	}


	public static Booth createNewBooth(ManagedObjectContext context, String boothId, String boothNumber, String company, String place, String cust_id, String org_id, String color) {

		Booth booth = new Booth(context);

		booth.setBoothId(boothId);
		booth.setBoothNumber(boothNumber);
		booth.setCompany(company);
		booth.setPlace(place);
		booth.setCust_id(cust_id);
		booth.setOrg_id(org_id);
		booth.setColor(color);
		booth.setRecordDirty(true);

		context.addObject(booth);

		return booth;
	}

	public String getBoothNumber() {
		return boothNumber;
	}

	public void setBoothNumber(String boothNumber) {
		this.boothNumber = boothNumber;
	}

	public String getCompany() {
		return company;
	}

	public void setCompany(String company) {
		this.company = company;
	}

	public String getCust_id() {
		return cust_id;
	}

	public void setCust_id(String cust_id) {
		this.cust_id = cust_id;
	}

	public String getOrg_id() {
		return org_id;
	}

	public void setOrg_id(String org_id) {
		this.org_id = org_id;
	}

	public String getPlace() {
		return place;
	}

	public void setPlace(String place) {
		this.place = place;
	}

	public String getColor() {
		return color;
	}

	public void setColor(String color) {
		this.color = color;
	}

	public String getBoothId() {
		return boothId;
	}
	public void setBoothId(String boothId) {
		this.boothId = boothId;
	}

	@Override
	public boolean equals(Object o) {
		if (this == o) return true;
		if (o == null || getClass() != o.getClass()) return false;

		Booth booth = (Booth) o;

		// Compares booth numbers only, in step with hashCode and with getBooth's lookup; both this
		// and hashCode throw NullPointerException when boothNumber is null.
		return boothNumber.equals(booth.boothNumber);

	}

	@Override
	public int hashCode() {
		return boothNumber.hashCode();
	}
}
