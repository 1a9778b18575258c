// Plain stand-in for the TWM (Taiwan Mobile) ad SDK: marker type for its ad objects.
package com.taiwanmobile.pt.adp.view;

/** An ad object that {@link TWMAdViewListener} callbacks refer to. */
public interface TWMAd {
}
