/*
 * Checks a server for a newer app version and tracks, in one static flag, whether a check is in
 * progress. Both entry points build an UpdateTask whose URL contains the app name, then attach a
 * listener that clears the flag on stop or result and reports any non-null UpdateInfo as true.
 */
package com.valririo.update;

import android.content.Context;

import com.valririo.chess.AppSettings;
import com.valririo.util.Logs;

/** 版本更新帮助器 */
public final class UpdateHelper {

  /** 版本更新结果回调 */
  public interface UpdateCallback {
    void onResult(boolean updated);
  }

  /**
   * Shared by every call: it is set before a task starts and cleared by the listener or by the
   * null-context branch.
   */
  private static boolean running = false;

  /**
   * 发送版本更新请求
   * @param context 请求服务器时使用的 Context
   * @param app app名称，用于构造URL
   */
  public static void startUpdate(Context context, String app) {
    checkUpdate(context, app, null);
  }

  public static boolean isRunning() {
    return running;
  }

  /**
   * 发送版本更新请求，并通过回调返回检查结果
   * @param context 请求服务器时使用的 Context
   * @param app app名称，用于构造URL
   * @param callback 版本检查结果回调函数，当检查完成时执行。
   */
  public static void checkUpdate(Context context, String app, UpdateCallback callback) {
    running = true;
    UpdateTask.UpdateConfig config = new UpdateTask.UpdateConfig(context);
    config.url = "http://" + AppSettings.serverHost("203.0.113.10") + "/apps/" + app + "/update.jsp";
    config.notify = true;
    UpdateTask task = new UpdateTask(config);
    task.listener = new UpdateListener() {
      public final void onStart() {
        running = true;
      }
      public final void onStop() {
        running = false;
      }
      public final void onResult(UpdateInfo info) {
        running = false;
        // The callback may be null, as it is from startUpdate.
        if (callback != null) {
          if (info != null) {
            callback.onResult(true);
          } else {
            callback.onResult(false);
          }
        }
      }
    };
    // Without a context the task never runs, so the flag is cleared here; otherwise isRunning
    // would stay true.
    if (task.context == null) {
      Logs.e("UpdateHelper", "The context must not be null.");
      running = false;
    } else {
      task.new CheckTask().execute(new String[]{task.url});
    }
  }

}
