/*
 * Derives a repeatable UPnP device UDN for this phone. The UUID's high 64 bits come from an MD5
 * digest of the host name and IP, included only when both are known, plus the model and
 * manufacturer. Its low 64 bits come from the caller's identifier.
 */
package com.rennovex.andisplay.media;

import android.os.Build;
import android.util.Log;

import com.rennovex.andisplay.DisplayApplication;

import java.math.BigInteger;
import java.security.MessageDigest;
import java.util.UUID;

import org.fourthline.cling.model.types.UDN;

public class DeviceIdUtil {
	public static UDN createUdn(String uniqueSystemIdentifier) {
		StringBuilder builder=new StringBuilder();
		Log.d("UpnpUtil", "host:" + DisplayApplication.getHostName() + " ip:" + DisplayApplication.getIpAddress());
		if(DisplayApplication.getHostName()!= null&& DisplayApplication.getIpAddress()!= null) {
			builder.append(DisplayApplication.getHostName());
			builder.append(DisplayApplication.getIpAddress());
		}
		builder.append(Build.MODEL).append(Build.MANUFACTURER);
		try {
			MessageDigest digest=MessageDigest.getInstance("MD5");
			byte[] md5Bytes=digest.digest(builder.toString().getBytes());
			// A BigInteger with signum -1 is the negated 128-bit digest, and longValue keeps only
			// its low 64 bits.
			long mostSigBits=new BigInteger(-1,md5Bytes).longValue();
			// The int hashCode is sign-extended to fill the low 64 bits; a null identifier throws
			// here and is rethrown wrapped in RuntimeException.
			return new UDN(new UUID(mostSigBits, uniqueSystemIdentifier.hashCode()));
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}
}
