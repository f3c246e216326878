package com.taobao.statistic.core;

/**
 * 消息处理类型 
 * 
 */
public enum EventType {
    /** 更新用户帐户信息 */
    UPDATE_USER_ACCOUNT,
    /** 更新GPS信息 */
    UPDATE_GPS_INFO,

    /** 提交事件，使用两个参数 */
    COMMIT_EVENT,
    /** 提交开始事件，使用两个参数 */
    COMMIT_EVENT_BEGIN,
    /** 提交结束事件，使用两个参数 */
    COMMIT_EVENT_END,
    /** 提交事件，传入页面和事件ID两个参数 */
    COMMIT_EVENT_2,
    /** 提交事件,需要三个参数的事件，传入三个参数 */
    COMMIT_EVENT_3,
    /** 提交事件，需要四个参数的事件，传入四个参数 */
    COMMIT_EVENT_4,
    /** 提交事件，需要五个参数的事件，传入五个参数 */
    COMMIT_EVENT_5,
    /** 提交事件，传入五个参数及不定参数 */
    COMMIT_EVENT_6,
    
    /** 提交预定义事件,使用ID，传入一个预定义事件ID */
    COMMIT_EVENT_D_1,
    /** 提交预定义事件，传入事件ID及一个参数 */
    COMMIT_EVENT_D_2,
    /** 提交预定义事件，传入事件ID及两个参数 */
    COMMIT_EVENT_D_3,
    /** 提交预定义事件，传入事件ID及三个参数 */
    COMMIT_EVENT_D_4,
    /** 提交预定义事件，传入事件ID、三个参数及不定参数 */
    COMMIT_EVENT_D_5,
    
    /** 交易事件，传入订单ID */
    TRADE,

    /** 进入页面，传入页面及不定参数 */
    ENTER_PAGE_2,
    /** 进入页面，传入两个字符串及不定参数 */
    ENTER_PAGE_3,
    /** 离开页面，传入页面及不定参数 */
    LEAVE_PAGE,
    /** 释放页面信息 */
    DESTROY_PAGE,
    /** 创建页面 */
    CREATE_PAGE,

    /** 记录下载事件，传入五个参数 */
    DOWNLOAD_5,
    /** 记录下载事件，传入六个参数 */
    DOWNLOAD_7,

    /** 页面返回 */
    GO_BACK,

    /** 控件点击事件，需要四个参数*/
    CTRL_CLICKED_Q_4,
    /** 控件点击事件，需要五个参数（包含不定参数）*/
    CTRL_CLICKED_Q_5,
    /** 预定义控件点击事件，需要三个参数 */
    CTRL_CLICKED_D_3,
    /** 预定义控件点击事件，需要四个参数（包含不定参数） */
    CTRL_CLICKED_D_4,

    /** 控件长按事件，需要四个参数 */
    CTRL_LONG_CLICKED_Q_4,
    /** 控件长按事件，需要五个参数 */
    CTRL_LONG_CLICKED_Q_5,
    /** 预定义控件长按事件，需要三个参数 */
    CTRL_LONG_CLICKED_D_3,
    /** 预定义控件长按事件，需要四个参数（包含不定参数） */
    CTRL_LONG_CLICKED_D_4,

    /** 项目点击事件，需要五个参数 */
    ITEM_SELECTED_Q_5,
    /** 项目点击事件，需要六个参数（包含不定参数）*/
    ITEM_SELECTED_Q_6,
    /** 预定义项目点击事件，需要四个参数 */
    ITEM_SELECTED_D_4,
    /** 预定义项目点击事件，需要五个参数（包含不定参数） */
    ITEM_SELECTED_D_5,

    /** 推送到达移动终端，参数使用一个字符串*/
    PUSH_ARRIVE,
    /** 推送已经展示，参数使用一个字符串 */
    PUSH_DISPLAY,
    /** 推送已经进入，参数使用一个字符串*/
    PUSH_VIEW,

    /** 搜索关键字,此类型的处理需要两个参数  */
    SEARCH_KEYWORD,

    /** 异常处理,使用exception*/
    ON_CAUGH_EXCEPTION,

    /** 监测微博分享，需要两个参数*/
    WEIBO_SHARE,
    
    /** 提交用户注册信息 ,需要一个参数,类型为String*/
    USER_REGISTER,

    /** 设置Session自定义属性*/
    UPDATE_SESSION_PROPERTIES,
    /** 保留页面参数，使用页面及不定参数 */
    KEEP_KVS,
    /** 取消保留页面参数，使用页面及不定参数 */
    UNKEEP_KVS,
    /** 设置页面参数值，使用两个参数 */
    PUT_KVS,
    
    /** 强制上传log，此类型没有任何参数*/
    FORCE_UPLOAD
    
}
