// Stand-in for the ANT Radio Service library: a command the radio refused.
package com.dsi.ant.channel;

public class AntCommandFailedException extends Exception {

    public AntCommandFailedException(String message) {
        super(message);
    }
}
