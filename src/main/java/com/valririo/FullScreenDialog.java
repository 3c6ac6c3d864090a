/*
 * A dialog that can stretch its window close to the display size when a subclass calls
 * applyFullScreenSize.
 */
package com.valririo;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Point;
import android.view.Display;
import android.view.Window;
import android.view.WindowManager;

public class FullScreenDialog extends Dialog
{
    public FullScreenDialog(Context context) {
        super(context);
    }

    protected final void applyFullScreenSize() {
        Window window = getWindow();
        Display display = window.getWindowManager().getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);

        WindowManager.LayoutParams wlp = window.getAttributes();
        // Width gets 95% and height 90% of the display, truncated to int; a 1080×1920 display
        // gives 1026×1728.
        wlp.width = (int) (size.x * 0.95);
        wlp.height = (int) (size.y * 0.9);
        window.setAttributes(wlp);
    }
}
