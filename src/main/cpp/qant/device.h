// A power meter as the app sees it: a channel listener on channel 1 of its manager that decodes the
// meter's pages, sends the Dalnelin commands one at a time and tells its listeners what came back.
#pragma once
#include "ant.h"
#include "../qbabel/SportData.h"
#include <deque>
#include <vector>

namespace device {

class SportDevice;
class DalnelinPowerMeterDevice;

class SportDeviceListener {
public:
	virtual ~SportDeviceListener() {}
	virtual void opened(SportDevice *device) {}
	virtual void closed(SportDevice *device) {}
	// fields: bit 1 << code for SportData fields, or a DalnelinField code (24 and up) itself.
	virtual void dataReceived(SportDevice *device, int fields) {}
	virtual void calibrateReceived(SportDevice *device, bool success, int value) {}
};

class DalnelinPowerMeterDeviceListener : public SportDeviceListener {
public:
	virtual void autozeroChanged(DalnelinPowerMeterDevice *device) {}
	virtual void autozeroReceived(DalnelinPowerMeterDevice *device, bool on) {}
	virtual void cadenceChanged(DalnelinPowerMeterDevice *device) {}
	virtual void cadenceReceived(DalnelinPowerMeterDevice *device, int value) {}
	virtual void modeChanged(DalnelinPowerMeterDevice *device) {}
	virtual void modeReceived(DalnelinPowerMeterDevice *device, int value) {}
	virtual void cadenceModeChanged(DalnelinPowerMeterDevice *device) {}
	virtual void cadenceModeReceived(DalnelinPowerMeterDevice *device, int cycle, int coast) {}
	virtual void slopeChanged(DalnelinPowerMeterDevice *device, bool factory) {}
	virtual void slopeReceived(DalnelinPowerMeterDevice *device, float slope, bool factory) {}
	virtual void offsetChanged(DalnelinPowerMeterDevice *device, bool factory) {}
	virtual void offsetReceived(DalnelinPowerMeterDevice *device, int offset, bool factory) {}
	virtual void directionChanged(DalnelinPowerMeterDevice *device) {}
	virtual void directionReceived(DalnelinPowerMeterDevice *device, bool forward) {}
	virtual void cadenceDirectionChanged(DalnelinPowerMeterDevice *device) {}
	virtual void cadenceDirectionReceived(DalnelinPowerMeterDevice *device, bool forward) {}
	virtual void torqueDirectionChanged(DalnelinPowerMeterDevice *device) {}
	virtual void torqueDirectionReceived(DalnelinPowerMeterDevice *device, bool forward) {}
	virtual void pedalBalanceChanged(DalnelinPowerMeterDevice *device) {}
	virtual void pedalBalanceReceived(DalnelinPowerMeterDevice *device, bool on) {}
	virtual void registerChanged(DalnelinPowerMeterDevice *device, int address, int size) {}
	virtual void registerReceived(DalnelinPowerMeterDevice *device, int address, int size, const uint8_t *data) {}
	virtual void bootloadReceived(DalnelinPowerMeterDevice *device, int version) {}
	virtual void bootloadChanged(DalnelinPowerMeterDevice *device) {}
	virtual void bootloadProgress(DalnelinPowerMeterDevice *device, int bytes) {}
	virtual void bootloadFinished(DalnelinPowerMeterDevice *device, bool success) {}
};

class SportDevice : public ant::AntChannelListener {
public:
	SportDevice(int deviceType, int deviceNumber, ant::AntManager *manager, int transType, bool bootloader = false);
	virtual ~SportDevice();
	// Closes the channel and lets it go; the object stays usable for queries until deleted.
	virtual void destroy();
	bool opened() { return isOpen; }
	int getDeviceId() { return number; }
	ant::AntManager *getManager() { return manager; }
	ant::AntChannel *getChannel() { return channel; }
	virtual bool getField(int code, int &value);
	virtual bool getField(int code, float &value);
	int receivedFields() { return data.receivedFields(); }
	int getManufacturerVersion();
	// ANT+ calibration: zeroes the meter; calibrateReceived and fields 21-23 follow.
	void requestCalibrate();
	// The same reply without zeroing: fields 21-23 only.
	void requestCalibratePass();
	void addSportDeviceListener(SportDeviceListener *l) { listeners.add(l); }
	void removeSportDeviceListener(SportDeviceListener *l) { listeners.remove(l); }

	void stateChanged(ant::AntChannel *c, int oldState, int newState) override;
	void searchFinished(ant::AntChannel *c) override;
	void searchTimeout(ant::AntChannel *c) override;
	void broadcastData(ant::AntChannel *c, const uint8_t *data, int length) override;
	void acknowledgedData(ant::AntChannel *c, const uint8_t *data, int length) override;
	void burstData(ant::AntChannel *c, const uint8_t *data, int length) override;
	void extBroadcastData(ant::AntChannel *c, const uint8_t *data, int length) override;
	void extAcknowledgedData(ant::AntChannel *c, const uint8_t *data, int length) override;
	void extBurstData(ant::AntChannel *c, const uint8_t *data, int length) override;
	void transmitComplete(ant::AntChannel *c) override;
	void burstComplete(ant::AntChannel *c) override;
	void burstFailed(ant::AntChannel *c) override;
	void update(ant::AntChannel *c, int millis) override;

protected:
	// What a request waits for; the kind tells the reply's meaning.
	struct Request {
		int kind;
		uint8_t page[8];
		std::vector<uint8_t> burst;
	};
	void queue(int kind, const uint8_t page[8]);
	void queueBurst(int kind, const std::vector<uint8_t> &data);
	void queueCommand(int kind, int cmd, int a, int b, uint32_t v);
	// A page from the meter; tells the listeners the fields it set (dataReceived).
	virtual void pageReceived(const uint8_t *page);
	// The reply to the request in front of the queue.
	virtual void replyReceived(const Request &r, const uint8_t *page);
	virtual void burstSent(const Request &r, bool success) {}
	void retune(int period, int frequency);

	enum { KIND_CALIBRATE = 1, KIND_CALIBRATE_PASS };

	int number;
	ant::AntManager *manager;
	ant::AntChannel *channel = 0;
	bool isOpen = false;
	bool lost = false;
	qbabel::SportData data;
	ant::Listeners<SportDeviceListener> listeners;
	std::deque<Request> requests;
	int sinceSent = 0;

private:
	void received(const uint8_t *data, int length);
	void send();
	void lose();
	void burstEnded(bool success);
};

class DalnelinPowerMeterDevice : public SportDevice {
public:
	DalnelinPowerMeterDevice(int deviceNumber, ant::AntManager *manager, int transType, bool bootloader);
	int getPowerMeterType() { return type; }
	int getPowerMeterDeviceFamily() { return family; }
	int getDirectionCapability() { return directionCapability; }
	int getStrainGaugeCount() { return strainGauges; }
	// DalnelinField codes (24..30) as well as the SportData ones.
	bool getField(int code, int &value) override;
	bool getField(int code, float &value) override;

	void setAutozero(bool on);
	void doQueryAutozero();
	void setCadence(int value);
	void doQueryCadence();
	void setMode(int mode);
	void doQueryMode();
	void setCadenceMode(int cycle, int coast);
	void doQueryCadenceMode();
	void setSlope(float value, bool factory);
	void doQuerySlope(bool factory);
	void setOffset(int value, bool factory);
	void doQueryOffset(bool factory);
	void setDirection(bool forward);
	void doQueryDirection();
	void setCadenceDirection(bool forward);
	void doQueryCadenceDirection();
	void setTorqueDirection(bool forward);
	void doQueryTorqueDirection();
	void setPedalBalance(bool on);
	void doQueryPedalBalance();
	void setRegister(int address, int size, const uint8_t *value, int length);
	void queryRegister(int address, int count);
	void addPowerMeterDeviceListener(DalnelinPowerMeterDeviceListener *l) { addSportDeviceListener(l); }
	void removePowerMeterDeviceListener(DalnelinPowerMeterDeviceListener *l) { removeSportDeviceListener(l); }

	void doQueryBootload();
	void changeBootload();
	bool getBootload() { return bootloader; }
	void bootloadEraseSegment(int segment, int count);
	void bootloadData(int index, int count, const uint8_t *data, int length);
	void bootloadBurst();
	void bootloadUpdateExpectedCRC();
	void bootloadCheckCRC(int packetCount);

protected:
	void pageReceived(const uint8_t *page) override;
	void replyReceived(const Request &r, const uint8_t *page) override;
	void burstSent(const Request &r, bool success) override;

private:
	template <class F> void tell(F f);
	int type = 0, family = 0, directionCapability = 0, strainGauges = 0;
	// DalnelinField values, 24..30.
	int dalnelin[7] = {};
	int dalnelinReceived = 0;
	bool bootloader;
	bool changingBootload = false;
	// Bootload: blocks waiting for bootloadBurst, the image as sent, its CRC and the bytes sent.
	std::vector<uint8_t> pendingBurst;
	std::vector<uint8_t> image;
	uint16_t expectedCrc = 0xFFFF;
	int bytesSent = 0;
};

}
