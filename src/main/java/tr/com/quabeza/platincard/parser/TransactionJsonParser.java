/*
 * Converts the data array of a JSON object into a TransactionList, passing each entry's ID, Tip,
 * Tarih, Aciklama and Tutar strings to add in that order. A missing data member or key throws
 * JSONException to the caller.
 */
package tr.com.quabeza.platincard.parser;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import tr.com.quabeza.platincard.model.TransactionList;

public class TransactionJsonParser {

    public static TransactionList parse(JSONObject json) throws JSONException {
        TransactionList transactions = new TransactionList();

        JSONArray object = json.getJSONArray ("data");
        for(int i = 0; i < object.length();i++) {
            JSONObject obj = object.getJSONObject(i);
            transactions.add(obj.getString("ID"),
                    obj.getString("Tip"),
                    obj.getString("Tarih"),
                    obj.getString("Aciklama"),
                    obj.getString("Tutar"));
        }

        return transactions;
    }

}
