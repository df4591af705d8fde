package tr.com.quabeza.platincard.helper;

import android.content.Context;
import android.util.AttributeSet;

/**
 * A JustifiedTextView whose text is aligned to the left.
 */
public class LeftTextView extends JustifiedTextView {

    public LeftTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected String alignment() {
        return "left";
    }
}
