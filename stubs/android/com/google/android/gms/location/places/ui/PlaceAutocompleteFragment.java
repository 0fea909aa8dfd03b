/*
 * Stand-in for the Places API of Google Play services (com.google.android.gms:play-services-places,
 * pre-AndroidX), which is not served and whose service has been shut down. A framework Fragment
 * with a plain search field and button: a search looks the text up with Android's Geocoder and
 * hands the first address found to the listener as a Place, or a Status when nothing is found.
 */
package com.google.android.gms.location.places.ui;

import android.app.Fragment;
import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.InputType;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.location.places.Place;
import com.google.android.gms.maps.model.LatLng;

import java.io.IOException;
import java.util.List;

public class PlaceAutocompleteFragment extends Fragment {

    private final Handler handler = new Handler(Looper.getMainLooper());
    private PlaceSelectionListener listener;
    private EditText searchText;
    private Geocoder geocoder;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Context context = inflater.getContext();
        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.HORIZONTAL);

        searchText = new EditText(context);
        searchText.setHint("Search");
        searchText.setSingleLine(true);
        searchText.setInputType(InputType.TYPE_CLASS_TEXT);
        searchText.setImeOptions(EditorInfo.IME_ACTION_SEARCH);
        searchText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_SEARCH
                        || (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER && event.getAction() == KeyEvent.ACTION_DOWN)) {
                    search();
                    return true;
                }
                return false;
            }
        });
        layout.addView(searchText, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f));

        Button searchButton = new Button(context);
        searchButton.setText("Search");
        searchButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                search();
            }
        });
        layout.addView(searchButton, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        return layout;
    }

    public void setOnPlaceSelectedListener(PlaceSelectionListener listener) {
        this.listener = listener;
    }

    /**
     * Looks the typed text up with Geocoder.getFromLocationName; the answer reaches the listener
     * on the main thread.
     */
    private void search() {
        final String query = searchText.getText().toString().trim();
        if (query.isEmpty() || getActivity() == null) {
            return;
        }
        if (!Geocoder.isPresent()) {
            deliver(null, "Geocoder is not available");
            return;
        }
        if (geocoder == null) {
            geocoder = new Geocoder(getActivity());
        }
        if (Build.VERSION.SDK_INT >= 33) {
            geocoder.getFromLocationName(query, 1, new Geocoder.GeocodeListener() {
                @Override
                public void onGeocode(List<Address> addresses) {
                    deliver(addresses, "No place found for " + query);
                }

                @Override
                public void onError(String errorMessage) {
                    deliver(null, errorMessage);
                }
            });
        } else {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        deliver(geocoder.getFromLocationName(query, 1), "No place found for " + query);
                    } catch (IOException e) {
                        deliver(null, e.getMessage());
                    }
                }
            }).start();
        }
    }

    private void deliver(final List<Address> addresses, final String errorMessage) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (addresses != null && !addresses.isEmpty() && addresses.get(0).hasLatitude() && addresses.get(0).hasLongitude()) {
                    Address address = addresses.get(0);
                    final LatLng latLng = new LatLng(address.getLatitude(), address.getLongitude());
                    if (address.getMaxAddressLineIndex() >= 0 && searchText != null) {
                        searchText.setText(address.getAddressLine(0));
                    }
                    if (listener != null) {
                        listener.onPlaceSelected(new Place() {
                            @Override
                            public LatLng getLatLng() {
                                return latLng;
                            }
                        });
                    }
                } else if (listener != null) {
                    listener.onError(new Status(CommonStatusCodes.ERROR, errorMessage));
                }
            }
        });
    }
}
