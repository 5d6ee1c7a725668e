package com.bosch.myspin.disconnected.launcher.mainmenu.vehiclefinder;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.media.ExifInterface;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;
import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.List;
import java.util.Locale;

/**
 * Helper class used to create the necessary Intents and to get an address from a given Location for VehicleFinder
 */
public class VehicleUtil {

    private static final String TAG = "MySpin:VehicleUtil";

    /**
     * Retrieves the picture file (if any) exists. If not, returns the filepath needed to store an image
     * @param context context to allow system to retrieve path
     * @return <code>File</code> object mapping to the filepath of the image
     */
    public static File getPictureFile(final Context context){
        // The images/vehiclePicture.jpg path here must match the one built in createCameraIntent
        // and revokePictureUriPermission. Otherwise the picture loaded is not the one the camera
        // wrote.
        return new File(context.getExternalFilesDir(null) + File.separator + "images", "vehiclePicture.jpg");
    }

    /**
     * Creates a camera intent
     * @return <code>Intent</code> object which can be given to a startActivityForResult method, or null if no camera app is available
     */
    public static Intent createCameraIntent(final Context context){
        // Stays null when the images directory cannot be created or no activity handles the
        // capture intent, so callers must check for null.
        Intent intent = null;
        Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        final File imgPath = new File(context.getExternalFilesDir(null), "images");
        final File vehiclePhotoFilePath = new File(imgPath, "vehiclePicture.jpg");

        // getExternalFilesDir already creates the app directory, so mkdir only has to add the
        // images level.
        if (imgPath.exists() || imgPath.mkdir()) {
            // The authority is the package name plus ".fileprovider" and must match the declared
            // FileProvider. The same string is rebuilt in createViewIntent and
            // revokePictureUriPermission.
            Uri imgUri = FileProvider.getUriForFile(context,
                    context.getApplicationContext().getPackageName() + ".fileprovider",
                    vehiclePhotoFilePath);

            takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, imgUri);
            takePictureIntent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);

            // Every app able to take the picture gets read and write access to the URI, because
            // the user may pick any of them. revokePictureUriPermission takes these grants back.
            List<ResolveInfo> resInfoList = context.getPackageManager().queryIntentActivities(takePictureIntent, PackageManager.MATCH_DEFAULT_ONLY);
            for (ResolveInfo resolveInfo : resInfoList) {
                String packageName = resolveInfo.activityInfo.packageName;
                context.grantUriPermission(packageName, imgUri, Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
            }
            // With no matching activity, starting the intent would fail, so the caller gets null
            // instead.
            if (!resInfoList.isEmpty()) {
                intent = takePictureIntent;
            }
        }

        return intent;
    }

    /**
     * Creates an intent to view the vehicle photo
     */
    static Intent createViewIntent(final Context context){
        Intent intent = new Intent(Intent.ACTION_VIEW);

        final File vehiclePhotoFilePath = getPictureFile(context);

        Uri photoURI = FileProvider.getUriForFile(context,
                context.getApplicationContext().getPackageName() + ".fileprovider",
                vehiclePhotoFilePath);

        intent.setDataAndType(photoURI, "image/*");
        // Only read access is granted, since the viewer only displays the photo.
        intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        return intent;
    }

    /**
     * Revokes permission to the given media
     * @param context Context used to retrieve external directories
     */
    public static void revokePictureUriPermission(final Context context){
        final File imgPath = new File(context.getExternalFilesDir(null), "images");
        final File vehiclePhotoFilePath = new File(imgPath, "vehiclePicture.jpg");

        Uri imgUri = FileProvider.getUriForFile(context,
                context.getApplicationContext().getPackageName() + ".fileprovider",
                vehiclePhotoFilePath);

        // Must build the same URI as createCameraIntent so the grants made there are the ones
        // withdrawn.
        context.revokeUriPermission(imgUri, Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
    }


    /**
     * Retrieves an address from a location
     *
     * @param location location to be exported to string
     * @param context  context used to create a Geocoder
     * @return a string representation of the address
     */
    public static String getAddressFromLocation(final Location location, final Context context) {
        Geocoder geocoder = new Geocoder(context, Locale.getDefault());

        try {
            // Send location to geocoder
            List<Address> addresses = geocoder.getFromLocation(
                    location.getLatitude(),
                    location.getLongitude(),
                    5);

            // Up to five results are requested but only the first is used. A null or empty list
            // falls through to null.
            if (addresses != null && addresses.size() > 0) {
                Address address = addresses.get(0);

                if (address != null) {
                    address.setCountryName("");

                    StringBuilder builder = new StringBuilder();
                    // The first line ends with a newline and later ones with a space, so lines
                    // "A", "B", "C" give "A\nB C ". getMaxAddressLineIndex is -1 when there are no
                    // lines, which leaves the string empty.
                    for (int i = 0; i <= address.getMaxAddressLineIndex(); i++) {
                        builder.append(address.getAddressLine(i)).append(i == 0 ? "\n" : " ");
                    }

                    String result = builder.toString();
                    // A blank result counts as no address, so callers get null rather than
                    // whitespace.
                    if (result.trim().length() > 0) {
                        return result;
                    }
                }
            }
        } catch (IOException ioException) {
            // Catch network or other I/O problems.
            Log.e(TAG, "Could not get address from location!", ioException);
        }
        // Null covers I/O failure, no result and a blank address alike.
        return null;
    }

    /**
     * Get the zoom level to be used to view this distance
     * @param distance The distance to be shown
     * @return Integer value of the zoom level needed to be applied to a map
     */
    static int getZoomLevel(double distance){
        // Each doubling of distance lowers the level by one from 16 at 500: 250 gives 17, 1000
        // gives 15, 2000 gives 14. The cast truncates, so 750 (15.4) gives 15. A distance of 0
        // yields Integer.MAX_VALUE, and a negative one yields NaN, which casts to 0.
        return (int) (16 - Math.log(distance / 500) / Math.log(2));
    }

    /**
     * Rotates the image contained in a bitmap accordingly to an angle
     */
    private static Bitmap rotateBitmap(Bitmap src, float angle){
        // For 90 and 270 degrees the result has width and height swapped relative to src.
        // Filtering smooths the resampled pixels.
        Matrix matrix = new Matrix();
        matrix.postRotate(angle);
        return Bitmap.createBitmap(src, 0,0, src.getWidth(), src.getHeight(), matrix, true);
    }

    /**
     * This will load a vehicle picture if one exists
     * If none exists then it will return null
     * @param context used to get the file path
     * @return a Bitmap reference. If null then no image was found
     */
    public static Bitmap loadVehiclePicture(final Context context){
        String fileName = getPictureFile(context).getAbsolutePath();
        ExifInterface exif;
        try {
            // Orientation is read from the file first because the decoded Bitmap carries no EXIF
            // data. Any failure opening the file ends in a catch block and returns null.
            exif = new ExifInterface(fileName);
            int orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION,
                    ExifInterface.ORIENTATION_UNDEFINED);
            File imgFile = new File(fileName);
            BitmapFactory.Options options = new BitmapFactory.Options();
            // Each dimension is divided by 4, e.g. a 4000x3000 photo decodes as 1000x750, one
            // sixteenth of the pixels.
            options.inSampleSize = 4; //Reduce quality by a factor of 4 to conserve resources


            try(FileInputStream fis = new FileInputStream(imgFile)) {                                       //Try to load the image from a stream
                Bitmap vehiclePicture = BitmapFactory.decodeStream(fis, null, options);

                //Check if it needs to be rotated
                switch (orientation) {
                    // Only the three rotation values are handled. Normal, undefined and mirrored
                    // orientations keep the bitmap as decoded.
                    case ExifInterface.ORIENTATION_ROTATE_270:
                        vehiclePicture = rotateBitmap(vehiclePicture, 270);
                        break;
                    case ExifInterface.ORIENTATION_ROTATE_180:
                        vehiclePicture = rotateBitmap(vehiclePicture, 180);
                        break;
                    case ExifInterface.ORIENTATION_ROTATE_90:
                        vehiclePicture = rotateBitmap(vehiclePicture, 90);
                        break;
                }
                return vehiclePicture;
            }

        } catch (FileNotFoundException fe){
            Log.e(TAG, "getVehiclePicture", fe);
        } catch (IOException e) {
            Log.e(TAG, "Could not display the vehicle picture!", e);
        }
        return null;
    }

}
