/*
 * Shows the episodes the user can dub and opens the dubbing screen for the one tapped. The episode
 * list comes from the intent extra EPISODE_LIST. For each unlocked episode in order, a row is
 * inflated, filled in and added to the list layout. Each row's click listener starts
 * DubbingActivity with its own episode.
 */
package sk.calbelix.timmy;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;

import sk.calbelix.timmy.core.Episode;

public class DubbingPickerActivity extends Activity {
	
	public static final String EPISODE_LIST = "episodeList";
	private ArrayList<Episode> episodes;
	private LinearLayout list;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.episode_list);
		episodes = (ArrayList<Episode>) getIntent().getSerializableExtra(EPISODE_LIST);
		
		list = (LinearLayout)findViewById(R.id.episodeList);
		list.setBackgroundResource(R.drawable.bg_06);
		
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
		
		LayoutInflater inflater = getLayoutInflater();
		//Vypíše dostupné epizódy až po prvú nedostupnú
		
		for(int index = 0; index < episodes.size(); index++){
			  // The key is AVAILABLE plus the index, so index 3 reads "availableEpisode3". The
			  // first locked episode ends the loop, so an unlocked episode after a locked one is
			  // not listed.
			  if(prefs.getBoolean(TimmyActivity.AVAILABLE+index, false)) {
				  
				  // The index is copied into a final local so each anonymous listener keeps the
				  // index of its own row.
				  final int index2 = index;
				  View view = inflater.inflate(R.layout.episode_item, (ViewGroup)getCurrentFocus(), false);
				  View checkbox = view.findViewById(R.id.queueCheckBox);
				  // INVISIBLE hides the queue checkbox from the shared row layout but keeps its
				  // space, so rows line up.
				  checkbox.setVisibility(View.INVISIBLE);
				  TextView name = (TextView) view.findViewById(R.id.episodeName);
				  TextView description = (TextView) view.findViewById(R.id.episodeDescription);

				  view.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						 Intent dubbingIntent = new
								 Intent(DubbingPickerActivity.this, DubbingActivity.class);
						 // DubbingActivity reads this episode in onCreate under the same
						 // EPISODE_KEY.
						 dubbingIntent.putExtra(DubbingActivity.EPISODE_KEY, episodes.get(index2));
						 startActivity(dubbingIntent);
					}
					
				});
				  name.setText(episodes.get(index).name);
				  description.setText(episodes.get(index).description);
				  list.addView(view);
		   }
		   else break;
	 }
		//Zobraz tutorial
		TutorialManager.showDubbingTutorial(this);
	
	
	}

}
