/*
 * Holds an Android View weakly, so this reference does not keep it alive.
 */
package view.ref;

import android.view.View;

import java.lang.ref.WeakReference;

public class ViewRef extends WeakReference<View> {
  public ViewRef(View view) {
    super(view);
  }
}
