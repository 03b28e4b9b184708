/*
 * Settings screen for shake-to-record. The checkbox stores the on/off setting and recolors the
 * header, and the circular seek bar sets the shake sensitivity. A live ShakeDetector, started in
 * onCreateView and stopped in onDestroy, lets the user test the current threshold: a shake marks
 * the test button, and a tap or a sensitivity change restores it. The stored sensitivity is the
 * seek bar value plus 10; it is loaded by subtracting 10 and saved in onPause.
 */
package com.rallenor.callrec;

import android.content.Context;
import android.hardware.SensorManager;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import io.feeeei.circleseekbar.CircleSeekBar;

public class ShakeSettingsFragment extends Fragment
        implements ProgressListener, FragmentMatcher, ShakeDetector.ShakeListener {

    Context context;


    RelativeLayout headerHolder;

    @Override
    public void onProgress(int progress, int max, int step) {


    }

    /**
     * Tapping the title bar pops every back stack entry, since a null name with
     * POP_BACK_STACK_INCLUSIVE clears them all.
     */
    View.OnClickListener controlClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {

            getFragmentManager().popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);

        }
    };

    int count = 0;

    View.OnClickListener shakeButtonClickListener = new View.OnClickListener() {



        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.button_shake_me:


                    resetShakeButton();


                    break;
            }
        }
    };


    private Handler handler = new WeakHandler(this);

    private CheckBox shakeCheckBox = null;
    private TextView sensitivityText;
    private CircleSeekBar thresholdSeekBar;
    private Button shakeButton;
    private int redColor;
    private String shakeMeText;


    private String shakeDetectedText;
    private int whiteColor;


    ConstantsHolder host = null;

    @Override
    public void onResume() {
        super.onResume();

        updateHeaderColor();
    }

    /**
     * Green while shake-to-record is on and red while it is off; runs on resume and after each
     * checkbox change.
     */
    private void updateHeaderColor() {
        if (SettingsStore.getInstance().isShakeToRecord()) {
            headerHolder.setBackgroundColor(getResources().getColor(R.color.left_drawer_green));
        } else {
            headerHolder.setBackgroundColor(getResources().getColor(R.color.left_drawer_red));
        }
    }

    /**
     * Saves the sensitivity on every pause, e.g. a bar value of 25 is stored as 35.
     */
    @Override
    public void onPause() {
        super.onPause();

        applyShakeSetting(2, thresholdSeekBar.getCurProcess() + 10);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * Stops the detector and clears the field, so a later view starts a fresh one.
     */
    @Override
    public void onDestroy() {

        super.onDestroy();
        if (shakeDetector != null) {
            shakeDetector.stop();
            shakeDetector = null;
        }
    }

    private ActionReceiver holder = null;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        context = getActivity().getApplicationContext();

        shakeDetectedText = getResources().getString(R.string.shake_detected);
        redColor = getResources().getColor(R.color.left_drawer_red);

        shakeMeText = getResources().getString(R.string.shake_me);

        whiteColor = getResources().getColor(R.color.white);

        rootView = inflater.inflate(R.layout.shake_settings, null);

        headerHolder = (RelativeLayout) rootView.findViewById(R.id.header_holder);

        RelativeLayout controlLayout = (RelativeLayout) rootView.findViewById(R.id.ll_title);

        controlLayout.setOnClickListener(controlClickListener);


        shakeCheckBox = (CheckBox) rootView.findViewById(R.id.shake_check);
        thresholdSeekBar = (CircleSeekBar) rootView.findViewById(R.id.seekBar1);
        shakeButton = (Button) rootView.findViewById(R.id.button_shake_me);

        shakeButton.setOnClickListener(shakeButtonClickListener);


        sensitivityText = (TextView) rootView.findViewById(R.id.sensitivity);


        // Runs before the listeners are attached, so loading the checkbox and bar from storage
        // does not trigger a save or a button reset.
        loadSettings();

        if (shakeDetector != null) shakeDetector.stop(); // the detector of an earlier view of this screen
        shakeDetector = new ShakeDetector(this);
        // The stored value is already on the threshold scale, so it is used without the offset.
        shakeDetector.setThreshold(SettingsStore.getInstance().getShakeSensitivity());


        shakeDetector.start((SensorManager) getActivity().getApplicationContext().getSystemService(Context.SENSOR_SERVICE));


        shakeCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

                applyShakeSetting(1, 0);

                updateHeaderColor();

            }
        });

        thresholdSeekBar.setOnSeekBarChangeListener(new CircleSeekBar.OnSeekBarChangeListener() {
            @Override
            public void onChanged(CircleSeekBar seekBar, int progress) {

                // The label shows the raw bar value, not the threshold, e.g. bar 25 with threshold
                // 35.
                sensitivityText.setText(getString(R.string.sensitivity) + progress);

                if (shakeDetector != null) {

                    // the stored threshold is the seek bar value offset by 10
                    int shakeSensitivity = 10 + progress;

                    shakeDetector.setThreshold(shakeSensitivity);

                    Log.w("SettingsFragment", "Setting ShakeDetector threshold to" + shakeSensitivity);
                }

                // Clears any earlier shake mark, so the next test reflects the new threshold.
                resetShakeButton();
            }
        });


        return rootView;
    }


    /**
     * Shared by the test button and the sensitivity listener; it is the only place that writes
     * shakeDetected.
     */
    private void resetShakeButton() {

        shakeButton.setText(shakeMeText);

        shakeButton.setBackgroundResource(R.drawable.white_button);

        shakeDetected = false;

    }


    /**
     * The bar holds the threshold minus 10, e.g. a stored 35 shows 25.
     */
    private void loadSettings() {

        shakeCheckBox.setChecked(SettingsStore.getInstance().isShakeToRecord());

        int shakeSensitivity = SettingsStore.getInstance().getShakeSensitivity();

        Log.i("SettingsFragment", "Threshold Loaded:" + shakeSensitivity);

        thresholdSeekBar.setCurProcess(shakeSensitivity - 10);

    }


    // setting 1 stores the shake toggle, setting 2 stores the given sensitivity
    private void applyShakeSetting(int setting, int shakeSensitivity) {
        // The second argument matters only for setting 2; any number other than 1 or 2 changes
        // nothing.
        if (setting == 1) {

            SettingsStore.getInstance().setShakeToRecord(shakeCheckBox.isChecked());
        } else if (setting == 2) {

            SettingsStore.getInstance().setShakeSensitivity(shakeSensitivity);

        }
    }

    private View rootView = null;

    private ShakeDetector shakeDetector = null;

    /**
     * Lets the host recognise this screen by its type.
     */
    @Override
    public boolean matches(Fragment fragment) {

        return fragment instanceof ShakeSettingsFragment;
    }

    /**
     * Flip events need no handling on this screen.
     */
    @Override
    public void onFlip() {

    }

    boolean shakeDetected = false;

    /**
     * Shows the detected text and selected background while shakeDetected is false.
     */
    @Override
    public void onShake() {

        if (!shakeDetected) {

            shakeButton.setText(shakeDetectedText);

            shakeButton.setBackgroundResource(R.drawable.white_button_selected);
        }
    }
}
