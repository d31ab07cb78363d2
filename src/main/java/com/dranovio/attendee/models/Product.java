/*
 * Product row for a show, whose exhibitor and categories are relationships managed by the
 * ManagedObjectContext rather than plain fields. getProductForShow reuses the product with a given
 * uid, or creates, saves and links a new one. For an existing product, it removes all of that
 * product's category links. The relationship setters and add methods all call through the context,
 * so the context given to the constructor must be non-null before they are used.
 */
package com.dranovio.attendee.models;

import com.dranovio.persistence.annotation.Column;
import com.dranovio.persistence.annotation.JoinTable;
import com.dranovio.persistence.annotation.OneToOne;
import com.dranovio.persistence.annotation.Table;

import java.util.List;

@Table(name = "Product")
public class Product extends HelperSQLObject {

	@Column(name = Columns.UID)
	public String uid;

	@Column(name = Columns.MODEL_NUMBER)
	public String modelNumber;

	@Column(name = Columns.NAME)
	public String name;

	@Column(name = Columns.SHOWCODE)
	public String showCode;

	@Column(name = Columns.DESCRIPTION)
	public String desc;

	@Column(name = Columns.DIRTY)
	public boolean dirty;

	@Column(name = Columns.MINE)
	public boolean mine;

	@JoinTable(Product_ExhibitorCategories.class)
	@OneToOne
	public List<ProductCategory> productExhibitorCategory;

	@JoinTable(Exhibitor_Product.class)
	@OneToOne
	public Exhibitor productExhibitor;

	public Product(ManagedObjectContext currentContext) {
		super(currentContext);
		this.context = currentContext;
	}

	public List<ProductCategory> getProductExhibitorCategory() {
		return this.productExhibitorCategory;
	}

	public void setProductExhibitorCategory(
			List<ProductCategory> exhibitorCategory) {
		// Writes the links through the context and does not assign the field, so the getter does
		// not reflect this call by itself.
		this.context.addProductExhibitorCategories(exhibitorCategory, this);
	}

	public Exhibitor getProductExhibitor() {
		return this.productExhibitor;
	}

	public void setProductExhibitor(Exhibitor productExhibitor) {
		this.context.addProductExhibitor(productExhibitor, this);
		// Unlike the plain field setters, this also flags the record dirty.
		this.setRecordDirty(true);
	}

	public String getUid() {
		return this.uid;
	}

	public void setUid(String uid) {
		this.uid = uid;
	}

	public String getName() {
		return this.name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getDesc() {
		return desc;
	}

	public void setDesc(String desc) {
		this.desc = desc;
	}

	public String getModelNumber() {
		return modelNumber;
	}

	public void setModelNumber(String modelNumber) {
		this.modelNumber = modelNumber;
	}

	public String getShowCode() {
		return showCode;
	}

	public void setShowCode(String showCode) {
		this.showCode = showCode;
	}

	public boolean isDirty() {
		return dirty;
	}

	public void setDirty(boolean dirty) {
		// Sets only the dirty column; it does not call setRecordDirty.
		this.dirty = dirty;
	}

	public boolean isMine() {
		return mine;
	}

	public void setMine(boolean isMine) {
		this.mine = isMine;
	}

	public static Product getProductForShow(
			ManagedObjectContext context, String newUID, String name,
			String desc, String modelNumber, String showCode,
			Exhibitor productExhibitor,
			List<ProductCategory> exhibitorCategory) {
		// Looks the product up by uid alone. The name, description and other arguments apply only
		// when a new product is created.
		Product newProduct = context.findProductByUID(newUID);
		if (newProduct == null) {
			newProduct = createNewProduct(context, newUID, name, desc,
					modelNumber, showCode, productExhibitor, exhibitorCategory);
		} else {
			// For an existing product, each category link returned by the context is removed one
			// at a time, and the stored fields are left as they are.
			List<ProductCategory> oldExhibitorCat = context
					.findExhibitorsCategoryForProduct(newProduct);
			for (ProductCategory exhiCat : oldExhibitorCat) {
				newProduct.removeCategories(exhiCat);
			}
		}

		return newProduct;
	}

	private static Product createNewProduct(ManagedObjectContext context,
			String newUID, String name, String desc, String modelNumber,
			String showCode, Exhibitor productExhibitor,
			List<ProductCategory> exhibitorCategory) {
		Product newProduct = new Product(context);
		newProduct.setUid(newUID);
		newProduct.setName(name);
		newProduct.setDesc(desc);
		newProduct.setModelNumber(modelNumber);
		newProduct.setShowCode(showCode);
		newProduct.setDirty(true);
		context.addObject(newProduct);
		// Saved once before the exhibitor is linked and again after linking. A null exhibitor
		// skips the link and the second save.
		context.save();

		if (productExhibitor != null) {
			newProduct.setProductExhibitor(productExhibitor);
			context.save();
		}

		return newProduct;
	}

	public void removeCategories(ProductCategory exCat) {
		// Removes the Product_ExhibitorCategories row that joins this product to exCat.
		context.removeRelationship(Product_ExhibitorCategories.class, this,
				exCat);
	}

	public void addProductFilter(ProductFilterCriteria productFilterCriteria) {
		context.addRelationship(Product_FilterCriteria.class, this,
				productFilterCriteria);

	}

	public void addProductCategory(ProductCategory productCategory) {
		// Uses the Product_Category link table, which differs from the Product_ExhibitorCategories
		// table behind productExhibitorCategory.
		context.addRelationship(Product_Category.class, this, productCategory);
	}

	public static class Columns {
		public static final String UID = "uid";
		public static final String NAME = "name";
		public static final String MODEL_NUMBER = "modelNumber";
		public static final String DESCRIPTION = "desc";
		public static final String SHOWCODE = "showCode";
		public static final String DIRTY = "dirty";
		public static final String MINE = "mine";

	}

}
