/*
 * Inherits ServiceHook unchanged, so startThread and stopThread do nothing here.
 */
package com.rennovex.andisplay.android.service;

public class ControlHook extends ServiceHook {
}
