package app.keys

/** Which scanned readers count: filtered RSSI at least [rssiThreshold] dBm over the last [sampleCount] samples. */
class ScanConfig(val rssiThreshold: Int = -80, val sampleCount: Int = 4)
