// Stand-in for the vendor's UuidPair: the GATT service and the APDU characteristic of a reader link.
package com.assaabloy.mobilekeys.api.ble.util

import java.util.UUID

data class UuidPair(val service: UUID, val characteristic: UUID)
