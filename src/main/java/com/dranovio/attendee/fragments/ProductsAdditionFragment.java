/*
 * Confirmation popup that toggles whether a product, named by the PRODUCT_UID argument, is marked
 * as the user's own. onCreate looks up the product and takes a snapshot of its flag.
 * fillContainerWithViews chooses the add or remove prompt from that snapshot and wires Yes and No.
 * Yes writes the inverted flag and saves through ManagedObjectContext.
 */
package com.dranovio.attendee.fragments;

import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dranovio.attendee.R;
import com.dranovio.attendee.models.ManagedObjectContext;
import com.dranovio.attendee.models.Product;

public class ProductsAdditionFragment extends PopupFragment {
    private static final String LOG_TAG = "ProductAdditionFragment";

    public static final String PRODUCT_UID = "PRODUCT_UID";

    private String productUid = null;
    private Product selectedProduct;
    private boolean mineStatus;

    /**
     * Returns null with an error log when args is null or lacks PRODUCT_UID, so callers must check
     * the result.
     */
    public static ProductsAdditionFragment newInstance(Bundle args)
    {
        ProductsAdditionFragment productsAdditionFragment = null;

        if (args != null && args.containsKey(PRODUCT_UID))
        {
            productsAdditionFragment = new ProductsAdditionFragment();
            productsAdditionFragment.setArguments(args);
        }
        else
        {
            Log.e(LOG_TAG, "Product Arguments invalid");
        }

        return productsAdditionFragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (getArguments() != null)
        {
            productUid = getArguments().getString(PRODUCT_UID);
            selectedProduct = ManagedObjectContext.getInstance().findProductByUID(productUid);
            // The UID may not resolve to a product here. The flag is captured once, and both the
            // prompt and the toggle use this snapshot.
            mineStatus = selectedProduct != null && selectedProduct.isMine();
        }
    }

    @Override
    public void fillContainerWithViews(ViewGroup containerView, TextView primaryAction, TextView secondaryAction) {
        TextView promptUser = new TextView(getActivity());

        // A product that was not found counts as not owned, so the add prompt is shown for it.
        promptUser.setText(mineStatus ? R.string.remove_product_prompt : R.string.add_product_prompt);
        promptUser.setTextSize(16);

        promptUser.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        promptUser.setGravity(Gravity.CENTER);
        containerView.addView(promptUser);

        primaryAction.setText(R.string.yes_button);
        primaryAction.setVisibility(View.VISIBLE);
        secondaryAction.setText(R.string.no_button);
        secondaryAction.setVisibility(View.VISIBLE);

        primaryAction.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Yes writes the opposite of the snapshot, sets both dirty flags and saves the
                // whole context. With no product found, it only closes the popup.
                if (selectedProduct != null)
                {
                    selectedProduct.setMine(!mineStatus);
                    selectedProduct.setDirty(true);
                    selectedProduct.setRecordDirty(true);
                    ManagedObjectContext.getInstance().save();
                }

                dismiss();
            }
        });

        // No closes the popup without changing anything.
        secondaryAction.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }
}
