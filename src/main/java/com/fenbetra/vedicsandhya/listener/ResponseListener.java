/*
 * Single-method callback that returns a result as an untyped Object, which the receiver must cast.
 */
package com.fenbetra.vedicsandhya.listener;

public interface ResponseListener {
	public void onSuccess(Object response);
}
