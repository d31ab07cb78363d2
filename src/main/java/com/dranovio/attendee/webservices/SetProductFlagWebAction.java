/*
 * Uploads the "mine" flag of products for each show and applies the server's answer. buildPostData
 * walks every show, queries dirty products for that show code, and adds one entry per show with
 * its showCode, eventId and a "changes" list of uid/mine pairs. execute and executeInSameThread
 * post only when the payload map is non-empty. setResultsData copies each "mine" value returned
 * under "myProducts" onto the local product and clears its dirty flag, then broadcasts
 * PRODUCTS_UPDATED and saves. Products listed under "error" are also marked clean, keyed by the
 * uid in "code".
 */
package com.dranovio.attendee.webservices;

import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;

import com.dranovio.attendee.AttendeeApp;
import com.dranovio.attendee.models.ManagedObjectContext;
import com.dranovio.attendee.models.Product;
import com.dranovio.attendee.models.Show;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.simple.JSONArray;
import org.json.simple.JSONObject;

public class SetProductFlagWebAction extends AuthenticatedWebAction {

    public SetProductFlagWebAction() {
        setAction("npsFlags.jsp");
        updatedProductsList = new ArrayList<Product>();
    }

    boolean addOperation;

    public boolean isAddOperation() {
        return addOperation;
    }

    public void setAddOperation(boolean addOperation) {
        this.addOperation = addOperation;
    }

    /**
     * Key names shared by the request and the response; CHANGES is used both as the top-level key
     * and inside each show entry.
     */
    private static final class JSON {
        public static final String SHOW_CODE = "showCode";
        public static final String CHANGES = "changes";
        public static final String EVENT_ID = "eventId";
        public static final String UID = "uid";
        public static final String MINE = "mine";
        public static final String ERROR = "error";
        public static final String CODE = "code";
        public static final String DESCRIPTION = "description";
        public static final String UIDS = "ids";
    }

    List<Product> updatedProductsList;

    //===========================================================================================================
    //	Actual worker methods for action
    //===========================================================================================================
    private void buildPostData() {
        Map<String, Object> postData = new HashMap<String, Object>();

        Log.v("V3", "**** Any dirty products: " + updatedProductsList);
        List<Map<String, Object>> changes = new ArrayList<Map<String, Object>>();

        List<Show> shows = ManagedObjectContext.getInstance().getAllShows();
        for (Show showInfo : shows) {
            Map<String, Object> changesShowInfo = new HashMap<String, Object>();

            String predicateShowCode = "";
            // A null or empty show code adds no filter clause, so the query becomes plain
            // "dirty=1"; a code of ABC gives "dirty=1 showCode=ABC".
            if (!TextUtils.isEmpty(showInfo.getShowCode()))
                predicateShowCode = " showCode=" + showInfo.getShowCode();
            // Reassigned on every pass, so after the loop the field holds only the dirty products
            // of the last show.
            updatedProductsList = ManagedObjectContext.getInstance().getAllProductThatMatchPredicate("dirty=1" + predicateShowCode, null, false);

            if (updatedProductsList.size() > 0) {
                List<Map<String, Object>> mySpeakerArray = new ArrayList<Map<String, Object>>();

                for (Product product : updatedProductsList) {
                    Map<String, Object> changesProduct = new HashMap<String, Object>();

                    changesProduct.put(JSON.UID, product.getUid());
                    // The flag is sent as the integer 1 or 0, not as a JSON boolean.
                    changesProduct.put(JSON.MINE, product.isMine() ? 1 : 0);
                    mySpeakerArray.add(changesProduct);
                }

                changesShowInfo.put(JSON.CHANGES, mySpeakerArray);
            }

            // Shows without dirty products are left out, and their empty entry map is discarded.
            if (updatedProductsList.size() > 0) {
                // A null show code is sent as an empty string, so every show entry carries the
                // key.
                changesShowInfo.put(JSON.SHOW_CODE, (showInfo.getShowCode() != null) ? showInfo.getShowCode() : "");
                changesShowInfo.put(JSON.EVENT_ID, showInfo.getUid());

                changes.add(changesShowInfo);
            }
        }

        // The "changes" key is always set, even to an empty list, so postData always has one entry
        // and the size check in execute passes.
        postData.put(JSON.CHANGES, changes);
        Log.v("V3", "**** post products: " + postData);
        setPostData(postData);
    }

    //===========================================================================================================
    //	Results processing
    //===========================================================================================================
    public void setResultsData(Object data) {
        JSONObject results = (JSONObject) data;
        Log.e("SetProductsFlags",results.toString());
        JSONArray changes = (JSONArray) results.get(JSON.CHANGES);

        if (changes != null) {
            ManagedObjectContext m = ManagedObjectContext.getInstance();

            for (int i = 0; i < changes.size(); i++) {
                JSONObject u = (JSONObject) changes.get(i);
                String showCode = (String) u.get(JSON.SHOW_CODE);
                String eventId = (String) u.get(JSON.EVENT_ID);
                JSONArray myProductArray = (JSONArray) u.get("myProducts");

                for (int j = 0; j < myProductArray.size(); j++) {
                    JSONObject attendeeMineRecord = (JSONObject) myProductArray.get(j);

                    // Response items name the product uid "prod_uid" and return "mine" as a JSON
                    // boolean, unlike the 1/0 integer sent in the request.
                    String uid = (String) attendeeMineRecord.get("prod_uid");
                    boolean isMine = (Boolean) attendeeMineRecord.get(JSON.MINE);

                    Product product = m.findProductByUID(uid);
                    if (product != null) {
                        Log.d("SetProductMine", uid);
                        product.setMine(isMine);
                        // Clearing dirty takes the product out of the "dirty=1" query, so the next
                        // build doesn't resend it.
                        product.setDirty(false);
                    }

                }
            }

            // The broadcast goes out once per response when any show entry came back, whether or
            // not a local product matched.
            if (changes.size() > 0)
                AttendeeApp.sendNotification(new Intent("com.dranovio.attendee.PRODUCTS_UPDATED"));

            m.save();
        }

        // Error entries carry the product uid in "code"; these products are marked clean as well,
        // so they are not sent again.
        JSONArray error = (JSONArray) results.get(JSON.ERROR);

        if (error != null) {
            ManagedObjectContext m = ManagedObjectContext.getInstance();
            for (int i = 0; i < error.size(); i++) {
                JSONObject error_data = (JSONObject) error.get(i);
                if (error_data != null) {
                    String productId = (String) error_data.get(JSON.CODE);
                    Product product = m.findProductByUID(productId);
                    product.setDirty(false);
                }
            }

            m.save();
        }
    }

    public void execute() {
        buildPostData();
        if (getPostData().size() > 0) {
            super.execute();
        }
    }

    @Override
    public void executeInSameThread() {
        buildPostData();
        if (getPostData().size() > 0) {
            super.executeInSameThread();
        }
    }

}
