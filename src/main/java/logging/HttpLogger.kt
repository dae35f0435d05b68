package logging

import android.util.Log
import okhttp3.logging.HttpLoggingInterceptor

/**
 * Writes the report requests and answers that HttpLoggingInterceptor hands over to the log.
 */
class HttpLogger : HttpLoggingInterceptor.Logger {
    override fun log(message: String) {
        Log.d("HttpLogger", message)
    }
}
