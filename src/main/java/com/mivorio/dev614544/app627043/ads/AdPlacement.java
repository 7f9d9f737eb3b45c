/*
 * Names the ad slots, and CONTENT is the only one defined.
 */
package com.mivorio.dev614544.app627043.ads;

/**
 * Where on a screen an ad is shown.
 */
public enum AdPlacement {
    CONTENT
}
