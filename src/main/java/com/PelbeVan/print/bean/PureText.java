/*
 * Holds one block of text with style flags and an alignment, and turns them into a printer command
 * sequence in toPrintCommand. Every command starts by resetting the printer and ends with all
 * styles off and left alignment. Each block therefore prints the same whatever came before it, and
 * leaves the printer plain for the next block. equals and hashCode cover every field, so blocks
 * with the same text and style are equal.
 */
package com.PelbeVan.print.bean;

import android.view.Gravity;

import com.gprinter.command.EscCommand;
import com.gprinter.command.EscCommand.ENABLE;
import com.gprinter.command.EscCommand.FONT;
import com.gprinter.command.EscCommand.JUSTIFICATION;
import com.google.gson.annotations.Expose;

/**
 * 纯文字打印: 内容和 倍宽(bk)、倍高(bg)、加粗(jc)、下划线(xhx)、对齐方式
 */
public class PureText {

    @Expose
    private String content;
    /** 倍宽 */
    @Expose
    private boolean bk;
    /** 倍高 */
    @Expose
    private boolean bg;
    /** 加粗 */
    @Expose
    private boolean jc;
    /** 下划线 */
    @Expose
    private boolean xhx;
    /** Gravity.LEFT / CENTER / RIGHT */
    @Expose
    private int textAlignment = Gravity.LEFT;

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public boolean isBk() {
        return bk;
    }

    public void setBk(boolean bk) {
        this.bk = bk;
    }

    public boolean isBg() {
        return bg;
    }

    public void setBg(boolean bg) {
        this.bg = bg;
    }

    public boolean isJc() {
        return jc;
    }

    public void setJc(boolean jc) {
        this.jc = jc;
    }

    public boolean isXhx() {
        return xhx;
    }

    public void setXhx(boolean xhx) {
        this.xhx = xhx;
    }

    public int getTextAlignment() {
        return textAlignment;
    }

    /**
     * In toPrintCommand any value other than exactly Gravity.CENTER or Gravity.RIGHT prints
     * left-aligned, and so do combined gravity flags.
     */
    public void setTextAlignment(int textAlignment) {
        this.textAlignment = textAlignment;
    }

    /**
     * 生成打印指令: 初始化, 对齐, 字体样式, 文字, 换行, 恢复普通样式
     */
    public EscCommand toPrintCommand() {
        EscCommand esc = new EscCommand();
        // Reset first so styles from an earlier block do not carry over.
        esc.addInitializePrinter();
        // Matches exact values only: Gravity.CENTER (0x11) centers and Gravity.RIGHT (0x05)
        // right-aligns. Anything else goes left, for example Gravity.CENTER_HORIZONTAL (0x01) or
        // Gravity.END (0x800005).
        switch (textAlignment) {
            case Gravity.CENTER:
                esc.addSelectJustification(JUSTIFICATION.CENTER);
                break;
            // Right alignment is sent as a raw user command instead of through
            // addSelectJustification.
            case Gravity.RIGHT:
                // ESC a 2 右对齐
                esc.addUserCommand(new byte[]{0x1B, 0x61, 0x02});
                break;
            default:
                esc.addSelectJustification(JUSTIFICATION.LEFT);
                break;
        }
        // After the font, the flags are passed in the order jc, bg, bk, xhx; each true flag
        // becomes ENABLE.ON.
        esc.addSelectPrintModes(FONT.FONTA, jc ? ENABLE.ON : ENABLE.OFF, bg ? ENABLE.ON : ENABLE.OFF,
                bk ? ENABLE.ON : ENABLE.OFF, xhx ? ENABLE.ON : ENABLE.OFF);
        // The text goes out as given, then one print-and-feed ends the line, so each block takes
        // at least one line.
        esc.addText(content);
        esc.addPrintAndLineFeed();
        // All four styles are switched off and alignment is set back to left, so the next
        // separately built command prints plain and left-aligned.
        esc.addSelectPrintModes(FONT.FONTA, ENABLE.OFF, ENABLE.OFF, ENABLE.OFF, ENABLE.OFF);
        esc.addSelectJustification(JUSTIFICATION.LEFT);
        return esc;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof PureText)) {
            return false;
        }
        PureText other = (PureText) o;
        // Content is compared null-safely, so two blocks with null content and equal flags are
        // equal.
        return bk == other.bk && bg == other.bg && jc == other.jc && xhx == other.xhx
                && textAlignment == other.textAlignment
                && (content == null ? other.content == null : content.equals(other.content));
    }

    @Override
    public int hashCode() {
        // Folds the same fields as equals, each step multiplying by 31. Example: null content,
        // only bk true and alignment LEFT (3) gives 0→1→31→961→29791→29791*31+3 = 923524.
        int result = content == null ? 0 : content.hashCode();
        result = 31 * result + (bk ? 1 : 0);
        result = 31 * result + (bg ? 1 : 0);
        result = 31 * result + (jc ? 1 : 0);
        result = 31 * result + (xhx ? 1 : 0);
        result = 31 * result + textAlignment;
        return result;
    }
}
