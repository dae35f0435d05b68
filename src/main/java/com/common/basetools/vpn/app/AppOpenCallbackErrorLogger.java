package com.common.basetools.vpn.app;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Lambda;

// Cancellation handler passed along when resuming after a failed load; it ignores the cause.
public final class AppOpenCallbackErrorLogger extends Lambda implements Function1 {
    /**
     * Stateless, so one shared instance serves every resume after a failed load.
     */
    public static final AppOpenCallbackErrorLogger instance = new AppOpenCallbackErrorLogger();

    public AppOpenCallbackErrorLogger() {
        super(1);
    }

    @Override
    public final Object invoke(Object th) {
        return Unit.INSTANCE;
    }
}
