package com.dranovio.webservices;

/**
 * Told on the main thread when a web action started with execute() has finished, whether it
 * succeeded or failed; WebAction.success() tells which.
 */
public interface WebActionDelegate {
	void actionCompleted(WebAction webAction);
}
