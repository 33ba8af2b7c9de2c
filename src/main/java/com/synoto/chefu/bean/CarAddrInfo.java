/*
 * Carries a pickup contact's name, phone and address, and turns the three strings into an Android
 * Parcel and back. writeToParcel writes them, and CREATOR rebuilds an instance through the Parcel
 * constructor, which reads them back in turn.
 */
package com.synoto.chefu.bean;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 上门取车的联系人、电话和地址。Parcelable, because CarAddrActivity returns it in its result
 * Intent. writeToParcel and the Parcel constructor keep the same field order.
 */
public class CarAddrInfo implements Parcelable {

    private String username;
    private String phone;
    private String addr;

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getAddr() {
        return addr;
    }

    public void setAddr(String addr) {
        this.addr = addr;
    }

    @Override
    public int describeContents() {
        // Zero means the parcel holds no file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.username);
        dest.writeString(this.phone);
        dest.writeString(this.addr);
    }

    public CarAddrInfo() {
    }

    protected CarAddrInfo(Parcel in) {
        // Reads are positional: each readString takes the next value written. A null field comes
        // back null, and reading in a different order would swap fields.
        this.username = in.readString();
        this.phone = in.readString();
        this.addr = in.readString();
    }

    public static final Parcelable.Creator<CarAddrInfo> CREATOR = new Parcelable.Creator<CarAddrInfo>() {
        @Override
        public CarAddrInfo createFromParcel(Parcel source) {
            return new CarAddrInfo(source);
        }

        @Override
        public CarAddrInfo[] newArray(int size) {
            return new CarAddrInfo[size];
        }
    };
}
