package sk.calbelix.timmy;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;

import com.android.vending.billing.InAppBillingService;

import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.Map;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowMediaPlayer.MediaInfo;
import org.robolectric.shadows.util.DataSource;

import sk.calbelix.timmy.mediaplayer.AudioPlayerService;

/** The host's part under Robolectric: what Android, its media stack and the Play Store do for the app. */
public class Host {
	public static InAppBillingService billing;
	public static ServiceController<AudioPlayerService> service;
	/** The screen last opened by next(), to turn it as a rotation would. */
	public static ActivityController<? extends Activity> screen;

	/** A new process: no player service yet, clips as long as their sound, the Play Store's billing bound. */
	public static void start() throws Exception {
		// Statics outlive a test, so the service's INSTANCE is cleared to begin as a new process
		// would.
		Field instance = AudioPlayerService.class.getDeclaredField("INSTANCE");
		instance.setAccessible(true);
		instance.set(null, null);
		service = null;
		Application app = RuntimeEnvironment.getApplication();
		final Map<DataSource, MediaInfo> clips = new HashMap<DataSource, MediaInfo>();
		for (Field raw : R.raw.class.getFields()) {
			int id = raw.getInt(null);
			// 8 kHz, 8-bit mono WAV: 8 bytes a millisecond after the 44-byte header
			int length = (app.getResources().openRawResource(id).readAllBytes().length - 44) / 8;
			clips.put(DataSource.toDataSource("android.resource://" + app.getPackageName() + "/" + id), new MediaInfo(length, 0));
		}
		// Any other source, such as a recording on storage, lasts 1000 ms.
		ShadowMediaPlayer.setMediaInfoProvider(source -> clips.getOrDefault(source, new MediaInfo(1000, 0)));
		billing = new InAppBillingService(app);
		// Binding with this action and the Play Store package reaches the billing fake.
		shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(
				new Intent("com.android.vending.billing.InAppBillingService.BIND").setPackage("com.android.vending"),
				new ComponentName("com.android.vending", "InAppBillingService"), billing);
	}

	/** Creates the service that the app started and destroys the one it stopped. */
	public static void services() {
		Application app = RuntimeEnvironment.getApplication();
		Intent started = shadowOf(app).getNextStartedService();
		// Only one service exists at a time; a start while one runs is ignored.
		if (started != null && service == null) {
			service = Robolectric.buildService(AudioPlayerService.class, started).create();
		}
		if (shadowOf(app).getNextStoppedService() != null && service != null) {
			service.destroy();
			service = null;
		}
		// Delivers work the create or destroy posted, such as service connections.
		ShadowLooper.idleMainLooper();
	}

	/** Opens the activity that the given one started, as Android would. */
	public static <T extends Activity> T next(Activity from, Class<T> type) {
		Intent intent = shadowOf(from).getNextStartedActivity();
		// Fails when nothing started or another activity did.
		if (intent == null || !intent.getComponent().getClassName().equals(type.getName())) {
			throw new AssertionError("expected " + type.getSimpleName() + " to start, got " + intent);
		}
		ActivityController<T> opened = Robolectric.buildActivity(type, intent).setup();
		screen = opened;
		// After setup, since the new screen may start or stop the player service.
		services();
		return opened.get();
	}
}
