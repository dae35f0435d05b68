/*
 * Stateless Function1 used as the cancellation handler when a non-empty response body resumes its
 * continuation; it ignores the error.
 */
package app.ads;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Lambda;

public final class IgnoreErrorSuccess extends Lambda<Unit> implements Function1<Throwable, Unit> {
    public static final IgnoreErrorSuccess INSTANCE = new IgnoreErrorSuccess();

    public IgnoreErrorSuccess() {
        super(1);
    }

    @Override
    public final Unit invoke(Throwable error) {
        return Unit.INSTANCE;
    }
}
