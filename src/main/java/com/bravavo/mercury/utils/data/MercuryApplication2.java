package com.bravavo.mercury.utils.data;

import android.app.Application;

/**
 * The application as the music screens name it; MercuryApplication is the one class that runs.
 */
public abstract class MercuryApplication2 extends Application {
}
