package com.bosch.myspin.keyboardlib;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.util.Log;

import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Geocoder search asynchronous task.
 * Status values: 0 results found, 1 no results, 2 canceled, 3 no network, 4 timeout.
 */
public class GeocoderTask extends AsyncTask<String, Address, List<Address>> {
    /**
     * Non-null only when the network check passed. Both deliver methods cancel it.
     */
    private Timer timeoutTimer;
    private String query;
    private Geocoder geocoder;
    private Context context;
    private GeocoderCallback callback;
    private String encodedQuery;
    /**
     * Stays -1 until a result or a cancellation sets one of the codes 0 to 4.
     */
    private int status = -1;

    /**
     * Constructs a GeocoderTask object.
     *
     * @param context The application context.
     * @param callback The geocoding callback.
     * @param query The query string.
     */
    public GeocoderTask(final Context context, final GeocoderCallback callback, final String query) {
        this.query = query;
        this.context = context;
        this.callback = callback;
        geocoder = new Geocoder(context);
    }

    @Override
    protected void onPreExecute() {
        // replace line breaks with spaces
        query = query.replace("\n", " ");
        // encode for the request URL
        encodedQuery = Uri.encode(query);
        // The 15000 ms timer sets status 4 and cancels the task, so the callback reports the
        // timeout instead of a result.
        if (isNetworkAvailable()) {
            // timeout after 15 seconds
            timeoutTimer = new Timer("GeocoderTimeout");
            timeoutTimer.schedule(new TimerTask() {
                @Override
                public void run() {
                    status = 4;
                    GeocoderTask.this.cancel(true);
                }
            }, 15000);
        } else {
            // no network
            status = 3;
            // Cancelling here makes the task end through onCancelled, which reports status 3.
            cancel(true);
        }
    }

    private boolean isNetworkAvailable() {
        boolean networkIsAvailable = false;
        final ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (manager != null) {
            final NetworkInfo activeNetwork = manager.getActiveNetworkInfo();
            // A network that is still connecting counts as available.
            networkIsAvailable = (activeNetwork != null && activeNetwork.isConnectedOrConnecting());
        }
        return networkIsAvailable;
    }

    @Override
    protected List<Address> doInBackground(final String... params) {
        List<Address> resultAddresses = null;
        if (Geocoder.isPresent()) {
            try {
                // At most 10 results are requested from the platform geocoder.
                resultAddresses = geocoder.getFromLocationName(query, 10);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        // The HTTP lookup runs when no platform geocoder is present, when it throws, or when it
        // finds nothing.
        if (resultAddresses == null || resultAddresses.isEmpty()) {
            final JSONObject jsonResult = fetchGeocodeJson(encodedQuery);
            // parseAddresses never returns null, so a failed fallback gives an empty list and
            // status 1.
            resultAddresses = parseAddresses(jsonResult);
        }

        return resultAddresses;
    }

    @Override
    protected void onPostExecute(final List<Address> results) {
        deliverResult(results);
    }

    @Override
    protected void onCancelled(final List<Address> results) {
        deliverCancelled(results);
    }

    /**
     * Publishes the results to the callback.
     * 
     * @param results The results for the search query
     */
    protected void deliverResult(final List<Address> results) {
        if (timeoutTimer != null) {
            // we don't need the timer anymore
            timeoutTimer.cancel();
        }
        // keep the status if the task was canceled
        if (isCancelled() || status == 2) {
            // status stays as it is
        } else if (results != null && results.size() > 0) {
            // Status 0 needs at least one address; null and empty both give 1.
            status = 0;
        } else {
            status = 1;
        }

        query = query.replace(" ", "\n").replace("%20", " ");
        if (callback != null) {
            callback.onResult(results, status);
        }
    }

    /**
     * Publishes the canceled results to the callback.
     * 
     * @param results The results for the search query
     */
    protected void deliverCancelled(final List<Address> results) {
        if (timeoutTimer != null) {
            // we don't need the timer anymore
            timeoutTimer.cancel();
        }
        // set the canceled status, unless the timeout or the missing network was set
        if (status != 4 &&
                status != 3) {
            // Timeout (4) and no network (3) are kept; any other cancellation becomes 2.
            status = 2;
        }
        if (callback != null) {
            // Null results are replaced by an empty list, so on cancel the callback never gets
            // null.
            callback.onResult((results == null) ?
                    new ArrayList<Address>() : results, status);
        }
        super.onCancelled(results);
    }

    /**
     * Get the JSONObject for the result of the geocoding search.
     *
     * @param query The query string.
     *
     * @return JSONObject for the search result.
     */
    private static JSONObject fetchGeocodeJson(final String query) {
        JSONObject jsonResult = new JSONObject();

        try {
            // URL of a simple https request for the geocoding result
            final Locale locale = Locale.getDefault();
            // The query must already be URL-encoded, since it is inserted into the URL as is. The
            // language parameter comes from the default locale.
            final URL url = new URL(String.format(
                    "https://maps.google.com/maps/api/geocode/json?address=%s&ka&sensor=false&language=%s", query,
                    locale.getLanguage()));

            final StringBuilder resultString = new StringBuilder();

            // read the data of the http response
            try (InputStream stream = url.openStream()) {

                int i;
                // Each byte is appended as one char, so non-ASCII text arrives as Latin-1
                // characters and is decoded again in parseAddresses.
                while ((i = stream.read()) != -1) {
                    resultString.append((char) i);
                }
            } catch (final IOException e) {
                Log.e("MS:GeocoderAsyncTask", "An errror occured while reading the data from the http request.");
            }
            // If reading failed, the text is empty or partial, and the JSONException path leaves
            // an empty object.
            jsonResult = new JSONObject(resultString.toString());
        } catch (final MalformedURLException e) {
            Log.e("MS:GeocoderAsyncTask", "Exception while handling the geocoder URL.", e);
        } catch (final JSONException e) {
            Log.e("MS:GeocoderAsyncTask", "An errror occured while reading the data from the http response.");
        }

        return jsonResult;
    }

    /**
     * Parses the JSONObject containing the search result.
     *
     * @param jsonResult The JSONObject containing the search result.
     *
     * @return An ArrayList of Address objects.
     */
    private static ArrayList<Address> parseAddresses(final JSONObject jsonResult) {
        final ArrayList<Address> results = new ArrayList<Address>();

        if (jsonResult != null) {
            // A JSON response should contain a results array
            try {
                // A missing "results" key throws JSONException here and yields an empty list.
                final JSONArray resultsArray = (JSONArray) jsonResult.get("results");

                for (int i = 0; i < resultsArray.length(); i++) {
                    // A JSONException in any entry leaves the loop through the outer catch.
                    // Entries parsed so far are kept and later ones are skipped.
                    try {
                        // get the needed values and create a new Address object with them
                        final Double lon = ((JSONArray) jsonResult.get("results")).getJSONObject(i).getJSONObject(
                                "geometry").getJSONObject("location").getDouble("lng");
                        final Double lat = ((JSONArray) jsonResult.get("results")).getJSONObject(i).getJSONObject(
                                "geometry").getJSONObject("location").getDouble("lat");
                        // Turns the Latin-1 chars back into the original bytes and decodes them as
                        // UTF-8. For example, "ü" arrives as the bytes 0xC3 0xBC, read as two
                        // chars, and becomes one char again.
                        final String formattedAddress = new String(((JSONArray) jsonResult.get("results"))
                                .getJSONObject(i).getString("formatted_address").getBytes("ISO-8859-1"), "UTF-8");

                        final Address foundAddress = new Address(Locale.getDefault());
                        foundAddress.setLatitude(lat);
                        foundAddress.setLongitude(lon);
                        foundAddress.setAddressLine(0, formattedAddress);
                        results.add(foundAddress);
                    } catch (final UnsupportedEncodingException e) {
                        Log.e(GeocoderTask.class.toString(), "Charset for address string is not supported.");
                    }
                }
            } catch (final JSONException e) {
                Log.e(GeocoderTask.class.toString(), "Couldn't resolve json string.");
            }
        }
        return results;
    }
}
