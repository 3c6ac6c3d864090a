/*
 * Plain mutable holder of the string fields that describe one update package.
 */
package com.valririo.update;

/**
 * 更新包信息对象。
 */
public final class UpdateInfo {
  public String version;
  public String date;
  public String size;
  public String url;
  public String hash;
  public String notes;
}
