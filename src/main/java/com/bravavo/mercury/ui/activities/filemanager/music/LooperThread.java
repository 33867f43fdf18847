/*
 * Starts a minimum-priority thread that runs its own Looper, and blocks the constructor on a lock
 * until that thread has created it. getLooper therefore returns the looper once construction ends.
 * Interrupts during the wait are ignored.
 */
package com.bravavo.mercury.ui.activities.filemanager.music;

import android.os.Looper;

class LooperThread implements Runnable {

	private Looper looper;
	private final Object lock = new Object();

	LooperThread(String name) {
		Thread t = new Thread(null, this, name);
		t.setPriority(Thread.MIN_PRIORITY);
		t.start();
		synchronized (lock) {
			while (looper == null) {
				try {
					lock.wait();
				} catch (InterruptedException e) {
				}
			}
		}
	}

	public Looper getLooper() {
		return looper;
	}

	public void quit() {
        looper.quit();
    }

	@Override
	public void run() {
		synchronized (lock) {
			Looper.prepare();
			looper = Looper.myLooper();
			lock.notifyAll();
		}
		Looper.loop();
	}
}
