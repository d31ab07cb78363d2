/*
 * Downloads the product list and mirrors it into the local store. The constructor targets the list
 * endpoint, restores the saved last update id and clears the static hasExecuted flag.
 * setResultsData walks each nps entry, creating or updating products with their categories,
 * exhibitor and images, deleting products by uid, and saving the update id. It then sets
 * hasExecuted and broadcasts a completion intent, so callers can either poll the flag or listen
 * for the broadcast.
 */
package com.dranovio.attendee.webservices;

import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;

import com.dranovio.attendee.AttendeeApp;
import com.dranovio.attendee.models.Exhibitor;
import com.dranovio.attendee.models.Image;
import com.dranovio.attendee.models.ManagedObjectContext;
import com.dranovio.attendee.models.Product;
import com.dranovio.attendee.models.ProductCategory;

import java.util.ArrayList;
import java.util.List;

import org.json.simple.JSONArray;
import org.json.simple.JSONObject;

public class ProductListWebAction extends NativeWebAction{

    public static class JSON{
        public static final String NPS = "nps";
        public static final String EVENT_ID ="eventId";
        public static final String ADDS ="adds";
        public static final String EXHIBITORID ="exhibitorId";
        public static final String SHOWCODE ="showCode";
        public static final String NAME ="name";
        public static final String DESCRIPTION ="desc";
        public static final String MODEL_NUMBER ="model#";
        public static final String UID ="uid";
        public static final String CATEGORIES ="categories";
        public static final String IMAGES = "images";
        public static final String IMAGE_TYPE = "product";
        public static final String IMAGE_SEQUENCE = "sequence";
        public static final String IMAGE_URL = "url";
        public static final String ADDITIONAL_INFO = "additionalInfo";
        public static final String ADDITIONAL_FIELD_NAME="fieldName";
        public static final String ADDITIONAL_FIELD_VALUE = "fieldValue";
        public static final String IMAGE_UID = "uid";
        public static final String DELETE = "delete";
    }

    /**
     * Shared by all instances: constructing any instance sets it false and handling results sets
     * it true. It starts true, before any request is made.
     */
    public static boolean hasExecuted = true;

    public static boolean isHasExecuted() {
        return hasExecuted;
    }

    public static void setHasExecuted(boolean hasExecuted) {
        ProductListWebAction.hasExecuted = hasExecuted;
    }

    public ProductListWebAction() {
        super();

        setAction("npsList.jsp");
        // Unlike the filter action, the saved id is passed on even when it is null.
        setLastUpdateId(savedLastUpdateId());

        hasExecuted = false;
    }

    @Override
    public void setResultsData(Object resultsData) {
        // A null or nps-less response skips all storage but still reaches the flag and broadcast
        // at the end.
        super.setResultsData(resultsData);

        JSONObject results = (JSONObject) resultsData;
        if ( results != null) {
            JSONArray nps = (JSONArray) results.get(JSON.NPS);
            if (nps != null){
                for (int i = 0; i < nps.size(); i++) {
                    JSONObject eachNps = (JSONObject) nps.get(i);
                    String eventId = (String) eachNps.get(JSON.EVENT_ID);

                    JSONArray adds  = (JSONArray) eachNps.get(JSON.ADDS);
                    JSONArray deleteObject  = (JSONArray) eachNps.get(JSON.DELETE);
                    // Adds are applied before deletes within each entry, so a uid listed in both
                    // is first stored and then passed to deleteProductByUID.
                    addUpdateProductCategories(adds, 1);

                    if ( deleteObject != null && deleteObject.size()>0){
                        for (int k=0;k<deleteObject.size(); k++){
                            ManagedObjectContext.getInstance().deleteProductByUID(deleteObject.get(k).toString());
                        }
                    }

                    String lastUpdateTime = null;
                    try {
                        // The update id comes from the top-level response, not from the entry, so
                        // each entry stores the same value. A missing key makes the unboxing in
                        // Long.toString throw NullPointerException, which is caught;
                        // lastUpdateTime stays null and the old id is saved again.
                        lastUpdateTime = Long.toString((Long)results.get(ProductFilterWebAction.JSON.UPDATED_ID)); } catch (NullPointerException e) { }
                    if (lastUpdateTime != null){
                        setLastUpdateId(lastUpdateTime);
                    }
                    saveLastUpdateId();
                }
            }
        }

        // Reached for every response, so listeners of the completion broadcast are told even when
        // nothing was stored.
        setHasExecuted(true);
        AttendeeApp.sendNotification(new Intent("com.dranovio.attendee.PRODUCT_WEBACTION_COMPLETED"));
    }

    /**
     * Each element must carry categories and images arrays, since size is called on both.
     */
    public void addUpdateProductCategories(JSONArray AddObject, int type){

        ManagedObjectContext mContext = ManagedObjectContext.getInstance();

        if (AddObject != null && AddObject.size()>0) {
            for (int i = 0; i < AddObject.size(); i++) {
                JSONObject addEachProduct = (JSONObject) AddObject.get(i);
                String uid = (String) addEachProduct.get(JSON.UID);
                String name = (String) addEachProduct.get(JSON.NAME);
                String exhibitorId = (String) addEachProduct.get(JSON.EXHIBITORID);
                String showCode = (String) addEachProduct.get(JSON.SHOWCODE);
                String desc = (String) addEachProduct.get(JSON.DESCRIPTION);
                String model = (String) addEachProduct.get(JSON.MODEL_NUMBER);

                JSONArray categories  = (JSONArray) addEachProduct.get(JSON.CATEGORIES);
                List<ProductCategory> exhibitorCategories = new ArrayList<ProductCategory>();
                // Category uids with no stored nps category are dropped, so a product can end up
                // with fewer categories than listed.
                for(int k=0;k<categories.size(); k++){
                    ProductCategory productCategory = mContext.findExhibitorCategoryByUID(categories.get(k).toString(), "nps");
                    if (productCategory != null){
                        exhibitorCategories.add(productCategory);
                    }
                }
                Log.e("QUERRYY","Exhibitor uid-----Exhibi " +exhibitorId);
                // The exhibitor found by uid is passed to getProductForShow as is, whether or not
                // a match exists.
                Exhibitor pExhibitor = mContext.findExhibitorByUID(exhibitorId);
                Product newProduct = Product.getProductForShow(mContext, uid, name, desc, model, showCode, pExhibitor, exhibitorCategories);
                // Re-applies the incoming fields to whatever record getProductForShow returns and
                // marks it dirty.
                newProduct.setUid(uid);
                newProduct.setName(name);
                newProduct.setDesc(desc);
                newProduct.setModelNumber(model);
                newProduct.setShowCode(showCode);
                newProduct.setDirty( true );
                newProduct.setRecordDirty(true);
                mContext.save();

                // The category list is applied only when at least one category uid resolved.
                if ( exhibitorCategories.size() > 0){
                    newProduct.setProductExhibitorCategory(exhibitorCategories);
                    newProduct.setDirty(true);
                    mContext.save();
                }

                JSONArray imagesArr = (JSONArray) addEachProduct.get(JSON.IMAGES);
                for(int j=0; j<imagesArr.size(); j++){
                    JSONObject eachImgObj = (JSONObject) imagesArr.get(j);
                    String imgUid = (String) eachImgObj.get(JSON.IMAGE_UID);
                    String imgUrl = (String) eachImgObj.get(JSON.IMAGE_URL);
                    // The sequence is parsed from its string form, so a Long 2 and a string "2"
                    // both give 2. A missing sequence throws NullPointerException and a
                    // non-numeric one NumberFormatException.
                    int imgSequence =  Integer.parseInt(eachImgObj.get(JSON.IMAGE_SEQUENCE).toString());

                    // Images lacking a uid or a url are skipped.
                    if(!TextUtils.isEmpty(imgUid) && !TextUtils.isEmpty(imgUrl)){

                        Image img = Image.getImageForProduct(mContext, imgUid, imgSequence, imgUrl, JSON.IMAGE_TYPE, newProduct);
                        img.setUid(imgUid);
                        img.setUrl(imgUrl);
                        img.setSequence(imgSequence);
                        img.setRecordDirty(true);
                        mContext.save();
                        // The image is linked back to the product after its own save, then saved
                        // again.
                        img.setProductCategory(newProduct);
                        img.setRecordDirty(true);
                        mContext.save();
                    }
                }

                JSONArray AdditionalArr = (JSONArray) addEachProduct.get(JSON.ADDITIONAL_INFO);
                if ( AdditionalArr != null){

                    for(int k=0; k<AdditionalArr.size(); k++){
                        JSONObject eachAdditonalObj = (JSONObject) AdditionalArr.get(k);
                        String additionalUid = (String) eachAdditonalObj.get(JSON.UID);
                        String fieldName = (String) eachAdditonalObj.get(JSON.ADDITIONAL_FIELD_NAME);
                        String fieldValue = (String) eachAdditonalObj.get(JSON.ADDITIONAL_FIELD_VALUE);
                    }
                }
            }
        }
    }
}
