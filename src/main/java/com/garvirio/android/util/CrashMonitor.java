/*
 * Installs itself as the process-wide default uncaught-exception handler the first time
 * getSingleInstance is called, and remembers the handler that was set before. On a crash it passes
 * the throwable to the handler set through setCrashHandler, then to that earlier handler, then
 * kills the process and exits with status 10.
 */
package com.garvirio.android.util;

/**
 * @ClassName : CrashMonitor
 * @Package com.garvirio.android.util
 * @Description 采用线程安全的单例模式来实现一个全局异常监听者
 */
public class CrashMonitor implements Thread.UncaughtExceptionHandler {

	/**
	 * 具体崩溃时的处理者的接口
	 */
	public interface ICrashHandler {
		/**
		 * <p>崩溃时,处理异常时的接口方法</p>
		 * @param throwable
		 * @return 若外部处理了这个异常，返回true，否则返回false
		 */
		public boolean handleException(Throwable throwable);
	}
	
	/**
	 * 默认的异常处理者
	 */
	private Thread.UncaughtExceptionHandler mDefaultHandler = null;
	/**
	 * 发生崩溃时的具体处理者
	 */
	private ICrashHandler mCrashHandler = null;
	/**
	 * 单例－－异常监听者
	 */
	private static CrashMonitor sSingleInstance = null;
	/**
	 * 同步对象
	 */
	private final static Object sSyncObject = new Object();
	
	/**
	 * <p>构造函数</p>
	 */
	private CrashMonitor() {
		// The earlier handler must be read before it is replaced; otherwise it would be lost and
		// this monitor would only reach itself.
		mDefaultHandler = Thread.getDefaultUncaughtExceptionHandler();
		Thread.setDefaultUncaughtExceptionHandler(this);
	}
	
	/**
	 * 获取对象的单例，采用双重线程同步的单例模式获得单例对象。
	 * @return
	 */
	public static CrashMonitor getSingleInstance() {
		if(sSingleInstance == null) {
			synchronized(sSyncObject) {
				if(sSingleInstance == null) {
					sSingleInstance = new CrashMonitor();
				}
			}
		}
		return sSingleInstance;
	}
	
	/**
	 * <p>设置异常时的具体处理者</p>
	 * @param crashHandler
	 */
	public void setCrashHandler(ICrashHandler crashHandler) {
		mCrashHandler = crashHandler;
	}
	
	@Override
	public void uncaughtException(Thread thread, Throwable ex) {
		//自定义异常捕获
		try {
			// Any throwable raised from here on, including one from either handler, is swallowed,
			// so the crash path cannot throw again.
			mCrashHandler.handleException(ex);
		    mDefaultHandler.uncaughtException(thread, ex);
			android.os.Process.killProcess(android.os.Process.myPid());
			System.exit(10);
		} catch (Throwable t) {
			//crash, ingore
		}
	}
}
