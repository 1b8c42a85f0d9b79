/*
 * Part of the stand-in for an obfuscated dialog-builder library that no registry serves (see b_2):
 * the action of a dialog button, given the dialog's view and its content view.
 */
package b.a.a.a.a_2;

import android.view.View;

public interface e {
    void a(View dialog, View content);
}
