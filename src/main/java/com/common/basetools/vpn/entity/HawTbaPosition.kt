/*
 * Posts event JSON for each enum constant to a reporting endpoint and keeps failed payloads in
 * key-value storage so they can be resent later in batches. uploadData serializes a payload and
 * posts it. If the first attempt fails, it retries once after 10 s, and if that also fails it
 * appends the payload to the constant's cache. checkLocalData loops every 65 s: it loads up to 25
 * unexpired cached payloads, removes them from storage, posts them as one JSON array, and appends
 * them back if the post fails. Each constant stores one JSON array string under "tba_cache_" plus
 * its name.
 */
package com.common.basetools.vpn.entity

import com.common.basetools.vpn.app.HawApplication
import com.common.basetools.vpn.app.ReportUtils
import com.google.gson.Gson
import com.google.gson.JsonIOException
import com.google.gson.JsonObject
import okhttp3.Call
import okhttp3.Callback
import okhttp3.Response
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import java.io.IOException
import java.io.StringWriter
import org.json.JSONArray
import org.json.JSONObject

enum class HawTbaPosition {
    ADMOB, FIREBASE, FIRST_OPEN, INSTALL, SESSION, SESSION_START, USER;

    companion object {
        /**
         * Delay in milliseconds before the single retry of a failed real-time upload.
         */
        const val realtimeTime = 10000L
        /**
         * Interval in milliseconds between passes of the cache resend loop.
         */
        const val localTime = 65000L
    }

    /**
     * Callers pass first=true, and the retry passes false, so a payload is retried at most once
     * before it is cached.
     */
    fun uploadData(json: JsonObject, first: Boolean) {
        val gson = Gson()
        var data: String
        StringWriter().also { stringWriter ->
            try {
                // Writer IOExceptions are rethrown as Gson's unchecked JsonIOException.
                gson.toJson(json, gson.newJsonWriter(stringWriter))
            } catch (e: IOException) {
                throw JsonIOException(e)
            }
            data = stringWriter.toString()
        }
        // name is the enum constant's name and serves as the report identifier.
        ReportUtils.postAgreement(name, data, object : Callback {
            override fun onFailure(call: Call, e: IOException) {
                GlobalScope.launch {
                    if (!first) {
                        // Second failure: keep the data locally for a later upload
                        val arrayList = arrayListOf<HawTbaCache>()
                        arrayList.add(HawTbaCache(data, System.currentTimeMillis()))
                        putCaches(arrayList)
                        if (this@HawTbaPosition == FIRST_OPEN)
                            HawApplication.kv.putBoolean("haw_first_open", false)
                    } else {
                        delay(realtimeTime)
                        uploadData(json, false)
                    }
                }
            }

            override fun onResponse(call: Call, response: Response) {
                response.close()
                // Only status 200 clears the first-open flag; other status codes are neither
                // retried nor cached.
                if (response.code == 200) {
                    if (this@HawTbaPosition == FIRST_OPEN)
                        HawApplication.kv.putBoolean("haw_first_open", false)
                }
            }

        })
    }

    /**
     * Every branch schedules another call after localTime, so a single call starts a loop that
     * repeats for as long as the process runs.
     */
    fun checkLocalData() {
        val jsonArray = JSONArray()
        val caches = getCaches()
        if (caches.size == 0) {
            GlobalScope.launch {
                delay(localTime)
                checkLocalData()
            }
        } else {
            caches.forEach {
                jsonArray.put(JSONObject(it.data))
            }
            // The batch is removed from storage before posting, and on failure putCaches appends
            // it after any entries stored in the meantime.
            checkCaches(caches)
            val str = jsonArray.toString()
            ReportUtils.postAgreement(name, str, object : Callback {
                override fun onFailure(call: Call, e: IOException) {
                    GlobalScope.launch {
                        putCaches(caches)
                        delay(localTime)
                        checkLocalData()
                    }
                }

                override fun onResponse(call: Call, response: Response) {
                    response.close()
                    // After any response, whatever its status code, the batch is not re-added.
                    GlobalScope.launch {
                        delay(localTime)
                        checkLocalData()
                    }
                }
            })
        }
    }

    // Stores all caches except those whose cache time matches one of the given caches
    @Synchronized
    private fun checkCaches(caches: ArrayList<HawTbaCache>) {
        val list = arrayListOf<HawTbaCache>()
        getAllCaches().forEach {
            // Entries are matched only by cacheTime, so any stored entry sharing a millisecond
            // timestamp with a sent one is also dropped.
            var tem = false
            caches.forEach { t ->
                if (it.cacheTime == t.cacheTime) {
                    tem = true
                }
            }
            if (!tem) {
                list.add(it)
            }
        }
        val json = Gson().toJson(list)
        setTbaCaches(json)
    }

    // Keeps only caches younger than three days
    @Synchronized
    private fun checkOverTimeCaches() {
        val list = arrayListOf<HawTbaCache>()
        val currentTimeMillis = System.currentTimeMillis()
        getAllCaches().forEach {
            if (
                Math.abs(
                    currentTimeMillis - it.cacheTime
                ) / (1000 * 60 * 60 * 24L) < 3
            ) {
                list.add(it)
            }
        }
        // Storage is rewritten when any entry has expired, to the kept entries (none if all expired).
        if (list.size < getAllCaches().size) {
            val json = Gson().toJson(list)
            setTbaCaches(json)
        }
    }

    private fun getAllCaches(): ArrayList<HawTbaCache> {
        val caches = arrayListOf<HawTbaCache>()
        // The storage default is an empty string, which yields an empty list.
        if (getTbaCaches().isNotEmpty()) {
            val jsonArray = JSONArray(
                getTbaCaches()
            )
            for (i in 0 until jsonArray.length()) {
                val jsonObject = jsonArray.getJSONObject(i)
                val data = jsonObject.getString("data")
                val time = jsonObject.getLong("cacheTime")
                caches.add(
                    HawTbaCache(
                        data,
                        time
                    )
                )
            }
        }
        return caches
    }

    private fun getCaches(): ArrayList<HawTbaCache> {
        // Expired entries are pruned first, and then at most the first 25 are taken in stored
        // order.
        checkOverTimeCaches()
        val caches = arrayListOf<HawTbaCache>()
        getAllCaches().forEach {
            caches.add(it)
            if (caches.size >= 25) {
                return caches
            }
        }
        return caches
    }

    fun getTbaCaches(): String {
        return HawApplication.kv.getString("tba_cache_$name", "")!!
    }

    /**
     * The lock is this enum constant, so read-modify-write cycles on the same key run one at a
     * time among the synchronized methods.
     */
    @Synchronized
    fun putCaches(caches: ArrayList<HawTbaCache>) {
        val list = arrayListOf<HawTbaCache>()
        list.addAll(getAllCaches())
        // New entries go after the existing ones, which keeps the list in insertion order.
        list.addAll(caches)
        val json = Gson().toJson(list)
        setTbaCaches(json)
    }

    fun setTbaCaches(data: String) {
        HawApplication.kv.putString("tba_cache_$name", data)
    }
}
