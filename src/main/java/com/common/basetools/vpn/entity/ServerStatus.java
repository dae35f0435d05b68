/*
 * Names connection states; VpnController compares incoming broadcast strings with these names.
 */
package com.common.basetools.vpn.entity;

public enum ServerStatus {
    CONNECTED,
    DISCONNECTED,
    RECONNECTING,
    DISCONNECTING,
    CANCEL,
    INIT,
    WAIT,
    AUTH,
    NONETWORK,
    RESOLVE
}
