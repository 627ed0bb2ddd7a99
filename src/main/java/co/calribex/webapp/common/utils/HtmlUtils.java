package co.calribex.webapp.common.utils;

/**
 * Wraps an HTML fragment into a page for a WebView.
 */
public class HtmlUtils {

    // The page goes to WebView.loadData as a data: URL, so the wrapper avoids '#' and '%'
    // (100vw rather than 100%).
    private static final String HEAD = "<html><head>"
            + "<meta http-equiv='Content-Type' content='text/html; charset=utf-8'/>"
            + "<meta name='viewport' content='width=device-width, initial-scale=1, user-scalable=no'/>"
            + "<style>body{margin:0;padding:0;word-wrap:break-word;}img{width:100vw;height:auto;display:block;}</style>"
            + "</head><body>";
    private static final String FOOT = "</body></html>";

    /**
     * A UTF-8 mobile page in which every image spans the view's width. A null fragment gives an
     * empty page.
     */
    public static String wrapHtml(String bodyHtml) {
        return HEAD + (bodyHtml == null ? "" : bodyHtml) + FOOT;
    }
}
