/*
 * Mirrors and drives the shared audio player service returned by AudioPlayerService.getInstance().
 * When the view is built, the fragment registers itself as both player and timer listener and sets
 * each button icon from the service's current flags. Every click fetches the instance again,
 * registers again, and then dispatches by view id to a service call, updating the icon locally.
 * Service callbacks update the title text, seek bar and icons, four of the five through
 * runOnUiThread. The min and sec pickers are fields that timerDialog sets and the dialog's OK
 * handler reads and then clears.
 */
package sk.calbelix.timmy.fragments.audio;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.NumberPicker;
import android.widget.SeekBar;
import android.widget.TextView;

import sk.calbelix.timmy.R;
import sk.calbelix.timmy.core.Episode;
import sk.calbelix.timmy.mediaplayer.AudioPlayerService;

/**
 * Audio controls fragment.
 * 
 */
public class AudioControlsFragment extends Fragment implements  View.OnClickListener,
																AudioPlayerService.AudioPlayerListener, AudioPlayerService.TimerListener {
	
	//normal parts
	private AudioPlayerService service;
	
	//UI elements
	private ImageView playPause;
	private ImageView next;
	private ImageView previous;
	private ImageView shuffle;
	private ImageView loop;
	private ImageView sleep;
	private ImageView continuosSleep;
	private TextView playerText;
	private SeekBar seekBar;
	/**
	 * Pickers of the currently open timer dialog; timerDialog sets them after showing it, and the
	 * OK handlers read them and set them back to null.
	 */
	private NumberPicker min;
	private NumberPicker sec;
	
	/**
	 * Fragments need a public no-argument constructor so the framework can recreate them.
	 */
	public AudioControlsFragment() { }
	
	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
				@Nullable Bundle savedInstanceState) {
		
		View view = inflater.inflate(R.layout.fragment_audio_control, container, false);
		
		playPause = (ImageView) view.findViewById(R.id.playPause);
    	next = (ImageView) view.findViewById(R.id.next);
    	previous = (ImageView) view.findViewById(R.id.previous);
    	loop = (ImageView) view.findViewById(R.id.loop);
    	shuffle = (ImageView) view.findViewById(R.id.shuffle);
    	sleep = (ImageView) view.findViewById(R.id.sleep);
    	continuosSleep = (ImageView) view.findViewById(R.id.continuosSleep);
    	playerText = (TextView) view.findViewById(R.id.playerText);
    	seekBar = (SeekBar) view.findViewById(R.id.seekBar);
    	
    	// A max of 100 makes progress a percentage, which is what onRefresh computes; the bar is
    	// disabled, so it only displays and cannot be dragged.
    	seekBar.setMax(100);
    	seekBar.setEnabled(false);
    	
    	playPause.setOnClickListener(this);
    	next.setOnClickListener(this);
    	previous.setOnClickListener(this);
    	loop.setOnClickListener(this);
    	shuffle.setOnClickListener(this);
    	sleep.setOnClickListener(this);
    	continuosSleep.setOnClickListener(this);
    	
    	//connect to the service if we have one
    	service = AudioPlayerService.getInstance();
    	
    	//no service - nothing to fill in and connect
    	if (service != null) {
    		//register listener to service
			service.setAudioPlayerListener(this);
			service.setTimerListener(this);
			//and set UI elements
			if(service.isPlaying()) {
	        	// Only the active states are set here; for any flag that is off, the image from
	        	// the layout stays.
	        	playPause.setImageResource(R.drawable.pause_button);
	        }
	        if(service.isLooping()) {
	        	loop.setImageResource(R.drawable.loop_button_enabled);
	        }
	        if(service.isShuffle()) {
	        	shuffle.setImageResource(R.drawable.shuffle_button_enabled);
	        }
	        if(service.isSleep()) {
	        	sleep.setImageResource(R.drawable.btn_08_act);
	        }
	        if(service.isContinueosSleep()) {
	        	continuosSleep.setImageResource(R.drawable.btn_09_act);
	        }
    	}
		
		
		return view;
	}

	//ImageView onClick listener
	@Override
	public void onClick(View v) {
		
		//try to get service again - service might have launched or stopped in the meantime.
		//it is done here, so it is not dependant on resume/stop lifecycle methods
		service = AudioPlayerService.getInstance();
		//no service - nothing to control
		if(service == null) {
			// Without a running service, clicks do nothing and the listeners stay unregistered.
			return;
		}
		//we can still be a listener, when a service is launched
		service.setAudioPlayerListener(this);
		// Registering on every click attaches this fragment to a service that started after
		// onCreateView ran.
		service.setTimerListener(this);
		
		// This check comes after registration, so onClick(null) only refreshes the service
		// reference and the listeners.
		if(v == null) {
			return; //if called programaticaly
		}
		
		//on click
		switch (v.getId()) {
		//back to previous episode
		case R.id.previous:
			service.previous();
			break;
		
		//play/pause current episode
		case R.id.playPause:
			// With no player yet, this branch starts playback without changing the play/pause
			// icon; onEpisodeStart switches it to pause later.
			if(service.hasNoPlayer()) {
				service.play();
			} else {
				if(!service.isPlaying()) {	//if the service paused
					service.resume();
					playPause.setImageResource(R.drawable.pause_button);
				} else {
					service.pause();
					playPause.setImageResource(R.drawable.play_button);
				}
			}
			break;
			
		//turn shuffle mode on/off
		case R.id.shuffle:
			// Flips the service's current value, for example from off to true, and the icon
			// follows the new value.
			boolean isShuffle = true;
			if(service.isShuffle()){
				isShuffle = false;
			}
			service.setShuffle(isShuffle);
			if(isShuffle) {
				shuffle.setImageResource(R.drawable.shuffle_button_enabled);
			} else {
				shuffle.setImageResource(R.drawable.shuffle_button);
			}
			break;
			
		//turn looping current track on/off
		case R.id.loop:
			boolean isLooping = !service.isLooping();
			service.setLooping(isLooping);
			if(isLooping) {
				loop.setImageResource(R.drawable.loop_button_enabled);
			} else {
				loop.setImageResource(R.drawable.loop_button);
			}
			break;
			
		//go to next episode
		case R.id.next:
			service.next();
			break;
			
		//set sleep mode on/off
		case R.id.sleep: 
			// The one-shot sleep dialog is offered only while continuous sleep is off, so this
			// screen never starts both timers.
			if(!service.isContinueosSleep()) {
				timerDialog(new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// The icon is chosen from what the service reports after the call, not
						// assumed to be on.
						service.setSleep(min.getValue(), sec.getValue());
						min = null;
						sec = null;
						if(service.isSleep()) {
				        	sleep.setImageResource(R.drawable.btn_08_act);
						} else {
							sleep.setImageResource(R.drawable.sleep_button);
						}
					}
				});
			}
			break;
			
		//set continuos sleep mode on/off
		case R.id.continuosSleep:
			// Mirror of the sleep case: continuous sleep can be set only while one-shot sleep is
			// off.
			if(!service.isSleep()) {
				timerDialog(new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						service.setContinueosSleep(min.getValue(), sec.getValue());
						min = null;
						sec = null;
						if(service.isContinueosSleep()) {
				        	continuosSleep.setImageResource(R.drawable.btn_09_act);
						} else {
							continuosSleep.setImageResource(R.drawable.continueous_sleep_button);
						}
					}
				});
			}
			break;
		}
		
	}


	@Override
	public void onEpisodeStart(Episode episode, MediaPlayer mp) {
		// Views are touched directly here, so this callback must arrive on the UI thread, unlike
		// the other callbacks.
		playerText.setText(episode.name);
        playPause.setImageResource(R.drawable.pause_button);
	}

	@Override
	public void onEpisodeEnd(Episode episode, MediaPlayer mp) {
		Activity activity = getActivity();
		if(activity != null) {
			activity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					playPause.setImageResource(R.drawable.play_button);
				}
			});	
		}
	}

	@Override
	public void onRefresh(Episode episode, MediaPlayer mp) {
		// Converts position to a percentage; for example, a duration of 200000 ms gives an
		// interval of 2000, so position 50000 yields progress 25.
		int interval = mp.getDuration() / 100;
		final int progress = mp.getCurrentPosition() / interval;
		
		Activity activity = getActivity();
		if(activity != null) {
			activity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					seekBar.setProgress(progress);
				}
			});
		}
	}
	
    /***
     ** Creates a dialog box that fetches user input about sleep mode timer
     ** just like a timepicker.
     **
     ** @param onOK Listener for dialog's positive button
     */
    
    private void timerDialog(DialogInterface.OnClickListener onOK) {
        // Needs the fragment to be attached, since both the builder and the inflater come from
        // getActivity().
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        View view = getActivity().getLayoutInflater().inflate(R.layout.timer,
                (ViewGroup) getActivity().getCurrentFocus(), false);

        builder.setTitle(R.string.set_time);
        builder.setView(view);

        builder.setPositiveButton(R.string.ok, onOK);
        builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				//nothing
			}
		});

        builder.show();

        // The pickers are looked up after show() in the view passed to setView, giving minutes 0
        // to 1000 and seconds 0 to 59 with no wrap-around.
        min = (NumberPicker) view.findViewById(R.id.minPicker);
        min.setMinValue(0);
        min.setMaxValue(1000);
        min.setWrapSelectorWheel(false);

        sec = (NumberPicker) view.findViewById(R.id.secPicker);
        sec.setMinValue(0);
        sec.setMaxValue(59);
        sec.setWrapSelectorWheel(false);
    } 
    
	@Override
	public void onRefresh(int min, int sec) {
		final int fmin = min;
		final int fsec = sec;
		Activity activity = getActivity();
		if(activity != null) {
			activity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					// A 0:00 reading is skipped, so the last text stays; otherwise seconds are
					// zero-padded, for example 3 and 7 show as "3:07".
					if(fmin + fsec > 0) {
		    			if(fsec < 10)
		    				playerText.setText(fmin + ":0" + fsec);
		    			else
		    				playerText.setText(fmin + ":" + fsec);
		    		}
				}
			});
		}
	}

	@Override
	public void onTimerFinished() {
		Activity activity = getActivity();
		if(activity != null) {
			activity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					// Both timer icons are reset, whichever mode was running.
					sleep.setImageResource(R.drawable.sleep_button);
	        		continuosSleep.setImageResource(R.drawable.continueous_sleep_button);
				}
			});			
		}
	}
}
