package com.linkface.idcard;

/**
 * Stand-in for the linkface OCR SDK's ID-card recognizer (SDK not served by any registry): the
 * side of the card to scan, passed to IDCardActivity.
 */
public class IDCardRecognizer {

    public enum Mode {
        FRONT,
        BACK
    }
}
