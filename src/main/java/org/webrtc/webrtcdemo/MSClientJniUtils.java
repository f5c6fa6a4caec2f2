/*
 * Collects the device's network details (MAC address, IPv4 address, gateway, netmask, whether the
 * active link is Ethernet) and raises the calling thread's priority. Every member reads from the
 * Context kept by the private constructor. The MAC and IP lookups ask WifiManager first and fall
 * back to scanning NetworkInterface entries when Wi-Fi yields nothing. The address lookups log
 * failures and return an empty string or a default instead of throwing.
 */
package org.webrtc.webrtcdemo;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.DhcpInfo;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.text.format.Formatter;
import android.util.Log;

import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.Enumeration;

import org.apache.http.conn.util.InetAddressUtils;

public class MSClientJniUtils {

  private final Context context;

  public static String FormatIP(int ip) {
    return Formatter.formatIpAddress(ip);
  }

  /**
   * Masking with 0xff stops negative bytes from sign-extending, and single digits get a leading
   * zero, so {0x0A, (byte)0xFF} becomes "0a-ff". An empty array gives "", and a null array throws
   * NullPointerException when its length is read.
   */
  public static String FormatMac(byte[] mac) {
    StringBuffer buf = new StringBuffer(mac.length);
    final int n = mac.length;
    for (int i = 0; i < n; i++) {
      String thisByte = Integer.toHexString(mac[i] & 0xff);
      if (thisByte.length() == 1) {
        buf.append("0");
        buf.append(thisByte);
      } else {
        buf.append(thisByte);
      }
      if (i + 1 < n) {
        buf.append("-");
      }
    }
    return String.valueOf(buf);
  }
  
	
	private MSClientJniUtils(Context context) {
		this.context = context;
	}
	
	/**
	 * Acts on the calling thread: true picks urgent-audio priority and false picks audio priority.
	 * Returns 0 on success and -1 if the call throws.
	 */
	private int SetThreadHighPriority(boolean IsAudio) {
		try { 
			   android.os.Process.setThreadPriority(IsAudio ?
					   android.os.Process.THREAD_PRIORITY_URGENT_AUDIO : android.os.Process.THREAD_PRIORITY_AUDIO);
			} 
			catch (Exception ex) { 
				Log.e("Frank-Debug", "Set thread(" + android.os.Process.myTid() + ") priority failed: " + ex.getMessage()); 
				return -1;
			} 

		return 0;
	}
	
	/**
	 * The Wi-Fi MAC is tried first. Any exception is logged and leaves the result as it stood, so
	 * the interface scan can still run.
	 */
	private String GetHostMac() {	
		String macAddress = "";
		
		try {
			WifiManager wifiMan = (WifiManager) context.getSystemService(
					context.WIFI_SERVICE);
			if (null != wifiMan) {
						WifiInfo wifiInfo =  wifiMan.getConnectionInfo();
							if (null != wifiInfo) {
								macAddress = wifiInfo.getMacAddress();

								Log.e("Frank-Debug", "GetHostMac fromWifi: " + macAddress);
								if (!macAddress.isEmpty()) {
									// Turns colon separators into dashes, so this result has the
									// same form as the FormatMac output used by the fallback.
									macAddress = macAddress.replace(":", "-");
									Log.e("Frank-Debug", "*GetHostMac fromWifi: " + macAddress);
								}							
							}
			 }           	       				 		
		}
		catch (Exception ex) {
			Log.e("Frank-Debug", "GetHostMac: " + ex.toString()); 
		}

		if(macAddress.isEmpty()) {
			try {
		        for (Enumeration<NetworkInterface> en = NetworkInterface
		                .getNetworkInterfaces(); macAddress.isEmpty() && en.hasMoreElements();) {
		            NetworkInterface intf = en.nextElement();
		            
		        	// Only interfaces that are up and named eth0 or wlan0 qualify, and a MAC is
		        	// taken only from an interface that holds a non-loopback IPv4 address.
		        	if(intf.isUp() && (intf.getName().toLowerCase().equals("eth0") || intf.getName().toLowerCase().equals("wlan0")))//有线或者无线获取mac
		        	{		        		
		        			for (Enumeration<InetAddress> enumIpAddr = intf
		                        .getInetAddresses(); enumIpAddr.hasMoreElements();) {
		                    	InetAddress inetAddress = enumIpAddr.nextElement();
			                    if (!inetAddress.isLoopbackAddress()
			                    		&& InetAddressUtils.isIPv4Address(inetAddress.getHostAddress())
			                                && !(inetAddress.getHostAddress().toString().equals("null")) 
			    			             && null != inetAddress.getHostAddress() ) {
			                          macAddress = FormatMac(intf.getHardwareAddress());
			                          // This leaves only the address loop; the outer loop then
			                          // stops through its isEmpty condition.
			                          break;
			                    }
		        			}
		        	}      
		        }    

			 } catch (Exception ex) {
				   Log.e("Frank-Debug", "GetHostMac: " + ex.toString());
			 }
		}

		return macAddress;
	}

	private String GetHostIp() {
		String ifIp = "";

		try {
			WifiManager wifiMan = (WifiManager) context.getSystemService(
					context.WIFI_SERVICE);
			if (null != wifiMan) {
						WifiInfo wifiInfo =  wifiMan.getConnectionInfo();
							if (null != wifiInfo) {
								ifIp = FormatIP(wifiInfo.getIpAddress());

								Log.e("Frank-Debug", "GetHostIp fromWifi: " + ifIp);
								if (ifIp.equals("0.0.0.0"))
									ifIp = "";
							}
			 }           	       				 		
		}
		catch (Exception ex) {
			Log.e("Frank-Debug", "GetHostIp: " + ex.toString()); 
		}

		if(ifIp.isEmpty()) {
		    try {
		         for (Enumeration<NetworkInterface> en = NetworkInterface
		                      .getNetworkInterfaces(); ifIp.isEmpty() && en.hasMoreElements();) {			    	 			    	 
		             NetworkInterface intf = en.nextElement();
		            
		             // The fallback skips interfaces that are down or not named eth0 or eth1. It
		             // returns the trimmed text of the first non-loopback IPv4 address it finds.
		             if(!intf.isUp() || !(intf.getName().toLowerCase().equals("eth0") || intf.getName().toLowerCase().equals("eth1")))//优先有线
		        	    continue;
		            
		             for (Enumeration<InetAddress> enumIpAddr = intf
		                               .getInetAddresses(); enumIpAddr.hasMoreElements();) {
		                 InetAddress inetAddress = enumIpAddr.nextElement();
		                 if (!inetAddress.isLoopbackAddress()
		                     && InetAddressUtils.isIPv4Address(inetAddress.getHostAddress())
		                         && null != inetAddress.getHostAddress()
		    			          && !(inetAddress.getHostAddress().toString().equals("null")) ) {
		                      ifIp = inetAddress.getHostAddress().toString().trim();
		                      Log.e("Frank-Debug", "GetHostIp fromEth: " + ifIp);
		                      break;
		                 }
		        	  }
		           }
		    } catch (Exception ex) {
			      Log.e("Frank-Debug", "GetHostIp: " + ex.toString());
		    }
		}
		
        return ifIp;
	}
	
	/**
	 * Reads the gateway from Wi-Fi DHCP info. Returns "" when the manager or the DHCP info is
	 * missing, or when the lookup throws.
	 */
	private String GetGateWay() {
		String gateWayIp = "";
		try {
			WifiManager wifiMan = (WifiManager) context.getSystemService(
					context.WIFI_SERVICE);
			if (null != wifiMan) {
						DhcpInfo dhcpInfo =  wifiMan.getDhcpInfo();
							if (null != dhcpInfo) {
								gateWayIp = FormatIP(dhcpInfo.gateway);					         
							}
			 }           	       				 		
		}
		catch (Exception ex) {
			Log.e("Frank-Debug", "GetGateWay: " + ex.toString()); 
		}
		
        return gateWayIp;
	}

	private String GetNetMask() {
		String netMask = "255.255.255.255"; //默认一个，以免崩溃
		
		// If the manager or the DHCP info is missing, or the lookup throws, the all-ones default
		// is returned.
		try {	
			WifiManager wifiMan = (WifiManager) context.getSystemService(
					context.WIFI_SERVICE);
			if (null != wifiMan) {
						DhcpInfo dhcpInfo =  wifiMan.getDhcpInfo();
							if (null != dhcpInfo) {
								netMask = FormatIP(dhcpInfo.netmask);					         
							}
			 }           	       				 		
		}
		catch (Exception ex) {
			Log.e("Frank-Debug", "GetGateWay: " + ex.toString()); 
		}
		 
		return netMask;
	}
	
	/**
	 * True only when an active network exists and its type is TYPE_ETHERNET. With no active
	 * network the result is false. Unlike the address lookups, this method catches no exceptions.
	 */
	private boolean IsNetworkWired() {
		 boolean isWireConnected = false;
		 ConnectivityManager connect =null;
	     NetworkInfo networkInfo = null;
	     connect =(ConnectivityManager) context.getSystemService(context.CONNECTIVITY_SERVICE);
	     networkInfo = connect.getActiveNetworkInfo();
	     if(networkInfo !=null && networkInfo.getType() == ConnectivityManager.TYPE_ETHERNET)
	     {
	    	 isWireConnected = true;
	     }
	     return isWireConnected;
	     
	}
}
