/*
 * Abstract base activity that gives subclasses the app version, a device identifier and cached
 * default preferences. getDeviceId_2 tries the telephony device id from getImei first. When that
 * is empty or unavailable, it falls back to the secure ANDROID_ID setting, and then to a string
 * built from the build properties. getAppVersion reports the version of whichever package the
 * subclass names through getVersionPackageName.
 */
package it.ac19.db;

import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.support.v4.app.FragmentActivity;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;

public abstract class AC19FragmentActivity extends FragmentActivity{
	 
	
	public static final int ACTIVITY_RESULT_CREATE = 1;
    public static final int ACTIVITY_RESULT_UPDATE = 2;
    public static final int ACTIVITY_RESULT_GET_FILE = 5;

	public static final String MY_DEVICEID = "350000000000001,350000000000002,0123456789abcdef";
    private SharedPreferences settings;

 
    /**
     * Names the package whose versionName getAppVersion reads.
     */
    protected abstract String getVersionPackageName();
    
    /**
     * Returns "" when the device id is null or empty, because TextUtils.isEmpty is true for both,
     * and returns null when the call throws; getDeviceId_2 treats both results as missing.
     */
    protected String getImei(){
        String temp ;
        TelephonyManager tm = (TelephonyManager)getApplicationContext().getSystemService(TELEPHONY_SERVICE);
        try    { temp =  tm.getDeviceId(); 
                 if (TextUtils.isEmpty(temp)) temp="";
               } 
        catch(Exception e) { temp = null; Log.d("GET IMEI",e.getMessage());}
        return temp;
     }
    
    /**
     * Returns "" when the package is not found, so callers always get a string rather than an
     * exception.
     */
    protected String getAppVersion(){
        PackageInfo pInfo = null;
        String versionNo ="";
        try
        {     pInfo = getPackageManager().getPackageInfo(getVersionPackageName(), PackageManager.GET_META_DATA); 
        }
        catch (PackageManager.NameNotFoundException e)
        {  
        }
       
        if (pInfo!=null)
        {  versionNo = versionNo + pInfo.versionName;
        }
        return versionNo;
    }
    
    protected String getDeviceId_2() {
		String temp =  getImei();
		// The pseudo id is "ac" followed by one digit per property, 13 digits in all with BRAND
		// counted twice. The digits are joined as text, not summed: a BOARD of length 12
		// contributes "2". The ANDROID_ID is also rejected when it equals the one fixed value
		// tested below.
		if (temp == null || temp.equals(""))
		{ temp = android.provider.Settings.Secure.getString(getApplicationContext().getContentResolver(), android.provider.Settings.System.ANDROID_ID);
		  // no usable android id: build a pseudo id from the lengths of the build properties
		  if (temp==null || temp.equals("9774d56d682e549c"))
		  {	  temp = "ac"+ Build.BOARD.length()%10+ 
		                 android.os.Build.BRAND.length()%10 + 
		                 android.os.Build.FINGERPRINT.length()%10 + 
		                 android.os.Build.DEVICE.length()%10 + 
		                 android.os.Build.DISPLAY.length()%10 + 
		                 android.os.Build.HOST.length()%10 + 
		                 android.os.Build.ID.length()%10 + 
		                 android.os.Build.BRAND.length()%10 + 
		                 android.os.Build.MODEL.length()%10 + 
		                 android.os.Build.PRODUCT.length()%10 + 
		                 android.os.Build.TAGS.length()%10 + 
		                 android.os.Build.TYPE.length()%10 + 
		                 android.os.Build.USER.length()%10 ;
		  }
		}
		return temp;
	}
    
    /**
     * Built once from the application context and reused on later calls.
     */
    public SharedPreferences getSettings(){
     	 if (settings == null)
     		 settings = PreferenceManager.getDefaultSharedPreferences(this.getApplicationContext());
     	return settings;
     }
}
