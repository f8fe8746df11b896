/*
 * List notifications: a scroll, a selection change, and a click on the selected row.
 */
package com.norvano.touhei.ui;

public enum ItemEvent { SCROLL, SELECT, SELECTED }
