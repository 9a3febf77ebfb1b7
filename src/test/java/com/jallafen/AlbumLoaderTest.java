/*
 * Lays out image folders on external storage, where the long argument orders files by age with
 * larger values newer, and checks the albums that AlbumLoader.load reports. Only Camera and
 * Pictures count, each named by its folder, with Camera listing its images newest first.
 */
package com.jallafen;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.ArrayList;

import static com.jallafen.ViewPagerActivityTest.image;
import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class AlbumLoaderTest {

    @Test
    public void albumsAreImageFoldersNewestFirstWithoutHiddenOrNomedia() throws Exception {
        File old = image("DCIM/Camera", "old.jpg", 1000L);
        File newest = image("DCIM/Camera", "new.png", 5000L);
        image("Pictures", "p.webp", 3000L);
        // A text file sits beside the photos.
        new File(old.getParentFile(), "notes.txt").createNewFile();
        // This hidden folder holds the newest image (9000), so it would come first if it were
        // listed.
        image("PIPPhoto/.images", "downloaded.png", 9000L);
        File packs = image("packs", "frame.png", 9000L);
        // The .nomedia file excludes this folder despite its image with time 9000.
        new File(packs.getParentFile(), ".nomedia").createNewFile();

        AlbumLoader loader = AlbumLoader.getInstance(RuntimeEnvironment.getApplication());
        loader.load();
        ArrayList<AlbumLoader.Album> albums = loader.getAlbums();
        assertEquals(2, albums.size());
        // Camera comes first because its newest image (5000) is newer than Pictures' only image
        // (3000).
        assertEquals("Camera", albums.get(0).name);
        assertEquals(newest.getPath(), albums.get(0).images.get(0));
        assertEquals(old.getPath(), albums.get(0).images.get(1));
        assertEquals("Pictures", albums.get(1).name);
    }
}
