package org.ixvatro.constants;

/**
 * An enum whose constants carry a string value, as used by the parse methods.
 */
public interface IOpenAdEnum {
	String getValue();
}
