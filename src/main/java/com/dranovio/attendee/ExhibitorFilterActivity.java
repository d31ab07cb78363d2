/*
 * FilterActivity subclass with no behavior of its own; onResume only calls super.
 */
package com.dranovio.attendee;

public class ExhibitorFilterActivity extends FilterActivity {

    @Override
    protected void onResume() {
        super.onResume();
    }

}
