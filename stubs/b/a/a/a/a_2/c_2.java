/*
 * Part of the stand-in for an obfuscated dialog-builder library that no registry serves (see b_2):
 * called once with the inflated content view, to set it up.
 */
package b.a.a.a.a_2;

import android.view.View;

public interface c_2 {
    void a(View content);
}
