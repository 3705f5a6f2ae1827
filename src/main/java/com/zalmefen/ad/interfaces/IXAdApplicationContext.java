/*
 * An application context that can also add an ad slot of a given type and id, placed by the given
 * RelativeLayout parameters.
 */
package com.zalmefen.ad.interfaces;

import android.widget.RelativeLayout;

import org.ixvatro.constants.IOpenAdContants;

public interface IXAdApplicationContext extends IAdApplicationContext {

	public void addAdSlot(IOpenAdContants.AdSlotType adSlotType, String adSlotId,
			RelativeLayout.LayoutParams viewLayoutParams);
}
