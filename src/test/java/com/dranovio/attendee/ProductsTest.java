/*
 * Robolectric tests of products. One test walks from the Products menu through product, category
 * and exhibitor screens. Two tests load show, login, exhibitor, category, product and filter data
 * by calling the web actions in that order, then start product screens from intents. The last test
 * feeds parsed JSON to ExhibitorCategoriesWebAction.setResultsData and checks through
 * ManagedObjectContext that a category is added and then deleted.
 */
package com.dranovio.attendee;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;

import com.dranovio.attendee.models.ManagedObjectContext;
import com.dranovio.attendee.webservices.ExhibitorCategoriesWebAction;
import com.dranovio.attendee.webservices.ExhibitorListWebAction;
import com.dranovio.attendee.webservices.ProductFilterWebAction;
import com.dranovio.attendee.webservices.ProductListWebAction;
import com.dranovio.attendee.webservices.SetProductFlagWebAction;
import com.dranovio.attendee.webservices.ShowInfoWebAction;

import org.json.simple.parser.JSONParser;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ProductsTest {

    /** An attendee opens Products, a product, its category (only that category's products) and the exhibitor of one of them. */
    @Test
    public void productCategoryAndExhibitorOpenFromProducts() throws Exception {
        AppRunner runner = new AppRunner();
        runner.signIn("alice@harborexpo.example", "harbor123");
        runner.click("Products");
        runner.click("HarborTrack GPS Tag");
        assertEquals(ProductDetailActivity.class, runner.getCurrent().getClass());
        // Clicking the product's category opens a list filtered to that category.
        runner.click("Tracking");
        assertEquals(ProductListActivity.class, runner.getCurrent().getClass());
        String list = runner.describe();
        assertTrue(list.contains("HarborTrack GPS Tag"));
        assertTrue(list.contains("ColdBox Container Sensor"));
        // A product from another category must be missing, which shows the list is filtered.
        assertFalse(list.contains("QuayLift 40T Crane"));
        runner.click("ColdBox Container Sensor");
        // The exhibitor is opened from the second product's detail screen, and its info lists that
        // product.
        runner.click("Anchor Cold Storage");
        assertEquals(ExhibitorInfoActivity.class, runner.getCurrent().getClass());
        assertTrue(runner.describe().contains("\"ColdBox Container Sensor\""));
    }

    /** A product added to My Products opens again, with its My Products banner. */
    @Test
    public void productInMyProductsOpensWithItsBanner() throws Exception {
        AppRunner.startServers();
        // Data goes in dependency order: show info, then login for a token, then exhibitors and
        // categories before the products and product filters that refer to them.
        new ShowInfoWebAction().executeInSameThread();
        AppRunner.logIn("ben@harborexpo.example", "quay456");
        new ExhibitorListWebAction().executeInSameThread();
        new ExhibitorCategoriesWebAction().executeInSameThread();
        new ProductListWebAction().executeInSameThread();
        new ProductFilterWebAction().executeInSameThread();

        AppRunner runner = new AppRunner();
        // The same intent is reused below to open the product a second time after the flag was
        // sent.
        Intent quayLift = new Intent(RuntimeEnvironment.getApplication(), ProductDetailActivity.class).putExtra(AttendeeAppConstants.PRODUCT_UID, "PRD-502");
        runner.start(quayLift);
        runner.click("myproduct_btn");
        runner.click("Yes");
        // a data update pass sends it once
        new SetProductFlagWebAction().executeInSameThread();
        assertFalse(ManagedObjectContext.getInstance().findProductByUID("PRD-502").isDirty());
        runner.start(quayLift);
        assertEquals(ProductDetailActivity.class, runner.getCurrent().getClass());
        // Reopened after the send, the product still shows the My Products banner, which is read
        // from the stored flag.
        assertTrue(runner.describe().contains("\"My Products\""));
    }

    /** A category's product list that is recreated, as on a rotation, holds one product list, not the restored one and a new one over it. */
    @Test
    public void recreatedProductListHoldsOneList() throws Exception {
        AppRunner.startServers();
        new ShowInfoWebAction().executeInSameThread();
        AppRunner.logIn("ben@harborexpo.example", "quay456");
        new ExhibitorListWebAction().executeInSameThread();
        new ExhibitorCategoriesWebAction().executeInSameThread();
        new ProductListWebAction().executeInSameThread();
        new ProductFilterWebAction().executeInSameThread();

        AppRunner runner = new AppRunner();
        runner.start(new Intent(RuntimeEnvironment.getApplication(), ProductDetailActivity.class).putExtra(AttendeeAppConstants.PRODUCT_UID, "PRD-501"));
        runner.click("Tracking");
        assertEquals(ProductListActivity.class, runner.getCurrent().getClass());
        // A second ProductListActivity is built from the same intent and taken through setup
        // (create, start, resume) so it can be recreated under control.
        ActivityController<ProductListActivity> list = Robolectric.buildActivity(ProductListActivity.class, runner.getCurrent().getIntent()).setup();
        // recreate destroys the activity and builds it again from its saved state, as a rotation
        // does.
        list.recreate();
        // Draining the looper runs pending fragment transactions before the count.
        shadowOf(Looper.getMainLooper()).idle();
        int lists = 0;
        // Only ProductsFragment instances are counted, so other fragments the activity may hold do
        // not change the result.
        for (Fragment fragment : list.get().getSupportFragmentManager().getFragments()) {
            if (fragment instanceof ProductsFragment) {
                lists++;
            }
        }
        assertEquals(1, lists);
    }

    /** A product category that the server deletes leaves the app. */
    @Test
    public void productCategoryDeletedOnTheServerIsRemoved() throws Exception {
        JSONParser parser = new JSONParser();
        // setResultsData takes the parsed reply directly, with no network: an adds list under
        // npsCategories creates NPC-9.
        new ExhibitorCategoriesWebAction().setResultsData(parser.parse("{\"updateId\":7,\"npsCategories\":{\"adds\":["
                + "{\"uid\":\"NPC-9\",\"name\":\"Lashing\",\"sequence\":9}],\"deletes\":[]}}"));
        assertNotNull(ManagedObjectContext.getInstance().findExhibitorCategoryByUID("NPC-9", "nps"));
        // A later reply with a higher updateId and NPC-9 under deletes must remove the category
        // stored from the earlier reply.
        new ExhibitorCategoriesWebAction().setResultsData(parser.parse("{\"updateId\":8,\"npsCategories\":{\"adds\":[],\"deletes\":[\"NPC-9\"]}}"));
        assertNull(ManagedObjectContext.getInstance().findExhibitorCategoryByUID("NPC-9", "nps"));
    }
}
