/*
 * Sends a local picture to a bucket on a form-upload HTTP API and returns the public URL of the
 * stored file. uploadPicture makes a unique save key, a time-limited policy and its signature.
 * upload then writes a hand-built multipart body over HttpURLConnection: the policy and signature
 * fields, the file in 8 KB chunks, and the closing boundary. The url field of the JSON answer is
 * appended to the bucket's file host. A missing file, a policy error, I/O or JSON errors and a
 * non-200 status all give an empty string.
 */
package com.tf.financialguardclient.net;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.UUID;

/**
 * 又拍云表单上传
 */
public class Uploader {

    /**
     * Both hosts can be overridden with system properties; the %s in FILE_URL takes the bucket
     * name.
     */
    private static final String API_URL = System.getProperty("tf.upyun.url", "http://v0.api.upyun.com");
    private static final String FILE_URL = System.getProperty("tf.upyun.file.url", "http://%s.b0.upaiyun.com");
    /**
     * Separates the form fields; the same text with a trailing "--" ends the form.
     */
    private static final String BOUNDARY = "----UpYunFormBoundary7MA4YWxkTrZu0gW";
    public static final String BUCKET = "financialguard";
    /**
     * Used once, as the part after "&" in the text that is hashed for the signature.
     */
    public static final String TEST_API_KEY = "YOUR_UPYUN_FORM_API_KEY";

    /**
     * Stores the picture in BUCKET as /financialguard/<random UUID>_<file name>, with a policy that
     * expires 50000 s (about 13.9 hours) from now. An empty string means nothing was uploaded,
     * because the file was missing or an UpYunException occurred.
     */
    public static String uploadPicture(File picFile) {
        String url = "";
        if (picFile != null && picFile.exists()) {
            try {
                // A random part keeps files with the same name apart.
                String saveKey = "/financialguard/" + UUID.randomUUID() + "_" + picFile.getName();
                // The expiry is absolute, e.g. a current time of 1,000,000 s gives 1,050,000.
                String policy = UpYunUtils.makePolicy(saveKey, System.currentTimeMillis() / 1000 + 50000, BUCKET);
                String signature = UpYunUtils.signature(policy + "&" + TEST_API_KEY);
                url = upload(policy, signature, BUCKET, picFile.getAbsolutePath());
            } catch (UpYunException e) {
            }
        }
        return url;
    }

    /**
     * 以 multipart 表单把 policy、signature 和文件 POST 到 bucket 的表单 API，返回文件的完整地址，失败返回 ""
     */
    public static String upload(String policy, String signature, String bucket, String localFilePath) {
        HttpURLConnection connection = null;
        try {
            File file = new File(localFilePath);
            // The form endpoint is the API host followed by "/" and the bucket name.
            connection = (HttpURLConnection) new URL(API_URL + "/" + bucket).openConnection();
            connection.setDoOutput(true);
            connection.setRequestMethod("POST");
            connection.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + BOUNDARY);
            OutputStream out = connection.getOutputStream();
            // Each field is a boundary line, a Content-Disposition header, a blank line and the
            // value; the file part adds the file name and a generic content type, and its bytes
            // follow directly.
            write(out, part("policy") + "\r\n\r\n" + policy + "\r\n" + part("signature") + "\r\n\r\n" + signature + "\r\n"
                    + part("file") + "; filename=\"" + file.getName() + "\"\r\nContent-Type: application/octet-stream\r\n\r\n");
            try (FileInputStream in = new FileInputStream(file)) {
                byte[] buffer = new byte[8192];
                // Copies until read returns -1 at end of file.
                for (int n; (n = in.read(buffer)) > 0; ) {
                    out.write(buffer, 0, n);
                }
            }
            // Without this closing delimiter the form is incomplete.
            write(out, "\r\n--" + BOUNDARY + "--\r\n");
            out.close();
            // Only 200 counts as success; any other code, including other 2xx codes, gives ""
            // without reading the body.
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                return "";
            }
            // Lines are joined without separators, which leaves the JSON parseable.
            BufferedReader reader = new BufferedReader(new InputStreamReader(connection.getInputStream(), "UTF-8"));
            StringBuilder sb = new StringBuilder();
            for (String line; (line = reader.readLine()) != null; ) {
                sb.append(line);
            }
            reader.close();
            // the answer's url is the save-key, a path under the bucket's file host
            return String.format(FILE_URL, bucket) + new JSONObject(sb.toString()).getString("url");
        } catch (IOException | JSONException e) {
            e.printStackTrace();
            return "";
        } finally {
            if (connection != null) {
                // Runs on every path, including the early return for a non-200 status.
                connection.disconnect();
            }
        }
    }

    private static String part(String name) {
        // Opens a part with the delimiter line and the disposition header and no line break at the
        // end, so callers add "\r\n\r\n" or the file name next.
        return "--" + BOUNDARY + "\r\nContent-Disposition: form-data; name=\"" + name + "\"";
    }

    private static void write(OutputStream out, String text) throws IOException {
        out.write(text.getBytes("UTF-8"));
    }
}
