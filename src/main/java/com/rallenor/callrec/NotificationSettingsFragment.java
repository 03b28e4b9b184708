/*
 * Drives a screen for notification settings: a notification-bar icon toggle, a sound toggle, a
 * choice of four sounds and a volume bar, with a preview when the sound or the volume changes.
 * onCreate creates one MediaPlayer that playSound reuses and onDestroy releases. onCreateView
 * binds the views, registers a purchase broadcast receiver that onDestroyView removes, fills the
 * spinner and restores saved values before attaching listeners. The bar-icon setting goes to
 * SettingsStore, while sound on/off, type and volume go to default shared preferences.
 */
package com.rallenor.callrec;

import android.content.Context;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.res.AssetFileDescriptor;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.Spinner;

import com.rallenor.common.util.PrefsCompat;

import java.util.ArrayList;
import java.util.List;

public class NotificationSettingsFragment extends Fragment implements ProgressListener, FragmentMatcher {

    Context appContext;
    /**
     * The spinner reports the restored selection after its listener is attached, so the first
     * event is skipped to avoid a preview and a redundant save. The flag is one-shot per fragment
     * instance and is not reset when the view is recreated.
     */
    boolean ignoreFirstSelection = true;


    View.OnClickListener  backClickListener=new View.OnClickListener() {
        @Override
        public void onClick(View v) {

            getFragmentManager().popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);


        }
    };
    MediaPlayer player;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // This single player is reused by every preview and released in onDestroy.
        player = new MediaPlayer();


    }


    private Handler handler = new WeakHandler(this);


    @Override
    public void onProgress(int prog, int min, int max) {

    }

    @Override
    public void onResume() {
        super.onResume();

    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Pairs with the registration in onCreateView, so each view creation is matched by one
        // removal.
        LocalBroadcastManager.getInstance(appContext).unregisterReceiver(receiver);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Detaches the spinner listener, stops and resets playback if a sound is running, then
        // releases the player and clears the field.
        soundSpinner.setOnItemSelectedListener(null);

        if (player.isPlaying()) {
            player.stop();
            player.reset();
        }
        if( player != null) {
            player.release();
            player = null;
        }

    }

    private CheckBox notificationCheck = null;
    private CheckBox   playSoundCheck =null;
    private Spinner soundSpinner;
    private SeekBar volumeBar;

    private void applyVolume(int progress) {
        // Maps bar progress onto a logarithmic curve: volume = 1 - ln(100 - p) / ln(100). For
        // example, p of 0 gives 0, p of 50 gives about 0.15 and p of 99 gives 1. At p of 100,
        // log(0) is negative infinity, so Math.min caps the result at 1.
        final float volume = (float) Math.min(1, 1 - (Math.log(100 - progress) / Math.log(100)));
        player.setVolume(volume, volume);
    }
    ConstantsHolder scannerHolder = null;

    /**
     * The four entries line up with indices 0 to 3 in selectedSoundResource; the spinner looked up
     * here is the same view the soundSpinner field holds.
     */
    private void populateSoundSpinner(View view) {

        List<String> list = new ArrayList<String>();
        list.add(getResources().getString(R.string.sound_desc1));
        list.add(getResources().getString(R.string.sound_desc2));
        list.add(getResources().getString(R.string.sound_desc3));
        list.add(getResources().getString(R.string.sound_desc4));

        Spinner soundSpinner = (Spinner) view.findViewById(R.id.sound_type_spinner);
        ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(getActivity(), R.layout.spinner_item, list);
        soundSpinner.setAdapter(dataAdapter);


    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {



            appContext = getActivity().getApplicationContext();

            rootView = inflater.inflate(R.layout.notification_settings, null);





            RelativeLayout back = (RelativeLayout) rootView.findViewById(R.id.ll_title);
            back.setOnClickListener(backClickListener);



            notificationCheck = (CheckBox) rootView.findViewById(R.id.notification_bar_check);
            playSoundCheck = (CheckBox) rootView.findViewById(R.id.play_sound_check);

            soundSpinner = (Spinner) rootView.findViewById(R.id.sound_type_spinner);
            volumeBar = (SeekBar) rootView.findViewById(R.id.seekBarVolume);

            receiver=new ActionReceiver(handler);
            // The receiver forwards to this fragment's weak handler, whose onProgress ignores
            // messages.
            LocalBroadcastManager.getInstance(appContext).registerReceiver(receiver, new IntentFilter(AppConstants.PURCHASE_INTENT_ACTION) );
            populateSoundSpinner( rootView);

            // Runs before any listener is attached, so restoring the check boxes and the bar
            // neither saves nor plays; the spinner's delayed event is handled by
            // ignoreFirstSelection.
            restorePreferences();


            volumeBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

                @Override
                public void onStopTrackingTouch(SeekBar seekBar) {
                }

                @Override
                public void onStartTrackingTouch(SeekBar seekBar) {
                }

                @Override
                public void onProgressChanged(SeekBar seekBar, int progress,
                                              boolean fromUser) {
                    // Runs on every step of a drag, so each step sets the volume, saves it and
                    // restarts the preview.
                    applyVolume(progress);
                    savePreference(5, progress);
                    playSound(selectedSoundResource());
                }
            });

            notificationCheck.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton arg0, boolean isChecked) {
                    // Key 1 writes the bar-icon choice through SettingsStore, not shared
                    // preferences.
                    savePreference(1, 0);

                }
            });


            playSoundCheck.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

                @Override
                public void onCheckedChanged(CompoundButton arg0, boolean isChecked) {
                    savePreference(3, 0);


                }
            });


            soundSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> adapter, View v,
                                           int position, long id) {

                    Log.w("NotificationFragment","SPINNER Called");
                    // The first selection event comes from restoring the saved choice
                    if(ignoreFirstSelection)
                    {

                        ignoreFirstSelection=false;
                        return;

                    }

                    // Saves the new position, then previews the chosen sound.
                    savePreference(4, 0);
                    playSound(selectedSoundResource());
                }

                @Override
                public void onNothingSelected(AdapterView<?> arg0) {
                }
            });






        return rootView;
    }
    /**
     * Defaults when nothing is stored: sound off, volume 50 and sound type 0; the bar-icon state
     * comes from SettingsStore.
     */
    private void restorePreferences() {

        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(appContext);

        notificationCheck.setChecked(SettingsStore.getInstance().isNotifyBarIcon());
        playSoundCheck.setChecked(prefs.getBoolean("PREF_NOTIFY_SOUND", false));


        int soundVolume = prefs.getInt("PREF_NOTIFY_SOUND_VOLUME", 50);
        volumeBar.setProgress(soundVolume);
        applyVolume( soundVolume );

        soundSpinner.setSelection(prefs.getInt("PREF_NOTIFY_SOUND_TYPE", 0));
    }
    /**
     * Returns 0 when nothing is selected or the index falls outside 0 to 3. Opening resource 0
     * then throws, and playSound catches and logs it.
     */
    private int selectedSoundResource() {
        int itemIndex = soundSpinner.getSelectedItemPosition();
        if( itemIndex  ==  0) {
            return R.raw.beep;
        } else if( itemIndex  ==  1) {
            return R.raw.coindrop;
        } else if( itemIndex  ==  2) {
            return R.raw.male;
        } else if( itemIndex  ==  3) {
            return R.raw.female;
        }
        return 0;
    }
    /**
     * Key 1 goes to SettingsStore and keys 3 to 5 to shared preferences, and val is read only for
     * key 5. The editor is applied on every call, even when the branch wrote nothing to it.
     */
    private void savePreference(int key, int val) {

        SharedPreferences.Editor  prefs = PreferenceManager.getDefaultSharedPreferences(appContext).edit();


        if (key == 1) {

            SettingsStore.getInstance().setNotifyBarIcon(notificationCheck.isChecked());

        }  else if (key == 3) {
            prefs.putBoolean("PREF_NOTIFY_SOUND", playSoundCheck.isChecked());
        }  else if (key == 4) {
            prefs.putInt("PREF_NOTIFY_SOUND_TYPE", soundSpinner.getSelectedItemPosition());

        }  else if (key == 5) {
            prefs.putInt("PREF_NOTIFY_SOUND_VOLUME", val);

        }

        PrefsCompat.applyPrefs(prefs);

    }

    public void playSound(int val) {

        try {

            // Any failure, from opening the resource through to start, is caught below and only
            // logged.
            AssetFileDescriptor sound = getResources().openRawResourceFd(val);

            if (player.isPlaying()) {
                player.stop();

            }
            player.reset();
            player.setDataSource(sound.getFileDescriptor(),
                    sound.getStartOffset(), sound.getLength());
            // The descriptor can be closed as soon as setDataSource returns. prepare then loads
            // the clip synchronously before playback starts from the beginning.
            sound.close();
            player.prepare();
            player.seekTo(0);
            player.start();

        } catch (Exception e) {
            Log.e("NotificationFragment", "Media Player Error", e);
        }
    }
    private ActionReceiver receiver=null;
    private View rootView=null;

    /**
     * True for this class and its subclasses, false for null or any other fragment.
     */
    @Override
    public boolean matches(Fragment fragment) {
        if (fragment instanceof NotificationSettingsFragment) {
            return true;
        }
        return false;
    }
}
