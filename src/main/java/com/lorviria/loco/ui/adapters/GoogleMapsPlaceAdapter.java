/*
 * Supplies place suggestions from the Google Places web service to an autocomplete field and can
 * look up one chosen place's coordinates and country. Typing runs getFilter: the filter calls
 * autocomplete on a worker thread and then replaces resultList on the UI thread, where getCount,
 * getItem and getLocationItem read it. getCoordinates starts a FetchLocationCoordinates task,
 * which requests place details, fills the passed MyLocation and hands it to the callback on the UI
 * thread, or hands null on failure. A static field tracks one such task at a time.
 */
package com.lorviria.loco.ui.adapters;

import android.content.Context;
import android.os.AsyncTask;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Filter;
import android.widget.Filterable;

import com.lorviria.loco.R;
import com.lorviria.loco.utils.Log;
import com.google.gson.Gson;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Serializable;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GoogleMapsPlaceAdapter extends ArrayAdapter<String> implements Filterable {
    private static final String PLACES_API_BASE = "https://maps.googleapis.com/maps/api/place";
    private static final String TYPE_AUTOCOMPLETE = "/autocomplete";
    private static final String OUT_JSON = "/json";
    private static final String API_KEY = "YOUR_API_KEY";
    /**
     * Holds the suggestions from the last filter run that had a non-null constraint. It is null
     * until then, and getCount counts that as zero rows.
     */
    private ArrayList<MyLocation> resultList;

    public GoogleMapsPlaceAdapter(Context context, int resource, int textViewResourceId) {
        super(context, resource, textViewResourceId);
    }

    @Override
    public int getCount() {
        return resultList != null ? resultList.size() : 0;
    }

    /**
     * Inflates the custom row only when there is no view to recycle, and hides autoCompleteItem1
     * in it. super.getView then reuses that view, finds the field given by textViewResourceId and
     * sets its text to getItem(position), which is the place name. If inflating or hiding throws,
     * the error is only logged and super.getView still runs.
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        try {
            if (convertView == null) {
                convertView = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.auto_comlete_textview_list_item, parent, false);
            }
            if (convertView != null) {
                convertView.findViewById(R.id.autoCompleteItem1).setVisibility(View.GONE);
            }
        } catch (Exception ex) {
            Log.w(ex);
        }
        return super.getView(position, convertView, parent);
    }

    /**
     * Returns the suggestion's description as its display text, or an empty string when there are
     * no results or the index is past the end.
     */
    @Override
    public String getItem(int index) {
        if (resultList != null && index < resultList.size()) {
            return resultList.get(index).name;
        }
        return "";
    }

    /**
     * Returns the whole suggestion, including the placeId that fetch needs, or null when there is
     * no such row.
     */
    public MyLocation getLocationItem(int index) {
        if (resultList != null && index < resultList.size()) {
            return resultList.get(index);
        }
        return null;
    }

    @Override
    public Filter getFilter() {
        return new Filter() {
            @Override
            protected FilterResults performFiltering(CharSequence constraint) {
                FilterResults filterResults = new FilterResults();
                if (constraint != null) {
                    ArrayList<MyLocation> list = autocomplete(constraint.toString(), true);
                    filterResults.values = list;
                    if (list == null) {
                        filterResults.count = 0;
                    } else {
                        filterResults.count = list.size();
                    }
                }
                return filterResults;
            }

            @Override
            protected void publishResults(CharSequence constraint, FilterResults results) {
                // The list is replaced here, on the UI thread that reads it.
                if (constraint != null) {
                    // A null constraint keeps the previous suggestions. Otherwise a failed lookup
                    // stores null, which getCount reports as zero rows.
                    resultList = (ArrayList<MyLocation>) results.values;
                }
                // Results with at least one entry refresh the dropdown. Zero results invalidate
                // it, so the list view drops its rows.
                if (results != null && results.count > 0) {
                    notifyDataSetChanged();
                } else {
                    notifyDataSetInvalidated();
                }
            }
        };
    }

    /**
     * Autocomplete results.
     */
    public static ArrayList<MyLocation> autocomplete(String input, boolean regionOnly) {
        // Returns one MyLocation per prediction, with name and placeId set, and limits matches to
        // regions when regionOnly is true. It returns null on a malformed URL or any read failure.
        // A parse failure that comes before the list is created also yields null.
        ArrayList<MyLocation> resultList = null;

        HttpURLConnection conn = null;
        StringBuilder jsonResults = new StringBuilder();
        try {
            StringBuilder sb = new StringBuilder(PLACES_API_BASE + TYPE_AUTOCOMPLETE + OUT_JSON);
            sb.append("?key=" + API_KEY);
            sb.append("&sensor=false");
            sb.append("&input=").append(URLEncoder.encode(input, "utf8"));
            if (regionOnly) {
                sb.append("&types=(regions)");
            }
            sb.append("&language=en");

            URL url = new URL(sb.toString());
            Log.i(url.toString().replace(API_KEY, "***"));
            conn = (HttpURLConnection) url.openConnection();
            // Opening the input stream performs the request. An HTTP error status makes
            // getInputStream throw an IOException, so the method returns null.
            InputStreamReader in = new InputStreamReader(conn.getInputStream());

            // Load the results into a StringBuilder
            int read;
            char[] buff = new char[1024];
            // Reads the body in 1024-character chunks. The reader is built without a charset, so
            // the platform default decodes the body.
            while ((read = in.read(buff)) != -1) {
                jsonResults.append(buff, 0, read);
            }
        } catch (MalformedURLException e) {
            return null;
        } catch (IOException e) {
            return null;
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }

        try {
            // Create a JSON object hierarchy from the results
            JSONObject jsonObj = new JSONObject(jsonResults.toString());
            // Throws when the response has no predictions array, which leaves resultList null.
            JSONArray predsJsonArray = jsonObj.getJSONArray("predictions");

            // Extract the Place descriptions from the results
            resultList = new ArrayList<>(predsJsonArray.length());
            // Each prediction needs both description and place_id. The first prediction missing
            // either one ends the loop, and the entries before it are kept.
            for (int i = 0; i < predsJsonArray.length(); i++) {
                MyLocation location = new MyLocation();
                location.name = predsJsonArray.getJSONObject(i).getString("description");
                location.placeId = predsJsonArray.getJSONObject(i).getString("place_id");
                resultList.add(location);
            }
        } catch (JSONException e) {
            // partial results are returned as they are
        }

        return resultList;
    }

    /**
     * Tracks the newest coordinate lookup so that the next request can cancel it. Because the
     * field is static, every adapter instance shares it.
     */
    private static FetchLocationCoordinates fetchLocationCoordinates;

    /**
     * Cancels any running lookup before starting a new one. A cancelled AsyncTask runs onCancelled
     * instead of onPostExecute, so only the newest task's callback normally fires. AsyncTask
     * requires execute to be called on the UI thread.
     */
    public static void getCoordinates(MyLocation location, MyCallback callback) {
        if (fetchLocationCoordinates != null) {
            try {
                fetchLocationCoordinates.cancel(true);
            } catch (Exception ex) {
                Log.w(ex);
            }
        }
        fetchLocationCoordinates = new FetchLocationCoordinates(location, callback);
        fetchLocationCoordinates.execute();
    }

    private static class FetchLocationCoordinates extends AsyncTask<Void, Void, MyLocation> {
        private MyLocation location;
        private MyCallback callback;

        public FetchLocationCoordinates(MyLocation location, MyCallback callback) {
            this.location = location;
            this.callback = callback;
        }

        @Override
        protected MyLocation doInBackground(Void... params) {
            try {
                return fetch(location);
            } catch (Exception ex) {
                Log.w(ex);
                return null;
            }
        }

        @Override
        protected void onPostExecute(MyLocation myLocation) {
            super.onPostExecute(myLocation);
            try {
                if (callback != null) callback.onFetch(myLocation);
            } catch (Exception ex) {
                Log.w(ex);
            }
            fetchLocationCoordinates = null;
        }

        /**
         * Requests details for oLocation.placeId, fills city, country, countryISO, lat, lng and
         * jsonObject on that same object, and returns it. On a network or parse failure it returns
         * null, and any fields already set before the failure stay set.
         */
        private MyLocation fetch(MyLocation oLocation) {
            HttpURLConnection conn = null;
            StringBuilder jsonResults = new StringBuilder();
            try {
                StringBuilder sb = new StringBuilder("https://maps.googleapis.com/maps/api/place/details" + OUT_JSON);
                sb.append("?placeid=" + oLocation.placeId);
                sb.append("&key=" + API_KEY);
                sb.append("&sensor=false");
                sb.append("&language=en");

                URL url = new URL(sb.toString());
                Log.i(Log.TAG, url.toString().replace(API_KEY, "***"));
                conn = (HttpURLConnection) url.openConnection();
                InputStreamReader in = new InputStreamReader(conn.getInputStream());

                // Load the results into a StringBuilder
                int read;
                char[] buff = new char[1024];
                while ((read = in.read(buff)) != -1) {
                    jsonResults.append(buff, 0, read);
                }
            } catch (MalformedURLException e) {
                return null;
            } catch (IOException e) {
                return null;
            } finally {
                if (conn != null) {
                    conn.disconnect();
                }
            }

            try {
                JSONObject jsonObj = new JSONObject(jsonResults.toString());
                // The response must contain result.geometry. Without it the code throws and the
                // lookup returns null.
                JSONObject geoJsonObj = jsonObj.getJSONObject("result").getJSONObject("geometry");
                JSONObject jsonLocation = new JSONObject();

                double lat = geoJsonObj.getJSONObject("location").getDouble("lat");
                double lng = geoJsonObj.getJSONObject("location").getDouble("lng");

                // Renames lat and lng to k and D in the parsed response. geoJsonObj is the same
                // object that is later copied into jsonLocation under geometry, so the stored JSON
                // carries the renamed keys.
                geoJsonObj.getJSONObject("location").remove("lat");
                geoJsonObj.getJSONObject("location").put("k", lat);

                geoJsonObj.getJSONObject("location").remove("lng");
                geoJsonObj.getJSONObject("location").put("D", lng);


                // ** Remove uncecessay data **.
                Iterator<String> iter = jsonObj.getJSONObject("result").keys();
                // Copies only address_components and geometry from result into jsonLocation. Every
                // other key is dropped.
                while (iter.hasNext()) {
                    String key = iter.next();
                    Object value = jsonObj.getJSONObject("result").get(key);
                    if (key.equals("address_components")) {
                        JSONArray jsonarray = (JSONArray) value;
                        jsonLocation.put(key, value);
                        continue;
                    }
                    if (key.equals("geometry")) {
                        jsonLocation.put(key, value);
                        continue;
                    }
                }

                oLocation.jsonObject = jsonLocation;

                // Gson reads the trimmed JSON back into Address and fills only address_components,
                // because Address has no geometry field.
                Address oAddress = new Gson().fromJson(oLocation.jsonObject.toString(), Address.class);

                if (oAddress != null) {
                    if (oAddress.address_components != null) {
                        Log.e("Size: " + oAddress.address_components.length);

                        for (int i = 0; i < oAddress.address_components.length; i++) {
                            Log.e(oAddress.address_components[i].long_name);
                            Log.e(oAddress.address_components[i].short_name);

                            // A component whose types are exactly [country, political] sets
                            // country to its long name and countryISO to its short name, for
                            // example France and FR. A two-type component whose first type is
                            // administrative_area_level_1 sets city.
                            if (oAddress.address_components[i].types != null && oAddress.address_components[i].types.length == 2) {
                                if (oAddress.address_components[i].types[0] != null && oAddress.address_components[i].types[0].equals("country")
                                        && oAddress.address_components[i].types[1] != null && oAddress.address_components[i].types[1].equals("political")) {
                                    oLocation.country = oAddress.address_components[i].long_name;
                                    oLocation.countryISO = oAddress.address_components[i].short_name;
                                }

                                if (oAddress.address_components[i].types[0] != null && oAddress.address_components[i].types[0].equals("administrative_area_level_1")) {
                                    oLocation.city = oAddress.address_components[i].long_name;
                                }
                            }

                            // A component with country at any type position also sets country, and
                            // a later match overwrites an earlier one.
                            for (int j = 0; j < oAddress.address_components[i].types.length; j++) {
                                Log.e(oAddress.address_components[i].types[j]);
                                if (oAddress.address_components[i].types[j] != null && oAddress.address_components[i].types[j].equals("country"))
                                    oLocation.country = oAddress.address_components[i].long_name;
                                if (oAddress.address_components[i].types[j] != null && oAddress.address_components[i].types[j].equals(""))
                                    oLocation.country = oAddress.address_components[i].long_name;
                            }

                        }
                    } else Log.e("Address _component is null");
                } else Log.e("Adress NULL");


                // Coordinates are assigned last, so a failure above leaves lat and lng at their
                // previous values.
                oLocation.lat = lat;
                oLocation.lng = lng;
            } catch (Exception ex) {
                Log.w(ex);
                return null;
            }

            return oLocation;
        }
    }

    public interface MyCallback {
        void onFetch(MyLocation location);
    }

    /**
     * Holds one suggestion and, after fetch, its resolved details. City, country and countryISO
     * start as empty strings and each coordinate starts at -1. fetch sets lat and lng but none of
     * the four search bounds.
     */
    public static class MyLocation implements Serializable {
        public String name;
        public String placeId;
        public String city = "";
        public String country = "";
        public String countryISO = "";
        public double lat = -1;
        public double lng = -1;
        public double searchSouthWestLat = -1;
        public double searchSouthWestLng = -1;
        public double searchNorthEastLat = -1;
        public double searchNorthEastLng = -1;
        public JSONObject jsonObject;
    }

    /**
     * These are Gson targets for the address_components array. Each component's long_name,
     * short_name and types are filled by matching field names.
     */
    public class Address {
        public AddressComponent[] address_components;
    }

    public class AddressComponent {
        public String long_name;
        public String short_name;
        public String[] types;
    }

    public static final String PACKAGE_NAME =
            "com.google.android.gms.location.sample.locationaddress";

    public static final int SUCCESS_RESULT = 0;
    public static final int FAILURE_RESULT = 1;

    /**
     * The receiver where results are forwarded.
     */
    public static final String RECEIVER = PACKAGE_NAME + ".RECEIVER";

    /**
     * The fetched data.
     */
    public static final String RESULT_DATA_KEY = PACKAGE_NAME +
            ".RESULT_DATA_KEY";

    /**
     * The search result extra containing the Location data.
     */
    public static final String LOCATION_DATA_EXTRA = PACKAGE_NAME +
            ".LOCATION_DATA_EXTRA";
}
