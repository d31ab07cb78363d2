/*
 * Maps the Product_Category link table: each row joins a ProductCategory row, through category_id,
 * to a Product row, through product_id.
 */
package com.dranovio.attendee.models;

import com.dranovio.persistence.annotation.JoinColumn;
import com.dranovio.persistence.annotation.JoinColumns;
import com.dranovio.persistence.annotation.Table;

@JoinColumns({
    @JoinColumn(name = "category_id", references = ProductCategory.class),
    @JoinColumn(name = "product_id", references = Product.class)
})
@Table(name = "Product_Category")
public class Product_Category extends LinkTable{

    public Product_Category(ManagedObjectContext context) {
        super(context);

    }
}
