// Decodes standard ANT+ bike power pages into SportData.Field codes (as qbabel.data.SportData).
#pragma once
#include <stdint.h>

namespace qbabel {

class SportData {
public:
	enum Field {
		SPORT_BATTERY_VOLTAGE = 1, SPORT_MANUFACTURER_VERSION = 2, SPORT_MANUFACTURER_ID = 3,
		SPORT_MANUFACTURER_MODEL = 4, SPORT_PRODUCT_VERSION = 5, SPORT_PRODUCT_SERIAL = 6,
		SPORT_CADENCE = 15, SPORT_POWER = 16, SPORT_POWER_INSTANT = 17, SPORT_TORQUE_POWER = 18,
		SPORT_TORQUE_REVOLUTIONS = 19, SPORT_TORQUE = 20, SPORT_TORQUE_SUPPORT_AUTOZERO = 21,
		SPORT_TORQUE_STATUS_AUTOZERO = 22, SPORT_ZERO_OFFSET = 23, SPORT_MAX = 24
	};

	// Decodes one 8-byte page; returns the fields it set, bit 1 << code (0 when none).
	int broadcastReceived(const uint8_t *page);
	// Every field received so far, bit 1 << code.
	int receivedFields() const { return received; }
	// False (value untouched) for a field not yet received.
	bool getField(int code, int &value) const;
	bool getField(int code, float &value) const;

private:
	void set(int code, double value, int &mask);
	double values[SPORT_MAX] = {};
	int received = 0;
	// Last crank torque and power pages, for the differences between events.
	bool haveTorque = false, havePower = false;
	uint8_t torqueEvents = 0, torqueTicks = 0, powerEvents = 0;
	uint16_t torquePeriod = 0, torqueAccum = 0, powerAccum = 0;
	int revolutions = 0;
};

}
