package tr.com.quabeza.platincard.parser;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import tr.com.quabeza.platincard.model.CardItemList;

public class AdvantageParser {

    /**
     * Reads the "data" array in order. An entry without "Resim" gets a null image URL.
     */
    public static CardItemList parse(JSONObject json) throws JSONException {
        CardItemList advantages = new CardItemList();

        JSONArray object = json.getJSONArray("data");
        for (int i = 0; i < object.length(); i++) {
            JSONObject obj = object.getJSONObject(i);
            advantages.add(obj.getString("Baslik"),
                    obj.getString("Icerik"),
                    obj.has("Resim") ? obj.getString("Resim") : null);
        }

        return advantages;
    }

}
