#include "device.h"
#include "protocol.h"
#include <algorithm>
#include <math.h>
#include <string.h>

namespace device {

// A request whose reply has not come after this long is sent again.
static const int RESEND_MS = 2000;
static const float SEARCH_TIME = 10;

SportDevice::SportDevice(int deviceType, int deviceNumber, ant::AntManager *m, int transType, bool bootloader)
		: number(deviceNumber), manager(m) {
	channel = manager ? manager->getChannel(1, proto::NETWORK) : 0;
	if (channel != 0) {
		channel->addChannelListener(this);
		channel->setId(deviceNumber, deviceType, transType);
		channel->setSearchTime(SEARCH_TIME);
		channel->setPeriod(bootloader ? proto::BOOT_PERIOD : proto::PERIOD);
		channel->setFrequency(bootloader ? proto::BOOT_FREQUENCY : proto::FREQUENCY);
		channel->assign();
		channel->open();
	}
}

SportDevice::~SportDevice() {
	destroy();
}

void SportDevice::destroy() {
	if (channel != 0) {
		ant::AntChannel *c = channel;
		channel = 0;
		c->removeChannelListener(this);
		c->close();
	}
	requests.clear();
}

bool SportDevice::getField(int code, int &value) {
	return data.getField(code, value);
}

bool SportDevice::getField(int code, float &value) {
	return data.getField(code, value);
}

int SportDevice::getManufacturerVersion() {
	int value = 0;
	data.getField(qbabel::SportData::SPORT_MANUFACTURER_VERSION, value);
	return value;
}

void SportDevice::requestCalibrate() {
	uint8_t page[8] = {proto::PAGE_CALIBRATION, proto::CAL_REQUEST, 0xFF, 0xFF, 0xFF, 0xFF, 0xFF, 0xFF};
	queue(KIND_CALIBRATE, page);
}

void SportDevice::requestCalibratePass() {
	queueCommand(KIND_CALIBRATE_PASS, proto::CMD_CAL_STATUS, 0, 0, 0);
}

void SportDevice::queue(int kind, const uint8_t page[8]) {
	Request r;
	r.kind = kind;
	memcpy(r.page, page, 8);
	requests.push_back(r);
	if (requests.size() == 1) send();
}

void SportDevice::queueBurst(int kind, const std::vector<uint8_t> &burst) {
	Request r;
	r.kind = kind;
	memset(r.page, 0, 8);
	r.burst = burst;
	requests.push_back(r);
	if (requests.size() == 1) send();
}

void SportDevice::queueCommand(int kind, int cmd, int a, int b, uint32_t v) {
	uint8_t page[8] = {proto::PAGE_REQUEST, (uint8_t)cmd, (uint8_t)a, (uint8_t)b,
		(uint8_t)v, (uint8_t)(v >> 8), (uint8_t)(v >> 16), (uint8_t)(v >> 24)};
	queue(kind, page);
}

void SportDevice::send() {
	if (channel == 0 || requests.empty()) return;
	Request &r = requests.front();
	sinceSent = 0;
	if (!r.burst.empty()) {
		channel->sendBurstData(r.burst.data(), (int)r.burst.size());
	} else {
		channel->sendAcknowledgedData(r.page);
	}
}

void SportDevice::retune(int period, int frequency) {
	if (channel == 0) return;
	channel->setPeriod(period);
	channel->setFrequency(frequency);
}

void SportDevice::lose() {
	if (lost) return;
	lost = true;
	isOpen = false;
	requests.clear();
	listeners.notify([this](SportDeviceListener *l) { l->closed(this); });
}

void SportDevice::stateChanged(ant::AntChannel *c, int oldState, int newState) {
	if (newState == ant::UNAVAILABLE) {
		// The manager went away with its channels.
		channel = 0;
		manager = 0;
		lose();
	} else if (oldState >= ant::OPENED && newState <= ant::ASSIGNED) {
		lose();
	}
}

void SportDevice::searchFinished(ant::AntChannel *c) {
	if (!isOpen && !lost) {
		isOpen = true;
		listeners.notify([this](SportDeviceListener *l) { l->opened(this); });
	}
}

void SportDevice::searchTimeout(ant::AntChannel *c) {
	lose();
}

void SportDevice::received(const uint8_t *payload, int length) {
	if (length < 9 || lost) return;
	searchFinished(channel);
	pageReceived(payload + 1);
}

void SportDevice::broadcastData(ant::AntChannel *c, const uint8_t *d, int length) { received(d, length); }
void SportDevice::acknowledgedData(ant::AntChannel *c, const uint8_t *d, int length) { received(d, length); }
void SportDevice::burstData(ant::AntChannel *c, const uint8_t *d, int length) { received(d, length); }
void SportDevice::extBroadcastData(ant::AntChannel *c, const uint8_t *d, int length) { received(d, length); }
void SportDevice::extAcknowledgedData(ant::AntChannel *c, const uint8_t *d, int length) { received(d, length); }
void SportDevice::extBurstData(ant::AntChannel *c, const uint8_t *d, int length) { received(d, length); }

void SportDevice::transmitComplete(ant::AntChannel *c) {}

void SportDevice::burstComplete(ant::AntChannel *c) { burstEnded(true); }
void SportDevice::burstFailed(ant::AntChannel *c) { burstEnded(false); }

void SportDevice::burstEnded(bool success) {
	if (!requests.empty() && !requests.front().burst.empty()) {
		Request r = requests.front();
		requests.pop_front();
		send();
		burstSent(r, success);
	}
}

void SportDevice::update(ant::AntChannel *c, int millis) {
	if (!requests.empty() && requests.front().burst.empty()) {
		sinceSent += millis;
		if (sinceSent >= RESEND_MS) send();
	}
}

void SportDevice::pageReceived(const uint8_t *in) {
	// A copy: sending the next request may reuse the caller's buffer.
	uint8_t page[8];
	memcpy(page, in, 8);
	if (!requests.empty() && requests.front().burst.empty()) {
		const Request &front = requests.front();
		bool reply = false;
		if (front.kind == KIND_CALIBRATE || front.kind == KIND_CALIBRATE_PASS) {
			reply = page[0] == proto::PAGE_CALIBRATION && (page[1] == proto::CAL_PASSED || page[1] == proto::CAL_FAILED);
		} else {
			reply = page[0] == proto::PAGE_REPLY && page[1] == front.page[1] && page[2] == front.page[2];
		}
		if (reply) {
			Request r = front;
			requests.pop_front();
			send();
			replyReceived(r, page);
			return;
		}
	}
	int fields = data.broadcastReceived(page);
	if (fields != 0) listeners.notify([this, fields](SportDeviceListener *l) { l->dataReceived(this, fields); });
}

void SportDevice::replyReceived(const Request &r, const uint8_t *page) {
	int fields = data.broadcastReceived(page);
	if (fields != 0) listeners.notify([this, fields](SportDeviceListener *l) { l->dataReceived(this, fields); });
	if (r.kind == KIND_CALIBRATE) {
		bool passed = page[1] == proto::CAL_PASSED;
		int offset = (int16_t)(page[6] | (page[7] << 8));
		listeners.notify([this, passed, offset](SportDeviceListener *l) { l->calibrateReceived(this, passed, offset); });
	}
}

// ---------------------------------------------------------------------------------------------

enum Kind {
	K_AUTOZERO_SET = 10, K_AUTOZERO_Q, K_CADENCE_SET, K_CADENCE_Q, K_MODE_SET, K_MODE_Q,
	K_CADENCE_MODE_SET, K_CADENCE_MODE_Q, K_SLOPE_SET, K_FACTORY_SLOPE_SET, K_SLOPE_Q, K_FACTORY_SLOPE_Q,
	K_OFFSET_SET, K_FACTORY_OFFSET_SET, K_OFFSET_Q, K_FACTORY_OFFSET_Q, K_DIRECTION_FIRST, K_DIRECTION_SET,
	K_DIRECTION_Q, K_CADENCE_DIRECTION_SET, K_CADENCE_DIRECTION_Q, K_TORQUE_DIRECTION_SET,
	K_TORQUE_DIRECTION_Q, K_PEDAL_BALANCE_SET, K_PEDAL_BALANCE_Q, K_REGISTER_SET, K_REGISTER_Q,
	K_BOOTLOAD_Q, K_BOOTLOAD_CHANGE, K_BOOT_ERASE, K_BOOT_BURST, K_BOOT_CRC
};

DalnelinPowerMeterDevice::DalnelinPowerMeterDevice(int deviceNumber, ant::AntManager *manager, int transType, bool boot)
		: SportDevice(proto::DEVICE_TYPE, deviceNumber, manager, transType, boot), bootloader(boot) {
}

template <class F> void DalnelinPowerMeterDevice::tell(F f) {
	listeners.notify([this, &f](SportDeviceListener *l) {
		DalnelinPowerMeterDeviceListener *d = dynamic_cast<DalnelinPowerMeterDeviceListener *>(l);
		if (d != 0) f(d);
	});
}

bool DalnelinPowerMeterDevice::getField(int code, int &value) {
	if (code < qbabel::SportData::SPORT_MAX) return SportDevice::getField(code, value);
	if (code > 30 || !(dalnelinReceived & (1 << (code - 24)))) return false;
	value = dalnelin[code - 24];
	return true;
}

bool DalnelinPowerMeterDevice::getField(int code, float &value) {
	int i = 0;
	if (code < qbabel::SportData::SPORT_MAX) return SportDevice::getField(code, value);
	if (!getField(code, i)) return false;
	value = (float)i;
	return true;
}

void DalnelinPowerMeterDevice::setAutozero(bool on) {
	queueCommand(K_AUTOZERO_SET, proto::CMD_WRITE_BITS, proto::REG_BYTE_2, proto::FLAGS_2_AUTOZERO, on ? proto::FLAGS_2_AUTOZERO : 0);
}
void DalnelinPowerMeterDevice::doQueryAutozero() { queueCommand(K_AUTOZERO_Q, proto::CMD_READ, proto::REG_BYTE_2, 1, 0); }
void DalnelinPowerMeterDevice::setCadence(int value) { queueCommand(K_CADENCE_SET, proto::CMD_SET_CADENCE, 0, 0, value & 0xFF); }
void DalnelinPowerMeterDevice::doQueryCadence() { queueCommand(K_CADENCE_Q, proto::CMD_GET_CADENCE, 0, 0, 0); }
void DalnelinPowerMeterDevice::setMode(int mode) { queueCommand(K_MODE_SET, proto::CMD_SET_MODE, 0, 0, mode & 0xFF); }
void DalnelinPowerMeterDevice::doQueryMode() { queueCommand(K_MODE_Q, proto::CMD_GET_MODE, 0, 0, 0); }
void DalnelinPowerMeterDevice::setCadenceMode(int cycle, int coast) { queueCommand(K_CADENCE_MODE_SET, proto::CMD_SET_CADENCE_MODE, cycle, coast, 0); }
void DalnelinPowerMeterDevice::doQueryCadenceMode() { queueCommand(K_CADENCE_MODE_Q, proto::CMD_GET_CADENCE_MODE, 0, 0, 0); }

void DalnelinPowerMeterDevice::setSlope(float value, bool factory) {
	uint32_t v = (uint16_t)lroundf(value * 100);
	queueCommand(factory ? K_FACTORY_SLOPE_SET : K_SLOPE_SET, proto::CMD_WRITE, factory ? proto::REG_FACTORY_SLOPE : proto::REG_SLOPE, 2, v);
}
void DalnelinPowerMeterDevice::doQuerySlope(bool factory) {
	queueCommand(factory ? K_FACTORY_SLOPE_Q : K_SLOPE_Q, proto::CMD_READ, factory ? proto::REG_FACTORY_SLOPE : proto::REG_SLOPE, 2, 0);
}
void DalnelinPowerMeterDevice::setOffset(int value, bool factory) {
	queueCommand(factory ? K_FACTORY_OFFSET_SET : K_OFFSET_SET, proto::CMD_WRITE, factory ? proto::REG_FACTORY_OFFSET : proto::REG_OFFSET, 2, (uint16_t)value);
}
void DalnelinPowerMeterDevice::doQueryOffset(bool factory) {
	queueCommand(factory ? K_FACTORY_OFFSET_Q : K_OFFSET_Q, proto::CMD_READ, factory ? proto::REG_FACTORY_OFFSET : proto::REG_OFFSET, 2, 0);
}

// The combined direction is both senses: torque (byte 1) and rotation (byte 2).
void DalnelinPowerMeterDevice::setDirection(bool forward) {
	queueCommand(K_DIRECTION_FIRST, proto::CMD_WRITE_BITS, proto::REG_BYTE_1, proto::FLAGS_1_ROTDIR, forward ? 0 : proto::FLAGS_1_ROTDIR);
	queueCommand(K_DIRECTION_SET, proto::CMD_WRITE_BITS, proto::REG_BYTE_2, proto::FLAGS_2_ROTDIR, forward ? 0 : proto::FLAGS_2_ROTDIR);
}
void DalnelinPowerMeterDevice::doQueryDirection() { queueCommand(K_DIRECTION_Q, proto::CMD_READ, proto::REG_BYTE_2, 1, 0); }
void DalnelinPowerMeterDevice::setCadenceDirection(bool forward) {
	queueCommand(K_CADENCE_DIRECTION_SET, proto::CMD_WRITE_BITS, proto::REG_BYTE_2, proto::FLAGS_2_ROTDIR, forward ? 0 : proto::FLAGS_2_ROTDIR);
}
void DalnelinPowerMeterDevice::doQueryCadenceDirection() { queueCommand(K_CADENCE_DIRECTION_Q, proto::CMD_READ, proto::REG_BYTE_2, 1, 0); }
void DalnelinPowerMeterDevice::setTorqueDirection(bool forward) {
	queueCommand(K_TORQUE_DIRECTION_SET, proto::CMD_WRITE_BITS, proto::REG_BYTE_1, proto::FLAGS_1_ROTDIR, forward ? 0 : proto::FLAGS_1_ROTDIR);
}
void DalnelinPowerMeterDevice::doQueryTorqueDirection() { queueCommand(K_TORQUE_DIRECTION_Q, proto::CMD_READ, proto::REG_BYTE_1, 1, 0); }
void DalnelinPowerMeterDevice::setPedalBalance(bool on) {
	queueCommand(K_PEDAL_BALANCE_SET, proto::CMD_WRITE_BITS, proto::REG_BYTE_2, proto::FLAGS_2_PEDALBAL, on ? proto::FLAGS_2_PEDALBAL : 0);
}
void DalnelinPowerMeterDevice::doQueryPedalBalance() { queueCommand(K_PEDAL_BALANCE_Q, proto::CMD_READ, proto::REG_BYTE_2, 1, 0); }

void DalnelinPowerMeterDevice::setRegister(int address, int size, const uint8_t *value, int length) {
	uint32_t v = 0;
	for (int i = 0; i < size && i < length && i < 4; i++) v |= (uint32_t)value[i] << (8 * i);
	queueCommand(K_REGISTER_SET, proto::CMD_WRITE, address, size, v);
}
void DalnelinPowerMeterDevice::queryRegister(int address, int count) { queueCommand(K_REGISTER_Q, proto::CMD_READ, address, count, 0); }

void DalnelinPowerMeterDevice::doQueryBootload() { queueCommand(K_BOOTLOAD_Q, proto::CMD_GET_BOOTLOAD, 0, 0, 0); }
void DalnelinPowerMeterDevice::changeBootload() { queueCommand(K_BOOTLOAD_CHANGE, proto::CMD_ENTER_BOOTLOAD, 0, 0, 0); }

void DalnelinPowerMeterDevice::bootloadEraseSegment(int segment, int count) {
	queueCommand(K_BOOT_ERASE, proto::CMD_BOOT_ERASE, 0, 0, (uint16_t)segment | ((uint32_t)(uint16_t)count << 16));
}

void DalnelinPowerMeterDevice::bootloadData(int index, int count, const uint8_t *bytes, int length) {
	if (index < 0) return;
	count = std::min(count, length - index);
	if (count <= 0) return;
	// Header packet, then the bytes in 0xFF-padded packets.
	uint8_t header[8] = {proto::PAGE_BOOT_DATA, 0, (uint8_t)index, (uint8_t)(index >> 8), (uint8_t)(index >> 16),
		(uint8_t)count, (uint8_t)(count >> 8), 0};
	pendingBurst.insert(pendingBurst.end(), header, header + 8);
	pendingBurst.insert(pendingBurst.end(), bytes + index, bytes + index + count);
	pendingBurst.resize((pendingBurst.size() + 7) / 8 * 8, 0xFF);
	// The image as the meter will hold it, for the expected CRC.
	int end = (index + count + 7) / 8 * 8;
	if ((int)image.size() < end) image.resize(end, 0xFF);
	memcpy(image.data() + index, bytes + index, count);
}

void DalnelinPowerMeterDevice::bootloadBurst() {
	if (pendingBurst.empty()) return;
	queueBurst(K_BOOT_BURST, pendingBurst);
	pendingBurst.clear();
}

void DalnelinPowerMeterDevice::bootloadUpdateExpectedCRC() {
	expectedCrc = proto::crc16(0xFFFF, image.data(), (int)image.size());
}

void DalnelinPowerMeterDevice::bootloadCheckCRC(int packetCount) {
	queueCommand(K_BOOT_CRC, proto::CMD_BOOT_CRC, 0, 0, (uint16_t)packetCount);
}

// Progress is the count of image bytes the meter holds since the erase.
void DalnelinPowerMeterDevice::burstSent(const Request &r, bool success) {
	if (!success) {
		tell([this](DalnelinPowerMeterDeviceListener *l) { l->bootloadFinished(this, false); });
		return;
	}
	for (size_t i = 0; i + 8 <= r.burst.size(); ) {
		int count = r.burst[i + 5] | (r.burst[i + 6] << 8);
		bytesSent += count;
		i += 8 + (count + 7) / 8 * 8;
	}
	int bytes = bytesSent;
	tell([this, bytes](DalnelinPowerMeterDeviceListener *l) { l->bootloadProgress(this, bytes); });
}

void DalnelinPowerMeterDevice::pageReceived(const uint8_t *page) {
	switch (page[0]) {
	case proto::PAGE_INFO:
		type = page[1];
		family = page[2];
		directionCapability = page[3];
		strainGauges = page[4];
		return;
	case proto::PAGE_DIAGNOSTICS:
		dalnelin[0] = page[1];
		dalnelin[1] = (int32_t)(page[2] | (page[3] << 8) | (page[4] << 16) | ((uint32_t)page[5] << 24));
		dalnelinReceived |= 3;
		listeners.notify([this](SportDeviceListener *l) { l->dataReceived(this, 24); });
		return;
	case proto::PAGE_BOOT_STATUS:
		dalnelin[2] = page[1] | (page[2] << 8);
		dalnelin[3] = page[3];
		dalnelin[4] = page[4];
		dalnelin[5] = page[5];
		dalnelin[6] = page[6];
		dalnelinReceived |= 0x7C;
		if (changingBootload) {
			changingBootload = false;
			tell([this](DalnelinPowerMeterDeviceListener *l) { l->bootloadChanged(this); });
		}
		// Each field as its own code.
		for (int code = 26; code <= 30; code++) listeners.notify([this, code](SportDeviceListener *l) { l->dataReceived(this, code); });
		return;
	}
	SportDevice::pageReceived(page);
}

void DalnelinPowerMeterDevice::replyReceived(const Request &r, const uint8_t *page) {
	if (r.kind < K_AUTOZERO_SET) {
		SportDevice::replyReceived(r, page);
		return;
	}
	const uint8_t *v = page + 4;
	int v16 = v[0] | (v[1] << 8);
	switch (r.kind) {
	case K_AUTOZERO_SET: tell([this](DalnelinPowerMeterDeviceListener *l) { l->autozeroChanged(this); }); break;
	case K_AUTOZERO_Q: tell([&](DalnelinPowerMeterDeviceListener *l) { l->autozeroReceived(this, (v[0] & proto::FLAGS_2_AUTOZERO) != 0); }); break;
	case K_CADENCE_SET: tell([this](DalnelinPowerMeterDeviceListener *l) { l->cadenceChanged(this); }); break;
	case K_CADENCE_Q: tell([&](DalnelinPowerMeterDeviceListener *l) { l->cadenceReceived(this, v[0]); }); break;
	case K_MODE_SET: tell([this](DalnelinPowerMeterDeviceListener *l) { l->modeChanged(this); }); break;
	case K_MODE_Q: tell([&](DalnelinPowerMeterDeviceListener *l) { l->modeReceived(this, v[0]); }); break;
	case K_CADENCE_MODE_SET: tell([this](DalnelinPowerMeterDeviceListener *l) { l->cadenceModeChanged(this); }); break;
	case K_CADENCE_MODE_Q: tell([&](DalnelinPowerMeterDeviceListener *l) { l->cadenceModeReceived(this, page[2], page[3]); }); break;
	case K_SLOPE_SET:
	case K_FACTORY_SLOPE_SET: {
		bool factory = r.kind == K_FACTORY_SLOPE_SET;
		tell([&](DalnelinPowerMeterDeviceListener *l) { l->slopeChanged(this, factory); });
		break;
	}
	case K_SLOPE_Q:
	case K_FACTORY_SLOPE_Q: {
		bool factory = r.kind == K_FACTORY_SLOPE_Q;
		tell([&](DalnelinPowerMeterDeviceListener *l) { l->slopeReceived(this, v16 / 100.0f, factory); });
		break;
	}
	case K_OFFSET_SET:
	case K_FACTORY_OFFSET_SET: {
		bool factory = r.kind == K_FACTORY_OFFSET_SET;
		tell([&](DalnelinPowerMeterDeviceListener *l) { l->offsetChanged(this, factory); });
		break;
	}
	case K_OFFSET_Q:
	case K_FACTORY_OFFSET_Q: {
		bool factory = r.kind == K_FACTORY_OFFSET_Q;
		tell([&](DalnelinPowerMeterDeviceListener *l) { l->offsetReceived(this, (int16_t)v16, factory); });
		break;
	}
	case K_DIRECTION_SET: tell([this](DalnelinPowerMeterDeviceListener *l) { l->directionChanged(this); }); break;
	case K_DIRECTION_Q: tell([&](DalnelinPowerMeterDeviceListener *l) { l->directionReceived(this, (v[0] & proto::FLAGS_2_ROTDIR) == 0); }); break;
	case K_CADENCE_DIRECTION_SET: tell([this](DalnelinPowerMeterDeviceListener *l) { l->cadenceDirectionChanged(this); }); break;
	case K_CADENCE_DIRECTION_Q: tell([&](DalnelinPowerMeterDeviceListener *l) { l->cadenceDirectionReceived(this, (v[0] & proto::FLAGS_2_ROTDIR) == 0); }); break;
	case K_TORQUE_DIRECTION_SET: tell([this](DalnelinPowerMeterDeviceListener *l) { l->torqueDirectionChanged(this); }); break;
	case K_TORQUE_DIRECTION_Q: tell([&](DalnelinPowerMeterDeviceListener *l) { l->torqueDirectionReceived(this, (v[0] & proto::FLAGS_1_ROTDIR) == 0); }); break;
	case K_PEDAL_BALANCE_SET: tell([this](DalnelinPowerMeterDeviceListener *l) { l->pedalBalanceChanged(this); }); break;
	case K_PEDAL_BALANCE_Q: tell([&](DalnelinPowerMeterDeviceListener *l) { l->pedalBalanceReceived(this, (v[0] & proto::FLAGS_2_PEDALBAL) != 0); }); break;
	case K_REGISTER_SET: tell([&](DalnelinPowerMeterDeviceListener *l) { l->registerChanged(this, page[2], page[3]); }); break;
	case K_REGISTER_Q: {
		int size = std::min((int)page[3], 4);
		tell([&](DalnelinPowerMeterDeviceListener *l) { l->registerReceived(this, page[2], size, v); });
		break;
	}
	case K_BOOTLOAD_Q: tell([&](DalnelinPowerMeterDeviceListener *l) { l->bootloadReceived(this, v16); }); break;
	case K_BOOTLOAD_CHANGE:
		// The meter restarts into its bootloader; follow it to the bootloader channel.
		bootloader = true;
		changingBootload = true;
		retune(proto::BOOT_PERIOD, proto::BOOT_FREQUENCY);
		break;
	case K_BOOT_ERASE:
		// A new image starts with its erase.
		image.clear();
		bytesSent = 0;
		tell([this](DalnelinPowerMeterDeviceListener *l) { l->bootloadChanged(this); });
		break;
	case K_BOOT_CRC: {
		bool success = v16 == expectedCrc;
		tell([&](DalnelinPowerMeterDeviceListener *l) { l->bootloadFinished(this, success); });
		break;
	}
	}
}

}
