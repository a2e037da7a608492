/*
 * Stops the audio service when the system reports that audio is becoming noisy, such as headphones
 * unplugged, and the service's onDestroy then halts playback.
 */
package sk.calbelix.timmy.mediaplayer;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class TimmyReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent.getAction().equals(
                android.media.AudioManager.ACTION_AUDIO_BECOMING_NOISY)) {
            Intent myIntent = new Intent(context, AudioPlayerService.class);
            context.stopService(myIntent);
        }
    }
}
