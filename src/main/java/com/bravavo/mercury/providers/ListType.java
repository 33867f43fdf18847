package com.bravavo.mercury.providers;

/**
 * Which reading list a URI names.
 */
public enum ListType {
    READINGLIST, POCKET_LIST, UNKOWN
}
