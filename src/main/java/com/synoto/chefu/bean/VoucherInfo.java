/*
 * Holds one voucher record as a plain mutable bean with a getter and a setter per field and no
 * other behaviour. begintime, endtime and usetime are kept as strings, so parsing and comparing
 * them is left to callers. isallstores, vtype and status are raw ints whose values are not defined
 * or checked here.
 */
package com.synoto.chefu.bean;

public class VoucherInfo {

    private String batchname;
    private String code;
    /**
     * isallstores is an int rather than a boolean, and nothing here ties it to allstoresid or
     * allstroesname, so keeping the three consistent falls to whoever sets them.
     */
    private int isallstores;
    /**
     * The field and its accessors are spelled allstroesname, so anything that matches by field or
     * method name must use that exact spelling.
     */
    private String allstroesname;
    private String allstoresid;
    private String begintime;
    private String endtime;
    /**
     * residue, mostdiscount and singlepurchase default to 0.0 when never set, which cannot be told
     * apart from an explicit zero.
     */
    private double residue;
    private int vtype;
    private int status;
    /**
     * typeid and projectid are longs that default to 0, while their companions typenames and
     * projectnames default to null.
     */
    private long typeid;
    private String typenames;
    private long projectid;
    private String projectnames;
    private double mostdiscount;
    private double singlepurchase;
    /**
     * useorderid and usetime are strings that stay null until set.
     */
    private String useorderid;
    private String usetime;

    public String getBatchname() {
        return batchname;
    }

    public void setBatchname(String batchname) {
        this.batchname = batchname;
    }

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public int getIsallstores() {
        return isallstores;
    }

    public void setIsallstores(int isallstores) {
        this.isallstores = isallstores;
    }

    public String getAllstroesname() {
        return allstroesname;
    }

    public void setAllstroesname(String allstroesname) {
        this.allstroesname = allstroesname;
    }

    public String getAllstoresid() {
        return allstoresid;
    }

    public void setAllstoresid(String allstoresid) {
        this.allstoresid = allstoresid;
    }

    public String getBegintime() {
        return begintime;
    }

    public void setBegintime(String begintime) {
        this.begintime = begintime;
    }

    public String getEndtime() {
        return endtime;
    }

    public void setEndtime(String endtime) {
        this.endtime = endtime;
    }

    public double getResidue() {
        return residue;
    }

    public void setResidue(double residue) {
        this.residue = residue;
    }

    public int getVtype() {
        return vtype;
    }

    public void setVtype(int vtype) {
        this.vtype = vtype;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public long getTypeid() {
        return typeid;
    }

    public void setTypeid(long typeid) {
        this.typeid = typeid;
    }

    public String getTypenames() {
        return typenames;
    }

    public void setTypenames(String typenames) {
        this.typenames = typenames;
    }

    public long getProjectid() {
        return projectid;
    }

    public void setProjectid(long projectid) {
        this.projectid = projectid;
    }

    public String getProjectnames() {
        return projectnames;
    }

    public void setProjectnames(String projectnames) {
        this.projectnames = projectnames;
    }

    public double getMostdiscount() {
        return mostdiscount;
    }

    public void setMostdiscount(double mostdiscount) {
        this.mostdiscount = mostdiscount;
    }

    public double getSinglepurchase() {
        return singlepurchase;
    }

    public void setSinglepurchase(double singlepurchase) {
        this.singlepurchase = singlepurchase;
    }

    public String getUseorderid() {
        return useorderid;
    }

    public void setUseorderid(String useorderid) {
        this.useorderid = useorderid;
    }

    public String getUsetime() {
        return usetime;
    }

    public void setUsetime(String usetime) {
        this.usetime = usetime;
    }
}
