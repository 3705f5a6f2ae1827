/*
 * Binds AdApplicationContext to the IXAdApplicationContext interface by passing the ad manager up
 * to the parent constructor, so the parent supplies all load, event and lifecycle behaviour.
 */
package com.zalmefen;

import android.widget.RelativeLayout;

import com.zalmefen.ad.interfaces.IAdManager;
import com.zalmefen.ad.interfaces.IXAdApplicationContext;

import org.ixvatro.constants.IOpenAdContants;

public class XAdApplicationContext extends AdApplicationContext implements
		IXAdApplicationContext {

	public XAdApplicationContext(IAdManager adManager) {
		super(adManager);
	}

	@Override
	public void addAdSlot(IOpenAdContants.AdSlotType adSlotType, String adSlotId,
			RelativeLayout.LayoutParams viewLayoutParams) {
	}

}
