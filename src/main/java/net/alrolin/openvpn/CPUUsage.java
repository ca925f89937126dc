package net.alrolin.openvpn;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;

/**
 * CPU time this process uses while a tunnel runs, from /proc/self/stat (user + system clock
 * ticks, 100 per second). reset() ends the measured span when the core thread stops.
 */
public final class CPUUsage {
  private final long startTicks = cpuTicks();
  private long endTicks = -1;

  /** CPU seconds used from the start to now, or to reset() once called; 0 when unreadable. */
  public double usagePerSecond() {
    long end = endTicks >= 0 ? endTicks : cpuTicks();
    return startTicks < 0 || end < 0 ? 0 : (end - startTicks) / 100.0;
  }

  public void reset() {
    endTicks = cpuTicks();
  }

  private static long cpuTicks() {
    try (BufferedReader r = new BufferedReader(new FileReader("/proc/self/stat"))) {
      String line = r.readLine();
      // Fields after the ")" that closes the command name: utime and stime are the 12th and 13th.
      String[] f = line.substring(line.lastIndexOf(')') + 2).split(" ");
      return Long.parseLong(f[11]) + Long.parseLong(f[12]);
    } catch (IOException | RuntimeException e) {
      return -1;
    }
  }
}
