package tr.com.quabeza.platincard.helper;

import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebView;

/**
 * A WebView that shows the HTML given to setText as justified text, in the colour resource given
 * to setTextColor and the size given to setTextSize. Each setter shows the page again.
 */
public class JustifiedTextView extends WebView {

    private String text = "";
    private String color = "#000000";
    private int size = 14;

    public JustifiedTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    protected String alignment() {
        return "justify";
    }

    public void setText(String text) {
        this.text = text;
        show();
    }

    public void setTextColor(int colorResource) {
        this.color = String.format("#%06X", getResources().getColor(colorResource, null) & 0xFFFFFF);
        show();
    }

    public void setTextSize(int size) {
        this.size = size;
        show();
    }

    private void show() {
        String html = "<html><body style=\"margin:0;text-align:" + alignment() + ";color:" + color
                + ";font-size:" + size + "px\">" + text + "</body></html>";
        loadDataWithBaseURL(null, html, "text/html", "utf-8", null);
    }
}
