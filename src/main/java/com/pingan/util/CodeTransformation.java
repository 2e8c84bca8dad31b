/*
 * Shows lowercase ASCII letters as uppercase while the stored text stays as typed: ab1 is shown as
 * AB1.
 */
package com.pingan.util;

import android.text.method.ReplacementTransformationMethod;

/**
 * 输入的券码以大写显示
 */
public class CodeTransformation extends ReplacementTransformationMethod {

    /**
     * Letters are paired by index, so both arrays must keep the same length and order.
     */
    private static final char[] LOWER = "abcdefghijklmnopqrstuvwxyz".toCharArray();
    private static final char[] UPPER = "ABCDEFGHIJKLMNOPQRSTUVWXYZ".toCharArray();

    @Override
    protected char[] getOriginal() {
        return LOWER;
    }

    @Override
    protected char[] getReplacement() {
        return UPPER;
    }
}
