package com.bbpos.emvswipe;

/**
 * Stand-in for the BBPOS SDK public-key record (SDK not in the project, not served by any
 * registry); the project only names the type.
 */
public class CAPK {
}
