/*
 * Gathers the RAM and disk settings that build() passes to DualCache; enableLog does nothing here,
 * whereas dualcache's builder turns on its logging.
 */
package com.vincentbrison.openlibraries.android.dualcache;

import android.content.Context;

import java.io.File;

/**
 * Stands in for dualcache's Builder (the served 3.x has one type parameter; the app uses two: the
 * RAM type and the disk type). Collects the settings of a DualCache.
 */
public class Builder<R, D> {

    private final String mId;
    private int mRamMaxSize;
    private SizeOf<R> mSizeOf;
    private int mDiskMaxSize;
    private CacheSerializer<D> mSerializer;
    private File mDiskFolder;

    public Builder(String id, int appVersion) {
        mId = id + "_" + appVersion;
    }

    public Builder<R, D> enableLog() {
        return this;
    }

    public Builder<R, D> useReferenceInRam(int maxRamSize, SizeOf<R> sizeOf) {
        mRamMaxSize = maxRamSize;
        mSizeOf = sizeOf;
        return this;
    }

    public Builder<R, D> useSerializerInDisk(int maxDiskSize, boolean usePrivateFiles, CacheSerializer<D> serializer, Context context) {
        mDiskMaxSize = maxDiskSize;
        mSerializer = serializer;
        File root = usePrivateFiles ? context.getCacheDir() : context.getExternalCacheDir();
        mDiskFolder = new File(root, "dualcache/" + mId);
        return this;
    }

    public DualCache<R, D> build() {
        return new DualCache<>(mRamMaxSize, mSizeOf, mDiskMaxSize, mSerializer, mDiskFolder);
    }
}
