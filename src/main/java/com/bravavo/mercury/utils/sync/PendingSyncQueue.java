package com.bravavo.mercury.utils.sync;

import com.bravavo.mercury.model.items.SyncTask;

import java.util.ArrayList;
import java.util.List;

/**
 * Sync requests pushed while their screen was closed or no passcode was set; the screen runs them
 * when it resumes with a passcode set.
 */
public class PendingSyncQueue {

    public static final List<SyncTask> tasks = new ArrayList<SyncTask>();
}
