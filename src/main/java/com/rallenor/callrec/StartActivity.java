package com.rallenor.callrec;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.os.Bundle;

/**
 * Entry activity. It opens either the PIN prompt or the main screen, then finishes so it is not
 * left in the back stack.
 */
public class StartActivity extends Activity {

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    new com.github.a.a.a_2(this).a();
    
	if (PinStore.needsPinPrompt(getApplicationContext())) {
 	    //show the PIN prompt first
        startActivity(new Intent(this, PinEntryDialog.class));
    } else {
	    //else show the main calllog page immediately
	    launchMain(this);
    }
    
    finish();
  }
  
  public static void launchMain(Activity mActivity) {
      Intent intent = new Intent(mActivity, CallRecorder.class);
      
      // When the PIN lock is on, the task is also excluded from recents. CLEAR_TOP reuses an
      // existing CallRecorder instance.
      if (PinStore.isPinLocked(mActivity.getApplicationContext())) {
          intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                  | Intent.FLAG_ACTIVITY_CLEAR_TOP
                  | Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
      } else {
          intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                  | Intent.FLAG_ACTIVITY_CLEAR_TOP);
      }
      
      try {
          mActivity.startActivity(intent);
      } catch (ActivityNotFoundException ex) {
          ex.printStackTrace();
      }
  }
}
