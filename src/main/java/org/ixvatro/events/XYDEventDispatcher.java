/*
 * Keeps a listener list for each event type and calls the matching listeners when an event is
 * dispatched. Lists are created on the first add and removed once empty, so a list present in the
 * map always holds at least one listener. dispatchEvent sets the event's target to this
 * dispatcher, then calls the listeners in the order they were added.
 */
package org.ixvatro.events;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/***
 * XDY Event Dispatcher
 */
public class XYDEventDispatcher implements IXYDEventDispatcher {

	protected Map<String, ArrayList<IXYDEventListener>> evtlisteners = null;

	public XYDEventDispatcher() {
		// Calling removeAllListeners here creates the empty map that every other method reads.
		this.removeAllListeners();
	}

	@Override
	public void addEventListener(String event_type, IXYDEventListener evtlistener) {

		if (event_type == null || evtlistener == null) {
			return;
		}

		// Removing first prevents duplicates, and re-adding an existing listener moves it to the
		// end of the call order.
		this.removeEventListener(event_type, evtlistener);

		ArrayList<IXYDEventListener> listeners = evtlisteners.get(event_type);
		if (listeners == null) {
			listeners = new ArrayList<IXYDEventListener>();
			evtlisteners.put(event_type, listeners);
		}

		listeners.add(evtlistener);
	}

	@Override
	public boolean hasEventListener(String event_type) {
		ArrayList<IXYDEventListener> list = evtlisteners.get(event_type);
		return list != null && !list.isEmpty();
	}

	@Override
	public void removeEventListener(String event_type, IXYDEventListener evtlistener) {

		if (event_type == null || evtlistener == null) {
			return;
		}

		ArrayList<IXYDEventListener> listeners = evtlisteners.get(event_type);
		if (listeners != null) {
			listeners.remove(evtlistener);
			if (listeners.isEmpty()) {
				evtlisteners.remove(event_type);
			}
		}
	}

	@Override
	public void removeEventListeners(String event_type) {
		evtlisteners.remove(event_type);
	}

	@Override
	public void removeAllListeners() {
		this.evtlisteners = new HashMap<String, ArrayList<IXYDEventListener>>();
	}

	@Override
	public void dispatchEvent(IXYDEvent event) {

		if (event == null) {
			return;
		}

		event.setTarget(this);
		ArrayList<IXYDEventListener> listeners = this.evtlisteners.get(event.getType());
		if (listeners != null) {
			// Listeners run from a copied array, so a listener that adds or removes listeners does
			// not change the list being iterated.
			IXYDEventListener[] evtlisteners = new IXYDEventListener[listeners.size()];
			listeners.toArray(evtlisteners);
			for (IXYDEventListener listener: evtlisteners) {
				listener.run(event);
			}
		}
	}

	@Override
	public void dispose() {
		this.removeAllListeners();
		// After dispose the map is null, so adding, removing, checking or dispatching with
		// non-null arguments throws NullPointerException until removeAllListeners is called again.
		this.evtlisteners = null;
	}
}
