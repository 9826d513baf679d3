// The simulated air of ANT simulation mode: transmitters that a native AntRadioManager's channels
// hear. A manager makes its own set with createMeters() and owns them.
#pragma once
#include <stdint.h>
#include <vector>

namespace sim {

class SimMeter {
public:
	virtual ~SimMeter() {}
	virtual int number() = 0;
	virtual int deviceType() = 0;
	virtual int transType() = 0;
	// Channel period (32768/period messages a second) and RF frequency; they may change (bootloader).
	virtual int period() = 0;
	virtual int frequency() = 0;
	// Advances the meter's own state by millis.
	virtual void tick(int millis) = 0;
	// The page it broadcasts in this message slot (a queued reply first).
	virtual void nextPage(uint8_t page[8]) = 0;
	// An acknowledged page or a burst sent to it by a channel that tracks it.
	virtual void acknowledged(const uint8_t page[8]) = 0;
	virtual void burst(const uint8_t *data, int length) = 0;
};

std::vector<SimMeter *> createMeters();

}
