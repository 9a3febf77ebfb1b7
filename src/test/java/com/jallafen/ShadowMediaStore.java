/*
 * Replaces MediaStore.scanFile so that every scan returns the given file's own Uri, leaving the
 * path readable from it.
 */
package com.jallafen;

import android.content.ContentResolver;
import android.net.Uri;
import android.provider.MediaStore;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.io.File;

/**
 * Stands in for the device's media scanner, which the host (Robolectric) lacks (no media provider):
 * the platform has a file scanned when a file Uri goes out in a capture intent (apps targeting
 * below 30) and when MediaScannerConnection scans. Here nothing is indexed (AlbumLoader reads the
 * files themselves), so a scan hands back the file's own Uri. Registered in robolectric.properties.
 */
@Implements(MediaStore.class)
public class ShadowMediaStore {

    @Implementation
    protected static Uri scanFile(ContentResolver resolver, File file) {
        return Uri.fromFile(file);
    }
}
