/*
 * Holds one VPN server entry, which VpnController.getServers builds from JSON through Gson.
 * Strings start empty and weight starts at 1.0. compare matches entries on address, district and
 * weight alone, and getImage turns the code into a flag image resource. The pool field decides
 * which group getServers places the server in.
 */
package com.common.basetools.vpn.entity;

import com.hawold.ufo.pinkvpn.R;

import java.util.Locale;
import java.util.Objects;

public final class HawServer {
    private String address = "";
    private String district = "";
    private String code = "";
    private double weight = 1.0D;
    private String password = "";
    private String ovpn = "";
    private String pool = "";

    public HawServer() {
    }

    @Override
    public String toString() {
        // Leaves out the password; ovpn follows the weight with no label.
        return "(address='" + address + "', district='" + district + "', code='" + code + "', weight=" + weight + "" + ovpn + "', pool='" + pool;
    }

    public final boolean compare(HawServer hawServer) {
        // Ignores code, password, ovpn and pool, and compares weight by exact double equality.
        return Objects.equals(address, hawServer.address) && Objects.equals(district, hawServer.district) && weight == hawServer.weight;
    }

    public final String getAddress() {
        return address;
    }

    public final String getCode() {
        return code;
    }

    public final String getDistrict() {
        return district;
    }

    public final int getImage() {
        // Locale.ROOT keeps lowercasing the same on every device locale, so "US" always becomes
        // "us".
        String lower = code.toLowerCase(Locale.ROOT);
        // Several codes share an image, for example "us" and "usa"; any code not listed, including
        // an empty one, gets haw_unknown.
        switch (lower) {
            case "canada":
                return R.mipmap.haw_canada;
            case "france":
                return R.mipmap.haw_france;
            case "germany":
                return R.mipmap.haw_germany;
            case "au":
                return R.mipmap.haw_australia;
            case "ca":
                return R.mipmap.haw_canada;
            case "de":
                return R.mipmap.haw_germany;
            case "en":
                return R.mipmap.haw_kingdom;
            case "fr":
                return R.mipmap.haw_france;
            case "jp":
                return R.mipmap.haw_japan;
            case "us": {
                return R.mipmap.haw_states;
            }
            case "aus":
                return R.mipmap.haw_australia;
            case "unk":
                return R.mipmap.haw_kingdom;
            case "usa": {
                return R.mipmap.haw_states;
            }
            case "fast":
                return R.mipmap.haw_fast;
            case "sina":
                return R.mipmap.haw_singapore;
            case "japan":
                return R.mipmap.haw_japan;
            default:
                return R.mipmap.haw_unknown;
        }
    }

    public final String getOvpn() {
        return ovpn;
    }

    public final String getPassword() {
        return password;
    }

    public final String getPool() {
        return pool;
    }

    public final double getWeight() {
        return weight;
    }

    public final void setAddress(String str) {
        address = str;
    }

    public final void setCode(String str) {
        code = str;
    }

    public final void setDistrict(String str) {
        district = str;
    }

    public final void setOvpn(String str) {
        ovpn = str;
    }

    public final void setPassword(String str) {
        password = str;
    }

    public final void setPool(String str) {
        pool = str;
    }

    public final void setWeight(double d) {
        weight = d;
    }
}
