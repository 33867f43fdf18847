package com.bravavo.mercury.ui.activities.filemanager.common.type;

/**
 * What a file is, for choosing the screen or app that opens it.
 */
public enum FileType {
    pdf, text, document, image, audio, video, html, archive, apk, unknown
}
