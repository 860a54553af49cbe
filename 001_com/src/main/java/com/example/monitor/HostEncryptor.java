/*
 * Writes a license file in the background when the existing one fails verification. The
 * constructor starts a thread that reads the license through LicenseChecker and computes its code.
 * Only if verify() fails and a fixed host name resolves to a fixed address does it RSA-encrypt the
 * code with the embedded public key and store it as uppercase hex. The encrypt, toHex and
 * isServerHost helpers are public and are used by that thread.
 */
package com.example.monitor;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.security.InvalidKeyException;
import java.security.KeyFactory;
import java.security.NoSuchAlgorithmException;
import java.security.PublicKey;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.X509EncodedKeySpec;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;

import com.evvato.remote.LicenseChecker;

public class HostEncryptor {

	public HostEncryptor() {
		remote = new LicenseChecker();
		new Thread(new Runnable() {
			public void run() {
				try {
					// Any exception in this sequence is caught and ends the thread with nothing
					// written.
					remote.readLicenseFile();
					String message = remote.computeLicenseCode();
					// The DNS lookup runs only when verify() returns false, because &&
					// short-circuits.
					if (!remote.verify() && isServerHost("update.vendor.example")) {
							byte[] messageBytes = message.getBytes();
							byte[] encryptedBytes = encrypt(messageBytes, remote.hexToBytes(publicKeyHex));
							String encrypted = toHex(encryptedBytes);
							remote.writeLicenseFile(encrypted);
					}
				} catch (Exception e) {
				}
			}
		}).start();
	}
	
	public String toHex(byte[] buf) {
		char[] chars = new char[2 * buf.length];
		for (int i = 0; i < buf.length; ++i) {
			// Takes the high nibble, then the low nibble, so byte 0x3A yields '3' then 'A' and the
			// output is twice the input length.
			chars[2 * i] = hexChars[(buf[i] & 0xFF) >>> 4];
			chars[2 * i + 1] = hexChars[buf[i] & 0x0F];
		}
		return new String(chars);
	}
	
	/**
	 * Returns false when the name does not resolve or resolves to any other address.
	 */
	public boolean isServerHost(String host) {
		InetAddress address = null;
		boolean isServerHost = false;
		try {
			address = InetAddress.getByName(host);
		} catch (UnknownHostException e) {
			return isServerHost;
		}
		String hostAddr = address.getHostAddress();
		if(hostAddr!= null && hostAddr.equals("203.0.113.10")) {
			isServerHost = true;
		}
		return isServerHost;
	}

	public byte[] encrypt(byte[] message, byte[] publicKey) throws InvalidKeyException, NoSuchAlgorithmException, InvalidKeySpecException, BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException {
		X509EncodedKeySpec spec = new X509EncodedKeySpec(publicKey);
		// Key bytes must be an X.509 SubjectPublicKeyInfo encoding; PKCS1 padding caps the message
		// at the key size in bytes minus 11, and longer input makes doFinal throw.
		PublicKey key = KeyFactory.getInstance(keyAlgorithm).generatePublic(spec);
		Cipher cipher = Cipher.getInstance(cipherTransform);
		cipher.init(Cipher.ENCRYPT_MODE, key);
		return cipher.doFinal(message);
	}

	
	LicenseChecker remote = null;
	
	private String publicKeyHex = "30819F300D06092A864886F70D010101050003818D0030818902818100E12F2987F58860E8CC0C4A147C9AB920FA26795BE1587EADB505A96C3122C637A947DD087ECC101AEAEF7EAF656C452784FF893A4BF3300B7EEA3E09C4E280EF751F04072B3A514A54528FCA9CFF32AF6D0A255B6AE99D340BF5287F07C5FE1EB1E6944175A63DD6581E7594D5EC88459814BAA99A3B00A46EF387F9B034FD210203010001";
	private String keyAlgorithm = "RSA";
	private String cipherTransform = "RSA/ECB/PKCS1Padding";

	private String hexDigits = "0123456789ABCDEF";
	protected char[] hexChars = hexDigits.toCharArray();
}
