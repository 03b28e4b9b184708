/*
 * Shows a four-digit PIN lock screen and calls StartActivity.launchMain only after the PIN held by
 * PinStore is typed. With no stored PIN, onCreate unlocks at once; otherwise each digit button
 * appends to enteredPin and lights one box, and the fourth digit triggers the check. A match marks
 * the session unlocked in PinStore and finishes. A mismatch sets locked, shakes the boxes and
 * starts WrongPinTask, which clears the entry and reopens input about 1.6 s later. Back and the
 * exit button go to the home screen.
 */
package com.rallenor.callrec;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.view.Menu;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.AccelerateInterpolator;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.daimajia.androidanimations.library.Techniques;
import com.daimajia.androidanimations.library.YoYo;
import com.rallenor.debug.LogLevels;

public class PinEntryDialog extends FragmentActivity
{
    TextView titleView;
    TextView pinBox0;
    TextView pinBox1;
    TextView pinBox2;
    TextView pinBox3;
    TextView[] pinBoxes;
    TextView statusView;
    Button button0;
    Button button1;
    Button button2;
    Button button3;
    Button button4;
    Button button5;
    Button button6;
    Button button7;
    Button button8;
    Button button9;
    LinearLayout pinBoxHolder;
    LinearLayout deleteButton;
    LinearLayout exitButton;
    /**
     * The listeners compare against the literal 4 and reset four boxes by index, so they must
     * change along with this value.
     */
    final int pinLength=4;
    /**
     * Never longer than four digits; its length is also the index of the next box to light.
     */
    String enteredPin;
    /**
     * True from a wrong full PIN until WrongPinTask finishes; digit and delete presses are ignored
     * in that time.
     */
    boolean locked=false;
    String storedPin=null;
    Context context;

    @Override
    protected void onCreate (Bundle savedInstanceState)
    {
        super.onCreate (savedInstanceState);
        this.context=this;
        enteredPin="";


        setContentView (R.layout.pin_entry_layout);
        // Lets the window extend outside the screen bounds.
        getWindow ().setFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS, WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
        storedPin=PinStore.getSavedPin(this.getApplicationContext ());
        // With no PIN stored the lock is skipped, and the return keeps the rest of the setup from
        // running on a finishing activity.
        if (storedPin==null)
        {
            unlockAndFinish ();
            return;
        }
        exitButton=(LinearLayout)findViewById(R.id.buttonExit);
        exitButton.setOnClickListener (new View.OnClickListener ()
        {
            public void onClick (View view)
            {
                exitToHome ();
            }
        });

        deleteButton=(LinearLayout)findViewById(R.id.buttonDeleteBack);
        deleteButton.setOnClickListener (new View.OnClickListener ()
        {
            public void onClick (View view)
            {
                // Removes the last digit and darkens the box at the new length: "123" becomes "12"
                // and box 2 goes dark.
                if ((!locked) && (enteredPin.length()>0))
                {
                    enteredPin=enteredPin.substring(0,(enteredPin.length()-1));
                    pinBoxes[enteredPin.length()].setBackgroundResource (R.drawable.counter_off);
                }
            }
        });
        titleView=(TextView)findViewById(R.id.titleBox);

        pinBox0=(TextView)findViewById(R.id.pinBox0);
        pinBox1=(TextView)findViewById(R.id.pinBox1);
        pinBox2=(TextView)findViewById(R.id.pinBox2);
        pinBox3=(TextView)findViewById(R.id.pinBox3);
        pinBoxes=new TextView[pinLength];
        pinBoxes[0]=pinBox0;
        pinBoxes[1]=pinBox1;
        pinBoxes[2]=pinBox2;
        pinBoxes[3]=pinBox3;
        statusView=(TextView)findViewById(R.id.statusMessage);

        View.OnClickListener digitListener=new View.OnClickListener()
        {
            @Override
           public void onClick (View view)
            {
                if(!locked)
                {
                    Button button=(Button)view;
                    if(enteredPin.length()<4)
                    {
                        // Appends the button's own label, so each label must be exactly its digit;
                        // the third digit lights box 2.
                        enteredPin=enteredPin+button.getText();
                        if (LogLevels.logDebug)
                            Log.d ("PinEntryDialog", "User entered digit " + enteredPin.length());
                        pinBoxes[enteredPin.length()-1].setBackgroundResource(R.drawable.counter_on);
                        if(enteredPin.length()==4) // Full PIN Keyed
                        {
                            // String comparison, so the stored PIN must be the same four
                            // characters.
                            if (enteredPin.equals (storedPin))
                            {

                                if(LogLevels.logDebug)
                                    Log.d("PinEntryDialog", "Correct PIN");
                                unlockAndFinish ();
                            }
                            else
                            {
                                // locked is set before the shake and the task start, so presses
                                // during the delay are ignored until onPostExecute clears it.
                                locked=true;
                                YoYo.with(Techniques.RubberBand).duration(250).interpolate(new AccelerateInterpolator()).playOn(pinBoxHolder);
                                if(LogLevels.logDebug)
                                    Log.d("PinEntryDialog", "Wrong PIN");
                                new WrongPinTask().execute("");
                            }

                        }
                    }
                    else // PIN already complete, start a new entry
                    {
                        // Reached with four digits present while unlocked; the next digit starts a
                        // fresh entry and lights only box 0.
                        pinBoxes[0].setBackgroundResource (R.drawable.counter_off);
                        pinBoxes[1].setBackgroundResource (R.drawable.counter_off);
                        pinBoxes[2].setBackgroundResource (R.drawable.counter_off);
                        pinBoxes[3].setBackgroundResource (R.drawable.counter_off);
                        enteredPin = "";
                        statusView.setText ("");
                        enteredPin = enteredPin + button.getText ();
                        if (LogLevels.logDebug)
                            Log.d ("PinEntryDialog", "User entered digit " + enteredPin.length());
                        pinBoxes[enteredPin.length () - 1].setBackgroundResource (R.drawable.counter_on);
                    }
                }
            }
        };
        button0=(Button)findViewById(R.id.button0);
        button0.setOnClickListener (digitListener);
        button1=(Button)findViewById(R.id.button1);
        button1.setOnClickListener (digitListener);
        button2=(Button)findViewById(R.id.button2);
        button2.setOnClickListener (digitListener);
        button3=(Button)findViewById(R.id.button3);
        button3.setOnClickListener (digitListener);
        button4=(Button)findViewById(R.id.button4);
        button4.setOnClickListener (digitListener);
        button5=(Button)findViewById(R.id.button5);
        button5.setOnClickListener (digitListener);
        button6=(Button)findViewById(R.id.button6);
        button6.setOnClickListener (digitListener);
        button7=(Button)findViewById(R.id.button7);
        button7.setOnClickListener (digitListener);
        button8=(Button)findViewById(R.id.button8);
        button8.setOnClickListener (digitListener);
        button9=(Button)findViewById(R.id.button9);
        button9.setOnClickListener (digitListener);
        pinBoxHolder=(LinearLayout)findViewById(R.id.pinbox_holder);
        deleteButton=(LinearLayout)findViewById(R.id.buttonDeleteBack);
    }

    @Override
    public boolean onCreateOptionsMenu (Menu menu)
    {
        return true;
    }

    @Override
    public void onBackPressed()
    {
        exitToHome ();
    }
    /**
     * Starts the launcher through the MAIN action with the HOME category, then finishes, so back
     * and exit lead to the home screen rather than to the screen underneath.
     */
    private void exitToHome()
    {
        Intent exitIntent=new Intent();
        exitIntent.setAction( Intent.ACTION_MAIN) ;
        exitIntent.addCategory( Intent.CATEGORY_HOME) ;
        context.startActivity(exitIntent);
        finish();
    }
    /**
     * Records the unlock time and marks the session unlocked in PinStore before launching the main
     * screen, then finishes so the lock screen does not stay on the back stack.
     */
    private void unlockAndFinish()
    {
        PinStore.recordUnlockTime ();
        PinStore.setSessionUnlocked(true);
        StartActivity.launchMain (this);
        finish();
    }
    // Waits briefly after a wrong PIN, then resets the entry
    private class WrongPinTask extends AsyncTask<String,Void,String>
    {
        @Override
        protected void onProgressUpdate(Void... values)
        {
            super.onProgressUpdate(values);
        }

        @Override
        protected void onPreExecute()
        {
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(String... params)
        {
                // Sleeps 800 ms twice in the background, 1.6 s in all; an interruption is logged
                // and the loop goes on to the next sleep.
                for (int x = 0; x < 2; x++)
                    try
                    {
                        Thread.sleep(800);
                    } catch (InterruptedException e)
                    {
                        Log.e ("PinEntryDialog", "Lock key failed", e);
                    }
                return "Executed";
        }

        @Override
        protected void onPostExecute(String result)
        {
            super.onPostExecute(result);
            // onPostExecute runs on the UI thread, so it can reset the status text and all four
            // boxes, empty enteredPin and release the lock together.
            PinEntryDialog.this.statusView.setText ("");
            pinBoxes[0].setBackgroundResource (R.drawable.counter_off);
            pinBoxes[1].setBackgroundResource (R.drawable.counter_off);
            pinBoxes[2].setBackgroundResource (R.drawable.counter_off);
            pinBoxes[3].setBackgroundResource (R.drawable.counter_off);
            enteredPin = "";
            locked = false;
        }
    }

}
