/*
 * Persists an image record with a uid, sequence, url and type, and links it to a Product through
 * the Product_Image join table. getImageForProduct looks up an existing image by uid. If one is
 * found, it deletes that image and saves before creating a new one, so callers always get a
 * freshly built Image. Each creation adds the object to the context and saves at once.
 */
package com.dranovio.attendee.models;

import com.dranovio.persistence.annotation.Column;
import com.dranovio.persistence.annotation.JoinTable;
import com.dranovio.persistence.annotation.OneToOne;
import com.dranovio.persistence.annotation.Table;

@Table(name="Image")
public class Image extends HelperSQLObject {

    @Column(name=Columns.UID)
    public String uid;

    @Column(name=Columns.SEQUENCE)
    public int sequence;

    @Column(name=Columns.URL)
    public String url;

    @Column(name=Columns.TYPE)
    public String type;

    @JoinTable(Product_Image.class)
    @OneToOne
    public Product productCategory;



    public Product getProductCategory() {
        return productCategory;
    }

    /**
     * The productCategory field is not assigned here. The link is recorded only through
     * context.addProductImage.
     */
    public void setProductCategory(Product productCategory) {
        context.addProductImage(productCategory, this);
    }

    public Image(ManagedObjectContext currentContext) {
        super(currentContext);
        this.context = currentContext;
    }

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public int getSequence() {
        return sequence;
    }

    public void setSequence(int sequence) {
        this.sequence = sequence;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    /**
     * When no image has this uid, one is created. When one exists, it is deleted and saved first,
     * and a new object is created in its place; the found instance is never returned.
     */
    public static Image getImageForProduct(ManagedObjectContext context, String newUID, int sequence, String url, String type, Product productCategory) {
        Image newImage = context.findImageByUID(newUID);
        if (newImage == null) {
            newImage = createNewImage(context, newUID, sequence, url, type, productCategory);
        }else{
            // Deletes the found image through its own removeImage, which saves right away, before
            // the replacement is added.
            newImage.removeImage(newImage);
            newImage = createNewImage(context, newUID, sequence, url, type, productCategory);
        }
        return newImage;
    }

    private static Image createNewImage(ManagedObjectContext context, String newUID, int sequence, String url, String type, Product productCategory) {
        Image newImage = new Image(context);
        newImage.setUid(newUID);
        newImage.setUrl(url);
        newImage.setSequence(sequence);
        newImage.setType(type);
        context.addObject(newImage);
        // Saves after every single image, so each call writes to storage immediately.
        context.save();
        return newImage;
    }

    public void removeImage(Image image){
        context.deleteObject(image);
        context.save();
    }

    public static class Columns {
        // uid Identifier

        public static final String UID = "uid";

        // sequence

        public static final String SEQUENCE = "sequence";

        // url

        public static final String URL = "url";

        // type

        public static final String TYPE = "type";

    }
}
