// Stand-in for the reader SDK's audio-jack signal settings.
package com.landicorp.robert.comm.setting;

/**
 * Stand-in for the card-reader SDK's audio-jack signal settings (the SDK library is not in the
 * project). The stand-in link has no audio channel, so it carries no settings.
 */
public class AudioCommParam {
}
