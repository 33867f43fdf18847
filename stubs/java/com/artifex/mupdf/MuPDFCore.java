package com.artifex.mupdf;

import android.content.Context;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Stand-in for MuPDF's document core (the native PDF library is not served). It renders nothing:
 * it checks that the file is a PDF, counts its page objects and sees whether it is encrypted.
 * It cannot decrypt, so no password is accepted.
 */
public class MuPDFCore {

    private static final Pattern PAGE = Pattern.compile("/Type\\s*/Page(?![a-zA-Z])");

    private final int pageCount;
    private final boolean encrypted;

    public MuPDFCore(Context context, String path) throws IOException {
        File file = new File(path);
        byte[] data = new byte[(int) file.length()];
        InputStream in = new FileInputStream(file);
        try {
            int read = 0;
            while (read < data.length) {
                int n = in.read(data, read, data.length - read);
                if (n < 0) {
                    break;
                }
                read += n;
            }
        } finally {
            in.close();
        }
        String text = new String(data, StandardCharsets.ISO_8859_1);
        if (!text.startsWith("%PDF-")) {
            throw new IOException("not a PDF: " + path);
        }
        int pages = 0;
        Matcher matcher = PAGE.matcher(text);
        while (matcher.find()) {
            pages++;
        }
        pageCount = pages;
        encrypted = text.contains("/Encrypt");
    }

    public boolean needsPassword() {
        return encrypted;
    }

    public boolean authenticatePassword(String password) {
        return false;
    }

    public int countPages() {
        return pageCount;
    }

    public void onDestroy() {
    }
}
