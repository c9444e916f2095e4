/*
 * Implemented by screens that want ExceptionObservable to hand them errors.
 */
package com.lanravio.listener;

/**
 * Receives the HttpError of a request made on behalf of this observer's key.
 */
public interface Observer {
	void update(ExceptionObservable o, Object arg);
}
