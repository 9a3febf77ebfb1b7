/*
 * Looks up an LruCache, then one file per key holding PNG bytes as serializer text, putting disk
 * hits back in RAM; unlike dualcache, which stores any type, it casts values to Bitmap and byte[].
 */
package com.vincentbrison.openlibraries.android.dualcache;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.LruCache;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Arrays;
import java.util.Comparator;

/**
 * Stands in for dualcache's DualCache (the served 3.x has one type parameter; the app uses
 * DualCache<Bitmap, byte[]>): a RAM tier of bitmaps bounded by SizeOf, over a disk tier that keeps
 * each bitmap as PNG bytes through the serializer, one file per key, oldest files dropped past the
 * disk limit.
 */
public class DualCache<R, D> {

    private final LruCache<String, R> mRam;
    private final int mDiskMaxSize;
    private final CacheSerializer<D> mSerializer;
    private final File mDiskFolder;

    DualCache(int ramMaxSize, final SizeOf<R> sizeOf, int diskMaxSize, CacheSerializer<D> serializer, File diskFolder) {
        mRam = new LruCache<String, R>(Math.max(1, ramMaxSize)) {
            @Override
            protected int sizeOf(String key, R value) {
                return sizeOf == null ? 1 : sizeOf.sizeOf(value);
            }
        };
        mDiskMaxSize = diskMaxSize;
        mSerializer = serializer;
        mDiskFolder = diskFolder;
        if (mDiskFolder != null) {
            mDiskFolder.mkdirs();
        }
    }

    @SuppressWarnings("unchecked")
    public synchronized R get(String key) {
        R value = mRam.get(key);
        if (value != null || mDiskFolder == null) {
            return value;
        }
        File file = new File(mDiskFolder, key);
        if (!file.exists()) {
            return null;
        }
        try (InputStream in = new FileInputStream(file)) {
            ByteArrayOutputStream text = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            for (int n; (n = in.read(buffer)) > 0; ) {
                text.write(buffer, 0, n);
            }
            byte[] png = (byte[]) mSerializer.fromString(text.toString("UTF-8"));
            if (png == null) {
                return null;
            }
            value = (R) BitmapFactory.decodeByteArray(png, 0, png.length);
        } catch (IOException e) {
            return null;
        }
        if (value != null) {
            mRam.put(key, value);
        }
        return value;
    }

    @SuppressWarnings("unchecked")
    public synchronized void put(String key, R value) {
        mRam.put(key, value);
        if (mDiskFolder == null) {
            return;
        }
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        ((Bitmap) value).compress(Bitmap.CompressFormat.PNG, 100, png);
        try (OutputStream out = new FileOutputStream(new File(mDiskFolder, key))) {
            out.write(mSerializer.toString((D) png.toByteArray()).getBytes("UTF-8"));
        } catch (IOException e) {
            return;
        }
        File[] files = mDiskFolder.listFiles();
        Arrays.sort(files, new Comparator<File>() {
            @Override
            public int compare(File a, File b) {
                return Long.compare(b.lastModified(), a.lastModified());
            }
        });
        // Eviction here goes by modification time, summing newest first and counting deleted files
        // too: with limit 100 and files of 60, 50 and 30 bytes, the 50 and 30 are deleted.
        long total = 0;
        for (File file : files) {
            total += file.length();
            if (total > mDiskMaxSize) {
                file.delete();
            }
        }
    }
}
