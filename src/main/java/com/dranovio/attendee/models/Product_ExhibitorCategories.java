/*
 * Maps the Product_ExhibitorCategories link table: each row pairs a product_id that references
 * Product with an exhibitor_id column, as the JoinColumns annotation declares.
 */
package com.dranovio.attendee.models;

import com.dranovio.persistence.annotation.JoinColumn;
import com.dranovio.persistence.annotation.JoinColumns;
import com.dranovio.persistence.annotation.Table;

@JoinColumns({
    @JoinColumn(name = "product_id", references = Product.class),
    @JoinColumn(name = "exhibitor_id", references = ProductCategory.class)
})
@Table(name = "Product_ExhibitorCategories")
public class Product_ExhibitorCategories extends LinkTable {

	public Product_ExhibitorCategories(ManagedObjectContext context) {
		super(context);
	}
}
