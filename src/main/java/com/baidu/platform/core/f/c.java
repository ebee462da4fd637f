/*
 * Turns a JSON suggestion-search response into a SuggestionResult. The overriding a(String)
 * creates an empty result and runs an inherited three-argument call first. Only when that call
 * returns false does it call the static parser, and the result is then handed on. The static
 * parser maps the top-level "status" code to an error value. On status 0 it passes the object to
 * the private method, which copies each entry of "result" into a list of SuggestionInfo.
 */
package com.baidu.platform.core.f;

import com.baidu.mapapi.CoordType;
import com.baidu.mapapi.SDKInitializer;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.SearchResult;
import com.baidu.mapapi.search.sug.SuggestionResult;
import com.baidu.platform.comapi.util.CoordTrans;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class c
extends com.baidu.platform.base.c {
    /**
     * Returns false on every path, so the outcome lives only in suggestionResult.error and, for
     * status 0, its info list. A response with no "status" key reads as 0 through optInt and is
     * handled as a success.
     */
    public static boolean a(String string, SuggestionResult suggestionResult) {
        JSONObject object;
        try {
            object = new JSONObject(string);
            if (object == null) {
                return false;
            }
        } catch (JSONException e) {
            e.printStackTrace();
            suggestionResult.error = SearchResult.ERRORNO.RESULT_NOT_FOUND;
            return false;
        }
        // Any status other than 0, 1 or 2 keeps this default.
        SearchResult.ERRORNO errorno = SearchResult.ERRORNO.RESULT_NOT_FOUND;
        switch (object.optInt("status")) {
            default: {
                break;
            }
            case 0: {
                a(object, suggestionResult);
                return false;
            }
            case 2: {
                errorno = SearchResult.ERRORNO.SEARCH_OPTION_ERROR;
                break;
            }
            // This is the last case, so falling out of the switch needs no break.
            case 1: {
                errorno = SearchResult.ERRORNO.SEARCH_SERVER_INTERNAL_ERROR;
            }
        }
        suggestionResult.error = errorno;
        return false;
    }

    private static boolean a(JSONObject jsonObject, SuggestionResult suggestionResult) {
        if (jsonObject == null) {
            return false;
        }
        // NO_ERROR is set first and is then overwritten when "result" is missing or empty.
        suggestionResult.error = SearchResult.ERRORNO.NO_ERROR;
        JSONArray array = jsonObject.optJSONArray("result");
        if (array != null) {
            if (array.length() == 0) {
                suggestionResult.error = SearchResult.ERRORNO.RESULT_NOT_FOUND;
                return true;
            }
            ArrayList<SuggestionResult.SuggestionInfo> arrayList = new ArrayList<SuggestionResult.SuggestionInfo>();
            for (int i = 0; i < array.length(); ++i) {
                // The reused variable now holds one array element; an element that is not a JSON
                // object throws ClassCastException.
                jsonObject = (JSONObject)array.opt(i);
                if (jsonObject == null) continue;
                SuggestionResult.SuggestionInfo suggestionInfo = new SuggestionResult.SuggestionInfo();
                String string = jsonObject.optString("name");
                if (string != null) {
                    suggestionInfo.key = string;
                }
                if ((string = jsonObject.optString("city")) != null) {
                    suggestionInfo.city = string;
                }
                if ((string = jsonObject.optString("district")) != null) {
                    suggestionInfo.district = string;
                }
                if ((string = jsonObject.optString("uid")) != null) {
                    suggestionInfo.uid = string;
                }
                // The reused variable now holds the "location" object. A missing lat or lng
                // becomes NaN through optDouble.
                if ((jsonObject = jsonObject.optJSONObject("location")) != null) {
                    LatLng latLng = new LatLng(jsonObject.optDouble("lat"), jsonObject.optDouble("lng"));
                    LatLng point = latLng;
                    // Points are converted with CoordTrans.baiduToGcj only when the SDK coordinate
                    // type is GCJ02; otherwise the parsed values are kept.
                    if (SDKInitializer.getCoordType() == CoordType.GCJ02) {
                        point = CoordTrans.baiduToGcj(latLng);
                    }
                    suggestionInfo.pt = point;
                }
                arrayList.add(suggestionInfo);
            }
            suggestionResult.setSuggestionInfo(arrayList);
            return true;
        }
        suggestionResult.error = SearchResult.ERRORNO.RESULT_NOT_FOUND;
        return true;
    }

    @Override
    public void a(String string) {
        SuggestionResult suggestionResult = new SuggestionResult();
        // The result is passed on in both branches, including when the inherited call returns true
        // and the parser is skipped.
        if (!this.a(string, suggestionResult, true)) {
            a(string, suggestionResult);
        }
        this.a.a(suggestionResult);
    }
}
