/*
 * Checks a server for a newer app version and tells the user about it. CheckTask fetches the page
 * at url, parses its key=value lines into an UpdateInfo and keeps it only when isNewer finds its
 * version above the installed versionName. The listener hears onStart first, then either onResult
 * with that info or null, or onStop if the check failed. With notify set, a found update is also
 * shown: as a dialog when the context is an Activity, otherwise as a notification.
 */
package com.valririo.update;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;

import com.valririo.Notifier;
import com.valririo.R;
import com.valririo.net.http.HttpHelper;
import com.valririo.util.Logs;

import java.io.BufferedReader;
import java.io.InputStreamReader;

/** 检查更新：update.jsp 返回 key=value 行 (version, date, size, url, hash, notes) */
public final class UpdateTask {

  /**
   * Settings for one UpdateTask; its constructor copies them field by field.
   */
  public static final class UpdateConfig {
    public String url;
    public boolean notify;
    final Context context;

    public UpdateConfig(Context context) {
      this.context = context;
    }
  }

  /**
   * Must be set before CheckTask runs, since every callback uses it.
   */
  UpdateListener listener;
  Context context;
  String url;
  private final boolean notify;

  public UpdateTask(UpdateConfig config) {
    context = config.context;
    url = config.url;
    notify = config.notify;
  }

  /**
   * Compares dot-separated numbers part by part, with missing parts counting as 0: "1.2.10" beats
   * "1.2.9", while "1.2" and "1.2.0" are equal and give false. A part that is not a number throws
   * NumberFormatException.
   */
  static boolean isNewer(String offered, String installed) {
    String[] a = offered.trim().split("\\."), b = installed.trim().split("\\.");
    for (int i = 0; i < Math.max(a.length, b.length); i++) {
      int x = i < a.length ? Integer.parseInt(a[i]) : 0, y = i < b.length ? Integer.parseInt(b[i]) : 0;
      if (x != y) return x > y;
    }
    return false;
  }

  final class CheckTask extends AsyncTask<String, Void, UpdateInfo> {

    @Override
    protected void onPreExecute() {
      // Runs on the UI thread before the download starts.
      listener.onStart();
    }

    @Override
    protected UpdateInfo doInBackground(String... urls) {
      UpdateInfo info = new UpdateInfo();
      // try-with-resources closes the stream on every path.
      try (BufferedReader in = new BufferedReader(new InputStreamReader(HttpHelper.openStream(urls[0]), "UTF-8"))) {
        for (String line; (line = in.readLine()) != null; ) {
          int eq = line.indexOf('=');
          // Splits at the first '=', so values may contain '='; a line without '=' gets the key ""
          // and is skipped.
          String key = eq < 0 ? "" : line.substring(0, eq).trim(), value = line.substring(eq + 1).trim();
          // Repeated notes lines are joined with newlines; any other repeated key keeps its last
          // value.
          if (key.equals("version")) info.version = value;
          else if (key.equals("date")) info.date = value;
          else if (key.equals("size")) info.size = value;
          else if (key.equals("url")) info.url = value;
          else if (key.equals("hash")) info.hash = value;
          else if (key.equals("notes")) info.notes = info.notes == null ? value : info.notes + "\n" + value;
        }
        String installed = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        // A missing version means no update, and being up to date also returns null.
        return info.version != null && isNewer(info.version, installed) ? info : null;
      } catch (Exception e) {
        Logs.e("UpdateTask", "update check failed: " + e);
        // Cancelling makes AsyncTask call onCancelled instead of onPostExecute, so the listener
        // gets onStop and no onResult.
        cancel(false);
        return null;
      }
    }

    @Override
    protected void onCancelled() {
      listener.onStop();
    }

    @Override
    protected void onPostExecute(UpdateInfo info) {
      // onResult runs even when no notice is shown; null means no newer version.
      if (info != null && notify) {
        showNotice(info);
      }
      listener.onResult(info);
    }
  }

  void showNotice(UpdateInfo info) {
    // Without a url, the download button does nothing.
    final Intent intent = info.url == null ? null : new Intent(Intent.ACTION_VIEW, Uri.parse(info.url));
    String title = context.getString(R.string.menuCheckUpdate) + " " + info.version;
    String notes = info.notes == null ? "" : info.notes;
    // A dialog needs an Activity context; from any other context, a notification is posted
    // instead.
    if (!(context instanceof Activity)) {
      Notifier.showNotification(context, notes, intent, title);
      return;
    }
    new AlertDialog.Builder(context).setTitle(title).setMessage(notes)
        .setPositiveButton(R.string.update_download, new DialogInterface.OnClickListener() {
          @Override
          public void onClick(DialogInterface dialog, int which) {
            if (intent != null) context.startActivity(intent);
          }
        })
        .setNegativeButton(R.string.update_next_time, null)
        .show();
  }
}
