// ANT managers, channels and their listeners as the native library sees them. A manager is either
// native (the simulated air of AntRadioManager(null)) or a Java AndroidAntManager reached by JNI;
// searches and devices work through these interfaces only.
#pragma once
#include <algorithm>
#include <stdint.h>
#include <vector>

namespace ant {

// A listener list that may change while its listeners are being called.
template <class L> class Listeners {
public:
	void add(L *l) {
		if (l != 0 && std::find(list.begin(), list.end(), l) == list.end()) list.push_back(l);
	}
	void remove(L *l) { list.erase(std::remove(list.begin(), list.end(), l), list.end()); }
	void clear() { list.clear(); }
	// Calls f on each listener; one removed by an earlier call is skipped.
	template <class F> void notify(F f) {
		std::vector<L *> copy = list;
		for (L *l : copy) {
			if (std::find(list.begin(), list.end(), l) != list.end()) f(l);
		}
	}
private:
	std::vector<L *> list;
};

class AntChannel;

// Channel states, as AntChannel.State in Java.
enum State { UNAVAILABLE = 0, UNASSIGNED = 1, ASSIGNED = 2, OPENED = 3, OPENED_SCAN = 4, SEARCHING = 5, IDENTIFYING = 6 };

// Payloads: data[0] the channel number, data[1..8] the 8-byte page; the ext forms carry 13 bytes
// with the device number at data[10..11], low byte first.
class AntChannelListener {
public:
	virtual ~AntChannelListener() {}
	virtual void stateChanged(AntChannel *c, int oldState, int newState) {}
	virtual void searchFinished(AntChannel *c) {}
	virtual void searchTimeout(AntChannel *c) {}
	virtual void broadcastData(AntChannel *c, const uint8_t *data, int length) {}
	virtual void acknowledgedData(AntChannel *c, const uint8_t *data, int length) {}
	virtual void burstData(AntChannel *c, const uint8_t *data, int length) {}
	virtual void extBroadcastData(AntChannel *c, const uint8_t *data, int length) {}
	virtual void extAcknowledgedData(AntChannel *c, const uint8_t *data, int length) {}
	virtual void extBurstData(AntChannel *c, const uint8_t *data, int length) {}
	virtual void transmitComplete(AntChannel *c) {}
	virtual void burstProgress(AntChannel *c, int packetsProcessed) {}
	virtual void burstComplete(AntChannel *c) {}
	virtual void burstFailed(AntChannel *c) {}
	virtual void invalidMessage(AntChannel *c, int messageId) {}
	// Time: milliseconds passed since the last update.
	virtual void update(AntChannel *c, int millis) {}
};

class AntChannel {
public:
	virtual ~AntChannel() {}
	virtual void setId(int deviceNumber, int deviceType, int transType) = 0;
	virtual int getNumber() = 0;
	virtual int getDeviceId() = 0;
	virtual int getDeviceType() = 0;
	virtual int getTransmissionType() = 0;
	virtual void setSearchTime(float seconds) = 0;
	virtual float getSearchTime() = 0;
	virtual void setPeriod(int period) = 0;
	virtual int getPeriod() = 0;
	virtual void setFrequency(int frequency) = 0;
	virtual int getFrequency() = 0;
	virtual int getState() = 0;
	virtual bool assign() = 0;
	virtual bool open() = 0;
	virtual bool openScan() = 0;
	virtual bool reopen() = 0;
	virtual bool close() = 0;
	virtual bool unassign() = 0;
	virtual void addChannelListener(AntChannelListener *l) = 0;
	virtual void removeChannelListener(AntChannelListener *l) = 0;
	// Pages are 8 bytes; a burst is length bytes, a multiple of 8.
	virtual void sendBroadcastData(const uint8_t *page) = 0;
	virtual void sendAcknowledgedData(const uint8_t *page) = 0;
	virtual void sendBurstData(const uint8_t *data, int length) = 0;
};

class AntManagerListener {
public:
	virtual ~AntManagerListener() {}
	virtual void stateChanged(bool active) {}
	virtual void capabilitiesReceived(const uint8_t *capabilities, int length) {}
	virtual void versionReceived(const uint8_t *version, int length) {}
};

class AntManager {
public:
	virtual ~AntManager() {}
	virtual bool create() = 0;
	virtual void destroy() = 0;
	virtual bool state() = 0;
	// One byte a part: 0x010203 is 1.2.3.
	virtual int version() = 0;
	// Slot number (0..3) and network (0 public, 1 ANT+). 0 when none can be had.
	virtual AntChannel *getChannel(int number, int network) = 0;
	virtual void addManagerListener(AntManagerListener *l) = 0;
	virtual void removeManagerListener(AntManagerListener *l) = 0;
	virtual void update(int millis) = 0;
};

}
