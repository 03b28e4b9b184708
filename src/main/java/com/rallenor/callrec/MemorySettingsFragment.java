/*
 * Drives a screen that caps stored recordings by file count, total size or age, shows how much
 * storage recordings use, and runs a manual cleanup. onCreateView binds the views, fills the
 * option lists and loads saved preferences, then draws the gauge and control states before it
 * attaches listeners. The check box, the type buttons and the seek bar all persist through
 * savePreference, which keeps limitType and the per-type option fields in step with stored values.
 * Cleanup shows a tagged progress dialog and starts a CallProcessingTask; onTaskDone then
 * refreshes the gauge, dismisses that dialog and broadcasts a sync.
 */
package com.rallenor.callrec;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.StatFs;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.rallenor.common.util.PrefsCompat;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Serves as its own ProgressListener for the handler, as the TaskCallback of the cleanup task, and
 * as a FragmentMatcher for instances of this class.
 */
public class MemorySettingsFragment extends Fragment implements ProgressListener, FragmentMatcher, CallProcessingTask.TaskCallback {
    Button cleanupButton;
    CheckBox memoryLimitCheck;
    SeekBar limitSeekBar;
    ImageButton numberButton, sizeButton, dateButton;
    TextView numberLabel, sizeLabel, dateLabel;
    TextView limitDescription;

    TextView tvsdCardTitle,spaceText,fileText;

    List<String> fileNumberValues;
    List<String> sizeValues;
    List<String> memoryLabels;
    Context appContext;
    /**
     * Assigned in onCreate, before any view exists, so it is already set whenever a click listener
     * reads it.
     */
    MemorySettingsFragment self;
/**
 * Holds the most recently started cleanup task; each click replaces it with a new one, because an
 * AsyncTask instance can execute only once.
 */
private CallProcessingTask cleanupTask;

    View.OnClickListener cleanupListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch(v.getId())
            {
                case R.id.btn_cleanup:




                // The dialog goes into the child fragment manager under the tag
                // MemorySettingsFragment. onTaskDone finds it by that same tag, so changing one
                // tag without the other leaves the dialog on screen.
                ProgressDialogFragment dialog = ProgressDialogFragment
                        .newInstance(R.string.progress_title, R.string.progress_message, true);
                if (dialog != null) {
                    Log.d( "Progress is not null","MemorySettingsFragment");
                    dialog.show(self.getChildFragmentManager(),"MemorySettingsFragment");
                } else {
                    Log.d("Progress is null","MemorySettingsFragment");
                }
                // Cleans the default recording location with this fragment as callback, so
                // completion arrives in onTaskDone; the location and the trailing 0 match what
                // updateStorageStats passes to RecordingCleaner.
                cleanupTask= new CallProcessingTask(
                        getActivity().getApplicationContext(),
                        SettingsStore.getInstance().getDefaultLocation(),
                        self,
                        0);
                cleanupTask.execute(new Void[0]);

                break;
            }

        }
    };


    /**
     * limitType selects the active rule: 1 is file count, 2 is total size and 3 is date, matching
     * the branches in refreshOptionViews and the seek listener. Each option field is a seek bar
     * position that indexes fileNumberValues, sizeValues or memoryLabels.
     */
    int numberOption, sizeOption, dateOption, limitType;
    boolean useMemoryLimit;


    @Override
    public void onTaskDone(CallProcessingTask task) {
        // Recounts files and bytes first, so the gauge reflects what the cleanup removed.
        updateStorageStats();
     // Finds the dialog shown by the cleanup click. The instanceof test also rejects a missing
     // fragment or a fragment of another type under the same tag.
     Fragment frg=getChildFragmentManager().findFragmentByTag("MemorySettingsFragment");
        if(frg != null && frg instanceof ProgressDialogFragment) {
            ((ProgressDialogFragment) frg).dismiss();
        }

        // Sets the shared CallRecorder.firstLoad flag before broadcasting, so the flag is already
        // set when receivers of the file-changed action run.
        CallRecorder.firstLoad = true;
        broadcastSync();


    }
    private void broadcastSync() {
        Intent intent = new Intent(AppConstants.SYNC_INTENT_FILE_CHANGED_ACTION);
        // The extras sync_status 4 and index 0 are fixed; every broadcast from this fragment
        // carries the same pair.
        intent.putExtra("sync_status", 4);
        intent.putExtra("index", 0);

        // Sent through LocalBroadcastManager, so only receivers registered inside this app's
        // process get it.
        LocalBroadcastManager.getInstance(appContext).sendBroadcast(intent);
    }

    View.OnClickListener backListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // A null name with POP_BACK_STACK_INCLUSIVE pops the whole back stack, not only this
            // screen.
            getFragmentManager().popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);


        }
    };

    /**
     * Messages delivered through handler end here and are ignored.
     */
    @Override
    public void onProgress(int prog, int min, int max) {

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        self = this;
    }


    boolean pendingSync = false;
    boolean resumed = true;

    @Override
    public void onResume() {

        resumed = true;

        super.onResume();
    }

    @Override
    public void onDestroy() {


        super.onDestroy();
    }

    /**
     * Each list has six entries, so seek bar positions 0 to 5 map to the same index in whichever
     * list limitType picks. For example, position 3 gives 200 files, 100MB or the fourth memory
     * label. A stored option above 5 would throw when a list is indexed. This must run before
     * refreshOptionViews reads the lists.
     */
    private void loadOptionValues() {
        fileNumberValues = new ArrayList<String>();
        fileNumberValues.add("10");
        fileNumberValues.add("50");
        fileNumberValues.add("100");
        fileNumberValues.add("200");
        fileNumberValues.add("500");
        fileNumberValues.add("1000");


        sizeValues = new ArrayList<String>();
        sizeValues.add("5MB");
        sizeValues.add("10MB");
        sizeValues.add("50MB");
        sizeValues.add("100MB");
        sizeValues.add("200MB");
        sizeValues.add("500MB");

        memoryLabels = new ArrayList<String>();
        memoryLabels.add(getResources().getString(R.string.mem1));
        memoryLabels.add(getResources().getString(R.string.mem2));
        memoryLabels.add(getResources().getString(R.string.mem3));
        memoryLabels.add(getResources().getString(R.string.mem4));
        memoryLabels.add(getResources().getString(R.string.mem5));
        memoryLabels.add(getResources().getString(R.string.mem6));

    }

    /**
     * The cleanup button, the type buttons and the seek bar are usable only while the limit box is
     * ticked. The final refresh swaps in the _off icons when the box is not ticked.
     */
    private void updateControlStates() {
        if (memoryLimitCheck.isChecked()) {

                cleanupButton.setEnabled(true);
                numberButton.setEnabled(true);
                sizeButton.setEnabled(true);
                dateButton.setEnabled(true);
                limitSeekBar.setEnabled(true);



        } else {

                numberButton.setEnabled(false);
                sizeButton.setEnabled(false);
                dateButton.setEnabled(false);
                limitSeekBar.setEnabled(false);
                cleanupButton.setEnabled(false);



        }
        refreshOptionViews();
    }

    /**
     * Holds this fragment only weakly, so pending messages do not keep it alive.
     */
    private Handler handler = new WeakHandler(this);
    private ActionReceiver syncReceiver = null;
    private View RootView = null;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        appContext = getActivity().getApplicationContext();
        // Inflated with no parent, so the root element's layout parameters are not resolved
        // against container.
        RootView = inflater.inflate(R.layout.memory_settings, null);

        RelativeLayout back = (RelativeLayout) RootView.findViewById(R.id.ll_title);

        back.setOnClickListener(backListener);


        numberButton = (ImageButton) RootView.findViewById(R.id.ib1);
        numberButton.setOnClickListener(optionListener);
        sizeButton = (ImageButton) RootView.findViewById(R.id.ib2);
        sizeButton.setOnClickListener(optionListener);
        dateButton = (ImageButton) RootView.findViewById(R.id.ib3);
        dateButton.setOnClickListener(optionListener);

        numberLabel = (TextView) RootView.findViewById(R.id.tv1);

        sizeLabel = (TextView) RootView.findViewById(R.id.tv2);
        dateLabel = (TextView) RootView.findViewById(R.id.tv3);

        limitDescription = (TextView) RootView.findViewById(R.id.limit_desc);

        tvsdCardTitle=(TextView)RootView.findViewById(R.id.sd_card_title);
        // Shows the card location path, the same path getAvailableBytes measures for free space.
        tvsdCardTitle.setText(SettingsStore.getInstance().getCardLocation());


        limitSeekBar = (SeekBar) RootView.findViewById(R.id.seekbar);


        spaceText=(TextView) RootView.findViewById(R.id.space_occupied);
        fileText=(TextView) RootView.findViewById(R.id.files_occupied);

        memoryLimitCheck = (CheckBox) RootView.findViewById(R.id.memory_limit_check);

        cleanupButton = (Button) RootView.findViewById(R.id.btn_cleanup);
        frontProgress=(SemiCircleProgressBarView)RootView.findViewById(R.id.progressfront);
        frontProgress.setDrawableResource(R.drawable.circle_front);
        backProgress=(SemiCircleProgressBarView)RootView.findViewById(R.id.progressback);
        backProgress.setDrawableResource(R.drawable.circle_back);
        // The back gauge is clipped at 100 to draw the full track; updateStorageStats clips the
        // front gauge to the used share.
        backProgress.setClipping(100.0F);

        // Order matters here. The lists must exist before refreshOptionViews indexes them, and
        // limitType, the options and the check box must be loaded before updateControlStates reads
        // them. Listeners are attached only afterwards, so setChecked and setProgress here do not
        // trigger savePreference.
        loadOptionValues();
        loadPreferences();
        updateStorageStats();
        updateControlStates();
        cleanupButton.setOnClickListener(cleanupListener);

        memoryLimitCheck.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

              //usememorylimit SavePreferences
                savePreference(1, 0);
                // Key 1 reads the box itself and ignores val. After saving, this re-enables or
                // disables the controls and swaps the icons.
                updateControlStates();

            }
        });


        limitSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) { }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) { }

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress,
                                          boolean fromUser) {

                // Stores the bar position as the active type's option, since keys 3 to 5 read the
                // bar directly. It then saves the type again and updates the text. Example: with
                // limitType 2 and progress 3, FILE_SIZE_LIMIT_OPTION and sizeOption become 3 and
                // the text reads 100MB. This also runs when refreshOptionViews moves the bar to a
                // different position.
                if (limitType == 1) {

                    savePreference(3, 0);
                    savePreference(2, limitType);
                    limitDescription.setText(fileNumberValues.get(progress) + " "
                            + getResources().getString(R.string.files));

                } else if (limitType == 2) {

                    savePreference(4, 0);
                    savePreference(2, limitType);
                    limitDescription.setText(sizeValues.get(progress));


                } else if (limitType == 3) {

                    savePreference(5, 0);
                    savePreference(2, limitType);
                    limitDescription.setText(memoryLabels.get(progress));
                }


            }
        });



        return RootView;
    }


    SemiCircleProgressBarView frontProgress,backProgress;

    private void updateStorageStats()
    {
        // Total bytes of the listed recordings; a null listing counts as zero files and zero
        // bytes.
        float spaceUsed = 0;
        try
        {

            // Used space is counted in the default location, while free space is measured further
            // down at the card location.
            RecordingCleaner cleaner = new RecordingCleaner(
                    SettingsStore.getInstance().getDefaultLocation(),getActivity().getApplicationContext(), 0);
            File[] files = cleaner.listRecordingFiles();
            if (files != null) {
                for (File file : files) {
                    spaceUsed += file.length();
                }
            }
            String formattedSpaceUsed = FormatUtils.formatFileSize( (long)spaceUsed,true);
            spaceText.setText(formattedSpaceUsed);

            if(files!=null) {
                fileText.setText(files.length + "");
            }
            else {
                fileText.setText("0");
            }
            float spaceAvailable = getAvailableBytes();
            formattedSpaceUsed = FormatUtils.formatFileSize( (long)spaceAvailable,true);
            // The used share of used plus free space, truncated to an int. Example: 2 GB used and
            // 18 GB free give 10. With nothing used and nothing free, 0/0 is NaN and the cast
            // yields 0.
            int avPer=(int) ((spaceUsed/(spaceAvailable+spaceUsed))*100);

            // Pad low percentages before clipping the front gauge
            if(avPer<11)
               avPer=avPer+11;

            else  if(avPer>11 && avPer<30)
                avPer=avPer+5;
            // After padding, 0 to 10 gain 11 (0 becomes 11, 10 becomes 21) and 12 to 29 gain 5 (20
            // becomes 25). Exactly 11, and 30 or more, stay as computed.
            frontProgress.setClipping(avPer);

        }
        catch (Exception ex)
        {
            // Any exception from listing, StatFs or formatting is only logged; the text views and
            // the gauge keep their earlier contents.
            Log.e("MemorySettingsFragment", "loadRecordingsFromDir", ex);
        }
    }
    /**
     * Free space at the card location is available blocks times block size. Both are held as
     * longs, so the product does not overflow int. Example: 1,000,000 blocks of 4096 bytes give
     * 4,096,000,000 bytes, past the int range.
     */
    public static long getAvailableBytes() {
        File path = new File(SettingsStore.getInstance().getCardLocation());
        StatFs stat = new StatFs(path.getPath());
        long blockSize = stat.getBlockSize();
        long availableBlocks = stat.getAvailableBlocks();
        return availableBlocks * blockSize;
    }

    /**
     * Highlights the active type's button and label in white and greys the other two. It also
     * moves the bar to that type's stored option and sets the description. When the box is
     * unticked, all three icons switch to their _off variants. A limitType other than 1 to 3
     * leaves the views unchanged.
     */
    private void refreshOptionViews() {

        boolean enabled = memoryLimitCheck.isChecked();

        if (limitType == 1) {

            numberButton.setImageResource(R.drawable.file_number_enabled);
            numberLabel.setTextColor(getResources().getColor(R.color.white));
            limitSeekBar.setProgress(numberOption);
            limitDescription.setText(
                    fileNumberValues.get(numberOption) + " "
                            + getResources().getString(R.string.files));

            sizeLabel.setTextColor(getResources().getColor(R.color.left_drawer_small_letters));
            sizeButton.setImageResource(R.drawable.space_usage_disabled);
            dateLabel.setTextColor(getResources().getColor(R.color.left_drawer_small_letters));
            dateButton.setImageResource(R.drawable.file_date_disabled);

            if (!enabled) {
                numberButton.setImageResource(R.drawable.file_number_enabled_off);
                sizeButton.setImageResource(R.drawable.space_usage_disabled_off);
                dateButton.setImageResource(R.drawable.file_date_disabled_off);
            }

        } else if (limitType == 2) {

            sizeButton.setImageResource(R.drawable.space_usage_enabled);
            sizeLabel.setTextColor(getResources().getColor(R.color.white));
            limitSeekBar.setProgress(sizeOption);
             limitDescription.setText(sizeValues.get(sizeOption));

            numberButton.setImageResource(R.drawable.file_number_disabled);
            numberLabel.setTextColor(getResources().getColor(R.color.left_drawer_small_letters));

            dateButton.setImageResource(R.drawable.file_date_disabled);
            dateLabel.setTextColor(getResources().getColor(R.color.left_drawer_small_letters));

            if (!enabled) {
                numberButton.setImageResource(R.drawable.file_number_disabled_off);
                sizeButton.setImageResource(R.drawable.space_usage_enabled_off);
                dateButton.setImageResource(R.drawable.file_date_disabled_off);
            }

        } else if (limitType == 3) {

            dateButton.setImageResource(R.drawable.file_date_enabled);
            dateLabel.setTextColor(getResources().getColor(R.color.white));
            limitSeekBar.setProgress(dateOption);
             limitDescription.setText(memoryLabels.get(dateOption));



            numberButton.setImageResource(R.drawable.file_number_disabled);
            numberLabel.setTextColor(getResources().getColor(R.color.left_drawer_small_letters));

            sizeButton.setImageResource(R.drawable.space_usage_disabled);
            sizeLabel.setTextColor(getResources().getColor(R.color.left_drawer_small_letters));

            if (!enabled) {
                numberButton.setImageResource(R.drawable.file_number_disabled_off);
                sizeButton.setImageResource(R.drawable.space_usage_disabled_off);
                dateButton.setImageResource(R.drawable.file_date_enabled_off);
            }
        }
    }

    /**
     * Defaults when nothing is stored: limit off, type 1, number option 2 (the 100-file entry),
     * and size and date options 0 (5MB and the first memory label).
     */
    private void loadPreferences() {

        SharedPreferences appPreferences = PreferenceManager.getDefaultSharedPreferences(appContext);
        useMemoryLimit = appPreferences.getBoolean("USE_MEMORY_LIMIT", false);

        // Runs before the change listener is attached, so restoring the box does not save it
        // again.
        memoryLimitCheck.setChecked(useMemoryLimit);
        limitType = appPreferences.getInt("MEMORY_LIMIT_TYPE", 1);

        numberOption = appPreferences.getInt("FILE_NUMBER_LIMIT_OPTION", 2);
        sizeOption = appPreferences.getInt("FILE_SIZE_LIMIT_OPTION", 0);
        dateOption = appPreferences.getInt("FILE_DATE_LIMIT_OPTION", 0);

    }

    // key: 1 use limit, 2 limit type, 3 number option, 4 size option, 5 date option
    private void savePreference(int key, int val) {

        // Each call opens its own editor and writes one key. Key 1 reads the check box, key 2
        // stores val, and keys 3 to 5 store the bar's current progress and ignore val. Each of
        // these branches also updates the matching field; any other key writes nothing.
        SharedPreferences.Editor appPreferences = PreferenceManager.getDefaultSharedPreferences(appContext).edit();

        int progress = limitSeekBar.getProgress();

        if (key == 1) {
            appPreferences.putBoolean("USE_MEMORY_LIMIT", memoryLimitCheck.isChecked());
            useMemoryLimit = memoryLimitCheck.isChecked();
        } else if (key == 2) {
            appPreferences.putInt("MEMORY_LIMIT_TYPE", val);
            limitType = val;
        } else if (key == 3) {
            appPreferences.putInt("FILE_NUMBER_LIMIT_OPTION", progress);
            numberOption = progress;
        } else if (key == 4) {
            appPreferences.putInt("FILE_SIZE_LIMIT_OPTION", progress);
            sizeOption = progress;
        } else if (key == 5) {
            appPreferences.putInt("FILE_DATE_LIMIT_OPTION", progress);
            dateOption = progress;
        }


        PrefsCompat.applyPrefs(appPreferences);


    }

    View.OnClickListener optionListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            // Sets the type and redraws, which moves the bar to that type's stored option; if the
            // position changes, the seek listener saves it. The type is persisted last.
            if (v.getId() == R.id.ib1) {
                limitType = 1;
                refreshOptionViews();
                savePreference(2, limitType);

            } else if (v.getId() == R.id.ib2) {
                limitType = 2;
                refreshOptionViews();
                savePreference(2, limitType);

            } else if (v.getId() == R.id.ib3) {
                limitType = 3;
                refreshOptionViews();
                savePreference(2, limitType);

            }
        }
    };


    /**
     * True for this class and its subclasses, false for null or any other fragment.
     */
    @Override
    public boolean matches(Fragment fragment) {
        if (fragment instanceof MemorySettingsFragment) {
            return true;
        }
        return false;
    }
}
