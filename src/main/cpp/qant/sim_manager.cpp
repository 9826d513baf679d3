#include "sim_manager.h"
#include <string.h>

namespace sim {

// A tracked meter not heard for this long is searched for again.
static const int LOST_MS = 2000;

void SimChannel::setId(int n, int type, int trans) {
	deviceNumber = n;
	deviceType = type;
	transType = trans;
}

bool SimChannel::assign() {
	if (state == ant::UNAVAILABLE) return false;
	if (state == ant::UNASSIGNED) setState(ant::ASSIGNED);
	return true;
}

bool SimChannel::open() {
	if (!assign()) return false;
	tracked = 0;
	searching = 0;
	setState(ant::SEARCHING);
	return true;
}

bool SimChannel::openScan() {
	if (!assign()) return false;
	tracked = 0;
	setState(ant::OPENED_SCAN);
	return true;
}

bool SimChannel::close() {
	if (state == ant::UNAVAILABLE) return false;
	tracked = 0;
	ackSent = burstSent = false;
	if (state >= ant::OPENED) setState(ant::ASSIGNED);
	return true;
}

bool SimChannel::unassign() {
	if (!close()) return false;
	setState(ant::UNASSIGNED);
	return true;
}

// The meter takes the page now; the channel tells of the transfer on its next tick.
void SimChannel::sendAcknowledgedData(const uint8_t *page) {
	if (state != ant::OPENED || tracked == 0) return;
	tracked->acknowledged(page);
	ackSent = true;
}

void SimChannel::sendBurstData(const uint8_t *data, int length) {
	if (state != ant::OPENED || tracked == 0) return;
	tracked->burst(data, length);
	burstSent = true;
}

void SimChannel::hear(SimMeter *m, const uint8_t page[8]) {
	if (state == ant::SEARCHING && m->period() == period && m->frequency() == frequency
			&& (deviceType == 0 || m->deviceType() == deviceType)
			&& (deviceNumber == 0 || m->number() == deviceNumber)
			&& (transType == 0 || m->transType() == transType)) {
		deviceNumber = m->number();
		deviceType = m->deviceType();
		transType = m->transType();
		tracked = m;
		silent = 0;
		setState(ant::OPENED);
		listeners.notify([this](ant::AntChannelListener *l) { l->searchFinished(this); });
	}
	if (state == ant::OPENED && tracked == m) {
		if (m->period() != period || m->frequency() != frequency) return;
		silent = 0;
		uint8_t data[9];
		data[0] = (uint8_t)number;
		memcpy(data + 1, page, 8);
		listeners.notify([&](ant::AntChannelListener *l) { l->broadcastData(this, data, 9); });
	} else if (state == ant::OPENED_SCAN && m->frequency() == frequency
			&& (deviceType == 0 || m->deviceType() == deviceType)) {
		uint8_t data[13] = {0};
		data[0] = (uint8_t)number;
		memcpy(data + 1, page, 8);
		data[10] = (uint8_t)m->number();
		data[11] = (uint8_t)(m->number() >> 8);
		listeners.notify([&](ant::AntChannelListener *l) { l->extBroadcastData(this, data, 13); });
	}
}

void SimChannel::tick(int millis) {
	if (ackSent) {
		ackSent = false;
		listeners.notify([this](ant::AntChannelListener *l) { l->transmitComplete(this); });
	}
	if (burstSent) {
		burstSent = false;
		listeners.notify([this](ant::AntChannelListener *l) { l->burstProgress(this, 100); });
		listeners.notify([this](ant::AntChannelListener *l) { l->burstComplete(this); });
	}
	if (state == ant::SEARCHING) {
		searching += millis;
		if (searching >= searchTime * 1000) {
			setState(ant::ASSIGNED);
			listeners.notify([this](ant::AntChannelListener *l) { l->searchTimeout(this); });
		}
	} else if (state == ant::OPENED) {
		silent += millis;
		if (silent >= LOST_MS) {
			tracked = 0;
			searching = 0;
			setState(ant::SEARCHING);
		}
	}
	listeners.notify([&](ant::AntChannelListener *l) { l->update(this, millis); });
}

// The manager went away: listeners hear UNAVAILABLE and are let go.
void SimChannel::drop() {
	tracked = 0;
	ackSent = burstSent = false;
	setState(ant::UNAVAILABLE);
	listeners.clear();
}

void SimChannel::reset() {
	state = ant::UNASSIGNED;
	deviceNumber = deviceType = transType = 0;
}

void SimChannel::setState(int s) {
	int old = state;
	state = s;
	if (old != s) listeners.notify([&](ant::AntChannelListener *l) { l->stateChanged(this, old, s); });
}

SimManager::SimManager() : meters(createMeters()) {
	waited.resize(meters.size());
	for (int i = 0; i < 4; i++) channels[i] = new SimChannel(i);
}

SimManager::~SimManager() {
	for (int i = 0; i < 4; i++) delete channels[i];
	for (SimMeter *m : meters) delete m;
}

bool SimManager::create() {
	if (!active) {
		active = true;
		for (int i = 0; i < 4; i++) channels[i]->reset();
		listeners.notify([](ant::AntManagerListener *l) { l->stateChanged(true); });
	}
	return true;
}

void SimManager::destroy() {
	if (!active) return;
	active = false;
	for (int i = 0; i < 4; i++) channels[i]->drop();
	listeners.notify([](ant::AntManagerListener *l) { l->stateChanged(false); });
}

ant::AntChannel *SimManager::getChannel(int number, int network) {
	if (!active || number < 0 || number > 3) return 0;
	return channels[number];
}

void SimManager::update(int millis) {
	if (!active) return;
	for (size_t i = 0; i < meters.size(); i++) {
		SimMeter *m = meters[i];
		m->tick(millis);
		// One message every period / 32768 s.
		waited[i] += millis;
		double interval = m->period() * 1000.0 / 32768;
		while (waited[i] >= interval) {
			waited[i] -= interval;
			uint8_t page[8];
			m->nextPage(page);
			for (int c = 0; c < 4 && active; c++) channels[c]->hear(m, page);
		}
	}
	for (int c = 0; c < 4 && active; c++) channels[c]->tick(millis);
}

}
