/*
 * Holds the integer event codes that the SDK glue sends to the game through dispatchEventToNative.
 * Only the int travels, so changing a value changes which event the game sees.
 */
package org.cocos2dx.lua;

final class SDKEventCode {
    public static final int kInitSuccess = 0;//初始化SDK成功

    public static final int kInitFail = 1;//初始化SDK失败

    public static final int kLoginSuccess = 2;//帐号登录成功

    public static final int kLoginNetworkError = 3;//登录网络错误

    public static final int kLoginNoNeed = 4;//无需登入

    public static final int kLoginFail = 5;//登录失败

    public static final int kLoginCancel = 6;//登录取消

    public static final int kLogoutSuccess = 7;//账号退出成功

    public static final int kLogoutFail = 8;//账号退出失败

    public static final int kPlatformEnter = 9;//进入平台

    public static final int kPlatformBack = 10;//从平台返回游戏

    public static final int kPausePage = 11;//暂停页

    public static final int kExitPage = 12;//退出页

    public static final int kAntiAddictionQuery = 13;//查询防沉迷状态

    public static final int kRealNameRegister = 14;//实名注册

    public static final int kAccountSwitchSuccess = 15;//切换账号成功

    public static final int kAccountSwitchFail = 16;//切换账号失败

    public static final int kOpenShop = 17;//打开平台商店

    public static final int kAccountSwitchCancel = 18;//切换账号取消

    public static final int kGameExitPage = 19;//显示游戏退出框

    public static final int kGuestBindSuccess = 20;//游客绑定平台成功

    public static final int kUpdateSuccess = 21;//游戏更新成功

    public static final int kPaySuccess = 22;//充值成功

    public static final int kPayFail = 23;//充值失败

    public static final int kPayCancel = 24;//充值取消

    public static final int kPayNetworkError = 25;//充值网络错误

    public static final int kPayIncomplete = 26;//充值不完整

    public static final int kPayInitSuccess = 27;//支付初始化成功

    public static final int kPayInitFail = 28;//支付初始化失败

    public static final int kPayNowPaying = 29;//已经在支付中

    public static final int kPayRechargeSuccess = 30;//充值到账

    /**
     * Extension codes start at 30000, apart from the sequential 0 to 30 range. kProductQuery
     * carries a JSON object of prices keyed by sku, which SDKPlatform builds.
     */
    public static final int kPayExtension = 30000;//支付扩展协议码

    public static final int kProductQuery = 30001;//查询商品信息，数据为商品价格清单
}
