/*
 * Accumulates progress against a total and renders it as a bracketed text bar or a percentage.
 */
package io.mpos.accessories.miura;

public final class ProgressBar {
    private final int barWidth;
    private int total;
    private int current;

    public ProgressBar(int barWidth) {
        // Two is removed here and again in render, so a width of 12 yields 8 cells inside the
        // brackets, 10 characters in all.
        this.barWidth = barWidth - 2;
    }

    public final void setTotal(int total) {
        this.total = total;
    }

    public final String render() {
        int percent = getPercent();
        int progressBarWidth = barWidth - 2;
        // At 50% of 8 cells: 4 '=', then the marker, then 3 blanks.
        int progressCellCount = progressBarWidth * percent / 100;
        boolean isFinished = current >= total;
        StringBuilder sb = new StringBuilder();
        sb.append("[");
        for(int i = 0; i < progressBarWidth; i++) {
            if (i < progressCellCount) {
                sb.append("=");
            } else if (i == progressCellCount) {
                sb.append(isFinished ? "=" : ">");
            } else {
                sb.append(" ");
            }
        }
        sb.append("]");
        return sb.toString();
    }

    public final String getPercentText() {
        int percent = getPercent();
        return Integer.toString(percent) + "%";
    }

    public final void addProgress(int progress) {
        current += progress;
    }

    private int getPercent() {
        int percent = 100; // Fallback 100%, see below

        // Zero total would divide by zero; overshoot is capped at 100.
        if (total == 0 || current > total) {
            return percent;
        }
        percent = (current * 100) / total;
        return percent;
    }
}
