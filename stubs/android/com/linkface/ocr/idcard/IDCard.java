package com.linkface.ocr.idcard;

/**
 * Stand-in for the linkface OCR SDK's ID-card scan result (SDK not served by any registry); the
 * app only checks whether one came back.
 */
public class IDCard {
}
