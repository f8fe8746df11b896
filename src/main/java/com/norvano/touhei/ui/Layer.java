/*
 * Which layer an unconsumed touch reached: FRONT when no widget is visible, BACK otherwise.
 */
package com.norvano.touhei.ui;

public enum Layer { FRONT, BACK }
