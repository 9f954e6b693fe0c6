/*
 * Parses a wholesale record of a product from a JSON object into string fields. It appends records
 * from a JSON array to a list and returns how many it added.
 */
package com.branevel.haitao.network.object;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ProductWholeSale {

    public String pwid;
    public String pid;
    public String pw_unitname;
    public String pw_description;
    public String pw_price;
    public String pw_oldprice;

    public ProductWholeSale(JSONObject jsonObj) throws JSONException{
        pwid = getString(jsonObj,"pwid");
        // Bypasses the helper, so a missing pid gives an empty string instead of throwing, and
        // getString's null-to-empty mapping is not applied.
        pid = jsonObj.optString("pid");
        pw_unitname = getString(jsonObj,"pw_unitname");
        pw_description = getString(jsonObj,"pw_description");
        // Both prices are kept as received text, without the reformatting that Product and
        // ProductUnit apply.
        pw_price = getString(jsonObj,"pw_price");
        pw_oldprice = getString(jsonObj,"pw_oldprice");
    }

    public String getString(JSONObject obj, String Key) throws JSONException
    {
        String buf = obj.getString(Key);
        if (buf.equals("null")) {
            buf = "";
        }
        return buf;
    }

    public String getInt(JSONObject obj, String Key) throws JSONException
    {
        String buf = obj.getString(Key);
        if (buf.equals("null")) {
            buf = "0";
        }
        return buf;
    }

    static int parseJsonArrayToList(List<ProductWholeSale> list, JSONArray array) throws JSONException {

        int nLen = 0;
        if(array!=null) {
            for (int i=0;i<array.length();i++)
            {
                // Entries that are not objects are skipped and not counted, and an entry missing a
                // required key throws with earlier records already added.
                JSONObject obj = array.optJSONObject(i);
                if(obj!=null){
                    ProductWholeSale baseObj = new ProductWholeSale(obj);
                    list.add(baseObj);
                    nLen++;
                }
            }
        }

        return nLen;
    }
}
