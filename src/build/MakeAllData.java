import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.GeneralSecurityException;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.PBEKeySpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Build step (android.sh): packs the vehicle data asset AllData.zip from the plain files in
 * src/main/alldata, which VehicleLibInitializer unpacks into the Vehicle folder.
 * - VIN2VEHICLE/vechicle_brand.xml, the plain brand list, goes in as VIN2VEHICLE/vechicle_brand.tab,
 *   encrypted in CryptoUtils' format with the key VehicleBrandLoader decrypts it with (CipherHelper
 *   type 4: PBKDF2WithHmacSHA1 of the password, salt "ixteto.cipher.salt", 1000 rounds, 128 bits;
 *   then Base64 of a random 16-byte IV followed by the AES/CBC/PKCS5Padding cipher text).
 * - Eobd/libDiag.so is a placeholder: no code loads it (the diagnosis library's stand-in is built
 *   from stubs/native).
 * Usage: java MakeAllData SOURCE_DIR ZIP_FILE
 */
public class MakeAllData {

    /** VehicleBrandLoader.decryptKey. */
    private static final String PASSWORD = "DECRYPT_KEY_PLACEHOLDER";
    private static final String BRAND_LIST = "VIN2VEHICLE/vechicle_brand.xml";
    private static final String BRAND_FILE = "VIN2VEHICLE/vechicle_brand.tab";
    private static final String LIB_DIAG = "Eobd/libDiag.so";

    public static void main(String[] args) throws Exception {
        File source = new File(args[0]);
        List<String> names = new ArrayList<>();
        list(source, "", names);
        Collections.sort(names);
        ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(args[1]));
        try {
            for (String name : names) {
                byte[] data = Files.readAllBytes(new File(source, name).toPath());
                if (name.equals(BRAND_LIST)) {
                    put(zip, BRAND_FILE, encrypt(data).getBytes(StandardCharsets.US_ASCII));
                } else {
                    put(zip, name, data);
                }
            }
            put(zip, LIB_DIAG, "Placeholder for the vehicle software library: nothing loads it.\n"
                    .getBytes(StandardCharsets.US_ASCII));
        } finally {
            zip.close();
        }
    }

    private static void list(File dir, String prefix, List<String> names) {
        File[] files = dir.listFiles();
        if (files == null) {
            return;
        }
        for (File f : files) {
            if (f.isDirectory()) {
                list(f, prefix + f.getName() + "/", names);
            } else {
                names.add(prefix + f.getName());
            }
        }
    }

    private static void put(ZipOutputStream zip, String name, byte[] data) throws IOException {
        zip.putNextEntry(new ZipEntry(name));
        zip.write(data);
        zip.closeEntry();
    }

    private static String encrypt(byte[] plain) throws GeneralSecurityException, IOException {
        PBEKeySpec spec = new PBEKeySpec(PASSWORD.toCharArray(),
                "ixteto.cipher.salt".getBytes(StandardCharsets.UTF_8), 1000, 128);
        byte[] key = SecretKeyFactory.getInstance("PBKDF2WithHmacSHA1").generateSecret(spec).getEncoded();
        byte[] iv = new byte[16];
        new SecureRandom().nextBytes(iv);
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key, "AES"), new IvParameterSpec(iv));
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(iv);
        out.write(cipher.doFinal(plain));
        return Base64.getEncoder().encodeToString(out.toByteArray());
    }
}
