/*
 * Links exhibitors to product categories: a LinkTable with join columns category_id and
 * exhibitor_id referencing ProductCategory and Exhibitor, adding no fields of its own.
 */
package com.dranovio.attendee.models;

import com.dranovio.persistence.annotation.JoinColumn;
import com.dranovio.persistence.annotation.JoinColumns;
import com.dranovio.persistence.annotation.Table;

@JoinColumns({
        @JoinColumn(name="category_id",references = ProductCategory.class),
        @JoinColumn(name="exhibitor_id",references = Exhibitor.class)
})
@Table(name = "Exhibitor_Category")
public class Exhibitor_Category extends LinkTable{
    public Exhibitor_Category(ManagedObjectContext context) {
        super(context);
    }
}
