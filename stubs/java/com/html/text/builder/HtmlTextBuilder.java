/*
 * Stand-in for the HTML text builder library (com.html.text.builder), which no registry serves:
 * builds an HTML snippet of text, <font color> and <b> tags for Html.fromHtml.
 */
package com.html.text.builder;

import android.text.TextUtils;

public class HtmlTextBuilder {
    private final StringBuilder html = new StringBuilder();

    public Font<HtmlTextBuilder> font() {
        return new Font<>(this);
    }

    public Bold bold() {
        html.append("<b>");
        return new Bold();
    }

    public HtmlTextBuilder text(String text) {
        html.append(TextUtils.htmlEncode(text));
        return this;
    }

    @Override
    public String toString() {
        return html.toString();
    }

    /** A <font> tag; close() ends it and returns to the enclosing part. */
    public class Font<P> {
        private final P parent;
        private boolean opened;

        Font(P parent) {
            this.parent = parent;
            html.append("<font");
        }

        public Font<P> color(int color) {
            html.append(String.format(" color=\"#%06X\"", 0xFFFFFF & color));
            return this;
        }

        public Font<P> text(String text) {
            open();
            html.append(TextUtils.htmlEncode(text));
            return this;
        }

        public P close() {
            open();
            html.append("</font>");
            return parent;
        }

        private void open() {
            if (!opened) {
                html.append(">");
                opened = true;
            }
        }
    }

    /** An open <b> tag: the rest of the text is bold. */
    public class Bold {
        public Font<Bold> font() {
            return new Font<>(this);
        }
    }
}
