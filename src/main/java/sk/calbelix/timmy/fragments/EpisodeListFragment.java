/*
 * Builds the episode list as rows in one vertical layout, once per view, from the episode list
 * passed in the arguments. Whether a row is unlocked comes from the shared preference
 * availableEpisode plus its position. Tapping an unlocked row opens the episode's text pager, and
 * its tick adds or removes the episode in the audio player's playlist; a locked row gets an unlock
 * action chosen by its position. An unlocked episode with recordings gets a second row with its
 * own tick, for a copy that plays the dubbing, and a delete button, and three banner rows close
 * the list.
 */
package sk.calbelix.timmy.fragments;

import android.app.AlertDialog;
import android.app.AlertDialog.Builder;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.List;

import sk.calbelix.timmy.EpisodesActivity;
import sk.calbelix.timmy.FacebookActivity;
import sk.calbelix.timmy.R;
import sk.calbelix.timmy.TimmyActivity;
import sk.calbelix.timmy.TimmyFacebookPostData;
import sk.calbelix.timmy.core.Episode;
import sk.calbelix.timmy.mediaplayer.AudioPlayerService;
import sk.calbelix.timmy.views.CheckBoxImageView;

public class EpisodeListFragment extends Fragment{
	public static final String EPISODE_KEY = "episode";
	/**
	 * Set from the arguments on each resume; the click handlers look episodes up in it by
	 * position.
	 */
	private List<Episode> episodes;
	private LinearLayout list;
	/**
	 * Short sound played on each tick change; it is created with the view and released with it.
	 */
	private MediaPlayer checkSound;
	
	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.episode_list, container, false);
		
		list = (LinearLayout) view.findViewById(R.id.episodeList);
		checkSound= MediaPlayer.create(getActivity(), R.raw.check);
		return view;
	}
	
	@Override
	public void onDestroyView() {
		super.onDestroyView();
		checkSound.release();
	}
	
	@Override
	public void onResume(){
		super.onResume();
		Bundle args = getArguments();
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getActivity());
		if (args != null) {
			episodes = (List<Episode>) args.getSerializable("episodes");
			// Rows are built only while the layout is empty, so a later resume keeps the existing
			// rows with the unlocked state, recordings and ticks they were built with.
			if (episodes != null && list.getChildCount() == 0) {
				for (int i = 0; i < episodes.size(); i++) {
					final Episode episode = episodes.get(i);
					// A final copy of the loop index, for the click handlers below.
					final int index = i;
					final View view = getActivity().getLayoutInflater().inflate(R.layout.episode_item, (ViewGroup) getActivity().getCurrentFocus(), false);
					// Position 0 reads availableEpisode0 and position 3 reads availableEpisode3,
					// the key the rate action sets.
					final boolean available = prefs.getBoolean("availableEpisode" + i, false);
					// Also caches the sorted recordings on the episode for getDubbing.
					final boolean dubbed = episode.isDubbed(getActivity());
					TextView chapterName = (TextView) view.findViewById(R.id.episodeName);
					TextView chapterDesc = (TextView) view.findViewById(R.id.episodeDescription);
					final CheckBoxImageView queue = (CheckBoxImageView) view.findViewById(R.id.queueCheckBox);
					View separator = view.findViewById(R.id.separator);
					
					list.addView(view);
					if(available){
						chapterName.setText((i + 1) + ". " + episode.description);
					} else {
						chapterDesc.setVisibility(View.INVISIBLE);
						setUnlock(index, view, queue, chapterName, episode);
						
						// The first locked row at position 4 or later is the last row built, while
						// locked rows at 2 or 3 don't stop the loop. For example, with only 0 and
						// 1 unlocked, rows 0 to 4 are shown and the later ones are skipped, and
						// row 4 skips its playlist check as well.
						if(i >= 4){
							break;
						}
					} 
					
					// The tick starts checked when the player already has this episode queued.
					AudioPlayerService service = AudioPlayerService.getInstance();
					if (service != null && service.isEpisodeInPlaylist(episode)) {
						queue.setChecked(true);
						queue.setImageResource(R.drawable.checkbox_checked);
					}

					if (available) {
						OnClickListener onClick = new OnClickListener() {
							// Filled on the first click from the episode list at this row's
							// position.
							private Episode episode;

							@Override
							public void onClick(View v) {
								// With no player service, e.g. after the headphones stopped it, there
								// is no playlist to change, so the tick stays as it is.
								AudioPlayerService service = AudioPlayerService.getInstance();
								if (service == null) {
									return;
								}
								CheckBoxImageView image = (CheckBoxImageView) v;
								// The new tick state decides the action: checked adds the episode
								// to the playlist and unchecked removes it.
								image.setChecked(!image.isChecked());
								
								// A sound that is still playing is not restarted, so quick taps
								// don't cut it off.
								if(!checkSound.isPlaying()){
									checkSound.start();
								}
								
								boolean isChecked = image.isChecked();
								if (episode == null) {
									episode = episodes.get(index);
								}
								if (isChecked) {
									service.addEpisode(episode);
									image.setImageResource(R.drawable.checkbox_checked);
								} else {
									service.removeEpisode(episode);
									image.setImageResource(R.drawable.checkbox);
								}
							}
						};

						view.setOnClickListener(new OnClickListener() {
							@Override
							public void onClick(View v) {
								FragmentTransaction transaction = getActivity().getSupportFragmentManager().beginTransaction();
								Fragment fragment = new EpisodePagerFragment();
								Bundle args = new Bundle();
								// EpisodePagerFragment reads the episode under this key when it
								// resumes.
								args.putSerializable(EPISODE_KEY, episodes.get(index));
								fragment.setArguments(args);
								transaction.replace(R.id.episodes_content, fragment);
								transaction.commit();
								((EpisodesActivity) getActivity()).episodeDetail = true;
							}
						});

						queue.setOnClickListener(onClick);
						
						if (dubbed) {
							final View dubbedView = getActivity().getLayoutInflater().inflate(R.layout.dubbing_item, (ViewGroup) getActivity().getCurrentFocus(), false);
							final TextView dubbedName = (TextView) dubbedView.findViewById(R.id.episodeName);
							TextView dubbedDesc = (TextView) dubbedView.findViewById(R.id.episodeDescription);
							final CheckBoxImageView dubbedQueue = (CheckBoxImageView) dubbedView.findViewById(R.id.queueCheckBox);
							final ImageView delete = (ImageView) dubbedView.findViewById(R.id.delete);
							// A separate copy, so that setting playDubbing leaves the plain
							// episode unchanged; by equals the two are different playlist entries.
							final Episode copy = episode.copy();
							dubbedName.setText(R.string.episode_dubbed);
							dubbedDesc.setText(episode.description);
							// Without a service the copy's flag stays false here; the click
							// handler sets it before the copy is first used.
							if (service != null) {
								copy.playDubbing = true;
								if (service.isEpisodeInPlaylist(copy)) {
									dubbedQueue.setChecked(true);
									dubbedQueue.setImageResource(R.drawable.checkbox_checked);
								}
							}
							OnClickListener onDubbedClick = new OnClickListener() {
								private Episode episode;

								@Override
								public void onClick(View v) {
									AudioPlayerService service = AudioPlayerService.getInstance();
									if (service == null) {
										return;
									}
									CheckBoxImageView image = (CheckBoxImageView) v;
									image.setChecked(!image.isChecked());
									
									if(!checkSound.isPlaying()){
										checkSound.start();
									}
									
									boolean isChecked = image.isChecked();
									if (episode == null) {
										episode = copy;
										// Needed because the copy is flagged above only when a
										// service existed at the time the row was built.
										episode.playDubbing = true;
									}
									if (isChecked) {
										service.addEpisode(episode);
										image.setImageResource(R.drawable.checkbox_checked);
									} else {
										service.removeEpisode(episode);
										image.setImageResource(R.drawable.checkbox);
									}
								}
							};
							dubbedQueue.setOnClickListener(onDubbedClick);

							delete.setOnClickListener(new OnClickListener() {
								@Override
								public void onClick(View v) {
									AlertDialog.Builder builder = new Builder(getActivity());
									builder.setTitle(R.string.delete_dubbing_title);
									builder.setMessage(R.string.delete_dubbing_message);
									builder.setNegativeButton(R.string.no, new DialogInterface.OnClickListener() {
										@Override
										public void onClick(DialogInterface dialog, int which) {
											// do nothing
										}
									});
									builder.setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
										@Override
										public void onClick(DialogInterface dialog, int which) {
											// Deletes the folder named after this episode's index,
											// which the copy shares, and then drops the dubbed
											// row.
											episode.deleteDubbing(getActivity());
											EpisodeListFragment.this.list.removeView(dubbedView);
										}
									});
									builder.show();
								}
							});
							
							list.addView(dubbedView);
						} else {
							// A row with no dubbed row below it gets a black separator.
							separator.setBackgroundColor(Color.BLACK);
						}
					}
				}
				
				// Banners are appended after all the rows, in this order.
				createMoreEpisodeBanner(R.drawable.soon_10_14);
				createMoreEpisodeBanner(R.drawable.free_15);
				createMoreEpisodeBanner(R.drawable.soon_16_20);
			}
		}
	}
	
	/**
	 * Adds a banner row built from the episode row layout, with its tick hidden, a black separator
	 * and the given image as background.
	 */
	private void createMoreEpisodeBanner(int resId){
		View view = getActivity().getLayoutInflater().inflate(R.layout.episode_item, (ViewGroup) getActivity().getCurrentFocus(), false);
		view.findViewById(R.id.queueCheckBox).setVisibility(View.INVISIBLE);
		view.findViewById(R.id.separator).setBackgroundColor(Color.BLACK);
		
		View linearLayout = view.findViewById(R.id.linearLayout);
		linearLayout.setBackgroundResource(resId);
		
		list.addView(view);
	}
	
	/**
	 * index is the row's position in the list: 2 offers sharing, 3 offers rating, and any other
	 * position offers the purchase, with the row and the icon both given the same action. Each
	 * action needs a network connection and otherwise shows a short notice.
	 */
	public void setUnlock(int index, View view, ImageView image, TextView text, Episode episode){
		switch(index){
		case 2:
			text.setText(episode.name + "\n" + getString(R.string.share_us));
			
			image.setImageResource(R.drawable.fshare);
			OnClickListener onClick = new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					if(TimmyActivity.isNetworkAvailable(getActivity())){
						FacebookActivity.share(getActivity(), new TimmyFacebookPostData(getActivity()));
						// Closes the activity once the share has been started.
						getActivity().finish();
					} else {
						Toast.makeText(getActivity(), R.string.no_connection, Toast.LENGTH_SHORT).show();
					}
				}
			};
			
			view.setOnClickListener(onClick);
			image.setOnClickListener(onClick);
			break;
		case 3: 
			text.setText(episode.name + "\n" + getString(R.string.rate_us));
			
			image.setImageResource(R.drawable.rateus);
			
			OnClickListener onClick2 = new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					if(TimmyActivity.isNetworkAvailable(getActivity())){
						// Opens the store page for the app's own package name.
						getActivity().startActivity(new Intent(Intent.ACTION_VIEW,  Uri.parse("market://details?id=" + getActivity().getPackageName())));
						
						SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getActivity());
						// Unlocks position 3 as soon as the store is opened, with a synchronous
						// write, before the activity closes.
						prefs.edit().putBoolean("availableEpisode3", true).commit();
						
						getActivity().finish();
					} else {
						Toast.makeText(getActivity(), R.string.no_connection, Toast.LENGTH_SHORT).show();
					}
				}
			};
			
			view.setOnClickListener(onClick2);
			image.setOnClickListener(onClick2);
			break;
		default:
			image.setVisibility(View.INVISIBLE);
			View linearLayout = view.findViewById(R.id.linearLayout);
			linearLayout.setBackgroundResource(R.drawable.buy_5_9_02);
			
			OnClickListener onClick3 = new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					if(TimmyActivity.isNetworkAvailable(getActivity())){
						try {
							// When the purchase list already holds episodes, setPrefsAfterPurchase
							// is called instead of buying again; a null list leads to a purchase.
							ArrayList<String> purchased = ((EpisodesActivity)getActivity()).queryForPurchased();
							if(purchased != null){
								if(purchased.contains("episodes")){
									((EpisodesActivity) getActivity()).setPrefsAfterPurchase();
								}else{
									((EpisodesActivity)getActivity()).purchase("episodes");
								}
							}else{
								((EpisodesActivity)getActivity()).purchase("episodes");
							}
						} catch (Exception e) {
							// Any exception from the purchase steps shows an error dialog with
							// only an OK button.
							AlertDialog.Builder builder = new Builder(getActivity());
							builder.setMessage(R.string.error);
							builder.setNeutralButton(R.string.ok, new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {
								}
							});
							builder.show();
							e.printStackTrace();
						}
					} else {
						Toast.makeText(getActivity(), R.string.no_connection, Toast.LENGTH_SHORT).show();
					}
				}
			};
			
			view.setOnClickListener(onClick3);
			image.setOnClickListener(onClick3);
			break;
		}
	}
}
