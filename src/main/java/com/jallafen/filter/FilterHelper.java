/*
 * Builds and keeps filters by index 0 to 17 in one static array. getFilter constructs a fresh
 * InstaFilter for the requested index on each call, stores it in that slot and returns whatever
 * the slot then holds. destroyFilters walks the array, destroys each stored filter and clears its
 * slot. The array is shared across calls and is created on the first getFilter call.
 */
package com.jallafen.filter;

import android.content.Context;

import jp.co.cyberagent.android.gpuimage.GPUImageFilter;

public class FilterHelper extends GPUImageFilter{

    /**
     * Size of the filters array; it matches the switch cases 0 to 17 and the length of filterName.
     */
    public static final int FILTER_NUM = 18;

    /**
     * Display labels in index order, so label i names the filter that case i builds.
     */
    static String[] filterName = {"Normal", "Amaro", "Rise", "Hudson","XproII","Serria",
            "Lomofi", "EarlyBird","Sutro", "Toaster", "Brannan", "Inkwell","Walden","Hefe", "Valencia", "NasheVille", "1977","LordKelvin"};

    /**
     * Created lazily by getFilter; it stays null until the first request.
     */
    private static InstaFilter[] filters;

    private FilterHelper() {
    }

    public static InstaFilter getFilter(Context context, int which) {

        if (filters == null)
            filters = new InstaFilter[FILTER_NUM];

        // which must be between 0 and FILTER_NUM-1. Each call builds a new filter and replaces
        // whatever the slot held, even when the slot was already filled.
        switch (which) {
            case 0:
                // Any Throwable from a constructor is swallowed, so on failure the slot keeps its
                // earlier value, which is null on first use; callers may therefore get null back.
                try {
                    filters[which] = new IFNormalFilter(context);
                } catch (Throwable e) {
                }
                break;
            case 1:
                try {
                    filters[which] = new IFAmaroFilter(context);
                } catch (Throwable e) {
                }
                break;
            case 2:

                try {
                    filters[which] = new IFRiseFilter(context);
                } catch (Throwable e) {
                }
                break;
            case 3:

                try {
                    filters[which] = new IFHudsonFilter(context);
                } catch (Throwable e) {
                }
                break;
            case 4:

                try {
                    filters[which] = new IFXproIIFilter(context);
                } catch (Throwable e) {
                }
                break;
            case 5:

                try {
                    filters[which] = new IFSierraFilter(context);
                } catch (Throwable e) {
                }
                break;
            case 6:

                try {
                    filters[which] = new IFLomofiFilter(context);
                } catch (Throwable e) {
                }
                break;
            case 7:

                try {
                    filters[which] = new IFEarlybirdFilter(context);
                } catch (Throwable e) {
                }
                break;
            case 8:

                try {
                    filters[which] = new IFSutroFilter(context);
                } catch (Throwable e) {
                }
                break;
            case 9:

                try {
                    filters[which] = new IFToasterFilter(context);
                } catch (Throwable e) {
                }
                break;
            case 10:

                try {
                    filters[which] = new IFBrannanFilter(context);
                } catch (Throwable e) {
                }
                break;
            case 11:

                try {
                    filters[which] = new IFInkwellFilter(context);
                } catch (Throwable e) {
                }
                break;
            case 12:

                try {
                    filters[which] = new IFWaldenFilter(context);
                } catch (Throwable e) {
                }
                break;
            case 13:

                try {
                    filters[which] = new IFHefeFilter(context);
                } catch (Throwable e) {
                }
                break;
            case 14:

                try {
                    filters[which] = new IFValenciaFilter(context);
                } catch (Throwable e) {
                }
                break;
            case 15:

                try {
                    filters[which] = new IFNashvilleFilter(context);
                } catch (Throwable e) {
                }
                break;
            case 16:

                try {
                    filters[which] = new IF1977Filter(context);
                } catch (Throwable e) {
                }
                break;
            case 17:

                try {
                    filters[which] = new IFLordKelvinFilter(context);
                } catch (Throwable e) {
                }
                break;

        }
        // Returns the slot's content, which may be null when construction failed.
        return filters[which];
    }




    /**
     * Does nothing when getFilter has never been called.
     */
    public static void destroyFilters() {
        if (filters != null) {
            for (int i = 0; i < filters.length; i++) {
                try {
                    if (filters[i] != null) {
                        // A destroyed slot is set to null so a repeated call skips it. The catch
                        // is per slot, so one failing destroy does not stop the rest.
                        filters[i].destroy();
                        filters[i] = null;
                    }
                } catch (Throwable e) {
                }
            }
        }
    }
}
