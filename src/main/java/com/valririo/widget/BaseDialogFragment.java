/*
 * Dialog fragment base that, each time it starts, sizes its window to a share of the screen width
 * with content height; subclasses change the share by overriding getWidthRatio.
 */
package com.valririo.widget;

import android.support.v4.app.DialogFragment;
import android.view.ViewGroup;
import android.view.Window;

public class BaseDialogFragment extends DialogFragment
{
    protected float getWidthRatio() {
        return 0.9f;
    }

    @Override
    public void onStart() {
        super.onStart();
        Window window = getDialog() == null ? null : getDialog().getWindow();
        if (window != null) {
            // A 1080-pixel-wide screen and the default 0.9 give 972 pixels.
            window.setLayout((int) (getResources().getDisplayMetrics().widthPixels * getWidthRatio()), ViewGroup.LayoutParams.WRAP_CONTENT);
        }
    }
}
