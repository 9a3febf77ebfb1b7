/*
 * Runs the search tab of ViewPagerActivity against ContentServer, checking the result grid, the
 * preview-and-download flow and the paths handed back on Done. The helpers start, tap and data
 * from ViewPagerActivityTest drive the activity, and StoreActivityTest.waitFor polls until a
 * condition holds. A search counts as finished when its progress bar is GONE. A download counts as
 * finished when thumbList grows or when its task reaches FINISHED.
 */
package com.jallafen;

import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Environment;
import android.os.Looper;
import android.support.design.widget.TabLayout;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.as.pip.photo.server.ContentServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.util.HashSet;
import java.util.concurrent.CountDownLatch;

import static com.jallafen.ViewPagerActivityTest.data;
import static com.jallafen.ViewPagerActivityTest.start;
import static com.jallafen.ViewPagerActivityTest.tap;
import static com.jallafen.store.StoreActivityTest.waitFor;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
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
        // Fragment index 1 is the tab selected just above.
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
        // Tapping a result shows its full image.
        assertEquals(View.VISIBLE, view.findViewById(R.id.org_img).getVisibility());
        view.findViewById(R.id.download).performClick();
        waitFor(() -> search.thumbList.size() == 1);
        // back to the results, then Done: the downloaded pick is still on disk
        view.findViewById(R.id.back_button).performClick();
        activity.findViewById(R.id.done).performClick();

        // data returns the paths delivered on Done, and the first is the downloaded file.
        String saved = data(activity)[0];
        File folder = new File(Environment.getExternalStorageDirectory(), "PIPPhoto/.images");
        assertEquals(folder, new File(saved).getParentFile());
        String url = search.imageInfoList.get(0).getUrl();
        // The part of the URL after "/image/" (7 characters) is the file's path under the server's
        // packs folder, so a URL ending in /image/stars/a.png maps to packs/stars/a.png. Equal
        // bytes show that the download was saved unchanged.
        File served = new File("stubs/com/as/pip/photo/server/packs", url.substring(url.indexOf("/image/") + 7));
        assertArrayEquals(Files.readAllBytes(served.toPath()), Files.readAllBytes(new File(saved).toPath()));
    }

    /**
     * Starts the server, selects tab 1 and idles so the fragment exists with its view before it is
     * returned.
     */
    static SearchFragment searchTab(ViewPagerActivity activity) throws Exception {
        ContentServer.start();
        ((TabLayout) activity.findViewById(R.id.tab_layout)).getTabAt(1).select();
        shadowOf(Looper.getMainLooper()).idle();
        return (SearchFragment) activity.getFragment(1);
    }

    @Test
    public void aNewSearchWhileTheGridScrollsAndAnEnterPressGiveOneSetOfResults() throws Exception {
        final SearchFragment search = searchTab(start(new Intent().putExtra("GoogleSearch", true)));
        EditText text = (EditText) search.getView().findViewById(R.id.search);
        text.setText("thumb");
        search.getView().findViewById(R.id.search_button).performClick();
        waitFor(() -> search.progressBar.getVisibility() == View.GONE);
        // a second search while the user scrolls the first one's results
        search.getView().findViewById(R.id.search_button).performClick();
        // Scrolling far down while the second search is in flight lets any load the scroll
        // triggers overlap with that search.
        search.recyclerView.scrollBy(0, 3000);
        waitFor(() -> search.progressBar.getVisibility() == View.GONE);

        // A full down-and-up Enter press starts another search from the text field.
        text.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
        text.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_ENTER));
        // A task queued on AsyncTask's serial executor runs only after every task queued there
        // before it. Once the latch opens, idling the looper delivers the results of those earlier
        // tasks.
        CountDownLatch searched = new CountDownLatch(1);
        AsyncTask.SERIAL_EXECUTOR.execute(searched::countDown);
        searched.await();
        shadowOf(Looper.getMainLooper()).idle();
        HashSet<String> urls = new HashSet<>();
        for (ImageInfo info : search.imageInfoList)
            assertTrue(info.getUrl(), urls.add(info.getUrl()));
        assertEquals(urls.size(), search.recyclerView.getAdapter().getItemCount());
        assertTrue(urls.size() > 20);
    }

    @Test
    public void aFailedDownloadAfterAGoodOneAddsNoPickAndKeepsTheFirst() throws Exception {
        ViewPagerActivity activity = start(new Intent().putExtra("GoogleSearch", true).putExtra("uptoCount", 3));
        final SearchFragment search = searchTab(activity);
        ((EditText) search.getView().findViewById(R.id.search)).setText("stars");
        search.getView().findViewById(R.id.search_button).performClick();
        waitFor(() -> search.progressBar.getVisibility() == View.GONE);
        tap(search.recyclerView, 0);
        search.getView().findViewById(R.id.download).performClick();
        waitFor(() -> search.thumbList.size() == 1);
        search.getView().findViewById(R.id.back_button).performClick();
        tap(search.recyclerView, 1);
        // the second result's link is dead: nothing listens on its port
        ServerSocket closed = new ServerSocket(0);
        closed.close();
        search.imageInfoList.get(1).setUrl("http://127.0.0.1:" + closed.getLocalPort() + "/dead.png");
        search.getView().findViewById(R.id.download).performClick();
        // The test waits on the task itself, because a failed download never grows thumbList.
        waitFor(() -> search.downloadFileFromURL.getStatus() == AsyncTask.Status.FINISHED);
        assertEquals("Download failed", ((TextView) search.getView().findViewById(R.id.download_text)).getText().toString());
        search.getView().findViewById(R.id.back_button).performClick();
        activity.findViewById(R.id.done).performClick();

        String[] picks = data(activity);
        // Only the first, good download remains among the picks, and it decodes as an image.
        assertEquals(1, picks.length);
        assertNotNull(BitmapFactory.decodeFile(picks[0]));
    }
}
