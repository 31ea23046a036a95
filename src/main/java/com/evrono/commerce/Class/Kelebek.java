package com.evrono.commerce.Class;

import java.util.ArrayList;
import java.util.List;

/**
 * One row of the warehouse count: the item with its unit values, the counted amount and, for
 * multi-packet items, the packet count and the scanned modules.
 */
public class Kelebek {
    private int id;
    private Integer itemRef;
    private String itemCode;
    private String itemName;
    private Integer unitsetf;
    private Integer unitlineref;
    private Double sellvat;
    private Double uinfo1;
    private Double uinfo2;
    private int amount;
    private Integer packetCount;
    private Integer variantref;
    private List<KelebekModule> packets = new ArrayList<KelebekModule>();

    public Kelebek(int id, Integer itemRef, String itemCode, String itemName, Integer unitsetf,
                   Integer unitlineref, Double sellvat, Double uinfo1, Double uinfo2, int amount,
                   Integer packetCount, Integer variantref) {
        this.id = id;
        this.itemRef = itemRef;
        this.itemCode = itemCode;
        this.itemName = itemName;
        this.unitsetf = unitsetf;
        this.unitlineref = unitlineref;
        this.sellvat = sellvat;
        this.uinfo1 = uinfo1;
        this.uinfo2 = uinfo2;
        this.amount = amount;
        this.packetCount = packetCount;
        this.variantref = variantref;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public Integer getItemRef() {
        return itemRef;
    }

    public String getItemCode() {
        return itemCode;
    }

    public String getItemName() {
        return itemName;
    }

    public Integer getUnitsetf() {
        return unitsetf;
    }

    public Integer getUnitlineref() {
        return unitlineref;
    }

    public Double getSellvat() {
        return sellvat;
    }

    public Double getUinfo1() {
        return uinfo1;
    }

    public Double getUinfo2() {
        return uinfo2;
    }

    public int getAmount() {
        return amount;
    }

    public void setAmount(int amount) {
        this.amount = amount;
    }

    public Integer getPacketCount() {
        return packetCount;
    }

    public Integer getVariantref() {
        return variantref;
    }

    public void setVariantref(Integer variantref) {
        this.variantref = variantref;
    }

    public List<KelebekModule> getPackets() {
        return packets;
    }

    /**
     * Adds a scanned module; the amount is kept by the caller.
     */
    public void addPacket(KelebekModule module) {
        packets.add(module);
    }

    /**
     * Packets still missing: the packet count less the amount. Only for rows with a packet count.
     */
    public int getFark() {
        return packetCount - amount;
    }
}
