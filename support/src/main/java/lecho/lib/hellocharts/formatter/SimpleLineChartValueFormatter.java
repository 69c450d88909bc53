/*
 * hellocharts-library 1.5.8 (Apache License 2.0), compiled over the served class with the members
 * that the app's chart list calls: its formatter helper open to subclasses.
 */
package lecho.lib.hellocharts.formatter;

import lecho.lib.hellocharts.model.PointValue;

/**
 * Formats a line chart point's Y value into label characters by handing all the work to one
 * ValueFormatterHelper, so the digit count, the decimal separator and the text placed before and
 * after the number live in the helper, and each getter and setter here only forwards to it.
 */
public class SimpleLineChartValueFormatter implements LineChartValueFormatter {

    /**
     * Protected so that a subclass works on the same helper that this formatter's setters
     * configure.
     */
    protected ValueFormatterHelper valueFormatterHelper = new ValueFormatterHelper();

    public SimpleLineChartValueFormatter() {
        valueFormatterHelper.determineDecimalSeparator();
    }

    public SimpleLineChartValueFormatter(int decimalDigitsNumber) {
        // Runs the default constructor first, so the decimal separator is settled before the digit
        // count is set.
        this();
        valueFormatterHelper.setDecimalDigitsNumber(decimalDigitsNumber);
    }

    @Override
    public int formatChartValue(char[] formattedValue, PointValue value) {
        // The point's own label characters, when it has any, are passed along with its Y value;
        // the return is the number of characters the helper wrote into formattedValue.
        return valueFormatterHelper.formatFloatValueWithPrependedAndAppendedText(formattedValue, value.getY(), value
                .getLabelAsChars());
    }

    public int getDecimalDigitsNumber() {
        return valueFormatterHelper.getDecimalDigitsNumber();
    }

    public SimpleLineChartValueFormatter setDecimalDigitsNumber(int decimalDigitsNumber) {
        valueFormatterHelper.setDecimalDigitsNumber(decimalDigitsNumber);
        return this;
    }

    public char[] getAppendedText() {
        return valueFormatterHelper.getAppendedText();
    }

    public SimpleLineChartValueFormatter setAppendedText(char[] appendedText) {
        valueFormatterHelper.setAppendedText(appendedText);
        return this;
    }

    public char[] getPrependedText() {
        return valueFormatterHelper.getPrependedText();
    }

    public SimpleLineChartValueFormatter setPrependedText(char[] prependedText) {
        valueFormatterHelper.setPrependedText(prependedText);
        return this;
    }

    public char getDecimalSeparator() {
        return valueFormatterHelper.getDecimalSeparator();
    }

    public SimpleLineChartValueFormatter setDecimalSeparator(char decimalSeparator) {
        valueFormatterHelper.setDecimalSeparator(decimalSeparator);
        return this;
    }
}
