package app.ads

import com.common.basetools.vpn.app.ReportUtils
import com.common.basetools.vpn.entity.HawTbaPosition
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.delay

/**
 * 每 10 秒上傳一次 first_open 事件，直到計數達到 6。
 */
internal suspend fun FirstOpenUploadJob(counter: Ref.IntRef) {
    while (counter.element < 6) {
        val uploadData = ReportUtils.buildDeviceInfo(System.currentTimeMillis()).apply {
            addProperty("headwall", "first_open")
        }
        HawTbaPosition.FIRST_OPEN.uploadData(uploadData, true)
        delay(10000) // 每10秒一次
        counter.element++
    }
}
