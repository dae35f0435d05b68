package com.common.basetools.vpn.app;

import qa.l_2;

// Cancellation handler passed along when resuming after a failed load; it ignores the cause.
public final class AppOpenCallbackErrorLogger extends ra.i_2 implements l_2 {
    /**
     * Stateless, so one shared instance serves every resume after a failed load.
     */
    public static final AppOpenCallbackErrorLogger instance = new AppOpenCallbackErrorLogger();

    public AppOpenCallbackErrorLogger() {
        super(1);
    }

    @Override
    public final Object f(Object th) {
        return ha.i_2.a;
    }
}
