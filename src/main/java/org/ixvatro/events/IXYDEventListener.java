package org.ixvatro.events;

/***
 * XDY Event Listener
 */
public interface IXYDEventListener {
	void run(IXYDEvent event);
}
