/*
 * Turns each store broadcast action into a launch of the matching activity. Every branch builds
 * the same kind of intent, copying all of the received extras onto it, and an action not listed
 * starts nothing.
 */
package com.as.pip.photo;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.as.pip.photo.magazine.MagazineActivity;
import com.example.pipcamera.PIPCameraActivity;
import com.rentavo.grid.collage.GridCreateActivity;

/**
 * Opens the screen that belongs to each store action, with the sender's extras (the pack's name;
 * filterType and title for filters). The sticker and filter actions both open CameraActivity.
 */
public class StoreBroadcastReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        Intent action;
        String storeAction=intent.getAction();
        switch (storeAction){
            case "com.jallafen.store.pipaction":
                 action= new Intent(context, PIPCameraActivity.class);
                // setFlags replaces any earlier flags, so it must come before addFlags;
                // REORDER_TO_FRONT brings an existing instance of the activity forward instead of
                // stacking a new one.
                action.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                action.putExtras(intent);
                // NEW_TASK is required because a receiver's context is not an activity, and
                // startActivity from such a context throws without it.
                action.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(action);
                break;
            case "com.jallafen.store.magazine":
                action= new Intent(context, MagazineActivity.class);
                action.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                action.putExtras(intent);
                action.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(action);
                break;
            case "com.jallafen.store.sticker":
                action= new Intent(context, CameraActivity.class);
                action.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                action.putExtras(intent);
                action.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(action);
                break;
            case "com.jallafen.store.filter":
                action= new Intent(context, CameraActivity.class);
                action.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                action.putExtras(intent);
                action.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(action);
                break;
            case "com.jallafen.store.photo_collage":
                // Uses its own variable but the same flags and extras as the other branches.
                Intent collageaction= new Intent(context, GridCreateActivity.class);
                collageaction.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                collageaction.putExtras(intent);
                collageaction.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(collageaction);
                break;


        }

    }
}
