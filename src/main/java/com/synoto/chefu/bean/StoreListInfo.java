/*
 * Carries one store record as mutable fields with plain getters and setters, and lets Android pass
 * it between components as a Parcelable. writeToParcel flattens the fields into a Parcel in a
 * fixed sequence, and the Parcel constructor reads them back in that same sequence. CREATOR is
 * what the framework calls to rebuild an instance, or to allocate an array of them, on the
 * receiving side. No field is validated, so strings may be null and numbers start at zero until a
 * setter or the parcel fills them.
 */
package com.synoto.chefu.bean;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Each field below is written in writeToParcel and read in the Parcel constructor, so adding,
 * removing or moving one needs the same change in both places, or every later value is read from
 * the wrong position.
 */
public class StoreListInfo implements Parcelable {
    private long id;
    private String name;
    private String tagids;
    private String tagnames;
    private String address;
    private int ordercount;
    private double grade;
    private double lat;
    private double lng;
    private String logo;
    private String provinces;
    private String citys;
    private String county;
    private String tel;
    private int ischoiceness;
    private int storesattr;
    private String businesshours;
    private String servicetel;
    private int storestype;
    private int addtype;

    public int getAddtype() {
        return addtype;
    }

    public void setAddtype(int addtype) {
        this.addtype = addtype;
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getTagids() {
        return tagids;
    }

    public void setTagids(String tagids) {
        this.tagids = tagids;
    }

    public String getTagnames() {
        return tagnames;
    }

    public void setTagnames(String tagnames) {
        this.tagnames = tagnames;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public int getOrdercount() {
        return ordercount;
    }

    public void setOrdercount(int ordercount) {
        this.ordercount = ordercount;
    }

    public double getGrade() {
        return grade;
    }

    public void setGrade(double grade) {
        this.grade = grade;
    }

    public double getLat() {
        return lat;
    }

    public void setLat(double lat) {
        this.lat = lat;
    }

    public double getLng() {
        return lng;
    }

    public void setLng(double lng) {
        this.lng = lng;
    }

    public String getLogo() {
        return logo;
    }

    public void setLogo(String logo) {
        this.logo = logo;
    }

    public String getProvinces() {
        return provinces;
    }

    public void setProvinces(String provinces) {
        this.provinces = provinces;
    }

    public String getCitys() {
        return citys;
    }

    public void setCitys(String citys) {
        this.citys = citys;
    }

    public String getCounty() {
        return county;
    }

    public void setCounty(String county) {
        this.county = county;
    }

    public String getTel() {
        return tel;
    }

    public void setTel(String tel) {
        this.tel = tel;
    }

    public int getIschoiceness() {
        return ischoiceness;
    }

    public void setIschoiceness(int ischoiceness) {
        this.ischoiceness = ischoiceness;
    }

    public int getStoresattr() {
        return storesattr;
    }

    public void setStoresattr(int storesattr) {
        this.storesattr = storesattr;
    }

    /**
     * Declared to return Object although the field is a String, so a caller that wants text must
     * cast the result or call toString on it.
     */
    public Object getBusinesshours() {
        return businesshours;
    }

    public void setBusinesshours(String businesshours) {
        this.businesshours = businesshours;
    }

    public String getServicetel() {
        return servicetel;
    }

    public void setServicetel(String servicetel) {
        this.servicetel = servicetel;
    }

    public int getStorestype() {
        return storestype;
    }

    public void setStorestype(int storestype) {
        this.storestype = storestype;
    }

    /**
     * Returns 0 because none of the written values is a file descriptor, so the parcel carries no
     * special objects.
     */
    @Override
    public int describeContents() {

        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // This sequence is the whole wire format: id as a long first, then strings, ints and
        // doubles exactly in the order the Parcel constructor reads them.
        dest.writeLong(this.id);
        // writeString accepts null, and readString returns it as null, so a missing name stays
        // null after the round trip rather than becoming an empty string.
        dest.writeString(this.name);
        dest.writeString(this.tagids);
        dest.writeString(this.tagnames);
        dest.writeString(this.address);
        dest.writeInt(this.ordercount);
        // grade, lat and lng are three consecutive doubles; swapping two of them here without
        // swapping the reads silently exchanges their values, since the types still line up.
        dest.writeDouble(this.grade);
        dest.writeDouble(this.lat);
        dest.writeDouble(this.lng);
        dest.writeString(this.logo);
        dest.writeString(this.provinces);
        dest.writeString(this.citys);
        dest.writeString(this.county);
        dest.writeString(this.tel);
        dest.writeInt(this.ischoiceness);
        dest.writeInt(this.storesattr);
        dest.writeString(this.businesshours);
        dest.writeString(this.servicetel);
        dest.writeInt(this.storestype);
        // addtype is the final value written, so the Parcel constructor must also read it last,
        // after storestype.
        dest.writeInt(this.addtype);
    }

    /**
     * Leaves every field at its Java default (0, 0.0 or null) for callers that populate the object
     * through setters.
     */
    public StoreListInfo() {
    }

    /**
     * A Parcel stores no field names, only values, so any read whose order or type differs from
     * the write yields wrong values for it and for everything after it.
     */
    protected StoreListInfo(Parcel in) {
        this.id = in.readLong();
        this.name = in.readString();
        this.tagids = in.readString();
        this.tagnames = in.readString();
        this.address = in.readString();
        this.ordercount = in.readInt();
        this.grade = in.readDouble();
        this.lat = in.readDouble();
        this.lng = in.readDouble();
        this.logo = in.readString();
        this.provinces = in.readString();
        this.citys = in.readString();
        this.county = in.readString();
        this.tel = in.readString();
        this.ischoiceness = in.readInt();
        this.storesattr = in.readInt();
        this.businesshours = in.readString();
        this.servicetel = in.readString();
        this.storestype = in.readInt();
        this.addtype = in.readInt();
    }

    /**
     * The framework finds this static field by its name, CREATOR, to unparcel the class;
     * createFromParcel delegates to the Parcel constructor, and newArray only allocates an array
     * of nulls of the requested size.
     */
    public static final Parcelable.Creator<StoreListInfo> CREATOR = new Parcelable.Creator<StoreListInfo>() {
        @Override
        public StoreListInfo createFromParcel(Parcel source) {
            return new StoreListInfo(source);
        }

        @Override
        public StoreListInfo[] newArray(int size) {
            return new StoreListInfo[size];
        }
    };

    @Override
    public String toString() {
        // Builds a one-line debug string with text fields wrapped in single quotes and numbers
        // printed bare, for example id=5, name='A'.
        return "StoreListInfo{" +
                "id=" + id +
                ", name='" + name + '\'' +
                ", tagids='" + tagids + '\'' +
                ", tagnames='" + tagnames + '\'' +
                ", address='" + address + '\'' +
                ", ordercount=" + ordercount +
                ", grade=" + grade +
                ", lat=" + lat +
                ", lng=" + lng +
                ", logo='" + logo + '\'' +
                ", provinces='" + provinces + '\'' +
                ", citys='" + citys + '\'' +
                ", county='" + county + '\'' +
                ", tel='" + tel + '\'' +
                ", ischoiceness=" + ischoiceness +
                ", storesattr=" + storesattr +
                ", businesshours='" + businesshours + '\'' +
                ", servicetel='" + servicetel + '\'' +
                ", storestype=" + storestype +
                '}';
    }
}
