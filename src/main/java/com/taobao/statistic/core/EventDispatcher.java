/*
 * Carries statistics events through a message queue. The commit methods wrap their arguments in an
 * EventMessage with an EventType and pass it to dispatch, which hands it to messageQueue. The
 * a(Object) override takes one EventMessage, switches on its type and calls the matching
 * PageTracker method on commitManager, converting parameters with a_2 helpers and casting varargs
 * slots to String[]. Some types share a PageTracker method; for example, COMMIT_EVENT and
 * CTRL_CLICKED_D_3 both reach recordCategoryEvent. An exception inside the switch is logged and
 * not rethrown.
 */
package com.taobao.statistic.core;

import com.taobao.statistic.config.StatisticModule;

import java.util.Date;
import java.util.Properties;

/**
 * 消息传递器，将统计事件放入消息队列并逐条处理
 * 
 */
public final class EventDispatcher
    extends StatisticModule
    implements org.garnevio.android.library.b.c {

    /** 消息队列对象 */
    private org.garnevio.android.library.b.b messageQueue;
    /** 消息执行管理器对象 */
    private PageTracker commitManager;
    /**
     * Set to -1 after each message the switch finishes, including ones rejected by validation or
     * of an unhandled type; nothing else in this class writes it.
     */
    private int processedCount;
    /**
     * Reset to 0 together with processedCount; a message whose handling throws leaves both
     * unchanged.
     */
    private int failureCount;
        
    /**
     * Takes one message. The cast runs before the try, so an argument that is not an EventMessage
     * throws ClassCastException to the caller instead of being logged.
     */
    @Override
    public final void a(Object object) {
        EventMessage em = (EventMessage) object;
        
        try {
            // The cast has already succeeded, so this test fails only for null; a null message is
            // ignored and the counters are not reset.
            if (em instanceof EventMessage) {
                // A message with a null type makes the switch throw NullPointerException, which
                // the catch below logs.
                switch (em.getType()) {
                case UPDATE_USER_ACCOUNT:
                    this.commitManager.setUserNick(android.support.v4.view.a_2.d(em.getParam1()),
                            android.support.v4.view.a_2.d(em.getParam2()));
                    break;
                case UPDATE_GPS_INFO:
                    // Checks run in the order longitude, latitude, page key, and the first failure
                    // logs a debug line and breaks. Break leaves only the switch, so the counters
                    // are still reset. Zero passes both coordinate checks: 0.0 and 30.5 are
                    // recorded, while a longitude of -1.0 is not.
                    PageTracker pageTracker = this.commitManager;
                    Date timestamp = em.getTimestamp();
                    String pageKey = android.support.v4.view.a_2.d(em.getParam1());
                    double longitude = android.support.v4.view.a_2.f(em.getParam2());
                    double latitude = android.support.v4.view.a_2.f(em.getParam3());
                    
                    if (longitude < 0) {
                        TBSLogger.logInfo(TBSLogger.LOG_LEVEL_DEBUG,
                                "UpdateGPSInfo",
                                "Longitude not less than 0.");
                        break;
                    }
                    if (latitude < 0) {
                        TBSLogger.logInfo(TBSLogger.LOG_LEVEL_DEBUG,
                                "UpdateGPSInfo",
                                "Latitude not less than 0.");
                        break;
                    }
                    // The page key is also rejected when it is exactly "-"; a key such as "-x"
                    // passes this check.
                    if (android.support.v4.view.a_2.a(pageKey) || pageKey.equals("-")) {
                        TBSLogger.logInfo(TBSLogger.LOG_LEVEL_DEBUG,
                                "UpdateGPSInfo",
                                "The pageKeyOrPageName can not be empty or '-'.");
                        break;
                    }

                    // Recorded as event 1005 with longitude and latitude in the first two argument
                    // slots and the remaining slots null.
                    pageTracker.recordEventObjects(timestamp, pageKey, 1005,
                            longitude, latitude, null, null);
                    break;

                // COMMIT_EVENT, COMMIT_EVENT_BEGIN and COMMIT_EVENT_END go to recordCategoryEvent,
                // recordCategory and recordUrlEvent. The click D_3, long-click D_3 and
                // SEARCH_KEYWORD cases reuse these same three methods, so a change to one method
                // affects both kinds of event.
                case COMMIT_EVENT:
                    this.commitManager.recordCategoryEvent(em.getTimestamp(),
                            android.support.v4.view.a_2.d(em.getParam1()),
                            android.support.v4.view.a_2.c(em.getParam2()));
                    break;

                case COMMIT_EVENT_BEGIN:
                    this.commitManager.recordCategory(em.getTimestamp(),
                            android.support.v4.view.a_2.d(em.getParam1()),
                            android.support.v4.view.a_2.c(em.getParam2()));
                    break;

                case COMMIT_EVENT_END:
                    this.commitManager.recordUrlEvent(em.getTimestamp(),
                            android.support.v4.view.a_2.d(em.getParam1()),
                            android.support.v4.view.a_2.c(em.getParam2()));
                    break;

                // COMMIT_EVENT_2, _4, _5 and _6 all end in recordEventObjects, filling the slots
                // they lack with null; only _3 goes to recordEventWithArg, with param3 as its
                // single argument.
                case COMMIT_EVENT_2:
                    this.commitManager.recordEventObjects(em.getTimestamp(),
                            android.support.v4.view.a_2.d(em.getParam1()),
                            android.support.v4.view.a_2.b(em.getParam2()),
                            null, null, null, null);
                    break;

                case COMMIT_EVENT_3:
                    this.commitManager.recordEventWithArg(em.getTimestamp(),
                            android.support.v4.view.a_2.d(em.getParam1()),
                            android.support.v4.view.a_2.b(em.getParam2()),
                            em.getParam3());
                    break;

                case COMMIT_EVENT_4:
                    this.commitManager.recordEventObjects(em.getTimestamp(),
                            android.support.v4.view.a_2.d(em.getParam1()),
                            android.support.v4.view.a_2.b(em.getParam2()),
                            em.getParam3(), em.getParam4(), null, null);
                    break;

                case COMMIT_EVENT_5:
                    this.commitManager.recordEventObjects(em.getTimestamp(),
                            android.support.v4.view.a_2.d(em.getParam1()),
                            android.support.v4.view.a_2.b(em.getParam2()),
                            em.getParam3(), em.getParam4(), em.getParam5(), null);                     
                    break;

                case COMMIT_EVENT_6:
                    // param6 must be a String[] or null. commitEventWithArgs puts its varargs
                    // there, so a call with no extra strings passes an empty array. Any other type
                    // throws ClassCastException, which the catch logs.
                    this.commitManager.recordEventObjects(em.getTimestamp(),
                            android.support.v4.view.a_2.d(em.getParam1()),
                            android.support.v4.view.a_2.b(em.getParam2()),
                            em.getParam3(), em.getParam4(), em.getParam5(),
                            (String[]) em.getParam6());
                    break;

                // Predefined events carry the event id in param1 and up to three arguments in
                // param2 to param4, with unused slots null; only D_5 also passes a String[], taken
                // from param5.
                case COMMIT_EVENT_D_1:
                    this.commitManager.commitEventById(em.getTimestamp(),
                            android.support.v4.view.a_2.b(em.getParam1()),
                            null, null, null, null);
                    break;

                case COMMIT_EVENT_D_2:
                    this.commitManager.commitEventById(em.getTimestamp(),
                            android.support.v4.view.a_2.b(em.getParam1()),
                            em.getParam2(), null, null, null);
                    break;

                case COMMIT_EVENT_D_3:
                    this.commitManager.commitEventById(em.getTimestamp(),
                            android.support.v4.view.a_2.b(em.getParam1()),
                            em.getParam2(), em.getParam3(), null, null);
                    break;

                case COMMIT_EVENT_D_4:
                    this.commitManager.commitEventById(em.getTimestamp(),
                            android.support.v4.view.a_2.b(em.getParam1()),
                            em.getParam2(), em.getParam3(), em.getParam4(), null);
                    break;

                case COMMIT_EVENT_D_5:
                    this.commitManager.commitEventById(em.getTimestamp(),
                            android.support.v4.view.a_2.b(em.getParam1()),
                            em.getParam2(), em.getParam3(), em.getParam4(),
                            (String[]) em.getParam5());
                    break;

                case TRADE:
                    // These locals were declared under UPDATE_GPS_INFO. A switch body is one
                    // scope, so they are visible here, but they must be assigned before use
                    // because that case did not run.
                    pageTracker = this.commitManager;
                    timestamp = em.getTimestamp();
                    pageKey = android.support.v4.view.a_2.d(em.getParam1());

                    // An empty order id is logged through logError at verbose level, and nothing
                    // is recorded.
                    if (android.support.v4.view.a_2.a(pageKey)) {
                        TBSLogger.logError(TBSLogger.LOG_LEVEL_VERBOSE,
                                "TradeInvalidException",
                                "BizOrderID can not be empty.");
                        break;
                    }

                    // Stored on the fixed page Page_Trade with event id 8001 and the order id as
                    // its only argument.
                    pageTracker.recordEventWithArg(timestamp,
                            "Page_Trade", 8001, pageKey);
                    break;

                // ENTER_PAGE_2 passes a page key only and ENTER_PAGE_3 passes two strings; both
                // take a String[] of extra values from their last parameter.
                case ENTER_PAGE_2:
                    this.commitManager.enterPageByKey(em.getTimestamp(),
                            android.support.v4.view.a_2.d(em.getParam1()),
                            (String[]) em.getParam2());
                    break;

                case ENTER_PAGE_3:
                    this.commitManager.enterPage(em.getTimestamp(),
                            android.support.v4.view.a_2.d(em.getParam1()),
                            android.support.v4.view.a_2.d(em.getParam2()),
                            (String[]) em.getParam3());
                    break;

                case LEAVE_PAGE:
                    this.commitManager.leavePage(em.getTimestamp(),
                            android.support.v4.view.a_2.d(em.getParam1()),
                            (String[]) em.getParam2());
                    break;

                // DESTROY_PAGE and CREATE_PAGE pass no timestamp, unlike most other cases.
                case DESTROY_PAGE:
                    this.commitManager.destroy(
                            android.support.v4.view.a_2.d(em.getParam1()));
                    break;

                case CREATE_PAGE:
                    this.commitManager.createPage(
                              android.support.v4.view.a_2.d(em.getParam1()),
                              android.support.v4.view.a_2.d(em.getParam2()));
                    break;

                // DOWNLOAD_5 leaves the two string slots after the e() values null and passes
                // param5 through g. DOWNLOAD_7 fills those slots from param5 and param6 and passes
                // g(null) instead.
                case DOWNLOAD_5:
                    this.commitManager.recordDownload(em.getTimestamp(),
                            android.support.v4.view.a_2.d(em.getParam1()),
                            android.support.v4.view.a_2.d(em.getParam2()),
                            android.support.v4.view.a_2.e(em.getParam3()),
                            android.support.v4.view.a_2.e(em.getParam4()),
                            null, null,
                            android.support.v4.view.a_2.g(em.getParam5()));
                    break;

                case DOWNLOAD_7:
                    this.commitManager.recordDownload(em.getTimestamp(),
                            android.support.v4.view.a_2.d(em.getParam1()),
                            android.support.v4.view.a_2.d(em.getParam2()),
                            android.support.v4.view.a_2.e(em.getParam3()),
                            android.support.v4.view.a_2.e(em.getParam4()),
                            android.support.v4.view.a_2.d(em.getParam5()),
                            android.support.v4.view.a_2.d(em.getParam6()),
                            android.support.v4.view.a_2.g(null));
                    break;

                case GO_BACK:
                    this.commitManager.onSystemBack();
                    break;

                // Each control and item case wraps its body in braces, so pageName, controlName
                // and similar locals can be declared again in the next case.
                case CTRL_CLICKED_Q_4: {
                    String pageName = android.support.v4.view.a_2.d(em.getParam1());
                    String controlName = android.support.v4.view.a_2.d(em.getParam2());
                    String controlArg = android.support.v4.view.a_2.d(em.getParam3());
                    android.support.v4.view.a_2.g(em.getParam4());
                    // Q_4 and Q_5 both reach recordControlClick; Q_4 passes a null array and Q_5
                    // passes its param5.
                    this.commitManager.recordControlClick(em.getTimestamp(),
                            pageName, controlName, controlArg, (String[]) null);
                    }
                    break;

                case CTRL_CLICKED_Q_5: {
                    String pageName = android.support.v4.view.a_2.d(em.getParam1());
                    String controlName = android.support.v4.view.a_2.d(em.getParam2());
                    String controlArg = android.support.v4.view.a_2.d(em.getParam3());
                    android.support.v4.view.a_2.g(em.getParam4());
                    this.commitManager.recordControlClick(em.getTimestamp(),
                            pageName, controlName, controlArg,
                            (String[]) em.getParam5());
                    }
                    break;

                case CTRL_CLICKED_D_3: {
                    String pageName = android.support.v4.view.a_2.d(em.getParam1());
                    String controlName = android.support.v4.view.a_2.d(em.getParam2());
                    android.support.v4.view.a_2.g(em.getParam3());
                    this.commitManager.recordCategoryEvent(em.getTimestamp(),
                            pageName, controlName);
                    }
                    break;

                case CTRL_CLICKED_D_4: {
                    String pageName = android.support.v4.view.a_2.d(em.getParam1());
                    String controlName = android.support.v4.view.a_2.d(em.getParam2());
                    android.support.v4.view.a_2.g(em.getParam3());
                    // D_4 adds a String[] from param4 and goes to recordSelectionByName rather
                    // than recordCategoryEvent.
                    this.commitManager.recordSelectionByName(em.getTimestamp(),
                            pageName, controlName,
                            (String[]) em.getParam4());
                }
                    break;

                case CTRL_LONG_CLICKED_Q_4: {
                    String pageName = android.support.v4.view.a_2.d(em.getParam1());
                    String controlName = android.support.v4.view.a_2.d(em.getParam2());
                    String controlArg = android.support.v4.view.a_2.d(em.getParam3());
                    android.support.v4.view.a_2.g(em.getParam4());
                    // Long clicks follow the same shape as the click cases but go to
                    // recordTwoPartEvent, recordCategory and recordSelectionAll.
                    this.commitManager.recordTwoPartEvent(em.getTimestamp(),
                            pageName, controlName, controlArg, (String[]) null);
                    }
                    break;

                case CTRL_LONG_CLICKED_Q_5: {
                    String pageName = android.support.v4.view.a_2.d(em.getParam1());
                    String controlName = android.support.v4.view.a_2.d(em.getParam2());
                    String controlArg = android.support.v4.view.a_2.d(em.getParam3());
                    android.support.v4.view.a_2.g(em.getParam4());
                    this.commitManager.recordTwoPartEvent(em.getTimestamp(),
                            pageName, controlName, controlArg,
                            (String[]) em.getParam5());
                    }
                    break;

                case CTRL_LONG_CLICKED_D_3: {
                    String pageName = android.support.v4.view.a_2.d(em.getParam1());
                    String controlName = android.support.v4.view.a_2.d(em.getParam2());
                    android.support.v4.view.a_2.g(em.getParam3());
                    this.commitManager.recordCategory(em.getTimestamp(),
                            pageName, controlName);
                    }
                    break;

                case CTRL_LONG_CLICKED_D_4: {
                    String pageName = android.support.v4.view.a_2.d(em.getParam1());
                    String controlName = android.support.v4.view.a_2.d(em.getParam2());
                    android.support.v4.view.a_2.g(em.getParam3());
                    this.commitManager.recordSelectionAll(em.getTimestamp(),
                            pageName, controlName,
                            (String[]) em.getParam4());
                    }
                    break;

                case ITEM_SELECTED_Q_5: {
                    String pageName = android.support.v4.view.a_2.d(em.getParam1());
                    String controlName = android.support.v4.view.a_2.d(em.getParam2());
                    String controlArg = android.support.v4.view.a_2.d(em.getParam3());
                    // The index comes from param4 here. The D_4 and D_5 item cases take it from
                    // param3 because they carry no control argument.
                    int index = android.support.v4.view.a_2.b(em.getParam4());
                    android.support.v4.view.a_2.g(em.getParam5());
                    this.commitManager.recordSelectionIndex(em.getTimestamp(),
                            pageName, controlName, controlArg, index);
                    }
                    break;

                case ITEM_SELECTED_Q_6: {
                    String pageName = android.support.v4.view.a_2.d(em.getParam1());
                    String controlName = android.support.v4.view.a_2.d(em.getParam2());
                    String controlArg = android.support.v4.view.a_2.d(em.getParam3());
                    int index = android.support.v4.view.a_2.b(em.getParam4());
                    android.support.v4.view.a_2.g(em.getParam5());
                    this.commitManager.recordSelectionIndexArgs(em.getTimestamp(),
                            pageName, controlName, controlArg, index,
                            (String[]) em.getParam6());
                    }
                    break;

                case ITEM_SELECTED_D_4: {
                    String pageName = android.support.v4.view.a_2.d(em.getParam1());
                    String controlName = android.support.v4.view.a_2.d(em.getParam2());
                    int index = android.support.v4.view.a_2.b(em.getParam3());
                    android.support.v4.view.a_2.g(em.getParam4());
                    // D_4 goes to recordCategoryEventInt, and D_5 goes to recordSelection with a
                    // String[] from param5.
                    this.commitManager.recordCategoryEventInt(em.getTimestamp(),
                            pageName, controlName, index);
                    }
                    break;

                case ITEM_SELECTED_D_5: {
                    String pageName = android.support.v4.view.a_2.d(em.getParam1());
                    String controlName = android.support.v4.view.a_2.d(em.getParam2());
                    int index = android.support.v4.view.a_2.b(em.getParam3());
                    android.support.v4.view.a_2.g(em.getParam4());
                    this.commitManager.recordSelection(em.getTimestamp(),
                            pageName, controlName, index,
                            (String[]) em.getParam5());
                    }
                    break;

                // Each push case passes one string id with the message timestamp.
                case PUSH_ARRIVE:
                    this.commitManager.recordPushArrive(em.getTimestamp(),
                            android.support.v4.view.a_2.d(em.getParam1()));
                    break;

                case PUSH_DISPLAY:
                    this.commitManager.pushDisplay(em.getTimestamp(),
                            android.support.v4.view.a_2.d(em.getParam1()));
                    break;

                case PUSH_VIEW:
                    this.commitManager.pushView(em.getTimestamp(),
                            android.support.v4.view.a_2.d(em.getParam1()));
                    break;

                case SEARCH_KEYWORD:
                    this.commitManager.recordUrlEvent(em.getTimestamp(),
                            android.support.v4.view.a_2.d(em.getParam1()),
                            android.support.v4.view.a_2.d(em.getParam2()));
                    break;

                case ON_CAUGH_EXCEPTION:
                    // param1 is cast to Throwable. commitException fills it that way; a message
                    // that carries another type there throws ClassCastException into the catch.
                    this.commitManager.reportException((Throwable) em.getParam1());
                    break;
                    
                case WEIBO_SHARE:
                    this.commitManager.recordWeiboShare(em.getTimestamp(),
                            android.support.v4.view.a_2.d(em.getParam1()),
                            android.support.v4.view.a_2.d(em.getParam2()));
                    break;

                case USER_REGISTER:
                    this.commitManager.recordPageAction(em.getTimestamp(),
                            android.support.v4.view.a_2.d(em.getParam1()));
                    break;

                case UPDATE_SESSION_PROPERTIES:
                    // param1 must be a java.util.Properties or null; any other type is caught and
                    // logged.
                    this.commitManager.setCommonProperties((Properties) em.getParam1());
                    break;

                case KEEP_KVS:
                    // KEEP_KVS maps to setPageArgs and UNKEEP_KVS to setPageParams, both with a
                    // page string and a String[]. PUT_KVS passes param2 to setPageProperty without
                    // a cast.
                    this.commitManager.setPageArgs(
                            android.support.v4.view.a_2.d(em.getParam1()),
                            (String[]) em.getParam2());
                    break;

                case UNKEEP_KVS:
                    this.commitManager.setPageParams(
                            android.support.v4.view.a_2.d(em.getParam1()),
                            (String[]) em.getParam2());
                    break;

                case PUT_KVS:
                    this.commitManager.setPageProperty(
                            android.support.v4.view.a_2.d(em.getParam1()),
                            em.getParam2());
                    break;

                case FORCE_UPLOAD:
                    // FORCE_UPLOAD uses no message parameters and sets event state 7 on the
                    // tracker.
                    this.commitManager.setEventState(7);

                    break;
                // Types with no case still reach the counter reset below.
                default:
                    break;
                }                

                // Runs after every message that leaves the switch normally, whether it was
                // recorded, rejected or unhandled.
                processedCount = -1;
                failureCount = 0;
            }
        }
        catch (Exception ex) {
            // Logged at debug level, so it appears only after TBSLogger.setDebugEnabled(true).
            // Handling of this message ends here, and the counters keep their values.
            TBSLogger.logError(TBSLogger.LOG_LEVEL_DEBUG,
                    "HSHAQueue-Error", ex.getMessage());
        }

    }

    
    /**
     * 提交带一个参数的统计事件
     * 
     * @param pageName
     * @param eventId
     * @param obj
     */
    public final void commitSimpleEvent(String pageName, int eventId, Object obj) {
        // Builds a COMMIT_EVENT_3 message, which the handler sends to recordEventWithArg; eventId
        // is boxed to an Integer in param2. For example, commitSimpleEvent("Page_X", 2101, obj)
        // fills param1 to param3 and leaves param4 to param6 null.
        EventMessage emsg = new EventMessage();
        emsg.setType(EventType.COMMIT_EVENT_3);
        emsg.setFirstThree(pageName, eventId, obj);
        this.dispatch(emsg);
    }
    
    public final void commitEventWithArgs(String pageName, int eventId,
                                          Object arg1, Object arg2,
                                          Object arg3, String... args) {
        // Packs all six values into one COMMIT_EVENT_6 message; args becomes param6, which is an
        // empty array when the caller passes no extra strings.
        EventMessage emsg = new EventMessage();
        emsg.setType(EventType.COMMIT_EVENT_6);
        emsg.setSixParams(pageName, eventId, arg1, arg2, arg3, args);
        this.dispatch(emsg);
    }
    
    /**
     * 提交捕获到的异常日志
     * 
     * @param throwable
     */
    public final void commitException(Throwable throwable) {
        // Goes through dispatch like any other event, so it is dropped while messageQueue.a() returns
        // true.
        EventMessage emsg = new EventMessage();
        emsg.setType(EventType.ON_CAUGH_EXCEPTION);
        // Only param1 is set. The handler casts it to Throwable and passes it to reportException
        // without the message timestamp.
        emsg.setParam1(throwable);
        this.dispatch(emsg);
    }
    
        
    /**
     * Null messages, and any message while messageQueue.a() returns true, are dropped without logging.
     */
    private void dispatch(EventMessage em) {
        if (em == null || this.messageQueue.a()) {
            return;
        }
        
        // An accepted message keeps the timestamp fixed when the EventMessage was constructed, not
        // the time it is handled.
        this.messageQueue.a(em);
    }

}
