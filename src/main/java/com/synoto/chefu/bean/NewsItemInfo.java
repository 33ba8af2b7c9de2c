/*
 * Holds one news item as a mutable bean that Android can pass between components through a Parcel.
 * writeToParcel puts all thirteen fields into the parcel, and the protected Parcel constructor
 * reads them back in the same order. CREATOR is the entry Android calls to run that constructor. A
 * Parcel carries no field names, so the write and read sequences must stay aligned: adding,
 * removing or reordering a field in one without the other shifts every later value.
 */
package com.synoto.chefu.bean;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * <p>描述：资讯实体</p>
 */

public class NewsItemInfo implements Parcelable {

    private long ID;
    private String Title;
    private String Content;
    private String Author;
    private String CreateTime;
    private int hits;
    private long AuthorID;
    private String AType;
    private String FirstImg;
    private int IsTop;
    private int praise;
    private int IsPraise;
    /**
     * toString leaves IsCollect out.
     */
    private int IsCollect;

    public int getIsCollect() {
        return IsCollect;
    }

    public void setIsCollect(int isCollect) {
        IsCollect = isCollect;
    }

    public long getID() {
        return ID;
    }

    public void setID(long ID) {
        this.ID = ID;
    }

    public String getTitle() {
        return Title;
    }

    public void setTitle(String Title) {
        this.Title = Title;
    }

    public String getContent() {
        return Content;
    }

    public void setContent(String Content) {
        this.Content = Content;
    }

    public String getAuthor() {
        return Author;
    }

    public void setAuthor(String Author) {
        this.Author = Author;
    }

    public String getCreateTime() {
        return CreateTime;
    }

    public void setCreateTime(String CreateTime) {
        this.CreateTime = CreateTime;
    }

    public int getHits() {
        return hits;
    }

    public void setHits(int hits) {
        this.hits = hits;
    }

    public long getAuthorID() {
        return AuthorID;
    }

    public void setAuthorID(long authorID) {
        AuthorID = authorID;
    }

    public String getAType() {
        return AType;
    }

    public void setAType(String AType) {
        this.AType = AType;
    }

    public String getFirstImg() {
        return FirstImg;
    }

    public void setFirstImg(String firstImg) {
        FirstImg = firstImg;
    }

    public int getIsTop() {
        return IsTop;
    }

    public void setIsTop(int IsTop) {
        this.IsTop = IsTop;
    }

    public int getPraise() {
        return praise;
    }

    public void setPraise(int praise) {
        this.praise = praise;
    }

    public int getIsPraise() {
        return IsPraise;
    }

    public void setIsPraise(int IsPraise) {
        this.IsPraise = IsPraise;
    }

    @Override
    public String toString() {
        return "NewsItemInfo{" +
                "ID=" + ID +
                ", Title='" + Title + '\'' +
                ", Content='" + Content + '\'' +
                ", Author='" + Author + '\'' +
                ", CreateTime='" + CreateTime + '\'' +
                ", hits=" + hits +
                ", AuthorID=" + AuthorID +
                ", AType='" + AType + '\'' +
                ", FirstImg='" + FirstImg + '\'' +
                ", IsTop=" + IsTop +
                ", praise=" + praise +
                ", IsPraise=" + IsPraise +
                '}';
    }

    /**
     * The no-argument constructor leaves every field at its default, 0 or null, for callers that
     * fill the item through setters.
     */
    public NewsItemInfo() {
    }

    @Override
    public int describeContents() {
        // Returning 0 declares that the parcel holds no file descriptors; none of the fields
        // written here is one.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // ID and AuthorID are written as longs and the other numbers as ints. The reader must call
        // readLong and readInt at the same positions, since a long takes eight bytes and an int
        // four.
        dest.writeLong(this.ID);
        // writeString accepts null, and readString then returns null, so unset text fields survive
        // the round trip.
        dest.writeString(this.Title);
        dest.writeString(this.Content);
        dest.writeString(this.Author);
        dest.writeString(this.CreateTime);
        dest.writeInt(this.hits);
        dest.writeLong(this.AuthorID);
        dest.writeString(this.AType);
        dest.writeString(this.FirstImg);
        dest.writeInt(this.IsTop);
        dest.writeInt(this.praise);
        dest.writeInt(this.IsPraise);
        // IsCollect is written last and read last, so it crosses the parcel even though toString
        // omits it.
        dest.writeInt(this.IsCollect);
    }

    /**
     * Reads the fields in the same sequence writeToParcel wrote them: long, four strings, int,
     * long, two strings, four ints.
     */
    protected NewsItemInfo(Parcel in) {
        this.ID = in.readLong();
        this.Title = in.readString();
        this.Content = in.readString();
        this.Author = in.readString();
        this.CreateTime = in.readString();
        this.hits = in.readInt();
        this.AuthorID = in.readLong();
        this.AType = in.readString();
        this.FirstImg = in.readString();
        this.IsTop = in.readInt();
        this.praise = in.readInt();
        this.IsPraise = in.readInt();
        this.IsCollect = in.readInt();
    }

    public static final Parcelable.Creator<NewsItemInfo> CREATOR = new Parcelable.Creator<NewsItemInfo>() {
        @Override
        public NewsItemInfo createFromParcel(Parcel source) {
            return new NewsItemInfo(source);
        }

        @Override
        public NewsItemInfo[] newArray(int size) {
            return new NewsItemInfo[size];
        }
    };
}
