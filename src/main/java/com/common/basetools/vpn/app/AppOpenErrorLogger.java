package com.common.basetools.vpn.app;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Lambda;

// Cancellation handler passed along when resuming after a successful load; it ignores the cause.
public final class AppOpenErrorLogger extends Lambda implements Function1 {
    /**
     * Stateless, so one shared instance serves every resume after a successful load.
     */
    public static final AppOpenErrorLogger instance = new AppOpenErrorLogger();

    public AppOpenErrorLogger() {
        super(1);
    }

    @Override
    public final Object invoke(Object th) {
        return Unit.INSTANCE;
    }
}
