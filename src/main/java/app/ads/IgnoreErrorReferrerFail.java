/*
 * Stateless Function1 passed as the cancellation handler when an install referrer disconnect
 * resumes with false; it discards the throwable.
 */
package app.ads;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Lambda;

public final class IgnoreErrorReferrerFail extends Lambda<Unit> implements Function1<Throwable, Unit> {
    public static final IgnoreErrorReferrerFail INSTANCE = new IgnoreErrorReferrerFail();

    public IgnoreErrorReferrerFail() {
        super(1);
    }

    @Override
    public final Unit invoke(Throwable error) {
        return Unit.INSTANCE;
    }
}
