// Plain stand-in for the Fabric SDK: base type of a kit handed to Fabric.with.
package io.fabric.sdk.android;

/** A Fabric kit. */
public abstract class Kit {
}
