/*
 * Shows popup dialogs through one process-wide PopupManager. Callers get the instance from
 * getInstance, which rebinds it to the current FragmentManager and optional host fragment. They
 * then call showDialogForType, which creates the dialog fragment for a PopupType and shows it.
 * Only the most recently created popup is remembered, so dismissCurrentPopup acts on that one
 * alone. destroyFragments drops the shared instance, so the next getInstance builds a fresh one.
 */
package com.dranovio.attendee.ui;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.util.Log;

import com.dranovio.attendee.fragments.ExhibitorVisitFragment;
import com.dranovio.attendee.fragments.MessageFragment;
import com.dranovio.attendee.fragments.PopupFragment;
import com.dranovio.attendee.fragments.ProductsAdditionFragment;
import com.dranovio.attendee.fragments.SessionAdditionFragment;
import com.dranovio.attendee.fragments.SessionNoteFragment;
import com.dranovio.attendee.fragments.SessionRatingFragment;
import com.dranovio.attendee.fragments.SpeakerAdditionFragment;
import com.dranovio.attendee.fragments.SpeakerNoteFragment;
import com.dranovio.attendee.fragments.SpeakerRatingFragment;

public class PopupManager {

    public enum PopupType {
        SPEAKER_ADD,
        SPEAKER_NOTE,
        SPEAKER_RATE,
        EXHIBITOR_VISIT,
        SESSION_ADD,
        EXPORT_TO_CALENDAR,
        MESSAGE,
        SESSION_NOTE,
        SESSION_RATING,
        PRODUCT_ADD
    }

    public interface PopupListener {
        void onPopupDismiss(boolean submitted, int recyclerViewItemId);
    }

    /**
     * Passing this as the id to showDialogForType means no item id goes into the bundle, since
     * only ids of 0 or more are stored.
     */
    public static int NULL_RECYCLERVIEW_ITEM_ID = -1;
    /**
     * Static so every caller shares one instance; it holds whatever FragmentManager was passed
     * most recently.
     */
    private static PopupManager mPopupManager;
    private FragmentManager mFragmentManager;
    public Fragment mFragment;
    private boolean mPopupShown = false;

    PopupFragment popupFragment = null;

    /**
     * Each call overwrites the FragmentManager and host fragment, so the popup appears on
     * whichever manager the last caller supplied.
     */
    public static PopupManager getInstance(FragmentManager fragmentManager, Fragment fragment) {
        if (mPopupManager == null) {
            mPopupManager = new PopupManager();
        }
        mPopupManager.setFragmentManager(fragmentManager, fragment);
        return mPopupManager;
    }

    /**
     * This form sets the host fragment to null, so a later SESSION_ADD popup receives null as its
     * fragment.
     */
    public static PopupManager getInstance(FragmentManager fragmentManager) {
        if (mPopupManager == null) {
            mPopupManager = new PopupManager();
        }
        mPopupManager.setFragmentManager(fragmentManager);
        return mPopupManager;
    }

    private void setFragmentManager(FragmentManager fragmentManager) {
        mFragmentManager = fragmentManager;
        mFragment = null;
    }

    private void setFragmentManager(FragmentManager fragmentManager, Fragment fragment) {
        mFragmentManager = fragmentManager;
        mFragment = fragment;
    }

    public void showDialogForType(PopupType type, Bundle bundle, PopupListener listener, int id) {
        // The bundle must be non-null when id is 0 or more; the id is stored under
        // "RECYCLER_VIEW_ITEM_ID".
        if (id >= 0) {
            bundle.putInt("RECYCLER_VIEW_ITEM_ID", id);
        }
        Log.e("GCMIntentService", "type-------------------connection  show dialog");
        // EXPORT_TO_CALENDAR has no branch and falls to the final else, which returns without
        // showing anything and leaves popupFragment as it was.
        if (type == PopupType.SPEAKER_ADD) {
            popupFragment = SpeakerAdditionFragment.newInstance(bundle);
        } else if (type == PopupType.SPEAKER_NOTE) {
            popupFragment = SpeakerNoteFragment.newInstance(bundle);
        } else if (type == PopupType.SPEAKER_RATE) {
            popupFragment = SpeakerRatingFragment.newInstance(bundle);
        } else if (type == PopupType.EXHIBITOR_VISIT) {
            popupFragment = ExhibitorVisitFragment.newInstance(bundle);
        } else if (type == PopupType.SESSION_ADD) {
            // This is the only popup type that receives the host fragment.
            popupFragment = SessionAdditionFragment.newInstance(bundle, mFragment);
        } else if (type == PopupType.MESSAGE) {
            popupFragment = MessageFragment.newInstance(bundle);
        }
        else if (type == PopupType.SESSION_NOTE) {
            popupFragment = SessionNoteFragment.newInstance(bundle);
        }
        else if (type == PopupType.SESSION_RATING) {
            popupFragment = SessionRatingFragment.newInstance(bundle);
        }
        else if (type == PopupType.PRODUCT_ADD) {
            popupFragment = ProductsAdditionFragment.newInstance(bundle);
        }
        else {
            return;
        }

        // The listener is attached before show. By this point the earlier popupFragment reference
        // has been overwritten, so an older popup can no longer be dismissed through this manager.
        if (popupFragment != null) {
            popupFragment.setListener(listener);
            Log.e("GCMIntentService", "type-------------------connection  show dialog");
            popupFragment.show(mFragmentManager, "DIALOG_FRAGMENT");
        }
    }

    public void dismissCurrentPopup() {
        // isAdded stops dismiss being called on a popup that was never attached or has already
        // been removed.
        if (popupFragment != null && popupFragment.isAdded()) {
            popupFragment.dismiss();
        }
    }

    /**
     * Clearing the static field makes the next getInstance create a new manager; the popup itself
     * is not dismissed here, only the reference to it is dropped.
     */
    public void destroyFragments() {
        if (popupFragment != null ) {
            Log.d("PopupManager","Destroyed leak Fragment");
            popupFragment = null;
        }
        mFragmentManager = null;
        mPopupManager = null;
    }
}
