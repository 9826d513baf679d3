// The native AntRadioManager of ANT simulation mode: four channels that live in a simulated air of
// meters made by createMeters(). Time passes only through update(millis).
#pragma once
#include "ant.h"
#include "sim.h"
#include <vector>

namespace sim {

// The library's own version, as version() tells it: 2.1.0.
const int VERSION = 0x020100;

class SimChannel : public ant::AntChannel {
public:
	explicit SimChannel(int number) : number(number) {}
	void setId(int deviceNumber, int deviceType, int transType) override;
	int getNumber() override { return number; }
	int getDeviceId() override { return deviceNumber; }
	int getDeviceType() override { return deviceType; }
	int getTransmissionType() override { return transType; }
	void setSearchTime(float seconds) override { searchTime = seconds; }
	float getSearchTime() override { return searchTime; }
	void setPeriod(int p) override { period = p; }
	int getPeriod() override { return period; }
	void setFrequency(int f) override { frequency = f; }
	int getFrequency() override { return frequency; }
	int getState() override { return state; }
	bool assign() override;
	bool open() override;
	bool openScan() override;
	bool reopen() override { return open(); }
	bool close() override;
	bool unassign() override;
	void addChannelListener(ant::AntChannelListener *l) override { listeners.add(l); }
	void removeChannelListener(ant::AntChannelListener *l) override { listeners.remove(l); }
	void sendBroadcastData(const uint8_t *page) override {}
	void sendAcknowledgedData(const uint8_t *page) override;
	void sendBurstData(const uint8_t *data, int length) override;

	// The air's side: one page of a meter, the time passing, the manager going or coming back.
	void hear(SimMeter *meter, const uint8_t page[8]);
	void tick(int millis);
	void drop();
	void reset();

private:
	void setState(int s);

	int number;
	int state = ant::UNASSIGNED;
	int deviceNumber = 0, deviceType = 0, transType = 0;
	int period = 8192, frequency = 66;
	float searchTime = 25;
	SimMeter *tracked = 0;
	int searching = 0, silent = 0;
	bool ackSent = false, burstSent = false;
	ant::Listeners<ant::AntChannelListener> listeners;
};

class SimManager : public ant::AntManager {
public:
	SimManager();
	~SimManager();
	bool create() override;
	void destroy() override;
	bool state() override { return active; }
	int version() override { return VERSION; }
	ant::AntChannel *getChannel(int number, int network) override;
	void addManagerListener(ant::AntManagerListener *l) override { listeners.add(l); }
	void removeManagerListener(ant::AntManagerListener *l) override { listeners.remove(l); }
	void update(int millis) override;

private:
	bool active = false;
	std::vector<SimMeter *> meters;
	// Milliseconds each meter has waited since its last message.
	std::vector<double> waited;
	SimChannel *channels[4];
	ant::Listeners<ant::AntManagerListener> listeners;
};

}
