/*
 * Stateless Function1 given as the cancellation handler when install referrer setup resumes its
 * continuation; it ignores the throwable passed in.
 */
package app.ads;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Lambda;

public final class IgnoreErrorReferrerOk extends Lambda<Unit> implements Function1<Throwable, Unit> {
    public static final IgnoreErrorReferrerOk INSTANCE = new IgnoreErrorReferrerOk();

    public IgnoreErrorReferrerOk() {
        super(1);
    }

    @Override
    public final Unit invoke(Throwable error) {
        return Unit.INSTANCE;
    }
}
