/*
 * Modal download-progress dialog without a title bar, whose Cancel and Retry buttons forward to a
 * DownloadCallback given to newInstance. The owner writes progress straight into progressBar,
 * which has a 0–100 range, and calls showError on failure to reveal Retry; pressing Retry hides it
 * again and restores the downloading title.
 */
package com.valririo.tts;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.valririo.R;
import com.valririo.TextProgressBar;
import com.valririo.widget.BaseDialogFragment;

import java.io.Serializable;

public final class DownloadDialog extends BaseDialogFragment {

    private TextView titleView;
    /**
     * Package-private so ModelDownloader can set its text and progress directly.
     */
    TextProgressBar progressBar;
    private Button cancelButton, retryButton;
    private View view;

    public interface DownloadCallback extends Serializable {
        void onCancel();
        void onRetry();
    }
    private DownloadCallback callback;

    public static DownloadDialog newInstance(DownloadCallback callback) {
        DownloadDialog f = new DownloadDialog();
        Bundle args = new Bundle();
        // kept in a field: saving the arguments would serialize the callback and its activity
        f.callback = callback;
        f.setArguments(args);
        return f;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Must run before the view is built, because Android rejects window features requested
        // after content has been added.
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);

        view = inflater.inflate(R.layout.tts_download_dialog, container);
        titleView = (TextView) view.findViewById(R.id.title);
        progressBar = (TextProgressBar) view.findViewById(R.id.progressbar);
        cancelButton = (Button) view.findViewById(R.id.cancel);
        retryButton = (Button) view.findViewById(R.id.retry);
        retryButton.setVisibility(View.GONE);
        // Progress is given as a whole percentage, so the maximum is 100.
        progressBar.setMax(100);
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // callback is only set by newInstance, so an instance made another way just
                // dismisses.
                if (callback != null) {
                    callback.onCancel();
                }
                dismiss();
            }
        });
        retryButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (callback != null) {
                    callback.onRetry();
                    retryButton.setVisibility(View.GONE);
                    titleView.setText(getResources().getString(R.string.tts_downloading));
                } else {
                    // Without a callback nothing can restart the download, so Retry closes the
                    // dialog.
                    dismiss();
                }
            }
        });
        titleView.setText(getResources().getString(R.string.tts_downloading));
        return view;
    }

    public final void showError() {
        // titleView is null before onCreateView, and getResources fails when the fragment is
        // detached; either error is printed and ignored.
        try {
            titleView.setText(getResources().getString(R.string.tts_download_error));
            retryButton.setVisibility(View.VISIBLE);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
