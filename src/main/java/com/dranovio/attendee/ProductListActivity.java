/*
 * Hosts ProductsFragment inside the menu activity's layout, titled from the "product_title" extra
 * and given the activity's intent extras as its arguments. The fragment is added only on first
 * creation; after a recreation the fragment manager brings back the existing one.
 */
package com.dranovio.attendee;

import android.os.Bundle;
import android.view.MenuItem;

public class ProductListActivity extends CSAMenuActivity {

    @Override
    public int getChildLayout() {
        return R.layout.product_list_fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        getSupportActionBar().setDisplayShowTitleEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // With no "product_title" extra the action bar keeps its default title.
        String header = this.getIntent().getStringExtra(
                "product_title");

        if (header != null) {
            getSupportActionBar().setTitle(header);
        }

        // A non-null state means the activity is being recreated and the fragment already exists,
        // so adding it again would stack a second copy.
        if (savedInstanceState == null) {
            ProductsFragment productFragment = new ProductsFragment();

            productFragment.setArguments(this.getIntent().getExtras());
            this.getSupportFragmentManager().beginTransaction()
                    .add(R.id.product_list_frag, productFragment).commit();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        boolean default_return;
        switch (item.getItemId()) {
            // The up arrow closes this screen instead of going to a parent activity.
            case android.R.id.home :
                finish();
                default_return = true;
                break;
            default :
                default_return = super.onOptionsItemSelected(item);
        }

        return default_return;
    }

    @Override
    public void dataUpdateDidFinish(String notificationKey) {
        super.dataUpdateDidFinish(notificationKey);
    }

}
