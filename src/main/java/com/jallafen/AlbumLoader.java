/*
 * Walks external storage recursively and collects image files by extension. It sorts them all
 * newest first and groups them by parent folder. A LinkedHashMap keeps the order in which folders
 * are first met, so each album's place follows its newest image and its list stays newest first.
 * The one shared instance holds the result of the last load. load and getAlbums are synchronized,
 * so a reader gets either the old list or the whole new one.
 */
package com.jallafen;

import android.content.Context;
import android.os.Environment;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.Locale;

/**
 * Finds the device's images for GalleryFragment: the image files under external storage, one album
 * per folder that holds them. Like the media scanner, it skips hidden folders (the app's own
 * .images, .temp and downloaded packs) and folders holding a .nomedia file. Albums come in the order
 * of their newest image, and each album's images newest first.
 */
public class AlbumLoader {

    private static final String[] EXTENSIONS = {".jpg", ".jpeg", ".png", ".webp", ".bmp", ".gif"};
    private static AlbumLoader instance;
    private ArrayList<Album> albums = new ArrayList<>();

    public static class Album {
        public String name;
        public ArrayList<String> images = new ArrayList<>();

        Album(String name) {
            this.name = name;
        }
    }

    public static synchronized AlbumLoader getInstance(Context context) {
        if (instance == null)
            instance = new AlbumLoader();
        return instance;
    }

    public synchronized void load() {
        ArrayList<File> files = new ArrayList<>();
        collect(Environment.getExternalStorageDirectory(), files);
        Collections.sort(files, new Comparator<File>() {
            @Override
            public int compare(File a, File b) {
                // Comparing b before a sorts by modification time, newest first.
                return Long.compare(b.lastModified(), a.lastModified());
            }
        });
        LinkedHashMap<String, Album> byFolder = new LinkedHashMap<>();
        for (File f : files) {
            String folder = f.getParent();
            Album album = byFolder.get(folder);
            if (album == null) {
                // Albums are keyed by the full folder path, so two folders with the same name stay
                // separate albums, though they show the same name.
                album = new Album(f.getParentFile().getName());
                byFolder.put(folder, album);
            }
            album.images.add(f.getAbsolutePath());
        }
        // A new list replaces the old one, so a list a caller already holds is not changed by a
        // later load.
        albums = new ArrayList<>(byFolder.values());
    }

    public synchronized ArrayList<Album> getAlbums() {
        return albums;
    }

    private void collect(File dir, ArrayList<File> out) {
        File[] children = dir.listFiles();
        // A folder that can't be listed, or that holds .nomedia, is skipped whole, with all its
        // subfolders.
        if (children == null || new File(dir, ".nomedia").exists())
            return;
        for (File f : children) {
            // Lowercased with a fixed locale, so .JPG matches and the device language's case rules
            // don't change the test.
            String name = f.getName().toLowerCase(Locale.US);
            if (name.startsWith("."))
                continue;
            if (f.isDirectory()) {
                collect(f, out);
            } else {
                for (String ext : EXTENSIONS) {
                    if (name.endsWith(ext)) {
                        out.add(f);
                        break;
                    }
                }
            }
        }
    }
}
