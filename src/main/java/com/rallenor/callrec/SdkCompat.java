/*
 * Decides once, when the class loads, whether the device predates API level 5 (Eclair), using the
 * SDK version string.
 */
package com.rallenor.callrec;

import android.os.Build;

public class SdkCompat
{
  public static boolean isLegacySdk = false;
  
  private static final String[] CONTACT_PROJECTION = new String[]{"_id", "display_name"};
  private static final String[] CONTACT_PROJECTION_ALT = new String[]{"_id", "display_name"};
  
  public static int LEVEL_HIGH = 3;
  
  public static int LEVEL_MEDIUM = 2;
  
  public static int LEVEL_LOW = 1;
    
  
  private static boolean sdkChecked = false;
  
  static
  {
    isLegacySdk = getSdkVersion() < Build.VERSION_CODES.ECLAIR;
  }
  
  public static int getSdkVersion()
  {
    try
    {
      // Build.VERSION.SDK holds the level as a string. An unparsable value gives 0, which counts
      // as legacy.
      return Integer.parseInt(Build.VERSION.SDK);
    }
    catch (NumberFormatException e) {}

    return 0;
  }
  
}
