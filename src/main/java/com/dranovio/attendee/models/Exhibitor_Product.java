/*
 * Links exhibitors to products: a LinkTable with join columns exhibitor_id and product_id
 * referencing Exhibitor and Product, adding no fields of its own.
 */
package com.dranovio.attendee.models;

import com.dranovio.persistence.annotation.JoinColumn;
import com.dranovio.persistence.annotation.JoinColumns;
import com.dranovio.persistence.annotation.Table;

@JoinColumns({
        @JoinColumn(name = "exhibitor_id", references = Exhibitor.class),
        @JoinColumn(name = "product_id", references = Product.class)
})
@Table(name = "Exhibitor_Product")
public class Exhibitor_Product extends LinkTable {
    public Exhibitor_Product(ManagedObjectContext context) {
        super(context);
    }
}
