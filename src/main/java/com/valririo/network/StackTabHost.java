/*
 * FragmentTabHost that also records every added TabSpec and a list of stackable fragments for the
 * hosting activity. addTab mirrors each spec into tabSpecs so hasTab can look up a tag later.
 * Fragments are put into the public list by callers and taken out with removeFragment.
 * exitListener, used as a dialog button listener, calls onExit on each listed fragment in order
 * and then finishes the activity, so setActivity must be called first.
 */
package com.valririo.network;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.support.v4.app.FragmentTabHost;
import android.util.AttributeSet;

import java.util.ArrayList;
import java.util.List;

public class StackTabHost extends FragmentTabHost {

    public Activity activity;

    public List<TabSpec> tabSpecs = new ArrayList<TabSpec>();

    /**
     * Filled by callers directly; removeFragment takes out the first entry equal to its argument.
     */
    public List<StackableFragment> fragments = new ArrayList<StackableFragment>();

    public StackTabHost(Context context) {
        super(context);
    }

    public StackTabHost(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** Runs onExit() of the stacked fragments and finishes the activity. */
    public final DialogInterface.OnClickListener exitListener = new DialogInterface.OnClickListener() {
        @Override
        public final void onClick(DialogInterface dialog, int which) {
            for (int i = 0; i < fragments.size(); i++) {
                fragments.get(i).onExit();
            }
            activity.finish();
        }
    };

    /**
     * Must be set before exitListener fires; a null activity would throw after the onExit calls.
     */
    public void setActivity(Activity activity) {
        this.activity = activity;
    }

    public final void removeFragment(StackableFragment fragment) {
        for (int i = 0; i < fragments.size(); i++) {
            if (fragments.get(i).equals(fragment)) {
                fragments.remove(i);
                // Stops at the first match, so a fragment added twice keeps one entry.
                break;
            }
        }
    }

    @Override
    public void addTab(TabSpec tabSpec) {
        super.addTab(tabSpec);
        // Added after super.addTab, so a spec that makes the parent throw is not recorded.
        tabSpecs.add(tabSpec);
    }

    public final boolean hasTab(String tag) {
        for (TabSpec spec : tabSpecs) {
            // Compares with equals, so the spec's tag must be non-null or this throws.
            if (spec.getTag().equals(tag)) {
                return true;
            }
        }
        return false;
    }

}
