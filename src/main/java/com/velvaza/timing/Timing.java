package com.velvaza.timing;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Timer;
import java.util.TimerTask;

/**
 * 时间调度总类
 * 
 */
public class Timing {
	/**
	 * 定时器 Timer定时类
	 */
	private Timer timer;

	/**
	 * 任务:便于内部调度的处理
	 */
	private TimerTask task;

	/**
	 * 已交给Timer调度的任务
	 */
	private TimerTask scheduledTask;

	/**
	 * 运行指定时刻的时间<br>
	 * 可以操作运行时刻，运行时间次数
	 */
	private Date time = null;

	/**
	 * 以一段时间为起点开始运行<br>
	 * 可以操作
	 */
	private Long delay = null;


	/**
	 * 定时循环,定时时间段循环运行
	 */
	private Long periodTime = null;

	/**
	 * 以一定的延迟为起点开始的间时循环<br>
	 * 可以操作运行时刻，运行时间次数
	 */
	private Long periodDelay = null;
	/**
	 * 记录该任务执行数目
	 */
	private int runTimes = 0;

	/**
	 * 设置任务的具体运行时间
	 * 
	 * @param time
	 */
	public void setTime(Date time) {
		this.time = time;
	}
	/**
	 * 尽量少使用这个方法
	 * 以今年为基准年份进行计时
	 * 
	 * @param month
	 *            月份 1 or 01
	 * @param day
	 *            日期
	 * @param hour
	 *            小时
	 * @param minute
	 *            分钟
	 * @param second
	 *            秒
	 */
	public void setTime(String month, String day, String hour, String minute,
			String second) {
		// The year comes from the clock when this method is called, not when the task runs.
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy");
		String year = sdf.format(new Date(System.currentTimeMillis()));
		setTime(year, month, day, hour, minute, second);
	}
	
	/**
	 *尽量少使用这个方法
	 * 以今年为基准年份，在指定日期的0点运行
	 * 
	 * @param month
	 *            月份 1 or 01
	 * @param day
	 *            日期
	 */
	public void setTime(String month, String day) {
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy");
		String year = sdf.format(new Date(System.currentTimeMillis()));
		setTime(year, month, day, "0", "0", "0");
	}

	/**
	 * 设置任务的具体运行时间
	 * 
	 * @param year
	 *            年份
	 * @param month
	 *            月份 1 or 01
	 * @param day
	 *            日期
	 * @param hour
	 *            小时
	 * @param minute
	 *            分钟
	 * @param second
	 *            秒
	 */
	public void setTime(String year, String month, String day, String hour,
			String minute, String second) {
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-ddHH:mm:ss");
		String dateStringToParse = "" + year + "-" + month + "-" + day + " "
				+ hour + ":" + minute + ":" + second;
		try {
			// A string that fails to parse sets the time to now, so the task then runs at once.
			time = sdf.parse(dateStringToParse);
		} catch (ParseException e) {
			System.out.println("时间格式解析错误,设置为系统当前时间");
			time = new Date(System.currentTimeMillis());
			e.printStackTrace();
		}
	}
	/*********delay*************/

	/**
	 * 设置运行延时
	 * 
	 * @param day
	 */
	public void setDelayDay(int day) {
		// Day and hour counts are converted to minutes in int arithmetic, and only then widened to
		// long for the millisecond step. For example, 2 days gives 2880 minutes and 172,800,000
		// ms. The int minutes overflow above about 1,491,308 days.
		setDelayHour(day * 24);
	}

	public void setDelayHour(int hour) {
		setDelayMinute(hour * 60);
	}
	
	public void setDelayMinute(int minute) {
		setDelay((long) minute * 1000 * 60);
	}
	/**
	 * Delay，方法大多数以毫秒(Milliseconds)为单位
	 * 1000毫秒=1秒；60秒=1分
	 * @param delay
	 */
	public void setDelay(Long delay) {
		this.delay = delay;
	}
	/********periodTime************/
	/**
	 * 以天为单位
	 * 
	 * @param day
	 */
	public void setPeriodTimeDay(int day) {
		setPeriodTimeHour(day * 24);
	}
	/**
	 * 以时为单位
	 * 
	 * @param hour
	 */
	public void setPeriodTimeHour(int hour) {
		setPeriodTimeMinute(hour * 60);
	}
	/**
	 * 以分钟为单位
	 * 
	 * @param minute
	 */
	public void setPeriodTimeMinute(int minute) {
		setPeriodTime((long) minute * 1000 * 60);
	}

	public void setPeriodTime(Long periodTime) {
		this.periodTime = periodTime;
	}
	/***************periodDelay*********************/
	/**
	 * 以天为单位
	 * 
	 * @param day
	 */
	public void setPeriodDelayDay(int day) {
		setPeriodDelayHour(day * 24);
	}

	/**
	 * 以时为单位
	 * @param hour
	 */
	public void setPeriodDelayHour(int hour) {
		setPeriodDelayMinute(hour * 60);
	}

	/**
	 * 以分钟为单位
	 * @param minute
	 */
	public void setPeriodDelayMinute(int minute) {
		setPeriodDelay((long) minute * 1000 * 60);
	}

	public void setPeriodDelay(Long periodDelay) {
		this.periodDelay = periodDelay;
	}

	/**
	 * 设置要执行的TimerTask，未设置时运行一个空任务<br>
	 * example: <br>
	 * timingTask对象中的创建方法 <br>
	 * TimerTask ts = new TimerTask(){ <br>
	 * 		@Override<br>
	 * 		public void run() {<br>
	 * 			System.out.println("--->运行一个而不是if,if不适合我...");<br>
	 * 		}<br>
	 * 	};<br>
	 * @param task
	 */
	public void setTask(TimerTask task) {
		this.task = task;
	}

	/**
	 * Schedules the task by the first rule that applies: time wins over delay, and a period makes
	 * either one repeat. With neither time nor delay set, nothing is scheduled.
	 */
	public void run() {

		if (task == null) {
			task = new TimerTask() {
				@Override
				public void run() {
					System.out.println("无执行任务");
				}
			};
		}
		// Timer throws IllegalStateException for a task that was already scheduled, so the same
		// task is never passed to it twice.
		if (task == scheduledTask) {
			return;
		}
		// 初始化Timer
		if (timer == null) {
			// A no-argument Timer runs on a non-daemon thread that keeps the process alive until
			// it is cancelled.
			timer = new Timer();
		}
		// 判断运行规则
		if (time != null) { // 判断是否为定时
			if (periodTime == null) { // 判断是否为循环
				runOnTime();
			} else {
				runOnTimeLoop();
			}
		} else if (delay != null) { // 判断是否为延时
			if (periodDelay == null) {// 判断是否为循环
				runOnDelay();
			} else {
				runOnDelayLoop();
			}
		}
		// The task is recorded only when something was scheduled, so run() can be called again
		// after setting time or delay.
		if (time != null || delay != null) {
			scheduledTask = task;
		}

	}
	/**
	 * 获取任务被执行的次数
	 * @return
	 */
	public int getRunTimes() {
		return runTimes;
	}
	/**
	 * 譬如任务被执行一次，需要调用本方法<br>
	 * 当任务齐备时对象方法定义中的task.run(); 必须最后调用本方法<br>
	 * 什么时候使用？<br>
	 * 作用：累计任务次数，通过getRunTimes方法获取<br>
	 * example:<br>
	 * 任务A 需__紧急执行__10次<br>
	 * 任务B 没有上述要求<br>
	 * 
	 * 任务A,B自身必须定义一个TimerTask对象中的run方法，其run方法中的要做的事情需要执行完毕，然后调用下面语句<br>
	 * 
	 * this.run();<br>
	 * this.countRunTimes();<br>
	 * 在外部调度时，判断任务A、B的执行次数。<br>
	 * example：<br>
	 * int taskACount = A.getRunTimes(); <br>
	 * int taskBCount = B.getRunTimes(); <br>
	 * if(taskBCount < N){ <br>
	 * 		if(taskACount >= N){<br>
	 * 			// TODO 暂停任务B执行<br>
	 * 		}<br>
	 * }<br>
	 * 
	 * 
	 */
	public void countRunTimes(){
		// The timer never calls this. runTimes changes only when the task itself calls it.
		this.runTimes+=1;
	}
	/**
	 * 按指定的“时间”运行一次<br>
	 * 支持操作：每次运行任务步骤关键代码要有时间处理(指的是时间设置)，不然顾名思义如执行一次至死<br>
	 * 注释 ：只执行一次
	 */

	private void runOnTime() {
		// A time already in the past runs the task immediately.
		timer.schedule(task, time);
		System.out.println("这是执行 runOnTime");
	}

	/**
	 * 按指定的“时间”循环运行<br>
	 * 支持操作：每次运行任务步骤关键代码要有时间处理(指的是时间设置)，不然顾名思义如一直执行<br>
	 * 注释 ：循环执行
	 */

	private void runOnTimeLoop() {
		// This is fixed-delay repetition: each run is timed from the actual start of the previous
		// one, so a late run pushes later ones back.
		timer.schedule(task, time, periodTime);
		System.out.println("这是执行 runOnTimeLoop");
	}
	/**
	 * 以一个延时为第一次的计时开始<br>
	 */
	private void runOnDelay() {
		timer.schedule(task, delay);
		System.out.println("这是执行 runOnDelay");
	}
	/**
	 * 以一个延时为第一次的计时开始，然后循环<br>
	 */
	private void runOnDelayLoop() {
		// A negative delay or a period that is not positive makes Timer throw
		// IllegalArgumentException.
		timer.schedule(task, delay, periodDelay);
		System.out.println("这是执行 runOnDelayLoop");
	}
	
}
