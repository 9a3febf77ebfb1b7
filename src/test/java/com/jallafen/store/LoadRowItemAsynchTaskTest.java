/*
 * Feeds hand-built store catalogue JSON straight to parseJsonData and collects every StoreCategory
 * the task hands to its callback, idling the main looper so callbacks posted there have arrived
 * before the list is returned.
 */
package com.jallafen.store;

import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class LoadRowItemAsynchTaskTest {

    /**
     * One effect object with name and path; withThumb adds the thumb block with its URL and size.
     */
    static String effect(String name, boolean withThumb) {
        return "{\"name\":\"" + name + "\",\"path\":\"http://127.0.0.1/" + name + ".zip\""
                + (withThumb ? ",\"thumb\":{\"thumb_url\":\"t\",\"thumb_width\":4,\"thumb_height\":3}" : "") + "}";
    }

    static List<StoreCategory> parse(String type, String json) {
        List<StoreCategory> got = new ArrayList<>();
        new LoadRowItemAsynchTask(RuntimeEnvironment.getApplication(), type, got::add).parseJsonData(json);
        shadowOf(Looper.getMainLooper()).idle();
        return got;
    }

    @Test
    public void aMissingKeyEndsTheCatalogueAndKeepsTheCategoriesBeforeIt() {
        String good = "{\"name\":\"A\",\"no_of_Columns\":2,\"template_type\":\"grid\",\"effect\":[" + effect("a1", true) + "," + effect("a2", true) + "]}";
        // B lacks template_type, and C's only effect lacks thumb.
        String noTemplate = "{\"name\":\"B\",\"no_of_Columns\":2,\"effect\":[]}";
        String noThumb = "{\"name\":\"C\",\"no_of_Columns\":1,\"template_type\":\"feature\",\"effect\":[" + effect("c1", false) + "]}";

        // Parsing stops at B, so the valid category after it is lost as well.
        List<StoreCategory> got = parse("pip", "{\"pip\":[" + good + "," + noTemplate + "," + good + "]}");
        assertEquals(1, got.size());
        assertEquals("A", got.get(0).getCategoryName());
        assertEquals(2, got.get(0).getRowItemArrayList().size());
        // Row items keep the order of the JSON array.
        assertEquals("http://127.0.0.1/a2.zip", got.get(0).getRowItemArrayList().get(1).getPathUrl());

        // C's missing thumb drops C but keeps A before it.
        assertEquals(1, parse("pip", "{\"pip\":[" + good + "," + noThumb + "]}").size());
        // The array is read under the key named by the type, so a filter task finds nothing in a
        // pip catalogue.
        assertEquals(0, parse("filter", "{\"pip\":[" + good + "]}").size());
    }
}
