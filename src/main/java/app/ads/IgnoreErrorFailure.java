/*
 * Stateless Function1 used as the cancellation handler when a network failure resumes with ""; it
 * ignores the error.
 */
package app.ads;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Lambda;

public final class IgnoreErrorFailure extends Lambda<Unit> implements Function1<Throwable, Unit> {
    public static final IgnoreErrorFailure INSTANCE = new IgnoreErrorFailure();

    public IgnoreErrorFailure() {
        super(1);
    }

    @Override
    public final Unit invoke(Throwable error) {
        return Unit.INSTANCE;
    }
}
