// The simulated Dalnelin power meters of ANT simulation mode. Each computes what it broadcasts from
// its own registers, crank and clock, and answers the command pages of protocol.h.
#include "sim.h"
#include "protocol.h"
#include <algorithm>
#include <deque>
#include <math.h>
#include <string.h>

namespace sim {

static const double PI = 3.14159265358979;

// What makes one meter different from the next.
struct Spec {
	int number;
	int type, family, directionCapability, gauges;
	int hardwareRev, softwareRev, spiderSerial;
	int bootloaderVersion; // 0 or 65535: no bootloader
	bool inBootloader;
	bool brokenGauge;
	int slope, factorySlope;  // x100
	int offset, factoryOffset;
	int restReading;          // strain reading with no load, in offset units
	uint8_t outerTeeth;       // registers 68 and 98 (0: not an XX1 ring)
	double volts;
};

class Meter : public SimMeter {
public:
	Meter(const Spec &s) : spec(s), boot(s.inBootloader) {
		memset(reg, 0, sizeof(reg));
		put16(proto::REG_SLOPE, s.slope);
		put16(proto::REG_FACTORY_SLOPE, s.factorySlope);
		put16(proto::REG_OFFSET, s.offset);
		put16(proto::REG_FACTORY_OFFSET, s.factoryOffset);
		reg[proto::REG_BYTE_2] = proto::FLAGS_2_AUTOZERO;
		if (s.outerTeeth != 0) {
			// Make, model and teeth of the outer ring, factory and user sets; single ring.
			uint8_t ring[6] = {1, 1, s.outerTeeth, 0, 0, 0};
			memcpy(reg + proto::REG_FACTORY_OUTER_MAKE, ring, 6);
			memcpy(reg + proto::REG_USER_OUTER_MAKE, ring, 6);
		}
		// The firmware it holds now.
		flash.resize(4096);
		for (size_t i = 0; i < flash.size(); i++) flash[i] = (uint8_t)(i * 7 + s.number);
	}
	int number() override { return spec.number; }
	int deviceType() override { return proto::DEVICE_TYPE; }
	int transType() override { return 5; }
	int period() override { return boot ? proto::BOOT_PERIOD : proto::PERIOD; }
	int frequency() override { return boot ? proto::BOOT_FREQUENCY : proto::FREQUENCY; }

	void tick(int millis) override {
		time += millis;
		if (restarting) boot = true;
		if (boot) return;
		double cadence = currentCadence();
		double before = revs;
		revs += cadence / 60 * millis / 1000;
		// One event a revolution: its period and torque go into the accumulators.
		for (long r = (long)floor(before) + 1; r <= (long)floor(revs); r++) {
			events++;
			ticks++;
			periodAccum += (uint16_t)lround(2048 * 60 / cadence);
			torqueAccum += (uint16_t)lround(reportedTorque() * 32);
		}
	}

	void nextPage(uint8_t page[8]) override {
		memset(page, 0xFF, 8);
		if (!replies.empty()) {
			memcpy(page, replies.front().data(), 8);
			replies.pop_front();
			// Restarts into the bootloader once this reply is out.
			if (page[0] == proto::PAGE_REPLY && page[1] == proto::CMD_ENTER_BOOTLOAD) restarting = true;
			return;
		}
		int slot = slots++;
		if (boot) {
			bootStatus(page);
		} else if (diagnostics()) {
			if (slot % 8 == 0) torquePage(page);
			else if (slot % 8 == 4) rotation(page);
			else diagnosticsPage(page);
		} else {
			if (slot % 2 == 0) torquePage(page);
			else rotation(page);
		}
	}

	void acknowledged(const uint8_t in[8]) override {
		uint8_t p[8];
		memcpy(p, in, 8);
		if (p[0] == proto::PAGE_CALIBRATION && p[1] == proto::CAL_REQUEST && !boot) {
			// Zero: the offset becomes the unloaded reading, unless that is out of range.
			if (!spec.brokenGauge) put16(proto::REG_OFFSET, spec.restReading - get16(proto::REG_FACTORY_OFFSET));
			calibrationReply();
			return;
		}
		if (p[0] != proto::PAGE_REQUEST) return;
		int a = p[2], b = p[3];
		uint8_t *v = p + 4;
		switch (p[1]) {
		case proto::CMD_CAL_STATUS:
			if (!boot) calibrationReply();
			return;
		case proto::CMD_READ:
			for (int i = 0; i < 4; i++) v[i] = i < b ? reg[(a + i) & 0xFF] : 0xFF;
			break;
		case proto::CMD_WRITE:
			for (int i = 0; i < b && i < 4; i++) reg[(a + i) & 0xFF] = v[i];
			break;
		case proto::CMD_WRITE_BITS:
			reg[a] = (uint8_t)((reg[a] & ~b) | (v[0] & b));
			v[0] = reg[a];
			break;
		case proto::CMD_GET_CADENCE:
			v[0] = (uint8_t)cadenceSetting;
			break;
		case proto::CMD_SET_CADENCE:
			cadenceSetting = v[0];
			break;
		case proto::CMD_GET_MODE:
			v[0] = (uint8_t)mode;
			break;
		case proto::CMD_SET_MODE:
			mode = v[0];
			break;
		case proto::CMD_GET_CADENCE_MODE:
			p[2] = (uint8_t)cycle;
			p[3] = (uint8_t)coast;
			break;
		case proto::CMD_SET_CADENCE_MODE:
			cycle = a;
			coast = b;
			break;
		case proto::CMD_GET_BOOTLOAD:
			v[0] = (uint8_t)spec.bootloaderVersion;
			v[1] = (uint8_t)(spec.bootloaderVersion >> 8);
			break;
		case proto::CMD_ENTER_BOOTLOAD:
			// Without a bootloader there is nothing to restart into.
			if (spec.bootloaderVersion == 0 || spec.bootloaderVersion == 65535) return;
			break;
		case proto::CMD_BOOT_ERASE: {
			if (!boot) return;
			size_t from = (size_t)(v[0] | (v[1] << 8)) * proto::BOOT_SEGMENT_SIZE;
			size_t to = from + (size_t)(v[2] | (v[3] << 8)) * proto::BOOT_SEGMENT_SIZE;
			if (flash.size() < to) flash.resize(to, 0xFF);
			memset(flash.data() + from, 0xFF, to - from);
			break;
		}
		case proto::CMD_BOOT_CRC: {
			if (!boot) return;
			size_t n = (size_t)(v[0] | (v[1] << 8)) * 8;
			if (flash.size() < n) flash.resize(n, 0xFF);
			uint16_t crc = proto::crc16(0xFFFF, flash.data(), (int)n);
			v[0] = (uint8_t)crc;
			v[1] = (uint8_t)(crc >> 8);
			break;
		}
		default:
			return;
		}
		p[0] = proto::PAGE_REPLY;
		reply(p);
	}

	void burst(const uint8_t *data, int length) override {
		if (!boot) return;
		// Blocks: a header packet with address and count, then the bytes in whole packets.
		int i = 0;
		while (i + 8 <= length && data[i] == proto::PAGE_BOOT_DATA) {
			size_t address = data[i + 2] | (data[i + 3] << 8) | (data[i + 4] << 16);
			int count = data[i + 5] | (data[i + 6] << 8);
			i += 8;
			int n = std::min(count, length - i);
			if (flash.size() < address + n) flash.resize(address + n, 0xFF);
			memcpy(flash.data() + address, data + i, n);
			i += (count + 7) / 8 * 8;
		}
	}

private:
	int get16(int r) { return (int16_t)(reg[r] | (reg[r + 1] << 8)); }
	void put16(int r, int value) {
		reg[r] = (uint8_t)value;
		reg[r + 1] = (uint8_t)(value >> 8);
	}
	void reply(const uint8_t p[8]) { replies.push_back(std::vector<uint8_t>(p, p + 8)); }
	bool diagnostics() { return cycle == proto::DIAG_CYCLE && coast == proto::DIAG_COAST; }
	// Slope calibration (cadence set to 60) holds the crank at 60 rpm under a slowly changing load.
	double currentCadence() {
		if (cadenceSetting != 0) return cadenceSetting;
		return 85 + 10 * sin(2 * PI * time / 7000.0);
	}
	double trueTorque() { return 25 + 8 * sin(2 * PI * time / 3000.0); }
	// What the gauges make of the true torque with the slope the meter holds now.
	double reportedTorque() {
		int slope = get16(proto::REG_SLOPE) & 0xFFFF;
		return slope == 0 ? 0 : trueTorque() * spec.slope / slope;
	}

	void calibrationReply() {
		uint8_t p[8] = {proto::PAGE_CALIBRATION, spec.brokenGauge ? proto::CAL_FAILED : proto::CAL_PASSED,
			(uint8_t)((reg[proto::REG_BYTE_2] & proto::FLAGS_2_AUTOZERO) ? 1 : 0), 0xFF, 0xFF, 0xFF, 0, 0};
		int offset = spec.brokenGauge ? 32767 : get16(proto::REG_OFFSET);
		p[6] = (uint8_t)offset;
		p[7] = (uint8_t)(offset >> 8);
		reply(p);
	}

	void torquePage(uint8_t *p) {
		p[0] = proto::PAGE_CRANK_TORQUE;
		p[1] = events;
		p[2] = ticks;
		p[3] = (uint8_t)lround(currentCadence());
		p[4] = (uint8_t)periodAccum;
		p[5] = (uint8_t)(periodAccum >> 8);
		p[6] = (uint8_t)torqueAccum;
		p[7] = (uint8_t)(torqueAccum >> 8);
	}

	void rotation(uint8_t *p) {
		switch (rotations++ % 4) {
		case 0:
			p[0] = proto::PAGE_INFO;
			p[1] = (uint8_t)spec.type;
			p[2] = (uint8_t)spec.family;
			p[3] = (uint8_t)spec.directionCapability;
			p[4] = (uint8_t)spec.gauges;
			break;
		case 1: {
			p[0] = proto::PAGE_PRODUCT;
			p[3] = (uint8_t)spec.softwareRev;
			uint32_t serial = (uint32_t)spec.number | ((uint32_t)spec.spiderSerial << 16);
			for (int i = 0; i < 4; i++) p[4 + i] = (uint8_t)(serial >> (8 * i));
			break;
		}
		case 2:
			p[0] = proto::PAGE_MANUFACTURER;
			p[3] = (uint8_t)spec.hardwareRev;
			p[4] = 0xFF; // manufacturer id 255: development
			p[5] = 0x00;
			p[6] = (uint8_t)spec.type;
			p[7] = 0;
			break;
		case 3: {
			// The battery runs down a millivolt a minute.
			double volts = spec.volts - time / 60000 * 0.001;
			p[0] = proto::PAGE_BATTERY;
			p[6] = (uint8_t)lround((volts - floor(volts)) * 256);
			p[7] = (uint8_t)(0x20 | ((int)floor(volts) & 0x0F));
			break;
		}
		}
	}

	// Reed switches: one closed per sector of the crank's turn; the strain reading in 1/256 Nm.
	void diagnosticsPage(uint8_t *p) {
		int sector = (int)((revs - floor(revs)) * spec.gauges);
		int32_t strain = spec.brokenGauge ? 32000 * 256 : (int32_t)lround(trueTorque() * 256);
		p[0] = proto::PAGE_DIAGNOSTICS;
		p[1] = (uint8_t)(1 << sector);
		for (int i = 0; i < 4; i++) p[2 + i] = (uint8_t)(strain >> (8 * i));
	}

	void bootStatus(uint8_t *p) {
		uint16_t crc = proto::crc16(0xFFFF, flash.data(), (int)flash.size());
		p[0] = proto::PAGE_BOOT_STATUS;
		p[1] = (uint8_t)crc;
		p[2] = (uint8_t)(crc >> 8);
		p[3] = (uint8_t)lround(spec.volts * 50);
		p[4] = 2; // bootloader start segment
		p[5] = (uint8_t)spec.bootloaderVersion;
		p[6] = (uint8_t)spec.hardwareRev;
	}

	Spec spec;
	bool boot;
	bool restarting = false;
	uint8_t reg[256];
	std::deque<std::vector<uint8_t>> replies;
	std::vector<uint8_t> flash;
	long time = 0;
	double revs = 0;
	uint8_t events = 0, ticks = 0;
	uint16_t periodAccum = 0, torqueAccum = 0;
	int slots = 0, rotations = 0;
	int cadenceSetting = 0, mode = 0, cycle = 0, coast = 0;
};

std::vector<SimMeter *> createMeters() {
	static const Spec specs[] = {
		// 12345: Saturn 2, combined direction (1), bootloader 3: the Firmware row, changeBootload.
		{12345, 2, 0, 1, 4, 4, 30, 1201, 3, false, false, 2050, 2050, 10, 1500, 1512, 0, 2.95},
		// 23456: XX1 (type 5), torque and cadence directions (2), ring X-Sync 38T, no bootloader.
		{23456, 5, 1, 2, 4, 5, 20, 1202, 65535, false, false, 1875, 1875, -4, 1400, 1396, 38, 3.05},
		// 34567: Quatro with a broken strain gauge and an invalid factory slope (0.50), no bootloader.
		{34567, 3, 0, 1, 4, 3, 18, 1203, 0, false, true, 2200, 50, 0, 1600, 1600, 0, 2.80},
		// 45678: Saturn in bootloader mode, heard only on 3136 / 70.
		{45678, 1, 0, 1, 4, 2, 25, 1204, 2, true, false, 2000, 2000, 0, 1500, 1500, 0, 2.90},
	};
	std::vector<SimMeter *> meters;
	for (const Spec &s : specs) meters.push_back(new Meter(s));
	return meters;
}

}
