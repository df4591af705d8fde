/*
 * Turns a JSON object whose data member is an array of standing-order entries into one
 * InstructionResponse, adding one record per entry in array order. An empty array gives an empty
 * response.
 */
package tr.com.quabeza.platincard.parser;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import tr.com.quabeza.platincard.model.InstructionResponse;

public class StandingOrderJsonParser {

    public static InstructionResponse parse(JSONObject json) throws JSONException {
        InstructionResponse instructionResponse = new InstructionResponse();

        JSONArray object = json.getJSONArray ("data");
        for(int i = 0; i < object.length();i++) {
            JSONObject obj = object.getJSONObject(i);
            // Seven string values are read per entry and passed by position, so their order must
            // match the parameters of add. A missing key throws JSONException from getString,
            // which ends the whole parse.
            instructionResponse.add(obj.getString("Talimat_ID"),
                    obj.getString("Tarih"),
                    obj.getString("Kredi_Kart_Bilgi"),
                    obj.getString("Tutar_Asgari"),
                    obj.getString("Tutar_Yukle"),
                    obj.getString("Talimat_Bilgi"),
                    obj.getString("Aktif"));
        }

        return instructionResponse;
    }

}
