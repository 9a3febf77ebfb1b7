package com.jallafen;

import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.support.design.widget.TabLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;

import com.as.pip.photo.server.ContentServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.file.Files;

import static com.jallafen.ViewPagerActivityTest.data;
import static com.jallafen.ViewPagerActivityTest.start;
import static com.jallafen.ViewPagerActivityTest.tap;
import static com.jallafen.store.StoreActivityTest.waitFor;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SearchFragmentTest {

    @Test
    public void searchShowsTheStandInsMatchingImagesAndDownloadAddsOneToThePicks() throws Exception {
        ContentServer.start();
        final ViewPagerActivity activity = start(new Intent().putExtra("GoogleSearch", true).putExtra("uptoCount", 3));
        ((TabLayout) activity.findViewById(R.id.tab_layout)).getTabAt(1).select();
        shadowOf(Looper.getMainLooper()).idle();
        final SearchFragment search = (SearchFragment) activity.getFragment(1);
        View view = search.getView();
        ((EditText) view.findViewById(R.id.search)).setText("stars");
        view.findViewById(R.id.search_button).performClick();
        final RecyclerView grid = (RecyclerView) view.findViewById(R.id.recyclerView);
        waitFor(() -> search.progressBar.getVisibility() == View.GONE);

        assertTrue(grid.getAdapter().getItemCount() > 0);
        for (ImageInfo info : search.imageInfoList)
            assertTrue(info.getUrl(), info.getUrl().contains("/stars/"));
        tap(grid, 0);
        assertEquals(View.VISIBLE, view.findViewById(R.id.org_img).getVisibility());
        view.findViewById(R.id.download).performClick();
        waitFor(() -> search.thumbList.size() == 1);
        // back to the results, then Done: the downloaded pick is still on disk
        view.findViewById(R.id.back_button).performClick();
        activity.findViewById(R.id.done).performClick();

        String saved = data(activity)[0];
        File folder = new File(Environment.getExternalStorageDirectory(), "PIPPhoto/.images");
        assertEquals(folder, new File(saved).getParentFile());
        String url = search.imageInfoList.get(0).getUrl();
        File served = new File("stubs/com/as/pip/photo/server/packs", url.substring(url.indexOf("/image/") + 7));
        assertArrayEquals(Files.readAllBytes(served.toPath()), Files.readAllBytes(new File(saved).toPath()));
    }
}
