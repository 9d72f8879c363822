/*
 * Holds fixed Bluetooth GATT UUIDs as static constants, split into one nested class for services
 * and one for characteristics, so callers can match GATT entries without rebuilding UUIDs.
 */
package com.ixteto.baselibrary.diagnose.bluetool.uuids;

import java.util.UUID;

public class GattUuids {
    /**
     * Each value places a 16-bit assigned number into the Bluetooth base UUID
     * 0000xxxx-0000-1000-8000-00805f9b34fb; a malformed string would make UUID.fromString throw
     * and fail class initialisation.
     */
    public static class ServiceUuids {
        public static final UUID heartRateService = UUID.fromString("0000180d-0000-1000-8000-00805f9b34fb");

    }

    public static class CharacteristicUuids{
        public static final UUID heartRateMeasurement = UUID.fromString("00002a37-0000-1000-8000-00805f9b34fb");
        public static final UUID manufacturerName = UUID.fromString("00002a29-0000-1000-8000-00805f9b34fb");
        public static final UUID modelNumber = UUID.fromString("00002a24-0000-1000-8000-00805f9b34fb");
        public static final UUID firmwareRevision = UUID.fromString("00002a26-0000-1000-8000-00805f9b34fb");
        public static final UUID appearance = UUID.fromString("00002a01-0000-1000-8000-00805f9b34fb");
        public static final UUID bodySensorLocation = UUID.fromString("00002a38-0000-1000-8000-00805f9b34fb");
        public static final UUID batteryLevel = UUID.fromString("00002a19-0000-1000-8000-00805f9b34fb");

    }
}
