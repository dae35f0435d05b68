/*
 * Builds a report of device, locale, SIM and app details as a Gson object with four nested groups,
 * and posts a JSON string to a fixed reporting endpoint. buildDeviceInfo only assembles the
 * object. Callers serialize it and hand the text to postAgreement, which enqueues the request and
 * answers through the given OkHttp callback.
 */
package com.common.basetools.vpn.app

import android.content.Context
import android.os.Build
import android.telephony.TelephonyManager

import com.google.gson.JsonObject

import device.DeviceIds

import logging.HttpLogger

import okhttp3.Callback
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import okhttp3.logging.HttpLoggingInterceptor

import java.util.Calendar
import java.util.Locale
import java.util.UUID

object ReportUtils {

    @JvmStatic
    fun buildDeviceInfo(time: Long): JsonObject {
        val jsonObject = JsonObject()
        jsonObject.add("oer", JsonObject().apply {
            addProperty("inscribe", DeviceIds.deviceId)
            addProperty("appease", time)
            addProperty("breathy", Build.BRAND)
            addProperty("disturb", "proviso")
            addProperty("spyglass", Build.MODEL)
            addProperty("ninebark", DeviceIds.serial)
            addProperty("bleach", Build.VERSION.SDK)
        })

        jsonObject.add("char", JsonObject().apply {
            // Joins language and country with an underscore, for example "en_US". Either part can
            // be empty.
            addProperty("auditor", Locale.getDefault().language + "_" + Locale.getDefault().country)
            addProperty("phonon", UUID.randomUUID().toString())
            addProperty("lombardy", Locale.getDefault().country)

        })


        jsonObject.add("pamper", JsonObject().apply {
            addProperty("thorny", HawApplication.app.packageName)
            val tm = HawApplication.app.getSystemService(Context.TELEPHONY_SERVICE) as TelephonyManager
            // simOperator is the SIM's MCC followed by its MNC, and can be empty when no SIM is
            // ready.
            val countryCode: String = tm.simOperator
            addProperty("mcdaniel", countryCode)
            addProperty("mucilage", UUID.randomUUID().toString())
            addProperty("leo", Build.VERSION.SDK_INT)

        })



        jsonObject.add("informal", JsonObject().apply {
            addProperty("rasa", DeviceIds.advertisingId)
            addProperty("woodbury", Build.BRAND)
            // Raw zone offset in whole hours
            addProperty(
                "parakeet",
                Calendar.getInstance(Locale.getDefault()).get(Calendar.ZONE_OFFSET) / 3600_000
            )
            addProperty("phosphor", DeviceIds.install_id)
            // The version string is fixed here and is not read from the build.
            addProperty("brussels", "1.2.0")


        })


        return jsonObject
    }

    fun postAgreement(name: String, json: String, requestCallback: Callback) {
        // The body is sent exactly as passed in, labelled as UTF-8 JSON.
        val request = Request.Builder().url("https://natal.reporting.example/luxe/vocalic/agree")
            .post(json.toRequestBody("application/json;charset=utf-8".toMediaTypeOrNull()))
            .build()
        val loggingInterceptor = HttpLoggingInterceptor(HttpLogger())
        // BODY level sends headers and full request and response bodies to HttpLogger.
        loggingInterceptor.level = HttpLoggingInterceptor.Level.BODY
        val client = OkHttpClient.Builder().addInterceptor(loggingInterceptor).build()
        // The call is asynchronous, and requestCallback runs on an OkHttp worker thread rather
        // than the caller's.
        client.newCall(request).enqueue(requestCallback)

    }
}
