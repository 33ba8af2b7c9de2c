/*
 * Holds one order as plain mutable fields with a getter and setter for each, plus a nested
 * DetailsBean type for the order's line items, kept in a list. No method computes anything: each
 * setter stores its argument unchanged and each getter returns the stored value. Totals such as
 * TotalAmount, PreferentialPrice and RealPay are therefore only as consistent as the code that
 * fills them. Unset numeric fields read as 0, and unset strings and the Details list read as null.
 * The two toString methods build one-line dumps for logging, and the order's dump embeds each line
 * item's through the list's own string form.
 */
package com.synoto.chefu.bean;

import java.util.List;

/**
 * 订单信息
 */
public class OrderInfo {

    /**
     * Field names start with a capital letter, and most setter parameters below share the exact
     * name, so those setters depend on the this. qualifier to reach the field.
     */
    private long OrderID;
    private String OrderTime;
    private int OrderStatus;
    /**
     * Money values here are doubles, so arithmetic on them carries binary rounding; for example
     * 0.1 + 0.2 gives 0.30000000000000004, which matters when such values are compared for
     * equality or printed without formatting.
     */
    private double TotalAmount;
    private String OrderType;
    private String PayTime;
    private String SendTime;
    private int SendStatus;
    private long ProjectID;
    private int IsEvaluation;//是否允许评论
    private long StoresID;
    private String StoreName;
    private double PreferentialPrice;
    private String VoucheCode;
    /**
     * A long holds whole numbers only, unlike the double PreferentialPrice next to it; assigning a
     * fractional amount here needs an explicit cast that drops the fraction, so 12.9 becomes 12.
     */
    private long VDiscounts;
    /**
     * Declared as double here but as long in DetailsBean; copying this value into a line item
     * needs a cast that truncates, so 3.5 would become 3.
     */
    private double IntegralPrice;
    private String Logistics;
    private String LogisticsNo;
    private int PayType;
    private String PayNo;
    /**
     * Declared as long here but as int in DetailsBean; a value above 2147483647 cannot be copied
     * into a line item without overflowing.
     */
    private long UseIntegral;
    private double RealPay;
    private String Contact;
    private String Tel;
    private String Addr;
    private String ProductName;
    private int TheDoor;
    private String CarNum;
    private String BuyYear;
    private String Mileage;
    private String CheckCode;
    private String Remark;
    /**
     * Stored as a long, not a String or boolean, so any meaning attached to particular numbers is
     * decided by the code that reads it.
     */
    private long AfterSales;
    private String StoreTel;
    private String StoreAddr;
    private String CarType;
    private double Courierfees;//运费
    /**
     * Kept as a String like the other time fields; nothing in this class parses or checks it, so
     * its format is whatever the data supplier used.
     */
    private String PayTimeOut;
    /**
     * Null until setDetails is called; code that loops over the items must check for null first.
     */
    private List<DetailsBean> Details;

    public String getPayTimeOut() {
        return PayTimeOut;
    }

    /**
     * The parameter name differs from the field only by case, so the plain assignment reaches the
     * field without this. The same holds for setCourierfees.
     */
    public void setPayTimeOut(String payTimeOut) {
        PayTimeOut = payTimeOut;
    }

    public double getCourierfees() {
        return Courierfees;
    }

    public void setCourierfees(double courierfees) {
        Courierfees = courierfees;
    }

    public long getOrderID() {
        return OrderID;
    }

    /**
     * The parameter has the field's exact name and shadows it, so this. is required. Without it
     * the parameter would be assigned to itself and the field would stay 0.
     */
    public void setOrderID(long OrderID) {
        this.OrderID = OrderID;
    }

    public String getOrderTime() {
        return OrderTime;
    }

    public void setOrderTime(String OrderTime) {
        this.OrderTime = OrderTime;
    }

    public int getOrderStatus() {
        return OrderStatus;
    }

    public void setOrderStatus(int OrderStatus) {
        this.OrderStatus = OrderStatus;
    }

    public double getTotalAmount() {
        return TotalAmount;
    }

    public void setTotalAmount(double TotalAmount) {
        this.TotalAmount = TotalAmount;
    }

    public String getOrderType() {
        return OrderType;
    }

    public void setOrderType(String OrderType) {
        this.OrderType = OrderType;
    }

    public String getPayTime() {
        return PayTime;
    }

    public void setPayTime(String PayTime) {
        this.PayTime = PayTime;
    }

    public String getSendTime() {
        return SendTime;
    }

    public void setSendTime(String SendTime) {
        this.SendTime = SendTime;
    }

    public int getSendStatus() {
        return SendStatus;
    }

    public void setSendStatus(int SendStatus) {
        this.SendStatus = SendStatus;
    }

    public long getProjectID() {
        return ProjectID;
    }

    public void setProjectID(long ProjectID) {
        this.ProjectID = ProjectID;
    }

    public int getIsEvaluation() {
        return IsEvaluation;
    }

    public void setIsEvaluation(int IsEvaluation) {
        this.IsEvaluation = IsEvaluation;
    }

    public long getStoresID() {
        return StoresID;
    }

    public void setStoresID(long StoresID) {
        this.StoresID = StoresID;
    }

    public String getStoreName() {
        return StoreName;
    }

    public void setStoreName(String StoreName) {
        this.StoreName = StoreName;
    }

    public double getPreferentialPrice() {
        return PreferentialPrice;
    }

    public void setPreferentialPrice(double PreferentialPrice) {
        this.PreferentialPrice = PreferentialPrice;
    }

    public String getVoucheCode() {
        return VoucheCode;
    }

    public void setVoucheCode(String VoucheCode) {
        this.VoucheCode = VoucheCode;
    }

    public long getVDiscounts() {
        return VDiscounts;
    }

    public void setVDiscounts(long VDiscounts) {
        this.VDiscounts = VDiscounts;
    }

    public double getIntegralPrice() {
        return IntegralPrice;
    }

    public void setIntegralPrice(double IntegralPrice) {
        this.IntegralPrice = IntegralPrice;
    }

    public String getLogistics() {
        return Logistics;
    }

    public void setLogistics(String Logistics) {
        this.Logistics = Logistics;
    }

    public String getLogisticsNo() {
        return LogisticsNo;
    }

    public void setLogisticsNo(String LogisticsNo) {
        this.LogisticsNo = LogisticsNo;
    }

    public int getPayType() {
        return PayType;
    }

    public void setPayType(int PayType) {
        this.PayType = PayType;
    }

    public String getPayNo() {
        return PayNo;
    }

    public void setPayNo(String PayNo) {
        this.PayNo = PayNo;
    }

    public long getUseIntegral() {
        return UseIntegral;
    }

    public void setUseIntegral(long UseIntegral) {
        this.UseIntegral = UseIntegral;
    }

    public double getRealPay() {
        return RealPay;
    }

    public void setRealPay(double RealPay) {
        this.RealPay = RealPay;
    }

    public String getContact() {
        return Contact;
    }

    public void setContact(String Contact) {
        this.Contact = Contact;
    }

    public String getTel() {
        return Tel;
    }

    public void setTel(String Tel) {
        this.Tel = Tel;
    }

    public String getAddr() {
        return Addr;
    }

    public void setAddr(String Addr) {
        this.Addr = Addr;
    }

    public String getProductName() {
        return ProductName;
    }

    public void setProductName(String ProductName) {
        this.ProductName = ProductName;
    }

    public int getTheDoor() {
        return TheDoor;
    }

    public void setTheDoor(int TheDoor) {
        this.TheDoor = TheDoor;
    }

    public String getCarNum() {
        return CarNum;
    }

    public void setCarNum(String CarNum) {
        this.CarNum = CarNum;
    }

    public String getBuyYear() {
        return BuyYear;
    }

    public void setBuyYear(String BuyYear) {
        this.BuyYear = BuyYear;
    }

    public String getMileage() {
        return Mileage;
    }

    public void setMileage(String Mileage) {
        this.Mileage = Mileage;
    }

    public String getCheckCode() {
        return CheckCode;
    }

    public void setCheckCode(String CheckCode) {
        this.CheckCode = CheckCode;
    }

    public String getRemark() {
        return Remark;
    }

    public void setRemark(String Remark) {
        this.Remark = Remark;
    }

    public long getAfterSales() {
        return AfterSales;
    }

    public void setAfterSales(long AfterSales) {
        this.AfterSales = AfterSales;
    }

    public String getStoreTel() {
        return StoreTel;
    }

    public void setStoreTel(String StoreTel) {
        this.StoreTel = StoreTel;
    }

    public String getStoreAddr() {
        return StoreAddr;
    }

    public void setStoreAddr(String StoreAddr) {
        this.StoreAddr = StoreAddr;
    }

    public String getCarType() {
        return CarType;
    }

    public void setCarType(String CarType) {
        this.CarType = CarType;
    }

    /**
     * Returns the stored list reference itself, which may be null, so changes a caller makes to it
     * change this order's items.
     */
    public List<DetailsBean> getDetails() {
        return Details;
    }

    /**
     * Stores the caller's list reference as given, so later changes to that list show up here;
     * passing null clears the items.
     */
    public void setDetails(List<DetailsBean> Details) {
        this.Details = Details;
    }

    /**
     * Lists the fields in declaration order up to CarType and then Details. PayTimeOut and
     * Courierfees are not part of the output, so they do not show in logs built from it.
     */
    @Override
    public String toString() {
        // String concatenation turns null strings into the text null, so an unset field prints as,
        // for example, Tel='null' rather than failing.
        return "OrderInfo{" +
                "OrderID='" + OrderID + '\'' +
                ", OrderTime='" + OrderTime + '\'' +
                ", OrderStatus=" + OrderStatus +
                ", TotalAmount=" + TotalAmount +
                ", OrderType='" + OrderType + '\'' +
                ", PayTime='" + PayTime + '\'' +
                ", SendTime='" + SendTime + '\'' +
                ", SendStatus=" + SendStatus +
                ", ProjectID=" + ProjectID +
                ", IsEvaluation=" + IsEvaluation +
                ", StoresID=" + StoresID +
                ", StoreName='" + StoreName + '\'' +
                ", PreferentialPrice=" + PreferentialPrice +
                ", VoucheCode='" + VoucheCode + '\'' +
                ", VDiscounts=" + VDiscounts +
                ", IntegralPrice=" + IntegralPrice +
                ", Logistics='" + Logistics + '\'' +
                ", LogisticsNo='" + LogisticsNo + '\'' +
                ", PayType=" + PayType +
                ", PayNo='" + PayNo + '\'' +
                ", UseIntegral=" + UseIntegral +
                ", RealPay=" + RealPay +
                ", Contact='" + Contact + '\'' +
                ", Tel='" + Tel + '\'' +
                ", Addr='" + Addr + '\'' +
                ", ProductName='" + ProductName + '\'' +
                ", TheDoor=" + TheDoor +
                ", CarNum='" + CarNum + '\'' +
                ", BuyYear='" + BuyYear + '\'' +
                ", Mileage='" + Mileage + '\'' +
                ", CheckCode='" + CheckCode + '\'' +
                ", Remark='" + Remark + '\'' +
                ", AfterSales=" + AfterSales +
                ", StoreTel='" + StoreTel + '\'' +
                ", StoreAddr='" + StoreAddr + '\'' +
                ", CarType='" + CarType + '\'' +
                ", Details=" + Details +
                '}';
    }

    /**
     * One line item of an order, using the same one-field-per-value design as the outer class. It
     * links to its order only through the OrderID value it carries. Because it is a static nested
     * class, it can be created without an OrderInfo instance.
     */
    public static class DetailsBean {

        /**
         * A long, so it holds whole amounts only. The item's Amount, by contrast, is a double.
         */
        private long Thefreight;
        private long OrderID;
        private double Amount;
        private int IsEvaluation;
        private long StoresID;
        private double PreferentialPrice;
        private String VoucheCode;
        private long VDiscounts;
        private long ProjectID;
        private long GoodsID;
        private String GoodsImg;
        /**
         * An int here but a long at the order level, so its range is narrower than the order's
         * total.
         */
        private int UseIntegral;
        private long IntegralPrice;
        /**
         * Defaults to 0 when unset; code that multiplies by it to get a line total gets 0 in that
         * case.
         */
        private int Num;
        private String Name;
        private String Attach;

        public long getThefreight() {
            return Thefreight;
        }

        /**
         * As in the outer class, the lower-case parameter does not shadow the field, so no this.
         * is needed here.
         */
        public void setThefreight(long thefreight) {
            Thefreight = thefreight;
        }

        public long getOrderID() {
            return OrderID;
        }

        public void setOrderID(long OrderID) {
            this.OrderID = OrderID;
        }

        public double getAmount() {
            return Amount;
        }

        public void setAmount(double Amount) {
            this.Amount = Amount;
        }

        public int getIsEvaluation() {
            return IsEvaluation;
        }

        public void setIsEvaluation(int IsEvaluation) {
            this.IsEvaluation = IsEvaluation;
        }

        public long getStoresID() {
            return StoresID;
        }

        public void setStoresID(long StoresID) {
            this.StoresID = StoresID;
        }

        public double getPreferentialPrice() {
            return PreferentialPrice;
        }

        public void setPreferentialPrice(double PreferentialPrice) {
            this.PreferentialPrice = PreferentialPrice;
        }

        public String getVoucheCode() {
            return VoucheCode;
        }

        public void setVoucheCode(String VoucheCode) {
            this.VoucheCode = VoucheCode;
        }

        public long getVDiscounts() {
            return VDiscounts;
        }

        public void setVDiscounts(long VDiscounts) {
            this.VDiscounts = VDiscounts;
        }

        public long getProjectID() {
            return ProjectID;
        }

        public void setProjectID(long ProjectID) {
            this.ProjectID = ProjectID;
        }

        public long getGoodsID() {
            return GoodsID;
        }

        public void setGoodsID(long GoodsID) {
            this.GoodsID = GoodsID;
        }

        public String getGoodsImg() {
            return GoodsImg;
        }

        public void setGoodsImg(String GoodsImg) {
            this.GoodsImg = GoodsImg;
        }

        public int getUseIntegral() {
            return UseIntegral;
        }

        public void setUseIntegral(int UseIntegral) {
            this.UseIntegral = UseIntegral;
        }

        public long getIntegralPrice() {
            return IntegralPrice;
        }

        public void setIntegralPrice(long IntegralPrice) {
            this.IntegralPrice = IntegralPrice;
        }

        public int getNum() {
            return Num;
        }

        public void setNum(int Num) {
            this.Num = Num;
        }

        public String getName() {
            return Name;
        }

        public void setName(String Name) {
            this.Name = Name;
        }

        public String getAttach() {
            return Attach;
        }

        public void setAttach(String Attach) {
            this.Attach = Attach;
        }

        /**
         * Unlike the outer toString, this covers all sixteen fields of the item, in declaration
         * order. Each item's text is what the order's Details part of its dump shows.
         */
        @Override
        public String toString() {
            return "DetailsBean{" +
                    "Thefreight=" + Thefreight +
                    ", OrderID=" + OrderID +
                    ", Amount=" + Amount +
                    ", IsEvaluation=" + IsEvaluation +
                    ", StoresID=" + StoresID +
                    ", PreferentialPrice=" + PreferentialPrice +
                    ", VoucheCode='" + VoucheCode + '\'' +
                    ", VDiscounts=" + VDiscounts +
                    ", ProjectID=" + ProjectID +
                    ", GoodsID=" + GoodsID +
                    ", GoodsImg='" + GoodsImg + '\'' +
                    ", UseIntegral=" + UseIntegral +
                    ", IntegralPrice=" + IntegralPrice +
                    ", Num=" + Num +
                    ", Name='" + Name + '\'' +
                    ", Attach='" + Attach + '\'' +
                    '}';
        }
    }
}
