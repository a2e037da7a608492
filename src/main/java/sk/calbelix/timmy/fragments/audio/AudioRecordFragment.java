/*
 * Records one microphone clip per dubbing page of an Episode and plays the current clip back.
 * pageIndex starts at -1, so record and play stay disabled until the first save-and-continue press
 * calls next(). next() advances the page, notifies the OnSaveAndContinuePressed callback, and
 * finishes the activity after the last page. Each clip's path is built from episode.index and
 * pageIndex + 1. A Timer polls the player every 50 ms to move the seek bar and shares the
 * fragment's lock with startPlaying and onDestroy.
 */
package sk.calbelix.timmy.fragments.audio;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.media.MediaPlayer;
import android.media.MediaRecorder;
import android.os.Bundle;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.Toast;

import java.io.File;
import java.io.IOException;
import java.util.Timer;
import java.util.TimerTask;

import sk.calbelix.timmy.R;
import sk.calbelix.timmy.core.Episode;

/**
 * Fragment that allows recording audio
 * 
 */
public class AudioRecordFragment extends Fragment implements View.OnClickListener, MediaPlayer.OnCompletionListener{
	
	//constants
	private static final String LOG_TAG = "AudioRecorder";
	/**
	 * Argument key under which onResume reads the Serializable Episode.
	 */
	public static final String EPISODE = "episode";
	
	//normal parts
	private Episode episode;
	/**
	 * -1 means no page is selected yet; the first call to next() makes it 0.
	 */
	private int pageIndex = -1;
	/**
	 * UI toggles flipped by the record and play buttons; onCompletion and stopPlaying also clear
	 * playing.
	 */
	boolean recording = false;
	boolean playing = false;
	
	//boolean setting how to act on pressing the save button
	private boolean askToNextPage;

	//media handlers
	private MediaRecorder recorder;
	private MediaPlayer player;
	
	private SeekBar seekBar;
	private ImageView playPause;
	private ImageView record;
	private ImageView save;
	
	/**
	 * Optional listener; next() skips it when it is null.
	 */
	private OnSaveAndContinuePressed onSaveClick;
	
	private Timer timer;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_audio_record, container, false);
		
    	seekBar = (SeekBar) view.findViewById(R.id.seekBar);
    	playPause = (ImageView) view.findViewById(R.id.playPause);
    	record = (ImageView) view.findViewById(R.id.record);
    	save = (ImageView) view.findViewById(R.id.saveAndContinue);
    	
    	seekBar.setEnabled(false);
    	
    	playPause.setOnClickListener(this);
    	record.setOnClickListener(this);
    	save.setOnClickListener(this);
    	
    	playPause.setEnabled(false);
    	record.setEnabled(false);

    	
    	// The "askNextPage" preference, true by default, decides whether save-and-continue asks
    	// for confirmation.
    	askToNextPage = PreferenceManager.getDefaultSharedPreferences(
    			getActivity()).getBoolean("askNextPage", true);
    	
    	timer = new Timer();
    	// Runs every 50 ms on the Timer's background thread, so setProgress posts to the UI
    	// thread. The catch covers a zero interval for recordings shorter than 100 ms and player
    	// state errors. It holds the fragment's lock, so the player is not released meanwhile.
    	timer.scheduleAtFixedRate(new TimerTask() {
			@Override
			public void run() {
				synchronized (AudioRecordFragment.this) {
					if(player != null && player.isPlaying()) {
						try {
							int interval = player.getDuration()/100;
							int progress = player.getCurrentPosition()/interval;
							setProgress(progress);
						} catch (Exception e) {
							//progress update is skipped on failure
						}
					}
				}
			}
		}, 0, 50);
    	return view;
	}
	
	@Override
	public void onClick(final View v) {
		switch (v.getId()) {
		//play current recording
		case R.id.playPause:
			// Read before toggling: starting playback (playing false) disables record and save,
			// and stopping enables them again.
			record.setEnabled(playing);
			save.setEnabled(playing);
			if(!playing) {
				startPlaying();
				playPause.setImageResource(R.drawable.square_pause_button);
			} else {
				stopPlaying();
				playPause.setImageResource(R.drawable.square_play_button);
			}
			break;

		case R.id.saveAndContinue:
			// The very first press (pageIndex -1) never asks, because no page has been recorded
			// yet.
			if(pageIndex >= 0 && askToNextPage) {
				AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
				// On the last page the question is about saving rather than moving to the next
				// page.
				if(pageIndex==episode.dubbingText.length -1) {
					builder.setMessage(R.string.dubbing_save);
				} else {
					builder.setMessage(R.string.dubbing_next_page);
				}
				builder.setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						next(v);
					}
				});
				builder.setNegativeButton(R.string.no, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						//just close dialog
					}
				});
				builder.show();
			} else {
				next(v);
			}
			break;
			
		case R.id.record:
			// Same pattern as play: while recording, play and save are disabled, and they come
			// back when recording stops.
			playPause.setEnabled(recording);
			save.setEnabled(recording);
			recording = !recording;
			if(recording) {
				record.setImageResource(R.drawable.square_record_button_enabled);
				startRecording();
			} else {
				record.setImageResource(R.drawable.square_record_button);
				stopRecording();
			}
			break;
		}
	}
	
	private void next(View v) {
		// Incremented before the callback, so the first press moves -1 to 0 and reports 1.
		pageIndex++;
		if(onSaveClick != null) {
			onSaveClick.onSaveClick(v, pageIndex+1);
		}
		
		if(pageIndex >= 0) {
			record.setEnabled(true);
			playPause.setEnabled(true);
		}

		// With three pages, presses move pageIndex to 0, 1 and 2, where the save icon appears, and
		// the fourth press reaches 3 and finishes the activity.
		if(pageIndex == episode.dubbingText.length) {
			getActivity().finish();
			Toast.makeText(getActivity(), R.string.dubbing_saved, Toast.LENGTH_SHORT).show();
		}
		else if(pageIndex == episode.dubbingText.length - 1) {
			save.setImageResource(R.drawable.save_button);
		}
	}
	
	@Override
	public synchronized void onDestroy() {
		super.onDestroy();
		// Stops the polling task before the player is released; the method holds the same lock as
		// the task.
		timer.cancel();
		// Playing or recording ends with the screen, so the player and the microphone are freed.
		if(player != null) {
			player.release();
			player = null;
		}
		if(recorder != null) {
			recorder.release();
		}
	}
	
	@Override
	public void onResume() {
		super.onResume();
		Bundle bundle = this.getArguments();
        if(bundle != null) {
        	// The episode is re-read from the arguments on every resume.
        	episode = (Episode) bundle.getSerializable(EPISODE);
        }
	}
	
	private void startRecording() {
		if(pageIndex >= 0) {
			String folderPath = Environment.getExternalStorageDirectory().getAbsolutePath();
			folderPath += "/timmy_recording";
			// For example, episode index 4 and pageIndex 0 give timmy_recording/ep4/1.mp4 under
			// external storage.
			folderPath += "/ep"+episode.index+"/";
			String fileName = folderPath + (pageIndex + 1)+ ".mp4";
	
			File folder = new File(folderPath);
			if (!folder.exists()) {
			    folder.mkdirs();
			}
			
		    try {
				recorder = new MediaRecorder();
			    recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
			    recorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
			    recorder.setOutputFile(fileName);
			    recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
		        recorder.prepare();
			    recorder.start();
		    } catch (IOException e) {
		        Log.e(LOG_TAG, "prepare() failed: " + e.getMessage());
		        // Nothing is recorded, so the recorder is freed and the controls show it stopped.
		        recorder.release();
		        recorder = null;
		        // Re-clicking the record button flips recording back to false and re-enables play
		        // and save; stopRecording then finds no recorder.
		        onClick(record);
		        Toast.makeText(getActivity(), R.string.error, Toast.LENGTH_SHORT).show();
		    }
		}
	    
	}
	
	private void stopRecording() {
		// There is no recorder when pageIndex was negative or prepare failed.
		if(recorder != null) {
			recorder.stop();
		    recorder.release();
		    recorder = null;
		}

	}
	
	/**
	 * Synchronized with the polling task, so the task never sees a half-replaced player.
	 */
	private synchronized void startPlaying() {
		if(pageIndex >= 0) {
			// Any earlier player is stopped and released before a new one replaces it.
			if(player != null) {
				player.stop();
				player.release();
				player = null;
			}
			playing = true;
			String fileName = Environment.getExternalStorageDirectory().getAbsolutePath();
			fileName += "/timmy_recording";
			fileName += "/ep"+episode.index+"/";
			fileName += (pageIndex + 1)+ ".mp4";
	
			File file = new File(fileName);
			// If no clip exists for this page, nothing is created and nothing plays.
			if( file.exists() ) {
				player = new MediaPlayer();
			    try {
			    	player.setDataSource(fileName);
			        player.prepare();
			        player.start();
			        // Completion resets the buttons through onCompletion.
			        player.setOnCompletionListener(this);
			    } catch (IOException e) {
			        Log.e(LOG_TAG, "prepare() failed");
			        player.release();
			        player = null;
			    }
			}
		}
	}

	private void stopPlaying() {
		if(player != null) {
			// Stopped but not released; the next startPlaying or onDestroy releases it.
			player.stop();
		}
		record.setEnabled(true);
		playing = false;
		
		// Resets the bar to the start.
		setProgress(0);
	}
	
	public void setProgress(final int progress)
	{
		// Posted to the UI thread because the polling task calls this from the Timer's thread.
		getActivity().runOnUiThread(new Runnable() {
			
			@Override
			public void run() {
				seekBar.setProgress(progress);
			}
		});
	}

	@Override
	public void onCompletion(MediaPlayer mp) {
		// Playback ended on its own, so every control is re-enabled and the play icon is restored.
		playPause.setImageResource(R.drawable.square_play_button);
		
		playPause.setEnabled(true);
		save.setEnabled(true);
		record.setEnabled(true);
		playing = false;
	}

	//set callback for when the "save" button is pressed in activity
	public void setOnSaveAndContinuePressed(OnSaveAndContinuePressed onSaveClick) {
		this.onSaveClick = onSaveClick;
	}
	
	/**
	 * Implemented by the host to learn of each save-and-continue press, along with the page number
	 * it just advanced to.
	 */
	public interface OnSaveAndContinuePressed {
		public void onSaveClick(View button, int pagesRecorded);
	}
}
