package com.synoto.chefu.http;

import com.dortafen.util.net.NetUtil.HttpCallback;
import com.dortafen.util.net.model.HttpRequestModel.HttpType;
import com.dortafen.util.net.typer.tag.Request;
import com.dortafen.util.net.typer.tag.Result;
import com.dortafen.util.net.typer.tag.SignParam;

import org.json.JSONArray;

/**
 * api
 *
 */
public interface CheFuApi {

    /**
     * 版本信息
     */
    @Request(url = "/api/appversion/check", value = HttpType.HTTP_GET)
    void checkVersion(@SignParam("Version") String Version, @Result HttpCallback httpCallback);
    /**
     * APP信息
     */
    @Request(url = "/api/appversion/check", value = HttpType.HTTP_GET)
    void checkApp(@SignParam("DeviceType") String deviceType, @Result HttpCallback httpCallback);

    /**
     * 资讯列表
     */
    @Request(url = "/api/Article/GetArticleByPages", value = HttpType.HTTP_POST)
    void getNews(@SignParam("AType") String aType,@SignParam("Title") String Title, @SignParam("currentpage") int currentpage, @SignParam("pagesize") int pagesize, @Result HttpCallback httpCallback);



    /**
     * 登录
     *
     * @param logintype
     * @param username
     * @param userpwd
     * @param openid
     * @param token
     * @param mobilephone
     * @param code
     * @param nickname
     * @param headimg
     * @param httpCallback
     */
    @Request(url = "/api/user/Login", value = HttpType.HTTP_POST)
    void login(@SignParam("logintype") int logintype, @SignParam("username") String username, @SignParam("userpwd") String userpwd, @SignParam("openid") String openid, @SignParam("token") String token, @SignParam("mobilephone") String mobilephone, @SignParam("code") String code, @SignParam("nickname") String nickname, @SignParam("headimg") String headimg, @Result HttpCallback httpCallback);


    /**
     * 点赞
     *
     * @param id
     * @param httpCallback
     */
    void praiseNews(@SignParam long id, @Result HttpCallback httpCallback);


    /**
     * 取消点赞
     *
     * @param id
     * @param httpCallback
     */
    void cancelPraiseNews(@SignParam long id, @Result HttpCallback httpCallback);




    /**
     * 获取短信验证码
     */
    @Request(url = "/api/user/GetMobileCode", value = HttpType.HTTP_POST)
    void getMobileCode(@SignParam("Codetype") int Codetype, @SignParam("Mobilephone") String Mobilephone, @Result HttpCallback httpCallback);
    /**
     * 注册
     */
    @Request(url = "/api/user/Reg", value = HttpType.HTTP_POST)
    void registUser(@SignParam("regtype") int regtype, @SignParam("username") String username,@SignParam("userpwd") String userpwd,@SignParam("mobilephone") String mobilephone,@SignParam("code") String code,@SignParam("invitecode") String invitecode,@SignParam("serverbindcode") String serverbindcode, @Result HttpCallback httpCallback);
    /**
     * 修改密码
     */
    @Request(url = "/api/user/updatepwd", value = HttpType.HTTP_POST)
    void updatePwd(@SignParam("mobilephone") String mobilephone, @SignParam("Userpwd") String Userpwd,@SignParam("code") String code,@SignParam("Type") int Type, @Result HttpCallback httpCallback);
    /**
     * 获取个人信息
     */
    @Request(url = "/api/user/userinfo", value = HttpType.HTTP_GET)
    void getUserInfo(@SignParam("Token") String Token, @Result HttpCallback httpCallback);
    /**
     * 保存用户头像
     */
    @Request(url = "/api/user/saveheadimg", value = HttpType.HTTP_POST)
    void updateUserIcon(@SignParam("imgbase") String imgbase,@SignParam("imgext") String imgext, @Result HttpCallback httpCallback);
    /**
     * 修改用户信息
     */
    @Request(url = "/api/user/saveuserinfo2", value = HttpType.HTTP_POST)
    void updateUserInfo(@SignParam("m_nickname") String nickname, @SignParam("m_sex") int m_sex, @SignParam("m_birthday") String m_birthday, @Result HttpCallback httpCallback);
    /**
     * 获取收藏
     */
    @Request(url = "/api/Favorites/List", value = HttpType.HTTP_GET)
    void getCollection(@SignParam("Title") String Title, @SignParam("Type") int Type, @SignParam("Lat") double Lat, @SignParam("Lng") double Lng, @SignParam("Currentpage") int Currentpage, @SignParam("Pagesize") int Pagesize, @Result HttpCallback httpCallback);
    /**
     * 获取足迹
     */
    @Request(url = "/api/track/List", value = HttpType.HTTP_GET)
    void getTrack(@SignParam("Title") String Title, @SignParam("Type") int Type, @SignParam("Lat") double Lat, @SignParam("Lng") double Lng, @SignParam("Currentpage") int Currentpage, @SignParam("Pagesize") int Pagesize, @Result HttpCallback httpCallback);
    /**
     * 获取收货地址列表
     */
    @Request(url = "/api/useraddress/List", value = HttpType.HTTP_GET)
    void getUserAddrs(@Result HttpCallback httpCallback);
    /**
     * 修改收货地址
     */
    @Request(url = "/api/useraddress/update", value = HttpType.HTTP_POST)
    void updateUserAddrs(@SignParam("id") long id,@SignParam("provinces") String provinces,@SignParam("citys") String citys,@SignParam("county") String county,@SignParam("address") String address,@SignParam("contactname") String contactname,@SignParam("phone") String phone,@SignParam("postcode") String postcode,@SignParam("remark") String remark,@SignParam("IsDefault") int IsDefault, @Result HttpCallback httpCallback);
    /**
     * 删除地址
     */
    @Request(url = "/api/useraddress/del", value = HttpType.HTTP_POST)
    void delUserAddrs(@SignParam("id") long id, @Result HttpCallback httpCallback);
    /**
     * 获取消息列表
     */
    @Request(url = "/api/UserMsg/GetUserMsg", value = HttpType.HTTP_GET)
    void getMsg(@SignParam("currentpage") int currentpage,@SignParam("pagesize") int pagesize, @Result HttpCallback httpCallback);
    /**
     * 收藏
     */
    @Request(url = "/api/Favorites/collection", value = HttpType.HTTP_POST)
    void collectContent(@SignParam("id") long id, @SignParam("title") String title, @SignParam("logo") String logo, @SignParam("type") int Type, @Result HttpCallback httpCallback);
    /**
     * 取消收藏
     */
    @Request(url = "/api/Favorites/Del", value = HttpType.HTTP_POST)
    void delCollect(@SignParam("id") long id, @Result HttpCallback httpCallback);
    /**
     * 礼品券
     */
    @Request(url = "/api/voucher/gift", value = HttpType.HTTP_POST)
    void getGiftVoucher(@SignParam("gifttype") int gifttype,@SignParam("storesid") long storesid,@SignParam("projectid") long projectid, @Result HttpCallback httpCallback);
    /**
     * 优惠券列表
     */
    @Request(url = "/api/Voucher/List", value = HttpType.HTTP_GET)
    void getVoucherList(@SignParam("vtype") int vtype,@SignParam("status") int status,@SignParam("isallstores") int isallstores,@SignParam("storesid") long storesid,@SignParam("projectid") long projectid,@SignParam("typeid") int typeid,@SignParam("currentpage") int currentpage,@SignParam("pagesize") int pagesize, @Result HttpCallback httpCallback);
    /**
     * 优惠券类型统计
     */
    @Request(url = "/api/Voucher/CountList", value = HttpType.HTTP_GET)
    void getVoucherCount(@SignParam("vtype") int vtype,@SignParam("status") int status,@SignParam("isallstores") int isallstores,@SignParam("storesid") long storesid,@SignParam("projectid") long projectid,@SignParam("typeid") int typeid, @Result HttpCallback httpCallback);
    /**
     * 可用优惠券
     */
    @Request(url = "/api/Voucher/UsableList", value = HttpType.HTTP_GET)
    void getUsableVoucher(@SignParam("storesid") long storesid,@SignParam("projected") long projected,@SignParam("orderid") long orderid,@SignParam("orderprice") double orderprice,@SignParam("currentpage") int currentpage,@SignParam("pagesize") int pagesize, @Result HttpCallback httpCallback);
    /**
     * 订单统计
     */
    @Request(url = "/api/Order/OrderCount", value = HttpType.HTTP_GET)
    void getOrderCount(@SignParam("OrderStatus") int OrderStatus, @Result HttpCallback httpCallback);
    /**
     * 创建订单
     */
    @Request(url = "/api/Order/CreateOrder", value = HttpType.HTTP_POST)
    void createOrder(@SignParam("TotalAmount") double TotalAmount, @SignParam("OrderType") String OrderType, @SignParam("StoresID") long StoresID, @SignParam("Contact") String Contact, @SignParam("Tel") String Tel, @SignParam("Addr") String Addr, @SignParam("thedoor") int thedoor, @SignParam("ProjectID") long ProjectID, @SignParam("CarNum") String CarNum, @SignParam("BuyYear") String BuyYear, @SignParam("Mileage") String Mileage, @SignParam("CarType") String CarType, @SignParam("Courierfees") int Courierfees, @SignParam("Details") JSONArray details, @Result HttpCallback httpCallback);
    /**
     * 支付订单
     */
    @Request(url = "/api/Order/PayOrder", value = HttpType.HTTP_POST)
    void pay(@SignParam("orderid") long orderid,@SignParam("preferentialprice") double preferentialprice,@SignParam("vouchecode") String vouchecode,@SignParam("vdiscounts") double vdiscounts,@SignParam("paytype") int paytype,@SignParam("useintegral") double useintegral,@SignParam("realpay") double realpay, @Result HttpCallback httpCallback);
    /**
     * 通过状态获取订单
     */
    @Request(url = "/api/Order/GetOrderByUserID", value = HttpType.HTTP_POST)
    void getOrders(@SignParam("OrderStatus") int OrderStatus, @SignParam("ReturnDetail") int ReturnDetail, @SignParam("Currentpage") int Currentpage, @SignParam("Pagesize") int Pagesize, @Result HttpCallback httpCallback);
    /**
     * 通过ID获取订单
     */
    @Request(url = "/api/Order/GetOrderByOrderID", value = HttpType.HTTP_POST)
    void getOrderById(@SignParam("OrderID") String OrderID, @Result HttpCallback httpCallback);
    /**
     * 取消订单
     */
    @Request(url = "/api/Order/CancelOrder", value = HttpType.HTTP_POST)
    void cancelOrder(@SignParam("OrderID") long OrderID, @SignParam("OrderStatus") int OrderStatus, @SignParam("CancelType") int CancelType, @Result HttpCallback httpCallback);
    /**
     * 订单状态变更
     */
    @Request(url = "/api/Order/ChangeOrderState", value = HttpType.HTTP_POST)
    void changeOrder(@SignParam("OrderID") long OrderID, @SignParam("OrderStatus") int OrderStatus, @Result HttpCallback httpCallback);
    /**
     * 通过上级节点获取字段数据
     */
    @Request(url = "/api/Code/GetCodeByParentCodeValue", value = HttpType.HTTP_POST)
    void getCodeByParent(@SignParam("ParentCodeValue") String ParentCodeValue, @Result HttpCallback httpCallback);
    /**
     * 获取用户邀请数据
     */
    @Request(url = "/api/integral/invite", value = HttpType.HTTP_GET)
    void getInviteInfo(@SignParam("Token") String Token, @SignParam("currentpage") int currentpage, @SignParam("pagesize") int pagesize, @Result HttpCallback httpCallback);
    /**
     * 签到
     */
    @Request(url = "/api/integral/daysign", value = HttpType.HTTP_POST)
    void userSign(@Result HttpCallback httpCallback);
    /**
     * 提现
     */
    @Request(url = "/api/user/withdrawal", value = HttpType.HTTP_POST)
    void withdrawal(@SignParam("Content") String Content, @SignParam("Type") int Type, @SignParam("Amount") double Amount, @SignParam("Account") String Account, @Result HttpCallback httpCallback);
    /**
     * 签到列表
     */
    @Request(url = "/api/integral/SignList", value = HttpType.HTTP_GET)
    void getSignList(@SignParam("currentpage") int currentpage, @SignParam("pagesize") int pagesize, @Result HttpCallback httpCallback);
    /**
     * 提交订单商品的真实数据
     */
    @Request(url = "/api/Integral/GetShoppingCar", value = HttpType.HTTP_GET)
    void getGoodsRealInfo(@SignParam("IDs") String IDs, @Result HttpCallback httpCallback);
    /**
     * 获取商城评论
     */
    @Request(url = "/api/mall/evaluation", value = HttpType.HTTP_GET)
    void getMallComm(@SignParam("storesid") long storesid, @SignParam("currentpage") int currentpage, @SignParam("pagesize") int pagesize, @Result HttpCallback httpCallback);
    /**
     * 商城
     */
    @Request(url = "/api/Mall/MallList", value = HttpType.HTTP_GET)
    void getMallList(@SignParam("type") int type,@SignParam("istop") int istop,@SignParam("currentpage") int currentpage,@SignParam("pagesize") int pagesize, @Result HttpCallback httpCallback);
    /**
     * 商城商品搜索
     */
    @Request(url = "/api/Mall/MallList", value = HttpType.HTTP_GET)
    void getMallList(@SignParam("title") String title,@SignParam("type") int type,@SignParam("istop") int istop,@SignParam("currentpage") int currentpage,@SignParam("pagesize") int pagesize, @Result HttpCallback httpCallback);
    /**
     * 商品详细
     */
    @Request(url = "/api/integral/MallDetail", value = HttpType.HTTP_GET)
    void getGoodsInfo(@SignParam("id") long id, @Result HttpCallback httpCallback);
    /**
     * 商城商品详细
     */
    @Request(url = "/api/Mall/MallDetail", value = HttpType.HTTP_GET)
    void getMallGoodsDetail(@SignParam("id") long id, @Result HttpCallback httpCallback);
    /**
     * 商城搜索
     */
    @Request(url = "/api/Mall/MallList", value = HttpType.HTTP_GET)
    void searchMall(@SignParam("type") int type,@SignParam("title") String title,@SignParam("storesid") long storesid,@SignParam("orderbytype") int orderbytype,@SignParam("desc") int desc,@SignParam("currentpage") int currentpage,@SignParam("pagesize") int pagesize, @Result HttpCallback httpCallback);
    /**
     * 商铺信息
     */
    @Request(url = "/api/stores/detail", value = HttpType.HTTP_GET)
    void getStoreInfo(@SignParam("Token") String Token, @SignParam("Storesid") long Storesid, @Result HttpCallback httpCallback);
    /**
     * 商铺搜索
     */
    @Request(url = "/api/stores/list", value = HttpType.HTTP_GET)
    void getStores(@SignParam("projectid") int projectid, @SignParam("TagId") int TagId, @SignParam("storesname") String storesname,@SignParam("lat") double lat,@SignParam("lng") double lng,@SignParam("provinces") String provinces,@SignParam("citys") String citys,@SignParam("stroesattr") int stroesattr,@SignParam("ischoiceness") int ischoiceness,@SignParam("currentpage") int currentpage,@SignParam("pagesize") int pagesize, @Result HttpCallback httpCallback);
    /**
     * 商城商铺列表
     */
    @Request(url = "/api/Mall/StoresList", value = HttpType.HTTP_GET)
    void getMallStores(@SignParam("stroestype") long stroestype, @SignParam("tagid") long tagid, @SignParam("storesname") String storesname,@SignParam("lng") double lng,@SignParam("lat") double lat,@SignParam("currentpage") int currentpage,@SignParam("pagesize") int pagesize, @Result HttpCallback httpCallback);
    /**
     * 商铺项目
     */
    @Request(url = "/api/stores/goodsitem", value = HttpType.HTTP_GET)
    void getStoreItem(@SignParam("storesid") long storesid, @SignParam("projectid") long projectid, @Result HttpCallback httpCallback);
    /**
     * 轮胎-获取品牌
     */
    @Request(url = "/api/tyreoil/goodsbrand", value = HttpType.HTTP_GET)
    void getTyreBrand(@SignParam("type") int type, @SignParam("storesid") long storesid, @SignParam("currentpage") int currentpage, @SignParam("pagesize") int pagesize, @Result HttpCallback httpCallback);
    /**
     * 轮胎-根据条件获取轮胎信息
     */
    @Request(url = "/api/tyreoil/goodsspecattr", value = HttpType.HTTP_GET)
    void getTyreGoods(@SignParam("type") int type, @SignParam("bid") long bid, @SignParam("storesid") long storesid, @SignParam("specid") long specid, @SignParam("currentpage") int currentpage, @SignParam("pagesize") int pagesize, @Result HttpCallback httpCallback);
    /**
     * 添加购物车
     */
    @Request(url = "/api/UserShoppingCar/AddToShoppingCar", value = HttpType.HTTP_GET)
    void addShoppingCar(@SignParam("StoresID") long StoresID,@SignParam("MID") long MID,@SignParam("AttrID") long AttrID,@SignParam("Attr") String Attr,@SignParam("Count") int Count, @Result HttpCallback httpCallback);
    /**
     * 从购物车移除商品
     */
    @Request(url = "/api/UserShoppingCar/RemoveFromShoppingCar", value = HttpType.HTTP_GET)
    void removeShoppingCar(@SignParam("MID") long MID, @Result HttpCallback httpCallback);
    /**
     * 获取购物车
     */
    @Request(url = "/api/UserShoppingCar/GetUserShoppingCar", value = HttpType.HTTP_GET)
    void getShoppingCar(@Result HttpCallback httpCallback);
    /**
     * 评论回复
     */
    @Request(url = "/api/Article/DoReply", value = HttpType.HTTP_POST)
    void replyNews(@SignParam("AID") long AID,@SignParam("PID") long PID,@SignParam("RContent") String RContent,@SignParam("nickname") String nickname,@SignParam("headimg") String headimg, @Result HttpCallback httpCallback);
    /**
     * 评论点赞
     */
    @Request(url = "/api/Article/DoReplyPraise", value = HttpType.HTTP_POST)
    void praiseComms(@SignParam("id") long id, @Result HttpCallback httpCallback);
    /**
     * 取消评论点赞
     */
    void cancelPraiseComms(@SignParam("id") long id, @Result HttpCallback httpCallback);
    /**
     * 获取今日推荐
     */
    @Request(url = "/api/Article/GetIndexTopArticles", value = HttpType.HTTP_POST)
    void getHomeText(@Result HttpCallback httpCallback);
    /**
     * 获取首页广告
     */
    @Request(url = "/api/Adver/GetIndexAdvers", value = HttpType.HTTP_POST)
    void getHomeAdverts(@Result HttpCallback httpCallback);
    /**
     * 获取商城广告
     */
    @Request(url = "/api/Adver/GetIndexAdverForMall", value = HttpType.HTTP_POST)
    void getMallAdverts(@Result HttpCallback httpCallback);
    /**
     * 获取车店搜索类型
     */
    @Request(url = "/api/Code/GetCodeByParentCodeValue", value = HttpType.HTTP_POST)
    void getStoresSearchType(@SignParam("ParentCodeValue") String ParentCodeValue, @Result HttpCallback httpCallback);
    /**
     * 获取评论
     */
    @Request(url = "/api/Article/GetReplyByPages", value = HttpType.HTTP_POST)
    void getComm(@SignParam("AID") long aid, @SignParam("PID") long pid, @SignParam("currentpage") int currentpage, @SignParam("pagesize") int pagesize, @Result HttpCallback httpCallback);
    /**
     * 保存店铺评价
     */
    @Request(url = "/api/stores/saveevaluation", value = HttpType.HTTP_POST)
    void saveStoresEvaluation(@SignParam("storesid") long storesid, @SignParam("orderid") long orderid, @SignParam("content") String Content, @SignParam("pgrade") float pgrade, @SignParam("sgrade") float sgrade, @SignParam("isanonymou") int isanonymou, @SignParam("evtype") int evtype, @SignParam("imgs") JSONArray imgs, @Result HttpCallback httpCallback);
    /**
     * 店铺评论列表
     */
    @Request(url = "/api/stores/evaluation", value = HttpType.HTTP_GET)
    void getStoreComm(@SignParam("storesid") long storesid, @SignParam("currentpage") int currentpage, @SignParam("pagesize") int pagesize, @Result HttpCallback httpCallback);
    /**
     * 订单售后
     */
    @Request(url = "/api/Order/AfterSales", value = HttpType.HTTP_POST)
    void refundOrder(@SignParam("orderid") long orderid, @SignParam("content") String content, @SignParam("type") int type, @SignParam("imgs") JSONArray imgs, @Result HttpCallback httpCallback);

}
