package com.tordevio.app.inmotion;

/**
 * A consent to use the app while moving was withdrawn because the driver was found moving.
 */
public class MotionAgreementClearedEvent {
}
