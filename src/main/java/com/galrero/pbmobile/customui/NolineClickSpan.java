package com.galrero.pbmobile.customui;

import android.text.TextPaint;
import android.text.style.ClickableSpan;

/**
 * Clickable span drawn without the link underline (and in the colour of its text's other spans).
 */
public abstract class NolineClickSpan extends ClickableSpan {

    @Override
    public void updateDrawState(TextPaint ds) {
        // super is not called, so ClickableSpan's link colour is not applied either and the text
        // keeps its own colour.
        ds.setUnderlineText(false);
    }
}
