// Stand-in for the ANT Radio Service library: receives adapter-wide changes (the idle radio sends none).
package com.dsi.ant.channel;

import com.dsi.ant.message.LibConfig;

public interface IAntAdapterEventHandler {

    void onBurstStateChange(BurstState state);

    void onBackgroundScanStateChange(BackgroundScanState state);

    void onEventBufferSettingsChange(EventBufferSettings settings);

    void onLibConfigChange(LibConfig config);
}
