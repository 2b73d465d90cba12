/*
 * Runs the crypto helpers on the first command-line argument, which must be present. It prints
 * five hex digests, then AES-CBC and AES-ECB ciphertexts in hex beside their decryptions, and
 * passes an optional second argument to PEM.derToPem.
 */
import com.heytap.crypto.AES;
import com.heytap.crypto.Hash;
import com.heytap.crypto.Hex;
import com.heytap.crypto.PEM;

import java.nio.charset.StandardCharsets;

public class Example {

	public static void main(String[] args) {
		byte[] text = args[0].getBytes(StandardCharsets.UTF_8);
		System.out.println("md5    " + Hash.md5Hex(text));
		System.out.println("sha1   " + Hash.sha1Hex(text));
		System.out.println("sha256 " + Hash.sha256Hex(text));
		System.out.println("sha384 " + Hash.sha384Hex(text));
		System.out.println("sha512 " + Hash.sha512Hex(text));

		byte[] key = AES.genKey(256);
		// genKey(128) yields 16 bytes, one AES block, so it also serves as the CBC IV.
		byte[] iv = AES.genKey(128);
		byte[] cbc = AES.CBC.encrypt(text, key, iv);
		System.out.println("AES-CBC " + Hex.binToHex(cbc) + " -> " + decoded(AES.CBC.decrypt(cbc, key, iv)));
		byte[] ecb = AES.ECB.encrypt(text, key);
		System.out.println("AES-ECB " + Hex.binToHex(ecb) + " -> " + decoded(AES.ECB.decrypt(ecb, key)));

		if (args.length > 1) {
			System.out.println("PEM    " + PEM.derToPem(args[1]));
		}
	}

	private static String decoded(byte[] data) {
		return new String(data, StandardCharsets.UTF_8);
	}
}
