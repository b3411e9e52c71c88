/*
 * Static helpers shared across the app: device and network facts, version and screen queries,
 * rounding and text checks, DES encryption to hex, and login plumbing. Helpers without a Context
 * parameter reach the system through the context stored by setAppContext. Login state lives in
 * values persisted through FileUtil: isLogin, jumpLogin and login read the stored email, password,
 * Facebook profile and session key, and handleSessionKey serializes reads and writes of the
 * session key on one lock. The broadcast helpers tell in-process receivers about checkout and
 * login through the application's LocalBroadcastManager.
 */
package com.garvirio.android.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.view.Display;
import android.view.WindowManager;

import com.garvirio.android.R;
import com.garvirio.android.application.BoxApplication;
import com.garvirio.android.log.ILogger;
import com.garvirio.android.log.LoggerFactory;
import com.garvirio.android.request.RequestResultListener;
import com.garvirio.android.request.system.DeviceRequest;
import com.garvirio.android.request.user.FacebookBindingRequest;
import com.garvirio.android.request.user.LoginRequest;
import com.garvirio.android.shakeactivity.LoginActivity;

import java.math.BigDecimal;
import java.security.MessageDigest;
import java.util.Locale;
import java.util.TimeZone;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.IvParameterSpec;

public final class AppUtil{
	private static final ILogger logger = LoggerFactory.getLogger("AppUtil");
	/**
	 * Set by setAppContext; every helper here without a Context parameter resolves system
	 * services, resources and the package name through getAppContext.
	 */
	private static Context mAppContext = null;
	private static byte[] iv = {0,0,0,0,0,0,0,0};
	
	/**
	 * Shared by both handleSessionKey overloads, so a load and a store of the session key never
	 * interleave.
	 */
	private static final Object sessionKeyLock = new Object();
	
	public static Context getAppContext() {
		if(mAppContext == null) {
			mAppContext = new BoxApplication();
		}
		return mAppContext;
	} 
	
	public static void setAppContext(Context context) {
		mAppContext = context;
	}
	
	/**
	 * Picks an ID once and caches it under pref_unique_id: the telephony device ID first, then the
	 * Android ID, then a random UUID with its hyphens removed (32 hex characters). Later calls
	 * return the stored value without querying the device again, and an empty ID from either
	 * source is never saved.
	 */
	public static String getUniqueId(Context context) {
		String uniqueId = FileUtil.loadString(context, "pref_unique_id");
		
		if(TextUtils.isEmpty(uniqueId)) {
			uniqueId = getDeviceId(context);
			if(!TextUtils.isEmpty(uniqueId)) {
				FileUtil.saveString(context, "pref_unique_id", uniqueId);
			}else {
				uniqueId = getAndroidId(context);
				if(!TextUtils.isEmpty(uniqueId)) {
					FileUtil.saveString(context, "pref_unique_id", uniqueId);
				}else {
					uniqueId = UUID.randomUUID().toString().replace("-", "");
					FileUtil.saveString(context, "pref_unique_id", uniqueId);
				}
			}
		}
		
		return uniqueId;
	}
	
	public static String getDeviceId(Context context) {
	    TelephonyManager mTelephonyMgr = (TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE);
	    String imei = mTelephonyMgr.getDeviceId();	  
	    
	    // A null from the telephony service becomes an empty string, so getUniqueId can fall
	    // through with a plain TextUtils.isEmpty check.
	    if(imei == null) {
	    	imei = "";
	    }
	    
	    return imei;
	}
	
	public static String getAndroidId(Context context) {
		String androidId = Settings.Secure.getString(context.getContentResolver(), 
                Settings.Secure.ANDROID_ID);
		
		if(androidId == null) {
			androidId = "";
		}
		
		return androidId;
	}
	
	/**
	 * Returns the active network's type name, or an empty string when there is no connectivity
	 * service or no active network.
	 */
	public static String getNetWorkType() {
		String type = null;
		ConnectivityManager connectivityManager = (ConnectivityManager) getAppContext().getSystemService(Context.CONNECTIVITY_SERVICE);
	    if (connectivityManager != null) {
            NetworkInfo activeNetInfo = connectivityManager.getActiveNetworkInfo();
            if (activeNetInfo != null) {
                type = activeNetInfo.getTypeName();
            }
	    }
	    if(type == null) {
	    	type = "";
	    }
	    
	    return type;
	}
	
	/**
	 * On NameNotFoundException the stack trace is printed and null is returned; getAppVersionCode
	 * returns 0 in the same case.
	 */
	public static final String getAppVersion(){
	    PackageManager mg=getAppContext().getPackageManager();
	    String version=null;
	    try
	    {
	      PackageInfo info=mg.getPackageInfo(getAppContext().getPackageName(), 0);
	      version=info.versionName;
	    } catch (PackageManager.NameNotFoundException e){
	    	e.printStackTrace();
	    }
		return version; 
	  } 
	
	public static final int getAppVersionCode() { 
	    PackageManager mg=getAppContext().getPackageManager();
	    int version=0;
	    try
	    {
	      PackageInfo info=mg.getPackageInfo(getAppContext().getPackageName(), 0);
	      version=info.versionCode;
	    } catch (PackageManager.NameNotFoundException e){
	    	e.printStackTrace();
	    }
		return version; 
	  } 
	
	
	public static int getScreenWidth() {
		WindowManager wm = (WindowManager) getAppContext().getSystemService(Context.WINDOW_SERVICE);
		Display display = wm.getDefaultDisplay();
		
		return display.getWidth();
	}
	
	public static int getScreenHeight() {
		WindowManager wm = (WindowManager) getAppContext().getSystemService(Context.WINDOW_SERVICE);
		Display display = wm.getDefaultDisplay();
		
		return display.getHeight();
	}
	
	public static int getStatusBarHeight(Context context) {
		int result = 0;
		Resources resources = context.getResources();
		// Looks up the platform's status_bar_height dimension by name; an identifier of 0 means it
		// was not found, so the height stays 0.
		int resourceId = resources.getIdentifier("status_bar_height", "dimen", "android"); 
		if(resourceId > 0) {
			result = resources.getDimensionPixelSize(resourceId);
		}
		
		return result;
	}
	
    /**
     * Rounds half up to scale decimals and returns the BigDecimal string with trailing zeros kept:
     * round(2.345, 2) gives "2.35", round(2.0, 2) gives "2.00", and a null value counts as zero,
     * giving "0.00".
     */
    public static String round(Double v, int scale) {  
        if (scale < 0) {  
            throw new IllegalArgumentException(  
                    "The scale must be a positive integer or zero");  
        }
        BigDecimal b; 
        if(v  == null) {
        	b = new BigDecimal("0.0"); 
        }else {
        	// Going through Double.toString uses the shortest decimal form of the double, so 2.345
        	// is rounded as written rather than as its exact binary expansion.
        	b = new BigDecimal(Double.toString(v));  
        }

        BigDecimal one = new BigDecimal("1");  
        // Dividing by one with an explicit scale and rounding mode is what performs the rounding.
        return "" + b.divide(one, scale, BigDecimal.ROUND_HALF_UP);  
    }
    
    /**
     * Sent through the application's LocalBroadcastManager, so only receivers registered in this
     * process for this action get it; sendLoginIntent works the same way for login.
     */
    public static void sendCheckOutSuccessIntent() {
    	Intent intent = new Intent();
    	intent.setAction("action.checkout.success"); 
    	intent.addCategory("android.intent.category.DEFAULT"); 
    	BoxApplication.getLocalBroadcastManager().sendBroadcast(intent);
    }
    
    public static void sendLoginIntent() {
    	Intent intent = new Intent();
    	intent.setAction("action.user.login"); 
    	intent.addCategory("android.intent.category.DEFAULT"); 
    	BoxApplication.getLocalBroadcastManager().sendBroadcast(intent);
    }
    
    public static String MD5(String correct) {  
        MessageDigest md5;  
		try {
			md5 = MessageDigest.getInstance("");
		} catch (Exception e) {
			e.printStackTrace();
			return "";
		}  
        // Each char is cast to a byte, keeping only its low 8 bits, so characters above U+00FF are
        // not hashed as their UTF-8 bytes.
        char[] buffer = correct.toCharArray();
        byte[] b=new byte[buffer.length];
        for(int i=0;i<buffer.length;i++){
            b[i]=(byte)buffer[i];
        }
        byte[] md5bytes = md5.digest(b);  
        StringBuffer hexValue = new StringBuffer();  
        // Each digest byte is masked to 0-255 and written as two lowercase hex digits, with a
        // leading zero below 16, e.g. 0x0A becomes "0a".
        for(int i=0; i < md5bytes.length; i++){ 
            int val = ((int) md5bytes[i]) & 0xff;
            if(val < 16){
                hexValue.append("0");
            }
            hexValue.append(Integer.toHexString(val));
        }
        String s=hexValue.toString();  
        return s;  
    } 
	
	public static boolean isAllZero(double d) {
		// true when d has no fractional part, e.g. 120 % 1 == 0, 10.23 % 1 == 0.23
		if(d % 1 == 0) {
			return true;
		}
		return false;
	}
	
	/**
	 * Logged in means a stored email and a stored session key, plus either a stored password or a
	 * stored Facebook profile.
	 */
	public static boolean isLogin(Context context) {
		boolean result = false;
		String email = FileUtil.loadString("pref_email");
		// option 0 reads the stored session key
		String sessionKey = AppUtil.handleSessionKey(context, 0, null);
		if(!TextUtils.isEmpty(email) && !TextUtils.isEmpty(sessionKey)) {
			String passwd = FileUtil.loadString("pref_passwd");
			String userProfile = FileUtil.loadString("pref_facebook");
			if(!TextUtils.isEmpty(passwd) || 
					!TextUtils.isEmpty(userProfile)){
				result = true;
			}
		}
		
		return result;
	}
	/**
	 * Delegates with a null type, so LoginActivity receives a null fromtype extra.
	 */
	public static boolean jumpLogin(Activity activity) {
		return jumpLogin(activity, null);
	}
	
	/**
	 * Returns false without navigating when already logged in; otherwise opens LoginActivity with
	 * type as the fromtype extra and returns true.
	 */
	public static boolean jumpLogin(Activity activity, String type) {
		if(isLogin(activity)) {
    		return false;
    	}
    	
    	Intent intent = new Intent(activity, LoginActivity.class);
    	intent.putExtra("fromtype", type);
		activity.startActivity(intent);
		// enter and exit animation resources
		activity.overridePendingTransition(R.anim.login_enter_anim, R.anim.login_exit_anim);
		
		return true;
	}
	
	/**
	 * Same as jumpLogin, except the result comes back to the activity's onActivityResult under
	 * requestCode.
	 */
	public static boolean jumpLoginForResult(Activity activity, String type, int requestCode) {
		if(isLogin(activity)) {
    		return false;
    	}
    	
    	Intent intent = new Intent(activity, LoginActivity.class);
    	intent.putExtra("fromtype", type);
		activity.startActivityForResult(intent, requestCode);
		// enter and exit animation resources
		activity.overridePendingTransition(R.anim.login_enter_anim, R.anim.login_exit_anim);
		
		return true;
	}
	
	public static boolean isEmail(String acc) {
		boolean result = false;
		if(acc == null || acc.length() < 5 || !acc.contains("@")) {
			return result;
		}
		// aaaa@bbb.cc
		String[] sAcc = acc.split("@");
		if(sAcc.length != 2 || sAcc[0].length() <= 0) {
			return result;
		}
		// bbb.cc
		if(sAcc[1].length() < 3 || !sAcc[1].contains(".") ) {
			return result;
		}
		// bbb.cc. 末尾不能为"."
		if(sAcc[1].substring(sAcc[1].length()-1).equals(".")){
			return result;
		}
		
		// String.split drops trailing empty strings, which is why the trailing-dot case has to be
		// checked separately above.
		String[] sDomain = sAcc[1].split("\\.");

		for(String s : sDomain) {
			if(s.length() <= 0) {
				System.err.println(s);
				return result;
			}
		}
		
		return true;
	}
	
	/** 
     * 字节数组转十六进制字符串 
     * @param arrB 
     * @return   
     */  
    public static  String byteArr2HexStr(byte[] arrB) throws Exception {  
        int iLen = arrB.length;  
        StringBuffer sb = new StringBuffer(iLen * 2);  
        for (int i = 0; i < iLen; i++) {  
            int intTmp = arrB[i];  
            // Adding 256 turns a negative byte into its unsigned value, e.g. -1 becomes 255 and
            // prints as "ff".
            while (intTmp < 0) {
                intTmp = intTmp + 256;  
            }
            if (intTmp < 16) {  
                sb.append("0");  
            }  
            sb.append(Integer.toString(intTmp, 16));  
        }  
        // Upper-cased at the end, so the bytes 0x0A, 0xFF come out as "0AFF".
        return sb.toString().toUpperCase();  
    }  
	
	/**
	 * Encrypts the string's default-charset bytes with DES in CBC mode with PKCS5 padding, keyed
	 * from the des_key string resource and using the class IV, and returns upper-case hex. Padding
	 * rounds up to whole 8-byte blocks, so a 5-byte input gives 8 bytes, or 16 hex characters. Any
	 * failure, including a key string shorter than the 8 bytes DESKeySpec needs, is printed and
	 * null is returned.
	 */
	public static String encryptDES(String encryptString) { 
	    String encryptedData = null;  
	    try {  
	        DESKeySpec keySpec = new DESKeySpec(getAppContext().getString(com.garvirio.android.R.string.des_key).getBytes( ));  
	        SecretKey key = SecretKeyFactory.getInstance("DES").generateSecret(keySpec);  
	        Cipher cipher = Cipher.getInstance("DES/CBC/PKCS5Padding");  
	        IvParameterSpec spec = new IvParameterSpec(iv);
	        cipher.init(Cipher.ENCRYPT_MODE, key,spec);  
	        byte[] encryptedBytes = cipher.doFinal(encryptString.getBytes( ));   
	        encryptedData = byteArr2HexStr(encryptedBytes);  
	    } catch (Exception e) {  
	        e.printStackTrace( );  
	    }  
	  
	    return encryptedData;  
	}  
	
	// sessionKeyOption: 0 loads the session key, 1 stores it
	public static String handleSessionKey(Context context, int sessionKeyOption, String sessionKey) {
		// Option 0 returns the stored key; option 1 stores the given key and returns an empty
		// string; any other option only logs a warning and returns an empty string.
		synchronized (sessionKeyLock) {
			if(sessionKeyOption == 0) {
				return FileUtil.loadString(getAppContext(), "pref_sessionkey");
			}else if(sessionKeyOption == 1){
				FileUtil.saveString(getAppContext(), "pref_sessionkey", sessionKey);
			}else {
				logger.w("getSessionKey(AppUtil.GET_SESSIONKEY) or setSessionKey(AppUtil.SET_SESSIONKEY)");
			}
			return "";
		}
	}
	
    /**
     * Context-free overload with the same behaviour, guarded by the same lock.
     */
    public static String handleSessionKey(int sessionKeyOption, String sessionKey) {
    	synchronized (sessionKeyLock) {
    		if(sessionKeyOption == 0) {
    			return FileUtil.loadString(getAppContext(), "pref_sessionkey");
    		}else if(sessionKeyOption == 1){
    			FileUtil.saveString(getAppContext(), "pref_sessionkey", sessionKey);
    		}else {
    			logger.w("getSessionKey(AppUtil.GET_SESSIONKEY) or setSessionKey(AppUtil.SET_SESSIONKEY)");
    		}
    		return "";
		}
    }
	
	public static boolean matchInvalidSessionKey(String errMsg) {
		boolean result = false;
		if(!TextUtils.isEmpty(errMsg)) {
			// matches() must cover the whole lowercased message, so "Error: Invalid SessionKey"
			// matches while "invalid session key" does not, because of the space.
			Pattern p = Pattern.compile(".*invalid.*sessionkey.*");
			Matcher m = p.matcher(errMsg.toLowerCase());
			if(m.matches()) {
				result = true;
			}
		}
		return result;
	}
	
	public static boolean matchNetworkErrMsg(String errMsg) {
		boolean result = false;
		if(!TextUtils.isEmpty(errMsg)) {
			// An exact, case-sensitive comparison with one fixed message.
			if("error, please try again".equals(errMsg)) {
				result = true;
			}
		}
		return result;
	}
	
	/**
	 * Only when a registration_id has been stored does it send the unique ID, the token, OS and
	 * app versions, device name and time zone text; the registered flag is set right after the
	 * request is issued.
	 */
	public static void registerDevice(Context context) {
		String device_token = FileUtil.loadString("registration_id");
		if(!TextUtils.isEmpty(device_token)) {
			DeviceRequest deviceRequest = new DeviceRequest();
			deviceRequest.get(AppUtil.getUniqueId(context), device_token, DeviceUtil.getosVersion(), AppUtil.getAppVersion(), DeviceUtil.getDeviceName(), GetTimeZone());
			BoxApplication.isDeviceRegistered = true;
		}
	}
	
	public static String GetTimeZone() {
		TimeZone tz = TimeZone.getDefault();
		// Joins the zone's short standard-time display name and its ID, with the literal labels
		// kept as written.
		return "TimeZone   " + tz.getDisplayName(false, TimeZone.SHORT) + " Timezon id :: " +tz.getID();
	}
	
	public static String stringToUpperCase(String str) {
		return str.toUpperCase(new Locale(""));
	}
	
	/**
	 * Replays the stored credentials: an email and password go to a LoginRequest; with no
	 * password, a stored Facebook profile goes to a FacebookBindingRequest. With no email, or with
	 * neither credential, no request is made and the listener is never handed to one.
	 */
	public static void login(Context context, RequestResultListener listener) {
		String email = FileUtil.loadString(context, "pref_email");
		if(!TextUtils.isEmpty(email)) {
			String passwd = FileUtil.loadString(context, "pref_passwd");
			if(!TextUtils.isEmpty(passwd)) {
				LoginRequest loginRequest = new LoginRequest(listener);
				loginRequest.get(email, passwd);
			}else {
				String userProfile = FileUtil.loadString(context, "pref_facebook");
				if(!TextUtils.isEmpty(userProfile)) {
					FacebookBindingRequest facebookBindingRequest = new FacebookBindingRequest(listener);
					facebookBindingRequest.get(userProfile);
				}
			}
		}
	}
}
