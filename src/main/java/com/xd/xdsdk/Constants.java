package com.xd.xdsdk;

/**
 * Result codes of the SDK, grouped as init, login, logout, platform page, account switch and
 * payment. A tag after an entry names the record that comes with that result.
 */
public enum Constants {
	XD_ACTION_RET_INIT_SUCCESS,//初始化成功
	XD_ACTION_RET_INIT_FAIL,//初始化失败

	XD_ACTION_RET_LOGIN_SUCCESS,//登录成功  T_userInfo
	XD_ACTION_RET_LOGIN_TIMEOUT,//登录超时  T_userInfo
	XD_ACTION_RET_LOGIN_NO_NEED,//已登录，不需要再登录  T_userInfo
	XD_ACTION_RET_LOGIN_CANCEL,//取消登录
	XD_ACTION_RET_LOGIN_FAIL,//登录失败

	XD_ACTION_RET_LOGOUT_SUCCESS,//注销成功
	XD_ACTION_RET_LOGOUT_FAIL,//注销失败

	XD_ACTION_RET_PLATFORM_ENTER,//渠道页显示
	XD_ACTION_RET_PLATFORM_BACK,//退出渠道页面--点击返回 T_entryInfo
	XD_ACTION_RET_PAUSE_PAGE,//暂停界面--点击暂停 T_entryInfo
	XD_ACTION_RET_EXIT_PAGE,//用户退出界面--点击退出 T_entryInfo
	XD_ACTION_RET_ANTIADDICTIONQUERY,//防沉迷查询回调 
	XD_ACTION_RET_REALNAMEREGISTER,//实名注册回调 
	XD_ACTION_RET_ACCOUNTSWITCH_SUCCESS,//切换账号成功 
	XD_ACTION_RET_ACCOUNTSWITCH_FAIL,//切换账号失败 
	
	XD_PAYRESULT_SUCCESS,   //支付成功
	XD_PAYRESULT_FAIL, 		//支付失败
	XD_PAYRESULT_CANCEL,	//支付取消
	XD_PAYRESULT_NETWORK_ERROR,	//支付网络错误
	XD_PAYRESULT_PRODUCTIONINFOR_INCOMPLETE,	//支付信息不完整
	
	XD_PLATFORM_ERROR_ORDER_SERIAL_SUBMITTED, //订单号重复提交
	
	XD_ACTION_RET_LOGIN_GUESTMODE,  //是否访客模式 
	
	XD_ACTION_GUEST_BIND_SUCCESS, //游客模式转账号模式 成功回调
}
