/*
 * Formats one stored amount with grouping and two decimals using the default locale's separators,
 * e.g. 1234.5 gives "1,234.50" where comma groups and dot marks decimals.
 */
package tr.com.quabeza.platincard.helper;

import java.text.DecimalFormat;

public class MoneyFormatter {

    DecimalFormat formatter = new DecimalFormat("#,##0.00");
    double amount;

    public MoneyFormatter(double d) {
        amount = d;
    }

    public String format() {

        return formatter.format(amount);
    }
}
