/*
 * Sorts four real temporary folders whose modification times are set by hand, in a shuffled list
 * where neither the names nor the starting order alone give the expected result.
 */
package com.jallafen.store;

import static org.junit.Assert.assertEquals;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import java.io.File;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/** Pack folders are listed oldest download first, same-age folders by name. */
public class CustomComparatorTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void ordersOldestFirstThenByName() throws Exception {
        File newest = folder.newFolder("a");
        // z is the oldest, so time outranks name order.
        File oldest = folder.newFolder("z");
        File sameAgeB = folder.newFolder("b");
        File sameAgeC = folder.newFolder("c");
        newest.setLastModified(3_000_000L);
        oldest.setLastModified(1_000_000L);
        // b and c share a time, so only their names tell them apart.
        sameAgeB.setLastModified(2_000_000L);
        sameAgeC.setLastModified(2_000_000L);
        // Arrays.asList gives a fixed-size list, which Collections.sort can still reorder in
        // place.
        List<File> files = Arrays.asList(sameAgeC, newest, sameAgeB, oldest);
        Collections.sort(files, new CustomComparator());
        assertEquals(Arrays.asList(oldest, sameAgeB, sameAgeC, newest), files);
    }
}
