/*
 * Hands out one lazily created NativeAdsManager through getInstance. It carries a loaded flag that
 * markUnloaded resets to false.
 */
package com.rallenor.callrec;

import android.util.Log;

public class NativeAdsManager {
  private static NativeAdsManager instance = null;
  private int maxAttempts = 5;
  private int attempts = 0;
  boolean loaded = false;

  public static NativeAdsManager getInstance() {
    // The first call creates the instance and later calls return it, with a log line for each
    // path.
    if (instance == null) {
      Log.v("FacebookNativeAds","Creating new instance of FacebookNativeAds");
      instance = new NativeAdsManager();
    } else {
      Log.v("FacebookNativeAds","NOT Creating new instance of FacebookNativeAds");
    }

    return instance;
  }

  public void markUnloaded(){
    loaded = false;
  }




}
