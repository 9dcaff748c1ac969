/*
 * Collects phone and SIM facts: Wi-Fi status, operator type, roaming, a WAP proxy check, and an
 * MD5 hex digest of the IMSI. It also sends a login SMS made of that digest plus a fresh UUID.
 * getInstance lazily creates the single instance, whose constructor stores the context in a static
 * field. isRoaming and isWapProxy read that field, so getInstance must run before them. Tokens,
 * the counter and the SIM digest are persisted through AppConfig.
 */
package com.obletec.bplusc.httpservice.session;

import android.content.Context;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import cn.emagsoftware.sms.receiver.SmsSendCallback;

import com.obletec.bplusc.drm.ByteEncoder;
import com.obletec.bplusc.config.AppConfig;
import com.obletec.bplusc.util.ErrorMessages;
import com.obletec.bplusc.util.Logger;
import com.obletec.bplusc.util.StringUtils;
import com.obletec.bplusc.httpservice.download.FileUtils;
import com.obletec.bplusc.httpservice.util.CryptoUtil;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.UUID;

public final class PhoneStateManager {

    /**
     * Parsed copy of the counter last given to storeCounter; 0 until then.
     */
    public static int sessionCounter = 0;
    private ConnectivityManager connManager;
    private static Context appContext;
    private WifiManager wifiManager;
    private String ssid = null;
    private PhoneStateListener signalListener;
    private static PhoneStateManager instance = null;
    /**
     * Last result of computeImsiDigest. Empty if no SIM was ready at construction or if hashing
     * failed.
     */
    private String imsiDigest = "";

    /**
     * Written by SmsSendResultCallback after a send attempt.
     */
    boolean smsSendSuccess;
    /**
     * Set by sendLoginSms and cleared only by cancelSmsSending.
     */
    private boolean smsSending = false;

    private String uuid;
    private PhoneStateManager(Context context) {
        appContext = context;
        wifiManager = (WifiManager)appContext.getSystemService(Context.WIFI_SERVICE);
        connManager = (ConnectivityManager)appContext.getSystemService(Context.CONNECTIVITY_SERVICE);
        signalListener = new SignalStrengthListener(this);
        ((TelephonyManager)appContext.getSystemService(Context.TELEPHONY_SERVICE)).listen(signalListener, PhoneStateListener.LISTEN_SIGNAL_STRENGTH);
        if(isSimReady(appContext)){
            computeImsiDigest();
        }
    }

	/**
	 * Only the first call's context is kept; later contexts are ignored.
	 */
	public static PhoneStateManager getInstance(Context context) {
		if (instance == null) {
			instance = new PhoneStateManager(context);
		}
		return instance;
	}

	public boolean isWifiEnabled() {
		return wifiManager.isWifiEnabled();
	}

	/**
	 * Requires a connected Wi-Fi NetworkInfo and a WifiInfo with a non-null SSID. The SSID seen is
	 * cached in ssid.
	 */
	public boolean isWifiConnected() {
		NetworkInfo networkInfo = connManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
		if (networkInfo == null
				|| networkInfo.getState() != NetworkInfo.State.CONNECTED)
			return false;
		WifiInfo wifiInfo = wifiManager.getConnectionInfo();
		if (wifiInfo == null) {
			return false;
		} else {
			ssid = wifiInfo.getSSID();
			return ssid != null;
		}

	}

	/**
	 * Checks the cached proxy type against the live Wi-Fi state. WIFI needs Wi-Fi both enabled and
	 * connected; the mobile types need it not to be both. Any other type, or no instance, counts
	 * as usable. For example, MOBILE_NET while Wi-Fi is connected gives false.
	 */
	public static boolean isWifiOrMobileUsable() {
		boolean wifi;
		if (instance != null) {
			switch (NetStateManager.getProxyType()) {
			case WIFI:
				if (instance.isWifiEnabled() && instance.isWifiConnected()) {
					wifi = true;
				} else {
					wifi = false;
				}
				break;
			case MOBILE_NET:
				if (instance.isWifiEnabled() && instance.isWifiConnected()) {
					wifi = false;
				} else {
					wifi = true;
				}
				break;
			case MOBILE_WAP:

				if (instance.isWifiEnabled() && instance.isWifiConnected()) {
					wifi = false;
				} else {
					wifi = true;
				}
				break;
			default:
				wifi = true;
				break;
			}
		} else {
			wifi = true;
		}
		return wifi;
	}

	/**
	 * The counter is appended as decimal text before hashing, so getStoken("abc", 5) digests "abc"
	 * + key + "5". The 16-byte MD5 result then goes to ByteEncoder.encode.
	 */
	public static String getStoken(String stoken, int counter) {

		Logger.info("LoginModel", " PhoneState get Stoken");
		byte[] result = md5(stoken + ErrorMessages.getTokenKey() + counter);
		String stoken2 = ByteEncoder.encode(result, 0, result.length);
		Logger.info("LoginModel", " PhoneState get Stoken + counter");
		return stoken2;
	}

	public static void sendSms(Context context, String address, String text, SmsSendCallback smsSendCallback)
	{
		cn.emagsoftware.sms.a_2.a(context, address, text, smsSendCallback);
		Logger.info("CM_Wlan", "sendMessage phone number : " + address);
	}
	
	public static void storeToken(String token) {
		AppConfig.setToken(token);
		AppConfig.commit();
	}

	public static void storeCounter(String counter) {
		// The parsed value goes to sessionCounter, and the original string to AppConfig.
		sessionCounter = StringUtils.toInt(counter);
		AppConfig.setCounter(counter);
		AppConfig.commit();
	}
	public static boolean isSimReady(Context context) {
		TelephonyManager telephonyManager = (TelephonyManager) context
				.getSystemService(Context.TELEPHONY_SERVICE);

		if (telephonyManager == null) {
			return false;
		}
		int stata = telephonyManager.getSimState();
		Logger.info("PhoneState", "getSimState :" + stata);
		return (stata == TelephonyManager.SIM_STATE_READY);
	}

	/**
	 * 根据SIM运营商代码返回运营商类型：1、2、3，其他为0
	 */
	public static int getOperatorType(Context context) {
		TelephonyManager tm = (TelephonyManager) context
				.getSystemService(Context.TELEPHONY_SERVICE);
		Logger.debug("PHONE NUMBER", ""+tm.getLine1Number());
		// The operator code is matched exactly. A null or unmatched code gives 0, which
		// NetStateManager maps to OTHER_NETWORKS.
		String operator = tm.getSimOperator();
		if (operator != null) {
			Logger.info("cc","isChinaMobileSIM operator:" + operator);
			if (operator.equals("46000") || operator.equals("46002")
					|| operator.equals("46007")) {
				return 1;
			} else if (operator.equals("46001")) {
				return 2;
			} else if (operator.equals("46003")) {
				return 3;
			} else {
				return 0;
			}
		}
		return 0;
	}

	private static byte[] md5(String s) {
		MessageDigest algorithm = null;
		byte[] digest = null;
		// A null input returns null without hashing.
		if (s != null) {
			try {
				algorithm = MessageDigest.getInstance("MD5");
			} catch (NoSuchAlgorithmException e) {
				e.printStackTrace();
			}
			algorithm.update(s.getBytes());
			digest = algorithm.digest();
		}
		return digest;
	}

	public static String getStoredSimSerial() {
		return AppConfig.getSimDigest();
	}

	public static String getSubscriberId(Context context) {
		TelephonyManager telephonyManager = (TelephonyManager) context
				.getSystemService(Context.TELEPHONY_SERVICE);
		if (telephonyManager == null)
			return "";
		else
			return telephonyManager.getSubscriberId();
	}

	public static String getStoredPhoneNumber() {
		return AppConfig.getPhoneNumber();
	}

    public static boolean isRoaming(){
        TelephonyManager tm = (TelephonyManager) appContext.getSystemService(Context.TELEPHONY_SERVICE);
        String simProvider = tm.getSimOperator();
        String subscriberProvider = tm.getNetworkOperator();
        // Compares the first three characters, the country-code part of the MCC+MNC strings. For
        // "12345" against "67890", "123" differs from "678", so this returns true. Strings shorter
        // than three characters give false.
        if (simProvider != null && subscriberProvider != null && simProvider.length()>=3 && subscriberProvider.length()>=3 && !simProvider.substring(0, 3).equals(
                subscriberProvider.substring(0, 3))) {
            return true;
        }else{
            return false;
        }
    }
    public static boolean isWapProxy(){
    	String userName;
    	Cursor c = null;
    	try{
    	Uri uri =Uri.parse("content://telephony/carriers/preferapn");
    	c=appContext.getContentResolver().query(uri, null, null, null,null);
        if (c!=null) {
            if (c.moveToFirst()) {
            	userName  = c.getString(c.getColumnIndex("user"));
                    if (!TextUtils.isEmpty(userName) && c.getString(c.getColumnIndex("proxy")).equals("10.0.0.200"))
                    {
                    	FileUtils.setProxyHost("10.0.0.200");
                    	c.close();
                        return true;
                    }
            }
        }
        c.close();
    	}catch(Exception ex){
    		if (c!=null && !c.isClosed()) c.close();
    	}       
        return false;
    }
    
    private String getImsi() {
        String imsi = getSubscriberId(appContext);
        Logger.info("PhoneState", "getIsim :" + imsi);
        return imsi;
    }

    private String computeImsiDigest() {
        String imsiDigest = "";

        try {
            MessageDigest md5 = MessageDigest.getInstance("MD5");
            byte[] data = md5.digest(getImsi().getBytes());
            StringBuffer strBuffer = new StringBuffer("");

            // Each byte becomes two lowercase hex digits: -1 becomes 255 and "ff", and 10 becomes
            // "0a" through the leading zero. The 16-byte digest therefore gives 32 characters.
            for (int i = 0; i < data.length; i++) {
                int b = data[i];
                if (b < 0) {
                    b += 256;
                }

                if (b < 16) {
                    strBuffer.append("0");
                }

                strBuffer.append(Integer.toHexString(b));
            }

            imsiDigest = strBuffer.toString();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        // On any failure, such as a null IMSI, an empty digest is stored and returned.
        this.imsiDigest = imsiDigest;
        return imsiDigest;
    }

    public String getPhoneNumber() {
        TelephonyManager phone = (TelephonyManager) appContext.getSystemService(Context.TELEPHONY_SERVICE);
        if (phone == null) {
            return null;
        } else {
            return phone.getLine1Number();
        }
    }

    public void sendVerificationSms(Context c, String address, String text) {
        sendSms(c, address, text, new SmsSendResultCallback(this, c));
    }

    public boolean isSimChanged() {
        // A fresh digest is compared with the one saved by saveImsi. A digest that was never
        // saved, or a failed hash, also reports a change.
        String newSimId = computeImsiDigest();
        String simId = getStoredSimSerial();
        if (newSimId.equals(simId)) {
            Logger.info("PhoneState", "the sim card has not change");
            return false;
        }
        Logger.info("PhoneState", "the sim card has changed");
        return true;
    }

    public void saveImsi() {
        // Nothing is saved unless the SIM is ready, so any earlier stored digest remains.
        if (isSimReady(appContext)) {
            AppConfig.setSimDigest(computeImsiDigest());
            AppConfig.commit();
        }
    }
    
    public String generateUuid() {
        // Removing the dashes leaves 32 hex characters. The value is kept for getUuid, which
        // returns null before the first call.
        uuid =UUID.randomUUID().toString().replaceAll("-", "");
        return uuid;
    }
    
    public String getUuid(){
        return uuid;
    }
    
    public void sendLoginSms() {
        smsSending = true;
        String address = "";
        // Operator type 1 sends to the shorter number and every other type to the longer one. The
        // text is the IMSI digest followed by a new UUID.
        address = getOperatorType(appContext) == 1 ? "10600000" : "106900000000";
        sendVerificationSms(appContext, address, computeImsiDigest() + generateUuid());
        computeImsiDigest();
        Logger.debug("LoginModel", "send message");
        computeImsiDigest();
		Logger.info("PhoneState", " send message");
    }
    
    public void cancelSmsSending() {
        smsSending = false;
    }
    
    public boolean isSmsSending() {
        return smsSending;
    }


    public String getDecryptedPhone() {
        String phone = AppConfig.getPhoneNumber();
        // An empty stored number is returned unchanged. A decryption failure yields an empty
        // string.
        if(!phone.equals("")) {
            try {
                phone = CryptoUtil.decrypt(phone);
            } catch (Exception e) {
                phone = "";
            }
        }
        return phone;
    }
    
    public String getImsiDigest()
    {
        // The digest is recomputed from the current IMSI on every call.
        computeImsiDigest();
        return this.imsiDigest;
    }
}
