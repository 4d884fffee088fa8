/*
 * Links each subclass to the host activity's toolbar through HostCallback. The host is captured on
 * attach only if it implements the interface. It is asked for the back arrow on every resume and
 * asked to restore the toggle when the view is destroyed. It is dropped on detach.
 */
package com.telrevo.earn.money.ui;

import android.content.Context;

import androidx.fragment.app.Fragment;

/**
 * Base of the screens opened over the main list: while one shows, the host's toolbar carries the
 * back arrow, and leaving it gives the drawer toggle back.
 */
public abstract class ToolbarFragment extends Fragment {

    /**
     * Implemented by the activity that owns the toolbar.
     */
    public interface HostCallback {
        void showBackNavigation();

        void restoreDrawerToggle();
    }

    private HostCallback host;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof HostCallback) {
            host = (HostCallback) context;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // This runs on every resume, so returning from the back stack brings the arrow back.
        if (host != null) {
            host.showBackNavigation();
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (host != null) {
            host.restoreDrawerToggle();
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        host = null;
    }
}
