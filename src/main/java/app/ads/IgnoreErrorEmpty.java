/*
 * Stateless Function1 given as the cancellation handler when an empty response body resumes with
 * ""; it ignores the error.
 */
package app.ads;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Lambda;

public final class IgnoreErrorEmpty extends Lambda<Unit> implements Function1<Throwable, Unit> {
    public static final IgnoreErrorEmpty INSTANCE = new IgnoreErrorEmpty();

    public IgnoreErrorEmpty() {
        super(1);
    }

    @Override
    public final Unit invoke(Throwable error) {
        return Unit.INSTANCE;
    }
}
