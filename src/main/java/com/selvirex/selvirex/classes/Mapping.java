/*
 * Holds static maps, shared across the whole app, from Google Maps markers to the Deal or Event
 * each marker shows. Entries stay until they are removed.
 */
package com.selvirex.selvirex.classes;

import com.selvirex.selvirex.models.Deal;
import com.selvirex.selvirex.models.Event;
import com.google.android.gms.maps.model.Marker;

import java.util.HashMap;
import java.util.Map;

public class Mapping {

    public static Map<Marker, Deal> markerToDeal = new HashMap<>();
    public static Map<Marker, Event> markerToEvent = new HashMap<>();

}
