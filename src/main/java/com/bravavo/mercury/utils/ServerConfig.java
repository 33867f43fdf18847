package com.bravavo.mercury.utils;

/**
 * The Wi-Fi transfer server's settings.
 */
public class ServerConfig {

    /** The port the transfer server listens on (the cloud sync sends links to it). */
    public static final int PORT = 8888;
}
