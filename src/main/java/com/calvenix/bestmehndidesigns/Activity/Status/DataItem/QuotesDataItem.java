/*
 * Holds quote text as immutable TextStatus values: MainActivity wraps each string from its
 * "quotes" extra in one and hands the list to textAdop.
 */
package com.calvenix.bestmehndidesigns.Activity.Status.DataItem;

/**
 * Quote data shown by the quote card adapter.
 */
public class QuotesDataItem {

    /**
     * One quote's text.
     */
    public static class TextStatus {
        /**
         * Set once in the constructor and never changed, so a TextStatus always returns the string
         * it was built with.
         */
        private final String textquote;

        public TextStatus(String textquote) {
            this.textquote = textquote;
        }

        public String getTextquote() {
            return textquote;
        }
    }
}
