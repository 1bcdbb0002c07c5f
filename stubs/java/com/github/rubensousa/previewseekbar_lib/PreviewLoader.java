// Stand-in for com.github.rubensousa.previewseekbar_lib (a seek bar with a preview frame; this
// package is not published anywhere). Small working replacement written from the callers in this
// project.
package com.github.rubensousa.previewseekbar_lib;

/** Asked for the preview of a position while the user drags the bar. */
public interface PreviewLoader {
    void loadPreview(long currentPosition, long max);
}
