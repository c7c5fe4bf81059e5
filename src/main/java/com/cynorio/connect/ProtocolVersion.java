/*
 * Fixed protocol version string plus two integer feature version constants.
 */
package com.cynorio.connect;

/** 1.6.0 */
public class ProtocolVersion {
	public static final String PROTOCOL_VERSION = "1_6_0";
	public static final int BURN_VERSION = 150;
	public static final int LOCATION_VERSION = 150;
}
