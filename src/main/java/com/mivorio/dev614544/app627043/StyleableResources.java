/*
 * Exposes the generated attribute array of AspectRatioImageView under a public name.
 */
package com.mivorio.dev614544.app627043;

/**
 * Attribute arrays of the app's custom views.
 */
public final class StyleableResources {
    private StyleableResources() {
    }

    public static final class Styleable {
        /**
         * Indices: 0 adjust, 1 heightRatio, 2 ancestorId, 3 widthRatio.
         */
        public static final int[] AspectRatioImageView = R.styleable.AspectRatioImageView;

        private Styleable() {
        }
    }
}
