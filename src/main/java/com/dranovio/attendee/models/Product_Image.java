/*
 * Maps the Product_Image link table: each row pairs a product_id that references Product with an
 * image_id that references Image.
 */
package com.dranovio.attendee.models;

import com.dranovio.persistence.annotation.JoinColumn;
import com.dranovio.persistence.annotation.JoinColumns;
import com.dranovio.persistence.annotation.Table;

@JoinColumns({
    @JoinColumn(name = "product_id", references = Product.class),
    @JoinColumn(name = "image_id", references = Image.class)
})
@Table(name = "Product_Image")
public class Product_Image extends LinkTable {

	public Product_Image(ManagedObjectContext context) {
		super(context);
	}
}
