package com.evrono.commerce.Class;

/**
 * One row of the controlled goods in/out check: item code and name, entered and ordered amounts
 * and the remark.
 */
public class KontrolluMalGirCik {
    public KontrolluMalGirCik(String Kodu, String Aciklama, double GirMiktar, double SipMiktar, String Detay) {
        this.Kodu = Kodu;
        this.Aciklama = Aciklama;
        this.GirMiktar = GirMiktar;
        this.SipMiktar = SipMiktar;
        this.Detay = Detay;
    }

    public String Kodu;
    public String Aciklama;
    public double GirMiktar;
    public double SipMiktar;
    public String Detay;
}
