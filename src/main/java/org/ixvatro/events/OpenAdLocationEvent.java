package org.ixvatro.events;

import org.ixvatro.extension.OpenAdLocation;

/**
 * Carries the location for positioning events, also in its data under "location"; the type-only
 * constructor leaves the location null.
 */
public class OpenAdLocationEvent extends XYDEvent {

	public static final String POSITION_CHANGED = "PositionChanged";
	public static final String POSITIONING_SUCCESS = "PositioningSuccess";
	public static final String POSITIONING_FAULT = "PositioningFault";

	private OpenAdLocation mLocation = null;

	public OpenAdLocationEvent(String type, OpenAdLocation location) {
		super(type);
		this.mLocation = location;
		this.data.put("location", location);
	}

	public OpenAdLocationEvent(String type) {
		this(type, null);
	}

	public OpenAdLocation getLocation() {
		return mLocation;
	}
}
