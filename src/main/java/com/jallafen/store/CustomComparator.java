/*
 * Comparator for java.io.File that sorts by modification time and then by name; File.lastModified
 * gives 0 for a missing file, so such entries sort first.
 */
package com.jallafen.store;

import java.io.File;
import java.util.Comparator;

/**
 * Orders downloaded pack folders oldest first, so a new download is added at the end and the
 * positions of the packs already listed stay the same. Folders of the same age go by name.
 */
public class CustomComparator implements Comparator<File> {

    @Override
    public int compare(File first, File second) {
        int byAge = Long.compare(first.lastModified(), second.lastModified());
        return byAge != 0 ? byAge : first.getName().compareTo(second.getName());
    }
}
