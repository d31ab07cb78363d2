/*
 * Maps the Product_FilterCriteria link table: each row pairs a product_id that references Product
 * with a filterCriteria_id that references ProductFilterCriteria.
 */
package com.dranovio.attendee.models;

import com.dranovio.persistence.annotation.JoinColumn;
import com.dranovio.persistence.annotation.JoinColumns;
import com.dranovio.persistence.annotation.Table;

@JoinColumns({
    @JoinColumn(name = "product_id", references = Product.class),
    @JoinColumn(name = "filterCriteria_id", references = ProductFilterCriteria.class)
})
@Table(name = "Product_FilterCriteria")
public class Product_FilterCriteria extends LinkTable {

	public Product_FilterCriteria(ManagedObjectContext context) {
		super(context);
	}
}
