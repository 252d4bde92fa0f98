package m2.license;

import android.util.Base64;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;

import java.security.KeyFactory;
import java.security.Signature;
import java.security.spec.X509EncodedKeySpec;

/**
 * The licence check: args[0] is the licence text, a Base64 SHA256withRSA signature of this
 * device's hardware id made with the vendor's private key. Returns true only when it verifies
 * against the public key below; false otherwise, never throwing.
 */
public class VerifyLicense implements FREFunction {

	private static final String PUBLIC_KEY =
		"MIIBIjANBgkqhkiG9w0BAQEFAAOCAQ8AMIIBCgKCAQEAzh2GChlxegPCgjHNFrE2Lpa0spQCdrdP" +
		"7j2EZbHnEogKF/EuD9UdEp2NJFVb0sRk8XSk4AFXmkWiF4i358MMVD6CYqbafovy1x2pnAk5/ItG" +
		"AcmILEkhQYJILUtZM7Vqsn/cq5E4BE8FA9msHUbEJo3dkU6+84woNFFEUeDzvF7VDvRsDA/r1gW/" +
		"Uickl9rThK8TcAxiiWMeLaiRuaECRcCVpLBC/tFDJo6SHMtmtKMsRvOSozwbiuXNrNz5UX2e4QS5" +
		"Bt0Efr4tDWRypdDnDD4wY91XQpTnVEkjeyam3v0j3M2oWAGl6te6UpBIucHKzdSGHMaNguOw0rKl" +
		"gJBbgQIDAQAB";

	@Override
	public FREObject call(FREContext context, FREObject[] args) {
		boolean valid = false;
		try {
			valid = verify(args[0].getAsString(), GetHardwareID.getHID(context.getActivity()));
		} catch (Exception e) {
			
		}
		FREObject re = null;
		try {
			re = FREObject.newObject(valid);
		} catch (Exception e) {
			
		}
		return re;
	}
	
	private static boolean verify(String license, String hid) throws Exception {
		if (license == null || license.isEmpty() || hid == null) {
			return false;
		}
		Signature signature = Signature.getInstance("SHA256withRSA");
		signature.initVerify(KeyFactory.getInstance("RSA").generatePublic(
				new X509EncodedKeySpec(Base64.decode(PUBLIC_KEY, Base64.DEFAULT))));
		signature.update(hid.getBytes("UTF-8"));
		return signature.verify(Base64.decode(license.trim(), Base64.DEFAULT));
	}

}
