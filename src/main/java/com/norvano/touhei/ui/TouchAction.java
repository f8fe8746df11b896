/*
 * Touch phases sent to ActionListener; SELECTED follows UP when the DOWN reached the same layer.
 */
package com.norvano.touhei.ui;

public enum TouchAction { DOWN, MOVE, UP, SELECTED }
