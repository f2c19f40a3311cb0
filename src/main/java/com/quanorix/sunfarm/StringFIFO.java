package com.quanorix.sunfarm;

/**
 *
 * 本类字符串进行操作，类似于一个先进先出的队列
 * 将当前已经显示的最新的若干行保留
 */
public class StringFIFO {

    private String text = "";
    private int maxLines;
    private final boolean hideEndingBlankLines;

    /**
     * Starts at 1 because text with no '\n' is still one (partial) line. Each '\n' adds one more.
     */
    private int numLines = 1;
    private boolean atEOL = false;
    private boolean atEOLend = false;

    /**
     * Constructing a StringFIFO hiding ending blank lines
     */
    public StringFIFO(int maxLines) {
        this(maxLines, true);
    }

    /**
     * Constructing a StringFIFO with fixed number of lines
     *
     * @param maxLines maximun length of this buffer
     * @param hideEndingBlankLines ignore ending blank lines
     */
    public StringFIFO(int maxLines, boolean hideEndingBlankLines) {
        this.maxLines = maxLines;
        this.hideEndingBlankLines = hideEndingBlankLines;
    }

    /**
     * add a line, ensuring the string ends with '\n'
     *
     * @param s new line 新加入的行字符串
     */
    public void addLine(String s) {
        if (!s.endsWith("\n")) {
            addText(s + "\n");
        } else {
            addText(s);
        }
    }

    /**
     * add new string
     *
     * @param s new string
     */
    public void addText(String s) {
        // Without a '\n' the line count does not change, so no truncation is needed.
        if (s.indexOf('\n') == -1) {
            // no additional lines: just concatenate
            text = text.concat(s);
        } else {
            // the limit -1 keeps the trailing empty pieces, so every '\n' adds one line: "a\nb\n"
            // gives 3 pieces and numLines grows by 2, "\n\n" gives 3 pieces and grows by 2 too.
            numLines += s.split("\n", -1).length - 1;

            this.text = text.concat(s);
            truncate();
        }
    }

    /**
     * delete the number that beyond capacity from the head
     */
    private void truncate() {
        int firstEndline = 0;
        int mod = 0;
        // When hiding, the empty line after a trailing '\n' does not count against maxLines.
        if (hideEndingBlankLines && text.endsWith("\n")) {
            mod = 1;
        }

        // Each pass drops text up to and including the next '\n'. For example, with maxLines 2,
        // "a\nb\nc\n" has numLines 4 and mod 1, so one pass runs, leaving "b\nc\n" and numLines 3.
        while (numLines - mod > maxLines) {
            firstEndline = text.indexOf('\n', firstEndline) + 1;
            numLines--;
        }

        if (firstEndline > 0) {
            text = text.substring(firstEndline);
        }
    }

    /**
     * get the length of this stream
     *
     * @return length
     */
    public int length() {
        return text.length();
    }

    /**
     * get the size of this stream
     *
     * @return number of lines
     */
    public int size() {
        return numLines;
    }

    /**
     * get max number of lines
     *
     * @return max number of lines
     */
    public int getMaxLines() {
        return maxLines;
    }

    /**
     * set max number of lines
     */
    public void setMaxLines(int maxLines) {
        this.maxLines = maxLines;
        truncate(); // needed, in case maxLines is less than current length
    }

    /**
     * return the content
     *
     * @return String
     */
    public String text() {
        // Hides the final '\n', matching the line not counted in truncate.
        if (hideEndingBlankLines && text.endsWith("\n")) {
            return text.substring(0, text.length() - 1);
        } else {
            return text;
        }
    }
}
