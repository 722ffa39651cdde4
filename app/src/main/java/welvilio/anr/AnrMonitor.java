/*
 * Captures this process's ANR report and derives short strings from it. run polls ActivityManager,
 * through findErrorProcess, for a NOT_RESPONDING process for about 40 s. It stores that process's
 * shortMsg and longMsg in static volatile fields only when the pid is this process's, and it sets
 * finished in every case. parseAnrPart reduces a short message to one token. readAnrLine scans a
 * given text for the first line that matches a package prefix. parsePackageName takes that prefix
 * from the stored long message, so run should complete first; otherwise the prefix falls back to
 * the app's own package name. The getters return "collect Info failed" when a value is missing.
 */
package welvilio.anr;

import android.app.ActivityManager;
import android.content.Context;

import welvilio.env.AgentContext;
import welvilio.logging.LoggerFactory;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.Charset;
import java.util.Iterator;
import java.util.List;

public final class AnrMonitor implements Runnable {
    /**
     * Set to true at the end of run whether or not a report was captured, so other threads can
     * poll it to learn that collection is over.
     */
    public static volatile boolean finished = false;
    private static volatile String anrShortMsg;
    private static volatile String anrLongMsg;
    private static volatile String anrPart;
    private static volatile String anrLine;

    static {
        LoggerFactory.create();
    }

  /**
   * Polls the system list of processes in error state until one NOT_RESPONDING appears, sleeping
   * 500 ms between polls. The second argument is never read; the bound comes from the retry
   * counter alone.
   */
  private static ActivityManager.ProcessErrorStateInfo findErrorProcess (Context context, long timeoutMillis)
  {
    ActivityManager activityManager = (ActivityManager)context.getSystemService(Context.ACTIVITY_SERVICE);
    int retries = 0;
    while (true)
    {
      // This returns null when no process is in an error state, so null is treated the same as an
      // empty list.
      List errorStates = activityManager.getProcessesInErrorState();
      if (errorStates != null)
      {
        Iterator iterator = errorStates.iterator();
        while (iterator.hasNext())
        {
          ActivityManager.ProcessErrorStateInfo errorState = (ActivityManager.ProcessErrorStateInfo)iterator.next();
          // This takes the first NOT_RESPONDING entry, which may belong to another process; run
          // compares its pid before using it.
          if ((errorState.condition == ActivityManager.ProcessErrorStateInfo.NOT_RESPONDING) && (errorState != null))
            return errorState;
        }
      }
      // nothing found yet: wait 500 ms and retry, at most 80 more times
      try
      {
        Thread.sleep(500L);
        int next = retries + 1;
        // The loop makes 81 polls before giving up. Poll k runs with retries = k-1, and after poll
        // 81 retries is 80, so it returns null. That is 81 sleeps of 500 ms, about 40.5 s.
        if (retries < 80L) {
            retries = next;
        }else{
          return null;
        }
      }
      catch (Exception e)
      {
        // An interrupt during the sleep, or any other exception, ends the search with null.
        return null;
      }
    }
  }

  /**
   * Both null and "" map to the fallback text.
   */
  public static String getAnrShortMsg()
  {if (anrShortMsg != null && !"".equals(anrShortMsg)) {
    return anrShortMsg;
    }else{
        return "collect Info failed";
    }
  }

  /**
   * Stores the first line of anrLineMsg whose text from the fourth character on starts with the
   * prefix from parsePackageName; if no line matches, anrLine keeps its previous value.
   */
  public static void readAnrLine(String anrLineMsg) {
      if (anrLineMsg != null) {

          BufferedReader reader = new BufferedReader(new InputStreamReader(
                  new ByteArrayInputStream(anrLineMsg.getBytes(Charset.forName("utf8"))),
                  Charset.forName("utf8")));
          try {
              // This is computed once before the scan. It depends on anrLongMsg set by run;
              // without it, the prefix is the app's package name.
              String packageName = parsePackageName();
              String line = null;
              while ((line = reader.readLine()) != null) {
                  // A line shorter than three characters has no text to match.
                  String substring = line.length() < 3 ? "" : line.substring(3);
                  // For example, with the prefix "org.example", the line "xx org.example.Main"
                  // gives "org.example.Main", which matches and is stored whole.
                  if (substring.startsWith(packageName)) {
                      anrLine = line;
                      break;
                  }
              }
          } catch (IOException e) {
              e.printStackTrace();
          } finally {
              try {
                  reader.close();
              } catch (IOException e) {
                  e.printStackTrace();
              }
          }

      }
  }

  public static String getAnrLongMsg()
  {if ((anrLongMsg != null) && (!"".equals(anrLongMsg))) {
    return anrLongMsg;
    }else{
        return "collect Info failed";
      }
  }

  /**
   * Splits on "(" and keeps the last piece, then keeps the text before its first ".". For example,
   * "abc (def.ghi)" gives the last piece "def.ghi)" and then "def". With no "(", the whole message
   * is used.
   */
  public static void parseAnrPart(String shortMsg) {
      if (shortMsg != null) {
          String[] temp = shortMsg.split("\\(");
          String msg = temp[temp.length - 1];
          anrPart = msg.split("\\.")[0];
      } else {
          // A null message stores the literal text "mAnrPart", not the fallback text.
          anrPart = "mAnrPart";
      }

  }

  public static String getAnrPart()
  {if ((anrPart != null) && (!"".equals(anrPart))) {
      return anrPart;
    }else{
          return "collect Info failed";
      }
  }

  /**
   * Only null maps to the fallback here; an empty line would be returned as-is.
   */
  public static String getAnrLine()
  {if (anrLine != null) {
    return anrLine;
  }else{
    return "collect Info failed";
  }
}

  /**
   * getAnrLongMsg never returns null, so the first branch never runs; the else branch returns the
   * first two parts of the package of the "ANR in" line's component (e.g. "com.fenmevik"), and
   * "com" only if reading the message fails.
   */
  private static String parsePackageName() {
      String packageName = null;
      String longMsg = getAnrLongMsg();
      if (longMsg == null) {
          packageName = AgentContext.getContext().getPackageName();
      } else {
          BufferedReader reader = new BufferedReader(new InputStreamReader(
                  new ByteArrayInputStream(longMsg.getBytes(Charset.forName("utf8"))),
                  Charset.forName("utf8")));
          try {
              String line = "";
              while ((line = reader.readLine()) != null) {
                  // Stops at the first line starting with "ANR in". If none exists, readLine
                  // leaves line null and the next check returns the app package name.
                  if (line.startsWith("ANR in")) {
                      break;
                  }
              }
              if (line == null || line.length() == 0) {
                  return AgentContext.getContext().getPackageName();
              }
              int index = line.lastIndexOf("/");
              // Without a "/" after the first character, there is no component path to take a
              // package from.
              if (index <= 0) {
                  return AgentContext.getContext().getPackageName();
              }
              // Takes the text between the last "(" before the "/" and the "/". With no "(",
              // lastIndexOf gives -1, so it starts at 0. For example, "ANR in a.b
              // (org.example.demo/.Main)" gives "org.example.demo".
              String pkgPath = line.substring(line.lastIndexOf("(", index) + 1, index);
              StringBuffer sb = new StringBuffer();
              int splitCount = 0;
              // Copies characters until the second "." and keeps the first one, so
              // "org.example.demo" becomes "org.example". A path with fewer than two dots is
              // returned whole.
              for (int i = 0; i < pkgPath.length(); i++) {
                  StringBuffer key = new StringBuffer();
                  char ch = pkgPath.charAt(i);
                  key.append(ch);
                  if (String.valueOf(".").equals(key.toString())) {
                      splitCount++;
                  }
                  if (splitCount == 2) {
                      break;
                  }
                  sb.append(ch);
              }
              return sb.toString();
          } catch (Exception e) {
              e.printStackTrace();
          } finally {
              try {
                  reader.close();
              } catch (IOException e) {
                  e.printStackTrace();
              }
          }
          // Reached only after an exception in the parsing above.
          return "com";
      }
      return packageName;
  }

    @Override
    public final void run() {
        Context context = AgentContext.getContext();
    if (context != null) {
      try
      {
        // Blocks this thread for up to about 40.5 s; the 40000 argument has no effect on the wait.
        ActivityManager.ProcessErrorStateInfo errorState = findErrorProcess(context, 40000L);
        // Another app's ANR is ignored, so the fields stay unset and the getters return the
        // fallback text.
        if ((errorState != null) && (errorState.pid == android.os.Process.myPid()))
        {
          anrShortMsg = errorState.shortMsg;
          anrLongMsg = errorState.longMsg;
        }
      }
      catch (Exception e)
      {
      }
    }
    // Runs after a missing context, a failed search or an exception too, because the catch
    // swallows errors.
    finished = true;
  }
}
