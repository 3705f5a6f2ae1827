package com.zalmefen.controller;

/**
 * String constants shared with ad pages. The inner classes hold only constants, which are
 * referenced as XAdSDKDefines.Events.READY and so on.
 */
public class XAdSDKDefines{
	
	/**
	 * Prefixes used to recognise action URLs.
	 */
	public class ActionProtocols
	{
		/**
		 * Each value includes its separator ("://" or ":"), so a prefix match must use the whole
		 * string, not just the scheme name.
		 */
		public static final String REQUEST = "mraid://";	// mraid action protocol
		public static final String MAKE_CALL = "tel:";		// make call
		public static final String MAIL_TO = "mailto:";		// send mail
	}
	
	public class Events
	{
		/**
		 * Indicates that an ad is being displayed by the Application for the first time. This state transition also occurs when an ad is redisplayed after being hidden.
		 */
		public static final String READY = "ready";
		/**
		 * Indicates the current orientation and/or facing direction of the device changed.
		 * <p/>
		 * @param orientation  0 , 90, 180, 270 / portrait, landscape, reverse portrait. reverse landscape / flat, face up orientation. flat, face down orientation
		 */
		public static final String ORIENTATION_CHANGE = "orientationChange";
		/**
		 * Indicates the current size of the ad container has changed.
		 * <p/>
		 * @param top  在屏幕pixel坐标系上，ad元素的上边界极限坐标
		 * @param left  在屏幕pixel坐标系上，ad元素的左边界极限坐标
		 * @param bottom   在屏幕pixel坐标系上，ad元素的下边界极限坐标
		 * @param right   在屏幕pixel坐标系上，ad元素的右边界极限坐标
		 */
		public static final String SIZE_CHANGE = "sizeChange";
		/**
		 * Indicates that the network became available or unavailable.
		 * <p/>
		 * @param network_status  wifi / cellular  cellular:是否3G， roaming:是否漫游
		 */
		public static final String NETWORK_CHANGE = "networkChange";
		/**
		 * Indicates that the device reported updated information about the "heading" or "yaw" of the device.For example, the device could be pointing north-northwest, south-southwest, etc.(actually represented as an angle number)
		 * <p/>
		 * @param heading  0-360,   0 (north),90 (east) ,180 (south)  270 (west)
		 */
		public static final String HEADING_CHANGE = "headingChange";//TODO 磁场改变监听事件
		/**
		 * Indicates that the keyboard has been shown.
		 * <p/>
		 * @param top_left top_left  the top left corner of the keyboard, top is the y value and left is the x value.
		 */
		public static final String KEYBOARD_CHANGE = "keyboardChange";
		/**
		 * Indicates that the device reported an updated geo location.
		 * <p/>
		 * @param lat    latitude |  longitude
		 */
		public static final String LOCATION_CHANGE = "locationChange";
		/**
		 * Indicates the size of the screen has changed. This may occur as a result of a change in orientation, or a switch to a different type of screen such as from a smartphone screen to a tv screen using Apple AirPlay.
		 * <p/>
		 * @param width  height
		 */
		public static final String SCREEN_CHANGE = "screenChange";
		/**
		 * loading  default(initial state)  expanded
		 * @param state
		 */
		public static final String STATE_CHANGE = "stateChange";
		/**
		 * Indicates that the device reported updated information about the "tilt" of the device dimensions parameter should be the same as the full/actual screen size of the host.
		 * <p/>
		 * @param heading   The degrees clockwise (0 - 360) around the z-axis (the axis perpendicular to the phone)
		 */
		public static final String TILT_CHANGE = "tiltChange";
		/**
		 * Indicates the user has shaked the device forcibly.
		 */
		public static final String SHAKE = "shake";//TODO 摇动手机事件监听



	}


	

}
