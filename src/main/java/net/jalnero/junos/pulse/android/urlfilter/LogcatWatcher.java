package net.jalnero.junos.pulse.android.urlfilter;

import android.content.Context;
import android.os.AsyncTask;

import java.util.ArrayList;

/**
 * LogcatWatcher
 *
 * This class is responsible for reading activity manager messages.
 * Once process framework prints dispatch intent message to Log it uses the task of LogcatTask to
 * retrieve the dispatched URL.
 * The actual calling of listener is done in ListenerBase class
 *
 */
public final class LogcatWatcher extends ListenerBase {
  // Reference to the LogcatTask
  private LogcatTask task;
  // Android PID to be used in log file parsing
  int pid;
  // Application context
  Context context;

  /**
   * Hide the default constructor
   *
   * @param context Application Context
   */
  private LogcatWatcher(Context context) {
    super();
    // -1 marks the pid as unknown until LogcatTask.findPid sets it. While it stays -1, no log line
    // matches.
    pid = -1;
    this.context = context;
  }

  /**
   * Create a LogcatWatcher
   *
   * @param context Application Context
   *
   * @return new LogcatWatcher
   */
  static LogcatWatcher newInstance(Context context) {
    return new LogcatWatcher(context);
  }

  /**
   * Start LogcatWatcher
   * Initialize filters and start LogcatTask for receiving logs
   */
  @Override
  public final void start() {
    ArrayList filters = new ArrayList();
    // Logcat tag:priority spec that limits output to ActivityManager messages at info level or
    // above.
    filters.add("ActivityManager:I");
    task = (LogcatTask) new LogcatTask(this).execute(filters);
  }

  /**
   * Stop LogcatWatcher
   * Stop and expunge LogcatTask
   */
  @Override
  public final void stop() {
    // Only a running task is cancelled and dropped. A task that already finished keeps its
    // reference.
    if (null != task && AsyncTask.Status.RUNNING == task.getStatus()) {
      task.cancel(true);
      task = null;
    }
  }
}
