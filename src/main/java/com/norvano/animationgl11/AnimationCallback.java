/*
 * Empty marker interface with no methods; AnimationGL11 keeps one in its callback field.
 */
package com.norvano.animationgl11;

public interface AnimationCallback {
}
