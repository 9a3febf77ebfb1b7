/*
 * Builds share intents for a single file, for several files, or for a text message that ends with
 * the app's listing link. The generic shareToApp overloads query every activity that handles the
 * intent, build one intent per package, and put the first in a chooser with the rest as initial
 * intents. EnumSocial maps each value to one fixed package name; isAppAvailable checks that
 * package before the EnumSocial overload or openFBFanPage sends anything to it. The three generic
 * overloads cast context to Activity, so for those the object must be built with an Activity, and
 * any result comes back under request code SHARE.
 */
package com.jallafen;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Parcelable;
import android.util.Log;
import android.widget.Toast;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class ShareShot {
    /**
     * Request code for every startActivityForResult call below.
     */
    public static int SHARE = 301;
    /**
     * Any type other than SHARE_IMAGES, SHARE_VIDEOS included, selects the video mime type.
     */
    public static int SHARE_IMAGES = 1;
    public static int SHARE_VIDEOS = 2;
    public enum EnumSocial {
        FACEBOOK, GOOGLE_PLUS, WHATS_APP, INSTAGRAM
    };

    Context context;
    String appLink;
    String message;

    public ShareShot(Context context) {
        super();
        this.context = context;
        // The listing link is a fixed prefix ending in "id=" followed by the package name, so a
        // package "a.b.c" gives a link ending in "id=a.b.c".
        appLink = "https://play.google.com/store/apps/details?id=" + context.getPackageName();
    }

    /**
     * Check is given application is installed or not.
     *
     * @param enumLocal
     * @return true if available otherwise false.
     */
    public boolean isAppAvailable(EnumSocial enumLocal) {
        boolean isAppInstalled = false;
        String pkgName = null;
        try {
            switch (enumLocal) {
                case FACEBOOK:
                    pkgName = "com.facebook.katana";
                    break;
                case INSTAGRAM:
                    pkgName = "com.instagram.android";
                    break;
                case GOOGLE_PLUS:
                    pkgName = "com.google.android.apps.plus";
                    break;
                case WHATS_APP:
                    pkgName = "com.whatsapp";
                    break;
            }
            ApplicationInfo info = context.getPackageManager().getApplicationInfo(pkgName, 0);
            if (info != null) {
                isAppInstalled = true;
            }
        } catch (PackageManager.NameNotFoundException e) {
            isAppInstalled = false;
        }
        return isAppInstalled;
    }

    @SuppressLint("DefaultLocale")

    public void shareToApp(File filePath,int type) {
        try {
            List<Intent> targetedShareIntents = new ArrayList<Intent>();
            Intent share = new Intent(android.content.Intent.ACTION_SEND);
            if (type == SHARE_IMAGES) {
                share.setType("image/*");
            } else
                share.setType("video/*");
            List<ResolveInfo> resInfo = context.getPackageManager().queryIntentActivities(share, 0);
            // When nothing handles the intent, the method returns without showing anything.
            if (!resInfo.isEmpty()) {
                for (ResolveInfo info : resInfo) {
                    Intent targetedShare = new Intent(android.content.Intent.ACTION_SEND);
                    if (type == SHARE_IMAGES) {
                        targetedShare.setType("image/*");
                    } else
                        targetedShare.setType("video/*");
                    targetedShare.putExtra(android.content.Intent.EXTRA_STREAM, Uri.fromFile(filePath));
                    targetedShare.setPackage(info.activityInfo.packageName);
                    targetedShareIntents.add(targetedShare);
                }
                // remove(0) makes the first intent the chooser's main target and leaves the rest
                // as extra initial intents; with three matches that is one main intent and two
                // extras.
                Intent chooserIntent = Intent.createChooser(targetedShareIntents.remove(0), "Select app to share");
                chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS, targetedShareIntents.toArray(new Parcelable[]{}));
                ((Activity) context).startActivityForResult(chooserIntent, SHARE);
            }
        } catch (Exception e) {
            Log.v("VM", "Exception while sending image on" + context.getString(R.string.app_name) + " " + e.getMessage());
            e.printStackTrace();
        }
    }

    /**
     * Text-only variant: each targeted intent carries the app title as subject and getMessage as
     * text, and the text is kept in the message field.
     */
    public void shareToApp() {
        message = getMessage();
        try {
            List<Intent> targetedShareIntents = new ArrayList<Intent>();
            Intent share = new Intent(android.content.Intent.ACTION_SEND);
            share.setType("text/plain");
            List<ResolveInfo> resInfo = context.getPackageManager().queryIntentActivities(share, 0);
            if (!resInfo.isEmpty()) {
                for (ResolveInfo info : resInfo) {
                    Intent targetedShare = new Intent(android.content.Intent.ACTION_SEND);
                    targetedShare.setType("text/plain");
                    targetedShare.putExtra(android.content.Intent.EXTRA_SUBJECT, context.getString(R.string.title));
                    targetedShare.putExtra(android.content.Intent.EXTRA_TEXT, message);
                    targetedShare.setPackage(info.activityInfo.packageName);
                    targetedShareIntents.add(targetedShare);
                }
                Intent chooserIntent = Intent.createChooser(targetedShareIntents.remove(0), "Select app to share");
                chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS, targetedShareIntents.toArray(new Parcelable[]{}));
                ((Activity) context).startActivityForResult(chooserIntent, SHARE);
            }
        } catch (Exception e) {
            Log.v("VM", "Exception while sending image on" + context.getString(R.string.app_name) + " " + e.getMessage());
            e.printStackTrace();
        }

    }

    /**
     * Joins the share message and the app name with a space, then adds the listing link on a new
     * line.
     */
    String getMessage() {
        return context.getString(R.string.message) + " " + context.getString(R.string.app_name) + "\n" + appLink;
    }

    /**
     * Every targeted intent gets its own Uri list built from filesToSend, in the order given.
     */
    public void shareToApp(ArrayList<File> filesToSend, int type) {

        try {
            List<Intent> targetedShareIntents = new ArrayList<Intent>();
            Intent share = new Intent(android.content.Intent.ACTION_SEND_MULTIPLE);
            if (type == SHARE_IMAGES) {
                share.setType("image/*");
            } else
                share.setType("video/*");
            List<ResolveInfo> resInfo = context.getPackageManager().queryIntentActivities(share, 0);
            if (!resInfo.isEmpty()) {
                for (ResolveInfo info : resInfo) {
                    Intent intent = new Intent();
                    intent.setAction(android.content.Intent.ACTION_SEND_MULTIPLE);
                    intent.putExtra(Intent.EXTRA_SUBJECT, "Here are some files.");

                    if (type == SHARE_IMAGES) {
                        intent.setType("image/*");
                    } else
                        intent.setType("video/*");
                    ArrayList<Uri> files = new ArrayList<Uri>();
                    for (File file : filesToSend) {
                        Uri uri = Uri.fromFile(file);
                        files.add(uri);
                    }
                    intent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, files);
                    intent.setPackage(info.activityInfo.packageName);
                    targetedShareIntents.add(intent);
                }
            }
            Intent chooserIntent = Intent.createChooser(targetedShareIntents.remove(0), "Select app to share");
            chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS, targetedShareIntents.toArray(new Parcelable[]{}));
            ((Activity) context).startActivityForResult(chooserIntent, SHARE);
        } catch (Exception e) {
            Log.v("VM", "Exception while sending image on" + context.getString(R.string.app_name) + " " + e.getMessage());
            e.printStackTrace();
        }
    }

    /**
     * Unlike the generic overloads, this one sends to a single fixed package chosen by enumLocal
     * and uses startActivity, so no Activity cast is needed. With a file it shares an image
     * stream; with null it sends text/plain. In both cases EXTRA_TEXT starts with a fixed sentence
     * naming the app, followed by message.
     */
    public void shareToApp(String subject, String message, File filePath, EnumSocial enumLocal) {
        Log.d("shareapp","start method filePath "+filePath);
        if (isAppAvailable(enumLocal)) {
            try {
                Intent sharingIntent = new Intent(Intent.ACTION_SEND);
                switch (enumLocal) {
                    case FACEBOOK:
                        Log.d("shareapp","start method");
                        sharingIntent.setPackage("com.facebook.katana");
                        break;
                    case INSTAGRAM:
                        sharingIntent.setPackage("com.instagram.android");
                        break;
                    case GOOGLE_PLUS:
                        sharingIntent.setPackage("com.google.android.apps.plus");
                        break;
                    case WHATS_APP:
                        sharingIntent.setPackage("com.whatsapp");
                        break;

                }
                if (filePath != null) {
                    sharingIntent.setType("image/*");
                    sharingIntent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(filePath));
                }
                else {
                    sharingIntent.setType("text/plain");
                }
                sharingIntent.putExtra(Intent.EXTRA_SUBJECT, subject);
                sharingIntent.putExtra(Intent.EXTRA_TEXT, "Share amazing photos using " + context.getString(R.string.app_name) + "\n" + message);
                context.startActivity(Intent.createChooser(sharingIntent, (filePath!=null)?"Share":"Share Text"));
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            // Shown instead of sharing whenever isAppAvailable returns false.
            Toast.makeText(context, "App not available", Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Opens the page with the given id through a view intent using that app's own URI scheme.
     * Returns true only when startActivity did not throw; returns false when the app is missing or
     * the launch failed.
     */
    public boolean openFBFanPage(String fbPageID) {
        if (isAppAvailable(EnumSocial.FACEBOOK)) {
            try {
                Intent ifb = new Intent(Intent.ACTION_VIEW);
                String uri = "fb://page/" + fbPageID;
                Uri.parse(uri);
                ifb.setData(Uri.parse(uri));
                context.startActivity(ifb);
                return true;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return false;
    }
}
