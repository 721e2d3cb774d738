package com.lanriria.stribog;

import com.lanriria.stribog.Managers.SvarogInterruptWorkerManager;
import com.lanriria.stribog.Managers.SvarogPolledWorkerManager;
import com.lanriria.stribog.Managers.SvarogPoolManager;
import com.lanriria.stribog.Workers.SvarogInterruptWorker;
import com.lanriria.stribog.Workers.SvarogPolledWorker;
import com.lanriria.svarog.SvSecurity;
import com.lanriria.svarog.SvUtil;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Starts the batch engine: Stribog USER PASSWORD [POLLED]. The pool manager polls the database for
 * VALID tasks of jobs in TASK_GEN and hands them to the workers of the worker manager (interrupt
 * workers by default, polled workers with POLLED).
 */
public class Stribog {
	static final Logger log4j = LogManager.getLogger(Stribog.class.getName());
	static final int WORKERS = 3;
	static final long PAUSE_MILLIS = 1000;

	SvarogPoolManager poolManager;
	SvarogPolledWorkerManager polledManager;

	public Stribog(String token, boolean polled) throws Exception {
		poolManager = new SvarogPoolManager(token);
		if (polled) {
			polledManager = new SvarogPolledWorkerManager();
			polledManager.registerManager(poolManager);
			poolManager.setWorkManager(polledManager);
			for (int i = 0; i < WORKERS; i++)
				polledManager.registerWorker(new SvarogPolledWorker(token));
		} else {
			SvarogInterruptWorkerManager interruptManager = new SvarogInterruptWorkerManager();
			interruptManager.registerManager(poolManager);
			poolManager.setWorkManager(interruptManager);
			for (int i = 0; i < WORKERS; i++)
				interruptManager.registerWorker(new SvarogInterruptWorker(token));
		}
	}

	/** One pass: hand new tasks to the workers and save the finished ones. */
	public void runOnce() {
		if (polledManager != null) {
			polledManager.getTasksFromPool();
			polledManager.executePending();
			polledManager.purgeFinishedTasks();
		} else
			poolManager.pollTasks();
		poolManager.cleanPurgedTasks();
	}

	public static void main(String[] args) throws Exception {
		if (args.length < 2) {
			System.out.println("Usage: Stribog SV_USER_NAME SV_PASSWORD [POLLED]");
			System.exit(-2);
		}
		String token = new SvSecurity().logon(args[0], SvUtil.getMD5(args[1]));
		if (token == null) {
			System.out.println("Logon not successful. Username and Password are INVALID.");
			System.exit(-2);
		}
		boolean polled = args.length > 2 && args[2].equalsIgnoreCase("POLLED");
		Stribog stribog = new Stribog(token, polled);
		log4j.info("Stribog started with " + (polled ? "polled" : "interrupt") + " workers");
		while (true) {
			stribog.runOnce();
			Thread.sleep(PAUSE_MILLIS);
		}
	}
}
