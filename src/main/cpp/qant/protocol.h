// The Dalnelin pages and command numbers: the one place both the device code and the simulated
// meters take them from. Multi-byte values are little-endian.
#pragma once
#include <stdint.h>

namespace proto {

// ANT+ bike power channel, and the bootloader's channel.
const int DEVICE_TYPE = 11;
const int NETWORK = 1;
const int PERIOD = 8182;
const int FREQUENCY = 57;
const int BOOT_PERIOD = 3136;
const int BOOT_FREQUENCY = 70;

// Standard ANT+ pages.
const uint8_t PAGE_CALIBRATION = 0x01;
const uint8_t CAL_REQUEST = 0xAA;
const uint8_t CAL_PASSED = 0xAC;
const uint8_t CAL_FAILED = 0xAF;
const uint8_t PAGE_POWER = 0x10;
const uint8_t PAGE_CRANK_TORQUE = 0x12;
const uint8_t PAGE_MANUFACTURER = 0x50;
const uint8_t PAGE_PRODUCT = 0x51;
const uint8_t PAGE_BATTERY = 0x52;

// Request [0xF0, cmd, a, b, v0, v1, v2, v3], acknowledged; the reply 0xF1 has the same layout.
const uint8_t PAGE_REQUEST = 0xF0;
const uint8_t PAGE_REPLY = 0xF1;
// Diagnostics sample while cadence mode is (DIAG_CYCLE, DIAG_COAST):
// [0xF2, reeds bitmap, torque (signed 32-bit, 8 fraction bits) x4, 0xFF, 0xFF].
const uint8_t PAGE_DIAGNOSTICS = 0xF2;
const int DIAG_CYCLE = 60;
const int DIAG_COAST = 16;
// Info: [0xF3, power meter type, family, direction capability, strain gauge count, 0xFF x3].
const uint8_t PAGE_INFO = 0xF3;
// Bootloader status, broadcast in bootloader mode:
// [0xF4, CRC lo, CRC hi, volts x 1/50 V, bootloader start segment, bootloader rev, hardware rev, 0xFF].
const uint8_t PAGE_BOOT_STATUS = 0xF4;
// A burst to the bootloader is a run of blocks: a header packet
// [0xF5, 0, address (3 bytes), count lo, count hi, 0] then ceil(count / 8) data packets (0xFF-padded).
const uint8_t PAGE_BOOT_DATA = 0xF5;

// Commands (byte 1 of 0xF0/0xF1).
enum Command {
	CMD_READ = 0x01,          // a register, b count (1..4) -> v0..v3 the bytes
	CMD_WRITE = 0x02,         // a register, b count, v0..v3 the bytes -> echoed
	CMD_WRITE_BITS = 0x03,    // a register, b mask, v0 the bits -> v0 the register's new value
	CMD_CAL_STATUS = 0x04,    // no zeroing: answered by a calibration page with the current offset
	CMD_GET_CADENCE = 0x10,   // -> v0
	CMD_SET_CADENCE = 0x11,   // v0 (60 enters slope calibration, 0 leaves it) -> echoed
	CMD_GET_MODE = 0x12,      // -> v0
	CMD_SET_MODE = 0x13,      // v0 (0, or 48 for SRM PowerControl) -> echoed
	CMD_GET_CADENCE_MODE = 0x14, // -> a cycle (nav screen), b coast (mode)
	CMD_SET_CADENCE_MODE = 0x15, // a cycle, b coast -> echoed
	CMD_GET_BOOTLOAD = 0x20,  // -> v0..v1 bootloader version (0 or 65535: none)
	CMD_ENTER_BOOTLOAD = 0x21,// -> echoed, then the meter restarts on the bootloader channel
	CMD_BOOT_ERASE = 0x30,    // v0..v1 first segment, v2..v3 count of segments -> echoed once erased
	CMD_BOOT_CRC = 0x31,      // v0..v1 packet count -> v0..v1 CRC of its first count x 8 bytes of flash
};

// Registers (DalnelinPowerMeterDevice.CONFIG_ADDRESS_*) and flag bits (CONFIG_*_FLAGS_*).
const int REG_SLOPE = 9;
const int REG_BYTE_1 = 30;
const int REG_FACTORY_SLOPE = 33;
const int REG_FACTORY_OFFSET = 48;
const int REG_OFFSET = 50;
const int REG_BYTE_2 = 57;
const int REG_FACTORY_OUTER_MAKE = 66;
const int REG_USER_OUTER_MAKE = 96;
const int REG_USER_OUTER_TEETH = 98;
const uint8_t FLAGS_2_AUTOZERO = 0x01;
const uint8_t FLAGS_2_PEDALBAL = 0x08;
const uint8_t FLAGS_2_ROTDIR = 0x80; // cadence (rotation) sense reversed
const uint8_t FLAGS_1_ROTDIR = 0x40; // torque (ADC) sense reversed

const int BOOT_SEGMENT_SIZE = 512;

// CRC-16/CCITT (0xFFFF start) of the image and of what the bootloader holds.
inline uint16_t crc16(uint16_t crc, const uint8_t *data, int length) {
	for (int i = 0; i < length; i++) {
		crc ^= (uint16_t)(data[i] << 8);
		for (int b = 0; b < 8; b++) crc = (crc & 0x8000) ? (uint16_t)((crc << 1) ^ 0x1021) : (uint16_t)(crc << 1);
	}
	return crc;
}

}
