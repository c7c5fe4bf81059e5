/*
 * Stand-in's own catalogue for the AMap search stand-ins (not an SDK class): the places of places.tsv
 * beside it (name, address, city, province, latitude, longitude; tab-separated), read once from the
 * class path, with the distance between two points.
 */
package com.amap.api.services.core;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public final class Places {

    /** One place of the file; its POI has the line number as id, the name as title and the address as snippet. */
    public static final class Place {
        public final String name;
        public final String address;
        public final String city;
        public final String province;
        public final PoiItem poi;

        Place(int line, String[] f) {
            name = f[0];
            address = f[1];
            city = f[2];
            province = f[3];
            poi = new PoiItem("place" + line, new LatLonPoint(Double.parseDouble(f[4]), Double.parseDouble(f[5])), name, address);
        }
    }

    private static List<Place> all;

    private Places() {
    }

    public static synchronized List<Place> all() {
        if (all == null) {
            List<Place> places = new ArrayList<Place>();
            try (BufferedReader in = new BufferedReader(new InputStreamReader(
                    Places.class.getResourceAsStream("places.tsv"), StandardCharsets.UTF_8))) {
                String line;
                for (int n = 1; (line = in.readLine()) != null; n++) {
                    if (!line.startsWith("#") && !line.trim().isEmpty()) {
                        places.add(new Place(n, line.split("\t")));
                    }
                }
            } catch (IOException e) {
                throw new IllegalStateException("places.tsv", e);
            }
            all = places;
        }
        return all;
    }

    /** Great-circle distance in metres. */
    public static double distance(LatLonPoint a, LatLonPoint b) {
        double dLat = Math.toRadians(b.getLatitude() - a.getLatitude());
        double dLon = Math.toRadians(b.getLongitude() - a.getLongitude());
        double h = Math.sin(dLat / 2) * Math.sin(dLat / 2) + Math.cos(Math.toRadians(a.getLatitude()))
                * Math.cos(Math.toRadians(b.getLatitude())) * Math.sin(dLon / 2) * Math.sin(dLon / 2);
        return 2 * 6371000 * Math.asin(Math.sqrt(h));
    }

    /** The places of the list within radius metres of the centre, nearest first. */
    public static List<Place> near(List<Place> places, final LatLonPoint centre, double radius) {
        List<Place> found = new ArrayList<Place>();
        for (Place p : places) {
            if (distance(centre, p.poi.getLatLonPoint()) <= radius) {
                found.add(p);
            }
        }
        Collections.sort(found, new Comparator<Place>() {
            @Override
            public int compare(Place a, Place b) {
                return Double.compare(distance(centre, a.poi.getLatLonPoint()), distance(centre, b.poi.getLatLonPoint()));
            }
        });
        return found;
    }
}
