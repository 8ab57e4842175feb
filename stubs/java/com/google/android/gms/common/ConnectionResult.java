/*
 * Stand-in for com.google.android.gms.common.ConnectionResult of Google Play services, whose
 * location client cannot run here: the outcome of a connection. The stand-in client always
 * connects, so only SUCCESS is ever given.
 */
package com.google.android.gms.common;

public final class ConnectionResult {
    public static final int SUCCESS = 0;
}
