/*
 * Runs MsgTask runnables after their delay on the main thread, and keeps a map from MsgKey to the
 * pending task so removeMsgTask can cancel it.
 */
package com.velberen.bean;

import android.os.Handler;
import android.os.Looper;

import java.util.HashMap;

/**
 * 延时任务管理，任务在主线程执行
 */
public class MsgManager {

	private static Handler handler = new Handler(Looper.getMainLooper());
	private static HashMap<MsgKey, MsgTask> tasks = new HashMap<MsgKey, MsgTask>();

	public static synchronized void startMsgTask(MsgKey msgKey, MsgTask task) {
		tasks.put(msgKey, task);
		handler.postDelayed(task, task.getDelay());
	}

	public static synchronized void removeMsgTask(MsgKey msgKey) {
		MsgTask task = tasks.remove(msgKey);
		if (task != null) {
			handler.removeCallbacks(task);
		}
	}

	// 已执行的任务移出
	static synchronized void taskDone(MsgKey msgKey, MsgTask task) {
		// Identity check, so an entry the key now holds for a newer task is kept.
		if (tasks.get(msgKey) == task) {
			tasks.remove(msgKey);
		}
	}
}
