/*
 * Basic event holding a type, a data map, an integer code that defaults to 0, and the target set
 * by a dispatcher. Every constructor runs the type-only one first, which allocates an empty
 * HashMap.
 */
package org.ixvatro.events;

import java.util.HashMap;
import java.util.Map;

/**
 * XDY Event
 */
public class XYDEvent implements IXYDEvent {

	public static final String COMPLETE = "complete";
		
	public Map<String, Object> data = null;
	public String type = null;
	public int code = 0;
	private Object mTarget = null;

	public XYDEvent(String type) {
		this.type = type;
		this.data = new HashMap<String, Object>();
	}

	public XYDEvent(String type, int code) {
		this(type);
		this.code = code;
	}

	public XYDEvent(String type, String message) {
		this(type);
		this.data.put("message", message);
	}

	public XYDEvent(String type, Map<String, Object> data) {
		this(type);
		// The caller's map replaces the fresh one as given, so a null map leaves data null.
		this.data = data;
	}

	public String getType() {
		return this.type;
	}

	public Map<String, Object> getData() {
		return this.data;
	}

	@Override
	public void setTarget(Object target) {
		this.mTarget = target;
	}

	@Override
	public Object getTarget() {
		return this.mTarget;
	}

}
