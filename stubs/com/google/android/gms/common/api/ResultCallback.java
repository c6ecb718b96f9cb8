/*
 * Stand-in for Play services' ResultCallback: receives the answer of a pending API call.
 */
package com.google.android.gms.common.api;

public interface ResultCallback<R> {

    void onResult(R result);
}
