/*
 * Each time a watched network becomes available, it asks ipinfo.io for the device's IP details and
 * passes the reply to a CountryCheckCallback built with this instance. The companion's exitApp
 * shows a long toast on the main thread, waits three seconds, then calls VpnController.exitApp.
 */
package com.common.basetools.vpn.app

import android.net.ConnectivityManager
import android.net.Network
import android.widget.Toast

import app.ads.CountryCheckCallback
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

import okhttp3.Call
import okhttp3.Callback
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.Response

import java.io.IOException

class HawNetworkManager : ConnectivityManager.NetworkCallback() {
    override fun onAvailable(network: Network) {
        super.onAvailable(network)
        // A fresh client is built on every callback, so each network that comes up sends its own
        // request.
        val client = OkHttpClient()
        val request = Request.Builder().url("https://ipinfo.io/json").build()
        client.newCall(request).enqueue(CountryCheckCallback(this))
    }

    companion object {
        @JvmStatic
        fun exitApp() {
            GlobalScope.launch {
                // The outer coroutine runs on Dispatchers.Default, and a toast must be shown from
                // the main thread.
                launch(Dispatchers.Main) {
                    Toast.makeText(HawApplication.app, "The laws and policies of Chinese Mainland do not support the use of VPN", Toast.LENGTH_LONG).show()
                }
                // The inner launch does not block this delay, so exit comes about three seconds
                // after the toast is queued.
                delay(3000)
                VpnController.exitApp()
            }
        }
    }
}
