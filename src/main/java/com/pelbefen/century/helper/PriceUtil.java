package com.pelbefen.century.helper;

import java.math.RoundingMode;
import java.text.DecimalFormat;

public class PriceUtil {

    /**
     * The price with the yuan sign and without zero decimals, e.g. 99.0 gives "￥99" and 9.9
     * gives "￥9.9".
     */
    public static String getPricePreFix(double price) {
        DecimalFormat format = new DecimalFormat("0.##");
        format.setRoundingMode(RoundingMode.HALF_UP);
        return "￥" + format.format(price);
    }
}
