package com.assaabloy.mobilekeys.api.ble.util

import java.util.UUID

/** The GATT service and the APDU characteristic of a reader link. */
data class UuidPair(val service: UUID, val characteristic: UUID)
