/*
 * Countdown that ticks once per second on a java.util.Timer thread and reports elapsed seconds to
 * an EventHandler. Each tick reads the AtomicInteger state, so pause, resume and reset only change
 * what the next tick does. The schedule itself keeps firing until stop cancels it.
 */
package org.ixvatro.common.util;

import android.util.Log;

import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.atomic.AtomicInteger;

public class XYDTimer {
	
	//Timer states 
	private static final int INITIALIZED = -1; 
	private static final int RUNNING = 0; 
	private static final int PAUSED = 1; 
	private static final int STOPED = 2; 
	
	private static String CLASSTAG = "XYDTimer";
	
	private int duration;   		 //总共时间
	private int delay;         //两次Timer的间隔时间
	private int counter;       //剩余时间
	private EventHandler handler;  //接口
	private Timer timer;
	private AtomicInteger state;         //当前状态

	public XYDTimer(int duration, EventHandler handler) { 
		Log.i(CLASSTAG, "RendererTimer(duration=" + duration + ")");

	
		this.duration = duration;
		this.counter = duration;  
		this.delay = 1000;
		this.handler = handler;
			
		this.timer = new Timer();  
		this.state = new AtomicInteger(INITIALIZED);
	} 
	
	public void start() { 
		Log.i(CLASSTAG, "start");
		state.set(RUNNING);   //运行状态
  
		TimerTask timerTask = new TimerTask() { 
			
			@Override  
			public void run() { 
				// Callbacks run on the timer thread. With duration 3, the ticks at 0, 1 and 2 s
				// report 1, 2 and 3. The tick at 3 s calls stop, then onTimerComplete, then
				// onTimer(3).
				if (state.get() != RUNNING) { 
					//如果当前的状态不为运行状态则取消方法的执行
					return;  
				} 
				//如果倒计时时间 counter 大于零则表示time没有运行完，否则表示运行完。
				if (counter > 0) { 
					counter--;  
				} 
				else { 
					stop();  
					handler.onTimerComplete();  
				} 
				handler.onTimer(duration - counter);  
			} 
 
		}; 
		//timerTask立即执行，之后每隔delay毫秒执行一次
		timer.scheduleAtFixedRate(timerTask, 0, delay); 
	} 
	

	public void stop() { 
		Log.i(CLASSTAG, "stop");
		state.set(STOPED);  
		if (timer != null) { 
			timer.purge();  
			timer.cancel();  
			timer = null;  
		} 
	} 
	 
	public void pause() { 
		Log.i(CLASSTAG, "pause");
		state.set(PAUSED);  
	} 
	
 
	public void resume() { 
		Log.i(CLASSTAG, "resume");
		state.set(RUNNING);  
	} 
	
 
	/**
	 * Schedules nothing; the counter restarts from duration.
	 */
	public void reset() { 
		Log.i(CLASSTAG, "reset");
		state.set(INITIALIZED);  
		counter = duration;  
	} 
 
		/*接口定义了两个方法
		  onTimer   	表示Timer还在执行 
		  onTimerComplete	表示Timer执行任务完毕
		*/

	public static interface EventHandler {  
		void onTimer(int timeInSeconds);  
		void onTimerComplete();  
	} 

}
