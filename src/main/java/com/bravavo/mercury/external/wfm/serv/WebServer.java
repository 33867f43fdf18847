/*
 * An HTTP server rooted at one folder. Each request URI is resolved under the root: a directory
 * answers with an HTML listing and an upload form, and a file is streamed back as
 * application/octet-stream. A POST to a directory first stores the uploaded file there, then
 * returns the listing. A path that resolves outside the root or does not exist gets 404, and an
 * IOException becomes 500 with its message.
 */
package com.bravavo.mercury.external.wfm.serv;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

import com.bravavo.mercury.ui.activities.filemanager.FileManagerPresenter;

import fi.iki.elonen.NanoHTTPD;

/**
 * The Wi-Fi transfer server: lists the folders of the shared root, sends its files to a browser on
 * the same network and keeps the files that the browser uploads to a folder.
 */
public class WebServer extends NanoHTTPD {

    /**
     * Codes passed to OnWebServListener.onError: WebService sends ERR_STORE when storage is not
     * mounted and ERR_NETWORK when starting the server throws.
     */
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
            // Compares canonical paths, so with root "/sdcard" the URI "/../data" resolves to
            // "/data", fails the prefix test and gets 404.
            if (!file.getCanonicalPath().startsWith(root.getCanonicalPath()) || !file.exists()) {
                return newFixedLengthResponse(Response.Status.NOT_FOUND, MIME_PLAINTEXT, "Not found");
            }
            if (file.isDirectory()) {
                if (Method.POST.equals(session.getMethod())) {
                    store(session, file);
                }
                // A POST answers with the same listing, which then shows the stored file.
                return newFixedLengthResponse(Response.Status.OK, MIME_HTML, listing(session.getUri(), file));
            }
            // The open stream and the file length go to NanoHTTPD, which sends exactly that many
            // bytes.
            return newFixedLengthResponse(Response.Status.OK, "application/octet-stream",
                    new FileInputStream(file), file.length());
        } catch (IOException e) {
            return newFixedLengthResponse(Response.Status.INTERNAL_ERROR, MIME_PLAINTEXT, e.getMessage());
        }
    }

    /** Keeps the file sent in the listing form's "file" field in the folder, under its own name. */
    private static void store(IHTTPSession session, File dir) throws IOException {
        Map<String, String> files = new HashMap<String, String>();
        try {
            // parseBody saves the upload to a temporary file and fills the map with field name to
            // temporary path; a ResponseException is rethrown as IOException so serve answers 500.
            session.parseBody(files);
        } catch (ResponseException e) {
            throw new IOException(e.getMessage());
        }
        // The "file" parameter holds the file name the browser sent with the upload.
        String name = session.getParms().get("file");
        if (files.containsKey("file") && name != null && name.length() > 0) {
            // getName keeps only the last path element of the sent name, so "../../x.txt" becomes
            // "x.txt" and the copy lands in this folder.
            FileManagerPresenter.copy(new File(files.get("file")), new File(dir, new File(name).getName()));
        }
    }

    private static String listing(String path, File dir) throws IOException {
        // Ensures a trailing slash so entry names join onto it: "/Music" becomes "/Music/".
        String base = path.endsWith("/") ? path : path + "/";
        StringBuilder html = new StringBuilder("<html><body><h3>").append(base).append("</h3><ul>");
        File[] files = dir.listFiles();
        // listFiles returns null when the folder cannot be read; the loop then adds no entries.
        for (int i = 0; files != null && i < files.length; i++) {
            String name = files[i].getName() + (files[i].isDirectory() ? "/" : "");
            // URLEncoder writes spaces as "+", so "+" is turned into "%20" for a path: "my
            // song.mp3" links to "my%20song.mp3"; folders get a trailing slash, and "<" is escaped
            // only in the shown text.
            html.append("<li><a href=\"").append(base).append(URLEncoder.encode(files[i].getName(), "UTF-8")
                    .replace("+", "%20")).append(files[i].isDirectory() ? "/" : "").append("\">")
                    .append(name.replace("<", "&lt;")).append("</a></li>");
        }
        // The form has no action, so the upload posts to the current URL, the listed folder.
        return html.append("</ul><form method=\"post\" enctype=\"multipart/form-data\">")
                .append("<input type=\"file\" name=\"file\"><input type=\"submit\" value=\"Upload\">")
                .append("</form></body></html>").toString();
    }
}
