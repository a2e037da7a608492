/*
 * Holds one episode's texts and index, and finds, sorts and deletes the voice recordings kept for
 * it in a per-episode folder on external storage. isDubbed lists that folder and caches the sorted
 * files, which getDubbing then returns, so getDubbing gives null until isDubbed has run. Equality
 * and hashing use only index and playDubbing, so a copy with playDubbing set counts as a different
 * episode from the plain one.
 */
package sk.calbelix.timmy.core;

import android.content.Context;
import android.os.Environment;

import java.io.File;
import java.io.Serializable;
import java.util.Arrays;
import java.util.Comparator;

/**
 * Class representing single Timmy episode.
 */
public class Episode implements Serializable, Comparable<Episode> {
	private static final long serialVersionUID = -4451505751234132925L;
	public final String name;
	public final String description;
	public final String[] episode;
	public final String[] dubbingText;
	public final String prologue;
	public final int index;
	public final int recordId;
	public boolean available = false;
	public boolean playDubbing = false;
	private File[] dubbing;

	/**
	 * Stores the arrays as given, without copying them.
	 */
	public Episode(int index, String name, String description, String[] episode, String[] dubbingText, String prologue, int recordId) {
		this.index = index;
		this.name = name;
		this.description = description;
		this.episode = episode;
		this.dubbingText = dubbingText;
		this.prologue = prologue;
		this.recordId = recordId;
	}

	@Override
	public int compareTo(Episode another) {
		// Orders by index alone; no other field plays a part.
		return Integer.compare(index, another.index);
	}

	public boolean isDubbed(Context context) {
		String folderPath = Environment.getExternalStorageDirectory().getAbsolutePath();
		folderPath += "/timmy_recording";
		// For index 3 the folder is the external storage root followed by /timmy_recording/ep3/.
		folderPath += "/ep" + index + "/";
		File f = new File(folderPath);
		// listFiles gives null when the folder is missing or unreadable, and both null and an
		// empty array make the method return false.
		dubbing = f.listFiles();
		// The listing has no order of its own; pages are named by their number, so 2.mp4 comes
		// before 10.mp4.
		if (dubbing != null) {
			Arrays.sort(dubbing, new Comparator<File>() {
				@Override
				public int compare(File a, File b) {
					// Names of equal length fall back to plain string order, so 8.mp4 sorts before
					// 9.mp4.
					int byLength = a.getName().length() - b.getName().length();
					return byLength != 0 ? byLength : a.getName().compareTo(b.getName());
				}
			});
		}
		if (dubbing != null && dubbing.length != 0) {
			return true;
		}
		return false;
	}

	public void deleteDubbing(Context context) {
		String folderPath = Environment.getExternalStorageDirectory().getAbsolutePath();
		folderPath += "/timmy_recording";
		folderPath += "/ep" + index + "/";
		File f = new File(folderPath);
		deleteDirectory(f);
	}

	/**
	 * Empties the folder depth first and then deletes the folder itself; the result is that last
	 * delete alone, which only succeeds once the folder is empty.
	 */
	private boolean deleteDirectory(File path) {
		if (path.exists()) {
			File[] files = path.listFiles();
			if (files == null) {
				return true;
			}
			for (int i = 0; i < files.length; i++) {
				if (files[i].isDirectory()) {
					deleteDirectory(files[i]);
				} else {
					files[i].delete();
				}
			}
		}
		return (path.delete());
	}

	public File[] getDubbing() {
		return dubbing;
	}

	public Episode copy() {
		// The copy shares the same arrays and recording list, and starts with available and
		// playDubbing false whatever this episode holds.
		Episode copy = new Episode(index, name, description, episode, dubbingText, prologue, recordId);
		copy.dubbing = dubbing;
		return copy;
	}

	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		// For index 2 with playDubbing true this gives 31*(31+2)+1231 = 2254; with false it gives
		// 2260.
		result = prime * result + index;
		result = prime * result + ((playDubbing == true) ? 1231 : 1237);
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (getClass() != obj.getClass())
			return false;
		Episode other = (Episode) obj;
		if (index != other.index) {
			return false;
		}
		if (playDubbing != other.playDubbing) {
			return false;
		}
		return true;
	}

	@Override
	public String toString() {
		return name + " " + index + " Dubbing: " + playDubbing;
	}
}
