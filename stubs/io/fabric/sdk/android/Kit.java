// Stand-in for a Fabric kit: something Fabric.with is given.
package io.fabric.sdk.android;

public abstract class Kit {
}
