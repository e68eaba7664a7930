/*
 * Resolves the device's position to latitude, longitude and a province, city and district, and
 * pushes them into AdConfig. refresh is the entry point: when internet and location are enabled
 * and GPS is on, it reads the last known fix from the best enabled provider, and falls back to a
 * cell-tower lookup posted as JSON when no province was found. reverseGeocode turns coordinates
 * into an address by fetching JSON through fetchJson and handing a matching result to
 * parseStreetAddress or parseLocality. All helpers share the instance fields, where "0" marks an
 * unknown name and 0.0 an unknown coordinate, and publishLocation copies whatever they hold.
 */
package com.mt.airad;

import android.content.Context;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationManager;
import android.telephony.TelephonyManager;
import android.telephony.gsm.GsmCellLocation;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

class LocationResolver {
    /**
     * Zero means no fix yet; ensureAddress treats a zero latitude as unknown and skips geocoding.
     */
    private double latitude = 0.0D;
    private double longitude = 0.0D;
    /**
     * The string "0" marks a name not yet resolved; refresh tests province and ensureAddress tests
     * district against it.
     */
    private String country = "0";
    private String province = "0";
    private String city = "0";
    private String district = "0";
    /**
     * Reset at the start of each OK geocoding response and set once a result pass parses, which
     * ends the pass loop.
     */
    private boolean addressFound;
    /**
     * Holds the fix between findLastLocation and refresh; refresh clears it, along with
     * locationManager, at the end of each run.
     */
    private Location lastLocation;
    private LocationManager locationManager;
    private Context context;

    protected LocationResolver(Context context) {
        this.context = context;
    }

    /**
     * Performs a GET and parses the body as a JSON object. Returns null when HttpGet rejects the
     * URL, the status is not 200, or a protocol, IO or JSON error occurs, so callers must handle a
     * null result.
     */
    private JSONObject fetchJson(String url) {
        HttpGet httpGet = null;
        try {
            httpGet = new HttpGet(url);
        } catch (IllegalArgumentException e) {
        }
        if (httpGet != null) {
            JSONObject jsonObject = null;
            try {
                DefaultHttpClient defaultClient = new DefaultHttpClient();
                HttpResponse httpResponse = defaultClient.execute(httpGet);

                // Non-200 responses leave jsonObject null without reading the body.
                if (httpResponse.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
                    String serverResponse = "" + EntityUtils.toString(httpResponse
                            .getEntity());
                    if (serverResponse != null) jsonObject = new JSONObject(serverResponse);
                }
            } catch (ClientProtocolException e) {
            } catch (IOException e) {
            } catch (JSONException e) {
            }
            return jsonObject;
        } else {
            return null;
        }
    }

    /** Looks up coordinates for the current GSM cell tower. */
    private void queryCellLocation() {
        TelephonyManager telephonyManager = null;
        // Both AdConfig flags must be on; otherwise nothing is looked up and nothing is published
        // from here.
        if (AdConfig.telephonyEnabled) telephonyManager = (TelephonyManager) context
                .getSystemService(Context.TELEPHONY_SERVICE);
        if (telephonyManager != null) {
            if (AdConfig.locationEnabled) {
                GsmCellLocation cellLocation;
                try {
                    // The cast fails when the cell location is not a GSM one, and the catch turns
                    // that, like a null location, into an early return.
                    cellLocation = (GsmCellLocation) telephonyManager.getCellLocation();
                    if (cellLocation == null) return;
                } catch (java.lang.Exception e) {
                    return;
                }

                int cid = cellLocation.getCid();
                int lac = cellLocation.getLac();
                // The operator string is split by position, so it needs at least five characters;
                // a shorter one (no registered network) ends the lookup. For "46000", mcc is 460
                // and mnc is 0, because the leading zero is lost in parsing.
                if (telephonyManager.getNetworkOperator().length() < 5) return;
                int mcc = Integer.valueOf(telephonyManager.getNetworkOperator().substring(0, 3)).intValue();
                int mnc = Integer.valueOf(telephonyManager.getNetworkOperator().substring(3, 5)).intValue();

                try {
                    // Builds a request body describing one tower, e.g.
                    // {"cell_towers":[{"cell_id":cid,"location_area_code":lac,...}]} plus version,
                    // host and request_address fields.
                    JSONObject jsonObject = new JSONObject();
                    jsonObject.put("version", "1.1.0");
                    jsonObject.put("host", "maps.google.com");
                    jsonObject.put("request_address", true);
                    JSONArray array = new JSONArray();
                    JSONObject object = new JSONObject();
                    object.put("cell_id", cid);
                    object.put("location_area_code", lac);
                    object.put("mobile_country_code", mcc);
                    object.put("mobile_network_code", mnc);
                    array.put(object);
                    jsonObject.put("cell_towers", array);
                    DefaultHttpClient client = new DefaultHttpClient();
                    HttpPost post = null;
                    try {
                        post = new HttpPost("https://www.google.hk/loc/json");
                    } catch (java.lang.Exception e) {
                    }
                    if (post == null) return;
                    post.setEntity(new StringEntity(jsonObject.toString()));
                    HttpResponse rep = client.execute(post);
                    HttpEntity entity = rep.getEntity();
                    // The reply is read line by line and joined without separators before it is
                    // parsed as JSON.
                    BufferedReader buf = new BufferedReader(new InputStreamReader(entity.getContent()));
                    StringBuffer sb = new StringBuffer();
                    String result = buf.readLine();
                    while (result != null) {
                        sb.append(result);
                        result = buf.readLine();
                    }
                    buf.close();
                    result = sb.toString();
                    jsonObject = new JSONObject(result);
                    // Coordinates are read as strings and parsed; a missing key throws
                    // JSONException, leaving the previous latitude and longitude in place.
                    latitude = Double.parseDouble(jsonObject.getJSONObject("location").getString("latitude"));
                    longitude = Double.parseDouble(jsonObject.getJSONObject("location").getString("longitude"));
                } catch (JSONException e) {
                } catch (UnsupportedEncodingException e) {
                } catch (IOException e) {
                }
                // Runs whether or not the request succeeded, so AdConfig gets the current fields,
                // possibly still the defaults; only the early returns above skip it.
                publishLocation();
            }
        }
    }

    /**
     * Geocodes only when latitude is nonzero and district is still "0", so once a district is set
     * further calls do nothing. Example: (0.0, 0.0) is skipped, while (22.3, 114.2) with district
     * "0" is looked up.
     */
    private void ensureAddress(double lat, double lng) {
        if (lat != 0 && district.equals("0")) reverseGeocode(lat, lng);
    }

    /**
     * Reads a locality result. For China, province and city come from the level-1 area and
     * locality components; otherwise district takes the level-1 or level-2 area name, whichever
     * comes later in the array, and province and city both become the country name. Unlike
     * parseStreetAddress it does not store the country field. Returns true once the loop finishes
     * without a JSON or index error.
     */
    private boolean parseLocality(JSONObject jsonObject) {
        boolean success = false;
        JSONObject[] components;
        String countryName = "0";
        try {
            int size = jsonObject.getJSONArray("address_components").length();
            components = new JSONObject[size];
            // Scans from the end, so the last component whose first type is "country" wins; with
            // none, countryName stays "0" and the non-China branch runs.
            for (int i = size - 1; i >= 0; i--)
                if ("country".equals(jsonObject.getJSONArray("address_components")
                        .getJSONObject(i).getJSONArray("types")
                        .getString(0))) {
                    countryName = jsonObject.getJSONArray("address_components")
                            .getJSONObject(i).getString("long_name");
                    break;
                }
            if (countryName.equals("China")) {
                for (int i = 0; i < size; i++) {
                    components[i] = jsonObject.getJSONArray("address_components")
                            .getJSONObject(i);
                    String type = components[i].getJSONArray("types").getString(0);
                    if (type.equals("administrative_area_level_1"))
                        province = components[i].getString("long_name");
                    if (type.equals("locality"))
                        city = components[i].getString("long_name");
                }
                success = true;
            } else {
                for (int i = 0; i < size; i++) {
                    components[i] = jsonObject.getJSONArray("address_components")
                            .getJSONObject(i);
                    String type = components[i].getJSONArray("types").getString(0);
                    if (type.equals("administrative_area_level_1"))
                        district = components[i].getString("long_name");
                    if (type.equals("administrative_area_level_2"))
                        district = components[i].getString("long_name");
                    // Assigned inside the loop, so an empty component array leaves province and
                    // city unchanged while success still becomes true.
                    province = countryName;
                    city = countryName;
                }
                success = true;
            }
        } catch (JSONException e) {
        } catch (IndexOutOfBoundsException e) {
        }
        return success;
    }

    /**
     * Needs locationManager set by refresh beforehand. Picks the best enabled provider for fine
     * accuracy with no cost and low power and returns its cached last fix, which may be null; a
     * null provider name surfaces as IllegalArgumentException and a missing permission as
     * SecurityException, both returning null.
     */
    private Location findLastLocation() {
        Location lastLocation = null;
        try {
            Criteria criteria = new Criteria();
            criteria.setAccuracy(Criteria.ACCURACY_FINE);
            criteria.setAltitudeRequired(false);
            criteria.setBearingRequired(false);
            criteria.setCostAllowed(false);
            criteria.setSpeedRequired(false);
            criteria.setPowerRequirement(android.location.Criteria.POWER_LOW);
            String best = locationManager.getBestProvider(criteria, true);
            this.lastLocation = locationManager
                    .getLastKnownLocation(best);
            lastLocation = this.lastLocation;
        } catch (IllegalArgumentException e) {
        } catch (SecurityException e) {
        }
        return lastLocation;
    }

    private void reverseGeocode(double lat, double lng) {
        // Coordinates are concatenated with Java's default double formatting, e.g. 22.3 and 114.2
        // give latlng=22.3,114.2. A null from fetchJson ends the method through the caught
        // NullPointerException, leaving all fields as they were.
        JSONObject jsonObject = fetchJson("https://maps.google.com/maps/api/geocode/json?latlng="
                        + lat + ","
                        + lng
                        + "&sensor=true&language=en");
        try {
            // Only a status of OK, compared ignoring case, is processed; any other status leaves
            // addressFound untouched.
            if (jsonObject.getString("status").equalsIgnoreCase("OK")) {
                addressFound = false;
                int size = jsonObject.getJSONArray("results").length();
                JSONObject[] results = new JSONObject[size];
                // Try result types in order: sublocality, street_address, locality
                for (int c = 0; c < 3; c++) {
                    // Each pass rescans all results and stops at the first with the wanted first
                    // type, even if parsing it fails; the next pass then tries the next type.
                    for (int r = 0; r < size; r++) {
                        results[r] = (JSONObject) jsonObject
                                .getJSONArray("results").get(r);
                        String type = (String) results[r].getJSONArray("types").get(0);
                        if ((c == 0) && (type
                                .equals("sublocality"))) {
                            // Sublocality results go through the street-address parser too, since
                            // it is the one that reads a sublocality component into district.
                            if (parseStreetAddress(results[r])) addressFound = true;
                            break;
                        }
                        if ((c == 1) && (type
                                .equals("street_address"))) {
                            if (parseStreetAddress(results[r])) addressFound = true;
                            break;
                        }
                        if ((c == 2) && (type
                                .equals("locality"))) {
                            if (parseLocality(results[r])) addressFound = true;
                            break;
                        }
                    }
                    // Stops at the first pass that found an address.
                    if (addressFound) break;
                }
            }
        } catch (JSONException e) {
        } catch (NullPointerException e) {
        }
    }

    /**
     * Like parseLocality, but it also stores the country field and, for China, fills district from
     * the sublocality component. Outside China only the level-2 area sets district, and province
     * and city take the country name. Returns true unless a JSON or index error occurs.
     */
    private boolean parseStreetAddress(JSONObject jsonObject) {
        boolean success = false;
        JSONObject[] components;
        try {
            int size = jsonObject.getJSONArray("address_components").length();
            components = new JSONObject[size];
            for (int i = size - 1; i >= 0; i--)
                if ("country".equals(jsonObject.getJSONArray("address_components")
                        .getJSONObject(i).getJSONArray("types")
                        .getString(0))) {
                    country = jsonObject
                            .getJSONArray("address_components")
                            .getJSONObject(i).getString("long_name");
                    break;
                }
            // The check uses the stored field, so when this result has no country component, a
            // country found by an earlier call still decides the branch.
            if (country.equals("China")) {
                for (int i = 0; i < size; i++) {
                    components[i] = jsonObject.getJSONArray("address_components")
                            .getJSONObject(i);
                    String type = components[i].getJSONArray("types").getString(0);
                    if (type.equals("administrative_area_level_1"))
                        province = components[i].getString("long_name");
                    if (type.equals("locality"))
                        city = components[i].getString("long_name");
                    if (type.equals("sublocality"))
                        district = components[i].getString("long_name");
                }
                success = true;
            } else {
                for (int i = 0; i < size; i++) {
                    components[i] = jsonObject.getJSONArray("address_components")
                            .getJSONObject(i);
                    String type = components[i].getJSONArray("types").getString(0);
                    if (type.equals("administrative_area_level_2")) {
                        district = components[i].getString("long_name");
                    }
                    province = country;
                    city = country;
                }
                success = true;
            }
        } catch (JSONException e) {
        } catch (IndexOutOfBoundsException e) {
        }
        return success;
    }


    /**
     * Copies the fields into AdConfig, converting coordinates by string concatenation, e.g. 22.3
     * becomes "22.3" and an unknown position "0.0".
     */
    private void publishLocation() {
        AdConfig.setProvince(province);
        AdConfig.setCity(city);
        AdConfig.setDistrict(district);
        AdConfig.setLatitude("" + latitude);
        AdConfig.setLongitude("" + longitude);
    }

    /**
     * Does nothing unless internet access is enabled in AdConfig. The GPS step is skipped silently
     * when the location flag is off, the service is missing, the GPS provider is disabled or no
     * cached fix exists.
     */
    protected void refresh() {
        if (AdConfig.internetEnabled) {
            if (AdConfig.locationEnabled) {
                locationManager = (LocationManager) context
                        .getSystemService(Context.LOCATION_SERVICE);
                if (locationManager != null) {
                    if (locationManager
                            .isProviderEnabled(LocationManager.GPS_PROVIDER)) {
                        lastLocation = findLastLocation();
                        if (lastLocation != null) {
                            latitude = lastLocation.getLatitude();
                            longitude = lastLocation.getLongitude();
                            ensureAddress(latitude, longitude);
                        }
                    }
                }
            }
            // Fall back to the cell tower when GPS gave no address
            if (province.equals("0")) {
                queryCellLocation();
                // Geocodes the coordinates left by the cell lookup or by GPS; if a district is
                // already set, ensureAddress does nothing.
                ensureAddress(latitude, longitude);
            }
            // Publishes even when nothing was resolved, so AdConfig then receives the "0" and 0.0
            // defaults.
            publishLocation();
            // Clearing the manager and fix makes the next refresh fetch both again; names and
            // coordinates are kept, so later runs skip geocoding once a district is known.
            locationManager = null;
            lastLocation = null;
        }
    }
}
