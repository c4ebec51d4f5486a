/*
 * A bound service that wakes every 180 seconds on a Timer thread. When a uid is set, it first
 * stores a heartbeat row holding that uid and the current time in seconds. It then reads the
 * newest 20 rows and, once there are at least 10, groups them by uid into continuous usage
 * intervals. Those intervals go to AccountMgr.statOnline together with the ids of every row read.
 * The uid is pushed in from outside through setUid, and 0 means no user, in which case no
 * heartbeat rows are written.
 */
package com.welvavan.sdk.login.usage;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;

import com.welvavan.sdk.framework.base.log.HLog;
import com.welvavan.sdk.login.AccountMgr;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

/*
 * 游戏使用日志收集服务类
 */
public class LogService extends Service {

	private static final String TAG = "LogService"; 
	
	private static final int Interval = 180;// 心跳的时间（秒）
	private static final int PeriodInterrupt = 300;// 使用区间中断阈值（秒）
	private static final int QueryLimit = 20; // 一次上报游戏使用信息数量限制
	private static final int DataThreshold = 10; // 游戏使用日志数量阈值
	/**
	 * Written by the binding side through setUid and read on the Timer thread, which is why it is
	 * volatile; 0 means no user.
	 */
	private volatile long uid = 0;
	
	private Timer heartTimer;
	private TimerTask task;		
			
	public class LocalBinder extends Binder {
		public LogService getService() {
			return LogService.this;
		}
	}
	
	private final IBinder mBinder = new LocalBinder();
			
	@Override
	public void onCreate() {
		HLog.info(TAG, "onCreate...");		
		heartTimer = new Timer();
		// Throwables are caught inside run because an uncaught one would end the Timer thread and
		// silently stop all later heartbeats.
		task = new TimerTask() {
			@Override
			public void run() {
				try{
					heartTask();
				}catch(Throwable e) {
					HLog.error(TAG, "error", e);
				}				
			}
		};
		
		// 1000 * 180 = 180000 ms is used as both the first delay and the period, so the first
		// heartbeat comes three minutes after onCreate.
		long delay =  1000 * Interval;
		heartTimer.schedule(task, delay, delay);
	}
	
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		HLog.info(TAG, "Received start id " + startId + ": " + intent);
		return START_STICKY;
	}
	
	@Override
	public void onDestroy() {
		heartTimer.cancel();
	}
		
	@Override
	public IBinder onBind(Intent intent) {
		return mBinder;
	}
		
	private void heartTask() {
		if (0 != uid) {
			//插入心跳包
			UsageDbInfo info = new UsageDbInfo();
			info.uid = uid;
			info.endtime = Calendar.getInstance().getTimeInMillis() / 1000;
			UsageDb.getInstance().saveInfo(info, null);
			HLog.info(TAG, "insert uid(%d) endtime(%d)", info.uid, info.endtime);	
		}
		
		//查询数据库中的数据
		List<UsageDbInfo> infos = null;
		try {
			infos = UsageDb.getInstance().syncQueryInfosLimit(QueryLimit, new Object());
		} catch (Exception e) {
			HLog.error(TAG, "sync load res info e %s", e.toString());
		}

		// With a failed query or fewer than 10 rows nothing is reported, and the rows stay for the
		// next heartbeat.
		if (infos == null || infos.size() < DataThreshold) {
			return;
		}
		
		List<Integer> rids = new ArrayList<Integer>();
		Map<Long, ArrayList<UsageDbInfo>> contain = new HashMap<Long, ArrayList<UsageDbInfo>>();
		// The query returns at most 20 rows ordered by endtime descending, so walking backwards
		// puts each uid's list in ascending endtime order, which the merge below depends on; the
		// id of every row read is collected whatever its uid.
		for (int i = infos.size() - 1; i >= 0; i--) {
			UsageDbInfo info = infos.get(i);
			if (contain.containsKey(info.uid)) {
				ArrayList<UsageDbInfo> dbInfos = contain.get(info.uid);
				dbInfos.add(info);
			} else {
				ArrayList<UsageDbInfo> dbInfos = new ArrayList<UsageDbInfo>();
				dbInfos.add(info);
				contain.put(info.uid, dbInfos);
			}
			rids.add(info.rid);
		}
		
		List<UsageBean> usages = new ArrayList<UsageBean>();
		UsageDbInfo info = null;
		UsageBean current = null;
		for (Map.Entry<Long, ArrayList<UsageDbInfo>> entry : contain.entrySet()) {
			HLog.verbose(TAG, "key(%d) ", entry.getKey());
			ArrayList<UsageDbInfo> list = entry.getValue();
			int index = 0;
			// Each heartbeat closes a 180 s window, so a run starts 180 s before its first endtime
			// and grows while the next gap is at most 300 s. Example: endtimes 1000, 1180, 1360,
			// 2000 give 820–1360 and 1820–2000, since 2000 − 1360 = 640 exceeds 300.
			while (index < list.size()) {
				info = list.get(index);
				current = new UsageBean();
				current.uid = entry.getKey(); 
				current.starttime = info.endtime - Interval;
				current.endtime = info.endtime;
				index++;
				while (index < list.size()) {
					info = list.get(index);
					if (info.endtime - current.endtime > PeriodInterrupt) {
						break;
					}
					current.endtime = info.endtime;
					index++;
				}
				usages.add(current);	
				HLog.info(TAG, "bean uid(%d) starttime(%d) endtime(%d)", current.uid, current.starttime, current.endtime);
			}
		}
 
		AccountMgr.getInstance().statOnline(usages, rids);
	}
	
	
	/**
	 * Called by LogServiceDaemon on connect, login and logout; setting 0 stops heartbeat rows from
	 * being written.
	 */
	public void setUid(long id) {
		uid = id;
	}
}
