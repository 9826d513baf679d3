// SportDeviceSearch: finds power meters on channel 0 of a manager, either listing every meter in
// range (a scan) or opening one meter by its number, and tells its listeners what it found.
#pragma once
#include "ant.h"
#include "protocol.h"
#include <vector>

namespace search {

class SportDeviceSearchListener {
public:
	virtual ~SportDeviceSearchListener() {}
	virtual void deviceFound(int deviceNumber, int transType) {}
	virtual void searchFinished(bool canceled) {}
};

class SportDeviceSearch : public ant::AntChannelListener {
public:
	// search()'s first argument: list every meter, or open the one numbered.
	enum { LIST = 16, ONE = 6 };

	explicit SportDeviceSearch(ant::AntManager *manager) : manager(manager) {}
	~SportDeviceSearch();
	// Ends a pass without a report and lets the channel go.
	void destroy();
	void addSportDeviceSearchListener(SportDeviceSearchListener *l) { listeners.add(l); }
	void removeSportDeviceSearchListener(SportDeviceSearchListener *l) { listeners.remove(l); }
	// timeout in seconds, -1 for the default; number 0 is any meter. False when no channel is had.
	bool search(int kind, int number = 0, int timeout = -1, int period = proto::PERIOD,
			int frequency = proto::FREQUENCY, int transType = 0);
	// Closes the channel; listeners always hear searchFinished(true).
	void cancel();

	void stateChanged(ant::AntChannel *c, int oldState, int newState) override;
	void searchFinished(ant::AntChannel *c) override;
	void searchTimeout(ant::AntChannel *c) override;
	void extBroadcastData(ant::AntChannel *c, const uint8_t *data, int length) override;
	void invalidMessage(ant::AntChannel *c, int messageId) override;
	void update(ant::AntChannel *c, int millis) override;

private:
	void found(int number, int transType);
	void finish();

	ant::AntManager *manager;
	ant::AntChannel *channel = 0;
	bool list = false;
	int transType = 0;
	int elapsed = 0, limit = 0;
	std::vector<int> seen;
	ant::Listeners<SportDeviceSearchListener> listeners;
};

}
