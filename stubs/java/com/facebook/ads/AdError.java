// Plain stand-in for the Facebook Audience Network SDK: why an ad could not be loaded. The
// placeholder ad always loads, so none is ever made.
package com.facebook.ads;

public class AdError {
}
