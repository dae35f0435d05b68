/*
 * Loads the server pool: POSTs a request, waits up to 11 s for a reply, rebuilds and
 * Base64-decodes the payload and passes the JSON to HawServerPoolManager. An empty reply means
 * failure or timeout; it triggers one delayed retry, then the pool cached under haw_servers_pool.
 */
package app.serverpool

import android.util.Base64
import app.ads.ServerResponseCallback
import com.common.basetools.vpn.app.HawApplication
import com.common.basetools.vpn.ippool.HawServerPoolManager
import com.google.firebase.perf.network.FirebasePerfOkHttpClient
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlinx.coroutines.withTimeoutOrNull
import okhttp3.Headers
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import org.json.JSONObject
import java.nio.charset.Charset
import kotlin.jvm.internal.Ref

object ServerPoolLoader {
    suspend fun getServerPool() {
        // The Ref holder lets the timeout block write the result; it stays empty if the 11 s limit
        // passes.
        val result = Ref.ObjectRef<String>()
        result.element = ""
        withTimeoutOrNull(11000L) {
            // Only ServerResponseCallback or the catch below can resume this continuation; if
            // neither does within 11 s, the timeout abandons the wait.
            result.element = suspendCancellableCoroutine<String> { continuation ->
                try {
                    val headers = Headers.Builder()
                        .add("DG", "1.2.0")
                        .add("HG", "com.example.client")
                        .build()
                    val requestBody = "".toRequestBody("application/json;charset=utf-8".toMediaTypeOrNull())
                    val request = Request.Builder()
                        .url("https://prod.server.example/cg/goods/")
                        .method("POST", requestBody)
                        .headers(headers)
                        .build()
                    FirebasePerfOkHttpClient
                        .enqueue(
                            OkHttpClient.Builder().build().newCall(request),
                            ServerResponseCallback(continuation)
                        )
                } catch (e: Exception) {
                    // A failure while building or enqueuing the call resumes with an empty string,
                    // which takes the retry path below.
                    continuation.resume("") {}
                }
            }
        }
        if (result.element.isNotEmpty()) {
            HawServerPoolManager.loaded = true
            val jsonString = result.element
            if (jsonString.isEmpty()) return
            runCatching {
                val json = JSONObject(jsonString)
                val hg = json.getString("hg")
                val dg = json.getString("dg")
                val eg = json.getString("eg")
                // Interleave hg and dg, append eg and reverse to get the Base64 payload
                val sb = StringBuffer()
                // The loop runs over hg's length, so dg must be at least as long or dg[i] throws,
                // which runCatching routes to onServerFailed.
                for (i in hg.indices) {
                    sb.append(hg[i]).append(dg[i])
                }
                sb.append(eg).reverse()
                // A Base64 decode error yields an empty string. Because runCatching is inline, the
                // return then leaves getServerPool and skips both onServerJson and onServerFailed.
                val realJson = try {
                    val data = Base64.decode(sb.toString().toByteArray(Charset.forName("UTF-8")), Base64.DEFAULT)
                    String(data, Charsets.UTF_8)
                } catch (e: Exception) {
                    ""
                }
                if (realJson.isEmpty()) return
                HawServerPoolManager.onServerJson(realJson)
            }.onFailure {
                HawServerPoolManager.onServerFailed("")
            }
        } else {
            // retryCount below 1 allows a single retry. The first failure waits 5.2 s and restarts
            // in a new job, replacing any earlier one; the next failure uses the cached pool.
            if (HawServerPoolManager.retryCount < 1) {
                HawServerPoolManager.retryCount++
                delay(5200L)
                HawServerPoolManager.job?.cancel()
                HawServerPoolManager.job = GlobalScope.launch { getServerPool() }
            } else {
                val cachedJson = HawApplication.kv.getString("haw_servers_pool", "")!!
                HawServerPoolManager.onServerJson(cachedJson)
            }
        }
    }
}
