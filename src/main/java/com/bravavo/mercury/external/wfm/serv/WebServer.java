package com.bravavo.mercury.external.wfm.serv;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.net.URLEncoder;

import fi.iki.elonen.NanoHTTPD;

/**
 * The Wi-Fi transfer server: lists the folders of the shared root and sends its files to a
 * browser on the same network.
 */
public class WebServer extends NanoHTTPD {

    public static final int ERR_STORE = 258;
    public static final int ERR_NETWORK = 259;

    /** Told when the server starts, stops or fails (ERR_STORE, ERR_NETWORK). */
    public interface OnWebServListener {
        void onStarted();

        void onStopped();

        void onError(int errFlag);
    }

    private final File root;

    public WebServer(int port, File root) {
        super(port);
        this.root = root;
    }

    @Override
    public Response serve(IHTTPSession session) {
        File file = new File(root, session.getUri());
        try {
            if (!file.getCanonicalPath().startsWith(root.getCanonicalPath()) || !file.exists()) {
                return newFixedLengthResponse(Response.Status.NOT_FOUND, MIME_PLAINTEXT, "Not found");
            }
            if (file.isDirectory()) {
                return newFixedLengthResponse(Response.Status.OK, MIME_HTML, listing(session.getUri(), file));
            }
            return newFixedLengthResponse(Response.Status.OK, "application/octet-stream",
                    new FileInputStream(file), file.length());
        } catch (IOException e) {
            return newFixedLengthResponse(Response.Status.INTERNAL_ERROR, MIME_PLAINTEXT, e.getMessage());
        }
    }

    private static String listing(String path, File dir) throws IOException {
        String base = path.endsWith("/") ? path : path + "/";
        StringBuilder html = new StringBuilder("<html><body><h3>").append(base).append("</h3><ul>");
        File[] files = dir.listFiles();
        for (int i = 0; files != null && i < files.length; i++) {
            String name = files[i].getName() + (files[i].isDirectory() ? "/" : "");
            html.append("<li><a href=\"").append(base).append(URLEncoder.encode(files[i].getName(), "UTF-8")
                    .replace("+", "%20")).append(files[i].isDirectory() ? "/" : "").append("\">")
                    .append(name.replace("<", "&lt;")).append("</a></li>");
        }
        return html.append("</ul></body></html>").toString();
    }
}
