/*
 * Records usage events for app pages and passes them to the statistic object's event manager. Most
 * public methods check their arguments, build a page name, a control name and up to three values,
 * then go through recordEventObjects into recordEvent. recordEvent normalises names, adds
 * key-value pairs and calls addEvent with a running sequence number. enterPage and leavePage work
 * as a pair through pageRecords: enter stores the referrer, time and args under the page key, and
 * leave turns them into a single 2001 event with the page duration, then may record a 1010 event
 * and switch the app to background. beginCommitEvent and endCommitEvent pair timed events through
 * pendingPages, in whichever order the two calls arrive.
 */
package com.taobao.statistic.core;

import android.content.ComponentName;
import android.content.Context;
import android.os.PowerManager;
import android.util.Log;

import com.taobao.statistic.ScreenState;
import com.taobao.statistic.config.StatisticModule;
import com.taobao.statistic.module.history.OperationHistory;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.Map;
import java.util.Properties;
import java.util.Set;

/**
 * 界面跟踪器
 * Ui Tracker
 */
public final class PageTracker extends StatisticModule {
	/**
	 * userNick holds the value after "_ak=" from the first such entry in enterPage's args, or the
	 * configured app key when no entry is given; previousUserNick holds the value it replaced, and
	 * recordEvent reports it as "_fak".
	 */
	private String userNick, previousUserNick;
	
	/**
	 * Page records by page key
	 */
	private Map pageRecords = new HashMap();
	
	/**
	 * multi-thread control
	 */
	private Object lock = new Object();
	/**
	 * Sequence number passed to every addEvent call; it only advances when addEvent returns true,
	 * so a rejected event does not use up a number.
	 */
	private long eventSequence;
	/**
	 * Maps an event id to the half of a begin/end pair that arrived first; beginCommitEvent clears
	 * it once it holds more than 2000 entries.
	 */
	private HashMap pendingPages = new HashMap();
	
	/**
	 * Passes a null page name, so the page is resolved inside recordEvent, where the page
	 * manager's current page name can be used.
	 */
	public final void commitEventById(Date time, int eventId, Object arg1, Object arg2, Object arg3, String... kvs) {
		this.recordEventObjects(time, (String)null, eventId, arg1, arg2, arg3, kvs);
	}
	
	/**
	 * Core recorder reached from every public path: trims the inputs, adds "_fak", resolves and
	 * prefixes the page name, records the operation history, then takes either the control branch
	 * (ids 2100 to 2103) or the plain branch, and ends with addEvent.
	 */
	private void recordEvent(Date date, String pageName, int eventId, String arg1, String arg2, String arg3, String... kvs) {
		if(!android.support.v4.view.a_2.a(pageName)) {
			pageName = pageName.trim();
		}
		
		if(!android.support.v4.view.a_2.a(arg1)) {
			arg1 = arg1.trim();
		}
		
		if(!android.support.v4.view.a_2.a(arg2)) {
			arg2 = arg2.trim();
		}
		
		if(!android.support.v4.view.a_2.a(arg3)) {
			arg3 = arg3.trim();
		}
		
		// The app state is fetched here and its return value is not used; the app key read next is
		// what the "_fak" logic compares with userNick.
		this.statistic.getAppState();
		String appKey = this.statistic.getConfig().getAppKey();
		// append the previous app key as "_fak" to the last key-value
		if(!android.support.v4.view.a_2.a(this.userNick) && !appKey.equals(this.userNick)) {
			if(!android.support.v4.view.a_2.a(this.previousUserNick)) {
				if(kvs != null && kvs.length > 0) {
					String last = kvs[kvs.length - 1];
					// The last entry is changed in place, so an array passed in by the caller also
					// sees ",_fak=..." appended.
					kvs[kvs.length - 1] = this.previousUserNick != null ? last + ",_fak=" + this.previousUserNick : last;
				} else if(this.previousUserNick != null) {
					// With no key-value pairs, a new single-entry array carries "_fak" instead.
					kvs = new String[]{"_fak=" + this.previousUserNick};
				}
			}
		} else if(appKey.equals(this.userNick) && !android.support.v4.view.a_2.a(this.previousUserNick) && !this.previousUserNick.equals(appKey)) {
			// Second case: userNick is the app key again, and the previous value is reported only
			// when it is something other than the app key.
			if(kvs != null && kvs.length > 0) {
				String last = kvs[kvs.length - 1];
				kvs[kvs.length - 1] = this.previousUserNick != null ? last + ",_fak=" + this.previousUserNick : last;
			} else if(this.previousUserNick != null) {
				kvs = new String[]{"_fak=" + this.previousUserNick};
			}
		}

		if(android.support.v4.view.a_2.a(pageName)) {
			pageName = this.statistic.getPageManager().getCurrentPageName();
		}

		// A name starting with "com." is treated as a page key and replaced by the page name that
		// the page manager holds for it.
		String page = !android.support.v4.view.a_2.a(pageName) && pageName.startsWith("com.") && !pageName.startsWith("Page_")?this.statistic.getPageManager().getPageName(pageName):pageName;
		// Adds the "Page_" prefix, so "Home" becomes "Page_Home"; "-" is left alone, and the next
		// check then rejects it.
		page = !android.support.v4.view.a_2.a(page) && !page.equals("-") && !page.startsWith("Page_")?"Page_" + page:page;
		if(!android.support.v4.view.a_2.a(page) && !page.equals("-")) {
			// When this a_2.a check over all inputs returns false, nothing is recorded and only a
			// TraceFormatError is logged.
			if(!android.support.v4.view.a_2.a(pageName, arg1, arg2, arg3, kvs)) {
				TBSLogger.logError(1, "TraceFormatError", String.format("Args can not contain the \"dep\" and \"idx\".PageName,arg1,arg2,arg3 can not contain \"||\" and \"\\n\".\n(PageName:%s,EventID:%s,arg1:%s,arg2:%s,arg3:%s,kvs:%s)", new Object[]{pageName, Integer.valueOf(eventId), arg1, arg2, arg3, android.support.v4.view.a_2.a(kvs)}));
			} else {
				if(this.statistic.getConfig().isDebug()) {
					if(page.contains("_")) {
						// Char 95 is '_', so "Page_Home" passes "Home" to a_2.b; a name with no
						// underscore is passed whole.
						int index = page.indexOf(95);
						if(index > 0) {
							android.support.v4.view.a_2.b(page.substring(index + 1));
						}
					} else {
						android.support.v4.view.a_2.b(page);
					}
				}

				// Missing values become "-" so the event always has placeholders in all three
				// positions.
				String control = arg1;
				if(android.support.v4.view.a_2.a(arg1)) {
					control = "-";
				}

				String value2 = arg2;
				if(android.support.v4.view.a_2.a(arg2)) {
					value2 = "-";
				}

				String value3 = arg3;
				if(android.support.v4.view.a_2.a(arg3)) {
					value3 = "-";
				}

				OperationHistory history = this.statistic.getOperationHistory();
				String operation = "";
				// Only four ids produce a readable history entry; every other id still adds an
				// empty string to the operation history.
				switch(eventId) {
				case 1010:
					operation = "ToBackground";
					break;
				case 2001:
					operation = "EnterPage:" + page;
					break;
				case 2101:
					operation = "-:" + control;
					break;
				case 2102:
					// A selection from recordSelection("Tab", "Home", 3) becomes
					// "Selected:Tab-Home index:3".
					operation = "Selected:" + control + " index:" + value3;
					break;
				default:
					break;
				}

				history.addOperation(operation);
				// Bit test on top of the range check: 2101, 2102 and 2103 each give 2100 when
				// ANDed with 2100 and so take the control branch; 2104 gives 2096 and falls to the
				// plain branch.
				if(eventId <= 2200 && eventId >= 2100 && (eventId & 2100) == 2100) {
					if(!android.support.v4.view.a_2.a(control) && !control.equals("-")) {
						if(this.statistic.getConfig().isDebug()) {
							if(control.contains("-")) {
								// Char 45 is '-', so in debug mode "Nav-Search" passes "Search" to
								// a_2.c.
								int index = control.indexOf(45);
								if(index > 0) {
									android.support.v4.view.a_2.c(control.substring(index + 1));
								}
							} else {
								android.support.v4.view.a_2.c(control);
							}
						}

						// A control ending in "-" (for example "Nav-" from an empty control name)
						// is dropped silently, with no event and no log.
						if(!control.endsWith("-")) {
							// The page is cut at its last colon, so page "Page_Home:2" with
							// control "Nav-Search" gives "Page_Home_Nav-Search"; without a colon
							// the whole page is used.
							int colonIndex = page.lastIndexOf(":");
							String controlName;
							if(colonIndex >= 0) {
								controlName = page.substring(0, colonIndex) + "_" + control;
							} else {
								controlName = page + "_" + control;
							}

							// The previous control becomes the second value of this event, which
							// links consecutive clicks; it is updated at the end of this branch.
							String lastControl = this.statistic.getPageManager().getLastControl();
							if(android.support.v4.view.a_2.a(lastControl)) {
								lastControl = "-";
							}

							// Page args are looked up under the "com." key itself, or under the
							// current page key when the name is the current page; other names get
							// none.
							String[] pageArgs = null;
							if(pageName != null) {
								if(pageName.startsWith("com.")) {
									pageArgs = this.statistic.getPageManager().getPageArgs(pageName);
								} else if(pageName.equals(this.statistic.getPageManager().getCurrentPageName())) {
									pageArgs = this.statistic.getPageManager().getPageArgs(this.statistic.getPageManager().getCurrentPageKey());
								}
							}

							if(pageArgs != null) {
								String[] resolvedArgs = this.statistic.getPageManager().resolveArgs(pageArgs);
								if(resolvedArgs != null) {
									if(kvs == null) {
										kvs = resolvedArgs;
									} else {
										// Resolved page args are placed after the caller's pairs,
										// so a 2-entry kvs plus 3 resolved args gives a 5-entry
										// array with the caller's entries first.
										String[] merged = new String[resolvedArgs.length + kvs.length];
										System.arraycopy(kvs, 0, merged, 0, kvs.length);
										System.arraycopy(resolvedArgs, 0, merged, kvs.length, resolvedArgs.length);
										kvs = merged;
									}
								}
							}

							// Each pass moves its key to the end, so the result lists other pairs
							// first, then _ak, _av, _pak, _sv and _sak, in that order.
							String[] filteredArgs = filterArgs("_sak", filterArgs("_sv", filterArgs("_pak", filterArgs("_av", filterArgs("_ak", kvs)))));
							if(this.statistic.getEventManager().addEvent(date, this.eventSequence, page, eventId, controlName, lastControl, value3, filteredArgs)) {
								++this.eventSequence;
							}

							// Stored even when addEvent refused the event, so the next control
							// still names this one as its predecessor.
							this.statistic.getPageManager().setLastControl(controlName);
						}
					} else {
						// Reached when the control is missing or exactly "-".
						TBSLogger.logError(1, "ControlNameUndefinedException", "The controls buried point, check the transmission control name is the empty value or \'-\'");
					}
				} else {
					// Plain events keep arg1, arg2 and arg3 (after "-" defaults) in their own
					// positions and do not touch the last control.
					String[] filteredArgs = filterArgs("_sak", filterArgs("_sv", filterArgs("_pak", filterArgs("_av", filterArgs("_ak", kvs)))));
					if(this.statistic.getEventManager().addEvent(date, this.eventSequence, page, eventId, control, value2, value3, filteredArgs)) {
						++this.eventSequence;
					}
				}

			}
		} else {
			// An unresolved page is reported only in debug mode; otherwise the event is dropped
			// without any sign.
			if(this.statistic.getConfig().isDebug()) {
				this.statistic.getAppState();
				TBSLogger.logError(1, "PageNameUndefinedException", String.format("Please call enterWithPageName(TBS.Page.enterWithPageName) method first.(EentID:%s,arg1:%s,arg2:%s,arg3:%s)", new Object[]{Integer.valueOf(eventId), arg1, arg2, arg3}));
			}

		}
	}

	//record the duration of an event
	private void recordPageDuration(Date date, String eventId, long startTime, long endTime, Properties beginProperties, Properties endProperties) {
		// Duration is end minus start; a negative result is sent as 0, so start 1500 and end 1000
		// gives "0", while start 1000 and end 1500 gives "500".
		long duration = endTime - startTime;
		// Always recorded as event 19999 on "Page_Extend", with the event id as arg1 and the
		// duration as arg3; the merged properties are URL-encoded before they become key-value
		// strings.
		this.recordEvent(date, "Page_Extend", 19999, eventId, null, (duration >= 0L?duration:0) + "", android.support.v4.view.a_2.b(encodeProperties(android.support.v4.view.a_2.a(endProperties, beginProperties))));
	}

	/**
	 * 键值对拼装
	 * @param kvs
	 * @param mps
	 */
	private String[] mergeProperties( String[] kvs,  Properties mps) {
		// A null Properties returns kvs unchanged; leavePage passes null, so its call returns the
		// args as they were.
		if(mps != null) {
			Set ks = mps.keySet();
			LinkedList r = new LinkedList();
			for(Object key : ks) {
				String k = android.support.v4.view.a_2.a(key);
				String v = android.support.v4.view.a_2.a(mps.get(key));
				// Pairs are added only when both key and value pass the a_2.a check, and are
				// written as "k=v" after the existing kvs.
				if(!android.support.v4.view.a_2.a(k) && !android.support.v4.view.a_2.a(v)) {
					r.add(k + "=" + v);
				}
			}

			if(r.size() > 0) {
				String[] ns = new String[r.size()];
				ns = (String[])r.toArray(ns);
				kvs = concatArgs(kvs, ns);
			}
		}
		return kvs;
	}

	/**
	 * 二维数组拼装
	 * @param a1
	 * @param a2
	 */
	private static String[] concatArgs( String[] a1,  String[] a2) {
		// Returns one of the inputs without copying when the other is null or empty; with both
		// empty it returns a2, which may be null.
		if(a1 != null && a1.length != 0) {
			if(a2 != null && a2.length != 0) {
				String[] result = new String[a1.length + a2.length];
				System.arraycopy(a1, 0, result, 0, a1.length);
				System.arraycopy(a2, 0, result, a1.length, a2.length);
				return result;
			} else {
				return a1;
			}
		} else {
			return a2;
		}
	}

	/**
	 * 编码
	 * @param properties
	 */
	private static Properties encodeProperties(Properties properties) {
		// A null input is returned as null; otherwise a new Properties is built and the input is
		// left untouched.
		if(properties != null) {
			Properties newProperties = new Properties();

			for(Object key : properties.keySet()) {
				// Keys that are not Strings are dropped, and so are pairs whose key or value fails
				// the a_2.a check.
				if(key instanceof String) {
					Object value = properties.get(key);
					String k = android.support.v4.view.a_2.a(key);
					String v = android.support.v4.view.a_2.a(value);
					if(!android.support.v4.view.a_2.a(k) && !android.support.v4.view.a_2.a(v)) {
						try {
							// Key and value are both URL-encoded as UTF-8, so "a b" becomes "a+b".
							newProperties.setProperty(URLEncoder.encode(k, "UTF-8"), URLEncoder.encode(v, "UTF-8"));
						} catch (UnsupportedEncodingException e) {
							// If encoding fails, the pair is skipped and the loop goes on with the
							// next key.
							e.printStackTrace();
						}
					}
				}
			}

			properties = newProperties;
		}

		return properties;
	}

	/**
	 * Sets event state 8 and flushes the network channel
	 */
	private void flushChannel() {
		// State 8 is set before the channel is used; with no channel, only the state change takes
		// place.
		this.setEventState(8);
		anetwork.channel.c.g channel = this.statistic.getNetworkManager().getChannel();
		if(channel != null) {
			channel.c();
		}
	}

	/**
	 * 筛选args
	 * @param key
	 * @param args
	 */
	private static String[] filterArgs(String key,  String... args) {
		// Null or empty input returns null, and so does input left with no entries after
		// filtering.
		if(args != null && args.length > 0) {
			LinkedList r = new LinkedList();
			String filteredArgs = null;

			for(int i = 0; i < args.length; ++i) {
				// A matching entry has the key and one more character (the "=") removed, so with
				// key "_ak" the entry "_ak=abc" yields "abc"; the slot in the given array is
				// overwritten with "".
				if(args[i].startsWith(key)) {
					filteredArgs = args[i].substring(key.length() + 1);
					args[i] = "";
				} else if(!android.support.v4.view.a_2.a(args[i])) {
					r.add(args[i]);
				}
			}

			// When several entries match, the last one wins and is re-added once as "key=value" at
			// the end.
			if(filteredArgs != null) {
				r.add(key + "=" + filteredArgs);
			}

			if(r.size() > 0) {
				String[] result = new String[r.size()];
				result = (String[])r.toArray(result);
				return result;
			}
		}

		return null;
	}

	/**
	 * System Back Button Click
	 */
	public final void onSystemBack() {
		// Sets the last control so the next control event or page entry shows this fixed name as
		// its predecessor.
		this.statistic.getPageManager().setLastControl("Page_Usertrack_Button_SystemBack");
	}

	/**
	 * SetPageProperties
	 * @param properties
	 */
	public final void setPageProperties(Properties properties) {
		this.statistic.getPageManager().setPageProperties(properties);
	}
	
	/**
	 * 底层跟踪器状态
	 * 
	 * @param eventState
	 *           状态
	 */
	public final void setEventState(int eventState) {
		this.statistic.getEventStateManager().setState(eventState);
	}

	/**
	 * SetPageProperty
	 * @param key
	 * @param obj
	 */
	public final void setPageProperty(String key, Object obj) {
		this.statistic.getPageManager().setPageProperty(key, obj);
	}

	/**
	 * Updates the user nick
	 * @param nick
	 * @param userId
	 */
	public final void updateUserNick(String nick, String userId) {
		// When the a_2.e check fails, the nick is not stored and only an ArgsError is logged.
		if(!android.support.v4.view.a_2.e(nick)) {
			TBSLogger.logError(1, "ArgsError", "Usernick can not be '\\n' or \"||\"");
		} else {
			this.statistic.getPageManager().setUserNick(nick, userId);
		}
	}

	/**
	 * Passes an exception to the crash handler
	 * @param e
	 */
	public final void commitCrash(Throwable e) {
		// With no crash handler set, the throwable is discarded.
		if(this.statistic.getCrashHandler() != null) {
			this.statistic.getCrashHandler().handleException(e);
		}
	}

	/**
	 * 向指定页面添加页面参数
	 * 
	 * @param key
	 *           Page标识
	 * @param pageParams
	 *           页面参数信息
	 */
	public final void setPageParams(String key, String... pageParams) {
		this.statistic.getPageManager().setPageParams(key, pageParams);
	}

	/**
	 * 设置页面参数
	 * 
	 * @param key
	 *           Page标识
	 * @param args
	 *           格式为{key1=value,key2=value,...}
	 */
	public final void setPageArgs(String key, String... args) {
		this.statistic.getPageManager().setPageArgs(key, args);
	}

	/**
	 * 建立页面
	 * 
	 * @param key
	 *           页面的key
	 * @param pageName
	 *           页面名称
	 */
	public final void createPage(String key, String pageName) {
		// The key must pass the a_2.a check, and the name must pass it and differ from "-"; the
		// name reaches the page manager with a "Page_" prefix.
		if(!android.support.v4.view.a_2.a(key)) {
			if(!android.support.v4.view.a_2.a(pageName) && !pageName.equals("-")) {
				String pageName2 = pageName;
				if(!pageName.startsWith("Page_")) {
					pageName2 = "Page_" + pageName;
				}

				this.statistic.getPageManager().createPage(key, pageName2);
			} else {
				TBSLogger.logError(1, "PageNameUndefinedException", String.format("Please check PageKey corresponding page has defined(PageKey:%s).", new Object[]{key}));
			}
		} else {
			TBSLogger.logError(1, "PageKeyUndefinedException", "Please check page Key passed to the create method is empty");
		}

	}

	/**
	 * Checks the page passed to destroy
	 * 
	 * @param key
	 *           页面的key
	 */
	public final void destroyPage(String key) {
		// Only checks and logs: it reports a page that the manager contains but whose enter time
		// is zero or negative, meaning it was never entered.
		if(!android.support.v4.view.a_2.a(key)) {
			String pageName = this.statistic.getPageManager().getPageName(key);
			if(!android.support.v4.view.a_2.a(pageName) && !pageName.equals("-")) {
				long enterTime = this.statistic.getPageManager().getEnterTime(key);
				if(this.statistic.getPageManager().containsPage(key) && enterTime <= 0L) {
					TBSLogger.logError(1, "Method is not called Exception", String.format("Please call TBS.Page.enter first(PageKey:%s).", new Object[]{key}));
				}
			} else {
				TBSLogger.logError(1, "PageNameUndefinedException", String.format("PageName is empty. ((PageKey:%s).)", new Object[]{key}));
			}
		} else {
			TBSLogger.logError(1, "PageKeyUndefinedException", "Please check page Key passed to the destroy method is empty");
		}
	}

	/**
	 * 离开某个页面
	 * 
	 * @param date
	 *           时间
	 * @param key
	 *           页面的key
	 * @param params
	 *           可变参数列表
	 */
	public final void leavePage(Date date, String key, String... params) {
		// The page name is looked up by key; an unknown page stops here, before any leave or
		// background handling.
		if(!android.support.v4.view.a_2.a(key)) {
			String pageName = this.statistic.getPageManager().getPageName(key);
			if(android.support.v4.view.a_2.a(pageName) || pageName.equals("-")) {
				TBSLogger.logError(1, "PageNameUndefinedException", String.format("PageName is empty. ((PageKey:%s).)", new Object[]{key}));
				return;
			}
			boolean isFinish = false;
			// When the top activity reported by a_2.c belongs to another package, leaving this
			// page is treated as the app going to the background.
			ComponentName topActivity = android.support.v4.view.a_2.c(this.statistic.getContext());
			if(topActivity != null) {
				Log.i("PackageName", "packagename=" + topActivity.getPackageName());
				if(!topActivity.getPackageName().equals(this.statistic.getContext().getPackageName())) {
					isFinish = true;
				}
			}

			// Everything below depends on leave(key) returning true; the duration it produced is
			// read straight away.
			if(this.statistic.getPageManager().leave(key)) {
				long duration = this.statistic.getPageManager().getLastDuration();
				synchronized(this.lock) {
					PageRecord pageRecord = (PageRecord)this.pageRecords.get(key);
					if(pageRecord != null) {
						// Args given here come before the args stored at enter time;
						// mergeProperties with null leaves the array as it is.
						String[] newParams = concatArgs(params, pageRecord.getArgs());
						newParams = mergeProperties(newParams, (Properties)null);
						// The 2001 event is dated at the stored enter time and carries the
						// referrer page, referrer control and duration, even though it is recorded
						// at leave.
						this.recordEventObjects(pageRecord.getEnterTime(), pageName, 2001, pageRecord.getReferPage(), pageRecord.getReferControl(), Long.valueOf(duration), newParams);
						// Removed within the lock so a second leave for the same key finds no
						// record and records no second 2001 event.
						this.pageRecords.remove(key);
					}
				}

				if(isFinish) {
					String[] newUserNick = null;
					// "_ak" is added only when userNick differs from the app key, matching the
					// args that enterPage sends on return from the background.
					if(!this.statistic.getConfig().getAppKey().equals(this.userNick)) {
						newUserNick = new String[]{"_ak=" + this.userNick};
					}

					// The 1010 event and the background calls run before reset() and stop(), so
					// the session duration is read before either of them.
					this.recordEventObjects(date, pageName, 1010, Long.valueOf(this.statistic.getPageManager().getSessionDuration()), (Object)null, (Object)null, newUserNick);
					this.statistic.getEventStateManager().onBackground("Page_Usertrack");
					this.statistic.getAppState().setInBackground(true);
					this.flushChannel();
					this.statistic.getPageManager().reset();
					this.statistic.getEventStateManager().stop();
				}
			}
		} else {
			TBSLogger.logError(1, "PageKeyUndefinedException", "Please check page Key passed to the leave method is empty");
		}

		// Runs even when the key was invalid, as long as the app is not already in the background
		// and a_2.a() returns 7 or more.
		if(!this.statistic.getAppState().isInBackground() && android.support.v4.view.a_2.a() >= 7) {
			// true when the screen is off
			boolean power = false;
			Context context2 = this.statistic.getContext();
			if(context2 != null) {
				PowerManager powerManager = (PowerManager)context2.getSystemService("power");
				if(powerManager != null) {
					// When the returned object is a Boolean, power becomes its negation; any other
					// result leaves power false and nothing more happens.
					Object screenOn = android.support.v4.view.a_2.a(powerManager, "isScreenOn");
					if(screenOn instanceof Boolean) {
						power = ((Boolean)screenOn).booleanValue();
						if(!power) {
							power = true;
						} else {
							power = false;
						}
					}
				}
			}

			if(power && !this.statistic.getAppState().isInBackground()) {
				// Same 1010 event as the app-switch path, but always on "Page_Usertrack" and with
				// no "_ak" pair.
				this.recordEventObjects(date, "Page_Usertrack", 1010, Long.valueOf(this.statistic.getPageManager().getSessionDuration()), (Object)null, (Object)null, (String[])null);
				this.statistic.getEventStateManager().onBackground("Page_Usertrack");
				anetwork.channel.c.g channel = this.statistic.getNetworkManager().getChannel();
				if(channel != null) {
					// The channel gets APP_STATUS set to SCREEN_OFF before c() is called;
					// flushChannel then calls c() a second time after state 8 is set.
					channel.a("APP_STATUS", ScreenState.SCREEN_OFF.toString());
					channel.c();
				}

				this.statistic.getAppState().setInBackground(true);
				this.flushChannel();
			}
		}

	}

	/**
	 * 进入某个页面
	 * 
	 * @param time
	 *           时间
	 * @param pageKey
	 *           页面的key
	 * @param pageName
	 *           页面名称
	 * @param args
	 *           可变参数列表
	 */
	public final void enterPage(Date time, String pageKey, String pageName, String... args) {
		// Only the first arg starting with "_ak" counts; "_ak=abc" gives "abc", since one extra
		// character after the prefix is skipped.
		String newUserNick = null;
		if(args != null && args.length > 0) {
			for(int i = 0; i < args.length; ++i) {
				String arg = args[i];
				if(null!=arg && arg.startsWith("_ak")) {
					newUserNick = arg.substring("_ak".length() + 1);
					break;
				}
			}
		}

		// userNick changes only when the value is new, so re-entering with the same "_ak" keeps
		// previousUserNick as it was.
		if(newUserNick != null) {
			if(!newUserNick.equals(this.userNick)) {
				this.previousUserNick = this.userNick;
				this.userNick = newUserNick;
			}
		} else if(!this.statistic.getConfig().getAppKey().equals(this.userNick)) {
			this.previousUserNick = this.userNick;
			this.userNick = this.statistic.getConfig().getAppKey();
		}

		// A page with no usable name falls back to its key, so enterPage(t, "detail", null)
		// registers "Page_detail".
		if(android.support.v4.view.a_2.a(pageName) || pageName.equals("-")) {
			pageName = pageKey;
		}

		// createPage adds the prefix on its own copy; the local name is prefixed separately for
		// use in enter().
		this.createPage(pageKey, pageName);
		if(!pageName.startsWith("Page_")) {
			pageName = "Page_" + pageName;
		}

		if(!android.support.v4.view.a_2.a(pageKey)) {
			if(!android.support.v4.view.a_2.a(this.statistic.getPageManager().getCurrentPageName())) {
				String currentPageKey2 = this.statistic.getPageManager().getCurrentPageKey();
				// A different page that is still open is left first, with empty params, so its
				// 2001 event is recorded before this page's data is read.
				if(!android.support.v4.view.a_2.a(currentPageKey2) && !this.statistic.getPageManager().isCurrentPageLeft() && !pageKey.equals(currentPageKey2)) {
					this.leavePage(time, currentPageKey2, new String[0]);
				}
			}

			// The current page name and last control are read before enter(pageKey, ...) is called
			// and become this page's referrer page and referrer control, with "-" for a value that
			// fails the a_2.a check.
			String currentPageName = this.statistic.getPageManager().getCurrentPageName();
			String currentPageNameArg =currentPageName;
			if(android.support.v4.view.a_2.a(currentPageName)) {
				currentPageNameArg = "-";
			}

			String currentCategoryName = this.statistic.getPageManager().getLastControl();
			String cateGoryName = currentCategoryName;
			if(android.support.v4.view.a_2.a(currentCategoryName)) {
				cateGoryName = "-";
			}

			this.statistic.getPageManager().enter(pageKey, pageName);
			String[] pageArgs = this.statistic.getPageManager().getPageArgs(pageKey);
			if(pageArgs != null) {
				// The page's stored args are resolved and placed after the args passed in, then
				// saved in the page record.
				args = concatArgs(args, this.statistic.getPageManager().resolveArgs(pageArgs));
			}

			// Coming back from the background, the flag is cleared and a 1009 event is recorded,
			// on the current page if it has a name and otherwise on "Page_Usertrack".
			if(this.statistic.getAppState().isInBackground()) {
				this.statistic.getAppState();
				String[] appKeyArgs;
				if(!this.statistic.getConfig().getAppKey().equals(this.userNick)) {
					appKeyArgs = new String[]{"_ak=" + this.userNick};
				} else {
					appKeyArgs = null;
				}

				this.statistic.getAppState().setInBackground(false);
				if(android.support.v4.view.a_2.a(this.statistic.getPageManager().getCurrentPageName())) {
					this.recordEventObjects(time, "Page_Usertrack", 1009, null, null, null, appKeyArgs);
				} else {
					this.recordEventObjects(time, this.statistic.getPageManager().getCurrentPageName(), 1009, null, null, null, appKeyArgs);
				}
			}

			synchronized(this.lock) {
				PageRecord pageRecord;
				// An existing record for the key is reused and has all four fields overwritten, so
				// only the latest entry's data reaches leavePage.
				if(this.pageRecords.containsKey(pageKey)) {
					pageRecord = (PageRecord)this.pageRecords.get(pageKey);
				} else {
					pageRecord = new PageRecord(this);
				}

				if(pageRecord != null) {
					pageRecord.setEnterTime(time);
					pageRecord.setReferControl(cateGoryName);
					pageRecord.setReferPage(currentPageNameArg);
					pageRecord.setArgs(args);
					//若第一次enter 某个页面，则put添加一个新的entry，若已有该页面，则移除后加入新值
					if(this.pageRecords.containsKey(pageKey)) {
						this.pageRecords.remove(pageKey);
					}

					this.pageRecords.put(pageKey, pageRecord);
				}
			}

			// The event state manager is started once, on the first successful entry after
			// start-up.
			if(this.statistic.getAppState().isFirstStart()) {
				this.statistic.getEventStateManager().start();
				this.statistic.getAppState().setFirstStart(false);
			}
		} else {
			TBSLogger.logError(1, "PageKeyUndefinedException", "Please check the enter method passed the name of the page is empty value or \'-\'");
		}

	}

	/**
	 * 自定义事件统计（自增）
	 * 
	 * @param time
	 *           时间
	 * @param eventID
	 *           EventID
	 * @param property
	 *           键值对
	 */
	public final void commitEvent2(Date time,  String eventID,  Properties property) {
		// When the a_2.d check fails, the event is dropped; otherwise it is recorded as event
		// 19999 with a duration of "0" and URL-encoded properties.
		if(!android.support.v4.view.a_2.d(eventID)) {
			TBSLogger.logError(1, "EventIDInvalidError", "The EventID of commitEvent() has invalid character!");
		} else {
			PageTracker.this.recordEvent(time, "Page_Extend", 19999, eventID, null, "0", android.support.v4.view.a_2.b(encodeProperties(property)));
		}
	}

	/**
	 * 进入某个页面
	 * 
	 * @param time
	 *           时间
	 * @param pageKey
	 *           自定义页面Key
	 * @param params
	 *           可变参数列表
	 */
	public final void enterPageByKey(Date time,  String pageKey,  String... params) {
		// The stored page name is looked up by key; enterPage falls back to the key when that
		// lookup gives nothing usable.
		if(android.support.v4.view.a_2.a(pageKey) || pageKey.equals("-")) {
			TBSLogger.logError(1, "PageKeyUndefinedException", "Please check the page key is empty or \'-\'.");
		} else {
			this.enterPage(time, pageKey, this.statistic.getPageManager().getPageName(pageKey), params);
		}

	}

	/**
	 * 启动被推送消息
	 * 
	 * @param time
	 *           时间
	 * @param categoryName
	 *           消息名称
	 */
	public final void pushDisplay(Date time,  String categoryName) {
		// Sent as event 4003 on "Page_Usertrack" with the category as arg1; an empty name or "-"
		// is only logged.
		if(!android.support.v4.view.a_2.a(categoryName) && !categoryName.equals("-")) {
			this.recordEventObjects(time, "Page_Usertrack", 4003, categoryName, (Object)null, (Object)null, (String[])null);
		} else {
			TBSLogger.logError(1, "PushDisplay", "The pushCategoryName can not be empty or \'-\'");
		}

	}

	/**
	 * 到达被推送消息
	 * 
	 * @param time
	 *           时间
	 * @param categoryName
	 *           消息名称
	 */
	public final void pushArrive(Date time,  String categoryName) {
		// Sent as event 4002; it follows the same check as pushDisplay.
		if(!android.support.v4.view.a_2.a(categoryName) && !categoryName.equals("-")) {
			this.recordEventObjects(time, "Page_Usertrack", 4002, categoryName, (Object)null, (Object)null, (String[])null);
		} else {
			TBSLogger.logError(1, "PushArrive", "The pushCategoryName can not be empty or \'-\'");
		}

	}
	/**
	 * SDK底层记录操作
	 * 
	 * @param date
	 *           日期
	 * @param pageName
	 *           页面名称
	 * @param eventId
	 *           EventID
	 * @param Arg
	 *           参数 1
	 */
	public final void recordEventWithArg(Date date, String pageName, int eventId, Object Arg) {
		// The one argument goes into arg1; arg2, arg3 and kvs stay null.
		this.recordEventObjects(date, pageName, eventId, Arg, null, null, (String[])null);
	}
	
	/**
	 * SDK底层记录操作
	 * 
	 * @param date
	 *           日期
	 * @param pageName
	 *           页面名称
	 * @param eventID
	 *           EventID
	 * @param arg1
	 *           参数 1
	 * @param arg2
	 *           参数 2
	 * @param arg3
	 *           参数 3
	 * @param kvs
	 *           键值对
	 */
	public final void recordEventObjects(Date date,  String pageName, int eventID, Object arg1, Object arg2, Object arg3,  String... kvs) {
		// An event id of zero or less is dropped without a log; the three objects are passed
		// through a_2.d before recordEvent.
		if(eventID > 0) {
			this.recordEvent(date, pageName, eventID, android.support.v4.view.a_2.d(arg1), android.support.v4.view.a_2.d(arg2), android.support.v4.view.a_2.d(arg3), kvs);
		}

	}

	/**
	 * 页面内跳转
	 * 
	 * @param time
	 *           时间
	 * @param categoryName
	 *           类别
	 * @param name
	 *           名称
	 */
	public final void recordCategoryEvent(Date time,  String categoryName,  String name) {
		// Sent as event 2101 on the current page with the control "categoryName-name".
		this.recordSelectionByName(time, categoryName, name, (String[])null);
	}

	/**
	 * 页面内跳转
	 * 
	 * @param time
	 *           时间
	 * @param categoryName
	 *           类别
	 * @param name
	 *           名称
	 * @param index
	 *           位置
	 */
	public final void recordCategoryEventInt(Date time,  String categoryName,  String name, int index) {
		// Sent as event 2102 with the index as the third value.
		this.recordSelection(time, categoryName, name, index, (String[])null);
	}

	/**
	 * 页面内跳转
	 * 
	 * @param time
	 *           时间
	 * @param categoryName
	 *           类别
	 * @param name
	 *           名称
	 * @param index
	 *           位置
	 * @param kvs
	 *           键值
	 */
	public final void recordSelection(Date time,  String categoryName,  String name, int index,  String... kvs) {
		// For example "Tab" and "Home" give control "Tab-Home", and the last control becomes arg2.
		String v = categoryName + "-" + name;
		this.recordEventObjects(time, this.statistic.getPageManager().getCurrentPageName(), 2102, v, this.statistic.getPageManager().getLastControl(), Integer.valueOf(index), kvs);
	}

	/**
	 * 下载日志
	 *
	 * @param time
	 *           时间
	 * @param categoryName
	 *           下载内容分类
	 * @param itemId
	 *           下载项唯一标识
	 * @param size
	 *           下载文件大小
	 * @param duration
	 *           下载时间
	 * @param start
	 *           开始
	 * @param finish
	 *           完成
	 * @param continueLoad
	 *           是否续传
	 */
	public final void recordDownload(Date time,  String categoryName,  String itemId,
                                     long size, long duration, String start, String finish, boolean continueLoad) {
		String categoryName2 = categoryName;
		String itemId2 = itemId;
		// Checks come in order: category, item id, then size and duration must be zero or more;
		// only the first failing check is logged.
		if(!android.support.v4.view.a_2.a(categoryName) && !categoryName.equals("-")) {
			if(!android.support.v4.view.a_2.a(itemId) && !itemId.equals("-")) {
				if(size < 0L) {
					TBSLogger.logError(1, "Size Format Error", "The size of the download content can not be less than 0.");
				} else if(duration < 0L) {
					TBSLogger.logError(1, "Time Format Error", "Download time consumption can not be less than 0.");
				} else {
					String[] e;
					// Start and finish are sent only when both pass the a_2.a check; otherwise
					// only continue and category are sent.
					if(!android.support.v4.view.a_2.a(start) && !android.support.v4.view.a_2.a(finish)) {
						e = new String[]{"start=" + start, "finish=" + finish, "continue=" + continueLoad, "category=" + categoryName2};
						// Sent as event 4008 with the item id, size and duration as the three
						// values.
						this.recordEventObjects(time, "Page_Usertrack", 4008, itemId2, Long.valueOf(size), Long.valueOf(duration), e);
					} else {
						e = new String[]{"continue=" + continueLoad, "category=" + categoryName2};
						this.recordEventObjects(time, "Page_Usertrack", 4008, itemId2, Long.valueOf(size), Long.valueOf(duration), e);
					}
				}
			} else {
				TBSLogger.logError(1, "Item ID Error", "The download item id can not be empty or \'-\'.");
			}
		} else {
			TBSLogger.logError(1, "Category Name Error", "The download category can not be empty or \'-\'.");
		}

	}

	/**
	 * 页面内跳转
	 * 
	 * @param time
	 *           时间
	 * @param categoryName
	 *           产品分类名称
	 * @param groupName
	 *           分组名称
	 * @param controlName
	 *           控件名称
	 * @param index
	 *           列表切换动作
	 */
	public final void recordSelectionIndex(Date time,  String categoryName,  String groupName,  String controlName, int index) {
		this.recordSelectionIndexArgs(time, categoryName, groupName, controlName, index, (String[])null);
	}

	/**
	 * 页面内跳转
	 * 
	 * @param time
	 *           时间
	 * @param categoryName
	 *           产品分类名称
	 * @param groupName
	 *           分组名称
	 * @param controlName
	 *           控件名称
	 * @param index
	 *           列表切换动作
	 * @param kvs
	 *           可变参数列表
	 */
	public final void recordSelectionIndexArgs(Date time,  String categoryName,  String groupName,  String controlName, int index,  String... kvs) {
		// The category is used as the page name here, so it goes through recordEvent's page
		// resolution and gets a "Page_" prefix.
		this.recordEventObjects(time, categoryName, 2102, groupName + "-" + controlName, this.statistic.getPageManager().getLastControl(), Integer.valueOf(index), kvs);
	}
	
	/**
	 * 页面内跳转
	 * 
	 * @param time
	 *           时间
	 * @param categoryName
	 *           产品分类名称
	 * @param groupName
	 *           分组名称
	 * @param controlName
	 *           控件名称
	 * @param kvs
	 *           可变参数列表
	 */
	public final void recordControlClick(Date time,  String categoryName,  String groupName,  String controlName,  String... kvs) {
		// Sent as event 2101 with control "group-control"; the category is used as the page name.
		this.recordEventObjects(time, categoryName, 2101, groupName + "-" + controlName, (Object)null, (Object)null, kvs);
	}

	/**
	 * 记录二次维度事件上报
	 *
	 * @param time
	 * @param categoryName
	 * @param groupName
	 * @param controlName
	 * @param kvs
	 */
	public final void recordTwoPartEvent(Date time,  String categoryName,  String groupName,  String controlName,  String... kvs) {
		// Sent as event 2103, which takes the same control branch in recordEvent as 2101.
		this.recordEventObjects(time, categoryName, 2103, groupName + "-" + controlName, (Object)null, (Object)null, kvs);
	}

	/**
	 * 记录推送视图事件
	 * 
	 * @param time
	 *           时间
	 * @param categoryName
	 *           消息名称
	 */
	public final void pushView(Date time,  String categoryName) {
		// Sent as event 4004; it follows the same check as the other push methods.
		if(!android.support.v4.view.a_2.a(categoryName) && !categoryName.equals("-")) {
			this.recordEventObjects(time, "Page_Usertrack", 4004, categoryName, (Object)null, (Object)null, (String[])null);
		} else {
			TBSLogger.logError(1, "PushView", "The pushCategoryName can not be empty or \'-\'");
		}

	}

	/**
	 * 页面内跳转
	 * 
	 * @param time
	 *           时间
	 * @param categoryName
	 *           产品分类名称
	 * @param targetUrl
	 *           目标地址
	 */
	public final void recordUrlEvent(Date time,  String categoryName,  String targetUrl) {
		// An empty or "-" target is sent as "Empty"; the URL is encoded with the one-argument
		// URLEncoder.encode.
		this.recordEventObjects(time, "Page_Usertrack", 4005, categoryName, (String)URLEncoder.encode(android.support.v4.view.a_2.a(targetUrl) || targetUrl.equals("-")?"Empty":targetUrl), (Object)null, (String[])null);
	}

	/**
	 * 活动记录
	 * 
	 * @param time
	 *           时间
	 * @param categoryName
	 *           类别
	 * @param name
	 *           名称
	 */
	public final void recordCategory(Date time,  String categoryName,  String name) {
		// Forwards with null kvs, so the event is 2103 on the current page.
		this.recordSelectionAll(time, categoryName, name, (String[])null);
	}

	/**
	 * 页面内跳转
	 * 
	 * @param time
	 *           时间
	 * @param categoryName
	 *           类别
	 * @param name
	 *           名称
	 * @param kvs
	 *           键值
	 */
	public final void recordSelectionAll(Date time,  String categoryName,  String name,  String... kvs) {
		String v = categoryName + "-" + name;
		// The category and name, joined by "-", become the control for event 2103 on the current
		// page.
		this.recordEventObjects(time, this.statistic.getPageManager().getCurrentPageName(), 2103, v, (Object)null, (Object)null, kvs);
	}

	/**
	 * 页面内跳转
	 * 
	 * @param time
	 *           时间
	 * @param categoryName
	 *           类别
	 * @param name
	 *           名称
	 * @param kvs
	 *           键值
	 */
	public final void recordSelectionByName(Date time,  String categoryName,  String name,  String... kvs) {
		String v = categoryName + "-" + name;
		// Same as recordSelectionAll but sent as event 2101.
		this.recordEventObjects(time, this.statistic.getPageManager().getCurrentPageName(), 2101, v, (Object)null, (Object)null, kvs);
	}

	/**
	 * 记录页面行为事件
	 * 
	 * @param time
	 *           时间
	 * @param toPageName
	 *           行为名称
	 */
	public final void recordPageAction(Date time,  String toPageName) {
		// Sent as event 1006 on "Page_Usertrack" with the target name as arg1.
		this.recordEventObjects(time, "Page_Usertrack", 1006, toPageName, (Object)null, (Object)null, (String[])null);
	}

	/**
	 * 微博分享
	 * 
	 * @param time
	 *           时间
	 * @param platform
	 *           分享目标平台
	 * @param shareContent
	 *           分享文本
	 */
	public final void recordWeiboShare(Date time,  String platform,  String shareContent) {
		// Sent as event 5001 with the platform as arg1 and the URL-encoded content as arg2; empty
		// content or "-" is only logged.
		if(!android.support.v4.view.a_2.a(shareContent) && !shareContent.equals("-")) {
			this.recordEventObjects(time, "Page_Usertrack", 5001, platform, (String)URLEncoder.encode(shareContent), (Object)null, (String[])null);
		} else {
			TBSLogger.logError(1, "WeiboShare", "The shareContent can not be empty or \'-\'");
		}

	}

	/**
	 * 开始事件（自增）
	 * 
	 * @param time
	 *           时间
	 * @param key
	 *           EventID
	 * @param properties
	 *           键值对
	 */
	public final void beginCommitEvent(Date time,  String key,  Properties properties) {
		// An invalid id only logs; unlike endCommitEvent, it leaves any pending entry for the key
		// in place.
		if(!android.support.v4.view.a_2.d(key)) {
			TBSLogger.logError(1, "EventIDInvalidError", "The EventID of commitEvent() has invalid character!");
		} else {
			// The map is cleared once it holds more than 2000 entries, dropping all unpaired
			// halves.
			if(this.pendingPages.size() > 2000) {
				this.pendingPages.clear();
			}

			EventState pendingPage;
			if(this.pendingPages.containsKey(key)) {
				pendingPage = (EventState)this.pendingPages.get(key);
				this.pendingPages.remove(key);
				// An end that arrived first completes the pair: start is this call's time and end
				// is the stored time, so an end at 1000 followed by a begin at 1500 records 0.
				if(pendingPage != null && !pendingPage.isBegin()) {
					this.recordPageDuration(time, key, time.getTime(), pendingPage.getTimestamp(), properties, pendingPage.getProperties());
					return;
				}
			}

			// Otherwise, including a repeated begin, the entry is replaced by a fresh begin with
			// this time and these properties.
			pendingPage = new EventState(this);
			pendingPage.setTimestamp(time.getTime());
			pendingPage.setProperties(properties);
			pendingPage.markBegin();
			this.pendingPages.put(key, pendingPage);
		}

	}

	/**
	 * 结束事件（自增）
	 * 
	 * @param time
	 *           时间
	 * @param key
	 *           EventID
	 * @param properties
	 *           键值对
	 */
	public final void endCommitEvent(Date time,  String key,  Properties properties) {
		if(!android.support.v4.view.a_2.d(key)) {
			// An invalid id removes any pending entry for the key before the error is logged.
			if(this.pendingPages.containsKey(key)) {
				this.pendingPages.remove(key);
			}

			TBSLogger.logError(1, "EventIDInvalidError", "The EventID of commitEvent() has invalid character!");
		} else {
			EventState pendingPage;
			if(this.pendingPages.containsKey(key)) {
				pendingPage = (EventState)this.pendingPages.get(key);
				this.pendingPages.remove(key);
				// A stored begin completes the pair, so a begin at 1000 and an end at 1500 records
				// 500, with the begin's properties merged with these.
				if(pendingPage != null && pendingPage.isBegin()) {
					this.recordPageDuration(time, key, pendingPage.getTimestamp(), time.getTime(), pendingPage.getProperties(), properties);
					return;
				}
			}

			// Without a stored begin, this end is kept so that a later beginCommitEvent can
			// complete the pair.
			pendingPage = new EventState(this);
			pendingPage.setTimestamp(time.getTime());
			pendingPage.setProperties(properties);
			pendingPage.markEnd();
			this.pendingPages.put(key, pendingPage);
		}

	}
}
