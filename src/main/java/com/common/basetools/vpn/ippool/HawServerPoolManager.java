package com.common.basetools.vpn.ippool;

import android.util.Log;

import com.common.basetools.vpn.app.HawApplication;
import com.common.basetools.vpn.entity.HawServer;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;

import kotlinx.coroutines.Job;

/**
 * The server pool from the pool server: {"enabled": .., "unpooledPercent": .., "servers": [..]}.
 * The last good pool is kept as haw_servers_pool.
 */
public final class HawServerPoolManager {
    public static Job job;
    public static boolean loaded;
    public static int retryCount;
    public static boolean enabled;
    public static ArrayList<HawServer> servers = new ArrayList<>();
    // Share, in percent, of connects that go to servers without a pool.
    public static int unpooledPercent;

    public static void onServerJson(String json) {
        if (json.isEmpty()) {
            return;
        }
        try {
            JSONObject pool = new JSONObject(json);
            servers = new Gson().fromJson(pool.getJSONArray("servers").toString(),
                    new TypeToken<ArrayList<HawServer>>() {
                    }.getType());
            unpooledPercent = pool.optInt("unpooledPercent");
            enabled = pool.optBoolean("enabled", true);
            HawApplication.kv.encode("haw_servers_pool", json);
        } catch (JSONException e) {
            Log.e("HawServerPoolManager", "bad server pool", e);
        }
    }

    // A bad answer from the pool server: the stored pool is used instead.
    public static void onServerFailed(String message) {
        Log.e("HawServerPoolManager", "server pool failed " + message);
        onServerJson(HawApplication.kv.getString("haw_servers_pool", ""));
    }
}
