/*
 * Handles the response of a country lookup. The JSON body is parsed with Gson and any ip value is
 * saved to the key-value store. If the country is cn, taken from the response or else from the
 * device locale, the app exits through HawNetworkManager. A network failure does nothing.
 */
package app.ads;

import com.common.basetools.vpn.app.HawApplication;
import com.common.basetools.vpn.app.HawNetworkManager;

import java.io.IOException;
import java.util.HashMap;
import java.util.Locale;

import com.google.gson.Gson;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;
import okhttp3.ResponseBody;

public final class CountryCheckCallback implements Callback {
    public final HawNetworkManager callback;

    @Override
    public final void onFailure(Call call, IOException e) {
    }

    @Override
    public final void onResponse(Call call, Response response) throws IOException {
        ResponseBody body = response.body();
        // string() reads the whole body; a null body leaves json null.
        String json = body != null ? body.string() : null;
        String country;
        try {
            // Any parse problem, such as null or malformed JSON or a country that is not a string,
            // lands in the catch and returns before the country check.
            HashMap mapJson = new Gson().fromJson(json, HashMap.class);
            country = (String) mapJson.get("country");
            String ipAddress = (String) mapJson.get("ip");
            if (ipAddress != null) {
                HawApplication.Companion.getKv().putString("phone_ip_address", ipAddress);
            }
        } catch (Throwable error) {
            return;
        }

        try {
            String lowerCountry;
            if (country != null) {
                lowerCountry = country.toLowerCase(Locale.ROOT);
            } else {
                // no country in the response, fall back to the device locale
                lowerCountry = Locale.getDefault().getCountry().toLowerCase(Locale.ROOT);
            }
            // The code is lower-cased before comparing, so both CN and cn match.
            if ("cn".equals(lowerCountry)) {
                HawNetworkManager.exitApp();
            }
        } catch (Throwable error) {
        }

    }

    public CountryCheckCallback(HawNetworkManager callback) {
        this.callback = callback;
    }
}
