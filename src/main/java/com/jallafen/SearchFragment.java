/*
 * Runs an image search from typed text, shows the hits in a grid, opens one hit in a single-image
 * view and can download it to local storage. The Enter key or the search button clears
 * imageInfoList, builds the query and starts SearchAsyncTask, which fills that same list for the
 * adapter. showImage switches to the single-image view and stores the chosen position, which the
 * download button later reads. DownloadFileFromURL writes the file to localPath + filename and
 * reports progress; on success it hands the path to ViewPagerActivity and the media scanner.
 * onBackPressed either returns to the grid, deleting a download that was not added, or finishes
 * the activity.
 */
package com.jallafen;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.media.MediaScannerConnection;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;

import org.json.simple.JSONObject;
import org.json.simple.parser.JSONParser;
import org.json.simple.parser.ParseException;
import org.jsoup.Jsoup;

/**
 * Search screen: runs an image search, shows the results in a three-column staggered grid, and
 * downloads the chosen image into the app folder. The search collects its results on a background
 * thread and adds them to imageInfoList, the list the adapter displays, on the UI thread.
 */
public class SearchFragment extends Fragment {
    String TAG = "SearchFragment";
    Context context;
    ImageAdapter imageAdapter;
    /**
     * thumbList gathers the source URL of every download that finishes successfully.
     */
    ArrayList<String> urlList, thumbList;
    ArrayList<ImageInfo> imageInfoList;
    /**
     * Reset to false by each download click and set to true only in
     * DownloadFileFromURL.onPostExecute after the file is handed to ViewPagerActivity;
     * onBackPressed deletes the file while it is still false.
     */
    boolean isSave = false;
    String hint;
    EditText searchText;
    RecyclerView recyclerView;
    LinearLayout back_button, download;
    ProgressBar progressBar, downloadBar;
    ImageView org_img;
    RelativeLayout rel_container,addimageLayout;
    float scale;
    /**
     * Both are assigned in DownloadFileFromURL.doInBackground and stay null until the first
     * download starts; localPath + filename is the full path used by onPostExecute,
     * scanNewImageAdded and onBackPressed.
     */
    String filename, localPath;
    Bitmap image;
    TextView download_text,show_count;
    /**
     * Holds the most recently started download so that onBackPressed can cancel it.
     */
    DownloadFileFromURL downloadFileFromURL;
    /**
     * Grid index stored by showImage; the download button fetches the imageInfoList entry at this
     * index.
     */
    private int position;
    RelativeLayout progressBar_layout;


    public SearchFragment() {

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The application context outlives the activity and is shared by the adapter, Glide, the
        // toasts and the media scanner connection.
        context = this.getActivity().getApplicationContext();


        View view = inflater.inflate(R.layout.activity_search, container, false);

        // The adapter is given a reference to imageInfoList, so results added by the search task
        // appear once notifyDataSetChanged runs.
        urlList = new ArrayList<>();
        thumbList = new ArrayList<>();
        imageInfoList = new ArrayList<>();

        scale = context.getResources().getDisplayMetrics().density;

        progressBar_layout = (RelativeLayout) view.findViewById(R.id.progresslayout);

        imageAdapter = new ImageAdapter(context, imageInfoList, this);

        org_img = (ImageView) view.findViewById(R.id.org_img);
        addimageLayout = (RelativeLayout) view.findViewById(R.id.addimageLayout);
        download_text = (TextView) view.findViewById(R.id.download_text);
        rel_container = (RelativeLayout) view.findViewById(R.id.container_search);
        recyclerView = (RecyclerView) view.findViewById(R.id.recyclerView);
        // Tells RecyclerView that adapter changes never resize the view itself, so item updates do
        // not trigger a layout of the whole view.
        recyclerView.setHasFixedSize(true);
        // Three vertical columns; each item goes into whichever column is shortest, so tiles of
        // different heights pack without gaps.
        RecyclerView.LayoutManager layoutManager = new StaggeredGridLayoutManager(3, StaggeredGridLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(imageAdapter);
        download = (LinearLayout) view.findViewById(R.id.download);
        downloadBar = (ProgressBar) view.findViewById(R.id.download_bar);

        back_button = (LinearLayout) view.findViewById(R.id.back_button);
        back_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });

        searchText = (EditText) view.findViewById(R.id.search);
        // The hint comes from the hosting activity's intent extra "hint"; when the extra is
        // absent, the default text is used.
        String hint = getActivity().getIntent().getStringExtra("hint");
        if (hint == null) {
            hint = "Enter Celeb Name here";
        }
        searchText.setHint(hint);
        progressBar = (ProgressBar) view.findViewById(R.id.progressBar);

        searchText.setOnKeyListener(new View.OnKeyListener() {
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                Log.d(TAG, "Key " + Integer.toString(keyCode));
                boolean handled = false;
                if (keyCode == KeyEvent.KEYCODE_ENTER && event.getAction() == KeyEvent.ACTION_DOWN) {
                    if (isNetworkAvailable()) {
                        // Old results are cleared and the grid redrawn before the task starts, so
                        // during a slow search the spinner appears over an empty grid rather than
                        // over stale images.
                        imageInfoList.clear();
                        imageAdapter.notifyDataSetChanged();
                        String s = searchText.getText().toString();
                        // "Tom" becomes "Tom Face HD" and then "Tom+Face+HD". Only spaces are
                        // replaced; other characters go into the URL as typed.
                        String editText = s + " Face HD";
                        Log.d(TAG, "EditText " + editText);
                        // trim only strips leading spaces here, because the appended suffix ends
                        // the text: "  Tom" gives "Tom+Face+HD", while two spaces inside the name
                        // give "++".
                        editText = editText.trim().replace(" ", "+");
                        new SearchAsyncTask(editText).execute();
                    } else {
                        Toast.makeText(context, "No Internet Connection", Toast.LENGTH_SHORT).show();
                    }

                    // The keyboard is hidden whether or not a search was started, including when
                    // there is no network.
                    View view_hideKeyboard = getActivity().getCurrentFocus();
                    if (view_hideKeyboard != null) {
                        InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                        imm.hideSoftInputFromWindow(view_hideKeyboard.getWindowToken(), 0);
                    }
                    // Returning true consumes Enter's key down, which alone starts a search; every
                    // other key event passes through to the EditText.
                    handled = true;
                }
                return handled;
            }
        });

        // Does the same as the Enter key, with nothing to consume or return.
        view.findViewById(R.id.search_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (isNetworkAvailable()) {
                    imageInfoList.clear();
                    imageAdapter.notifyDataSetChanged();
                    String s = searchText.getText().toString();
                    String editText = s + " Face HD";
                    Log.d(TAG, "EditText " + editText);
                    editText = editText.trim().replace(" ", "+");
                    new SearchAsyncTask(editText).execute();
                } else
                    Toast.makeText(context, "No Internet Connection", Toast.LENGTH_SHORT).show();

                View view_hideKeyboard = getActivity().getCurrentFocus();
                if (view_hideKeyboard != null) {
                    InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(view_hideKeyboard.getWindowToken(), 0);
                }
            }
        });
        download.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each new download starts out unsaved, so leaving the image view deletes the file
                // unless onPostExecute marks it saved.
                isSave = false;
                ImageInfo imageInfo = imageInfoList.get(position);
                downloadFileFromURL = new DownloadFileFromURL();
                // Downloads the full-size url, whereas showImage displayed only the thumbnail url.
                downloadFileFromURL.execute(imageInfo.getUrl());
            }
        });
        return view;
    }

    /**
     * Runs on the background thread and returns the results, which the task adds to imageInfoList
     * on the UI thread. Each div.rg_meta child holds JSON whose ou, tu, th and tw keys go to url,
     * thumb url, height and width. json-simple yields whole numbers as Long, hence the casts. An
     * entry that fails to parse is skipped, and an IOException returns whatever was already added.
     */
    ArrayList<ImageInfo> search(String editText) {

        String USER_AGENT = "Mozilla/5.0 (Windows NT 6.3; WOW64) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/53.0.2785.116 Safari/537.36";
        // The query, already joined with '+', is appended unencoded between the resource prefix
        // and a fixed parameter.
        String URL = getResources().getString(R.string.image_search_url) + editText + "&gws_rd=cr";
        ArrayList<ImageInfo> temp = new ArrayList<>();
        try {

            // get() blocks until the page has been fetched and parsed, which is why search is
            // called only from doInBackground.
            org.jsoup.nodes.Document doc = Jsoup.connect(URL).userAgent(USER_AGENT).referrer("https://www.google.com/").get();
            // Keeps only elements carrying all four result classes; the next select then finds the
            // metadata divs inside them.
            org.jsoup.select.Elements elements = doc.select("div.rg_di.rg_bx.rg_el.ivg-i ");
            org.jsoup.select.Elements element = elements.select("div.rg_meta");
            for (org.jsoup.nodes.Element ele : element) {
                // An empty metadata div is skipped, since childNode(0) on it would throw.
                if (ele.childNodeSize() > 0) {
                    try {
                        // The div's first child node is a text node whose string is the JSON
                        // object.
                        JSONObject obj = (JSONObject) new JSONParser().parse(ele.childNode(0).toString());
                        ImageInfo imageInfo = new ImageInfo();
                        imageInfo.setUrl((String) obj.get("ou"));
                        imageInfo.setThumb_url((String) obj.get("tu"));
                        imageInfo.setHeight((Long) obj.get("th"));
                        imageInfo.setWidth((Long) obj.get("tw"));
                        temp.add(imageInfo);
                        Log.d(TAG, "Temp :  " + obj.get("tu"));
                    } catch (ParseException e) {
                        e.printStackTrace();
                    }
                }
            }
            Log.d(TAG, "number of ImageInfo:  " + temp.size());
        } catch (IOException e) {
            e.printStackTrace();
        }
        System.gc();
        return temp;
    }


    /**
     * Returns true when either the mobile or the Wi-Fi network is CONNECTED; every other
     * combination returns false, so the DISCONNECTED branch and the fall-through give the same
     * answer.
     */
    public boolean checkInternetConnection() {
        // get Connectivity Manager object to check connection
        ConnectivityManager conMgr = (ConnectivityManager) getActivity().getApplicationContext()
                .getSystemService(Context.CONNECTIVITY_SERVICE);

        // Check for network connections
        if (conMgr.getNetworkInfo(ConnectivityManager.TYPE_MOBILE).getState() == android.net.NetworkInfo.State.CONNECTED
                || conMgr.getNetworkInfo(ConnectivityManager.TYPE_WIFI).getState() == android.net.NetworkInfo.State.CONNECTED) {

            return true;
        } else if (conMgr.getNetworkInfo(ConnectivityManager.TYPE_MOBILE).getState() == android.net.NetworkInfo.State.DISCONNECTED
                || conMgr.getNetworkInfo(ConnectivityManager.TYPE_WIFI).getState() == android.net.NetworkInfo.State.DISCONNECTED) {
            return false;
        }
        return false;
    }

    /**
     * onPreExecute and onPostExecute run on the UI thread. doInBackground collects the results in
     * between, and onPostExecute adds them to imageInfoList.
     */
    public class SearchAsyncTask extends AsyncTask<Void, Void, ArrayList<ImageInfo>> {
        /**
         * Already the '+'-joined query built by the click or key handler.
         */
        String keyword;

        public SearchAsyncTask(String keyword) {
            this.keyword = keyword;
        }

        @Override
        protected ArrayList<ImageInfo> doInBackground(Void... params) {
            ArrayList<ImageInfo> found = search(keyword);
            Log.d(TAG, "Do in Background");
            return found;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressBar.setVisibility(View.VISIBLE);
        }

        @Override
        protected void onPostExecute(ArrayList<ImageInfo> result) {
            super.onPostExecute(result);
            progressBar.setVisibility(View.GONE);
            // Appends to the list that was cleared when the search began; because the adapter
            // reads this same list, notifyDataSetChanged alone shows the new items.
            imageInfoList.addAll(result);
            imageAdapter.setImageInfoList(imageInfoList);
            imageAdapter.notifyDataSetChanged();

        }
    }

    /**
     * Hides the grid container and shows org_img with the download and back buttons, then loads
     * the thumbnail into org_img with Glide. position must be a valid index into imageInfoList, or
     * get throws.
     */
    public void showImage(int position) {
        this.position = position;
        rel_container.setVisibility(View.GONE);
        org_img.setVisibility(View.VISIBLE);
        download.setVisibility(View.VISIBLE);
        back_button.setVisibility(View.VISIBLE);
        ImageInfo imageInfo = imageInfoList.get(position);
        Glide.with(context).load(imageInfo.getThumb_url()).into(org_img);
    }

    public void onBackPressed() {
        // cancel(true) interrupts the background thread, and a cancelled task never reaches
        // onPostExecute, so the file is not added and isSave stays false.
        if (downloadFileFromURL != null && !downloadFileFromURL.isCancelled())
            downloadFileFromURL.cancel(true);
        // A visible org_img means the single-image view is open, so Back returns to the grid;
        // otherwise Back leaves the screen.
        if (org_img.getVisibility() == View.VISIBLE) {
            rel_container.setVisibility(View.VISIBLE);
            org_img.setVisibility(View.GONE);
            download.setVisibility(View.GONE);
            downloadBar.setVisibility(View.GONE);
            download_text.setVisibility(View.GONE);
            back_button.setVisibility(View.GONE);
            if (!isSave) {
                // Deletes only the file of the latest download, since localPath and filename are
                // overwritten by each download.
                File file = new File(localPath + filename);
                if (file.exists()) {
                    file.delete();
                }
            }
            if (image != null) {
                image.recycle();
                image = null;
            }

        } else {
            // RESULT_CANCELED tells the caller that no image was picked on this screen.
            getActivity().setResult(Activity.RESULT_CANCELED);
            getActivity().finish();
        }
    }

    /**
     * The anonymous client creates its connection in a field initializer, which runs before the
     * instance block that calls connect, so con already exists when connect is called. Once
     * connected, onMediaScannerConnected scans the saved PNG, and onScanCompleted disconnects and
     * shows the toast.
     */
    private void scanNewImageAdded() {
        new MediaScannerConnection.MediaScannerConnectionClient() {
            private MediaScannerConnection con = new MediaScannerConnection(context, this);

            {
                con.connect();
            }

            public void onMediaScannerConnected() {
                con.scanFile(localPath+filename, "image/png");
            }

            public void onScanCompleted(String path, Uri u) {
                con.disconnect();
                Toast.makeText(context, "Image saved to Gallery", Toast.LENGTH_SHORT).show();

            }
        };
    }

    /**
     * Background Async Task to download file
     */
    class DownloadFileFromURL extends AsyncTask<String, String, String> {
        /**
         * Hiding the download button while the task runs stops a second download from being
         * started for the same image.
         */
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            downloadBar.setProgress(0);
            downloadBar.setVisibility(View.VISIBLE);
            download.setVisibility(View.GONE);
            download_text.setVisibility(View.VISIBLE);
            download_text.setText("0%");
        }

        @Override
        protected String doInBackground(String... f_url) {
            int count;
            try {
                // localPath and filename are fields set here on the background thread, before
                // anything can fail, so onBackPressed deletes only this download's file.
                // onPostExecute builds the file path from them too. The name comes from the
                // current millis, such as 1234567890123.png.
                localPath = Environment.getExternalStorageDirectory() + "/" + getResources().getString(R.string.app_folder) + "/.images/";
                filename = System.currentTimeMillis() + ".png";
                URL url = new URL(f_url[0]);
                // This connection is used only to read the content length; url.openStream below
                // opens a separate connection for the data.
                URLConnection conection = url.openConnection();
                conection.connect();
                Log.d("Path", "Url " + f_url[0]);
                // this will be useful so that you can show a tipical 0-100% progress bar
                int lenghtOfFile = conection.getContentLength();

                // download the file
                File folder = new File(localPath);
                if (!folder.exists()) {
                    // mkdirs creates every missing parent as well, including the hidden ".images"
                    // folder.
                    folder.mkdirs();
                }
                InputStream input = new BufferedInputStream(url.openStream(), 8192);
                OutputStream output = new FileOutputStream(new File(localPath + filename));
                byte data[] = new byte[1024];
                long total = 0;

                while ((count = input.read(data)) != -1) {
                    // Progress is the share of bytes read so far: with a 204800-byte file, 102400
                    // bytes read gives (102400 * 100) / 204800 = 50. It is published before each
                    // chunk of up to 1024 bytes is written.
                    total += count;
                    // publishing the progress....
                    publishProgress("" + (int) ((total * 100) / lenghtOfFile));

                    output.write(data, 0, count);
                }
                output.flush();
                output.close();
                input.close();

            } catch (Exception e) {
                // Any failure, whether URL, I/O or file creation, ends the task with null, which
                // onPostExecute reports as a failed download.
                Log.e("Error: ", e.getMessage());
                return null;
            }

            // Returns the source URL, not the local path, or null when the download failed.
            // onPostExecute stores it in thumbList. A cancelled task gets onCancelled instead of
            // onPostExecute.
            return f_url[0];
        }

        /**
         * Updating progress bar
         */
        protected void onProgressUpdate(String... progress) {
            // setting progress percentage
            downloadBar.setProgress(Integer.parseInt(progress[0]));
            // Shows the value the bar actually stores, because setProgress clamps its input to the
            // bar's range.
            download_text.setText(downloadBar.getProgress() + "%");
            Log.d("Tag", "Progress " + downloadBar.getProgress());

        }

        /**
         * After completing background task
         **/
        @Override
        protected void onPostExecute(String file_url) {
            // Displaying downloaded image into image view
            // Reading image path from sdcard

            downloadBar.setVisibility(View.VISIBLE);
            Log.d("Tag", "Path " + file_url);
            // A null result means doInBackground caught an exception.
            if (file_url == null) {
                // nothing was saved, so nothing is added
                download_text.setText("Download failed");
                return;
            }
            download_text.setText("Done");
            ((ViewPagerActivity) getActivity()).addImage(localPath + filename, false);
            // added to the picks, so going back to the grid keeps the file
            isSave = true;
            // Stores the source URL returned by doInBackground, not the local path.
            thumbList.add(file_url);
            // Registers the new file with the media scanner so that it shows up in the gallery.
            scanNewImageAdded();
            // Replaces the thumbnail with the full image just saved to disk.
            org_img.setImageDrawable(Drawable.createFromPath(localPath+filename));

        }
    }

    /**
     * Returns a plain new fragment; the hint is read later from the activity intent in
     * onCreateView.
     */
    public static SearchFragment newInstance(String text) {
        return new SearchFragment();
    }

    /**
     * True only when an active network exists and reports itself as connected; both search
     * triggers check this before starting a task.
     */
    private boolean isNetworkAvailable() {
        ConnectivityManager connectivityManager = (ConnectivityManager)
                getActivity().getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        return activeNetworkInfo != null && activeNetworkInfo.isConnected();
    }
}
