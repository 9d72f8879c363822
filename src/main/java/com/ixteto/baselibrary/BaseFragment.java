package com.ixteto.baselibrary;

import android.support.v4.app.Fragment;

/**
 * Base for fragments; each subclass must answer back presses through onBackPressed.
 */
public abstract class BaseFragment extends Fragment {

    /**
     * fragment has processed onbackpressed, return true
     */
    public abstract boolean onBackPressed();
}
