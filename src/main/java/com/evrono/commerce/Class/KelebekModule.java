package com.evrono.commerce.Class;

/**
 * One scanned module (packet) of a multi-packet item: the row it belongs to, its serial number
 * and its packet number.
 */
public class KelebekModule {
    private Integer masterId;
    private String serialNumber;
    private Integer packetNumber;

    public KelebekModule(Integer masterId, String serialNumber, Integer packetNumber) {
        this.masterId = masterId;
        this.serialNumber = serialNumber;
        this.packetNumber = packetNumber;
    }

    public Integer getMasterId() {
        return masterId;
    }

    public void setMasterId(Integer masterId) {
        this.masterId = masterId;
    }

    public String getSerialNumber() {
        return serialNumber;
    }

    public Integer getPacketNumber() {
        return packetNumber;
    }
}
