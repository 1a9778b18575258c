// Plain stand-in for the Facebook Audience Network SDK: marker type for an ad object.
package com.facebook.ads;

/** An ad object that callbacks in {@link AdListener} refer to. */
public interface Ad {
}
