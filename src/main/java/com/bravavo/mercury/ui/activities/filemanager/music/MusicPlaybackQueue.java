/*
 * Holds the playback queue of MediaPlaybackService as integer ids that PathIdMap converts to and
 * from file paths, plus a shuffle history. saveState writes the queue, history, positions and
 * modes to shared preferences, tagged with the storage card id. restoreState reads the queue back
 * only when that card id matches, reopens the saved track through the service and restores seek
 * and modes. Service fields such as playPos, currentPos and shuffleMode are read and written
 * directly.
 */
package com.bravavo.mercury.ui.activities.filemanager.music;

import android.content.SharedPreferences;

import com.bravavo.mercury.settings.AppSettings2;
import com.bravavo.mercury.settings.PathIdMap;
import com.bravavo.mercury.utils.FileUtils;
import com.bravavo.mercury.utils.files.StorageUtils;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.Vector;

class MusicPlaybackQueue {

	private final char hexdigits[];
	
	private ArrayList<Integer> queue;
	int cardId;
	Vector<Integer> history;
	final MediaPlaybackService service;
	private SharedPreferences prefs;
	private PathIdMap settings;

	public MusicPlaybackQueue(MediaPlaybackService service) {
		this.service = service;
		queue = new ArrayList<Integer>();
		// 100 is only the initial capacity, not a limit on history length.
		history = new Vector<Integer>(100);
		hexdigits = new char[] {
				'0', '1', '2', '3', '4', '5', '6', '7',
				'8', '9', 'a', 'b', 'c', 'd', 'e', 'f'
		};
		
		prefs = AppSettings2.getInstance().getPreferences();
		// Saved ids are tied to this card id so they are reused only on the same storage card.
		cardId = StorageUtils.getCardId(service);
		settings = AppSettings2.getPathIdMap(service.getApplicationContext());
	}

	void saveState(boolean saveQueue) {
		// When the service marks the queue unsaveable, nothing is written, not even the position.
		if (!service.queueSaveable) {
			return;
		}

		SharedPreferences.Editor editor = prefs.edit();
		if (saveQueue) {
			StringBuilder q = new StringBuilder();
			
			for (int i : queue) {
				// For example, a queue of ids 12 and 5 becomes "12;5;".
				q.append(i + ";");
			}
			editor.putString("queue", q.toString());
			editor.putInt("cardid", cardId);
			if (service.shuffleMode != MediaPlaybackService.SHUFFLE_NONE) {
				
				final int n = history.size();
				q.setLength(0);
				
				// each history entry is written as hex digits, lowest digit first
				for (int i = 0; i < n; i++) {
					int id = history.get(i);
					// Zero needs its own case because the digit loop would write nothing for it.
					if (id == 0) {
						q.append("0;");
					} else {
						while (id != 0) {
							final int index = id & 0xf;
							id = id >>> 4;
							q.append(hexdigits[index]);
						}
						q.append(";");
					}
				}
				editor.putString("history", q.toString());
			}
		}
		editor.putInt("curpos", service.playPos);
		if (service.player.isInitialized()) {
			// Without an initialized player the earlier seek position stays in the preferences.
			editor.putLong("seekpos", service.player.position());
		}

		editor.putInt("repeatmode", service.repeatMode);
		editor.putInt("shufflemode", service.shuffleMode);
		editor.apply();
	}

	final void restoreState() {
		int i;
		long seekpos;

		int cardid = cardId;

		if (prefs.contains("cardid")) {
			cardid = prefs.getInt("cardid", ~cardid);

		}
		String q = null;

		// If no card id was ever stored, cardid still equals cardId and the queue is read.
		if (cardid == cardId) {
			// Saved ids are valid for current SD card
			q = prefs.getString("queue", "");
		}

        
		int qlen = q != null ? q.length() : 0;
		// The shortest useful string is one entry, such as "0;", so anything shorter means no
		// queue.
		if (qlen > 1) {
			String[] list = q.split(";");
			queue.clear();
			// A bad entry stops parsing, and the ids read before it stay in the queue.
			try {
				for (String entry : list) {
					i = Integer.valueOf(entry);
					queue.add(i);
				}
				
			} catch (NumberFormatException e) {
				e.printStackTrace();
			}

			int curpos = prefs.getInt("curpos", 0);
			// A position outside the restored queue ends restoring; the queue is kept but no track
			// is opened.
			if (curpos < 0 || curpos >= queue.size()) {
				return;
			}

			service.playPos = curpos;
            service.openRetries = 20;
			service.quietMode = true;
			service.openCurrent();
			service.quietMode = false;
			
			if (service.player.isInitialized()) {
				seekpos = prefs.getLong("seekpos", 0);
				// The saved position falls back to 0 when negative or not before the duration;
				// 250000 with a 200000 duration seeks to 0.
				service.seek(seekpos < 0 || seekpos >= service.duration() ? 0 : seekpos);
			
				service.repeatMode = prefs.getInt("repeatmode", 0);
				// Any stored value other than REPEAT_ALL or REPEAT_CURRENT becomes REPEAT_NONE.
				if (service.repeatMode != MediaPlaybackService.REPEAT_ALL
						&& service.repeatMode != MediaPlaybackService.REPEAT_CURRENT) {
					service.repeatMode = MediaPlaybackService.REPEAT_NONE;
				}

				int shufmode = prefs.getInt("shufflemode", 0);
				if (shufmode != MediaPlaybackService.SHUFFLE_NORMAL) {
					shufmode = MediaPlaybackService.SHUFFLE_NONE;
				}
				
				if (shufmode != MediaPlaybackService.SHUFFLE_NONE) {
					// in shuffle mode we need to restore the history too
					q = prefs.getString("history", "");
					qlen = q != null ? q.length() : 0;
					
					if (qlen > 1) {
						history.clear();
						list = q.split(";");
						try {
						
							for (String entry : list){
								// entries were saved as hex digits, lowest digit first
								i = Integer.parseInt(new StringBuilder(entry).reverse().toString(), 16);
								history.add(i);
							}
						} catch (NumberFormatException e) {
							e.printStackTrace();
						}
					}
					
					// The service list may be smaller than the saved list,
					// so prune the history if it is longer than the queue:
					if(history.size() > queue.size()){
						history.clear();
					}

				}
				// Repeat and shuffle modes are applied only when the reopened player is
				// initialized.
				service.shuffleMode = shufmode;
			}

		}
	}

	public int size() {
		return queue.size();
	}

	public  ArrayList<Integer> indexesOf(String path) {
		ArrayList<Integer> indexes = new ArrayList<Integer>();

		// Returns every position holding the path's id; an id at 0 and 3 gives [0, 3].
		int id = idOf(path);
		for (int i = 0; i < queue.size(); i++) {
			if (id == queue.get(i)) {
				indexes.add(i);
			}
		}
		return indexes;
	}

	public  ArrayList<String> toPaths(ArrayList<Integer> idList) {
		return settings.toPaths(idList);
	}

	public  ArrayList<Integer> toIds(String[] paths) {
        return settings.toIds(paths);
	}

	public boolean addPaths(String[] paths, int position) {
		// the position is not valid
		if (position < 0) {
			queue.clear();
			position = 0;
		}

		// the position is not valid
		if (position > size()) {
			position = size();
		}

		queue.addAll(position, toIds(paths));
		return true;
	}


	public int historySize() {
		return history.size();
	}

	public  int idOf(String path) {
		return settings.toId(path);
	}

	public boolean differsFrom(String[] paths) {
		ArrayList<Integer> ids = toIds(paths);
		if (ids.size() != size()) {
			return true;
		}

		for (int i = 0; i < ids.size(); i++) {
			Integer id = ids.get(i);

			// Ids are compared position by position, so the same items in another order count as
			// different.
			if (id == null || !id.equals(queue.get(i))) {
				return true;
			}
		}

		return false;
	}

	public ArrayList<String> getPaths() {
		return toPaths(queue);
	}

	public Iterator<Integer> queueIterator() {
		return queue.iterator();
	}

	public String getCurrentPath() {
		// Uses currentPos, while getPlayingPath uses playPos; an out-of-range index gives an empty
		// string.
		if (service.currentPos >= 0 && service.currentPos < queue.size()) {
			int id = queue.get(service.currentPos);
			return settings.toPath(id);
		}
		return "";
	}

	public int removeMissing() {
		Iterator<Integer> ids = queueIterator();
		int removed = 0;

		while (ids.hasNext()) {
			Integer next = ids.next();
			String path = settings.toPath(next);
			if (!FileUtils.exists(path)) {
				// Removing through the iterator shrinks the queue in place, so later positions
				// shift down, and the path's id mapping is dropped.
				ids.remove();

				settings.forget(path);
				++removed;
			}
		}
		return removed;
	}
	
	public String getPlayingPath(){
		if (service.playPos >= 0 && service.playPos < queue.size()) {
			int id = queue.get(service.playPos);
			return settings.toPath(id);
		}
		return "";
	}
}
