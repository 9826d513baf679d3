#include "search.h"
#include <algorithm>

namespace search {

// Default search times in seconds: long enough to hear every meter at 4 messages a second.
static const float LIST_SECONDS = 2;
static const float ONE_SECONDS = 3;

SportDeviceSearch::~SportDeviceSearch() {
	destroy();
}

void SportDeviceSearch::destroy() {
	if (channel != 0) {
		ant::AntChannel *c = channel;
		channel = 0;
		c->removeChannelListener(this);
		c->close();
	}
}

bool SportDeviceSearch::search(int kind, int number, int timeout, int period, int frequency, int trans) {
	destroy();
	ant::AntChannel *c = manager ? manager->getChannel(0, proto::NETWORK) : 0;
	if (c == 0) return false;
	channel = c;
	list = kind == LIST;
	transType = trans;
	seen.clear();
	elapsed = 0;
	float seconds = timeout > 0 ? timeout : (list ? LIST_SECONDS : ONE_SECONDS);
	limit = (int)(seconds * 1000);
	c->addChannelListener(this);
	c->setId(list ? 0 : number, proto::DEVICE_TYPE, trans);
	c->setSearchTime(seconds);
	c->setPeriod(period);
	c->setFrequency(frequency);
	return list ? c->openScan() : c->open();
}

void SportDeviceSearch::cancel() {
	destroy();
	listeners.notify([](SportDeviceSearchListener *l) { l->searchFinished(true); });
}

// The pass is over: its channel is closed before listeners hear of it, so they may search again.
void SportDeviceSearch::finish() {
	destroy();
	listeners.notify([](SportDeviceSearchListener *l) { l->searchFinished(false); });
}

void SportDeviceSearch::found(int number, int trans) {
	if (std::find(seen.begin(), seen.end(), number) != seen.end()) return;
	seen.push_back(number);
	listeners.notify([&](SportDeviceSearchListener *l) { l->deviceFound(number, trans); });
}

void SportDeviceSearch::stateChanged(ant::AntChannel *c, int oldState, int newState) {
	// The manager went away with the channel.
	if (c == channel && newState == ant::UNAVAILABLE) channel = 0;
}

void SportDeviceSearch::searchFinished(ant::AntChannel *c) {
	if (c != channel) return;
	int number = c->getDeviceId();
	int trans = c->getTransmissionType();
	if (list) {
		// A plain open in place of a scan: one meter, then listen on until the time ends.
		found(number, trans);
	} else {
		destroy();
		found(number, trans);
		listeners.notify([](SportDeviceSearchListener *l) { l->searchFinished(false); });
	}
}

void SportDeviceSearch::searchTimeout(ant::AntChannel *c) {
	if (c == channel) finish();
}

void SportDeviceSearch::extBroadcastData(ant::AntChannel *c, const uint8_t *data, int length) {
	if (c == channel && list && length >= 12) found(data[10] | data[11] << 8, transType);
}

// No background scanning: fall back to a plain wildcard open.
void SportDeviceSearch::invalidMessage(ant::AntChannel *c, int messageId) {
	if (c == channel && list) c->open();
}

void SportDeviceSearch::update(ant::AntChannel *c, int millis) {
	if (c != channel || !list) return;
	elapsed += millis;
	if (elapsed >= limit) finish();
}

}
