/*
 * Delivers request errors to whichever observer is registered under a given key, through one
 * process-wide instance. Screens add and delete themselves by key, and notifyObservers looks up
 * that one key, so an error meant for one key never reaches another.
 */
package com.lanravio.listener;

import java.util.HashMap;

/**
 * Routes request errors to one observer, chosen by key (an activity's simple class name).
 * Registering a key again replaces the earlier observer.
 */
public class ExceptionObservable {
	/**
	 * Created eagerly when the class loads, so getExceptionObservable never returns null and needs
	 * no lock.
	 */
	private static ExceptionObservable mExceptionObservable = new ExceptionObservable();

	private HashMap<String, Observer> observers = new HashMap<String, Observer>();

	public static ExceptionObservable getExceptionObservable() {
		return mExceptionObservable;
	}

	public synchronized void addObserver(String key, Observer o) {
		observers.put(key, o);
	}

	public synchronized void deleteObserver(String key) {
		observers.remove(key);
	}

	/**
	 * Calls update(this, arg) on the observer registered under key only; does nothing when there
	 * is none.
	 */
	public void notifyObservers(Object arg, String key) {
		Observer o;
		// Only the map lookup is locked; update runs outside the lock, so a slow observer does not
		// hold up other threads adding or deleting observers.
		synchronized (this) {
			o = observers.get(key);
		}
		if (o != null) {
			o.update(this, arg);
		}
	}
}
