#include "SportData.h"
#include "../qant/protocol.h"

namespace qbabel {

static int u16(const uint8_t *p) { return p[0] | (p[1] << 8); }

void SportData::set(int code, double value, int &mask) {
	values[code] = value;
	mask |= 1 << code;
}

int SportData::broadcastReceived(const uint8_t *page) {
	int mask = 0;
	switch (page[0]) {
	case proto::PAGE_CALIBRATION:
		// Calibration reply: autozero status in byte 2 (0xFF not supported), offset in bytes 6-7.
		if (page[1] == proto::CAL_PASSED || page[1] == proto::CAL_FAILED) {
			set(SPORT_TORQUE_SUPPORT_AUTOZERO, page[2] != 0xFF, mask);
			set(SPORT_TORQUE_STATUS_AUTOZERO, page[2] == 0x01, mask);
			set(SPORT_ZERO_OFFSET, (int16_t)u16(page + 6), mask);
		}
		break;
	case proto::PAGE_POWER: {
		uint8_t events = page[1];
		uint16_t accum = (uint16_t)u16(page + 4);
		if (page[3] != 0xFF) set(SPORT_CADENCE, page[3], mask);
		set(SPORT_POWER_INSTANT, u16(page + 6), mask);
		if (havePower && events != powerEvents) {
			set(SPORT_POWER, (double)(uint16_t)(accum - powerAccum) / (uint8_t)(events - powerEvents), mask);
		}
		havePower = true;
		powerEvents = events;
		powerAccum = accum;
		break;
	}
	case proto::PAGE_CRANK_TORQUE: {
		uint8_t events = page[1], ticks = page[2];
		uint16_t period = (uint16_t)u16(page + 4), accum = (uint16_t)u16(page + 6);
		// Values change only with a new event; a page repeating the last event sets nothing.
		if (haveTorque && events != torqueEvents) {
			uint8_t dEvents = events - torqueEvents, dTicks = ticks - torqueTicks;
			uint16_t dPeriod = period - torquePeriod, dTorque = accum - torqueAccum;
			revolutions += dTicks;
			set(SPORT_TORQUE_REVOLUTIONS, revolutions, mask);
			set(SPORT_TORQUE, dTorque / (32.0 * dEvents), mask);
			if (dPeriod != 0) {
				set(SPORT_CADENCE, 60.0 * dTicks * 2048 / dPeriod, mask);
				set(SPORT_TORQUE_POWER, 128 * 3.14159265358979 * dTorque / dPeriod, mask);
			}
		}
		haveTorque = true;
		torqueEvents = events;
		torqueTicks = ticks;
		torquePeriod = period;
		torqueAccum = accum;
		break;
	}
	case proto::PAGE_MANUFACTURER:
		set(SPORT_MANUFACTURER_VERSION, page[3], mask);
		set(SPORT_MANUFACTURER_ID, u16(page + 4), mask);
		set(SPORT_MANUFACTURER_MODEL, u16(page + 6), mask);
		break;
	case proto::PAGE_PRODUCT:
		set(SPORT_PRODUCT_VERSION, page[3], mask);
		set(SPORT_PRODUCT_SERIAL, (uint32_t)u16(page + 4) | ((uint32_t)u16(page + 6) << 16), mask);
		break;
	case proto::PAGE_BATTERY:
		// Coarse volts in the low nibble of byte 7, 1/256 V in byte 6.
		set(SPORT_BATTERY_VOLTAGE, (page[7] & 0x0F) + page[6] / 256.0, mask);
		break;
	}
	received |= mask;
	return mask;
}

bool SportData::getField(int code, int &value) const {
	if (code < 0 || code >= SPORT_MAX || !(received & (1 << code))) return false;
	value = (int)(int64_t)values[code];
	return true;
}

bool SportData::getField(int code, float &value) const {
	if (code < 0 || code >= SPORT_MAX || !(received & (1 << code))) return false;
	value = (float)values[code];
	return true;
}

}
