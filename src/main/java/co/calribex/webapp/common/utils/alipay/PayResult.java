package co.calribex.webapp.common.utils.alipay;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 支付宝支付结果
 * <p>
 * Parses the string PayTask.pay returns, resultStatus={..};memo={..};result={..}. A missing part
 * stays null.
 */
public class PayResult {

    /**
     * key={value}, where the value ends at the "}" followed by ";key={" or by the end, so braces and
     * semicolons inside result are kept.
     */
    private static final Pattern PART = Pattern.compile("(\\w+)=\\{(.*?)\\}(?=;\\w+=\\{|$)", Pattern.DOTALL);

    private String resultStatus;
    private String result;
    private String memo;

    public PayResult(String rawResult) {
        if (rawResult == null) {
            return;
        }
        Matcher matcher = PART.matcher(rawResult);
        while (matcher.find()) {
            String key = matcher.group(1);
            if ("resultStatus".equals(key)) {
                resultStatus = matcher.group(2);
            } else if ("result".equals(key)) {
                result = matcher.group(2);
            } else if ("memo".equals(key)) {
                memo = matcher.group(2);
            }
        }
    }

    /**
     * 9000 means paid.
     */
    public String getResultStatus() {
        return resultStatus;
    }

    /**
     * The code Alipay reports when not paid (8000 pending, 6001 cancelled, 6002 network error,
     * 4000 failed) is the resultStatus itself.
     */
    public String getResultCode() {
        return resultStatus;
    }
}
