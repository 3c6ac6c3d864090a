/*
 * Task lifecycle callbacks that UpdateHelper uses to toggle its flag and report results.
 */
package com.valririo.update;

/** 更新监听器 */
public interface UpdateListener {
  void onStart();
  void onResult(UpdateInfo info);
  void onStop();
}
