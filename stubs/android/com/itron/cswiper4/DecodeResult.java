package com.itron.cswiper4;

/**
 * Stand-in for the itron audio SDK decode errors (SDK not in the project, not served by any
 * registry).
 */
public enum DecodeResult {
	DECODE_SWIPE_FAIL, DECODE_CRC_ERROR, DECODE_UNKNOWN_ERROR, DECODE_COMM_ERROR
}
