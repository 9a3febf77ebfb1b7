/*
 * Reduces Robolectric's recursive asset listing to the first path segment of each entry and drops
 * repeats, keeping the order in which each name first appears. Asset code that walks folders one
 * level at a time then sees folder names instead of deep file paths.
 */
package com.as.pip.photo.magazine;

import android.content.res.AssetManager;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowArscAssetManager10;
import org.robolectric.shadows.ShadowArscAssetManager14;

import java.io.IOException;
import java.util.LinkedHashSet;
import java.util.Set;

/**
 * Stands in for the device's asset listing: a device's AssetManager.list(folder) names the folder's
 * own files and sub-folders (list("") gives mag1, effect1, ...; list("collage") gives collage1, ...),
 * while Robolectric's lists every asset file below it with its path (mag1/info.json, ...). This shadow
 * keeps Robolectric's asset manager and gives the listing as a device does. Registered in
 * src/test/resources/robolectric.properties.
 */
@Implements(value = AssetManager.class, isInAndroidSdk = false)
public class ShadowAssetRootList extends ShadowArscAssetManager14 {

    @Implementation
    protected static String[] nativeList(long ptr, String path) throws IOException {
        // The raw listing comes from ShadowArscAssetManager10's native list, which gives full
        // relative paths for every file below the folder.
        String[] names = ShadowArscAssetManager10.nativeList(ptr, path);
        // A null listing is passed through unchanged.
        if (names == null)
            return names;
        // The set is insertion-ordered, so mag1/info.json followed by mag1/mask.png yields a
        // single "mag1" in the position where it first appeared. Names without a slash are kept as
        // they are.
        Set<String> top = new LinkedHashSet<>();
        for (String name : names)
            top.add(name.contains("/") ? name.substring(0, name.indexOf('/')) : name);
        return top.toArray(new String[0]);
    }
}
