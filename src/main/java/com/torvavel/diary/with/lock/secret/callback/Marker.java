/*
 * Declares no methods, so implementing it only adds this type.
 */
package com.torvavel.diary.with.lock.secret.callback;

public interface Marker {
}
