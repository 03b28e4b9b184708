/*
 * Shows and edits the call-recording preferences: a record toggle, audio source and format
 * spinners, and a four-step quality dial with a detail panel. onCreateView inflates the layout,
 * loads stored values into the widgets through loadPreferences and only then attaches listeners,
 * so the loaded values are not written back. Each listener calls applySetting with a numeric id
 * that picks which key to write into the default SharedPreferences, and the edit is committed
 * through PrefsCompat.applyPrefs. Static counters let each spinner ignore its first selection
 * callback and are zeroed again in onResume.
 */
package com.rallenor.callrec;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.media.MediaRecorder;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.rallenor.common.util.PrefsCompat;
import io.feeeei.circleseekbar.CircleSeekBar;

public class RecordSettingsFragment extends Fragment implements ProgressListener, FragmentMatcher {
    Context appContext;
    private CheckBox recordCheckBox;
    private Spinner sourceSpinner;
    private Spinner formatSpinner;
    private CircleSeekBar qualitySeekBar;
    private TextView qualityNameView;
    private TextView qualityDescView;
    private TextView sampleRateView;
    private TextView bitDepthView;
    private TextView channelsView;
    private Handler handler=new WeakHandler(this);
    /**
     * Both hold the values read by loadPreferences; qualityLevel is what applyCurrentQuality shows
     * when the view is built.
     */
    int audioFormat=0;
    int qualityLevel=0;

    /**
     * Static, so shared by every instance of this fragment; sourceCounter and formatCounter are
     * read by the spinner listeners to drop one callback each.
     */
    public static int qualityCounter=0;
    public static int sourceCounter=0;
    public static int checkCounter=0;
    public static int formatCounter=0;

    /**
     * Must run after loadPreferences, because qualityLevel is only filled from the stored
     * PREF_QUALITY_LEVEL there.
     */
    private void applyCurrentQuality(){
        showQualityDetails(qualityLevel);
    }

    @Override
    public void onResume(){
        super.onResume();
        // Zeroing here makes each spinner's next selection callback be ignored once more.
        qualityCounter=0;
        sourceCounter=0;
        checkCounter=0;
        formatCounter=0;

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);


    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    RelativeLayout headerLayout;
    private View rootView=null;
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The application context is kept for the SharedPreferences lookups in loadPreferences and
        // applySetting.
        appContext=getActivity().getApplicationContext();
        rootView=inflater.inflate(R.layout.record_settings, null);
        rootView.setBackgroundColor(getResources().getColor(R.color.white));
        String[] sourceItems=getResources().getStringArray(R.array.audio_source_options);
        String[] formatItems=getResources().getStringArray(R.array.audio_format_options);

        LinearLayout llback=(LinearLayout)rootView.findViewById(R.id.llback);
        llback.setBackgroundColor(getResources().getColor(R.color.row_background));

        headerLayout=(RelativeLayout)rootView.findViewById(R.id.header_holder);

        // The initial header colour comes from SettingsStore; later toggles recolour it in
        // applySetting from the checkbox state.
        if(SettingsStore.getInstance().isRecordCalls()){
            headerLayout.setBackgroundColor(getResources().getColor(R.color.left_drawer_green));
        }else{
            headerLayout.setBackgroundColor(getResources().getColor(R.color.left_drawer_red));
        }

        RelativeLayout ll=(RelativeLayout)rootView.findViewById(R.id.ll_title);
        ll.setOnClickListener(backClickListener);
        qualityNameView=(TextView)rootView.findViewById(R.id.txt1);
        sampleRateView=(TextView)rootView.findViewById(R.id.txt2);
        bitDepthView=(TextView)rootView.findViewById(R.id.txt3);
        channelsView=(TextView)rootView.findViewById(R.id.txt4);

        sourceSpinner=(Spinner)rootView.findViewById(R.id.audio_source_spinner);
        // Spinner positions are later used as indices into the audio_source_values and
        // audio_format_values arrays, so each values array has to line up with its options array.
        ArrayAdapter adapter = new ArrayAdapter(getActivity(), R.layout.spinner_item, sourceItems);
        sourceSpinner.setAdapter(adapter);
        formatSpinner=(Spinner)rootView.findViewById(R.id.audio_format_spinner);
        ArrayAdapter adapter2 = new ArrayAdapter(getActivity(), R.layout.spinner_item, formatItems);
        formatSpinner.setAdapter(adapter2);


        recordCheckBox=(CheckBox)rootView.findViewById(R.id.recording_check);
        qualitySeekBar=(CircleSeekBar)rootView.findViewById(R.id.seek_audio_quality);
        qualityDescView=(TextView)rootView.findViewById(R.id.qualitydesc2);


        // Runs before any listener is attached, so setChecked, setSelection and setCurProcess here
        // only move the widgets and write nothing.
        loadPreferences();
        applyCurrentQuality();

        recordCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Any toggle writes PREF_RECORD_CALLS and recolours the header; the value argument
                // is ignored for id 1.
                applySetting(1, 0);

            }
        });


        sourceSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // skip the initial selection callback
                if(sourceCounter<1){
                    sourceCounter++;
                    return;
                }
                applySetting(2,0);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        formatSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                if(formatCounter<1) {
                    formatCounter++;
                    return;
                }

                applySetting(3,0);

            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        qualitySeekBar.setOnSeekBarChangeListener(new CircleSeekBar.OnSeekBarChangeListener() {
            @Override
            public void onChanged(CircleSeekBar seekBar, int progress) {
                // The dial position is stored directly as the quality level; a level of 1 also
                // makes applySetting force the stored format to 1.
                applySetting(5, progress);
                showQualityDetails(progress);
            }
        });

        return rootView;
    }

    /**
     * Only levels 0 to 3 are handled; any other value leaves the views as they are. For example, 3
     * shows the high name and description with "44", "16" and "STEREO".
     */
    private void showQualityDetails(int quality){
        if(quality==0){
            qualityNameView.setText(getResources().getString(R.string.low));
            qualityDescView.setText(R.string.low_quality_desc);
            sampleRateView.setText("8");
            bitDepthView.setText("16");
            channelsView.setText("MONO");
        }else if(quality==1){
            qualityNameView.setText(getResources().getString(R.string.moderate));
            qualityDescView.setText(R.string.mid_quality_desc);
            sampleRateView.setText("11");
            bitDepthView.setText("16");
            channelsView.setText("MONO");
        }else if(quality==2){
            qualityNameView.setText(getResources().getString(R.string.moderate));
            qualityDescView.setText(R.string.mid_quality_desc);
            sampleRateView.setText("22");
            bitDepthView.setText("16");
            channelsView.setText("MONO");
        }else if(quality==3){
            qualityNameView.setText(getResources().getString(R.string.high));
            qualityDescView.setText(R.string.high_quality_desc);
            sampleRateView.setText("44");
            bitDepthView.setText("16");
            channelsView.setText("STEREO");
        }
    }

    /**
     * Linear search of audio_source_values for the stored source; the position of a matching value
     * is selected, the last one if several match, and with no match the spinner keeps its current
     * position.
     */
    private void selectAudioSource(Spinner source, int audioSource){
        int i=0;
        Resources res=getResources();
        for(i=0;i<res.getIntArray(R.array.audio_source_values).length;i++){
            if(res.getIntArray(R.array.audio_source_values)[i]==audioSource){
                source.setSelection(i);
            }
        }
    }

    private void loadPreferences(){
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(appContext);
        // Defaults when a key is missing: recording on, quality 2, format 0 and the voice-call
        // source.
        recordCheckBox.setChecked(prefs.getBoolean("PREF_RECORD_CALLS", true));

        qualityLevel=prefs.getInt("PREF_QUALITY_LEVEL", 2);
        audioFormat=prefs.getInt("PREF_AUDIO_FORMAT", 0);

        // The stored format is used directly as the spinner position; values other than 0 and 1
        // leave the spinner where it is.
        if(audioFormat==0){
            formatSpinner.setSelection(0);
        }else if(audioFormat==1){
            formatSpinner.setSelection(1);
        }


        // Levels outside 0 to 3 leave the dial at its current position.
        if(qualityLevel==0){
            qualitySeekBar.setCurProcess(0);
        }
        if(qualityLevel==1){
            qualitySeekBar.setCurProcess(1);
        }
        if(qualityLevel==2){
            qualitySeekBar.setCurProcess(2);
        }
        if(qualityLevel==3){
            qualitySeekBar.setCurProcess(3);
        }


        int csource = prefs.getInt("PREF_AUDIO_SOURCE", MediaRecorder.AudioSource.VOICE_CALL);
        selectAudioSource(sourceSpinner, csource);

    }

    View.OnClickListener backClickListener=new View.OnClickListener(){

        @Override
        public void onClick(View v) {
            // Popping with a null name and the inclusive flag removes every entry on the back
            // stack, not just this fragment.
            getFragmentManager().popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
        }
    };

    /**
     * The id picks the setting: 1 record toggle, 2 audio source, 3 format, 5 quality; value is
     * read only for 5. All writes go into one editor committed at the end, and any exception is
     * printed and swallowed, so a failed write leaves the widgets as the user set them.
     */
    private void applySetting(int id,int value){
        try{
            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(appContext);
            SharedPreferences.Editor edit = prefs.edit();

            boolean record=recordCheckBox.isChecked();
            if(id==1){
                edit.putBoolean("PREF_RECORD_CALLS", record);
                if(record){
                    headerLayout.setBackgroundColor(getResources().getColor(R.color.left_drawer_green));
                }else{
                    headerLayout.setBackgroundColor(getResources().getColor(R.color.left_drawer_red));
                }

            }else if(id==2){

                // The selected spinner position indexes the source values array, e.g. position 2
                // stores audio_source_values[2].
                int csource = getResources().getIntArray(R.array.audio_source_values)[sourceSpinner.getSelectedItemPosition()];
                // From Honeycomb on any source is stored. Below it only the value 7 is handled:
                // MIC is stored in its place and the spinner is moved back to position 0; other
                // values are not written at all.
                if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.HONEYCOMB){
                    edit.putInt("PREF_AUDIO_SOURCE", csource);
                }else{
                    if(csource==7){
                        edit.putInt("PREF_AUDIO_SOURCE", MediaRecorder.AudioSource.MIC);
                        sourceSpinner.setSelection(0);
                    }
                }
            }else if(id==3){
                int csource = getResources().getIntArray(R.array.audio_format_values)[formatSpinner.getSelectedItemPosition()];
                edit.putInt("PREF_AUDIO_FORMAT", csource);
            }else if(id==5){
                edit.putInt("PREF_QUALITY_LEVEL", value);
                // Choosing level 1 also forces the stored format to 1 without moving the format
                // spinner.
                if(value==1){
                    edit.putInt("PREF_AUDIO_FORMAT", 1);
                }
            }


            PrefsCompat.applyPrefs(edit);

            // Runs after the commit so the activity's toggle icons read the new value; the cast
            // expects a CallRecorder host, and a failure ends in the catch below.
            if(id==1){
                ((CallRecorder) getActivity()).updateToggleIcons();
            }
        }catch(Exception ex){
            ex.printStackTrace();
        }
    }


    @Override
    public void onProgress(int index, int max, int percent) {

    }

    @Override
    public boolean matches(Fragment f) {
        // Any instance of this class counts as a match.
        return (f instanceof RecordSettingsFragment);
    }
}
