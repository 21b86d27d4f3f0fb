/*
 * Queues a round of coin sync, progress upload and class study log upload onto a shared
 * single-thread executor, driven by a repeating timer or by database-helper notifications. Each
 * round reads the user id from the user preferences for both uploaders. Tasks from the timer,
 * start and update all run one at a time, in queue order.
 */
package cn.mirato.algorithm.coin;

import cn.mirato.algorithm.SqljetDatabaseOpenHelper;

import com.badlogic.gdx.Preferences;
import com.elrotro.mgarden.utils.ad.PreferenceStore;
import com.elrotro.mgarden.utils.netutils.NetAction;

import java.util.Observable;
import java.util.Observer;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class LogSyncManager implements Observer{

	/**
	 * With one worker thread, a round's three tasks finish in submission order and never overlap
	 * another round.
	 */
	static final ExecutorService executor=Executors.newSingleThreadExecutor();
	private static LogSyncManager instance;
	
	public static LogSyncManager getInstance() {
		synchronized (LogSyncManager.class) {
			if (instance == null) {
				instance = new LogSyncManager();
			}
		}
		return instance;
	}
	
	private LogSyncManager(){}
	
	private Timer timer;

	public void start() {
		NetAction.log("LogSyncManager","start开始更新");
		// Only the first start after construction or stop creates the timer; a later start queues
		// one round right away instead.
		if(timer==null){
			timer=new Timer("Log_sync_Timer");
			// The first round fires after 10 seconds, then every 5 minutes (300,000 ms).
			timer.schedule(new TimerTask() {
				@Override
				public void run() {
					try {
						Preferences userPreferences = PreferenceStore
								.getUserPreferences();
						executor.execute(new CoinSyncTask());
						executor.execute(new ProgressUploader(userPreferences
								.getString("uid")));
						executor.execute(new ClassStudyLogUploader(userPreferences
								.getString("uid")));
					} catch (Exception e) {
					}
				}
			}, 10 * 1000,5 * 60 * 1000);			
		}else{
			try {
				Preferences userPreferences = PreferenceStore
						.getUserPreferences();
				executor.execute(new CoinSyncTask());
				executor.execute(new ProgressUploader(userPreferences
						.getString("uid")));
				executor.execute(new ClassStudyLogUploader(userPreferences
						.getString("uid")));
			} catch (Exception e) {
			}
		}
	}
	
	public void stop(){
		if(timer!=null){
			timer.cancel();
			// Clearing the field lets the next start schedule a fresh timer, since a cancelled
			// Timer accepts no new tasks.
			timer=null;
		}
	}
	
	public static void scheduleTimingDemo(String[] args) {
		System.out.println(System.currentTimeMillis());
		new Timer().schedule(new TimerTask() {
			@Override
			public void run() {
				System.out.println(System.currentTimeMillis());
			}
		}, 10 * 1000, 20 * 1000);
	}
	
	@Override
	public void update(Observable o, Object arg) {
		NetAction.log("LogSyncManager","update开始更新");
		// Notifications from any other observable are ignored.
		if (o instanceof SqljetDatabaseOpenHelper) {
			try {
				Preferences userPreferences = PreferenceStore
						.getUserPreferences();
				executor.execute(new CoinSyncTask());
				executor.execute(new ProgressUploader(userPreferences
						.getString("uid")));
				executor.execute(new ClassStudyLogUploader(userPreferences
						.getString("uid")));
			} catch (Exception e) {
			}
		}
	}
}
