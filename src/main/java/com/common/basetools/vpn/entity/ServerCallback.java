/*
 * Receives the statuses VpnController.onStateChanged reports through change.
 */
package com.common.basetools.vpn.entity;

public interface ServerCallback {
    void change(ServerStatus status);
}
