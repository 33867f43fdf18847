package com.bravavo.mercury.utils.files;

/**
 * The kind of media a file operation works on.
 */
public enum FileType {
    FILE_AUDIO, FILE_IMAGE
}
