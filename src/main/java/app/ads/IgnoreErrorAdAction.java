/*
 * Stateless Function1 passed as the cancellation handler when a failed ad load resumes its
 * continuation; it discards the throwable.
 */
package app.ads;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Lambda;

public final class IgnoreErrorAdAction extends Lambda<Unit> implements Function1<Throwable, Unit> {
    public static final IgnoreErrorAdAction INSTANCE = new IgnoreErrorAdAction();

    public IgnoreErrorAdAction() {
        super(1);
    }

    @Override
    public final Unit invoke(Throwable error) {
        return Unit.INSTANCE;
    }
}
