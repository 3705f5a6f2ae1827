package com.zalmefen.events;

import com.zalmefen.vo.XAdInstance;

import org.ixvatro.events.XYDEvent;

/**
 * An ad event carrying the ad it is about.
 */
public class XAdVPAIDAdEvent extends XYDEvent {

	public XAdInstance instance;

	public XAdVPAIDAdEvent(String type, XAdInstance instance) {
		super(type);
		this.instance = instance;
	}
}
