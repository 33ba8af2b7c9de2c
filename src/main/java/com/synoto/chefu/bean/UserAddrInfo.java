/*
 * Holds a saved address: id, province, city, county, street, contact name, phone and an int
 * default flag, and moves it through an Android Parcel. writeToParcel writes the long id, six
 * strings and the int flag. The protected Parcel constructor, reached through CREATOR, reads them
 * back in that same sequence.
 */
package com.synoto.chefu.bean;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 用户收货地址。Parcelable, because the address list hands it to UserAddrActivity in an Intent.
 * writeToParcel and the Parcel constructor keep the same field order.
 */
public class UserAddrInfo implements Parcelable {

    private long id;
    private String provinces;
    private String citys;
    private String county;
    private String address;
    private String contactname;
    private String phone;
    /**
     * An int, not a boolean. writeInt and readInt carry any value across, not only 0 or 1.
     */
    private int isdefault;

    public long getId() {
        return id;
    }

    public String getProvinces() {
        return provinces;
    }

    public String getCitys() {
        return citys;
    }

    public String getCounty() {
        return county;
    }

    public String getAddress() {
        return address;
    }

    public String getContactname() {
        return contactname;
    }

    public String getPhone() {
        return phone;
    }

    public int getIsdefault() {
        return isdefault;
    }

    @Override
    public int describeContents() {
        // Zero means the parcel holds no file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(this.id);
        dest.writeString(this.provinces);
        dest.writeString(this.citys);
        dest.writeString(this.county);
        dest.writeString(this.address);
        dest.writeString(this.contactname);
        dest.writeString(this.phone);
        dest.writeInt(this.isdefault);
    }

    public UserAddrInfo() {
    }

    protected UserAddrInfo(Parcel in) {
        // The reads must mirror the writes type by type. Reading a string where the long was
        // written would shift every field after it.
        this.id = in.readLong();
        this.provinces = in.readString();
        this.citys = in.readString();
        this.county = in.readString();
        this.address = in.readString();
        this.contactname = in.readString();
        this.phone = in.readString();
        this.isdefault = in.readInt();
    }

    public static final Parcelable.Creator<UserAddrInfo> CREATOR = new Parcelable.Creator<UserAddrInfo>() {
        @Override
        public UserAddrInfo createFromParcel(Parcel source) {
            return new UserAddrInfo(source);
        }

        @Override
        public UserAddrInfo[] newArray(int size) {
            return new UserAddrInfo[size];
        }
    };
}
