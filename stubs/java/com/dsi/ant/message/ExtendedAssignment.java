// Stand-in for the ANT Radio Service library: extended assignment options.
package com.dsi.ant.message;

public class ExtendedAssignment {

    public void enableBackgroundScanning() {
        // An idle radio searches the same way with or without background scanning.
    }
}
