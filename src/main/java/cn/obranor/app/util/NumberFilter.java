package cn.obranor.app.util;

import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.method.DigitsKeyListener;

/**
 * @ClassName NumberFilter
 * @Description EditText过滤器
 */
public class NumberFilter extends DigitsKeyListener {
    public static final int DEF_MONEY_DECIMAL_LENGTH = 2;
    private static final String TAG = NumberFilter.class.getSimpleName();
    private int digits = DEF_MONEY_DECIMAL_LENGTH;

    /**
     * 目前只支持从0-9的数字输入和.号
     */
    public NumberFilter() {
        super(false, true);
    }

    /**
     * 支持自定义精度
     */
    public NumberFilter setDigits(int digits) {
        this.digits = digits;
        return this;
    }

    @Override
    public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
        CharSequence out = super.filter(source, start, end, dest, dstart, dend);

        // if changed, replace the source
        if (out != null) {
            source = out;
            start = 0;
            end = out.length();
        }

        int len = end - start;

        // if deleting, source is empty
        // and deleting can't break anything
        if (len == 0) {
            return source;
        }

        //若第一个输入的是"."，则自动转为"0."
        if (source.toString().equals(".") && dstart == 0){
            return "0.";
        }

        //若不是输入".", 且数字"0", 则不允许输入
        if (!source.toString().equals(".")){
            if (dest.toString().equals("0")) {
                return "";
            }
        }

        int dlen = dest.length();

        // Find the position of the decimal .
        for (int i = 0; i < dstart; i++) {
            if (dest.charAt(i) == '.') {
                // being here means, that a number has
                // been inserted after the dot
                // check if the amount of digits is right
                return (dlen - (i + 1) + len > digits) ?
                        "" :
                        new SpannableStringBuilder(source, start, end);
            }
        }

        for (int i = start; i < end; ++i) {
            if (source.charAt(i) == '.') {
                // being here means, dot has been inserted
                // check if the amount of digits is right
                if ((dlen - dend) + (end - (i + 1)) > digits)
                    return "";
                else
                    break;
            }
        }

        // if the dot is after the inserted part,
        // nothing can break
        return new SpannableStringBuilder(source, start, end);
    }
}
