/*
 * Holds one cloud save record (payload string, device id, save time in seconds) and converts it to
 * and from a versioned JSON object whose bytes form the snapshot contents. Parsing first clears
 * the payload, so blank or malformed input leaves a record that isValid rejects, and a wrong
 * version tag throws.
 */
package com.calreto.gpg;

import android.content.SharedPreferences;
import android.util.Log;

import org.json.JSONException;
import org.json.JSONObject;


public class SaveGame {

    public String mSaveData = "";
    public String mDeviceId = "";
    public int mSavedTime   = 0;
    
    private static final String TAG = "SoulTakaer";
    
    private static final String SERIAL_VERSION  = "1.0";
    
    public SaveGame() {
    }
    
    /**
     * Stamps the current time in whole seconds, cast to int.
     */
    public SaveGame(String deviceid, String savedata) {
    	mSaveData = savedata;
    	mDeviceId = deviceid;
    	mSavedTime = (int) (System.currentTimeMillis() / 1000);
    }
    
    public SaveGame(String json) {
    	if ( json == null ) return;

        loadFromJson(json);
    }
    
    public SaveGame(byte[] data) {
        if (data == null) return;

        // Bytes are decoded with the platform default charset, the same one toBytes encodes with.
        loadFromJson(new String(data));
    }

    public void loadFromJson(String json) {
        long now = System.currentTimeMillis();


        zero();

        if (json == null || json.trim().equals("")) {
        }
        else {
	        try {
	            // Fields are assigned only after all four keys are read, so a missing key leaves
	            // an empty payload and the previous device id and time.
	            JSONObject obj = new JSONObject(json);
	            String fmt = obj.getString("version");
	            // This RuntimeException is not caught by the handlers below, so it propagates out
	            // of the constructor.
	            if (!fmt.equals(SERIAL_VERSION)) throw new RuntimeException("Unexpected loot format " + fmt);
	            
	            String newData = obj.getString("savedata");
	            String newDeviceId = obj.getString("deviceid");
	            int newTime       = obj.getInt("savetime");
	                     		
        		mSaveData = newData;
        		mSavedTime = newTime;
        		mDeviceId  = newDeviceId;
	        }
	        catch (JSONException e) {
	        	e.printStackTrace();
	            Log.e(TAG, "Save data has a syntax error", e);
	        }
	        catch (NumberFormatException e){
	        	e.printStackTrace();
	            throw new RuntimeException("Save data has an invalid number in it", e);
	        }
        }
    }
    
    public byte[] toBytes() {
    	String result = toString();
    	
        return result.getBytes();
    }
    
    public String toString() {
        try {
            // Writes the version tag that loadFromJson requires, alongside the three data fields.
            JSONObject obj = new JSONObject();
            obj.put("version", SERIAL_VERSION);
            obj.put("deviceid",mDeviceId);
            obj.put("savetime",mSavedTime);
            obj.put("savedata", mSaveData);
            
            return obj.toString();
        }
        catch (JSONException e) {
        	e.printStackTrace();
            throw new RuntimeException("Error converting save data to JSON.", e);
        }
    }
    
    public SaveGame unionWith(SaveGame other) {
        SaveGame result = this.clone();
        return result;
    }

    public SaveGame clone() {
        SaveGame newInstance = new SaveGame();

        return newInstance;
    }

    /**
     * Clears only the payload; the device id and time keep their values.
     */
    public void zero() {
    	mSaveData = "";
    }

    public boolean isZero() {
        return mSaveData.equals("");
    }

    public void save(SharedPreferences pref, String key) {
        SharedPreferences.Editor ed = pref.edit();
        ed.putString(key, toString());
        ed.commit();
    }

    public boolean isSameDevice(String deviceid) {
    	return mDeviceId.equals(deviceid);
    }
    
    public boolean isValid() {
    	// A record counts as valid only when both the payload and the device id are non-empty.
    	return !isZero() && !mDeviceId.equals("");
    }
}
