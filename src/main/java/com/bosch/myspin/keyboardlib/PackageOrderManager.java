package com.bosch.myspin.keyboardlib;

import android.content.Context;

import com.bosch.myspin.launcherlib.LauncherApp;
import com.bosch.myspin.myspinui.WebAppStore;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * It's an manager for application packages. Including setting package order array, positioning the package and
 * storing the list into preferences
 * 
 */
public class PackageOrderManager {

    private Context context;
    /**
     * May hold null gaps between apps; null when no app was placed.
     */
    private LauncherApp[] packages; 
    /**
     * Mirrors packages including null gaps; getPackageList returns this same instance.
     */
    private ArrayList<LauncherApp> packageList = new ArrayList<LauncherApp>();

    /**
     * Constructor.
     * 
     * @param aContext Used context.
     */
    public PackageOrderManager(final Context aContext) {
        // A null context is rejected at once because every load and save needs it.
        if (aContext == null) {
            throw new IllegalArgumentException();
        }
        context = aContext;
    }

    /**
     * Sorts the given apps into the internal package array. Apps found in the stored order keep their stored position,
     * all other apps fill the free positions in the given order.
     * 
     * @param aAppList the apps to sort
     * 
     */
    public void setPackages(final List<LauncherApp> aAppList) {
        if (aAppList == null) {
            return;
        }

        List<LauncherApp> notFoundHudApps = new ArrayList<LauncherApp>();
        List<LauncherApp> lastOrderedApps = WebAppStore.getApps(context);
        int size;
        // The buffer gets max(stored count, given count - 1) + 1 slots. For example, 5 stored and
        // 3 given gives 6 slots; 2 stored and 4 given gives 4.
        if (lastOrderedApps.size() > aAppList.size() - 1) {
            size = lastOrderedApps.size();
        } else {
            size = aAppList.size() - 1;
        }
        LauncherApp[] buffer = new LauncherApp[size + 1];
        // Highest occupied index so far; -1 means nothing has been placed.
        int position = -1;
        for (LauncherApp hudApp : aAppList) {
            // Matching uses LauncherApp equality. Equal duplicates in aAppList land on the same
            // slot, and the last one wins.
            int indexOfApp = lastOrderedApps.indexOf(hudApp);
            if (indexOfApp < 0 || indexOfApp >= buffer.length) {
                notFoundHudApps.add(hudApp);
            } else {
                if (indexOfApp > position) {
                    position = indexOfApp;
                }
                buffer[indexOfApp] = hudApp;
            }
        }

        // Apps without a stored position fill the empty slots from index 0 upward, in their given
        // order.
        if (notFoundHudApps.size() != 0) { 
            int notFoundSize = notFoundHudApps.size(); 
            for (int index = 0; index < size + 1; index++) {
                if (buffer[index] != null) {
                    continue;
                }
                else {
                    if (index > position) {
                        position = index;
                    }
                    // Size minus remaining gives the next unplaced index: with 3 unplaced, this
                    // yields 0, 1, then 2.
                    buffer[index] = notFoundHudApps.get(notFoundHudApps.size() - notFoundSize);
                    notFoundSize--;
                    if (notFoundSize == 0) {
                        break;
                    }
                }
            }
        }
        // Trims trailing empty slots after the highest occupied index, while gaps inside remain.
        // For example, 6 slots with the highest at 3 become 4. With no apps, packages becomes
        // null.
        if (position < size) {
            if (position >= 0) {
                LauncherApp[] shrinkBuffer = new LauncherApp[position + 1];
                System.arraycopy(buffer, 0, shrinkBuffer, 0, position + 1);
                buffer = shrinkBuffer;
            } else {
                buffer = null;
            }
        }
        packages = buffer;
        updatePackageList(packages);
    }

    /**
     * @return the packageList
     */
    public ArrayList<LauncherApp> getPackageList() {
        return packageList;
    }

    /**
     * Moves a package from one position of the internal array to another.
     * 
     * @param aPositionFrom Array position to start from.
     * @param aPositionTo Array position to end.
     */
    public void movePackage(final int aPositionFrom, final int aPositionTo) {
        // setPackages must have placed at least one app before packages can be moved.
        if (packages == null) {
            throw new IllegalStateException("App not initialized with packages");
        }
        // checking the parameters
        if (aPositionFrom < 0 || aPositionFrom >= packages.length || aPositionTo < 0)
            throw new IllegalArgumentException("Position parameters should not be "
                    + "negative or positionFrom not greater then the num of package positions.");
        // The source must be occupied; the target may lie beyond the current end.
        if (packages[aPositionFrom] == null)
            throw new IllegalArgumentException("Source position is not a valid package.");

        // swap only if the positions differ
        if (aPositionFrom != aPositionTo) {
            swapPackages(aPositionFrom, aPositionTo);
        }
    }

    /**
     * Saves current package order preferences
     */
    public void savePackageOrder() {
        // The saved list includes null gaps, so stored positions survive the next setPackages.
        if (getPackageList() != null) {
            WebAppStore.setApps(getPackageList(), context);
        }
    }

    /**
     * Swaps two array elements
     * 
     * @param aPositionFrom Array position to start from.
     * @param aPositionTo Array position to end.
     */
    private void swapPackages(final int aPositionFrom, final int aPositionTo) {
        final LauncherApp item = packages[aPositionFrom];
        // Inside the array, a null gap may be swapped into the source slot.
        if (aPositionTo < packages.length) {// need to swap
            packages[aPositionFrom] = packages[aPositionTo];
            packages[aPositionTo] = item;
            // For example, [A, null, C] moving 2 to 1 gives [A, C, null], which is trimmed to [A,
            // C].
            if (aPositionFrom == packages.length - 1 && packages[aPositionFrom] == null) { // remove trailing empty items
                int newLength = packages.length - 1;
                for (int i = packages.length - 1; i >= 0; i--) {
                    if (packages[i] != null) {
                        newLength = i;
                        break;
                    }
                }
                LauncherApp[] shrinkBuffer = new LauncherApp[newLength + 1];
                System.arraycopy(packages, 0, shrinkBuffer, 0, newLength + 1);
                packages = shrinkBuffer; 
            }
        } else {// need to make longer and set to target position
            // Beyond the end, the array grows and the source becomes a gap. For example, moving 0
            // to 5 in [A, B, C] gives [null, B, C, null, null, A].
            LauncherApp[] biggerBuffer = new LauncherApp[aPositionTo + 1];
            System.arraycopy(packages, 0, biggerBuffer, 0, packages.length);
            packages = biggerBuffer; 
            packages[aPositionFrom] = null;
            packages[aPositionTo] = item; 
        }
        updatePackageList(packages);
    }

    /**
     * Updates package list with the new application list values.
     * 
     * @param aAppList AppList with current package values.
     */
    private void updatePackageList(LauncherApp[] aAppList) {
        // The same list instance is refilled, so references from getPackageList stay valid.
        packageList.clear();
        if (aAppList != null) {
            packageList.ensureCapacity(aAppList.length);
            packageList.addAll(Arrays.asList(aAppList));
        }
    }
}
