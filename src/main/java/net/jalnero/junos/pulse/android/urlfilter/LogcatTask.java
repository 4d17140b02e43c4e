package net.jalnero.junos.pulse.android.urlfilter;

import android.app.ActivityManager;
import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * LogcatTask extends AsyncTask<ArrayList, Void, StringBuilder>
 * Task to retrieve dispatched intent from process framework from Log file.
 *
 */
final class LogcatTask extends AsyncTask<ArrayList, Void, StringBuilder> {
  // Watcher that owns this task
  private LogcatWatcher owner;
  // Activity manager's message alert from Log file
  private Pattern logPattern = Pattern
      .compile("^I/ActivityManager\\(\\s*(\\d+)\\): Starting: Intent \\{ act=android\\.intent\\.action\\.VIEW cat=\\[android\\.intent\\.category\\.BROWSABLE\\] dat=((http(s)?://)?[\\w\\-]+(\\.[\\w\\-]+)*\\.\\w{2,5}(:\\d{1,5})?(/[\\w\\-]*)*(\\?\\S*)?) cmp=com\\.android\\.browser/\\.BrowserActivity \\} from pid (\\d+)$");

  /**
   * Constructor to initialize LogcatTask object
   *
   * @param owner reference to LogcatWatcher
   */
  LogcatTask(LogcatWatcher owner) {
    super();
    this.owner = owner;
  }

  /**
   * Reads the Log and notifies listeners of matching lines
   *
   * @param params ArrayList to specify logcat arguments
   *
   * @return StringBuilder Log as string
   */
  @SuppressWarnings("rawtypes")
  private StringBuilder collectLog(ArrayList... params) {
    // Returned empty. Matching lines are handled as they are read, not collected.
    StringBuilder log = new StringBuilder();

    // look up the pid of the system process
    findPid();

    try {
      ArrayList cmdlist = new ArrayList();
      cmdlist.add("logcat");
      cmdlist.add("-s");

      // Only the first argument list is used. Without one, "logcat -s" runs with no filter spec.
      ArrayList filter = ((params != null) && (params.length > 0)) ? params[0] : null;

      if (filter != null)
        cmdlist.addAll(filter);

      // Runs, for example, "logcat -s ActivityManager:I". Without -d, logcat keeps streaming, so
      // the loop below lasts until the stream ends or a read fails.
      Process process = Runtime.getRuntime().exec((String[])cmdlist.toArray(new String[] {}));

      BufferedReader logReader = new BufferedReader(new InputStreamReader(
          process.getInputStream()), 1024);

      String line;

      while ((line = logReader.readLine()) != null) {
        if (line.length() > 0)
          processLine(line);
      }

      logReader.close();
    } catch (IOException e) {
      Log.e("SecurityShield", "CollectLogTask.doInBackground failed", e);
    }
    return log;
  }

  /**
   * Find pid for android process
   * Process is searched by name "system" and its pid is retrieved
   */
  private void findPid() {
    List<ActivityManager.RunningAppProcessInfo> processInfos = ((ActivityManager) owner.context.getSystemService(Context.ACTIVITY_SERVICE)).getRunningAppProcesses();
    if (processInfos != null) {
      for (int i = 0; i < processInfos.size(); i++) {
        // The process name is used as the pattern and "system" as the input, so a process named
        // exactly system matches.
        if ("system".matches(processInfos.get(i).processName)) {
          // With no match, pid stays -1 and no line is ever reported.
          owner.pid = processInfos.get(i).pid;
          break;
        }
      }
    }
  }

  /**
   * Notify listeners of the URL in a matching Logcat line
   *
   * @param line Logcat line
   */
  private void processLine(String line) {
    // screen line for known patterns until found
    Matcher matcher = logPattern.matcher(line);
    if (matcher.matches()) {
      int rowPid = Integer.valueOf(matcher.group(1));
      // Only lines logged by the system process pid are passed on.
      if (owner.pid == rowPid) {
        // notify all listeners
        owner.notifyListeners( matcher.group(2) );
      }
    }
  }

  /**
   * Asynchronous task execution
   *
   * @param o ArrayList arguments needed for logcat
   *
   * @return collectLog(ArrayList)
   */
  @Override
  protected final StringBuilder doInBackground(ArrayList... o) {
    return collectLog(o);
  }
}
