/*
 * Adds nothing to ServiceHook, so both thread calls stay no-ops.
 */
package com.rennovex.andisplay.android.service;

public class DefaultServiceHook extends ServiceHook {
}
