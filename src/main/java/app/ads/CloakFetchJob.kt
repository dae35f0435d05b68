package app.ads

import com.common.basetools.vpn.app.CloakUtils
import com.google.firebase.perf.network.FirebasePerfOkHttpClient
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlinx.coroutines.withTimeoutOrNull
import okhttp3.OkHttpClient
import okhttp3.Request

/**
 * 向偽裝伺服器請求配置，結果為空時最多重試4次。
 */
internal suspend fun CloakFetchJob() {
    var result = ""
    withTimeoutOrNull(12000) {
        result = suspendCancellableCoroutine { continuation ->
            try {
                val url = "https://cloak.example/swish/harelip/clare" + CloakUtils.buildQueryString()
                var builder = Request.Builder()
                var request = builder.url(url).method("GET", null).build()
                var okHttpClient = OkHttpClient.Builder().build()
                FirebasePerfOkHttpClient.enqueue(okHttpClient.newCall(request), ServerResponseCallback(continuation))
            } catch (e: Exception) {
                continuation.resume("") { }
            }
        }
    }

    if (result.isEmpty() && CloakUtils.cloakCount < 4) {
        CloakUtils.cloakCount++
        CloakUtils.scope?.cancel()
        CloakUtils.scope = GlobalScope.launch {
            CloakFetchJob()
        }
    } else {
        CloakUtils.applyCloakState(result)
    }
}
