/*
 * StackTabHost.exitListener calls onExit on listed fragments in order, before activity.finish().
 */
package com.valririo.network;

import android.support.v4.app.Fragment;

/**
 * Fragment that is notified before the hosting activity is finished.
 */
public abstract class StackableFragment extends Fragment {

    public abstract void onExit();

}
