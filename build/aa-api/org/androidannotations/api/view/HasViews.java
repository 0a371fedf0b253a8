/*
 * Build fix, not app code: AndroidAnnotations 4.0.0's HasViews declares View findViewById(int),
 * which clashes with the generic <T extends View> T findViewById(int) that Activity has had since
 * API 26, so no generated activity compiles against android-all 35. This copy, in a source root
 * of its own ahead of the api jar, declares the generic form; the erasure is the same, so the
 * committed generated fragments keep compiling and linking.
 */
package org.androidannotations.api.view;

import android.view.View;

public interface HasViews {

	<T extends View> T findViewById(int id);
}
