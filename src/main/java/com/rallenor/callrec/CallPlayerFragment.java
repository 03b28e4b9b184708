/*
 * Plays one recorded call inside a sliding panel. The factory packs the call's details into
 * arguments, and onCreateView reads them back, fills the labels and initials, and creates the
 * player through preparePlayer. The fragment is the MediaPlayer listener: onPrepared applies the
 * speaker or earpiece volume, restores seekPosition, starts playback and begins a 300 ms progress
 * loop on handler, which onCompletion and onDestroy cancel. Positions are in milliseconds
 * throughout, so the seek bar's max is the duration in seconds times 1000. onSlideOffset switches
 * the layout between its collapsed and expanded forms as the panel moves.
 */
package com.rallenor.callrec;

import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.format.DateUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import co.mobiwise.library.MusicPlayerView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.sothree.slidinguppanel.SlidingUpPanelLayout;

import es.claucookie.miniequalizerlibrary.EqualizerView;

import java.io.File;
import java.util.concurrent.TimeUnit;

public class CallPlayerFragment extends Fragment implements MediaPlayer.OnBufferingUpdateListener,
		MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener,
		MediaPlayer.OnInfoListener, MediaPlayer.OnPreparedListener {


	/**
	 * Wraps the MediaPlayer as player.player. It is null until preparePlayer succeeds and again
	 * after onDestroy, and the play click handler returns early while it is null.
	 */
	private AudioPlayerControl player = null;

	TextView lengthText;
	TextView sizeText;
	ImageView syncStatusIcon;
	ImageView callTypeIcon;
	ImageView expandButton;


	/**
	 * Track length in milliseconds, which is duration times 1000; forward seeks are clamped to it.
	 */
	int maxProgress;
	ImageButton forwardButton;

	private String timestamp;
	private String userId;
	private String callType;

	private String userName;

	private int size;

	/**
	 * Length in whole seconds, parsed in newInstance; it is 0 when the text was not a number.
	 */
	private int duration;
	TextView currentTimeText;

	/**
	 * Handles the collapse, expand and close buttons. The two switches test the same id, so each
	 * click matches at most one case across both.
	 */
	View.OnClickListener controlClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
				case R.id.collapse_button:
					CallRecorder.slidingPanel.setPanelState(SlidingUpPanelLayout.PanelState.COLLAPSED);

					break;

				case R.id.expand_button:
					CallRecorder.slidingPanel.setPanelState(SlidingUpPanelLayout.PanelState.EXPANDED);
					break;

			}
			switch (v.getId()) {
				case R.id.close_button:
					CallRecorder.getInstance().closeSlidePanel();
					break;

			}


		}
	};
	ImageButton rewindButton;
	private int state;
	private String phone;

	private EqualizerView equalizer;
	public FrameLayout slideBackground;
	private String fileName;
	private String folder;

	/**
	 * Packs the call's details into the arguments bundle so they come back when the fragment is
	 * re-created. A durationText that is not an integer, e.g. "abc" or null, makes parseInt throw,
	 * and 0 is stored instead.
	 */
	public static CallPlayerFragment newInstance(int state, String fullPath, String userName, String durationText, int size, String timestamp, String userId, String callType, String phone, String folder, String fileName) {
		CallPlayerFragment callPlayerFragment = new CallPlayerFragment();

		Bundle bundle = new Bundle();
		bundle.putInt("state", state);
		bundle.putInt("size", size);
		int duration = 0;
		try {
			duration = Integer.parseInt(durationText);
		} catch (Exception e) {
		}
		bundle.putInt("duration", duration);
		bundle.putString("type", callType);
		bundle.putString("fullpath", fullPath);
		bundle.putString("username", userName);
		bundle.putString("timestamp", timestamp);
		bundle.putString("userid", userId);
		bundle.putString("phone", phone);
		bundle.putString("folder", folder);
		bundle.putString("filename", fileName);
		callPlayerFragment.setArguments(bundle);
		return callPlayerFragment;
	}

	/**
	 * Flips the speaker/earpiece setting, remembers the current position and rebuilds the player.
	 * onPrepared then applies the other mode's volume and seeks back, so toggling at 42000 ms
	 * resumes at 42000 ms.
	 */
	public void togglePlaybackMode() {
		if (SettingsStore.getInstance().isPlaybackSpeaker()) {
			SettingsStore.getInstance().setPlaybackSpeaker(false);
		} else {
			SettingsStore.getInstance().setPlaybackSpeaker(true);

		}
		if (player != null) seekPosition = player.getCurrentPosition();

		preparePlayer();
	}


	private MusicPlayerView musicPlayerView;


	ImageButton playButton;
	ImageButton playBigButton;

	LinearLayout headerLayout;
	LinearLayout visualizer;
	LinearLayout labelsSmall;
	FrameLayout labelsFake;
	LinearLayout playControls;

	/**
	 * Reads the arguments here rather than in onCreate, binds every view and listener, and creates
	 * a player only if none exists yet.
	 */
	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

		Log.e("CallRecorder", "CallPlayer onCreateView");


		Bundle bundle = getArguments();

		state = bundle.getInt("state");
		fullPath = bundle.getString("fullpath");
		userName = bundle.getString("username");
		duration = bundle.getInt("duration");
		timestamp = bundle.getString("timestamp");
		userId = bundle.getString("userid");
		phone = bundle.getString("phone");
		size = bundle.getInt("size");
		callType = bundle.getString("type");

		folder = bundle.getString("folder");
		fileName = bundle.getString("filename");

		// Inflated with a null parent, so the root element's layout attributes are not resolved
		// against a container.
		rootView = inflater.inflate(R.layout.sliding_player, null);


		TextView usernameText = (TextView) rootView.findViewById(R.id.user_name);
		TextView usernamesUnderAvatarText = (TextView) rootView.findViewById(R.id.user_name_player_big);

		TextView dateBigText = (TextView) rootView.findViewById(R.id.date_player_big);

		Log.i("CallRecorder", "duration is :" + duration);


		// The timestamp is epoch milliseconds held as text. If it is null or not a number, the
		// error is printed and the big date label keeps its layout text.
		try {
			String date1 = DateUtils.formatDateTime(getContext(), Long.parseLong(timestamp), DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_WEEKDAY | DateUtils.FORMAT_NO_YEAR | DateUtils.FORMAT_SHOW_DATE);
			dateBigText.setText(date1);
		} catch (Exception e) {
			e.printStackTrace();
		}

		TextView totalTimeText = (TextView) rootView.findViewById(R.id.tv_total_time);
		currentTimeText = (TextView) rootView.findViewById(R.id.tv_current_time);


		playButton = (ImageButton) rootView.findViewById(R.id.av_play);

		playButton.setOnClickListener(playClickListener);

		slideBackground = (FrameLayout) rootView.findViewById(R.id.fab_menu_slide_background);
		slideBackground.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				slideBackground.setVisibility(View.GONE);
				CallRecorder.getInstance().floatingMenu.close(true);

			}
		});

		expandButton = (ImageView) rootView.findViewById(R.id.expand_button);
		expandButton.setOnClickListener(controlClickListener);
		playBigButton = (ImageButton) rootView.findViewById(R.id.av_play_big);
		playBigButton.setOnClickListener(playClickListener);

		rewindButton = (ImageButton) rootView.findViewById(R.id.av_rew);
		rewindButton.setOnClickListener(playClickListener);

		labelsSmall = (LinearLayout) rootView.findViewById(R.id.player_labels_small);
		labelsFake = (FrameLayout) rootView.findViewById(R.id.player_labels_fake);

		ImageView syncstatusIcon = (ImageView) rootView.findViewById(R.id.ic_player_syncstatus);

		// A state of 0 shows the empty cloud icon; any other value shows the full one.
		if (state == 0)
			syncstatusIcon.setImageResource(R.drawable.ic_cloud_empty_small);
		else
			syncstatusIcon.setImageResource(R.drawable.ic_cloud_full_small);

		forwardButton = (ImageButton) rootView.findViewById(R.id.av_forward);
		forwardButton.setOnClickListener(playClickListener);

		ImageButton collapseButton = (ImageButton) rootView.findViewById(R.id.collapse_button);
		collapseButton.setOnClickListener(controlClickListener);

		ImageButton closePlayerButton = (ImageButton) rootView.findViewById(R.id.close_button);
		closePlayerButton.setOnClickListener(controlClickListener);

		playControls = (LinearLayout) rootView.findViewById(R.id.play_controls);
		headerLayout = (LinearLayout) rootView.findViewById(R.id.av_header);
		visualizer = (LinearLayout) rootView.findViewById(R.id.av_visualizer);

		callTypeIcon = (ImageView) rootView.findViewById(R.id.ic_player_call_type);

		// Only the exact value "inc" selects the incoming icon; null or any other type shows the
		// outgoing one.
		if (callType != null) {
			if (callType.contentEquals("inc")) {
				callTypeIcon.setImageResource(R.drawable.ic_incoming_call_big);

			} else

				callTypeIcon.setImageResource(R.drawable.ic_outgoing_call_big);
		} else {
			callTypeIcon.setImageResource(R.drawable.ic_outgoing_call_big);
		}
		lengthText = (TextView) rootView.findViewById(R.id.tv_length_player);
		syncStatusIcon = (ImageView) rootView.findViewById(R.id.ic_player_syncstatus);
		sizeText = (TextView) rootView.findViewById(R.id.ic_player_call_size);


		equalizer = (EqualizerView) rootView.findViewById(R.id.equalizer_view);

		// The size label comes from the file's length on disk, not from the size argument;
		// File.length() returns 0 for a missing file.
		File audioFile = new File(fullPath);


		String audioSize = String.valueOf(FormatUtils.formatFileSize(audioFile.length(), true));

		Log.e("CallRecorder", "audio size" + audioSize);

		sizeText.setText(audioSize);

		// A null or empty name falls back to the phone number in both name labels.
		if (userName != null && userName.length() > 0) {
			usernameText.setText(userName);

			usernamesUnderAvatarText.setText(userName);

		} else {
			usernameText.setText(phone);

			usernamesUnderAvatarText.setText(phone);

		}


		// The user id is passed to ImageLoader as the avatar's image URI; with no id, the avatar
		// keeps its layout image.
		if (userId != null && userId.length() > 0) {

			ImageView imageView = (ImageView) rootView.findViewById(R.id.avatar_image);
			ImageLoader.getInstance().displayImage(userId, imageView, CallRecorder.getImageOptions());
		}

		TextView firstLetter = (TextView) rootView.findViewById(R.id.first_letter);
		TextView secondLetter = (TextView) rootView.findViewById(R.id.second_letter);

		if (userName == null || userName.length() == 0) {

			firstLetter.setText("?");
			secondLetter.setText("");
		} else {

			firstLetter.setText("");
			secondLetter.setText("");

			// Initials come from the first two whitespace-separated words. "Ann Lee" gives A and
			// L, while " Ann" splits to ["", "Ann"], leaving the first letter blank and the second
			// as A.
			String[] parts = userName.split("\\s+");

			if (parts != null && parts.length > 0) {

				if (parts[0] != null && parts[0].length() > 0) {
					firstLetter.setText(parts[0].substring(0, 1));
				}


				if (parts.length > 1) {

					if (parts[1] != null && parts[1].length() > 0) {

						secondLetter.setText(parts[1].substring(0, 1));

					}
				}
			}
		}


		seekBar = (SeekBar) rootView.findViewById(R.id.seekBarPlay);
		musicPlayerView = (MusicPlayerView) rootView.findViewById(R.id.mpv);

		try {

			// For example, a 65 s call gives a seek bar max of 65000, matching the millisecond
			// positions that updateProgress writes. A formatting error skips the rest of this
			// block.
			String totalText = FormatUtils.formatDuration(duration);


			maxProgress = duration * 1000;
			seekBar.setMax(maxProgress);

			totalTimeText.setText(totalText);

			lengthText.setText(totalText);

			currentTimeText.setText("0:00");

		} catch (Exception e) {

			e.printStackTrace();
		}

		// Only user drags seek the player. setProgress calls from updateProgress arrive with
		// fromUser false and are ignored here, so the 300 ms loop never seeks.
		seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			@Override
			public void onStopTrackingTouch(SeekBar arg0) {
			}

			@Override
			public void onStartTrackingTouch(SeekBar arg0) {
			}

			@Override
			public void onProgressChanged(SeekBar bar, int progress, boolean fromUser) {
				if (fromUser) {
					try {
						seekBar.setProgress(progress);

						if (player != null) {
							player.seekTo(progress);
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
		});

		// An existing player is kept rather than restarted when the view is built again while the
		// fragment still holds one.
		if (player == null) {
			preparePlayer();
		}

		return rootView;
	}

	@Override
	public void onBufferingUpdate(MediaPlayer mediaPlayer, int i) {

	}


	/**
	 * Pausing keeps the player and its position, so a later play resumes from the same point.
	 */
	@Override
	public void onPause() {

		super.onPause();

		if (player != null) {

			player.pause();
			updatePlayPauseButtons();
		}

	}

	/**
	 * Frees the player and cancels pending progress ticks, so none run after the fragment is
	 * destroyed.
	 */
	@Override
	public void onDestroy() {

		Log.e("CallRecorder", "CallPlayer onDestroy");

		if (player != null) {
			player.release();

			player = null;
		}

		handler.removeCallbacks(progressUpdater);

		super.onDestroy();
	}


	/**
	 * progress is in milliseconds. The seek bar and time label take it as is, while the
	 * MusicPlayerView gets whole seconds, e.g. 65400 becomes 65.
	 */
	public void updateProgress(int progress) {
		seekBar.setProgress(progress);
		currentTimeText.setText(FormatUtils.formatDurationMillis(progress));
		musicPlayerView.setProgress((int) TimeUnit.MILLISECONDS.toSeconds(progress));


	}

	/**
	 * Only checks its argument and throws NullPointerException on null; onPrepared calls it when
	 * the visualizer setting is on.
	 */
	public void attachMediaPlayer(MediaPlayer player) {
		if (player == null) {
			throw new NullPointerException("Cannot link to null MediaPlayer");
		}
	}


	/**
	 * Position in ms to restore after the next prepare. It is set by togglePlaybackMode and
	 * applied only when above 0.
	 */
	int seekPosition = 0;
	private String fullPath;

	/**
	 * Mutes the old player before releasing it, then builds a new AudioPlayerControl for fullPath
	 * with this fragment passed in. If construction throws, player is left null, the error is
	 * logged and shown as a toast, and play clicks do nothing.
	 */
	public void preparePlayer() {

		try {

			if (player != null)
				if (player.player != null)
					player.player.setVolume(0, 0);

			if (player != null) {
				Log.i("CallRecorder", "CallPlayer onCreate called with aplayer already allocated, destroying old one.");
				player.release();

				player = null;
			}

			Log.i("CallRecorder", "CallPlayer onCreate with data: " + fullPath);

			player = new AudioPlayerControl(fullPath, this);

		} catch (Exception e) {
			Log.e("CallRecorder", "CallPlayer onCreate failed while creating AudioPlayerControl", e);
			Toast.makeText(getActivity(), "CallPlayer received error attempting to create AudioPlayerControl: " + e, Toast.LENGTH_LONG).show();
		}
	}

	/**
	 * Returns the buttons, progress and position to the start and stops the progress loop; any
	 * exception is only printed.
	 */
	@Override
	public void onCompletion(MediaPlayer mediaPlayer) {

		try {
			updatePlayPauseButtons();
			updateProgress(0);
			player.seekTo(0);
			handler.removeCallbacks(progressUpdater);
			Log.w("CallRecorder", "CallPlayer finished playing");
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Returning false reports the error as unhandled, which makes MediaPlayer go on to call
	 * onCompletion.
	 */
	@Override
	public boolean onError(MediaPlayer mediaPlayer, int i, int i1) {
		return false;
	}

	/**
	 * Info events are not handled.
	 */
	@Override
	public boolean onInfo(MediaPlayer mediaPlayer, int i, int i1) {
		return false;
	}

	/**
	 * Runs once the player is ready. It picks the speaker or earpiece volume level from settings,
	 * seeks back to seekPosition, starts playback and starts the progress loop. It reads the
	 * player field, so preparePlayer must have assigned it by then.
	 */
	@Override
	public void onPrepared(MediaPlayer mediaPlayer) {

		Log.i("CallRecorder", "CallPlayer onPrepared about to construct MediaController object");

		int vol = 0;


		if (SettingsStore.getInstance().isPlaybackSpeaker()) {

			vol = SettingsStore.getInstance().getPlaybackVolumeLevel();

		} else {

			vol = SettingsStore.getInstance().getPlaybackVolumeLevelEar();

		}

		applyVolume(vol);

		if (seekPosition > 0) {

			player.seekTo(seekPosition);

		}

		// With the visualizer setting on, a null inner player throws here, and the start below is
		// not reached.
		if (SettingsStore.getInstance().isUseVisualizer()) {

			attachMediaPlayer(player.player);
		}

		mediaPlayer.start();
		updatePlayPauseButtons();

		handler.post(progressUpdater);
		prepared = true;

	}


	// maps the 0-100 volume setting onto a logarithmic player volume
	private void applyVolume(int vol) {

		// Worked values: vol 0 gives 1 - log 100 / log 100 = 0, vol 50 gives about 0.15, vol 90
		// gives 0.5, and vol 99 gives 1. At 100, log 0 is negative infinity, so the result is
		// infinite and Math.min caps it at 1.
		double logL = 1 - (Math.log(100 - vol) / Math.log(100));

		float x = (float) Math.min(1, logL);


		// Skipped when the wrapper has no inner MediaPlayer.
		if (player.player != null) {
			player.player.setVolume(x, x);
		}

	}

	boolean paused = false;

	/**
	 * Handles play, pause, rewind and forward. Each seek moves 5000 ms and writes the seek bar and
	 * time label directly rather than waiting for the next progress tick.
	 */
	View.OnClickListener playClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			if (player == null) return;
			switch (v.getId()) {

				case R.id.av_play:
				case R.id.av_play_big:

					// Toggles by asking the player, so the icons, MusicPlayerView and equalizer
					// follow its real state; resuming also posts progressUpdater again.
					if (player.isPlaying()) {
						musicPlayerView.stop();
						player.pause();
						playButton.setBackgroundResource(R.drawable.play_butt);
						playBigButton.setBackgroundResource(R.drawable.play_butt);

						equalizer.stopBars();

					} else {
						musicPlayerView.start();
						player.start();

						handler.post(progressUpdater);
						playButton.setBackgroundResource(R.drawable.pause_butt);
						playBigButton.setBackgroundResource(R.drawable.pause_butt);

						equalizer.animateBars();
					}

					break;

				case R.id.av_rew:
					try {
						// At 3000 ms, for example, the target is -2000, which is raised to 0
						// before seeking.
						int newProgress = player.getCurrentPosition() - 5 * 1000;

						seekBar.setProgress(newProgress);

						if (newProgress < 0)
							newProgress = 0;

						player.seekTo(newProgress);

						currentTimeText.setText(FormatUtils.formatDurationMillis(newProgress));

					} catch (Exception e) {
						e.printStackTrace();
					}


					break;

				case R.id.av_forward:

					// At 58000 ms of a 60000 ms call, for example, the target 63000 is lowered to
					// 60000.
					int newProgress = player.getCurrentPosition() + 5 * 1000;

					if (newProgress > maxProgress)
						newProgress = maxProgress;

					seekBar.setProgress(newProgress);

					player.seekTo(newProgress);
					currentTimeText.setText(FormatUtils.formatDurationMillis(newProgress));

					break;

			}

		}
	};

	/**
	 * Makes the icons, MusicPlayerView and equalizer match player.isPlaying(); it needs a non-null
	 * player.
	 */
	public void updatePlayPauseButtons() {
		if (player.isPlaying()) {
			musicPlayerView.start();
			playButton.setBackgroundResource(R.drawable.pause_butt);
			playBigButton.setBackgroundResource(R.drawable.pause_butt);

			equalizer.animateBars();

		} else {
			musicPlayerView.stop();
			playButton.setBackgroundResource(R.drawable.play_butt);
			playBigButton.setBackgroundResource(R.drawable.play_butt);

			equalizer.stopBars();

		}
	}

	long lastTime = 0;

	/**
	 * Set to true once onPrepared has started playback.
	 */
	boolean prepared = false;

	/**
	 * Previous slide offset, compared with each new one to tell whether the panel is opening or
	 * closing.
	 */
	private float lastOffset = 0.0f;
	private float showThreshold = 0.15f;

	private float hideThreshold = 0.15f;


	/**
	 * Tracks which layout is shown, so each switch happens once per crossing of the 0.15
	 * threshold.
	 */
	private boolean panelExpanded = false;


	/**
	 * Ignored until onCreateView has bound the visualizer, and lastOffset is updated only then.
	 * Rising below the threshold fades the visualizer, e.g. offset 0.1 gives alpha 1 - 0.6 = 0.4.
	 * Falling below the threshold while expanded collapses the layout, and the second check then
	 * sees panelExpanded as false and restores full alpha in the same call.
	 */
	public void onSlideOffset(float slideOffset) {
		if (visualizer != null) {

			if (slideOffset > lastOffset) {

				if (slideOffset > showThreshold && !panelExpanded) {
					panelExpanded = true;
					setPanelExpandedLayout(true);
				} else if (slideOffset < showThreshold && !panelExpanded) {
					float alpha = 1.0f - slideOffset * 6;
					visualizer.setAlpha(alpha);
				}

			} else if (slideOffset < lastOffset) {

				{
					if (slideOffset < hideThreshold && panelExpanded) {
						panelExpanded = false;
						setPanelExpandedLayout(false);
					}

					if (slideOffset < hideThreshold && !panelExpanded) {
						visualizer.setAlpha(1.0f);
					}
				}
			}

			lastOffset = slideOffset;
		}
	}

	/**
	 * Expanded swaps the small play button, expand arrow and small labels for the full controls,
	 * header and placeholder labels, and grows the visualizer to fullPanelHeight dp converted to
	 * pixels. Collapsed reverses this with collapsedPanelHeight and makes the visualizer
	 * non-clickable, but does nothing before the views exist.
	 */
	public void setPanelExpandedLayout(boolean expanded) {
		if (expanded) {
			playControls.setVisibility(View.VISIBLE);
			playButton.setVisibility(View.GONE);
			headerLayout.setVisibility(View.VISIBLE);
			expandButton.setVisibility(View.GONE);
			labelsSmall.setVisibility(View.GONE);
			labelsFake.setVisibility(View.VISIBLE);


			ViewGroup.LayoutParams li = visualizer.getLayoutParams();
			li.height = (int) FormatUtils.dpToPx(CallRecorder.fullPanelHeight, getContext());
			li.width = ViewGroup.LayoutParams.MATCH_PARENT;

			visualizer.setLayoutParams(li);
			visualizer.setAlpha(1.0f);
			visualizer.setClickable(true);

		} else {

			if (playControls != null) {
				playControls.setVisibility(View.GONE);
				expandButton.setVisibility(View.VISIBLE);
				playButton.setVisibility(View.VISIBLE);
				headerLayout.setVisibility(View.GONE);
				labelsSmall.setVisibility(View.VISIBLE);
				labelsFake.setVisibility(View.GONE);

				ViewGroup.LayoutParams li = visualizer.getLayoutParams();
				li.height = (int) FormatUtils.dpToPx(CallRecorder.collapsedPanelHeight, getContext());
				li.width = ViewGroup.LayoutParams.MATCH_PARENT;

				visualizer.setLayoutParams(li);
				visualizer.setAlpha(1.0f);
				visualizer.setClickable(false);


			}
		}
	}


	/**
	 * Created on the thread that constructs the fragment, so progressUpdater runs on that thread's
	 * Looper.
	 */
	private Handler handler = new Handler();

	/**
	 * Pushes the current position into the UI and reschedules itself every 300 ms until
	 * removeCallbacks is called in onCompletion or onDestroy.
	 */
	private Runnable progressUpdater = new Runnable() {
		public void run() {
			updateProgress(player.getCurrentPosition());
			handler.postDelayed(progressUpdater, 300L);
		}
	};

	private View rootView = null;


	private SeekBar seekBar = null;



}
