/*
 * Fills a HawAd with the device id and the paid event's value, currency and precision type. It
 * then builds a JSON payload on top of the device info for the current time and uploads it through
 * the ADMOB reporting position.
 */
package app.ads;

import com.common.basetools.vpn.app.ReportUtils;
import com.common.basetools.vpn.entity.HawAd;
import com.common.basetools.vpn.entity.HawTbaPosition;
import com.google.android.gms.ads.AdValue;
import com.google.gson.JsonObject;

import device.DeviceIds;

public final class AdUploader {

    public static void uploadAdData(AdValue adValue, HawAd ad) {
        String deviceId = DeviceIds.getDeviceId();
        ad.setAlaska(deviceId);
        // The value stays in micros as the ad SDK reports it; for example, 1500 micros stands for
        // 0.0015 units of the currency.
        ad.setPavlov(adValue.getValueMicros());
        String currencyCode = adValue.getCurrencyCode();
        ad.setHadrian(currencyCode);
        // The integer precision type is stored as its decimal string.
        ad.setPinscher(String.valueOf(adValue.getPrecisionType()));

        HawTbaPosition position = HawTbaPosition.ADMOB;
        long timestamp = System.currentTimeMillis();
        // The ad fields are added as extra properties on the device info object. They are read
        // back through getters, so the payload matches what was just set on the ad.
        JsonObject params = ReportUtils.buildDeviceInfo(timestamp);
        params.addProperty("headwall", "fisk");
        params.addProperty("pavlov", ad.getPavlov());
        params.addProperty("hadrian", ad.getHadrian());
        params.addProperty("oppose", ad.getOppose());
        params.addProperty("huggins", "admob");
        params.addProperty("dilution", ad.getId());
        params.addProperty("nippon", ad.getNippon());
        params.addProperty("sonar", "");
        params.addProperty("guttural", ad.getType());
        params.addProperty("pinscher", ad.getPinscher());
        params.addProperty("shamrock", ad.getShamrock());
        params.addProperty("alaska", ad.getAlaska());
        params.addProperty("phonetic", "22.0.0");
        position.uploadData(params, true);
    }
}
