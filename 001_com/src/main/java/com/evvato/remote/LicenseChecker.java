/*
 * Checks whether this device is licensed by comparing a code built from its CPU serial with the
 * plaintext of an RSA-encrypted license file. computeLicenseCode turns the serial into "mst:"
 * followed by a CRC32 hex value. verify reads the hex license text and decodes both it and the hex
 * PKCS#8 key. It then decrypts the license and requires an exact match with that code.
 * writeLicenseFile stores text at the same path that verify later reads.
 */
package com.evvato.remote;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.LineNumberReader;
import java.nio.charset.StandardCharsets;
import java.security.InvalidKeyException;
import java.security.KeyFactory;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.PrivateKey;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.PKCS8EncodedKeySpec;
import java.util.zip.CRC32;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;

public class LicenseChecker {
	/**
	 * Shared by readLicenseFile and writeLicenseFile, so a license written here is what verify
	 * reads back.
	 */
	private String licenseFilePath = "/data/system/mstcg.dat";
	/**
	 * Must hold a PKCS#8 key written in uppercase hex, because hexToBytes only maps the digits in
	 * hexDigits.
	 */
	public String privateKeyHex = "PRIVATE_KEY_HEX_PLACEHOLDER";
	/**
	 * Set only after a successful match and never cleared, so later verify calls skip the file,
	 * the serial and the decryption.
	 */
	private boolean verified = false;

	/**
	 * A character's index here is its nibble value, which is why hexToBytes accepts only uppercase
	 * digits.
	 */
	private String hexDigits = "0123456789ABCDEF";
	
	private String keyAlgorithm = "RSA";
	private String cipherTransformation = "RSA/ECB/PKCS1Padding";

	public LicenseChecker(){
	}
	
	/**
	 * Emits two lowercase hex characters per byte; for example 0x0A gives "a", which is padded to
	 * "0a".
	 */
	private String bytesToHex(byte[] b) { 
		StringBuffer sb = new StringBuffer(); 
		String tmp = ""; 
		for (int i = 0; i < b.length; i++) { 
			// 将每个字节与0xFF进行与运算，然后转化为10进制，然后借助于Integer
			// 再转换为16进制
			tmp = Integer.toHexString(0xFF & b[i]); 
			if (tmp.length() == 1)// 每个字节8为，转为16进制标志，2个16进制位 
				sb.append("0"); 
			sb.append(tmp); 
		} 
		return sb.toString(); 
	} 
	
	/**
	 * Any key or padding failure propagates as an exception, which verify catches and turns into
	 * false.
	 */
	private byte[] decryptRsa(byte[] enData,byte[] key) throws InvalidKeyException, NoSuchAlgorithmException, InvalidKeySpecException, BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException{			
		// key
		PKCS8EncodedKeySpec keySpec = new PKCS8EncodedKeySpec(key);
		KeyFactory keyFactory = KeyFactory.getInstance(keyAlgorithm);
		PrivateKey privateKey = keyFactory.generatePrivate(keySpec);
				
		// decrypt
		Cipher cipher = Cipher.getInstance(cipherTransformation);
        cipher.init(Cipher.DECRYPT_MODE, privateKey);
		byte[] deData = cipher.doFinal(enData);
		return deData;
	}
	
	/**
	 * Returns 32 uppercase hex characters, or "" if hashing fails.
	 */
	private String md5Hex(String theStr){
		char hexDigits[]={'0','1','2','3','4','5','6','7','8','9','A', 'B','C','D','E','F'}; 
        try {  
             byte[] btTemp = theStr.getBytes("utf-8");   
             MessageDigest mdInst = MessageDigest.getInstance("MD5");   
             mdInst.update(btTemp);   
             byte[] md = mdInst.digest();   
             int j = md.length;   
             char str[] = new char[j * 2];   
             int k = 0;   
             for (int i = 0; i < j; i++) {
                  byte byte0 = md[i];   
                  // The shift binds tighter than the mask, so for byte 0x9C (int -100) ">>> 4 &
                  // 0xf" yields 9, and the next line yields 0xC.
                  str[k++] = hexDigits[byte0 >>> 4 & 0xf];   
                  str[k++] = hexDigits[byte0 & 0xf];   
             }   
             String MD5 = new String(str);   
             return MD5;
        } catch (Exception e) {   
             return "";
        }    
	 }
	
	/**
	 * Returns 64 lowercase hex characters, or "" when SHA-256 is unavailable.
	 */
	private String sha256Hex(String str){
		MessageDigest messageDigest;
		String encodestr = "";
		try {
		    messageDigest = MessageDigest.getInstance("SHA-256");
		    messageDigest.update(str.getBytes(StandardCharsets.UTF_8));
		    encodestr = bytesToHex(messageDigest.digest());
		} catch (NoSuchAlgorithmException e) {
		    e.printStackTrace();
		}
		 return encodestr;
	}
	
	/**
	 * Returns the trimmed text after the first colon on the first line containing "Serial", or
	 * null if no such line exists or reading fails.
	 */
	private String readCpuSerial(){
        Process process = null;  
        String str = null;  
        LineNumberReader lnr=null;
        InputStreamReader ir =null;
        try {  
            process = Runtime.getRuntime().exec("cat /proc/cpuinfo"); 
            ir = new InputStreamReader(process.getInputStream());
            lnr = new LineNumberReader(ir);
            while ((str = lnr.readLine()) != null) {  
                if (str.contains("Serial"))  
                {  
                    str = str.substring(str.indexOf(":") + 1);  
                    str = str.trim();  
                    break;  
                }  
            }  
        } catch (IOException ex) {  
            ex.printStackTrace();  
            str = null;  
        }  
     
        return str;  
	}

	/**
	 * Any exception, such as a missing file, malformed hex or a wrong key, ends in false, and a
	 * false result is not cached.
	 */
	public boolean verify(){
		if(verified) return verified;
		
			String licMsgHex;
			try {
				 licMsgHex = readLicenseFile();
				String devMsg = computeLicenseCode();
				if(licMsgHex != null && devMsg != null){
					byte[] decryptBytes = decryptRsa(hexToBytes(licMsgHex), hexToBytes(getPrivateKeyHex()));
					// The plaintext is decoded with the platform charset and must equal the
					// computed code exactly, for example "mst:ABCDEF".
					if(decryptBytes != null && new String(decryptBytes).equals(devMsg)){
						verified = true;
				        return true;
					}
				}
			} catch (Exception e) {
			}
		return false;
	}
	/**
	 * Reads pairs of characters, so an odd trailing one is ignored; for example "3F" gives 3 << 4
	 * | 15 = 0x3F.
	 */
	public byte[] hexToBytes(String hexStr) {    
	        int len = (hexStr.length() / 2);    
	        byte[] result = new byte[len];    
	        char[] achar = hexStr.toCharArray();    
	        for (int i = 0; i < len; i++) {    
	         int pos = i * 2;    
	         result[i] = (byte) (hexDigits.indexOf(achar[pos]) << 4 | hexDigits.indexOf(achar[pos + 1]));    
	        }    
	        	return result;
	}
	/**
	 * Long.toHexString drops leading zeros, so a CRC of 0x00ABCDEF becomes "mst:ABCDEF", which has
	 * 1 to 8 digits after the prefix.
	 */
	public String computeLicenseCode(){
		if(readCpuSerial() != null){
			String serial =readCpuSerial().toUpperCase();
			CRC32 crc32 = new CRC32(); 
			// Chained hashing: the uppercase MD5 hex string is hashed with SHA-256 to lowercase
			// hex, and the UTF-8 bytes of that are fed to CRC32.
			crc32.update(sha256Hex(md5Hex(serial)).getBytes(StandardCharsets.UTF_8));
			return "mst:" +Long.toHexString(crc32.getValue()).toUpperCase();
		}else return null;
	}
	/**
	 * Creates the file if it is absent and replaces its contents; returns true only if the write
	 * finishes without an exception.
	 */
	public boolean writeLicenseFile(String msg){
			FileWriter fw;
			boolean result = false;
			try {
				File licenseFile = new File(licenseFilePath);
				if(!licenseFile.exists()) licenseFile.createNewFile();
				if(licenseFile.exists()){
					fw = new FileWriter(licenseFilePath);
					fw.write(msg);
					fw.flush();
					fw.close();
					result =true;
				}
				return result;
			} catch (Exception e) {
				e.printStackTrace();
			}
			return  result;
	}
	public String getPrivateKeyHex(){
		return privateKeyHex;
	}
	/**
	 * Joins lines without separators, so hex split across lines is rejoined; returns null when the
	 * file cannot be opened or read.
	 */
	public String readLicenseFile(){
		try {
			BufferedReader br = new BufferedReader(new InputStreamReader(new FileInputStream(licenseFilePath)));
			String line;
			StringBuilder sb = new StringBuilder();
			while((line=br.readLine())!= null){
				sb.append(line);
			}
			br.close();
			return sb.toString();
		} catch (Exception e) {
			System.out.println();
		}
		
		return null;
	}
}
