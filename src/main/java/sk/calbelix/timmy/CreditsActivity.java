package sk.calbelix.timmy;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.Window;

/** Aktivita pre zobrazenie informácií o autoroch aplikácie */
public class CreditsActivity extends Activity implements View.OnClickListener{
	
	/** Pri vytvoraní aktivity nastav rozloženie a pridaj event handlery pre jednotlivé zdroje */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The window feature must be requested before setContentView, or the framework throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.credits);
        
        findViewById(R.id.calbelixLink).setOnClickListener(this);
        findViewById(R.id.fbLink).setOnClickListener(this);
    }
    
    /** Event handler rôznych klikateľných objektov v activite.
     * SWITCH s rôznymi možnosťami, ku ktorým jednotlivé objekty prislúchajú. */
	@Override
	public void onClick(View v) {
		// Only the two link views are registered in onCreate, so any other id falls through and
		// does nothing.
		switch(v.getId()){
		case R.id.calbelixLink:{
			// ACTION_VIEW with an http URI opens in whatever app handles web links. startActivity
			// throws ActivityNotFoundException if no such app exists.
			Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://www.studio.example"));
			startActivity(browserIntent);
			break;}
		case R.id.fbLink:{			
			Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://www.facebook.com/examplestudio"));
			startActivity(browserIntent);
			break;}
			
			
		}
		
	}
}
