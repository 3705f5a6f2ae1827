/*
 * Defines the string and integer codes used for ad slots, creatives, devices, networks, video
 * states and MRAID view states, as enums nested in one interface. Every enum except ApiFramework
 * has a string value from getValue and a static parse. That parse scans values() in declaration
 * order, compares ignoring case and returns the first match or null, so unmatched or null input
 * never throws. AdSlotType adds an integer code with a second parse by number. A few enums add
 * predicates that group their constants.
 */
package org.ixvatro.constants;

public interface IOpenAdContants {

	/**
	 * Each slot has a lowercase name and a separate integer code. For example, parse(7) and
	 * parse("Preroll") both give PREROLL. A code not listed, such as 13, gives null rather than
	 * UNKNOWN.
	 */
	public enum AdSlotType implements IOpenAdEnum {
		UNKNOWN("unknown", -999999),
		PREROLL("preroll",        7),
		MIDROLL("midroll",        8),
		POSTROLL("postroll",      9),
		PAUSEROLL("pauseroll",    10),
		OVERLAY("overlay",        11),
		DISPLAY("display",        12);

		private final String value;
		private final int    code;

		private AdSlotType(String value, int code) {
			this.value = value;
			this.code = code;
		}

		@Override
		public String getValue() {
			return this.value;
		}

		public int getIntCode() {
			return this.code;
		}

		/**
		 * Only PREROLL, MIDROLL and POSTROLL are linear. The result is a boxed Boolean but is
		 * never null.
		 */
		public Boolean isLinear() {
			if (this == PREROLL || this == MIDROLL || this == POSTROLL) {
				return true;
			}
			return false;
		}

		/**
		 * Only DISPLAY and PAUSEROLL are non-linear, so OVERLAY and UNKNOWN answer false both here
		 * and in isLinear.
		 */
		public Boolean isNonLinear() {
			if (this == DISPLAY || this == PAUSEROLL) {
				return true;
			}
			return false;
		}

		/**
		 * Decimal text of the integer code, so MIDROLL gives "8", while getValue gives "midroll".
		 */
		public String getStringCode() {
			return String.valueOf(this.getIntCode());
		}

		/**
		 * Passing "unknown" returns UNKNOWN, but any other unmatched text returns null, so callers
		 * must check for null rather than for UNKNOWN.
		 */
		public static AdSlotType parse(String type) {
			for (AdSlotType value: AdSlotType.values()) {
				if (value.getValue().equalsIgnoreCase(type)) {
					return value;
				}
			}
			return null;
		}

		/**
		 * Matches the code exactly, so parse(-999999) returns UNKNOWN and parse(0) returns null.
		 */
		public static AdSlotType parse(int code) {
			for (AdSlotType value: AdSlotType.values()) {
				if (value.getIntCode() == code) {
					return value;
				}
			}
			return null;
		}
	}

	public enum VideoQuality implements IOpenAdEnum {
		UNKNOWN("unknown"),
		ULTRA_HD("ultra_hd"),
		HD("hd"),
		SD("sd"),
		LOW("low");

		private final String value;

		private VideoQuality(String value) {
			this.value = value;
		}

		@Override
		public String getValue() {
			return this.value;
		}

		public static VideoQuality parse(String flag) {
			for (VideoQuality value: VideoQuality.values()) {
				if (value.getValue().equalsIgnoreCase(flag)) {
					return value;
				}
			}
			return null;
		}
	}

	public enum DeviceType implements IOpenAdEnum {
		UNKNOWN("unknown"),
		TABLET("tablet"),
		PHONE("phone");

		private final String value;

		private DeviceType(String value) {
			this.value = value;
		}

		@Override
		public String getValue() {
			return this.value;
		}

		public static DeviceType parse(String type) {
			for (DeviceType value: DeviceType.values()) {
				if (value.getValue().equalsIgnoreCase(type)) {
					return value;
				}
			}
			return null;
		}
	}

	/**
	 * The values are numeric strings, WIFI included, so parse matches exact text: parse("13")
	 * gives LTE, while "013" or " 13" give null.
	 */
	public enum NetworkType implements IOpenAdEnum {
		WIFI("1000"),
		UNKNOWN("0"),
		GPRS("1"),
		EDGE("2"),
		UMTS("3"),
		CDMA("4"),
		EVDO_0("5"),
		EVDO_A("6"),
		LxRTT("7"),
		HSDPA("8"),
		HSUPA("9"),
		HSPA("10"),
		IDEN("11"),
		EVDO_B("12"),
		LTE("13"),
		EHRPD("14"),
		HSPAPlus("15");

		private final String value;

		private NetworkType(String value) {
			this.value = value;
		}

		@Override
		public String getValue() {
			return this.value;
		}

		/**
		 * Parses the stored string on each call. Every constant holds only digits, so WIFI gives
		 * 1000 and UNKNOWN gives 0 without a NumberFormatException.
		 */
		public int getIntValue() {
			return Integer.valueOf(this.getValue());
		}

		public static NetworkType parse(String network) {
			for (NetworkType value: NetworkType.values()) {
				if (value.getValue().equalsIgnoreCase(network)) {
					return value;
				}
			}
			return null;
		}
	}

	public enum MraidNetworkType implements IOpenAdEnum {
		MRAID_UNKNOWN("unknown"),
		MRAID_OFFLINE("offline"),
		MRAID_CELL("cell"),
		MRAID_WIFI("wifi");

		private final String value;

		private MraidNetworkType(String value) {
			this.value = value;
		}

		/**
		 * Returns false for both MRAID_UNKNOWN and MRAID_OFFLINE; only cell and wifi count as
		 * online.
		 */
		public Boolean isOnline() {
			if (this == MRAID_CELL || this == MRAID_WIFI) {
				return true;
			}
			return false;
		}

		@Override
		public String getValue() {
			return this.value;
		}

		public static MraidNetworkType parse(String network) {
			for (MraidNetworkType value: MraidNetworkType.values()) {
				if (value.getValue().equalsIgnoreCase(network)) {
					return value;
				}
			}
			return null;
		}
	}


	/**
	 * Unlike the other enums here, this has no string value or parse method, so only constant
	 * names and ordinals identify its members.
	 */
	public enum ApiFramework {
		MRAID_1,
		MRAID_2,
		ORMMA_1,
		FULL_PACKAGE_OF_MOBILE_RICH_AD_INTERFACE,
		VIDEO,
		STATIC_IMAGE
	}

	public enum CreativeType implements IOpenAdEnum {
		UNKNOWN("unknown"),
		VIDEO("video"),
		IMG("img"),
		/**
		 * THE_3RD_PARTY is matched by the text "swf", not by its own name.
		 */
		THE_3RD_PARTY("swf");

		private final String value;

		private CreativeType(String value) {
			this.value = value;
		}

		@Override
		public String getValue() {
			return this.value;
		}

		public static CreativeType parse(String flag) {
			for (CreativeType value: CreativeType.values()) {
				if (value.getValue().equalsIgnoreCase(flag)) {
					return value;
				}
			}
			return null;
		}
	}

	/**
	 * Two constants share the value "0", and parse scans in declaration order. So parse("0")
	 * always yields ONLINE_CONTENT_VIDEO_PAIR_ONLINE_ADVERTISING and never
	 * ONLINE_CONTENT_VIDEO_PAIR_NATIVE_ADVERTISING.
	 */
	public enum VC implements IOpenAdEnum {
		UNKNOWN("unknown"),
		ONLINE_CONTENT_VIDEO_PAIR_ONLINE_ADVERTISING("0"),
		ONLINE_CONTENT_VIDEO_PAIR_NATIVE_ADVERTISING("0"),
		NATIVE_CONTENT_VIDEO_PAIR_ONLINE_ADVERTISING("1"),
		NATIVE_CONTENT_VIDEO_PAIR_NATIVE_ADVERTISING("2");

		private final String value;

		private VC(String value) {
			this.value = value;
		}

		@Override
		public String getValue() {
			return this.value;
		}

		public static VC parse(String flag) {
			for (VC value: VC.values()) {
				if (value.getValue().equalsIgnoreCase(flag)) {
					return value;
				}
			}
			return null;
		}
	}

	public enum AdUnitType implements IOpenAdEnum {
		HTML5("html5"),
		VIDEO("video"),
		IMAGE("image");

		private final String value;

		private AdUnitType(String value) {
			this.value = value;
		}

		@Override
		public String getValue() {
			return this.value;
		}

		public static AdUnitType parse(String type) {
			for (AdUnitType value: AdUnitType.values()) {
				if (value.getValue().equalsIgnoreCase(type)) {
					return value;
				}
			}
			return null;
		}
	}

	/**
	 * NONE is a real parsed value ("none"), distinct from the null that parse returns for
	 * unmatched text.
	 */
	public enum Orientation implements IOpenAdEnum {
		PORTRAIT("portrait"),
		LANDSCAPE("landscape"),
		NONE("none");

		private final String value;

		private Orientation(String value) {
			this.value = value;
		}

		@Override
		public String getValue() {
			return this.value;
		}

		public static Orientation parse(String orientation) {
			for (Orientation value: Orientation.values()) {
				if (value.getValue().equalsIgnoreCase(orientation)) {
					return value;
				}
			}
			return null;
		}
	}

	public enum VideoState implements IOpenAdEnum {
		ERROR("error"),
		IDLE("idle"),
		PREPARING("preparing"),
		PREPARED("prepared"),
		PLAYING("playing"),
		PAUSED("paused"),
		PLAYBACK_COMPLETED("playback_completed");

		private final String value;

		private VideoState(String value) {
			this.value = value;
		}

		@Override
		public String getValue() {
			return this.value;
		}

		public static VideoState parse(String state) {
			for (VideoState value: VideoState.values()) {
				if (value.getValue().equalsIgnoreCase(state)) {
					return value;
				}
			}
			return null;
		}
	}

	public enum MraidCloseRegionPosition implements IOpenAdEnum {
		TOP_LEFT("top-left"),
		TOP_CENTER("top-center"),
		TOP_RIGHT("top-right"),
		CENTER("center"),
		BOTTOM_LEFT("bottom-left"),
		BOTTOM_CENTER("bottom-center"),
		/**
		 * parse("bottom-right") returns this constant. parse accepts only the hyphenated values,
		 * so text such as "TOP_LEFT" gives null.
		 */
		BOTTOM_RIGTH("bottom-right");
		private final String value;

		private MraidCloseRegionPosition(String value) {
			this.value = value;
		}

		@Override
		public String getValue() {
			return this.value;
		}

		public static MraidCloseRegionPosition parse(String state) {
			for (MraidCloseRegionPosition value: MraidCloseRegionPosition.values()) {
				if (value.getValue().equalsIgnoreCase(state)) {
					return value;
				}
			}
			return null;
		}

	}

	/**
	 * View State
	 */
	public enum ViewState implements IOpenAdEnum {
		LOADING("loading"),
		DEFAULT("default"),
		RESIZED("resized"),
		EXPANDED("expanded"),
		HIDDEN("hidden"),
		LEFT_BEHIND("left_behind"),
		OPENED("opened");

		private final String value;

		private ViewState(String value) {
			this.value = value;
		}

		@Override
		public String getValue() {
			return this.value;
		}

		public static ViewState parse(String state) {
			for (ViewState value: ViewState.values()) {
				if (value.getValue().equalsIgnoreCase(state)) {
					return value;
				}
			}
			return null;
		}
	}

	/**
	 * Values are uppercase, yet parse ignores case, so "sdk" and "Sdk" both give SDK.
	 */
	public enum MessageSender implements IOpenAdEnum {
		APP("APP"),
		SDK("SDK"),
		AD("AD");

		private final String value;

		private MessageSender(String value) {
			this.value = value;
		}

		@Override
		public String getValue() {
			return this.value;
		}

		public static MessageSender parse(String sender) {
			for (MessageSender value: MessageSender.values()) {
				if (value.getValue().equalsIgnoreCase(sender)) {
					return value;
				}
			}
			return null;
		}
	}

	/**
	 * MRAID View Mode
	 */
	public enum ViewMode implements IOpenAdEnum {
		EXPAND("expand"),
		COLLAPSE("collapse"),
		THUMBNAIL("thumbnail");

		private final String value;

		private ViewMode(String value) {
			this.value = value;
		}

		@Override
		public String getValue() {
			return this.value;
		}

		public static ViewMode parse(String mode) {
			for (ViewMode value: ViewMode.values()) {
				if (value.getValue().equalsIgnoreCase(mode)) {
					return value;
				}
			}
			return null;
		}
	}
}
