/*
 * Carries one store's details together with its list of projects, and lets both be passed between
 * Android components through a Parcel. writeToParcel flattens the fields in one fixed order, and
 * the protected Parcel constructor reads them back in that same order. CREATOR is the entry point
 * Android calls to rebuild the object. The projects list is written and rebuilt element by element
 * through ProjectsBean's own writeToParcel and CREATOR. Parcel order differs from declaration
 * order, so any added field must be written and read at the same position in both methods.
 * Otherwise the getters and setters simply store and return values unchanged.
 */
package com.synoto.chefu.bean;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

/**
 * 获取门店详情，以及所有项目和商品信息
 */
public class StoreAllInfo implements Parcelable {

    /**
     * These four fields are declared first but are not first in the parcel. logo goes after lng,
     * and license, storestype and addtype are written and read last.
     */
    private String logo;
    private String license;
    private int storestype;
    private int addtype;
    private long id;
    private String name;
    private String tagids;
    private String tagnames;
    private String address;
    private String provinces;
    private String citys;
    private String county;
    /**
     * Written with writeDouble and read with readDouble, so coordinates survive the parcel round
     * trip bit for bit.
     */
    private double lat;
    private double lng;
    private String tel;
    private int ischoiceness;
    private double grade;
    private long ordercount;
    private int storesattr;//商铺搭配属性
    /**
     * An int, not a boolean, so it is written with writeInt and must be read with readInt at the
     * same position.
     */
    private int iscollect;
    private String businesshours;
    private String servicetel;
    /**
     * Parcelled with writeStringList and createStringArrayList, so after a round trip it comes
     * back as an ArrayList, whatever list type was set.
     */
    private List<String> adimgs;
    /**
     * Each element must be a ProjectsBean, because writeTypedList and createTypedArrayList use
     * that class's own parcel methods and CREATOR.
     */
    private List<ProjectsBean> projects;

    public int getAddtype() {
        return addtype;
    }

    public void setAddtype(int addtype) {
        this.addtype = addtype;
    }

    public String getLicense() {
        return license;
    }

    public void setLicense(String license) {
        this.license = license;
    }

    public int getStorestype() {
        return storestype;
    }

    public void setStorestype(int storestype) {
        this.storestype = storestype;
    }

    public int getIscollect() {
        return iscollect;
    }

    public void setIscollect(int iscollect) {
        this.iscollect = iscollect;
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

    public long getOrdercount() {
        return ordercount;
    }

    public void setOrdercount(long ordercount) {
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

    public String getBusinesshours() {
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

    public List<String> getAdimgs() {
        return adimgs;
    }

    public void setAdimgs(List<String> adimgs) {
        this.adimgs = adimgs;
    }

    public List<ProjectsBean> getProjects() {
        return projects;
    }

    public void setProjects(List<ProjectsBean> projects) {
        this.projects = projects;
    }

    /**
     * One project offered by the store. It is parcelled on its own so the outer class can write
     * its list as typed items. Like the outer class, its write and read orders must match field
     * for field.
     */
    public static class ProjectsBean implements Parcelable {

        private String tags;
        private long id;//项目ID
        private long secpid;//二级项目
        private String name;//项目名
        private int type;//项目类型
        private String linkurl;//项目介绍
        private String imgurl;//项目图标
        /**
         * Both prices are longs, so they hold whole numbers only; any unit scaling is up to the
         * code that fills them.
         */
        private long oprice;//原价
        private long price;//销售价
        private long salecount;//销量
        private String remark;//备注信息

        public String getRemark() {
            return remark;
        }

        public void setRemark(String remark) {
            this.remark = remark;
        }

        public String getTags() {
            return tags;
        }

        public void setTags(String tags) {
            this.tags = tags;
        }

        public long getId() {
            return id;
        }

        public void setId(long id) {
            this.id = id;
        }

        public long getSecpid() {
            return secpid;
        }

        public void setSecpid(long secpid) {
            this.secpid = secpid;
        }

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public int getType() {
            return type;
        }

        public void setType(int type) {
            this.type = type;
        }

        public String getLinkurl() {
            return linkurl;
        }

        public void setLinkurl(String linkurl) {
            this.linkurl = linkurl;
        }

        public String getImgurl() {
            return imgurl;
        }

        public void setImgurl(String imgurl) {
            this.imgurl = imgurl;
        }

        public long getOprice() {
            return oprice;
        }

        public void setOprice(long oprice) {
            this.oprice = oprice;
        }

        public long getPrice() {
            return price;
        }

        public void setPrice(long price) {
            this.price = price;
        }

        public long getSalecount() {
            return salecount;
        }

        public void setSalecount(long salecount) {
            this.salecount = salecount;
        }

        /**
         * Prints every field except remark, so remark does not appear in logs built from this.
         */
        @Override
        public String toString() {
            return "ProjectsBean{" +
                    "tags='" + tags + '\'' +
                    ", id=" + id +
                    ", secpid=" + secpid +
                    ", name='" + name + '\'' +
                    ", type=" + type +
                    ", linkurl=" + linkurl +
                    ", imgurl=" + imgurl +
                    ", oprice=" + oprice +
                    ", price=" + price +
                    ", salecount=" + salecount +
                    '}';
        }

        /**
         * Declared because adding the Parcel constructor removes the implicit no-argument one;
         * without it, new ProjectsBean() would not compile.
         */
        public ProjectsBean() {
        }

        /**
         * Returning 0 tells Android the parcelled contents hold no file descriptors.
         */
        @Override
        public int describeContents() {
            return 0;
        }

        /**
         * Write order: tags, id, secpid, name, type, linkurl, imgurl, oprice, price, salecount,
         * remark. The constructor below must read the same types in this exact order, or every
         * later field is read from the wrong bytes.
         */
        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(this.tags);
            dest.writeLong(this.id);
            dest.writeLong(this.secpid);
            dest.writeString(this.name);
            dest.writeInt(this.type);
            dest.writeString(this.linkurl);
            dest.writeString(this.imgurl);
            dest.writeLong(this.oprice);
            dest.writeLong(this.price);
            dest.writeLong(this.salecount);
            dest.writeString(this.remark);
        }

        /**
         * Mirrors writeToParcel step for step. Only CREATOR calls this here, which is why it is
         * protected rather than public.
         */
        protected ProjectsBean(Parcel in) {
            this.tags = in.readString();
            this.id = in.readLong();
            this.secpid = in.readLong();
            this.name = in.readString();
            this.type = in.readInt();
            this.linkurl = in.readString();
            this.imgurl = in.readString();
            this.oprice = in.readLong();
            this.price = in.readLong();
            this.salecount = in.readLong();
            this.remark = in.readString();
        }

        /**
         * Android looks up this static field by name to rebuild items; the outer class also passes
         * it to createTypedArrayList for the projects list.
         */
        public static final Creator<ProjectsBean> CREATOR = new Creator<ProjectsBean>() {
            @Override
            public ProjectsBean createFromParcel(Parcel source) {
                return new ProjectsBean(source);
            }

            @Override
            public ProjectsBean[] newArray(int size) {
                return new ProjectsBean[size];
            }
        };
    }

    /**
     * Returns 0 because none of the parcelled fields is a file descriptor.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // iscollect goes first, then id and name. The Parcel constructor must read the same types
        // in this same order, or each later value lands in the wrong field.
        dest.writeInt(this.iscollect);
        dest.writeLong(this.id);
        dest.writeString(this.name);
        dest.writeString(this.tagids);
        dest.writeString(this.tagnames);
        dest.writeString(this.address);
        dest.writeLong(this.ordercount);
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
        // Paired with createStringArrayList in the constructor; a different pair of methods would
        // read the wrong layout.
        dest.writeStringList(this.adimgs);
        // Writes each project through ProjectsBean.writeToParcel, so any change to that method's
        // order also changes this parcel's layout.
        dest.writeTypedList(this.projects);
        // These last three fields follow the lists, so they are read only after both lists have
        // been fully consumed.
        dest.writeString(this.license);
        dest.writeInt(this.storestype);
        dest.writeInt(this.addtype);
    }

    /**
     * Required because the Parcel constructor below removes the implicit no-argument constructor;
     * without it, new StoreAllInfo() would not compile.
     */
    public StoreAllInfo() {
    }

    /**
     * Reads fields back in exactly the write order, with readInt, readLong, readDouble and
     * readString matching each write call's type.
     */
    protected StoreAllInfo(Parcel in) {
        this.iscollect = in.readInt();
        this.id = in.readLong();
        this.name = in.readString();
        this.tagids = in.readString();
        this.tagnames = in.readString();
        this.address = in.readString();
        this.ordercount = in.readLong();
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
        this.adimgs = in.createStringArrayList();
        // Rebuilds each project through ProjectsBean.CREATOR, which calls the nested Parcel
        // constructor once per element.
        this.projects = in.createTypedArrayList(ProjectsBean.CREATOR);
        this.license = in.readString();
        this.storestype = in.readInt();
        this.addtype = in.readInt();
    }

    /**
     * Android calls createFromParcel with the parcel positioned at this object's data, and
     * newArray when it needs a typed array of StoreAllInfo.
     */
    public static final Parcelable.Creator<StoreAllInfo> CREATOR = new Parcelable.Creator<StoreAllInfo>() {
        @Override
        public StoreAllInfo createFromParcel(Parcel source) {
            return new StoreAllInfo(source);
        }

        @Override
        public StoreAllInfo[] newArray(int size) {
            return new StoreAllInfo[size];
        }
    };
}
