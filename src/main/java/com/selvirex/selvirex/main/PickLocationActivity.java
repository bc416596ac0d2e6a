/*
 * Lets the member set a place by typing an address and coordinates. The address box is prefilled
 * from Commons.addressView and the coordinates from the first location provider that already holds
 * a last known fix. ok validates the fields, writes the address back into that view and stores the
 * coordinates in Commons.selectedLocation before finishing.
 */
package com.selvirex.selvirex.main;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.EditText;

import com.google.android.gms.maps.model.LatLng;
import com.selvirex.selvirex.R;
import com.selvirex.selvirex.base.BaseActivity;
import com.selvirex.selvirex.commons.Commons;

/**
 * The place picker: a plain form of address, latitude and longitude, filled from the device's last
 * known location when there is one. OK writes the address into Commons.addressView (set by the
 * caller) and the place into Commons.selectedLocation.
 */
public class PickLocationActivity extends BaseActivity {
    EditText addressBox, latitudeBox, longitudeBox;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pick_location);
        Toolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        addressBox = findViewById(R.id.addressBox);
        latitudeBox = findViewById(R.id.latitudeBox);
        longitudeBox = findViewById(R.id.longitudeBox);
        // When the caller has set no view, the address box starts empty.
        if (Commons.addressView != null) addressBox.setText(Commons.addressView.getText());

        Location last = lastKnownLocation();
        if (last != null) {
            latitudeBox.setText(String.valueOf(last.getLatitude()));
            longitudeBox.setText(String.valueOf(last.getLongitude()));
        }
        setupUI(findViewById(R.id.activity), this);
    }

    private Location lastKnownLocation() {
        LocationManager locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
        try {
            // Providers are tried in this order and the first non-null fix wins, so a GPS fix is
            // used even if a network one is newer.
            for (String provider : new String[]{LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER,
                    LocationManager.PASSIVE_PROVIDER}) {
                Location location = locationManager.getLastKnownLocation(provider);
                if (location != null) return location;
            }
        } catch (SecurityException | IllegalArgumentException e) {
            // no location permission or no such provider: the member types the place
        }
        return null;
    }

    public void ok(View v) {
        String address = addressBox.getText().toString().trim();
        double latitude, longitude;
        // An empty or all-space address is rejected before the coordinates are read.
        if (address.length() == 0) {
            showToast(getString(R.string.enter_address));
            return;
        }
        try {
            // An empty box also throws NumberFormatException, so blank and non-numeric coordinates
            // such as "abc" both end in the same message.
            latitude = Double.parseDouble(latitudeBox.getText().toString().trim());
            longitude = Double.parseDouble(longitudeBox.getText().toString().trim());
        } catch (NumberFormatException e) {
            showToast(getString(R.string.enter_location));
            return;
        }
        // This runs only after all checks pass, so a rejected form leaves the caller's view and
        // Commons.selectedLocation unchanged.
        Commons.addressView.setText(address);
        Commons.selectedLocation = new LatLng(latitude, longitude);
        finish();
    }
}
