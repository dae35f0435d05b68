/*
 * Holds one ad entry as plain fields with getters and setters and no other logic. Every string
 * field starts empty and pavlov starts at zero, so an entry built by the no-argument constructor
 * and filled partly, for example by a JSON parser, never returns null from a string getter unless
 * a setter passes null.
 */
package com.common.basetools.vpn.entity;

public final class HawAd {
    private String id = "";
    private String type = "";
    private String number = "";
    private String hadrian = "";
    private String oppose = "";
    private String pinscher = "";
    private String shamrock = "";
    private String alaska = "";
    private long pavlov;
    private String nippon = "";

    public HawAd() {
    }

    @Override
    public String toString() {
        // Prints only id, type and number; with id "a", type "b" and number "c" it yields a',
        // type='b', number='c.
        return id + "', type='" + type + "', number='" + number;
    }

    public final String getAlaska() {
        return alaska;
    }

    public final String getHadrian() {
        return hadrian;
    }

    public final String getId() {
        return id;
    }

    public final String getNippon() {
        return nippon;
    }

    public final String getNumber() {
        return number;
    }

    public final String getOppose() {
        return oppose;
    }

    public final long getPavlov() {
        return pavlov;
    }

    public final String getPinscher() {
        return pinscher;
    }

    public final String getShamrock() {
        return shamrock;
    }

    public final String getType() {
        return type;
    }

    public final void setAlaska(String str) {
        alaska = str;
    }

    public final void setHadrian(String str) {
        hadrian = str;
    }

    public final void setId(String str) {
        id = str;
    }

    public final void setNippon(String str) {
        nippon = str;
    }

    public final void setNumber(String str) {
        number = str;
    }

    public final void setOppose(String str) {
        oppose = str;
    }

    public final void setPavlov(long j) {
        pavlov = j;
    }

    public final void setPinscher(String str) {
        pinscher = str;
    }

    public final void setShamrock(String str) {
        shamrock = str;
    }

    public final void setType(String str) {
        type = str;
    }
}
