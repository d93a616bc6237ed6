package com.lorlevo.app.util;

/**
 * Callbacks of one {@link HttpUtil} request, all on the main thread: onStart before the request,
 * then onSuccess with the reply body or onFailure with the error text, then onFinished.
 */
public abstract class OnHttpLoadListener {

	public void onStart() {
	}

	public abstract void onSuccess(String result);

	public abstract void onFailure(String msg);

	public void onFinished() {
	}
}
