/*
 * Turns elapsed and total milliseconds into a whole percentage, truncating both to seconds first,
 * so 1999 of 10000 ms gives 10.
 */
package app.audio;

public class PercentCalculator {
    public int percentage(long completedTime, long totalTime) {
        int completed = (int) (completedTime/1000);
        int total = (int) (totalTime/1000);
        double currentSeconds = completed;
        double totalSeconds = total;
        double completedPercent = currentSeconds / totalSeconds;
        return (int) (completedPercent * 100);
    }
}
