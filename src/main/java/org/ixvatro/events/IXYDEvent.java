/*
 * Event contract: a type string, a data map and a settable target.
 */
package org.ixvatro.events;

import java.util.Map;

/**
 * XDY Event
 */
public interface IXYDEvent {

	String getType();

	void setTarget(Object evtobj);

	Object getTarget();

	Map<String, Object> getData();
}
