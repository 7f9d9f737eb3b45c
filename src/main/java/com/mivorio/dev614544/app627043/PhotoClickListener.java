/*
 * Receives the adapter position of a tapped thumbnail, so the implementer can open that photo.
 */
package com.mivorio.dev614544.app627043;

/**
 * Told by a thumbnail cell which photo was tapped.
 */
public interface PhotoClickListener {
    void openPhoto(int position);
}
