/*
 * Contract for registering listeners per event type, removing one listener, one type or all of
 * them, dispatching events, and disposal.
 */
package org.ixvatro.events;

import org.ixvatro.interfaces.IDisposable;

/***
 * XDY Event Dispatcher
 */
public interface IXYDEventDispatcher extends IDisposable {

	void addEventListener(String event_type, IXYDEventListener evtlistener);

	boolean hasEventListener(String event_type);

	void removeEventListener(String event_type, IXYDEventListener evtlistener);

	void removeEventListeners(String event_type);

	void removeAllListeners();

	void dispatchEvent(IXYDEvent xydevt);
}
