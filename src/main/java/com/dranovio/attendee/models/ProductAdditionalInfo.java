/*
 * Label and value row attached to a Product, with the product declared as one-to-one through the
 * Product_AdditionalInfo link table. The static factory always builds a new row: it marks the row
 * dirty and saves, then sets the product reference and saves again.
 */
package com.dranovio.attendee.models;

import com.dranovio.persistence.annotation.Column;
import com.dranovio.persistence.annotation.JoinTable;
import com.dranovio.persistence.annotation.OneToOne;
import com.dranovio.persistence.annotation.Table;

@Table(name = "ProductAdditionalInfo")
public class ProductAdditionalInfo extends HelperSQLObject {

	@Column(name = Columns.UID)
	public String uid;

	@Column(name = Columns.LABEL)
	public String label;

	@Column(name = Columns.VALUE)
	public String value;

	@Column(name = Columns.SEQUENCE)
	public String sequence;

	@JoinTable(Product_AdditionalInfo.class)
	@OneToOne
	public Product mProduct;

	public ProductAdditionalInfo(ManagedObjectContext context) {
		super(context);
	}

	public String getUid() {
		return this.uid;
	}

	public void setUid(String uid) {
		this.uid = uid;
	}

	public String getLabel() {
		return this.label;
	}

	public void setLabel(String label) {
		this.label = label;
	}

	public String getValue() {
		return this.value;
	}

	public void setValue(String value) {
		this.value = value;
	}

	public String getSequence() {
		return this.sequence;
	}

	public void setSequence(String sequence) {
		this.sequence = sequence;
	}

	public Product getProduct() {
		return this.mProduct;
	}

	public void setProduct(Product mProduct) {
		this.mProduct = mProduct;
	}

	public static ProductAdditionalInfo getProductAdditionalInfoForShow(ManagedObjectContext context,
			String newUID, String label, String value, String showCode, Product product) {
		// No lookup by uid happens, so two calls with the same uid add two objects. showCode is
		// not stored.
		ProductAdditionalInfo productAdditionalInfo = createNewProductAdditionalInfo(
				context, newUID, label, value, product);

		return productAdditionalInfo;
	}

	private static ProductAdditionalInfo createNewProductAdditionalInfo(
			ManagedObjectContext context, String newUID, String label,
			String value, Product product) {
		ProductAdditionalInfo productAdditionalInfo = new ProductAdditionalInfo(
				context);
		productAdditionalInfo.setUid(newUID);
		productAdditionalInfo.setLabel(label);
		productAdditionalInfo.setValue(value);
		// Only uid, label and value are set; sequence stays null.
		productAdditionalInfo.setRecordDirty(true);
		context.addObject(productAdditionalInfo);
		context.save();
		if (product != null) {
			// Assigns the field only, after the first save. A null product leaves the field unset
			// and skips the second save.
			productAdditionalInfo.setProduct(product);
			context.save();
		}

		return productAdditionalInfo;
	}

	public static class Columns {
		public static final String UID = "uid";
		public static final String LABEL = "label";
		public static final String VALUE = "value";
		public static final String SEQUENCE = "sequence";

	}

}
