// Stand-in for the ANT Radio Service library: the adapter's event buffer settings.
package com.dsi.ant.channel;

public class EventBufferSettings {
}
