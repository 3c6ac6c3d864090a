/*
 * Shows a title-less about dialog whose heading is the about label followed by the installed app's
 * version name, with a single button that closes it.
 */
package com.valririo;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.valririo.widget.BaseDialogFragment;

public final class AboutDialog extends BaseDialogFragment
{
    private View dialogView;
    private TextView titleView;
    private Button okButton;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE); // hide title,must called before setContentView
        dialogView = inflater.inflate(R.layout.about_dialog, container);

        titleView = (TextView) dialogView.findViewById(R.id.aboutTitle);
        okButton = (Button) dialogView.findViewById(R.id.okButton);

        // The version comes from the package manager's entry for this app; for version "1.2" the
        // title reads the about label, a space, then "1.2".
        try {
            PackageInfo pi = getActivity().getPackageManager().getPackageInfo(getActivity().getPackageName(), 0);
            String title = getResources().getString(R.string.menuAbout) + " " + pi.versionName;
            titleView.setText(title);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        // The button only dismisses; nothing is saved or passed back to the caller.
        okButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        return dialogView;
    }
}
