/*
 * Provides RSA helpers: generating a key pair, rebuilding public and private keys from decimal
 * modulus and exponent strings, and encrypting text with a public key into an uppercase hex string
 * that the private-key decryptor turns back into text. Encryption cuts the text bytes into blocks,
 * encrypts each block and joins the hex of the results. Decryption reverses this: it parses the
 * hex with hexToBytes, cuts the bytes into modulus-sized chunks with splitBytes and decrypts each
 * chunk. The two sides only match when both keys share the same modulus. testRoundTrip chains
 * these steps from key generation to decryption.
 */
package com.elrotro.mgarden.utils;

import java.io.ByteArrayOutputStream;
import java.math.BigInteger;
import java.security.KeyFactory;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.NoSuchAlgorithmException;
import java.security.interfaces.RSAPrivateKey;
import java.security.interfaces.RSAPublicKey;
import java.security.spec.RSAPrivateKeySpec;
import java.security.spec.RSAPublicKeySpec;
import java.util.HashMap;

import javax.crypto.Cipher;

public class RsaUtils
{
	/**
	 * 生成rsa公钥和私钥
	 * 
	 * @throws NoSuchAlgorithmException
	 */
	public static HashMap<String, Object> generateRsaKeys() throws NoSuchAlgorithmException
	{
		// The pair is returned under the keys "public" and "private", and callers must cast each
		// value back to RSAPublicKey or RSAPrivateKey.
		HashMap<String, Object> map = new HashMap<String, Object>();
		KeyPairGenerator keyPairGenerator = KeyPairGenerator.getInstance("RSA");
		// A 1024-bit modulus gives key_len 128 in the encrypt and decrypt methods, which means
		// 117-byte plaintext blocks and 128-byte ciphertext blocks.
		keyPairGenerator.initialize(1024);
		KeyPair keyPair = keyPairGenerator.generateKeyPair();
		RSAPublicKey publicKey = (RSAPublicKey) keyPair.getPublic();
		RSAPrivateKey privateKey = (RSAPrivateKey) keyPair.getPrivate();
		map.put("public", publicKey);
		map.put("private", privateKey);
		return map;
	}

	public static void testRoundTrip(String[] args)
	{
		try
		{
			// 获取公钥和私钥
			HashMap<String, Object> map = RsaUtils.generateRsaKeys();
			RSAPublicKey rsaPublicKey = (RSAPublicKey) map.get("public");
			RSAPrivateKey rsaPrivateKey = (RSAPrivateKey) map.get("private");
			// The modulus and exponents pass through base-10 strings here, which is the form
			// toPublicKey and toPrivateKey parse back.
			String strModulus = rsaPublicKey.getModulus().toString();
			String strPublicExponent = rsaPublicKey.getPublicExponent().toString();
			String strPrivateExponent = rsaPrivateKey.getPrivateExponent().toString();
			RSAPublicKey publicKey = RsaUtils.toPublicKey(strModulus, strPublicExponent);
			System.out.println(AudioEncoder.getInstance().encode(publicKey.getEncoded()));
			RSAPrivateKey privateKey = RsaUtils.toPrivateKey(strModulus, strPrivateExponent);
			System.out.println(AudioEncoder.getInstance().encode(privateKey.getEncoded()));
			String ming = "12345678911111S";
			String mi = RsaUtils.encryptByPublicKey(ming, publicKey);
			System.err.println("mi-->" + mi);
			ming = RsaUtils.decryptByPrivateKey(mi, privateKey);
			System.err.println("ming-->" + ming);
		}
		catch (NoSuchAlgorithmException e)
		{
			e.printStackTrace();
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	public static RSAPublicKey toPublicKey(String modulus, String exponent)
	{
		try
		{
			// new BigInteger(String) reads base 10, so hex strings raise NumberFormatException,
			// and the catch below turns that into a null result.
			BigInteger bigIntModulus = new BigInteger(modulus);
			BigInteger bigIntPrivateExponent = new BigInteger(exponent);
			KeyFactory keyFactory = KeyFactory.getInstance("RSA");
			RSAPublicKey pubKey = (RSAPublicKey) keyFactory.generatePublic(new RSAPublicKeySpec(
					bigIntModulus, bigIntPrivateExponent));
			return pubKey;
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		// This is reached only when parsing or key building failed, so callers get null rather
		// than an exception.
		return null;
	}

	public static RSAPrivateKey toPrivateKey(String modulus, String exponent)
	{
		try
		{
			BigInteger bigIntModulus = new BigInteger(modulus);
			BigInteger bigIntPrivateExponent = new BigInteger(exponent);
			KeyFactory keyFactory = KeyFactory.getInstance("RSA");
			RSAPrivateKey priKey = (RSAPrivateKey) keyFactory
					.generatePrivate(new RSAPrivateKeySpec(bigIntModulus, bigIntPrivateExponent));
			return priKey;
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		// As in toPublicKey, any failure yields null after the stack trace is printed.
		return null;
	}

	// 公钥加密
	public static String encryptByPublicKey(String ming, RSAPublicKey publicKey) throws Exception
	{
		Cipher cipher = Cipher.getInstance("RSA");
		cipher.init(Cipher.ENCRYPT_MODE, publicKey);
		// 模长
		int key_len = publicKey.getModulus().bitLength() / 8;
		System.out.println("key_len-->" + key_len);
		byte[] datas = ming.getBytes();
		// Each plaintext block is at most key_len minus 11 bytes, so with key_len 128 a 250-byte
		// input is encrypted as blocks of 117, 117 and 16 bytes.
		int block = key_len - 11;
		String mi = "";
		// 如果明文长度大于模长-11则要分组加密
		for (int off = 0; off < datas.length; off += block)
		{
			// doFinal resets the cipher after each call, so one instance can encrypt every block.
			// Each block yields key_len bytes, which is 2*key_len hex chars, and
			// decryptByPrivateKey relies on this when it splits. Empty input skips the loop and
			// returns "".
			mi += bytesToHex(cipher.doFinal(datas, off, Math.min(block, datas.length - off)));
		}
		return mi;
	}

	// 私钥解密
	public static String decryptByPrivateKey(String mi, RSAPrivateKey privateKey) throws Exception
	{
		Cipher cipher = Cipher.getInstance("RSA");
		cipher.init(Cipher.DECRYPT_MODE, privateKey);
		int key_len = privateKey.getModulus().bitLength() / 8;
		byte[] bytes = mi.getBytes();
		bytes = hexToBytes(bytes, bytes.length);
		System.err.println(bytes.length);
		// Each chunk must be one whole ciphertext block; for example, three 128-byte blocks arrive
		// as 768 hex chars, which become 384 bytes and then three chunks.
		byte[][] arrays = splitBytes(bytes, key_len);
		ByteArrayOutputStream ming = new ByteArrayOutputStream();
		for (byte[] arr : arrays)
		{
			ming.write(cipher.doFinal(arr));
		}
		// The decrypted blocks are joined before decoding, so a multi-byte character cut across a
		// block border is rejoined.
		return new String(ming.toByteArray());
	}

	/**
	 * 把十六进制字符两两合并成字节，前一个字符为高四位
	 */
	public static byte[] hexToBytes(byte[] buf2, int len)
	{
		// Two hex characters make one byte, with the first character as the high nibble: "3F"
		// gives (3<<4) + 15 = 0x3F.
		byte[] outbuf = new byte[len / 2];
		int i, j;
		i = j = 0;
		while (i < (len + 1) / 2)
		{
			outbuf[i] = hexCharToByte(buf2[j++]);
			byte low = j >= len ? 0 : hexCharToByte(buf2[j++]);
			outbuf[i] = (byte) (low + (outbuf[i] << 4));
			i++;
		}
		return outbuf;
	}

	public static String bytesToHex(byte[] mi)
	{
		char[] hex = new char[mi.length * 2];
		int digit;
		for (int i = 0; i < mi.length; i++)
		{
			// Masking before and after the shift stops negative bytes from sign-extending: byte
			// 0xFF gives digits 15 and 15, written as "FF", and letters are always uppercase.
			digit = ((char) ((mi[i] & 0xF0) >> 4) & 0x0F);
			hex[i * 2] = digit > 9 ? (char) (digit + 'A' - 10) : (char) (digit + '0');
			digit = (char) (mi[i] & 0x0F) & 0x0F;
			hex[i * 2 + 1] = digit > 9 ? (char) (digit + 'A' - 10) : (char) (digit + '0');
		}
		return new String(hex);
	}

	// 十六进制字符转成数值
	public static byte hexCharToByte(byte hex)
	{
		// Upper- and lowercase letters both map to 10–15, so hex from bytesToHex and lowercase hex
		// parse the same way.
		if (hex >= '0' && hex <= '9')
			return (byte) (hex - '0');
		else if (hex >= 'A' && hex <= 'F')
			return (byte) (hex - 'A' + 10);
		else if (hex >= 'a' && hex <= 'f')
			return (byte) (hex - 'a' + 10);
		else
			return (byte) (hex - '0');
	}

	/**
	 * 分组
	 * 
	 * @param str
	 * @param len
	 * @return
	 */
	public static String[] splitString(String str, int len)
	{
		// len must be positive. A 10-char string with len 4 yields pieces of 4, 4 and 2 chars, and
		// an empty string yields an empty array.
		int quotient = str.length() / len;
		int remainder = str.length() % len;
		int size = quotient + (remainder != 0 ? 1 : 0);
		String[] ret = new String[size];
		for (int i = 0; i < size; i++)
		{
			if (i == size - 1 && remainder != 0)
			{
				ret[i] = str.substring(i * len, i * len + remainder);
			}
			else
			{
				ret[i] = str.substring(i * len, i * len + len);
			}
		}
		return ret;
	}

	/**
	 * 分组
	 * 
	 * @param str
	 * @param len
	 * @return
	 */
	public static byte[][] splitBytes(byte[] str, int len)
	{
		int quotient = str.length / len;
		int remainder = str.length % len;
		int size = quotient + (remainder != 0 ? 1 : 0);
		byte[][] ret = new byte[size][];
		for (int i = 0; i < size; i++)
		{
			// Every chunk is allocated at full len, and a shorter last piece is copied to the
			// front with the rest left zero. For example, 300 bytes with len 128 gives two full
			// chunks and a third that holds 44 bytes and then 84 zeros.
			byte[] data = new byte[len];
			if (i == size - 1 && remainder != 0)
			{
				System.arraycopy(str, i * len, data, 0, remainder);
			}
			else
			{
				System.arraycopy(str, i * len, data, 0, len);
			}
			ret[i] = data;
		}
		return ret;
	}
}
