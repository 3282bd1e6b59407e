/*
 * Holds the app's server addresses as compile-time String constants. Each is built by
 * concatenating a scheme, the shared HOST, a service root and an endpoint path. Most endpoints
 * hang off SERVER; a few use FEEDBACKSERVER, PUSHMESSAGESERVER or HTTP + HOST directly. The
 * agreement pages add a port and a '#' route to HTTP + HOST. Because each value is a constant
 * expression, the compiler copies it into every class that reads it. A change here therefore takes
 * effect in those callers only after they are recompiled.
 */
package com.daltedor.sdg2c.misc;

/**
 * Only static constants, with no instance state, so nothing needs to be constructed. Several names
 * resolve to identical strings: MYORDER and ORDER_INFO; PAYMONEY and PAYMENTBAKANCE; GETUSERINFO,
 * GETPRICE and SETPASSWORD; MYINTEAL and INTEALDETAIL; PLATFROMTERMS and PROTOCOL. Editing one of
 * them leaves the others pointing at the old path.
 */
public class Urls {
    //服务器地址
    public static final String HTTP = "https://";
    /**
     * A bare host name with no scheme or trailing slash, so it can be joined with either HTTP or
     * the wss scheme. Every other address in the class is built from it, so pointing the app at
     * another server means changing this one value.
     */
    public static final String HOST = "api.example";
    /**
     * Service root for most endpoints. Paths are appended with no separator, so each one must
     * begin with '/'. ROADTRACELIST and TRANSPORT_ORDER_DETAIL skip this root and join their paths
     * straight onto HTTP + HOST, so a change to the root here does not reach them.
     */
    public static final String SERVER = HTTP + HOST + "/cschedulev1";
    /**
     * Used only by FEEDBACK. FEEDBACKLIST still goes through SERVER, so the two feedback addresses
     * sit under different roots.
     */
    public static final String FEEDBACKSERVER = HTTP + HOST + "/driverv1";
    /**
     * Used only by MESSAGE_CENTER. The other message addresses, MESSAGEGET and MESSAGEGHECK, are
     * under SERVER.
     */
    public static final String PUSHMESSAGESERVER = HTTP + HOST + "/customerv1";
    /**
     * Written with the wss scheme instead of HTTP, so a scheme change in HTTP does not reach it.
     * It shares HOST with every other address but not the SERVER root.
     */
    public static final String WEBSCOKET = "wss://" + HOST + "/roadtrace/trace";
    //登录相关
    // 登录
    public static final String LOGIN = SERVER + "/security/user/login";
    // 检查原密码
    public static final String VERIFYPASSWORD = SERVER + "/security/user/checkPassword";
    //修改密码
    public static final String MODIFYPASSWORD = SERVER + "/security/custmermodifycode";
    //获取验证码
    public static final String GETVERIFCATIONCODE = SERVER + "/security/get_verification_code";
    //忘记密码时获取验证码
    public static final String FORGET_VERIFCATION_CODE = SERVER + "/security/change_verify_code";
    //注册时获取验证码
    public static final String GETVERIFCATIONCODEREGISTER = SERVER + "/security/register_verify_code";
    //忘记密码
    public static final String FORGETPASSWORD = SERVER + "/security/user/forgetPassword";
    // 校验验证码
    public static final String CHECK_VERIFCATION_CODE = SERVER + "/security/check_verification_code";
    // 获取消息
    public static final String MESSAGEGET = SERVER + "/security/message/get";
    // 查看消息
    public static final String MESSAGEGHECK = SERVER + "/security/message/check";
    //退出登录
    public static final String LOGINOUT = SERVER + "/security/user/logout";
    //首页相关
    //查询公告
    public static final String MESSAGE_CENTER = PUSHMESSAGESERVER + "/messagerCenter/message/getPersonalPushedMessage";
    //获取用户信息
    public static final String GETUSERINFO = SERVER + "/payment/repayment";
    //订单评分
    public static final String ORDER_SCORE = SERVER + "/security/grade/create";
    //用户信息修改
    public static final String UPDATEUSERINFO = SERVER + "/security/user/updateInfo";
    //在途车辆获取
    public static final String ROAD_TRACE = SERVER + "/roadtrace/roadtrace_list";
    //轨迹列表
    public static final String ROADTRACELIST = HTTP + HOST + "/cms/roadtrace/roadtrace_list";
    //推送详情
    public static final String MESSAGE_INFO = SERVER + "/trunkCenter/track/push/detail";
    //订单相关
    //订单列表
    public static final String TRANSPORTLIST = SERVER + "/trunkcenter/custmerquerylist";
    //订单列表详细
    public static final String TRANSPORTINFO = SERVER + "/trunkcenter/custmerget";
    //订单派车详情
    public static final String TRANSPORT_ORDER_DETAIL = HTTP + HOST + "/driver/trunkcenter/get_transportdetail";
    //取消订单原因
    public static final String QUERYCANCERANSON = SERVER + "/";
    //取消订单(没有配车取消)
    public static final String CANCELTRANSPORT = SERVER + "/trunkcenter/custmercelcar";
    //取消订单（配车后取消）
    public static final String CANCELORDER = SERVER + "/trunkcenter/custmercancelcar";
    //车辆调度接口
    public static final String PUBLISHUSECAR = SERVER + "/trunkCenter/schedule/create";
    //我的订单列表(订单查询)
    public static final String MYORDER = SERVER + "/trunkCenter/search/searchItem";
    //订单详情查询
    public static final String ORDER_INFO = SERVER + "/trunkCenter/search/searchItem";
    //再来一单
    public static final String ORDERNEXT = SERVER + "/trunkCenter/client/copy";
    //订单下单接口
    public static final String ADDRUN = SERVER + "/trunkcenter/custmeraddtask";
    //司机仓库线路相关
    //查询企业信息
    public static final String COMPANYINFO = SERVER + "/customermanage/customer/query";
    //查询企业地址
    public static final String DEPOTADDRESS = SERVER + "/depotmanage/custmerdispointlist";
    //查询企业地址详细
    public static final String DEPOTINFO = SERVER + "/depotmanage/custmerdepotget";
    //查询企业地址名称
    public static final String DEPOTNAMELIKE = SERVER + "/depotmanage/custmerdepotname";
    //取消合作
    public static final String CANCELCOOPERATION = SERVER + "/trunkcenter/custmercancel";
    //司机详细信息
    public static final String DRIVERDETAIL = SERVER + "/drivermanage/custmertransportdriverget";
    //我的司机
    public static final String MYDRIVER = SERVER + "/driverManage/driver/my_drivers";
    //定点车辆申请
    public static final String PUBLIC_USE_CAR = SERVER + "/depotmanage/custmer_depot_car";
    //添加司机
    public static final String ADDDRIVER = SERVER + "/driverManage/driver/add_driver";
    //删除司机
    public static final String DELETEDRIVER = SERVER + "/driverManage/driver/delete_driver";
    //司机分享评分
    public static final String SHARE_SCORE = SERVER + "/driverManage/driver/update_score";
    //行业列表
    public static final String INDUSTRYLIST = SERVER + "/driverManage/driver/basic_info/industry";
    //得到车辆类型
    public static final String GET_VECHILE_TYPE_LIST = SERVER + "/driverManage/driver/vehicle_type";
    //创建线路
    public static final String CREATELINES = SERVER + "/depotManage/line_manage/create_lines";
    //线路列表
    public static final String LINESLIST = SERVER + "/depotManage/line_manage/get_lines_list";
    //修改线路
    public static final String UPDATELINES = SERVER + "/depotManage/line_manage/edit_lines";
    //删除线路
    public static final String DELETELINES = SERVER + "/depotManage/line_manage/delete_lines";

    //服务相关(投诉或反馈)
    // 提交
    public static final String COMPLAIN = SERVER + "/security/complain/create";
    //发送反馈请求
    public static final String FEEDBACK = FEEDBACKSERVER + "/serviceCenter/customer_service/feedback";
    //反馈列表
    public static final String FEEDBACKLIST = SERVER + "/servicecenter/feedbackList";

    //账单查询账单列表
    public static final String MYBILL = SERVER + "/account/custmerpaymentbill";
    //查询对应账单详情
    public static final String BillDetail = SERVER + "/account/custmerrecord";
    //指定日期订单付款查询
    public static final String ORDERDETAIL = SERVER + "/account/custmerpaymentrecord";
    //划入账户
    public static final String CUSTMERPAYACCOUNT = SERVER + "/account/custmerpayaccount";
    //我的积分
    public static final String MYINTEAL = SERVER + "/drivermanage/driver/queryScoreRecord";
    //余额卡充值or兑换
    public static final String EXCHANGE = SERVER + "/finance/coupon/exchange";
    //余额卡充值明细
    public static final String BALANCECARD = SERVER + "/finance/recharge_card/recharge_info";
    //充值明细
    public static final String BALANCELIST = SERVER + "/paymentCenter/recharge/queryDetail";
    //账户余额接口
    public static final String MYBALANCE = SERVER + "/finance/query/client_app/balance";
    //可用优惠券
    public static final String AVAILABLECOUPON = SERVER + "/finance/query/client_app/coupon_available";
    //已用优惠券
    public static final String ALREADYUSED = SERVER + "/finance/query/client_app/coupon_used";
    //失效优惠券
    public static final String ALREADYINVALID = SERVER + "/finance/query/client_app/coupon_expire";
    //余额交换卡使用历史
    public static final String EXCHANGECARDHISTORY = SERVER + "/finance/query/client_app/coupon_package";
    //积分明细
    public static final String INTEALDETAIL = SERVER + "/drivermanage/driver/queryScoreRecord";
    //充值
    public static final String PAYDEPOSIT = SERVER + "/paymentcenter/custmerpay_ment ";
    //支付
    public static final String PAYMONEY = SERVER + "/paymentCenter/payment/repayment";
    //充值余额下单
    public static final String PAYMENTBAKANCE = SERVER + "/paymentCenter/payment/repayment";
    //获取价格
    public static final String GETPRICE = SERVER + "/payment/repayment";
    //修改密码
    public static final String SETPASSWORD = SERVER + "/payment/repayment";
    //变更手机号
    public static final String CHANGEPHONE = SERVER + "/security/user/changePhone";
    //退款
    public static final String REFUND = SERVER + "/paymentCenter/payment/apptrack/refund";
    //优惠后价格
    public static final String DISCOUNTAFTERPRICE = SERVER + "/trunkCenter/coupon/coupon_price";

    //协议
    //注册协议 -- 平台服务协议
    public static final String PLATFROMTERMS = HTTP + HOST + ":450/#/customerServiceProtocol";
    //用户协议 --平台服务协议
    public static final String PROTOCOL = HTTP + HOST + ":450/#/customerServiceProtocol";
    /**
     * 安运险协议
     */
    public static final String INSURANCEPROTOCOL = HTTP + HOST + ":450/#/driveriInsuranceAgreementDHV";
    //重新推送
    public static final String AGAINPUSH = SERVER + "/trunkcenter/push/again";
    //检查版本
    public static final String GETVERSION = SERVER + "/messagerCenter/message/getNewestApkVersion";
    //保险相关
    //查询保险列表
    public static final String INSURANCELIST = SERVER + "/insurance/insuranceList";
    /**
     * 获取线上价格
     */
    public static final String GETCUSTOMERPRICE = SERVER + "/trunkCenter/getT2CustomerPrice";
    //获取推送车辆状态
    public static final String GETPUSHVEHICLESTATUS = SERVER + "/trunkCenter/getPushVehicleStatus";
    /**
     * 获取车型
     */
    public static final String GETCARTYPELIST = SERVER + "/trunkCenter/getAreaIsPush";

}
