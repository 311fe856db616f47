/*
 * Stand-in for androidx.viewbinding's ViewBinding (Google's build-tools artifact, not served by a registry reached
 * here), written for this project: PermissionX's dialogs are typed against it.
 */
package androidx.viewbinding;

import android.view.View;

public interface ViewBinding {
    View getRoot();
}
