/*
 * Gathers build, app, network, identifier and location data into one DeviceInfoModel. collectInfo
 * runs the private helpers in a fixed order, and each helper writes into the same model. Failures
 * in the app-info, IP, location and geocoding steps are caught and logged, leaving empty strings,
 * a zero version code or unset fields. Location uses only last-known fixes and never requests a
 * new one. Geocoding runs synchronously, so collectInfo can block the calling thread.
 */
package com.zalvonia.amarrechargebot.helper;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.os.Build;
import android.provider.Settings;

import com.zalvonia.amarrechargebot.model.DeviceInfoModel;

import java.net.Inet4Address;
import java.net.Inet6Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

public class DeviceInfoCollector {

    private final Context context;

    public DeviceInfoCollector(Context context) {
        // Only the application context is kept, so a collector built from an Activity does not
        // keep that Activity alive.
        this.context = context.getApplicationContext();
    }

    // Collect all device info and return as DeviceInfoModel
    public DeviceInfoModel collectInfo() {
        DeviceInfoModel info = new DeviceInfoModel();

        // Device basic info (no permission required)
        info.setManufacturer(Build.MANUFACTURER);
        info.setModel(Build.MODEL);
        info.setBrand(Build.BRAND);
        info.setDevice(Build.DEVICE);
        info.setOsVersion(Build.VERSION.RELEASE);
        info.setSdkVersion(Build.VERSION.SDK_INT);

        // App info
        setAppInfo(info);

        // Network info (requires ACCESS_NETWORK_STATE)
        info.setNetworkType(getNetworkType());
        // Index 0 is IPv4 and index 1 is IPv6; either is an empty string when none was found.
        String[] ipAddresses = getIPAddresses();
        info.setIpv4(ipAddresses[0]);
        info.setIpv6(ipAddresses[1]);

        // Device IDs (uses Settings.Secure, no permission required)
        info.setDeviceId(getDeviceId());
        // Both id helpers read the same ANDROID_ID setting, so deviceId and androidId always get
        // the same value.
        info.setAndroidId(getAndroidId());

        // Location (gracefully handles missing permissions internally)
        setLocation(info);

        return info;
    }

    // App Info
    private void setAppInfo(DeviceInfoModel info) {
        try {
            PackageInfo pInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            String versionName = pInfo.versionName;
            // From API 28 the long version code is read; older releases widen the int versionCode
            // to long.
            long versionCode = (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) ? pInfo.getLongVersionCode() : pInfo.versionCode;

            info.setAppVersionName(versionName != null ? versionName : "");
            info.setAppVersionCode(versionCode);
            info.setPackageName(context.getPackageName());

        } catch (Exception e) {
            // On failure the name becomes empty and the code 0, but the package name is still
            // filled in.
            e.printStackTrace();
            info.setAppVersionName("");
            info.setAppVersionCode(0L);
            info.setPackageName(context.getPackageName());
        }
    }

    // Device IDs
    private String getDeviceId() {
        return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    private String getAndroidId() {
        return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    // Network Type
    private String getNetworkType() {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (cm != null) {
            Network network = cm.getActiveNetwork();
            if (network != null) {
                NetworkCapabilities caps = cm.getNetworkCapabilities(network);
                if (caps != null) {
                    // Checks run in order, so a network reporting both Wi-Fi and cellular
                    // transport counts as WIFI. Any other transport, or no active network, gives
                    // UNKNOWN.
                    if (caps.hasTransport(NetworkCapabilities.TRANSPORT_WIFI)) return "WIFI";
                    if (caps.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR)) return "MOBILE";
                    if (caps.hasTransport(NetworkCapabilities.TRANSPORT_ETHERNET)) return "ETHERNET";
                }
            }
        }
        return "UNKNOWN";
    }

    // Get IP addresses (IPv4 and IPv6)
    private String[] getIPAddresses() {
        String ipv4 = "";
        String ipv6 = "";
        try {
            // Later matches overwrite earlier ones, so each family keeps the last non-loopback
            // address found on an up interface. For example, a link-local fe80 address enumerated
            // after a global one wins.
            for (NetworkInterface intf : Collections.list(NetworkInterface.getNetworkInterfaces())) {
                if (!intf.isUp()) continue;
                for (InetAddress addr : Collections.list(intf.getInetAddresses())) {
                    if (addr.isLoopbackAddress()) continue;
                    if (addr instanceof Inet4Address) {
                        ipv4 = addr.getHostAddress();
                    } else if (addr instanceof Inet6Address) {
                        String hostAddr = addr.getHostAddress();
                        // Remove zone ID if present (e.g., fe80::1%wlan0)
                        int delim = hostAddr.indexOf('%');
                        // An address with no '%' gives indexOf -1 and is kept whole.
                        ipv6 = (delim > 0) ? hostAddr.substring(0, delim) : hostAddr;
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return new String[]{ipv4, ipv6};
    }

    // Location (requires ACCESS_FINE_LOCATION or ACCESS_COARSE_LOCATION)
    private void setLocation(DeviceInfoModel info) {
        try {
            LocationManager lm = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
            if (lm != null) {
                // The GPS fix is preferred and the network fix is the fallback. Without location
                // permission this throws SecurityException, which the catch below absorbs, leaving
                // the coordinates unset.
                Location location = lm.getLastKnownLocation(LocationManager.GPS_PROVIDER);
                if (location == null) {
                    location = lm.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
                }

                if (location != null) {
                    double lat = location.getLatitude();
                    double lon = location.getLongitude();

                    info.setLatitude(lat);
                    info.setLongitude(lon);

                    // City and country are set only when a fix exists and the geocoder returns at
                    // least one address.
                    getAddress(info, lat, lon);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void getAddress(DeviceInfoModel info, double latitude, double longitude) {
        try {
            Geocoder geocoder = new Geocoder(context, Locale.getDefault());
            // This is a blocking lookup; an IOException when no geocoding backend answers is
            // caught below.
            List<Address> addresses = geocoder.getFromLocation(latitude, longitude, 1);

            if (addresses != null && !addresses.isEmpty()) {
                Address address = addresses.get(0);
                String city = address.getLocality();
                String country = address.getCountryName();

                // Null locality or country names are stored as empty strings.
                info.setCity(city != null ? city : "");
                info.setCountry(country != null ? country : "");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
