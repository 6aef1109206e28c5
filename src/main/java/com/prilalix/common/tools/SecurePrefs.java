/*
 * Static helpers that store settings in the app's private "common_db" preferences and commit each
 * write synchronously. String reads and writes for the two secret keys bypass the preferences and
 * go to an encrypted file instead. Every secret read decrypts the whole file and scans its
 * records, and every secret write rebuilds and re-encrypts the whole file. Each call builds its
 * own Crypto with a keychain kept in shared preferences, so the class holds no state between
 * calls. Read failures come back as "", and a write that finds the file unreadable also opens
 * LoginActivity.
 */
package com.prilalix.common.tools;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.facebook.android.crypto.keychain.SharedPrefsBackedKeyChain;
import com.facebook.crypto.Crypto;
import com.facebook.crypto.Entity;
import com.facebook.crypto.exception.CryptoInitializationException;
import com.facebook.crypto.exception.KeyChainException;
import com.facebook.crypto.util.SystemNativeCryptoLibrary;
import com.prilalix.index.userinfo.login.ui.LoginActivity;

import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Plain values live in the "common_db" preferences; "user_ticket" and "user_code"
 * are kept as "key:::value" lines in an encrypted "conceal" file.
 */
public class SecurePrefs
{
    /**
     * Returns a boxed Integer that is never null, because the stored or default int is autoboxed;
     * a key stored with another type makes SharedPreferences throw ClassCastException.
     */
    public static Integer getInt(Context context, String key, int defValue)
    {
        return context.getSharedPreferences("common_db", Context.MODE_PRIVATE).getInt(key, defValue);
    }

    public static Long getLong(Context context, String key, long defValue)
    {
        return context.getSharedPreferences("common_db", Context.MODE_PRIVATE).getLong(key, defValue);
    }

    /**
     * Decrypts the whole file and returns its text in the platform default charset. Missing file,
     * I/O, crypto-initialisation and keychain failures are printed and turned into "", so callers
     * cannot tell an empty file from a failure.
     */
    public static String readEncryptedFile(Context context, File file)
    {
        Crypto crypto = new Crypto(new SharedPrefsBackedKeyChain(context), new SystemNativeCryptoLibrary());
        byte[] buffer = new byte[1024];
        String result;
        try
        {
            // The "conceal" entity must match the one used when writing, or decryption fails.
            InputStream inputStream = crypto.getCipherInputStream(new FileInputStream(file), new Entity("conceal"));
            ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
            while (true)
            {
                int count = inputStream.read(buffer);
                if (count == -1)
                    break;
                outputStream.write(buffer, 0, count);
            }
            inputStream.close();
            outputStream.close();
            AppUtils.logIfEnabled("haha", "解码输出 读取：");
            result = outputStream.toString();
        }
        catch (FileNotFoundException e)
        {
            e.printStackTrace();
            result = "";
        }
        catch (IOException e)
        {
            e.printStackTrace();
            result = "";
        }
        catch (CryptoInitializationException e)
        {
            e.printStackTrace();
            result = "";
        }
        catch (KeyChainException e)
        {
            e.printStackTrace();
            result = "";
        }
        return result == null ? "" : result;
    }

    /**
     * Only the two secret keys read the encrypted file; for them defValue is ignored, and a
     * missing entry or any failure yields "". A null key fails both equals tests and goes to the
     * preferences.
     */
    public static String getString(Context context, String key, String defValue)
    {
        if ((!"user_ticket".equals(key)) && (!"user_code".equals(key)))
            return context.getSharedPreferences("common_db", Context.MODE_PRIVATE).getString(key, defValue);
        else
            return readSecureValue(context, key);
    }

    /**
     * Removes the key from the preferences only; an entry held in the encrypted file is not
     * touched by this call.
     */
    public static void remove(Context context, String key)
    {
        SharedPreferences.Editor editor = context.getSharedPreferences("common_db", Context.MODE_PRIVATE).edit();
        editor.remove(key);
        editor.commit();
    }

    public static boolean getBoolean(Context context, String key, boolean defValue)
    {
        return context.getSharedPreferences("common_db", Context.MODE_PRIVATE).getBoolean(key, defValue);
    }

    /**
     * Decrypts the whole file, splits it on newlines and returns the text after ":::" on the first
     * line whose first field equals key. For example, content
     * "\nuser_code:::42\nuser_ticket:::abc" splits into "", "user_code:::42" and
     * "user_ticket:::abc", so key "user_code" returns "42".
     */
    public static String readSecureValue(Context context, String key)
    {
        Crypto crypto = new Crypto(new SharedPrefsBackedKeyChain(context), new SystemNativeCryptoLibrary());
        // The path must match the one in writeSecureValue; it sits beside the preference XML files
        // under the app data dir. Context.getDataDir needs API level 24 or newer.
        File file = new File(context.getDataDir(), "shared_prefs/" + "conceal");
        String value;
        // If no file exists, no secret has been stored yet, so "" is returned without decrypting
        // anything.
        if (!file.exists())
        {
            value = "";
        }
        else
        {
            byte[] buffer = new byte[1024];
            try
            {
                InputStream inputStream = crypto.getCipherInputStream(new FileInputStream(file), new Entity("conceal"));
                ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
                while (true)
                {
                    int count = inputStream.read(buffer);
                    if (count == -1)
                        break;
                    outputStream.write(buffer, 0, count);
                }
                inputStream.close();
                outputStream.close();
                AppUtils.logIfEnabled("haha", "解码输出 out.toString() = ");
                value = outputStream.toString();
                // Entries are written with a leading "\n", so the first element is usually empty
                // and simply fails the key test.
                String[] lines = value.split("\n");
                if ((lines != null) && (lines.length > 0))
                {
                    for (String line : lines)
                    {
                        // A value that itself contains ":::" is cut at that point, so "a:::b:::c"
                        // gives "b"; a line with no separator yields "".
                        String[] parts = line.split(":::");
                        if (key.equals(parts[0]))
                        {
                            value = "";
                            if (parts.length > 1)
                                value = parts[1];
                            AppUtils.logIfEnabled("haha", "解码输出 根据" + key + "得到的value是：");
                            return value;
                        }
                    }
                    // Reached when no line matches, so an absent key also reads as "".
                    AppUtils.logIfEnabled("haha", "解码输出 根据" + key + "未得到的value");
                    value = "";
                }
            }
            catch (FileNotFoundException e)
            {
                e.printStackTrace();
                value = "";
            }
            catch (IOException e)
            {
                e.printStackTrace();
                value = "";
            }
            catch (CryptoInitializationException e)
            {
                // Crypto and keychain errors get their own log line, but like I/O errors they make
                // the lookup return "".
                e.printStackTrace();
                AppUtils.logIfEnabled("haha", "解码异常，加密文件被修改");
                value = "";
            }
            catch (KeyChainException e)
            {
                e.printStackTrace();
                AppUtils.logIfEnabled("haha", "解码异常，加密文件被修改");
                value = "";
            }
            if (value == null)
                value = "";
        }
        return value;
    }

    /**
     * Every put here commits synchronously, so the value is on disk when the call returns, and the
     * calling thread blocks until then.
     */
    public static void putInt(Context context, String key, int value)
    {
        SharedPreferences.Editor editor = context.getSharedPreferences("common_db", Context.MODE_PRIVATE).edit();
        editor.putInt(key, value);
        editor.commit();
    }

    public static void putLong(Context context, String key, long value)
    {
        SharedPreferences.Editor editor = context.getSharedPreferences("common_db", Context.MODE_PRIVATE).edit();
        editor.putLong(key, value);
        editor.commit();
    }

    /**
     * Routes the two secret keys to writeSecureValue; any other key, including null, goes to plain
     * preferences, where a null value removes the key as SharedPreferences.Editor does.
     */
    public static void putString(Context context, String key, String value)
    {
        if ((key != null) && (("user_ticket".equals(key)) || ("user_code".equals(key))))
        {
            writeSecureValue(context, key, value);
        }
        else
        {
            SharedPreferences.Editor editor = context.getSharedPreferences("common_db", Context.MODE_PRIVATE).edit();
            editor.putString(key, value);
            editor.commit();
        }
    }

    public static void putBoolean(Context context, String key, boolean value)
    {
        SharedPreferences.Editor editor = context.getSharedPreferences("common_db", Context.MODE_PRIVATE).edit();
        editor.putBoolean(key, value);
        editor.commit();
    }

    /**
     * Rewrites the whole encrypted file with this entry updated or appended, and stores a null
     * value as "". If native crypto cannot be loaded, the call only logs and writes nothing, so a
     * later read still returns the old value or "".
     */
    public static void writeSecureValue(Context context, String key, String value)
    {
        if (value == null)
            value = "";
        Crypto crypto = new Crypto(new SharedPrefsBackedKeyChain(context), new SystemNativeCryptoLibrary());
        if (!crypto.isAvailable())
        {
            AppUtils.logIfEnabled("haha", "加载加密本地库失败");
        }
        else
        {
            StringBuilder builder = new StringBuilder();
            File file = new File(context.getDataDir(), "shared_prefs/" + "conceal");
            if (file.exists())
            {
                // An existing file that reads back as "" is started again with only this entry;
                // the other secret entry is lost.
                String content = readEncryptedFile(context, file);
                if ("".equals(content))
                {
                    // The encrypted store could not be read: ask the user to log in again
                    Intent intent = new Intent(context, LoginActivity.class);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    context.startActivity(intent);
                    builder.append("\n" + key + ":::" + value);
                }
                else
                {
                    String oldValue = "";
                    // Lines are parsed the same way as in readSecureValue, so a key matches only
                    // as the first ":::" field of a line.
                    String[] lines = content.split("\n");
                    if (lines.length > 0)
                    {
                        boolean found = false;
                        for (String line : lines)
                        {
                            // The loop does not stop at a match, so found only records that the
                            // key appears on some line, and oldValue comes from the last matching
                            // line.
                            String[] parts = line.split(":::");
                            if (key.equals(parts[0]))
                            {
                                AppUtils.logIfEnabled("haha", "加密发现相同key");
                                if (parts.length > 1)
                                    oldValue = parts[1];
                                else
                                    oldValue = "";
                                found = true;
                            }
                        }
                        if (found)
                        {
                            builder.append(content);
                            // The new value takes the old one's place right after the first
                            // "\nkey:::" text. For example, "\nuser_code:::" with value "42" becomes
                            // "\nuser_code:::42".
                            String entry = "\n" + key + ":::";
                            int start = builder.indexOf(entry) + entry.length();
                            // Exactly oldValue.length() characters are replaced, so a longer or
                            // shorter value shifts the rest of the text; old "7" with new "123"
                            // turns "\nuser_code:::7\n..." into "\nuser_code:::123\n...".
                            builder.replace(start, start + oldValue.length(), value);
                        }
                        else
                        {
                            // A key that is not yet present is appended as a new "\nkey:::value"
                            // record after all existing content.
                            builder.append(content);
                            builder.append("\n" + key + ":::" + value);
                        }
                    }
                }
            }
            else
            {
                builder = new StringBuilder();
                builder.append("\n" + key + ":::" + value);
            }
            try
            {
                // Creates the shared_prefs directory if needed, because FileOutputStream does not
                // create missing parent directories.
                file.getParentFile().mkdirs();
                // FileOutputStream truncates the old file, so the builder's text becomes the
                // entire new plaintext.
                OutputStream outputStream = crypto.getCipherOutputStream(new BufferedOutputStream(new FileOutputStream(file)), new Entity("conceal"));
                AppUtils.logIfEnabled("haha", "输入文字：");
                // getBytes uses the platform default charset, and so does the read side's
                // ByteArrayOutputStream.toString, so both agree on one device.
                outputStream.write(builder.toString().getBytes());
                // Closing the cipher stream finishes encryption and flushes the buffered file
                // stream; the failures below are only printed, so the caller gets no signal that
                // the write failed.
                outputStream.close();
            }
            catch (FileNotFoundException e)
            {
                e.printStackTrace();
            }
            catch (IOException e)
            {
                e.printStackTrace();
            }
            catch (CryptoInitializationException e)
            {
                e.printStackTrace();
            }
            catch (KeyChainException e)
            {
                e.printStackTrace();
            }
        }
    }
}
