/*
 * Link table joining a Product (product_id) to a ProductAdditionalInfo (additional_id).
 * ProductAdditionalInfo.mProduct names it as its join table.
 */
package com.dranovio.attendee.models;

import com.dranovio.persistence.annotation.JoinColumn;
import com.dranovio.persistence.annotation.JoinColumns;
import com.dranovio.persistence.annotation.Table;

@JoinColumns({
	@JoinColumn(name="product_id", references=Product.class),
	@JoinColumn(name="additional_id", references=ProductAdditionalInfo.class)
})
@Table(name = "Product_AdditionalInfo")
public class Product_AdditionalInfo extends LinkTable {

	public Product_AdditionalInfo(ManagedObjectContext context) {
		super(context);
	}

}
