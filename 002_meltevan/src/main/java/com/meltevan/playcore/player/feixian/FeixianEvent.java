/*
 * A plain event holding one int color and five text strings, each with a getter and setter.
 * Nothing is checked or converted, so unset fields read as 0 and null. No field depends on
 * another, and setters may be called in any order.
 */
package com.meltevan.playcore.player.feixian;

public class FeixianEvent {
    /**
     * Kept as a raw int exactly as set; no color format is applied here.
     */
    private int feixianColor;
    /**
     * The five text fields are independent slots, and a later setter overwrites the earlier value.
     */
    private String feixianText1;
    private String feixianText2;
    private String feixianText3;
    private String feixianText4;
    private String feixianText5;

    public int getFeixianColor() {
        return feixianColor;
    }

    public void setFeixianColor(int feixianColor) {
        this.feixianColor = feixianColor;
    }

    public String getFeixianText1() {
        return feixianText1;
    }

    public void setFeixianText1(String feixianText1) {
        this.feixianText1 = feixianText1;
    }

    public String getFeixianText2() {
        return feixianText2;
    }

    public void setFeixianText2(String feixianText2) {
        this.feixianText2 = feixianText2;
    }

    public String getFeixianText3() {
        return feixianText3;
    }

    public void setFeixianText3(String feixianText3) {
        this.feixianText3 = feixianText3;
    }

    public String getFeixianText4() {
        return feixianText4;
    }

    public void setFeixianText4(String feixianText4) {
        this.feixianText4 = feixianText4;
    }

    public String getFeixianText5() {
        return feixianText5;
    }

    public void setFeixianText5(String feixianText5) {
        this.feixianText5 = feixianText5;
    }
}
