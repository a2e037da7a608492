/*
 * An Android service that plays a queue of episodes, starting each with an intro clip and, when
 * the queue runs out, ending with an outro clip. The flags playingIntro, playingOutro and
 * listeningToDubbing record which clip is running, and onCompletion reads them to chain each
 * finished clip into the next step: intro to episode, episode or last dubbing file to moveToNext,
 * and outro to shutdown. next, previous and the end of the outro move episodes between the played
 * and upcoming lists around currentEpisode. One Timer drives the 50 ms progress updates, the
 * one-second sleep countdown and the sleep stop and fade tasks, all on its own background thread.
 */
package sk.calbelix.timmy.mediaplayer;

import android.app.Notification;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.IBinder;
import android.support.v4.app.NotificationCompat;

import java.io.IOException;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import sk.calbelix.timmy.EpisodesActivity;
import sk.calbelix.timmy.R;
import sk.calbelix.timmy.TimmyActivity;
import sk.calbelix.timmy.core.Episode;

/**
 * Plays a queue of episodes split around the current one: beforeplayList holds those already
 * played, afterplayList those still to come. Each episode is wrapped in the intro and outro clips,
 * and without looping the queue ends on the outro.
 */
public class AudioPlayerService extends Service implements MediaPlayer.OnCompletionListener {
    /**
     * Episodes already played, oldest first; previous() takes from its end.
     */
    private List<Episode> beforeplayList;
    /**
     * Episodes still to come; next() takes from its front.
     */
    private List<Episode> afterplayList;
    private boolean loop;
    private boolean shuffle;
    private boolean sleep;
    private boolean continueosSleep;
    private boolean listeningToDubbing;
    /**
     * Starts true so that the first play() begins with the intro clip.
     */
    private boolean playingIntro;
    private boolean playingOutro;
    private Episode currentEpisode;
    private MediaPlayer player;
    private AudioPlayerListener audioPlayerListener;
    private TimerListener timerListener;
    private Timer timer;
    private TimerTask stopTask;
    private TimerTask fadeTask;
    /**
     * Remaining sleep time in milliseconds, lowered by the one-second countdown task.
     */
    private long time;
    /**
     * Playback volume while fading, 1 being full; each fade step lowers it by 0.2.
     */
    private float volume;
    /**
     * Position of the dubbing file being played within currentEpisode.getDubbing().
     */
    private int pageIndex;

    /**
     * Holds the running instance; it is cleared when that instance is destroyed.
     */
    private static AudioPlayerService INSTANCE;
    /**
     * A fixed ID makes each showNotification call replace the previous notification instead of
     * adding another.
     */
    private static final int NOTIFICATION_ID = 136436874;

    @Override
    public IBinder onBind(Intent intent) {
        // Binding is refused; callers reach the service through getInstance().
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();

        beforeplayList = new LinkedList<Episode>();
        afterplayList = new LinkedList<Episode>();
        loop = false;
        shuffle = false;
        volume = 1f;
        sleep = false;
        continueosSleep = false;
        listeningToDubbing = false;
        playingIntro = true;
        playingOutro = false;

        // Only the first instance is kept, and onDestroy clears it.
        if (INSTANCE == null) {
            INSTANCE = this;
        }

        timer = new Timer();

        // Progress tick: every 50 ms, while a player is playing and a listener and episode are
        // set, it reports the position. It locks the service so the player cannot be swapped out
        // mid-report.
        timer.scheduleAtFixedRate(new TimerTask() {

            @Override
            public void run() {
                synchronized (AudioPlayerService.this) {
                    if (player != null && player.isPlaying()) {
                        if (audioPlayerListener != null) {
                            if (currentEpisode != null) {
                                audioPlayerListener.onRefresh(currentEpisode, player);
                            }
                        }
                    }
                }
            }
        }, 0, 50);

        // Countdown tick: each second, while a listener is set and either sleep mode is on, it
        // takes 1000 ms off time and reports what is left. For example, time 125000 becomes
        // 124000, so second is 124 and the listener gets 2 min 4 sec.
        timer.scheduleAtFixedRate(new TimerTask() {
            @Override
            public void run() {
                if (timerListener != null) {
                    if (sleep || continueosSleep) {
                        time = time - 1000;
                        long second = time / 1000;
                        int sec = (int) (second % 60);
                        int min = (int) (second / 60);
                        timerListener.onRefresh(min, sec);
                    }
                }
            }
        }, 0, 1000);

    }

    public void play() {
        // Starts the current episode, beginning with its intro if playingIntro is set.
        play(currentEpisode);
    }

    /**
     * A null episode does nothing. The argument only decides between dubbing and the recording;
     * the recording, listener call and notification all use currentEpisode.
     */
    public synchronized void play(Episode episode) {
        if (episode != null) {
            if (playingIntro) {
                playIntro();
            } else {
                if (episode.playDubbing) {
                    playDubbed();
                } else {
                    listeningToDubbing = false;
                    // The old player is released first, so only one MediaPlayer holds audio
                    // resources at a time.
                    if (player != null) {
                        player.stop();
                        player.release();
                    }
                    // Plays the episode's bundled resource, and its completion leads back to
                    // onCompletion.
                    player = MediaPlayer.create(this, currentEpisode.recordId);
                    player.setOnCompletionListener(this);
                    player.start();
                    if (audioPlayerListener != null) {
                        audioPlayerListener.onEpisodeStart(currentEpisode, player);
                    }
                    showNotification("Timmy", getResources().getString(R.string.playing, currentEpisode.name));
                }
            }
        }
    }

    private void showNotification(String title, String text) {
        // Creates an Intent for the Activity
        Intent notifyIntent = new Intent(this, TimmyActivity.class);
        // Brings an existing instance of the Activity to the front instead of stacking a new one
        notifyIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP |
                Intent.FLAG_ACTIVITY_SINGLE_TOP);
        // Creates the PendingIntent
        PendingIntent notifyPendingIntent =
                PendingIntent.getActivity(
                        this,
                        0,
                        notifyIntent,
                        0
                );

        Notification notification = new NotificationCompat.Builder(this)
                .setContentTitle(title)
                .setContentText(text)
                .setSmallIcon(R.drawable.ic_launcher)
                .setContentIntent(notifyPendingIntent)
                .build();

        // Keeps the service in the foreground with this notification while playback runs.
        startForeground(NOTIFICATION_ID, notification);
    }

    /**
     * Starts the dubbing from its first file; onCompletion then steps through the remaining files.
     */
    public void playDubbed() {
        listeningToDubbing = true;
        playDubbedSegment(currentEpisode);
        showNotification("Timmy", getResources().getString(R.string.playing, currentEpisode.name));
    }

    private void playDubbedSegment(Episode episode) {
        pageIndex = 0;
        playDubbedSegment(episode, pageIndex);
    }

    /**
     * Plays a single dubbing file, with pageIndex indexing currentEpisode.getDubbing(). A file
     * that cannot be read is released and skipped, as if it had completed.
     */
    private synchronized void playDubbedSegment(Episode episode, int pageIndex) {
        try {
            if (player != null) {
                player.stop();
                player.release();
            }
            player = new MediaPlayer();
            player.setOnCompletionListener(this);
            // Dubbing files come from storage, so the player is built with setDataSource and a
            // blocking prepare() rather than MediaPlayer.create.
            player.setDataSource(this, Uri.parse(currentEpisode.getDubbing()[pageIndex].getAbsolutePath()));
            player.prepare();
            player.start();
            if (audioPlayerListener != null) {
                audioPlayerListener.onEpisodeStart(episode, player);
            }
        } catch (IllegalStateException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
            player.release();
            player = null;
            // Treats the unreadable file as finished, so onCompletion moves to the next file or,
            // after the last one, to the next episode.
            onCompletion(null);
        }
    }

    /**
     * Does not change playingIntro; moveToNext or onCreate set it, and onCompletion clears it
     * after the intro ends.
     */
    public synchronized void playIntro() {
        if (player != null) {
            player.stop();
            player.release();
        }
        player = MediaPlayer.create(this, R.raw.intro);
        player.setOnCompletionListener(this);
        player.start();
        if (audioPlayerListener != null) {
            if (currentEpisode != null) {
                audioPlayerListener.onEpisodeStart(currentEpisode, player);
            }
        }
        showNotification("Timmy", getResources().getString(R.string.playing, currentEpisode.name));
    }

    /**
     * The flag is set first so that the outro's own completion takes the shutdown branch in
     * onCompletion.
     */
    public synchronized void playOutro() {
        playingOutro = true;
        if (player != null) {
            player.stop();
            player.release();
        }
        player = MediaPlayer.create(this, R.raw.outro);
        player.setOnCompletionListener(this);
        player.start();
        if (audioPlayerListener != null) {
            if (currentEpisode != null) {
                // The listener is told the episode ended as soon as the outro starts.
                audioPlayerListener.onEpisodeEnd(currentEpisode, player);
            }
        }
    }


    /**
     * Runs when any clip ends, including the intro and the outro, so the listener hears
     * onEpisodeEnd for each of them.
     */
    @Override
    public synchronized void onCompletion(MediaPlayer mp) {

        if (audioPlayerListener != null) {
            if (currentEpisode != null) {
                audioPlayerListener.onEpisodeEnd(currentEpisode, player);
            }
        }
        // The flag must be cleared before play(), otherwise play() would start the intro again.
        if (playingIntro) {
            playingIntro = false;
            play();
        } else if (playingOutro) {
            player.stop();
            player.release();
            player = null;
            playingOutro = false;
            swapBeforeAndAfter();
            // The service shuts itself down only when the episodes screen is not running.
            if (!EpisodesActivity.isActivityRunning()) {
                stopSelf();
                stopForeground(true);
            }
        } else {
            // Steps through the dubbing files. With 3 files and pageIndex 2, the index becomes 3,
            // which is at least 3, so it resets and the next episode starts.
            if (listeningToDubbing) {
                pageIndex++;
                if (pageIndex >= currentEpisode.getDubbing().length) {
                    pageIndex = 0;
                    moveToNext();
                } else {
                    playDubbedSegment(currentEpisode, pageIndex);
                }
            } else {
                moveToNext();
            }
        }
    }

    private void moveToNext() {
        moveToNext(true);
    }

    /**
     * Sets playingIntro first so that the next episode starts with its intro. When playNext is
     * false, it only advances the queue position. With looping on, the queue wraps around.
     */
    private void moveToNext(boolean playNext) {
        if (hasNext() || loop) {
            playingIntro = true;
            next(playNext);
        } else {
            if (playNext) {
                playOutro();
            }
        }
    }

    /**
     * Requires an existing player; with none, this throws a NullPointerException.
     */
    public void pause() {
        player.pause();
    }

    public void resume() {
        player.start();
    }

    /**
     * Also cancels both sleep modes, with or without a player. Pending sleep tasks see their flag
     * cleared and do nothing.
     */
    public synchronized void stop() {
        if (player != null) {
            player.stop();
            if (audioPlayerListener != null) {
                if (currentEpisode != null) {
                    audioPlayerListener.onEpisodeEnd(currentEpisode, player);
                }
            }
        }
        if (timerListener != null) {
            timerListener.onTimerFinished();
        }
        sleep = false;
        continueosSleep = false;
    }

    public void next() {
        this.next(true);
    }

    /**
     * With looping on, the current episode joins the played list and an empty upcoming list is
     * refilled by swapping in the played list, so the queue wraps around, a single episode onto
     * itself. Without looping, the call does nothing at the end of the queue. The catch swallows
     * the error when there is no episode at all.
     */
    public synchronized void next(boolean playNext) {
        try {
            if (loop) {
                if (currentEpisode != null) {
                    beforeplayList.add(currentEpisode);
                }
                // Example with looping: played [A], current B and upcoming [] become played [A,
                // B]; the swap makes upcoming [A, B], and A becomes current.
                if (!hasNext()) {
                    swapBeforeAndAfter();
                }
                // With no episodes at all, remove(0) throws an exception that the catch below
                // swallows.
                currentEpisode = afterplayList.remove(0);
                if (playNext) {
                    play();
                }
            } else {
                if (hasNext()) {
                    if (currentEpisode != null) {
                        beforeplayList.add(currentEpisode);
                    }
                    currentEpisode = afterplayList.remove(0);
                    if (playNext) {
                        play();
                    }
                }
            }
        } catch (IndexOutOfBoundsException ex) {

        }
    }

    private void swapBeforeAndAfter() {
        List<Episode> temp = beforeplayList;
        beforeplayList = afterplayList;
        afterplayList = temp;
    }

    public boolean hasNext() {
        return !afterplayList.isEmpty();
    }

    /**
     * Mirrors next(): the current episode goes to the front of the upcoming list and the last
     * played one becomes current. With looping and nothing played, the lists swap first. Playback
     * always starts.
     */
    public synchronized void previous() {
        try {
            if (loop) {
                if (currentEpisode != null) {
                    afterplayList.add(0, currentEpisode);
                }
                if (!hasPrevious()) {
                    swapBeforeAndAfter();
                }
                currentEpisode = beforeplayList.remove(beforeplayList.size() - 1);
                play();
            } else {
                if (hasPrevious()) {
                    if (currentEpisode != null) {
                        afterplayList.add(0, currentEpisode);
                    }
                    currentEpisode = beforeplayList.remove(beforeplayList.size() - 1);
                    play();
                }
            }
        } catch (IndexOutOfBoundsException ex) {

        }
    }

    public boolean hasPrevious() {
        return !beforeplayList.isEmpty();
    }

    @Override
    public synchronized void onDestroy() {
        // Cancelling the timer also drops any pending sleep stop and fade tasks.
        super.onDestroy();
        timer.cancel();
        // Stopping the service, e.g. when headphones are unplugged, also silences and releases the
        // player.
        stop();
        if (player != null) {
            player.release();
            player = null;
        }
        INSTANCE = null;
    }

    /**
     * The first episode added becomes current without playing. In order, an episode whose index is
     * above every played episode's index joins the upcoming list, otherwise the played list, and
     * that list is re-sorted. For example, with played indices 1 and 4, index 3 goes to the played
     * list and index 7 to the upcoming one; with nothing played, maxIndex stays -1. In shuffle
     * mode the upcoming list is reshuffled.
     */
    public void addEpisode(Episode episode) {
        if (currentEpisode == null) {
            currentEpisode = episode;
        } else {
            if (!shuffle) {
                int maxIndex = -1;
                for (Episode beforeEpisode : beforeplayList) {
                    int index = beforeEpisode.index;
                    if (index > maxIndex) {
                        maxIndex = index;
                    }
                }
                if (maxIndex < episode.index) {
                    afterplayList.add(episode);
                    Collections.sort(afterplayList);
                } else {
                    beforeplayList.add(episode);
                    Collections.sort(beforeplayList);
                }
            } else {
                afterplayList.add(episode);
                Collections.shuffle(afterplayList);
            }
        }
    }

    public synchronized void removeEpisode(Episode episode) {
        // With no episode current, the episode is only taken out of the lists. Removing the last
        // remaining episode stops and discards the player.
        if (episode.equals(currentEpisode)) {
            // Current is cleared first so moveToNext does not put the removed episode into the
            // played list. It only starts the next episode if something was playing.
            if (hasNext()) {
                currentEpisode = null;
                moveToNext(isPlaying());
            } else {
                if (audioPlayerListener != null) {
                    audioPlayerListener.onEpisodeEnd(currentEpisode, player);
                }
                currentEpisode = null;
                if (player != null) {
                    player.stop();
                    player.release();
                }
                player = null;
            }
        } else {
            // Only the first match in each list is removed.
            removeFromList(afterplayList, episode);
            removeFromList(beforeplayList, episode);
        }
    }

    /**
     * Returns whether a match was found and removed.
     */
    private boolean removeFromList(List<Episode> list, Episode episode) {
        try {
            for (int i = 0; i < list.size(); i++) {
                if (list.get(i).equals(episode)) {
                    list.remove(i);
                    return true;
                }
            }
        } catch (Exception ex) {
            return false;
        }
        return false;
    }

    /**
     * Cancels the stop and fade tasks of the sleep time set before, so only the latest one fires.
     */
    private void cancelSleepTasks() {
        if (stopTask != null) {
            stopTask.cancel();
        }
        if (fadeTask != null) {
            fadeTask.cancel();
        }
    }

    public void setSleep(int min, int sec) {
        // Converts to milliseconds, for example 1 min 30 s to 90000. A delay of 2000 ms or less,
        // including zero, turns sleep off.
        long delay = 1000 * (min * 60 + sec);
        cancelSleepTasks();
        if (delay > 2000) {
            sleep = true;
            time = delay;
            // The task checks the flag, so a stop() or a reset before it fires makes it do
            // nothing.
            timer.schedule(stopTask = new TimerTask() {
                @Override
                public void run() {
                    if (sleep) {
                        stop();
                    }
                }
            }, delay);
        } else {
            sleep = false;
        }
    }

    public void setContinueosSleep(int min, int sec) {
        long delay = 1000 * (min * 60 + sec);
        cancelSleepTasks();
        // Same thresholds as setSleep, and the volume is reset to full before the fade begins.
        if (delay > 2000) {
            continueosSleep = true;
            time = delay;
            volume = 1f;
            timer.schedule(stopTask = new TimerTask() {
                @Override
                public void run() {
                    if (continueosSleep) {
                        stop();
                    }
                }
            }, delay);
            // Fades the volume out from full in five steps over the sleep period
            timer.scheduleAtFixedRate(fadeTask = new TimerTask() {
                @Override
                public void run() {
                    synchronized (AudioPlayerService.this) {
                        if (player != null) {
                            if (continueosSleep) {
                                // The first step runs immediately, so with a 60 s delay the volume
                                // is 0.8 at once, 0.6 at 12 s, and about 0 at 48 s.
                                volume -= 0.2f;
                                player.setVolume(volume, volume);
                            }
                        }
                    }
                }
            }, 0, delay / 5);
        } else {
            continueosSleep = false;
        }
    }

    /**
     * Reorders both lists in place; turning shuffle off sorts them by Episode's natural order. The
     * current episode stays put.
     */
    public void setShuffle(boolean shuffle) {
        this.shuffle = shuffle;
        if (shuffle) {
            Collections.shuffle(beforeplayList);
            Collections.shuffle(afterplayList);
        } else {
            Collections.sort(beforeplayList);
            Collections.sort(afterplayList);
        }
    }

    public boolean isLooping() {
        return loop;
    }

    public void setLooping(boolean loop) {
        this.loop = loop;
    }

    public boolean isPlaying() {
        if (player != null) {
            return player.isPlaying();
        } else {
            return false;
        }
    }

    public boolean isShuffle() {
        return shuffle;
    }

    /**
     * Returns true when there is no player, so play() has to start one.
     */
    public boolean hasNoPlayer() {
        return player == null;
    }

    public boolean isSleep() {
        return sleep;
    }

    public boolean isContinueosSleep() {
        return continueosSleep;
    }

    /**
     * Membership uses equals, across both lists and the current episode.
     */
    public boolean isEpisodeInPlaylist(Episode episode) {
        return (beforeplayList.contains(episode)
                || afterplayList.contains(episode))
                || ((currentEpisode != null) && (currentEpisode.equals(episode)));
    }

    public void setAudioPlayerListener(AudioPlayerListener audioPlayerListener) {
        this.audioPlayerListener = audioPlayerListener;
    }

    public void setTimerListener(TimerListener timerListener) {
        this.timerListener = timerListener;
    }

    /**
     * Returns null before the service is created and after it is destroyed.
     */
    public static AudioPlayerService getInstance() {
        return INSTANCE;
    }

    /**
     * onRefresh is called on the Timer's background thread, as is onEpisodeEnd when a sleep task
     * calls stop().
     */
    public interface AudioPlayerListener {
        public void onEpisodeStart(Episode episode, MediaPlayer mediaPlayer);

        public void onEpisodeEnd(Episode episode, MediaPlayer mediaPlayer);

        public void onRefresh(Episode episode, MediaPlayer mediaPlayer);
    }

    /**
     * onRefresh comes once a second from the Timer thread; onTimerFinished comes from every stop()
     * call.
     */
    public interface TimerListener {
        public void onRefresh(int min, int sec);

        public void onTimerFinished();
    }
}
