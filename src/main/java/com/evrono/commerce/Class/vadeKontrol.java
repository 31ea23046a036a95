/*
 * Keeps five settings behind getters and setters; the constructor sets gun 0, minTutar 0.0, kaydet
 * true, araporAlindi true and msgType 0 through the setters.
 */
package com.evrono.commerce.Class;

public class vadeKontrol {

    private int gun;
    private double minTutar;
    private boolean kaydet;
    private boolean araporAlindi;
    private byte msgType;

    public vadeKontrol()
    {
        this.setGun((byte) 0);
        this.setMinTutar(0.0);
        this.setKaydet(true);
        this.setAraporalindi(true);
        this.setMsgType((byte) 0);
    }

    public int getGun() {
        return gun;
    }

    /**
     * Takes a byte, so gun can only be set within -128 to 127 even though it is stored and
     * returned as int.
     */
    public void setGun(byte gun) {
        this.gun = gun;
    }

    public double getMinTutar() {
        return minTutar;
    }

    public void setMinTutar(double minTutar) {
        this.minTutar = minTutar;
    }

    public boolean getKaydet() {
        return kaydet;
    }

    public void setKaydet(boolean kaydet) {
        this.kaydet = kaydet;
    }

    public boolean getAraporAlindi() {
        return araporAlindi;
    }

    public void setAraporalindi(boolean araporAlindi) {
        this.araporAlindi = araporAlindi;
    }

    public byte getMsgType() {
        return msgType;
    }

    public void setMsgType(byte msgType) {
        this.msgType = msgType;
    }
}
