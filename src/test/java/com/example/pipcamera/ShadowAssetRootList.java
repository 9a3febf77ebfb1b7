package com.example.pipcamera;

import android.content.res.AssetManager;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowArscAssetManager14;

import java.io.IOException;
import java.util.LinkedHashSet;

/**
 * Stands in for the device's listing of the assets root: a device lists its top-level files and
 * folders, the host (Robolectric's asset manager, otherwise kept as it is) lists every file under
 * the root with its sub path. Registered in robolectric.properties.
 */
@Implements(AssetManager.class)
public class ShadowAssetRootList extends ShadowArscAssetManager14 {

    @Implementation
    protected static String[] nativeList(long ptr, String path) throws IOException {
        String[] names = ShadowArscAssetManager14.nativeList(ptr, path);
        if (names == null || !path.isEmpty()) {
            return names;
        }
        LinkedHashSet<String> top = new LinkedHashSet<>();
        for (String name : names) {
            top.add(name.indexOf('/') < 0 ? name : name.substring(0, name.indexOf('/')));
        }
        return top.toArray(new String[0]);
    }
}
