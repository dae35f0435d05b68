/*
 * Turns an OkHttp callback into a string result for a suspended caller. A network failure and an
 * empty or missing body both resume with an empty string, and a non-empty body resumes with its
 * text, so the caller never gets null.
 */
package app.ads;

import java.io.IOException;

import kotlin.jvm.functions.Function1;
import kotlinx.coroutines.CancellableContinuation;
import kotlinx.coroutines.CancellableContinuationImpl;
import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;
import okhttp3.ResponseBody;

public final class ServerResponseCallback implements Callback {
    public final CancellableContinuation<String> responseConsumer;

    public ServerResponseCallback(CancellableContinuation<String> responseConsumer) {
        super();
        this.responseConsumer = responseConsumer;
    }

    @Override
    public final void onFailure(Call call, IOException e) {
        // Resumes with an empty string instead of an exception, so the caller must treat an empty
        // result as a failure.
        Function1 onError = (Function1) IgnoreErrorFailure.INSTANCE;
        this.responseConsumer.resume("", onError);
    }

    @Override
    public final void onResponse(Call call, Response response) throws IOException {
        String text;
        ResponseBody body = response.body();
        if (body != null) {
            // string() reads the whole body, which can be consumed only once.
            // A read that fails, such as a connection dropped mid-body, resumes as a failure.
            try {
                text = body.string();
            } catch (IOException e) {
                onFailure(call, e);
                return;
            }
        } else {
            text = null;
        }
        // HTTP status is not checked, so an error response with a body resumes with that text. A
        // null body and a zero-length body both resume with "".
        if (text != null && text.length() != 0) {
            Function1 onError = (Function1) IgnoreErrorSuccess.INSTANCE;
            this.responseConsumer.resume(text, onError);
        } else {
            Function1 onError = (Function1) IgnoreErrorEmpty.INSTANCE;
            this.responseConsumer.resume("", onError);
        }

    }
}
