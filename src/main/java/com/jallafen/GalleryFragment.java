/*
 * One RecyclerView serves both levels: albumAdapter lists the folders, and openAlbum swaps in
 * imgGridAdapter with that album's images. The back handler checks which adapter is set to decide
 * between going back to the albums and leaving the picker. The picks live in the host
 * ViewPagerActivity's addimageinfo. The image grid reads it on each bind to show the mark, and
 * calls addImage or removeImage when a cell is tapped.
 */
package com.jallafen;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;

import java.io.File;
import java.util.ArrayList;

/**
 * Local tab of the picker: the device's albums from AlbumLoader, then the images of the album
 * opened. A tap on an image adds it to the activity's picks, a tap on a picked one removes it.
 */
public class GalleryFragment extends Fragment {

    RecyclerView recyclerView;
    AlbumAdapter albumAdapter;
    ImageGridAdapter imgGridAdapter;
    ArrayList<AlbumLoader.Album> albums;

    public static GalleryFragment newInstance(String text) {
        return new GalleryFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_gallery, container, false);
        // load scans the whole storage on the UI thread each time the view is made, so the albums
        // reflect the files at that moment.
        AlbumLoader loader = AlbumLoader.getInstance(getActivity());
        loader.load();
        albums = loader.getAlbums();
        albumAdapter = new AlbumAdapter();
        imgGridAdapter = new ImageGridAdapter();
        recyclerView = (RecyclerView) view.findViewById(R.id.gallery_grid);
        // Three columns for both the albums and the images.
        recyclerView.setLayoutManager(new GridLayoutManager(getActivity(), 3));
        recyclerView.setAdapter(albumAdapter);
        return view;
    }

    void openAlbum(AlbumLoader.Album album) {
        // The album's own list is shared, not copied. Setting the adapter again rebinds every
        // cell, so no notify is needed.
        imgGridAdapter.images = album.images;
        recyclerView.setAdapter(imgGridAdapter);
    }

    /**
     * From an album's images back to the albums; from the albums the picker closes with
     * RESULT_CANCELED.
     */
    public void onBackPressed() {
        // Which adapter is set is the only record of which level is showing.
        if (recyclerView.getAdapter() == imgGridAdapter) {
            recyclerView.setAdapter(albumAdapter);
        } else {
            getActivity().setResult(Activity.RESULT_CANCELED);
            getActivity().finish();
        }
    }

    static class Holder extends RecyclerView.ViewHolder {
        ImageView image, mark;
        TextView name;

        Holder(View view) {
            super(view);
            image = (ImageView) view.findViewById(R.id.gallery_image);
            mark = (ImageView) view.findViewById(R.id.gallery_mark);
            name = (TextView) view.findViewById(R.id.gallery_name);
        }
    }

    class AlbumAdapter extends RecyclerView.Adapter<Holder> {
        @Override
        public Holder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new Holder(LayoutInflater.from(parent.getContext()).inflate(R.layout.gallery_item, parent, false));
        }

        @Override
        public void onBindViewHolder(final Holder holder, int position) {
            final AlbumLoader.Album album = albums.get(position);
            // Both adapters use the same holder and layout, so the visibility of the name and the
            // mark is set on every bind.
            holder.name.setVisibility(View.VISIBLE);
            holder.name.setText(album.name + " (" + album.images.size() + ")");
            holder.mark.setVisibility(View.GONE);
            // The album's thumbnail is its first, newest image; AlbumLoader makes an album only
            // when it adds an image, so the list is never empty.
            Glide.with(getActivity()).load(new File(album.images.get(0))).centerCrop().into(holder.image);
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    openAlbum(album);
                }
            });
        }

        @Override
        public int getItemCount() {
            return albums.size();
        }
    }

    class ImageGridAdapter extends RecyclerView.Adapter<Holder> {
        ArrayList<String> images = new ArrayList<>();

        @Override
        public Holder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new Holder(LayoutInflater.from(parent.getContext()).inflate(R.layout.gallery_item, parent, false));
        }

        @Override
        public void onBindViewHolder(final Holder holder, int position) {
            final String path = images.get(position);
            // The host must be ViewPagerActivity; in any other activity this cast throws.
            final ViewPagerActivity activity = (ViewPagerActivity) getActivity();
            holder.name.setVisibility(View.GONE);
            // The mark is reset on each bind, so a recycled cell never keeps another image's tick.
            holder.mark.setVisibility(activity.addimageinfo.contains(path) ? View.VISIBLE : View.GONE);
            Glide.with(activity).load(new File(path)).centerCrop().into(holder.image);
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Membership is checked again at tap time, because the picks may have changed
                    // since the bind.
                    if (activity.addimageinfo.contains(path)) {
                        activity.removeImage(holder.getAdapterPosition(), path);
                    } else {
                        activity.addImage(path, false);
                        // Every cell is rebound so the new mark shows.
                        notifyDataSetChanged();
                    }
                }
            });
        }

        @Override
        public int getItemCount() {
            return images.size();
        }
    }
}
