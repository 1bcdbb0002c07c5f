/*
 * Stands in for a comic whose pages are remote images: parse(String) reads a JSON array of objects
 * and keeps each "url" in order. Page i then maps to the i-th URL through getRemotePageUrl, and
 * numPages is the list size. The file-based methods do nothing, and getPage returns null.
 */
package kr.co.torvotro.webhard.ebook.comic.parser;

import android.util.Log;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RemoteComicParser implements Parser {
    private static final String TAG = "RemoteComicParser";
    /**
     * Zero-based page list. parse appends to it without clearing, so parsing two arrays of 3
     * entries gives 6 pages.
     */
    private ArrayList<String> mUrls = new ArrayList<String>();

    public boolean parse(String json) throws JSONException {
        Log.d(TAG,"Comic RemoteComicParser  parse: "+ json);
        JSONArray jsonArray = new JSONArray(json);
        for(int i =0; i < jsonArray.length(); i++){
            JSONObject jsonobject = jsonArray.getJSONObject(i);
            // getString throws JSONException when "url" is missing. URLs added before that point
            // stay in the list.
            mUrls.add(jsonobject.getString("url"));
        }
        return false;
    }

    public String getRemotePageUrl(int page){
        // The page must be 0 to numPages()-1; any other value makes get throw
        // IndexOutOfBoundsException.
        Log.d(TAG,"Comic Image Url :"+mUrls.get(page) );
        return mUrls.get(page);
    }


    public int numPages(){
        return mUrls.size();
    }

    @Override
    public String getType() {
        return "remote";
    }

    @Override
    public void parse(File file) throws IOException {

    }

    @Override
    public void destroy() throws IOException {

    }

    @Override
    public InputStream getPage(int index) throws IOException {
        return null;
    }


}
